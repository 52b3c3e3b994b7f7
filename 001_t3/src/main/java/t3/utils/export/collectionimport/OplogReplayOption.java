/*
 * A restore option available only when the base flag check passes, the panel supports oplog
 * replay, and the restore-users option is not selected, so the two stay mutually exclusive.
 */
package t3.utils.export.collectionimport;

class OplogReplayOption extends RestoreOption{
    final RestoreOptionsPanel owner;

    OplogReplayOption(final RestoreOptionsPanel owner, final String name, final String uiName,
	    final String desc, final boolean selected) {
	super(owner, name, uiName, desc, selected);
	this.owner = owner;
    }

    @Override
    public boolean isAvailable() {
	return super.isAvailable() 
		&& this.owner.supportsOplogReplay()
		&& !this.owner.restoreUsersOption.isSelected();
    }
}
