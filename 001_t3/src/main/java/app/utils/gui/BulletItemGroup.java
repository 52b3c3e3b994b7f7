package app.utils.gui;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * One item of a bullet list: adds exactly one control, with the given layout data, to the list.
 */
@FunctionalInterface
public interface BulletItemGroup {
    /**
     * Must add exactly one control to listComposite and set layoutData on that control.
     */
    void buildListItem(Composite listComposite, GridData layoutData);
}
