/*
 * A serializable pair of a folder index and a tab index, the one class that TabDataTransfer's
 * input filter admits.
 */
package t3.utils.al.tabs;

import java.io.Serializable;

class TabPosition implements Serializable {
    public int folderIndex;
    public int tabIndex;   
    public TabPosition(int folderIndex, int tabIndex) {
        this.folderIndex = folderIndex;
        this.tabIndex = tabIndex;
    }
    
    @Override
    public String toString() {
        return "Folder #" + folderIndex + "  tab #" + tabIndex;
    }
}
