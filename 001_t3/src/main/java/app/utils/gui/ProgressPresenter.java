package app.utils.gui;

import java.time.Duration;
import java.time.LocalDateTime;

import org.eclipse.swt.widgets.Composite;

/**
 * The {@link ExecutionTimeLabel} of a results view, with the calls its users name differently.
 */
public class ProgressPresenter extends ExecutionTimeLabel {

    public ProgressPresenter(Composite parent, int style) {
        super(parent, style);
    }

    /** Lays the presenter out in its parent's grid and returns it. */
    public ProgressPresenter build() {
        // Applies the layout from withLayout and returns this, so the call can be chained after
        // construction.
        withLayout();
        return this;
    }

    /**
     * Only shows the given elapsed time, with or without milliseconds; no timer is started here.
     */
    public void start(Duration elapsed, boolean showMilliseconds) {
        setElapsed(elapsed, showMilliseconds);
    }

    /**
     * Leaves the milliseconds choice to setElapsed.
     */
    public void setDuration(Duration elapsed) {
        setElapsed(elapsed);
    }

    public void setStart(LocalDateTime time) {
        setStartTime(time);
    }

    public void setEnd(LocalDateTime time) {
        setEndTime(time);
    }
}
