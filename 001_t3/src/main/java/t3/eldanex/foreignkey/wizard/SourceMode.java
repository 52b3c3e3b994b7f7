package t3.eldanex.foreignkey.wizard;

/**
 * How the target collection takes its documents from the source; NONE until a page chooses.
 */
public enum SourceMode
{
	NONE
}
