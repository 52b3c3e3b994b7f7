package t3.eldanex.index;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * Provides the type ID for the index panel and creates the panel for it.
 */
public class IndexTabType extends State {

	/**
	 * Empty constructor for creating a new state; the map constructor restores saved fields.
	 */
	public IndexTabType() {
    }
    
    public IndexTabType(Map fields) {
        super(fields);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        // Type ID used to identify this state kind.
        return "IndexTab";
    }

    /** Keeps the state of a part of the tab (info bar, index definition, collation) under its own key. */
    public void save(ArchiveImportPage part) {
        apply(part);
    }

    public IndexEditorTab createPanel(StateParams params) {
        return new IndexEditorTab(this, params);
    }

    @Override
    public ArchiveImportPage createAction(
            StateParams params) {
        // The panel itself serves as the import page.
        return createPanel(params);
    }

}
