/*
 * Filters in the same way as its parent. After each pass it writes "Showing N of M" into the
 * view's status label and lays the view out again, so the changed text fits.
 */
package app.utils.gui;

import org.eclipse.jface.viewers.IStructuredContentProvider;

class FilterStatusContentProvider extends FilteringContentProvider {

    final FilterableTableComposite view;


    FilterStatusContentProvider(FilterableTableComposite view, FilterText filterText, IStructuredContentProvider delegate) {
        super(filterText, delegate);
        this.view = view;
    }


    @Override
    protected Object[] filterElements(final Object[] elements) {
        // A null array counts as 0 entries. For example, 10 elements filtered down to 3 gives
        // "Showing 3 of 10".
        int entriesBeforeFiltering = elements != null ? elements.length : 0;
        Object[] filteredEntries = super.filterElements(elements);
        int entriesAfterFiltering = filteredEntries.length;

        this.view.statusLabel.setText("Showing " + entriesAfterFiltering + " of " + entriesBeforeFiltering);
        this.view.layout(true, true);

        return filteredEntries;
    }

} //class FilterStatusContentProvider
