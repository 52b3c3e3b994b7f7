package t3.compare2;

/**
 * One of the two connection trees of the comparison tab.
 */
enum TreeSide {
	/**
	 * Passed to the tab's shared methods to choose which tree they act on.
	 */
	SourceTree,
	TargetTree
}
