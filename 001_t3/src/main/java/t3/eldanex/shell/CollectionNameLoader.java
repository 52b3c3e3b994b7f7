/*
 * Collects field names from the schema source's sample documents for the current query, sorts them
 * and hands them to the query panel on the UI thread, then refreshes the proposals of the query,
 * projection and sort editors. The owner's revision is copied at construction and checked before
 * the work and again inside the UI task, so a loader created for an older revision publishes
 * nothing.
 */
package t3.eldanex.shell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;

import t3.utils.EnvironmentElement;

class CollectionNameLoader implements Runnable {
    final QueryBuilderComposite owner;
    final String databaseName;
    final Display display;
    private int id;

    CollectionNameLoader(QueryBuilderComposite owner, String databaseName, Display display) {
        this.owner = owner;
        this.databaseName = databaseName;
        this.display = display;
        this.id = this.owner.revision;
        }

    @Override
    public void run() {
        if (this.id != owner.revision)
            return;

        if (owner.schemaSupplier.get() == null)
            return;

        Map<String, List<EnvironmentElement>> emap = owner.schemaSupplier.get().getSampleDocuments(owner.queryText, databaseName);
        if (emap == null || emap.isEmpty())
            return;

        final var names = new ArrayList<String>();

        if (display.isDisposed())
            return;

        for (var key : emap.keySet()) {
            var elems = emap.get(key);
            if (elems == null)
                continue;
            // Caps the list at roughly one hundred names; once exceeded the gathering stops and the
            // names collected so far are published.
            if (names.size() > 100)
                break;
            for (var e : elems) {
                // Adding stops only once the list holds more than 100, so at most 101 names are
                // kept.
                if (names.size() > 100)
                    break;
                // A non-empty key prefixes the element name, so key "address" with element "city"
                // gives "address.city", while an empty key gives just "city".
                names.add((key.isEmpty() ? "" : key + ".") + e.getName());
                }
            }

        Collections.sort(names);

        display.asyncExec(() -> {
            if (this.id != owner.revision)
                return;

            if (owner.queryPanel.getQueryEditor().isDisposed())
                return;

            var ary = new String[names.size()];
            owner.queryPanel.setFieldNames(ary);
            // ary is exactly names.size() long, so toArray fills this same array in place after it
            // has been passed to setFieldNames.
            names.toArray(ary);

            owner.queryPanel.getQueryEditor().updateProposals();
            owner.queryPanel.getProjectionEditor().updateProposals();
            owner.queryPanel.getSortEditor().updateProposals();

            owner.onFieldNamesLoaded();
            });
        }
}
