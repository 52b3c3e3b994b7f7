/*
 * Saved state of a ShellTerminal page, typed "ShellTerminal" at version 1. Restoring it builds a
 * ShellTerminal from this state and the parent and controller parameters, and that constructor
 * puts the saved input into the prompt on start.
 */
package t3.eldanex.app.shell;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * Shell State Object.
 */
public class ShellTerminalState extends State {

    public ShellTerminalState() {
    }

    public ShellTerminalState(Map p) {
        super(p);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "ShellTerminal";
    }

    public ShellTerminal createShellTerminal(StateParams p) {
        return new ShellTerminal(this, p);
    }

    @Override
    public ArchiveImportPage createAction(StateParams p) {
        return createShellTerminal(p);
    }
}
