package t3.common.oauth;

import java.io.IOException;

import org.eclipse.swt.program.Program;

/**
 * Opens a page in the user's default browser.
 */
public class BrowserLauncher {

    public void open(String url) throws IOException {
        // Program.launch signals failure by returning false, not by throwing.
        if (!Program.launch(url)) {
            throw new IOException("Unable to open the browser for " + url);
        }
    }
}
