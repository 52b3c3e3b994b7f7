/*
 * Bundles a shell's output text with the time the command took, the shell's status and an optional
 * query redirect. The shorter constructors set the duration to Duration.ZERO and the redirect to
 * null, so getShellQueryInfo can return null. toString prints the object under the label
 * "ShellOutput".
 */
package t3.utils.shell;

import java.time.Duration;

public class ShellResult {

    private final String text;
    private final Duration duration;
    private final ShellStatus shellStatus;
    private final ShellRedirect shellQueryInfo;

    public ShellResult(String text, ShellStatus shellStatus) {
        this(text, Duration.ZERO, shellStatus);
    }

    public ShellResult(String text, Duration duration, ShellStatus shellStatus) {
        this(text, duration, shellStatus, null);
    }

    public ShellResult(String text, Duration duration, ShellStatus shellStatus, ShellRedirect shellQueryInfo) {
        this.text = text;
        this.duration = duration;
        this.shellStatus = shellStatus;
        this.shellQueryInfo = shellQueryInfo;
    }

    public String getText() {
        return text;
    }

    public Duration getDuration() {
        return duration;
    }

    public ShellStatus getShellStatus() {
        return shellStatus;
    }

    public ShellRedirect getShellQueryInfo() {
        return shellQueryInfo;
    }

    @Override
    public String toString() {
        return "ShellOutput{" +
                "text='" + text + '\'' +
                ", duration=" + duration +
                ", shellStatus=" + shellStatus +
                ", shellQueryInfo=" + shellQueryInfo +
                '}';
    }
}
