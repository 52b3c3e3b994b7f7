/*
 * State descriptor for the main tab, identified by the type "MainTab" and bound to its view.
 */
package t3.eldanex.editors;

import t3.utils.state.DefaultState;

class MainTabDescriptor extends DefaultState {
    MainTabDescriptor(ExportMainTab view) {
        this.view = view;
    }

    final ExportMainTab view;

    @Override
    public String getType() {
        return "MainTab";
    }
}
