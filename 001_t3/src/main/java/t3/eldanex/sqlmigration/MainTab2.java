/*
 * State object tied to a MainTab; it reports its type identifier as the string MainTab.
 */
package t3.eldanex.sqlmigration;

import t3.utils.state.DefaultState;

class MainTab2 extends DefaultState {
    final MainTab tab;
    MainTab2(MainTab tab) {
        this.tab = tab;
    }
    
    @Override public String getType() {
        return "MainTab";
    }
}
