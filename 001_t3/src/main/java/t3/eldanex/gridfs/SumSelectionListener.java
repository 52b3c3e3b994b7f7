/*
 * Advances the skip field by the limit. Both fields are parsed, each falling back to its last
 * stored value, the sum is written into the skip field, and onRemoveFailed is called.
 */
package t3.eldanex.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.validation.IntegerFieldParser;

class SumSelectionListener extends SelectionAdapter
{
	final GridFsViewTab owner;

	SumSelectionListener(GridFsViewTab owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.showInAppWindow();
		int skip, limit, sum;

		skip = IntegerFieldParser.parseIntOrDefault(owner.skipText, owner.lastSkip);
		limit = IntegerFieldParser.parseIntOrDefault(owner.limitText, owner.lastLimit);
		// For example, skip 20 and limit 10 set the skip field to 30. Skip 2147483640 and limit 10
		// wrap negative, so the field becomes 2147483637.
		sum = skip + limit;
		// On overflow clamp so that skip + limit still fits in an int
		if (sum < 0)
			sum = Integer.MAX_VALUE - limit;
		owner.skipText.setText(String.valueOf(sum));
		owner.onRemoveFailed();
	}
}
