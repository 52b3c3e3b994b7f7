package utils.docsview.tableview;

import org.eclipse.swt.SWT;

import t3.utils.widgets.SwtHelper;

/**
 * The sort order of a table column: natural (as loaded), ascending or descending.
 */
public enum SortOrder {

    /**
     * SWT.NONE shows no sort arrow for the order as loaded.
     */
    Natural("natural", SWT.NONE),
    Ascending("ascending", SWT.UP),
    Descending("descending", SWT.DOWN);

    private final String name;
    private final int swtSortDirection;

    SortOrder(String name, int swtSortDirection) {
        this.name = name;
        this.swtSortDirection = swtSortDirection;
    }

    public String getName() {
        return name;
    }

    /**
     * The SWT sort direction for Table.setSortDirection, with the arrows swapped where the platform
     * draws them the other way round.
     */
    public int getSwtSortDirectionCorrected() {
        return SwtHelper.remapStyleForLinux(swtSortDirection);
    }

    /**
     * The order with the given name (as getName or the constant's name); anything else is Natural.
     */
    public static SortOrder fromName(String name) {
        for (SortOrder o : values()) {
            // Matches the lowercase name or the constant's name, ignoring case. Null matches
            // nothing and falls through to Natural.
            if (o.name.equalsIgnoreCase(name) || o.name().equalsIgnoreCase(name))
                return o;
        }
        return Natural;
    }
}
