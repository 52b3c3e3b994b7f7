/*
 * State object of type "CompareSyncConfigTab" that keeps a reference to the tab it describes.
 */
package t3.compare2;

import t3.utils.state.DefaultState;

class CompareSyncConfigTabDescriptor extends DefaultState {

    final CompareSyncConfigTab tab;

    CompareSyncConfigTabDescriptor(CompareSyncConfigTab tab) {
        this.tab = tab;
    }

    @Override
    public String getType() {
        return "CompareSyncConfigTab";
    }

}
