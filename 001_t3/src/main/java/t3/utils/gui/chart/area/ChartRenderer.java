package t3.utils.gui.chart.area;

import java.io.ByteArrayOutputStream;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.image.WritableImage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.fx.embed.swt.image.FxImageConverter;
import t3.utils.gui.fx.pane.embed.swt.FxCanvas;

/**
 * Draws JavaFX scenes (charts) off-screen into PNG images, one after the other on the JavaFX
 * thread.
 */
public class ChartRenderer
{
	private final Composite parent;

	public ChartRenderer(Composite parent)
	{
		this.parent = parent;
		// The JavaFX runtime must be running before render queues work with Platform.runLater.
		FxCanvas.startFx();
	}

	/**
	 * The PNG bytes of the scene; null when there is no scene, when the job future is already done
	 * (cancelled) or the parent is gone.
	 */
	public CompletableFuture<byte[]> render(Supplier<Optional<Scene>> sceneSupplier, CompletableFuture jobFuture)
	{
		CompletableFuture<byte[]> result = new CompletableFuture<>();
		// All the work runs on the JavaFX thread. runLater keeps the order of the calls, so
		// renders finish one after the other.
		Platform.runLater(() ->
		{
			try
			{
				// Checked when the task runs, not when it is queued, so a job finished or
				// cancelled in between is still skipped.
				if (jobFuture.isDone() || parent.isDisposed())
				{
					result.complete(null);
					return;
				}
				Optional<Scene> scene = sceneSupplier.get();
				if (!scene.isPresent())
				{
					result.complete(null);
					return;
				}
				// With null, JavaFX creates an image the size of the scene.
				WritableImage snapshot = scene.get().snapshot(null);
				ImageLoader loader = new ImageLoader();
				loader.data = new ImageData[] { FxImageConverter.toImageData(snapshot) };
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				loader.save(out, SWT.IMAGE_PNG);
				result.complete(out.toByteArray());
			}
			catch (RuntimeException e)
			{
				// Only RuntimeExceptions complete the future exceptionally.
				result.completeExceptionally(e);
			}
		});
		return result;
	}
}
