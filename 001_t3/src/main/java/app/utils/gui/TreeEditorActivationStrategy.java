/*
 * Adds nothing: click, double click and Enter open the editor, as in TableEditorActivation's
 * default.
 */
package app.utils.gui;

import org.eclipse.jface.viewers.ColumnViewer;

/**
 * A {@link TableEditorActivation} for trees.
 */
public class TreeEditorActivationStrategy extends TableEditorActivation {

    public TreeEditorActivationStrategy(ColumnViewer viewer) {
        super(viewer);
    }
}
