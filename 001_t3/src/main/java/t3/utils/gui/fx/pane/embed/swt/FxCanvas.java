package t3.utils.gui.fx.pane.embed.swt;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.WritableImage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.utils.gui.fx.embed.swt.image.FxImageConverter;

/**
 * An SWT canvas showing a JavaFX scene. The scene's root is laid out at the canvas size and drawn
 * off-screen on the JavaFX thread; the picture is painted on the canvas, and drawn again when the
 * canvas is resized or the scene's content asks for a new layout. The scene takes no input.
 */
public class FxCanvas extends Canvas {

    private static final Object START_LOCK = new Object();
    /**
     * Guarded by START_LOCK; set once the toolkit is started or was already running.
     */
    private static boolean fxStarted;

    private Scene scene;
    private Image image;
    /**
     * True while a render is queued on the JavaFX thread, so a burst of requests becomes one
     * render.
     */
    private final AtomicBoolean renderPending = new AtomicBoolean();

    public FxCanvas(Composite parent, int style) {
        super(parent, style | SWT.DOUBLE_BUFFERED);
        startFx();
        addPaintListener(e -> {
            if (image != null && !image.isDisposed()) {
                e.gc.drawImage(image, 0, 0);
            }
        });
        addListener(SWT.Resize, e -> render());
        // The last snapshot is an OS resource the canvas owns.
        addDisposeListener(e -> {
            if (image != null) {
                image.dispose();
            }
        });
    }

    /**
     * Starts the JavaFX toolkit once; it keeps running when its last window closes. It is started
     * embedded, on the SWT thread, so that it shares SWT's GTK event loop instead of running a
     * second one on a thread of its own. As JavaFX's FXCanvas does, SWT's GDK event handler
     * (Display.eventProc) is handed to JavaFX's, which replaces it and calls it for the events of
     * SWT's windows; left out, SWT no longer saw its events (its last event time stayed 0, so its
     * popup menus closed on the button's release).
     */
    public static void startFx() {
        // Off the SWT thread, hop onto it and wait, so the toolkit always starts on SWT's thread.
        if (Display.getCurrent() == null) {
            Display.getDefault().syncExec(FxCanvas::startFx);
            return;
        }
        synchronized (START_LOCK) {
            if (fxStarted) {
                return;
            }
            // Set before startup so JavaFX takes this SWT thread as its event thread.
            System.setProperty("javafx.embed.isEventThread", "true");
            // Done before startup, so the handler is in place when the toolkit starts.
            shareSwtEventHandler();
            try {
                Platform.startup(() -> {
                });
            } catch (IllegalStateException alreadyStarted) {
                // started elsewhere
            }
            // Otherwise closing the last JavaFX window would end the toolkit, and it cannot be
            // started again.
            Platform.setImplicitExit(false);
            fxStarted = true;
        }
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static void shareSwtEventHandler() {
        Map details = com.sun.glass.ui.Application.getDeviceDetails();
        // Existing details are added to; putIfAbsent keeps a handler that was already handed over.
        if (details == null) {
            details = new HashMap<>();
            com.sun.glass.ui.Application.setDeviceDetails(details);
        }
        try {
            Field eventProc = Display.class.getDeclaredField("eventProc");
            eventProc.setAccessible(true);
            details.putIfAbsent("javafx.embed.eventProc", eventProc.getLong(Display.getCurrent()));
        } catch (ReflectiveOperationException | RuntimeException notGtk) {
            Logger.debug(notGtk, "No SWT event handler to hand to JavaFX");
        }
    }

    public Scene getScene() {
        return scene;
    }

    public void setScene(Scene scene) {
        this.scene = scene;
        if (scene != null) {
            // Added on the JavaFX thread, which owns the scene graph; from then on every layout
            // request redraws.
            Platform.runLater(() -> scene.getRoot().needsLayoutProperty().addListener((o, was, needs) -> {
                if (needs) {
                    render();
                }
            }));
        }
        render();
    }

    /** Draws the scene again at the canvas size (several requests before it runs count once). */
    public void render() {
        // Only the first caller queues a render until that render starts running.
        if (isDisposed() || scene == null || !renderPending.compareAndSet(false, true)) {
            return;
        }
        Display display = getDisplay();
        // Widget sizes can only be read on the SWT thread; elsewhere the size stays null and is
        // fetched below.
        Point size = Display.getCurrent() != null ? getSize() : null;
        Platform.runLater(() -> {
            // Cleared before drawing, so a request made during this render queues another.
            renderPending.set(false);
            Point canvasSize = size;
            if (canvasSize == null) {
                // asked from the JavaFX thread: the size is read on the SWT thread first
                display.asyncExec(this::render);
                return;
            }
            // A canvas with no area has nothing to draw.
            if (canvasSize.x <= 0 || canvasSize.y <= 0) {
                return;
            }
            try {
                Parent root = scene.getRoot();
                // The scene is in no window that would lay it out, so CSS and layout are run here
                // at the canvas size.
                root.resize(canvasSize.x, canvasSize.y);
                root.applyCss();
                root.layout();
                WritableImage snapshot = root.snapshot(new SnapshotParameters(),
                        new WritableImage(canvasSize.x, canvasSize.y));
                // Converted on the JavaFX thread so the SWT thread only has to create the image.
                ImageData data = FxImageConverter.toImageData(snapshot);
                display.asyncExec(() -> {
                    // The canvas may have been disposed while the snapshot was taken.
                    if (isDisposed()) {
                        return;
                    }
                    // The old image is freed only once its replacement exists, on the thread that
                    // paints it.
                    if (image != null) {
                        image.dispose();
                    }
                    image = new Image(display, data);
                    redraw();
                });
            } catch (RuntimeException e) {
                Logger.error(e, "Could not draw the scene");
            }
        });
    }
}
