package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Lets the user pick the editor font, starting from the current one; the choice is kept on the page
 * (saved with the page) and shown on the button.
 */
class FontButtonListener extends SelectionAdapter {
    final GeneralPreferencesPage page;
    final Shell shell;
    final Button button;
    /**
     * Updated on each choice so the dialog reopens on the last pick.
     */
    private FontData current;

    FontButtonListener(GeneralPreferencesPage page, Shell shell, FontData current, Button button) {
        this.page = page;
        this.shell = shell;
        this.current = current;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        FontDialog dialog = new FontDialog(shell);
        dialog.setFontList(new FontData[] {current});
        FontData chosen = dialog.open();
        // Null means the dialog was cancelled; the page and button stay as they were.
        if (chosen != null) {
            current = chosen;
            page.editorFontData = chosen;
            page.updateFontButtonLabel(chosen, button);
        }
    }
}
