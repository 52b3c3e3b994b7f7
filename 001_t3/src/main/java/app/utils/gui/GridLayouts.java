/*
 * Gives the same GridLayout as PopupUtils.createGridLayout for the given number of columns; it
 * cannot be instantiated.
 */
package app.utils.gui;

import org.eclipse.swt.layout.GridLayout;

/**
 * {@link PopupUtils#createGridLayout(int)} under another name.
 */
public final class GridLayouts {

    private GridLayouts() {
    }

    public static GridLayout createGridLayout(int columns) {
        return PopupUtils.createGridLayout(columns);
    }
}
