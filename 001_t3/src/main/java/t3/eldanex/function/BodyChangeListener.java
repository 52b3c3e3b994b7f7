package t3.eldanex.function;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

/**
 * Any change to the body marks the tab dirty, and then the tab fires a state change.
 */
class BodyChangeListener implements IDocumentListener {

    final FunctionTab tab;

    BodyChangeListener(FunctionTab tab) {
        this.tab = tab;
    }

    @Override
    public void documentAboutToBeChanged(final DocumentEvent event) {
    }

    @Override
    public void documentChanged(final DocumentEvent event) {
        tab.setDirty(true);
        tab.fireStateChanged();
    }
}
