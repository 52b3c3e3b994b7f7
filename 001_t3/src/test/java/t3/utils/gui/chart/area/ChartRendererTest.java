/*
 * Renders a 40 by 20 scene holding one red rectangle through ChartRenderer while the test thread
 * pumps the SWT event loop until the PNG future completes. It then checks that the scene supplier
 * ran on the display thread and decodes the bytes with SWT to check the width and the centre
 * colour. The test is skipped when no X display is set.
 */
package t3.utils.gui.chart.area;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayInputStream;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The charts of the schema report (and of the status charts) are drawn by JavaFX inside the SWT
 * program: JavaFX runs embedded on the SWT thread, sharing its event loop, while SWT keeps
 * dispatching.
 */
class ChartRendererTest {

    @Test
    void chartsAreDrawnOnTheSwtThreadWhileSwtDispatches() {
        assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            // A one-element array, because the lambda can write into an array but cannot assign a
            // local variable.
            Thread[] drawnOn = {null};
            CompletableFuture<byte[]> png = new ChartRenderer(shell).render(() -> {
                drawnOn[0] = Thread.currentThread();
                return Optional.of(new Scene(new StackPane(new Rectangle(40, 20, Color.RED)), 40, 20));
            }, new CompletableFuture<>());
            // A twenty-second limit on the loop; when readAndDispatch finds nothing queued,
            // onSpinWait keeps the loop spinning instead of sleeping.
            long end = System.currentTimeMillis() + 20_000;
            while (!png.isDone() && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    Thread.onSpinWait();
                }
            }
            assertTrue(png.isDone(), "the chart was not drawn");
            assertSame(display.getThread(), drawnOn[0]);
            ImageData image = new ImageData(new ByteArrayInputStream(png.join()));
            assertEquals(40, image.width);
            // The pixel at (20, 10) is the centre of the image, inside the rectangle that fills
            // the whole scene.
            assertEquals(new RGB(255, 0, 0), image.palette.getRGB(image.getPixel(20, 10)));
        } finally {
            shell.dispose();
        }
    }
}
