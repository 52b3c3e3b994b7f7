/*
 * State of type "ExportTab" with default version 1 that produces the export tab view. createAction
 * just delegates to newView, which builds an ExportTab from this state and the given parameters.
 */
package t3.utils.export.tab;

import java.util.Map;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public class ExportTab2 extends State {

    public ExportTab2() {
    }

    public ExportTab2(Map<String, Object> args) {
        super(args);
    }

    @Override
    public int defaultVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "ExportTab";
    }

    public ExportTab newView(StateParams stateParams) {
        return new ExportTab(this, stateParams);
    }

    @Override
    public ArchiveImportPage createAction(StateParams stateParams) {
        return newView(stateParams);
    }
}
