/*
 * Selects the mongoexport JSON format: it ticks its own item and unticks the shell and simple
 * items, sets the format on the JSON view, re-renders the current document list, then saves the
 * choice to the application properties.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.appprops.AppProperties;
import t3.utils.export.ExportFormat;

class MongoExportFormatListener extends SelectionAdapter {

	final DocsViewPanel owner;
	
	MongoExportFormatListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.shellFormatItem.setSelection(false);
		owner.simpleFormatItem.setSelection(false);
		owner.exportFormatItem.setSelection(true);
		owner.viewHolder.getJsonView().setExportFormat(ExportFormat.JSON_MONGOEXPORT);
		owner.viewHolder.getJsonView().setDocuments(owner.viewHolder.getDocumentList(), true);
		AppProperties.getInstance().setJsonExportFormat(ExportFormat.JSON_MONGOEXPORT);
		AppProperties.getInstance().save();
	}

}
