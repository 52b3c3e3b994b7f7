/*
 * Turns tree elements into column text by formatting the node's display name with
 * TextUtils.format.
 */
package app.analysis.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.analysis.model.AnalysisNode;
import t3.utils.TextUtils;

/**
 * Column label provider showing the display name of analysis nodes
 */
class ItemTextLabelProvider extends ColumnLabelProvider {

	ItemTextLabelProvider(ResultsPanel outer) {
		this.outer = outer;
	}

	final ResultsPanel outer;

	@Override
	public String getText(Object element) {
		// Anything that is not an AnalysisNode, null included, gets an empty string rather than
		// its toString.
		if (element instanceof AnalysisNode) {
			return TextUtils.format(((AnalysisNode) element).getDisplayName());
		}
		
		return "";
	}
}
