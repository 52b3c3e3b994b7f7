/*
 * Button action that asks the shell panel to open a script file; the event itself is not read.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenScriptFileListener extends SelectionAdapter {
    final ShellEditorPanel owner;

    OpenScriptFileListener(ShellEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.owner.openScriptFile();
    }
}
