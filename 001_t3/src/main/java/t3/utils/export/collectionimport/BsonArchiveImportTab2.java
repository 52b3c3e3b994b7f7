/*
 * Persisted state of type "BsonArchiveImportTab", default version 1, whose action is a
 * BsonArchiveImportTab page built from this state and the given params.
 */
package t3.utils.export.collectionimport;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class BsonArchiveImportTab2 extends State {

    public BsonArchiveImportTab2() {
    }

    public BsonArchiveImportTab2(final Map map) {
        super(map);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "BsonArchiveImportTab";
    }

    public BsonArchiveImportTab createPage(final StateParams params) {
        return new BsonArchiveImportTab(this, params);
    }

    /**
     * Defers to createPage, so each call returns a new page.
     */
    @Override
    public ArchiveImportPage createAction(final StateParams params) {
        return this.createPage(params);
    }

}
