package t3.eldanex.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.validation.IntegerFieldParser;

/**
 * Goes back one page: the new skip is the current skip minus the limit, at least 0.
 */
class PrevPageAction extends SelectionAdapter
{
	final GridFsViewTab owner;
	PrevPageAction(GridFsViewTab owner)
	{
		this.owner = owner;
	}
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.showInAppWindow();
		// If the field text does not parse, the last used skip and limit are used instead.
		int skip = IntegerFieldParser.parseIntOrDefault(owner.skipText, owner.lastSkip);
		int limit = IntegerFieldParser.parseIntOrDefault(owner.limitText, owner.lastLimit);
		// The result is clamped at 0: skip 30 with limit 50 gives 0, and skip 120 with limit 50
		// gives 70.
		owner.skipText.setText(String.valueOf(Math.max(0, skip - limit)));
		owner.onRemoveFailed();
	}
}
