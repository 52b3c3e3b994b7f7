/*
 * Labels each source field with its name. When the owner's sourceChanges has an entry for the
 * field's path, it appends a "merged with" note using that entry; anything else gets an empty
 * label.
 */
package t3.eldanex.reschema;

import app.utils.docsview.StyledLabelProvider;
import app.utils.document.DocumentField;

class TreeLabelProvider extends StyledLabelProvider {

	final ReschemaView owner;

	TreeLabelProvider(ReschemaView owner) {
		this.owner = owner;
	}

	@Override
	public String getText(final Object element) {
		if (element instanceof DocumentField) {
			DocumentField i = (DocumentField) element;
			String name = i.getName();
			if (owner.sourceChanges.containsKey(i.getPath())) {
				name += " (merged with " + owner.sourceChanges.get(i.getPath()) + ")";
			}
			return name;
		}

		return "";
	}

}
