/*
 * Accumulates start-up output for MongoShell: each result is trimmed and kept only if non-empty,
 * and the status of the latest append, even null, becomes the status of toResult.
 */
package t3.utils.shell;

final class ShellOutputBuffer {
    private final StringBuilder output;
    private ShellStatus status;

    ShellOutputBuffer() {
        this.output = new StringBuilder();
        this.status = null;
    }

    void append(final ShellResult result) {
        this.append(result.getText(), result.getShellStatus());
    }

    void append(final String out, final ShellStatus status) {
        final String trimmed = out.trim();
        if (!trimmed.isEmpty()) {
            this.output.append(trimmed).append('\n');
        }
        this.status = status;
    }

    ShellResult toResult() {
        return new ShellResult(this.output.toString(), this.status);
    }
}
