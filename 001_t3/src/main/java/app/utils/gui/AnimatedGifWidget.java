/*
 * Plays a GIF animation on its own surface. load decodes every frame into the loader,
 * startAnimation starts a background thread that moves through the frames and sleeps for each
 * frame's delay, and each step posts drawing work to the UI thread through Display.asyncExec. load
 * must run before startAnimation because the thread reads the loader's frame array. setSize
 * records the scaled size used for drawing, and disposing the widget stops the thread, while a
 * ReentrantLock keeps start and stop from overlapping.
 */
package app.utils.gui;

import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import t3.utils.NamedThread;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

public class AnimatedGifWidget extends Composite
{
    private final Display display;
    private final ImageLoader imageLoader = new ImageLoader();
    /**
     * The animation thread advances this index and the UI-thread draw callback reads it.
     */
    private int frameIndex = 0;
    private int scaledWidth = 0;
    private int scaledHeight = 0;
    private boolean running = false;
    private NamedThread animThread;
    /**
     * Guards animThread so startAnimation and stopAnimation do not interleave.
     */
    private ReentrantLock lock = new ReentrantLock();

    public AnimatedGifWidget(Composite parent, int style)
    {
        super(parent, style);
        this.display = parent.getDisplay();
        // Stops the thread when the widget goes away, so it stops posting draws for a disposed
        // control.
        this.addDisposeListener(e -> {
            this.stopAnimation();
        });
    }

    public void load(InputStream inputStream)
    {
        imageLoader.load(inputStream);
    }

    public void startAnimation()
    {
        lock.lock();
        setVisible(true);
        try
        {
            if (animThread == null)
            {
                // A thread is built only when none exists; stopAnimation clears the field, so a
                // later start builds a fresh thread.
                animThread = new NamedThread(() -> {

                    this.running = true;

                    while (running)
                    {
                        // Advances before drawing and wraps to 0 after the last frame; with 3
                        // frames the sequence from the initial 0 is 1, 2, 0, 1.
                        frameIndex = frameIndex == imageLoader.data.length - 1 ? 0 : frameIndex + 1;

                        try
                        {
                            // GIF delay times are in hundredths of a second, so a delayTime of 5
                            // sleeps 50 ms.
                            Thread.sleep(10 * imageLoader.data[frameIndex].delayTime);
                        }
                        catch (Exception e)
                        {
                            // Probably interruption
                            return;
                        }

                        if (!display.isDisposed())
                        {
                            display.asyncExec(() -> {
                                // Runs later on the UI thread, so the widget may have been
                                // disposed or hidden since the post; in either case the frame is
                                // skipped.
                                if (isDisposed())
                                    return;
                                if (!isVisible())
                                    return;
                                // A new native Image is built for each frame and disposed at the
                                // end of the callback.
                                Image image = new Image(display, imageLoader.data[frameIndex]);
                                GC gc = new GC(this);
                                gc.setAntialias(SWT.ON);
                                gc.setInterpolation(SWT.HIGH);
                                Rectangle rect = image.getBounds();
                                // Stretches the whole source frame to scaledWidth by scaledHeight,
                                // which stay 0 until setSize is called.
                                gc.drawImage(image, rect.x, rect.y, rect.width, rect.height, rect.x, rect.y, scaledWidth, scaledHeight);
                                gc.dispose();
                                image.dispose(); // don't forget about me!
                            });
                        }
                    }

                }, "AnimatedGif::animateThread");
            }

            if (animThread.isAlive())
                return; // Thread already running.

            animThread.start();
        }
        finally
        {
            lock.unlock();
        }
    }

    public void stopAnimation()
    {
        lock.lock();
        try
        {
            // Clearing the flag ends the loop at its next check; the interrupt also wakes a
            // sleeping thread, whose catch block then returns at once.
            running = false;
            if (animThread != null && animThread.isAlive())
            {
                animThread.interrupt();
                animThread = null;
                setVisible(false);
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public void setSize(int width, int height)
    {
        super.setSize(width, height);
        this.setLayoutData(LayoutDataBuilder.fillDefaults().hint(width, height).create());
        // Drawing uses these scaled values, while the layout hint keeps the unscaled size.
        scaledWidth = SwtHelper.scaleX(width);
        scaledHeight = SwtHelper.scaleY(height);
    }
}
