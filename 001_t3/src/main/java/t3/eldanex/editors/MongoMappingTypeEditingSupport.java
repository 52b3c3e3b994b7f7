/*
 * Combo cell editor that changes which kind of mapping a field uses. The choices are the mapping
 * types applicable to the field's export field. Choosing a different type builds a new mapping of
 * that type for the same export field and adds it to the old mapping's parent. The new mapping is
 * then selected and, on a later UI cycle, expanded. Hidden fields and root mappings cannot be
 * edited.
 */
package t3.eldanex.editors;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

import t3.utils.sqlexport.model.ExportField;
import t3.utils.sqlexport.mongomappings.FieldMapping;
import t3.utils.sqlexport.mongomappings.LinkType;
import t3.utils.sqlexport.mongomappings.MappingContainer;
import t3.utils.sqlexport.mongomappings.MongoMappingType;

class MongoMappingTypeEditingSupport extends ComboCellEditingSupport {

	private TreeViewer tree;
	public MongoMappingTypeEditingSupport(TreeViewer tree) {
		super(tree);
		this.tree = tree;
	}

	@Override
	protected boolean canEdit(Object element) {
		FieldMapping field = (FieldMapping) element;
		// A root mapping has no parent that could receive a replacement, so it is excluded.
		return !field.isHidden() && field.getParent() != null;
	}

	protected String displayText (MongoMappingType type) {
		return type.getDisplayText();
	}
	
	protected MongoMappingType getType (Object element) {
		FieldMapping field = (FieldMapping) element;
		// The current type is derived from the mapping's class rather than from a stored value.
		return MongoMappingType.forClass(field.getClass());
	}
	
	protected void setType (Object element, MongoMappingType value) {
		FieldMapping field = (FieldMapping) element;
		if (value == null) return;
		// Choosing the type the field already has leaves the mapping untouched; only a change of
		// class triggers a replacement.
		if (!Objects.equals(field.getClass(), value.getMappingClass())) {
			MappingContainer parent = field.getParent();
			ExportField fld = field.getExportField();
			FieldMapping newField = value.createMongoMapping(fld);
			if (parent == null) return;
			newField.setParent(parent);
			// A new container is set to link its objects on the parent.
			if (newField instanceof MappingContainer) {
				((MappingContainer) newField).setLinkType(LinkType.LINK_OBJECTS_ON_PARENT);
			}
			String targetName = fld.getName();
			// The replacement is added to the parent under the export field's name.
			parent.add(targetName, newField);
			tree.setSelection(new StructuredSelection(newField), true);
			// Expansion is posted with asyncExec, so it runs after the current edit event has
			// finished; -1 expands every level below the new mapping.
			tree.getTree().getDisplay().asyncExec(() -> {
				if (tree.isExpandable(newField)) {
					tree.expandToLevel(newField, -1);
				}
			});
		}
	}
	
	protected MongoMappingType[] getApplicableTypes (Object element) {
		FieldMapping field = (FieldMapping) element;
		ExportField fld = field.getExportField();
		// Keeps the enum order and drops every type that reports it does not apply to this export
		// field.
		return Arrays.stream(MongoMappingType.values()).filter(t -> t.isApplicableFor(fld))
				.toArray(MongoMappingType[]::new);
	}
	
	@Override
	protected Object[] getChoices(Object element) {
		return getApplicableTypes(element);
	}

	@Override
	protected void applyValue(Object element, Object value) {
		setType(element, (MongoMappingType) value);
	}

	@Override
	protected Object getElementValue(Object element) {
		return getType(element);
	}

	@Override
	protected String toLabel(Object choice) {
		return displayText((MongoMappingType)choice);
	}

}
