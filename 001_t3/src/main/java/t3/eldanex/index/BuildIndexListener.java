/*
 * Builds the index when the create button is pressed: pending edits on the JSON or partial filter
 * tab are applied first, a re-create needs confirmation, then the app controller receives the
 * model with success and failure callbacks.
 */
package t3.eldanex.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.mongodb.app.AppController;

class BuildIndexListener extends SelectionAdapter {

    final IndexEditorTab panel;

    BuildIndexListener(IndexEditorTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        boolean drop = false;
        if (panel.isJsonTabSelected()) {
            // If the JSON or partial filter cannot be applied, nothing is sent and the controls
            // stay enabled.
            if (!panel.applyEditors())
                return;
        } else if (panel.isPartialTabSelected()) {
            if (!panel.applyPartialFilter())
                return;
        }

        // The button caption picks the mode: Re-create Index sets drop, which goes to createIndex
        // together with originalName.
        if (panel.createButton.getText().equals("Re-create Index")) {
            drop = true;
            if (!panel.confirmRecreate())
                return;
        }

        panel.setControlsEnabled(false);

        panel.statusLabel
                .setText("Building index... (You may close this tab at any time. The job will continue on the server.)");
        panel.showProgress();
        AppController app = panel.appWindow.getController();
        app.createIndex(panel.getConnection(), panel.collectionBar.getDatabase(),
                panel.collectionBar.getCollection(),
                panel.model, drop, panel.originalName,
                message -> {
                    // The success message is cast to String for onIndexBuilt; failures reach
                    // onIndexFailed as a Throwable.
                    panel.onIndexBuilt((String) message);
                    return null;
                },
                error -> panel.onIndexFailed((Throwable) error));
    }
}
