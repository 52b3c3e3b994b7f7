/*
 * Column label that shows an OpenUnit's number as decimal text, for example 3 becomes "3".
 */
package t3.eldanex.reschema;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class UnitNumberLabelProvider extends ColumnLabelProvider {

    final ReschemaEditor tab;
    
    UnitNumberLabelProvider(ReschemaEditor tab) {
    	this.tab = tab;
    }
    
    public String getText(Object element) {
        return Integer.toString(((OpenUnit)element).getNumber());
    }
}
