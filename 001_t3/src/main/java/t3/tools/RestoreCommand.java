package t3.tools;

import java.util.ArrayList;
import java.util.List;

import t3.dump.MongodumpFlag;
import t3.utils.CommandArgument;

/**
 * One mongorestore run: the connection arguments, the restore arguments and the input path (none
 * for an archive, which is named by --archive).
 */
public class RestoreCommand implements ToolOptions {

    private final String executablePath;
    private final List<String> connectionArguments;
    private List<CommandArgument> arguments = new ArrayList<>();
    private String inputPath;

    RestoreCommand(String executablePath, List<String> connectionArguments) {
        this.executablePath = executablePath;
        this.connectionArguments = connectionArguments;
    }

    public void setArguments(List<CommandArgument> arguments) {
        this.arguments = new ArrayList<>(arguments);
    }

    public List<CommandArgument> getArguments() {
        return arguments;
    }

    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    public String getInputPath() {
        return inputPath;
    }

    @Override
    public boolean has(MongodumpFlag flag) {
        return arguments.stream().anyMatch(a -> a.getName().equals(flag.getFlag()));
    }

    @Override
    public List<String> buildCommand() {
        List<String> command = new ArrayList<>();
        command.add(executablePath);
        command.addAll(connectionArguments);
        for (CommandArgument a : arguments) {
            if (a.hasValue()) {
                // "--archive=path" keeps an archive value from being read as the input path
                command.add(a.getName() + "=" + a.getValue());
            } else {
                command.add(a.getName());
            }
        }
        if (inputPath != null) {
            command.add(inputPath);
        }
        return command;
    }

    @Override
    public String toString() {
        return String.join(" ", MongoTools.hidePassword(buildCommand()));
    }
}
