/*
 * Maps the combo's selected index to the same position in SqlFormat.availableExportFormats() and
 * stores that format in the options.
 */
package t3.utils.export.sqlopts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.veltavio.SqlFormat;

class FormatSelectionListener extends SelectionAdapter {

	final SqlOptionsComposite panel;
	FormatSelectionListener(SqlOptionsComposite panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		int index = panel.formatCombo.getSelectionIndex();
		// The index is clamped into range: -1 for no selection becomes 0, and an index past the
		// end picks the last format.
		panel.options.sqlFormat = SqlFormat.availableExportFormats().get(
			Math.max(0, Math.min(SqlFormat.availableExportFormats().size() - 1, index))
		);
	}
}
