/*
 * Supplies each collection row's text: an empty string for null, otherwise the item's string
 * escaped through JsEscaper.INSTANCE.
 */
package t3.utils.gui.dialogs;

import app.utils.docsview.StyledLabelProvider;
import t3.utils.json.JsEscaper;

class CollectionLabelProvider extends StyledLabelProvider {
    final CollectionPickerDialog dialog;

	CollectionLabelProvider(CollectionPickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public String getText(Object obj) {
		if (obj == null)
			return "";
		else
			return JsEscaper.INSTANCE.escape(obj.toString());
	}
}
