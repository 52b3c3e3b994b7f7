package t3.eldanex.mongodb.filter;

import org.eclipse.swt.widgets.Composite;

import app.utils.document.DocumentField;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.StateParams;

/**
 * The value part of a query rule. Each operator kind has its own editor; the document it returns
 * holds the value(s) the rule is built from.
 */
public abstract class EditorBase extends Composite implements ArchiveImportPage {

    protected EditorBase(Composite parent, int style) {
        super(parent, style);
    }

    /**
     * The value being edited, or null when the operator takes none.
     */
    public abstract DocumentField getDocument();

    /**
     * Editors take their parent's background, so call this whenever that background changes.
     */
    abstract void updateColors();

    /**
     * Shows the current value again after it was changed from outside.
     */
    void refresh() {
        // The base version only lays out again; editors with value widgets override it.
        layout(true, true);
    }

    void setInitialFocus() {
        // Editors with inner widgets override this to pass the focus on.
        setFocus();
    }

    /**
     * Called before the editor is replaced, so it reports no more changes while it is torn down.
     */
    void detachListeners() {
        // Subclasses with child editors must disable those as well, as RangeEditor does in
        // setEnabled.
        setEnabled(false);
    }

    /**
     * The property name the editor's state is stored under in its rule's state.
     */
    public static String getSubordinateStateKey() {
        // Changing this key makes editor states saved under the old key unreadable.
        return "valueEditor";
    }

    /**
     * Restores the editor saved with the rule that is being restored, or null when there is none.
     */
    static EditorBase create(Composite parent, ProjectionNode node, Callbacks callbacks) {
        // The keys parent, node and callbacks are the ones the editors' state constructors read.
        return ArchiveImportPage.restore(EditorBase.class,
                new StateParams("parent", parent, "node", node, "callbacks", callbacks));
    }
}
