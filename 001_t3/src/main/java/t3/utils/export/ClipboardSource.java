/*
 * Exposes the text on the system clipboard as a DataSource, reading it once on the UI thread and
 * caching it. openReader and getLength both go through readText, so after the first successful
 * read they see the same text even if the clipboard changes. Serialization keeps only the type id,
 * and restoring builds a fresh source from the active shell.
 */
package t3.utils.export;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;

public final class ClipboardSource extends DataSource {

    private static final String TYPE_ID = "CLIPBOARD";

    private final Display display;
    /**
     * Stays null until clipboard text is found, so a failed or non-text read leaves it null and
     * the next readText call tries again.
     */
    private String cachedText = null;

    private ClipboardSource(Display display) {
        this.display = display;
    }

    public static ClipboardSource fromActiveShell() {
        return new ClipboardSource(AppWindow.current().getShell().getDisplay());
    }

    public static ClipboardSource fromDisplay(Display display) {
        return new ClipboardSource(display);
    }

    public String readText() {
        if (display == null || cachedText != null)
            return cachedText;

        // syncExec runs the block on the display's UI thread and waits for it to finish, so
        // cachedText is set before the return below reads it.
        display.syncExec(() -> {
            Clipboard clipboard = null;
            try {
                TextTransfer textTransfer = TextTransfer.getInstance();
                clipboard = new Clipboard(display);
                Object contents = clipboard.getContents(textTransfer);

                if (contents == null || !(contents instanceof String))
                    return;

                cachedText = (String) contents;

            } catch (Throwable x) {
                Logger.error(x);
            } finally {
                try {
                    // Each call creates its own clipboard, which is disposed on every path,
                    // including when reading threw.
                    if (clipboard != null)
                        clipboard.dispose();
                } catch (Throwable x) {
                    Logger.warn(x);
                }
            }
        });

        return cachedText;
    }

    @Override
    public String toString() {
        return "Clipboard";
    }

    @Override
    public String getDisplayName() {
        return toString();
    }

    @Override
    public Reader openReader() throws IOException {
        String text = readText();
        if (text == null)
            throw new IOException("no data found in clipboard");
        return new StringReader(text);
    }

    @Override
    public long getLength() {
        String text = readText();
        if (text == null)
            throw new RuntimeException("no data found in clipboard");
        // This counts UTF-16 chars, not bytes.
        return text.length();
    }

    static String getTypeId() {
        return TYPE_ID;
    }

    @Override
    public String getType() {
        return TYPE_ID;
    }

    @Override
    public Map toMap() {
        Map m = new HashMap();
        m.put(TYPE_ID_KEY, getTypeId());
        return m;
    }

    static public ClipboardSource createFromMap(Map m) {
        return fromActiveShell();
    }
}
