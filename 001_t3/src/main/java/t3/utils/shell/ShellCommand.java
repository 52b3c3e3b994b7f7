/*
 * Carries one command for a shell, with an offset and flags for query redirection and for fetching
 * the shell status and environment. The shorter constructors delegate to the full one and fill in
 * defaults. Instances cannot change after construction.
 */
package t3.utils.shell;

import t3.utils.TextUtils;

public final class ShellCommand {

    private final String command;
    private final int offset;
    private final boolean redirectQueries;
    private final boolean fetchShellStatus;
    private final boolean fetchShellEnvironment;

    /**
     * Leaves fetchShellEnvironment false.
     */
    public ShellCommand(String command, boolean fetchShellStatus) {
        this(command, fetchShellStatus, false);
    }

    public ShellCommand(String command, boolean fetchShellStatus, boolean fetchShellEnvironment) {
        // Uses offset 0 and no query redirection.
        this(command, 0, false, fetchShellStatus, fetchShellEnvironment);
    }
    
    public ShellCommand(String command, int offset, boolean redirectQueries, boolean fetchShellStatus, boolean fetchShellEnvironment) {
        this.command = command;
        this.offset = offset;
        this.redirectQueries = redirectQueries;
        this.fetchShellStatus = fetchShellStatus;
        this.fetchShellEnvironment = fetchShellEnvironment;
    }

    public String getCommand() {
        return command;
    }

    public int getOffset() {
        return offset;
    }

    public boolean isRedirectQueries() {
        return redirectQueries;
    }

    public boolean isFetchShellStatus() {
        return fetchShellStatus;
    }

    public boolean isFetchShellEnvironment() {
        return fetchShellEnvironment;
    }

    @Override
    public String toString() {
        // The command is passed through TextUtils.truncate with a limit of 512, and the offset is
        // not printed.
        return "ShellCommand{" +
                "command='" + TextUtils.truncate(command, 512) + '\'' +
                ", redirectQueries=" + redirectQueries +
                ", fetchShellStatus=" + fetchShellStatus +
                ", fetchShellEnvironment=" + fetchShellEnvironment +
                '}';
    }
}
