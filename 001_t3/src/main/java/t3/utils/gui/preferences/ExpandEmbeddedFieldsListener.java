/*
 * Shows an information dialog on the given shell whenever the table-view embedded-fields checkbox
 * is clicked, explaining that the new default leaves view settings already kept per collection
 * unchanged.
 */
package t3.utils.gui.preferences;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.MessageDialogs;

class ExpandEmbeddedFieldsListener extends SelectionAdapter {

    final Shell shell;
    final GeneralPreferencesPage page;

    ExpandEmbeddedFieldsListener(GeneralPreferencesPage outerInstance, Shell shell) {
        this.page = outerInstance;
        this.shell = shell;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        // Runs on every click, whether the box is being checked or cleared; the dialog has one OK
        // button and is given a fixed key string along with its message.
        MessageDialogs.showOptionDialogWithDefault(shell,
            "Expand embedded fields",
            "You're changing how the Table View should behave by default.\n\n" +
                "For collections that you have already opened, AcmeDB remembers " +
                "individual view configurations, which will not be affected by this change.\n\n" +
                "If you wish to apply the global defaults to a specific collection, " +
                "you can do so by opening a Table View for this collection, " +
                "right-clicking on the data and selecting 'Restore Default View'.",
            SWT.ICON_INFORMATION,
            "PropertiesDialog_expand_embedded_fields_explain",
            new String[]{IDialogConstants.OK_LABEL},
            0,
            -1);
    }


}
