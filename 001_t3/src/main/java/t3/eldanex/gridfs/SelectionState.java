package t3.eldanex.gridfs;

/**
 * What the current selection of the file table allows; the context menu offers only these
 * actions.
 */
class SelectionState
{
	/**
	 * All flags start false, so a fresh state allows no action.
	 */
	boolean canAdd;
	boolean canRemove;
	boolean canSave;
	boolean canRename;
	boolean canView;
	boolean canEditMeta;
}
