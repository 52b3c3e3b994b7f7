package t3.tools;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * A running mongo shell process; exit listeners run once it ends.
 */
public class ShellProcess {

    private final List<String> command;
    private final Process process;

    ShellProcess(List<String> command, Process process) {
        this.command = command;
        this.process = process;
    }

    /**
     * The command line the process was started with; the password value is hidden.
     */
    public Iterable<String> getCommand() {
        return MongoTools.hidePassword(command);
    }

    public InputStream getInputStream() {
        return process.getInputStream();
    }

    public OutputStream getOutputStream() {
        return process.getOutputStream();
    }

    /**
     * Runs the listener once the process has ended, at once if it has ended already.
     */
    public void addExitListener(Runnable listener) {
        process.onExit().thenRun(listener);
    }

    public boolean isAlive() {
        return process.isAlive();
    }

    public void destroy() {
        process.destroy();
    }

    public void destroyForcibly() {
        process.destroyForcibly();
    }
}
