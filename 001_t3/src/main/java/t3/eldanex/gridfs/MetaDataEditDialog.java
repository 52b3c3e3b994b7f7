package t3.eldanex.gridfs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.utils.json.JsonEditDialog;
import t3.utils.json.JsonValidatable;

/**
 * Edits a file's meta data as JSON. Besides the usual buttons it offers to remove the meta data,
 * which closes the dialog with return code {@link #REMOVE_ID}.
 */
class MetaDataEditDialog extends JsonEditDialog
{
	/**
	 * Must differ from the other button IDs; JFace uses 0 for OK and 1 for Cancel.
	 */
	static final int REMOVE_ID = 3;

	MetaDataEditDialog(Shell parentShell, JsonValidatable validator, int selectionStart, int selectionEnd)
	{
		super(parentShell, validator, selectionStart, selectionEnd);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// Created before the inherited buttons, so it comes first in the button bar.
		createButton(parent, REMOVE_ID, "Remove Meta Data", false);
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		if (buttonId == REMOVE_ID)
		{
			// The dialog closes with REMOVE_ID as its return code, so callers can tell removal
			// apart from OK and Cancel.
			setReturnCode(REMOVE_ID);
			close();
			return;
		}
		super.buttonPressed(buttonId);
	}
}
