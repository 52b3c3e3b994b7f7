package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;

/**
 * Makes a number field easy to overwrite: its whole text is selected when it gets the focus, and it
 * has the select-all shortcut.
 */
public final class NumericFieldSupport {

    private NumericFieldSupport() {
    }

    public static void install(Text text) {
        TextFieldSupport.install(text);
        // The selection runs after the focus event is handled; the field may be disposed by then.
        text.addListener(SWT.FocusIn, e -> text.getDisplay().asyncExec(() -> {
            if (!text.isDisposed()) {
                text.selectAll();
            }
        }));
    }
}
