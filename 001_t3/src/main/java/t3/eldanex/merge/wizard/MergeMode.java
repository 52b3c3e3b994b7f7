package t3.eldanex.merge.wizard;

/**
 * The two paths of the change/merge wizards: replace the source collection, or join another
 * collection onto it with a $lookup stage.
 */
public enum MergeMode
{
	/**
	 * MergeWizardState starts in CHANGE_SOURCE.
	 */
	CHANGE_SOURCE,
	MERGE
}
