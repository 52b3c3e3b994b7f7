/*
 * Builds a bullet list of the given items in the parent by passing them to BulletLists.bulletList.
 */
package app.utils.gui;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * Builds a bullet list of items.
 */
public final class BulletList {

    private BulletList() {
    }

    public static void create(Composite parent, List<? extends BulletItemGroup> items) {
        BulletLists.bulletList(parent, items);
    }
}
