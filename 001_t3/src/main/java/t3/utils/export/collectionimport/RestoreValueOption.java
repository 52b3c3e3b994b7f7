/*
 * Value-carrying counterpart of RestoreOption: its label appends the flag to the UI name, and it
 * is available only when the base check passes and the panel has a RestoreTool that supports the
 * flag.
 */
package t3.utils.export.collectionimport;

import app.utils.gui.ValueOptionBase;

public class RestoreValueOption extends ValueOptionBase {
    final RestoreOptionsPanel owner;

    public RestoreValueOption(final RestoreOptionsPanel owner, final String name, final String uiName,
	    final String desc, final boolean selected) {
	super(name, uiName + " (" + name + ")", desc, selected);
	this.owner = owner;
    }

    @Override
    public boolean isAvailable() {
	return super.isAvailable() 
		&& this.owner.permissions != null 
		&& this.owner.permissions.supportsFlag(this.optionName);
    }
}
