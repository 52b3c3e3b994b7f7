package t3.utils.os;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.pmw.tinylog.Logger;

/**
 * Utility class to run commands, executables etc and return the output line by line.
 */
public class CommandRunner {

    /**
     * Static utility class; it is never instantiated.
     */
    private CommandRunner() {
        // empty constructor
    }

    /**
     * Runs command
     *
     * @param commandMap command and its arguments
     * @return command output as list of strings
     * @throws IOException if i/o error
     * @throws InterruptedException if the process was interrupted
     */
    public static List<String> runCommand(List<String> commandMap) throws IOException, InterruptedException {
        // A null or empty command returns an empty list instead of throwing.
        if (commandMap == null || commandMap.isEmpty()) {
            Logger.warn("Invalid argument to execute in process");
            return Collections.emptyList();
        }

        Logger.debug("Running command: " + commandMap);
        // Only stdout is read. Stderr is never drained, so a process that writes a lot to stderr
        // can block before stdout closes.
        final var process = new ProcessBuilder(commandMap.toArray(new String[0])).start();
        final List<String> lines = new ArrayList<>();
        try (final var bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            // Reading to end of stream comes before waitFor, so a full output pipe cannot stall
            // the child.
            while ((line = bufferedReader.readLine()) != null) {
                lines.add(line);
            }
        }

        // wait for the process to exit
        process.waitFor();

        // The exit status is ignored, so a failing command returns whatever it printed.
        return lines;
    }

}
