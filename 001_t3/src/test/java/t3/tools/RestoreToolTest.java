/*
 * Checks how restore output is read and how a restore command line is built. parseLine takes one
 * line of tool output, a timestamp and a tab followed by the message, and turns it into one
 * listener call: a task starting, byte progress, a finished task with its document count, or a
 * failure. RestoreCommand puts the tool, its connection arguments, the chosen options and then the
 * input path into one argument list.
 */
package t3.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.utils.docsview.MessageLevel;

class RestoreToolTest {

    @Test
    void readsProgressFinishedAndFailureLines() {
        List<String> seen = new ArrayList<>();
        // Each callback appends a tagged entry, so the expected list shows which callback each
        // line reached; no info or level entry appears for these four lines.
        ToolOutputListener listener = new ToolOutputListener() {
            public void onLeveledMessage(String taskName, String operation, String message, MessageLevel level) {
                seen.add("start " + taskName + "." + operation);
            }
            public void onLevelMessage(String message, MessageLevel level) {
                seen.add(level + " " + message);
            }
            public void onByteProgress(String taskName, String operation, long done, long total) {
                seen.add("bytes " + taskName + "." + operation + " " + done + "/" + total);
            }
            public void onFailure(String error) {
                seen.add("failed " + error);
            }
            public void onItemDone(String taskName, String operation, String message, long itemCount) {
                seen.add("done " + taskName + "." + operation + " " + itemCount);
            }
            public void onTaskLevelMessage(String message, MessageLevel level) {
                seen.add("info " + message);
            }
        };
        RestoreTool.parseLine("2024-01-02T10:00:00.000+0100\trestoring shop.orders from dump/shop/orders.bson", listener);
        // Sizes are read in binary units, so 1.5KB becomes 1.5 × 1024 = 1536 bytes and 3.0KB
        // becomes 3 × 1024 = 3072; the bar and the percentage are not passed on.
        RestoreTool.parseLine("2024-01-02T10:00:01.000+0100\t[####....]  shop.orders  1.5KB/3.0KB  (50.0%)", listener);
        // The number in parentheses, 12, becomes the item count, and the failure count does not
        // appear in the recorded entry.
        RestoreTool.parseLine("2024-01-02T10:00:02.000+0100\tfinished restoring shop.orders (12 documents, 0 failures)", listener);
        // Only the text after "Failed: " reaches onFailure.
        RestoreTool.parseLine("2024-01-02T10:00:03.000+0100\tFailed: no reachable servers", listener);
        assertEquals(List.of("start shop.orders", "bytes shop.orders 1536/3072", "done shop.orders 12",
                "failed no reachable servers"), seen);
    }

    @Test
    void restoreCommandPutsArgumentsBeforeInputPath() {
        RestoreCommand command = new RestoreCommand("mongorestore", List.of("--host=h"));
        command.setArguments(List.of(new t3.utils.CommandArgument("--drop"), new t3.utils.CommandArgument("--nsInclude", "shop.*")));
        command.setInputPath("/tmp/dump");
        // An option given as a name and a value is joined with '=', as in --nsInclude=shop.*,
        // while a bare option such as --drop stays one word; the input path always comes last.
        assertEquals(List.of("mongorestore", "--host=h", "--drop", "--nsInclude=shop.*", "/tmp/dump"), command.buildCommand());
    }
}
