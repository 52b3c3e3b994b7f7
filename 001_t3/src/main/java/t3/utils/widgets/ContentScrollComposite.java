package t3.utils.widgets;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * A scrolled composite that records its scroll origin in the holder whenever the user scrolls.
 */
class ContentScrollComposite extends ScrolledComposite {
    /**
     * Raw holder; it receives the Point from getOrigin after each scroll-bar move.
     */
    final AtomicReference scrollState;

    ContentScrollComposite(Composite parent, int style, AtomicReference scrollState) {
        super(parent, style);
        this.scrollState = scrollState;
        for (ScrollBar bar : new ScrollBar[] {getHorizontalBar(), getVerticalBar()}) {
            // A bar is null when the style lacks its scroll flag, so only existing bars get a
            // listener.
            if (bar != null) {
                bar.addListener(SWT.Selection, e -> scrollState.set(getOrigin()));
            }
        }
    }
}
