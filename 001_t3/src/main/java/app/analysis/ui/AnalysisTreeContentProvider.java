/*
 * Supplies the tree viewer with analysis results: the model's root is the only top-level element,
 * and each node kind is expanded by its type in getChildren. Parent and child presence come from
 * the node's own methods rather than from getChildren.
 */
package app.analysis.ui;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import t3.analysis.model.AnalysisField;
import t3.analysis.model.AnalysisModel;
import t3.analysis.model.AnalysisNode;
import t3.analysis.model.ArrayField;
import t3.analysis.model.ListNode;
import t3.analysis.model.ObjectField;

/**
 * Content provider for the analysis results tree
 */
public class AnalysisTreeContentProvider implements ITreeContentProvider {

	@Override
	public void dispose() {
		// no-op
	}
	
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// no-op
	}

	/**
	 * Object fields expand to their nested fields and other fields to their per-type elements. An
	 * object field with no ObjectField, or an element of any unknown type, yields an empty array
	 * rather than null.
	 */
	@Override
	public Object[] getChildren(Object parent) {
		if (parent instanceof AnalysisField) {
			AnalysisField field = ((AnalysisField) parent);
			
			if (field.isObject()) {
				ObjectField objectField = field.getObjectField();			
				return objectField == null ? new Object[] {} : objectField.getFields().toArray();
			}
						
			return ((AnalysisField) parent).getElements().toArray();
		}
		
		if (parent instanceof ObjectField) {
			return ((ObjectField) parent).getFields().toArray();
		}
		
		if (parent instanceof ArrayField) {
			return ((ArrayField) parent).getArrayElements().toArray();
		}
		
		if (parent instanceof ListNode) {
			return ((ListNode) parent).getItems();
		}
		
		return new Object[] {};
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof AnalysisNode) {
			return ((AnalysisNode) element).getParentNode();
		}
		
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// The answer comes from the node's hasChildNodes, not from getChildren, so the two must
		// agree. Otherwise the viewer shows expand arrows on empty nodes or hides real children.
		if (element instanceof AnalysisNode) {
			return ((AnalysisNode) element).hasChildNodes();
		}
		
		return false;
	}

	@Override
	public Object[] getElements(Object element) {
		if (element instanceof AnalysisModel) {
			return new Object[] { ((AnalysisModel) element).root };
		}
		
		return new Object[] {};
	}

}
