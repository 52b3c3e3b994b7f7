/*
 * A restore value option that is available only when its base flag check passes and the panel's
 * oplog replay option is currently selected.
 */
package t3.utils.export.collectionimport;

class OplogLimitOption extends RestoreValueOption{
    final RestoreOptionsPanel owner;

    OplogLimitOption(final RestoreOptionsPanel owner, final String name, final String uiName,
	    final String desc, final boolean selected) {
	super(owner, name, uiName, desc, selected);
	this.owner = owner;
    }

    @Override
    public boolean isAvailable() {
	return super.isAvailable() 
		&& this.owner.oplogReplayOption.isSelected();
    }
}
