/*
 * Timer task that forwards each tick to the highlighter's timerTick, running on the timer's own
 * thread.
 */
package t3.eldanex.app.shell;

import java.util.TimerTask;

class HighlightUpdateTask extends TimerTask {

    final EditorQueryHighlighter highlighter;

    HighlightUpdateTask(EditorQueryHighlighter highlighter) {
        this.highlighter = highlighter;
    }

    @Override
    public void run() {
        highlighter.timerTick();
    }

}
