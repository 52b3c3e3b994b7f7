package t3.tools;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.pmw.tinylog.Logger;

import t3.utils.NamedThread;

/**
 * A running mongo shell process; exit listeners run on a watcher thread once it ends.
 */
public class ShellProcess {

    private final List<String> command;
    private final Process process;
    private final List<Runnable> exitListeners = new CopyOnWriteArrayList<>();

    ShellProcess(List<String> command, Process process) {
        this.command = command;
        this.process = process;
        new NamedThread(() -> {
            try {
                process.waitFor();
            } catch (InterruptedException ex) {
                Logger.debug(ex);
                return;
            }
            exitListeners.forEach(Runnable::run);
        }, "ShellProcess::waitFor").start();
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

    public void addExitListener(Runnable listener) {
        exitListeners.add(listener);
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
