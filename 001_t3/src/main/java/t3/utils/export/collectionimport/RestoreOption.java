/*
 * A restore option whose label puts the flag after the UI name, e.g. "Don't restore indexes
 * (--noIndexRestore)"; it is available only when the base check passes and the panel has a
 * RestoreTool that supports the flag.
 */
package t3.utils.export.collectionimport;

import app.utils.gui.OptionBase;

public class RestoreOption extends OptionBase {
    final RestoreOptionsPanel owner;

    public RestoreOption(final RestoreOptionsPanel owner, final String name, final String uiName,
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
