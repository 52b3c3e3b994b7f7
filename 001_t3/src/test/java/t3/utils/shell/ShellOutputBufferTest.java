/*
 * Checks that ShellOutputBuffer trims each appended chunk, drops chunks that are blank, and ends
 * each kept chunk with a newline. It also checks that the result carries the status of the last
 * append, here the one whose db is "shop".
 */
package t3.utils.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ShellOutputBufferTest {

    @Test
    void joinsOutputsAndKeepsLastStatus() {
        ShellStatus first = new ShellStatus(1, true, "h", "test", null, "test>");
        ShellStatus last = new ShellStatus(1, false, "h", "shop", null, "shop>");
        ShellOutputBuffer buffer = new ShellOutputBuffer();
        buffer.append("  switched to db shop \n", first);
        buffer.append("   ", first);
        buffer.append(new ShellResult("{ \"ok\" : 0 }", last));
        ShellResult result = buffer.toResult();
        assertEquals("switched to db shop\n{ \"ok\" : 0 }\n", result.getText());
        assertEquals("shop", result.getShellStatus().getDb());
    }
}
