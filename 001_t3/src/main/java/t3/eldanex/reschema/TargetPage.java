/*
 * Holds one tab of the log area's TabContainer, titled with the collection's name and showing text
 * in a console widget. initialize builds the widget and the tab, updateSamples replaces the whole
 * text, and dispose removes both. initialize must run before updateSamples, since the widget field
 * is null until then.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;

import t3.utils.editor.ScriptLanguage;
import t3.utils.m.console.ConsoleModel;
import t3.utils.widgets.TabContainer;

/**
 * Tab of the log area showing sample documents of one target collection as they would be
 * written.
 */
class TargetPage {

    private final TabContainer tabs;
    private final CollectionRef ref;
    private ConsoleModel samplesText;
    private CTabItem tabItem;

    TargetPage(TabContainer tabs, CollectionRef ref) {
        this.tabs = tabs;
        this.ref = ref;
    }

    void initialize() {
        samplesText = new ConsoleModel(tabs, SWT.NONE, ScriptLanguage.MEGASHELL, 1);
        tabItem = tabs.addTab(ref.getCollection(), samplesText, false);
    }

    void updateSamples(String text) {
        samplesText.setText(text);
    }

    /**
     * Also true before initialize has run, when no widget exists yet.
     */
    boolean isDisposed() {
        return samplesText == null || samplesText.isDisposed();
    }

    /**
     * Each part is checked on its own, so dispose works before initialize and when called twice.
     */
    void dispose() {
        if (tabItem != null && !tabItem.isDisposed()) {
            tabItem.dispose();
        }
        if (samplesText != null && !samplesText.isDisposed()) {
            samplesText.dispose();
        }
    }
}
