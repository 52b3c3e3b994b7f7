/*
 * Supplies a JFace tree with masking nodes: the children of each ColumnInput root and of each
 * MaskingNode, filtered by the column's FilterOption. The filter is kept in a field. It is read
 * when a ColumnInput's children are requested and then reused for every node, so nodes follow the
 * filter of the column asked for last.
 */
package t3.eldanex.fieldtree;

import java.util.Objects;

import org.eclipse.jface.viewers.ITreeContentProvider;

class MaskingTreeContentProvider implements ITreeContentProvider {
	private FilterOption displayFilter = FilterOption.SHOW_ALL_FIELDS; 
	
	@Override
	public Object[] getElements(Object inputElement) {
		// A null input yields an empty array, and any input that is not a ColumnInput array throws
		// ClassCastException.
		ColumnInput[] inputElems = (ColumnInput[]) inputElement;
		return Objects.requireNonNullElseGet(inputElems, () -> new Object[0]);
	}
	
	@Override
	public Object[] getChildren(Object parentElement) {
		Object[] children = new Object[] {};
		
		if (parentElement instanceof ColumnInput) {
			ColumnInput columnInput = (ColumnInput) parentElement;
			displayFilter = columnInput.getFilterOption();
			
			switch (displayFilter) {
				case SHOW_ALL_FIELDS:
					children = columnInput.rootNode.getChildren().toArray();
					break;
					
				case SHOW_ONLY_MASKED_FIELDS:
					children = columnInput.rootNode.getChildren().stream().filter(FilterOption::filterOnlyMaskedNodes).toArray();
					break;
					
				case SHOW_ONLY_UNMASKED_FIELDS:
					children = columnInput.rootNode.getChildren().stream().filter(FilterOption::filterOnlyUnmaskedNodes).toArray();
					break;
					
				default:
					throw new IllegalStateException("Invalid filter option");
			}
		} else if (parentElement instanceof MaskingNode) {
			MaskingNode input = (MaskingNode) parentElement;

			switch (displayFilter) {
				case SHOW_ALL_FIELDS:
					children = input.getChildren().toArray();
					break;
					
				case SHOW_ONLY_MASKED_FIELDS:
					children = input.getChildren().stream().filter(FilterOption::filterOnlyMaskedNodes).toArray();
					break;
					
				case SHOW_ONLY_UNMASKED_FIELDS:
					children = input.getChildren().stream().filter(FilterOption::filterOnlyUnmaskedNodes).toArray();
					break;
				default:
					throw new IllegalStateException("Invalid filter option");
			}
		}
		
		return children;
	}
	
	/**
	 * Always returns null, so no parent links are reported to the viewer.
	 */
	@Override
	public Object getParent(Object element) {
		return null;
	}
	
	/**
	 * Counts children without applying the display filter, so a node may report children that the
	 * filter then hides.
	 */
	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof ColumnInput) {
			return ((ColumnInput) element).rootNode.hasChildren();
		} else if (element instanceof MaskingNode) {
			return ((MaskingNode) element).hasChildren();
		}
		
		return false;
	}
}
