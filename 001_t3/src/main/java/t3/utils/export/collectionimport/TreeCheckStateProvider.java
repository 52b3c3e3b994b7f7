/*
 * Maps a node's TriState onto the tree checkbox: TRUE and MIDDLE show as checked, MIDDLE is also
 * greyed, and FALSE is unchecked.
 */
package t3.utils.export.collectionimport;

import org.eclipse.jface.viewers.ICheckStateProvider;

import t3.utils.TriState;

class TreeCheckStateProvider implements ICheckStateProvider {

	final ImportTreeView owner;

	TreeCheckStateProvider(ImportTreeView owner) {
		this.owner = owner;
	}

	@Override
	public boolean isChecked(Object element) {
		return !((ImportNode) element).getCheckState().equals(TriState.FALSE);
	}

	@Override
	public boolean isGrayed(Object element) {
		return ((ImportNode) element).getCheckState().equals(TriState.MIDDLE);
	}
}
