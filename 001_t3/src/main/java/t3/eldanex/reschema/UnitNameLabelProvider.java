/*
 * Column label that shows the collection name of each unit's source; the element must be an
 * OpenUnit.
 */
package t3.eldanex.reschema;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class UnitNameLabelProvider extends ColumnLabelProvider {

    final ReschemaEditor tab;

    UnitNameLabelProvider(ReschemaEditor tab){
        this.tab = tab;
    }
    
    public String getText(Object element) {
        return ((OpenUnit)element).getModel().getSource().getCollectionName();
    }
}
