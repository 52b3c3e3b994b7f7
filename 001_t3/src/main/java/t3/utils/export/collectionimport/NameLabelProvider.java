/*
 * Label provider that shows a CollationConverter by its name field and falls back to the inherited
 * text for any other element; the stored panel is not read here.
 */
package t3.utils.export.collectionimport;

import org.eclipse.jface.viewers.LabelProvider;

import t3.utils.export.CollationConverter;
import t3.eldanex.fieldtree.MappingPanel;

/**
 * Simple label provider
 *
 */
class NameLabelProvider extends LabelProvider {
    final MappingPanel panel;

    NameLabelProvider(MappingPanel widget) {
        panel = widget;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof CollationConverter) {
            return ((CollationConverter) element).name;
        } else {
            return super.getText(element);
        }
    }
}
