/*
 * On each paint of the slide canvas, draws the view's current image at the origin; the image is
 * already scaled to the canvas size, so no scaling happens here.
 */
package t3.eldanex.splash;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;

class SlidePaintListener implements PaintListener {
    final SplashShell splash;
    final SlideImageView view;

    SlidePaintListener(SlideImageView view, SplashShell splash) {
        this.view = view;
        this.splash = splash;
    }

    @Override
    public void paintControl(PaintEvent paintEvent) {
        paintEvent.gc.drawImage(this.view.currentImage, 0, 0);
    }
}
