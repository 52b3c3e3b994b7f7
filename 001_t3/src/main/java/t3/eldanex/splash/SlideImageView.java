/*
 * Shows a slide picture on a canvas, scaled to the view's current size. The view keeps the loaded
 * picture as sourceImage and a scaled copy as currentImage, which the paint listener draws.
 * loadImage replaces both for a slide index, resize recomputes the size and rescales, and dispose
 * frees both images; the view owns each image and disposes the old one before replacing it.
 */
package t3.eldanex.splash;

import com.google.common.io.ByteSource;
import com.google.common.io.Resources;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.utils.Platform;

public class SlideImageView extends Composite {
    private Canvas imageCanvas;
    Image currentImage;
    private Image sourceImage;
    /**
     * width and height are the size of currentImage and of the canvas.
     */
    int width;
    int height;
    final SplashShell splash;

    public SlideImageView(SplashShell splash, Composite parent, int style, int width, int height) {
        super(parent, style);
        this.splash = splash;
        // Starts with a blank image of the given size, so the paint listener has something to draw
        // before the first slide loads.
        this.sourceImage = new Image(this.getDisplay(), width, height);
        this.currentImage = this.scaleImage(this.sourceImage, width, height);
        this.width = width;
        this.height = height;
        this.imageCanvas = new Canvas(this, SWT.NONE);
        this.imageCanvas.setSize(width, height);
        this.imageCanvas.addPaintListener(new SlidePaintListener(this, splash));
    }

    public void loadImage(int index) {
        // Both old images are freed first, because SWT images hold native resources that are
        // released only through dispose.
        this.currentImage.dispose();
        this.sourceImage.dispose();
        // index must be a key in the splash's slideMap, and that slide's imagePath must name a
        // classpath resource.
        ByteSource byteSource = Resources.asByteSource(Resources.getResource(this.splash.slideMap.get(index).getImagePath()));

        try (InputStream inputStream = byteSource.openStream()) {
            this.sourceImage = new Image(this.getDisplay(), inputStream);
            this.currentImage = this.scaleImage(this.sourceImage, this.width, this.height);
        } catch (IOException ex) {
            Logger.error(ex, "Couldn't update image");
        }

    }

    /**
     * Draws the whole source into a new image of the target size with high-quality interpolation;
     * the caller owns the returned image and must dispose it.
     */
    private Image scaleImage(Image sourceImage, int targetWidth, int targetHeight) {
        Image scaledImage = new Image(this.getDisplay(), targetWidth, targetHeight);
        GC gc = new GC(scaledImage);
        gc.setAntialias(SWT.ON);
        gc.setInterpolation(SWT.HIGH);
        gc.drawImage(sourceImage, 0, 0, sourceImage.getBounds().width, sourceImage.getBounds().height, 0, 0, targetWidth, targetHeight);
        gc.dispose();
        return scaledImage;
    }

    public void resize(Point newSize) {
        // Leaves a margin of 40 pixels on Windows and 20 elsewhere, then keeps a 16:9 ratio: a new
        // width of 680 on Windows gives width 640 and height round(640 * 0.5625) = 360, the
        // default view size.
        this.width = Platform.isWindows() ? newSize.x - 40 : newSize.x - 20;
        this.height = (int) Math.round((double) this.width * 0.5625);
        this.imageCanvas.setSize(this.width, this.height);
        this.currentImage.dispose();
        // Scaling again from sourceImage, not from currentImage, stops quality loss from building
        // up over repeated resizes.
        this.currentImage = this.scaleImage(this.sourceImage, this.width, this.height);
    }

    @Override
    public void dispose() {
        this.currentImage.dispose();
        this.sourceImage.dispose();
        super.dispose();
    }
}
