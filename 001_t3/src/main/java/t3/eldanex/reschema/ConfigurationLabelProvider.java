/*
 * Column label that sums up a unit's schema keys: the display name of the only key, or a count of
 * the keys.
 */
package t3.eldanex.reschema;

import java.util.Set;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.TextUtils;

class ConfigurationLabelProvider extends ColumnLabelProvider {
    
	final ReschemaEditor tab;

	ConfigurationLabelProvider(ReschemaEditor tab){
		this.tab = tab;
	}
	
    @Override
    public String getText(Object element) {
        Set<CollectionRef> keys = ((OpenUnit)element).getModel().getSchemaKeys();
        // Zero keys also take the count branch, so the label starts with "0" before the pluralized
        // word.
        if (keys.size() == 1) 
            return keys.iterator().next().getDisplayName();
        else
            return keys.size() + TextUtils.pluralize(" configuration", keys.size());
    }
}
