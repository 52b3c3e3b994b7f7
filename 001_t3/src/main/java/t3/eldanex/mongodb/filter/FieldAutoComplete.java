package t3.eldanex.mongodb.filter;

import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.swt.widgets.Combo;

/**
 * Proposes the known field names while the user types a field name into a combo.
 */
class FieldAutoComplete {
    private final ContentProposalAdapter adapter;

    FieldAutoComplete(Combo combo, String[] fieldNames) {
        SimpleContentProposalProvider provider =
                new SimpleContentProposalProvider(fieldNames == null ? new String[0] : fieldNames);
        // With filtering on, the list narrows to the names that match the typed text.
        provider.setFiltering(true);
        this.adapter = new ContentProposalAdapter(combo, new ComboContentAdapter(), provider, null, null);
        // Accepting a proposal replaces the whole combo text instead of inserting at the cursor.
        this.adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
    }

    /**
     * Stops proposing; the combo itself stays.
     */
    void dispose() {
        // The adapter stays attached to the combo; callers attach a new one to change the names.
        adapter.setEnabled(false);
    }
}
