/*
 * A restore option available only when the base flag check passes, the panel supports user
 * restore, and oplog replay is not selected; OplogReplayOption applies the mirror rule.
 */
package t3.utils.export.collectionimport;

class RestoreUsersOption extends RestoreOption{
    final RestoreOptionsPanel owner;

    RestoreUsersOption(final RestoreOptionsPanel owner, final String name, final String uiName,
	    final String desc, final boolean selected) {
	super(owner, name, uiName, desc, selected);
	this.owner = owner;
    }

    @Override
    public boolean isAvailable() {
	return super.isAvailable() 
		&& this.owner.supportsUserRestore()	
		&& !this.owner.oplogReplayOption.isSelected();
    }
}
