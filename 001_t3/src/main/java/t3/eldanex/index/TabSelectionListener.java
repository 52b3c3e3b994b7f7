/*
 * Guards switching between the index editor's inner tabs: before the JSON, partial filter or geo
 * tab is left, its input is applied or validated, and a failure stops the switch. On entering the
 * JSON or partial tab the view is refreshed from the model, and fieldsTab records the control of
 * the tab switched to.
 */
package t3.eldanex.index;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import t3.utils.connman.version.ServerVersion;
import app.utils.gui.GuiConstants;
import t3.utils.gui.dialogs.MessageDialogs;

class TabSelectionListener extends SelectionAdapter {

    final IndexEditorTab panel;

    TabSelectionListener(IndexEditorTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The tab level becomes STAGES even when the switch is refused further down.
        panel.tabLevel = GuiConstants.STAGES;
        CTabItem tabItem = panel.tabFolder.getSelection();
        if (tabItem == null)
            return;

        panel.tabFolder
                .updateControl(panel.fieldsTab);
        if (panel.fieldsTab == panel.jsonTab && tabItem.getControl() != panel.jsonTab) {
            if (!panel.applyEditors()) {
                return;
            }
        } else if (panel.fieldsTab == panel.partialTab
                && tabItem.getControl() != panel.partialTab) {
            if (!panel.applyPartialFilter()) {
                return;
            }
        } else if (panel.fieldsTab == panel.geoTab && tabItem.getControl() != panel.geoTab) {
            // Any Throwable from the geo check, not only a validation error, shows the message and
            // leaves fieldsTab unchanged.
            try {
                panel.model.validateGeoOptions();
            } catch (Throwable ex) {
                MessageDialogs.showMessage(panel.getShell(),
                        "Invalid Input(s)",
                        "The input provided is not valid, please make sure Geo Options have valid input");
                return;
            }
        }

        if (tabItem.getControl() == panel.jsonTab) {
            panel.updateEditors();
        } else if (tabItem.getControl() == panel.partialTab
                && panel.getConnection().isVersionOrLater(ServerVersion
                        .of(3, 2))) {
            panel.updatePartialFilter();
        }

        panel.fieldsTab = (Composite) tabItem.getControl();

        panel.tabFolder
                .updateControl(tabItem.getControl());

        panel.fireStateChanged();
    }
}
