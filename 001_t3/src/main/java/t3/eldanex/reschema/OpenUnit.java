/*
 * Pairs a Reschema project with the number shown for it in the unit list and, once it is opened,
 * the tab item that displays it.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.custom.CTabItem;

public class OpenUnit {

    private int number;
    private Project unit;
    /**
     * Null until setTabItem is called.
     */
    private CTabItem tabItem;
    
    public OpenUnit(int number, Project unit) {
        this.number=number;
        this.unit=unit;
    }
    
    public Project getModel() {
        return unit;
    }
    
    public int getNumber() {
        return number;
    }
    
    public CTabItem getTabItem() {
        return tabItem;
    }
    
    public void setNumber(int number) {
        this.number=number;
    }
    
    public void setTabItem(CTabItem tabItem) {
        this.tabItem=tabItem;
    }
}
