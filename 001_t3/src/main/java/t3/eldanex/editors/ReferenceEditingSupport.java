/*
 * Combo cell editor for the target of a field's relationship. The choices are labels built from
 * the relationship's candidate mappings. Building them also records a map from label to mapping,
 * so a chosen label can be turned back into a mapping. A label that matches a candidate sets that
 * mapping as the target; any other text is stored as the target name.
 */
package t3.eldanex.editors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jface.viewers.TreeViewer;

import t3.utils.sqlexport.mongomappings.CollectionMapping;
import t3.utils.sqlexport.mongomappings.FieldMapping;

class ReferenceEditingSupport extends ComboCellEditingSupport {

	/**
	 * Replaced on each call to getLabels, so it only holds the choices of the element whose combo
	 * was built most recently.
	 */
	private Map choicesByLabel = Collections.emptyMap();

	public ReferenceEditingSupport(TreeViewer viewer) {
		super(viewer);
	}

	@Override
	protected boolean isEditable(Object element) {
		FieldMapping mfield = (FieldMapping) element;
		CollectionMapping clt = mfield.getRelationship();
		// On top of canEdit, this also requires the relationship to be bound.
		return clt != null && clt.isBound();
	}

	@Override
	protected boolean canEdit(Object element) {
		FieldMapping mfield = (FieldMapping) element;
		return !mfield.isHidden() && mfield.getRelationship() != null;
	}

	/**
	 * Identity conversion between stored labels and combo text, used by toLabel and by textToValue
	 * below.
	 */
	protected String toDisplay (String label) {
		return label;
	}
	
	protected String fromDisplay (String label) {
		return label;
	}
	
	protected String getLabel (Object element) {
		FieldMapping mfield = (FieldMapping) element;
		FieldMapping target = mfield.getRelationship().getTargetMapping();
		// Shows the target mapping's label when there is one; otherwise it falls back to the
		// stored target name, which may be free text typed earlier.
		String label;
		if (target != null) {
			label = CollectionMapping.labelOf(target);
		} else {
			label = mfield.getRelationship().getTargetName();
		}
		return label;
	}
	
	protected void setLabel (Object element, String mapping) {
		FieldMapping mfield = (FieldMapping) element;
		if (mapping == null) return;
		FieldMapping fieldMapping = (FieldMapping) choicesByLabel.get(mapping);
		// Used without a null check; canEdit only admits fields whose relationship is non-null.
		CollectionMapping clt = mfield.getRelationship();
		// For example, typing "orders" when no candidate has that label stores "orders" as the
		// target name; re-entering the current name changes nothing.
		if (fieldMapping == null) {
			if (!Objects.equals(mapping, clt.getTargetName())) {
				clt.setTargetName(mapping);
			}
		} else {
			clt.setTarget(fieldMapping);
		}
	}
	
	protected String[] getLabels (Object element) {
		FieldMapping mfield = (FieldMapping) element;
		List mappings = mfield.getRelationship().getCandidates();
		List labels = new ArrayList();
		// If two candidates share a label, both labels appear in the list, but the map keeps only
		// the later mapping, so choosing that label resolves to it.
		Map valueMap = new HashMap();
		mappings.forEach(mapping -> {
			FieldMapping fieldMapping = (FieldMapping) mapping;
			String label = CollectionMapping.labelOf(fieldMapping);
			labels.add(label);
			valueMap.put(label, fieldMapping);
		});
		// remembered so a chosen label can be resolved back to its mapping
		this.choicesByLabel = valueMap;
		return (String[]) labels.toArray(new String[0]);
	}

	@Override
	protected Object[] getChoices(Object element) {
		return getLabels(element);
	}

	@Override
	protected void applyValue(Object element, Object value) {
		setLabel(element, (String) value);
	}

	@Override
	protected Object getElementValue(Object element) {
		return getLabel(element);
	}

	@Override
	protected String toLabel(Object choice) {
		return toDisplay((String) choice);
	}

	@Override
	protected Object textToValue(String text) {
		return fromDisplay(text);
	}
}
