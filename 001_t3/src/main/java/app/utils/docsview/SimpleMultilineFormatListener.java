/*
 * Selects the simple multiline JSON format: it ticks only the simple item among the three format
 * items, sets that format on the JSON view, re-renders the document list and saves the choice to
 * the application properties.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.appprops.AppProperties;
import t3.utils.export.ExportFormat;

class SimpleMultilineFormatListener extends SelectionAdapter {

	final DocsViewPanel owner;
	
	SimpleMultilineFormatListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.shellFormatItem.setSelection(false);
		owner.simpleFormatItem.setSelection(true);
		owner.exportFormatItem.setSelection(false);
		owner.viewHolder.getJsonView().setExportFormat(ExportFormat.JSON_SIMPLE_MULTILINE);
		owner.viewHolder.getJsonView().setDocuments(owner.viewHolder.getDocumentList(), true);
		AppProperties.getInstance().setJsonExportFormat(ExportFormat.JSON_SIMPLE_MULTILINE);
		AppProperties.getInstance().save();
	}

}
