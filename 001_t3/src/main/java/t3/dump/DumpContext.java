/*
 * Builds the command line for one mongodump run. The executable path and connection arguments are
 * fixed at construction, while the dump arguments can be swapped with setArguments. Flag queries
 * through has and isEnabled both read the current arguments. buildCommand puts the executable
 * first, then the connection arguments, then each dump argument in its stored order.
 */
package t3.dump;

import java.util.ArrayList;
import java.util.List;

import t3.tools.ToolOptions;
import t3.utils.CommandArgument;
import t3.utils.export.formatoptions.FormatArguments;

/**
 * One mongodump run: the executable, the connection arguments and the dump arguments.
 */
public class DumpContext implements ToolOptions {

    private final String executablePath;
    private final List<String> connectionArguments;
    /**
     * Starts as a new FormatArguments, so isEnabled and buildCommand have arguments to read even
     * if setArguments is never called.
     */
    private FormatArguments arguments = new FormatArguments();

    DumpContext(String executablePath, List<String> connectionArguments) {
        this.executablePath = executablePath;
        this.connectionArguments = connectionArguments;
    }

    public void setArguments(FormatArguments arguments) {
        this.arguments = arguments;
    }

    public FormatArguments getArguments() {
        return arguments;
    }

    public boolean isEnabled(MongodumpFlag flag) {
        return arguments.has(flag);
    }

    @Override
    public boolean has(MongodumpFlag flag) {
        return isEnabled(flag);
    }

    @Override
    public List<String> buildCommand() {
        List<String> command = new ArrayList<>();
        command.add(executablePath);
        command.addAll(connectionArguments);
        for (CommandArgument a : arguments.getArguments()) {
            // An argument with a value becomes one element joined by "=", e.g. name "--out" and
            // value "dump" give "--out=dump"; a flag without a value, such as "--gzip", is added
            // by its name alone.
            command.add(a.hasValue() ? a.getName() + "=" + a.getValue() : a.getName());
        }
        return command;
    }
}
