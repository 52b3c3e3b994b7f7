/*
 * Selects the Mongo shell JSON format, keeping exactly one of the three format items ticked, then
 * sets it on the JSON view, re-renders the document list with it and saves the choice to the
 * application properties.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.appprops.AppProperties;
import t3.utils.export.ExportFormat;

class MongoShellFormatListener extends SelectionAdapter {

	final DocsViewPanel owner;
	
	MongoShellFormatListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.shellFormatItem.setSelection(true);
		owner.simpleFormatItem.setSelection(false);
		owner.exportFormatItem.setSelection(false);
		owner.viewHolder.getJsonView().setExportFormat(ExportFormat.JSON_MONGO_SHELL);
		owner.viewHolder.getJsonView().setDocuments(owner.viewHolder.getDocumentList(), true);
		AppProperties.getInstance().setJsonExportFormat(ExportFormat.JSON_MONGO_SHELL);
		AppProperties.getInstance().save();
	}

}
