package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;

/**
 * Gives a text field the usual select-all shortcut (Ctrl+A, or Cmd+A on macOS), which SWT text fields
 * lack on some platforms.
 */
public final class TextFieldSupport {

    private TextFieldSupport() {
    }

    public static void install(Text text) {
        text.addListener(SWT.KeyDown, e -> {
            // MOD1 is Ctrl, or Cmd on macOS; both letter cases are accepted.
            if ((e.stateMask & SWT.MOD1) != 0 && (e.keyCode == 'a' || e.keyCode == 'A')) {
                text.selectAll();
                // Stops the key from also reaching the field as typed input.
                e.doit = false;
            }
        });
    }
}
