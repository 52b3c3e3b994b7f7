/*
 * Combo cell editor for the kind of relationship a field mapping uses. The choices are the
 * relationship types applicable to the field's class, and the current value is derived from the
 * relationship object's class. Choosing a different type replaces the relationship with a newly
 * created one. The replacement only happens when the new type fits the field: reference
 * relationships on reference mappings, collection relationships on collection field mappings.
 */
package t3.eldanex.editors;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.jface.viewers.TreeViewer;

import t3.utils.sqlexport.mongomappings.CollectionFieldMapping;
import t3.utils.sqlexport.mongomappings.CollectionMapping;
import t3.utils.sqlexport.mongomappings.CollectionRelationship;
import t3.utils.sqlexport.mongomappings.FieldMapping;
import t3.utils.sqlexport.mongomappings.ReferenceMapping;
import t3.utils.sqlexport.mongomappings.ReferenceRelationship;
import t3.utils.sqlexport.mongomappings.RelationshipType;

class RelationshipTypeEditingSupport extends ComboCellEditingSupport {

	public RelationshipTypeEditingSupport(TreeViewer viewer) {
		super(viewer);
	}

	@Override
	protected boolean canEdit(Object element) {
		FieldMapping field = (FieldMapping) element;
		// getType and setType dereference the relationship without checks, so it must be present
		// before an edit starts.
		return !field.isHidden() && field.getParent() != null && field.getRelationship() != null;
	}
	
	protected String displayText (RelationshipType type) {
		return type.getDisplayText();
	}
	
	protected RelationshipType getType (Object element) {
		FieldMapping mfield = (FieldMapping) element;
		return RelationshipType.forClass(mfield.getRelationship().getClass());
	}
	
	protected void setType (Object element, RelationshipType value) {
		FieldMapping mfield = (FieldMapping) element;
		CollectionMapping relationship = mfield.getRelationship();
		// A null choice is ignored.
		if (value != null) {
			Class type = value.getRelationshipClass();
			// Reselecting the current type keeps the existing relationship object instead of
			// swapping in a new one.
			if (!Objects.equals(relationship.getClass(), type)) {
				// The assignability test comes before the cast, so the cast cannot fail; when
				// neither pairing matches, the choice is dropped without any change.
				if (mfield instanceof ReferenceMapping && ReferenceRelationship.class.isAssignableFrom(type)) { 
					CollectionMapping crel = value.createRelationship();
					((ReferenceMapping)mfield).setRelationship((ReferenceRelationship)crel);
				} else if (mfield instanceof CollectionFieldMapping && CollectionRelationship.class.isAssignableFrom(type)) {
					CollectionMapping crel = value.createRelationship();
					((CollectionFieldMapping)mfield).setRelationship((CollectionRelationship)crel);
				}
			}
		}
	}
	
	protected RelationshipType[] getApplicableTypes (Object element) {
		FieldMapping mfield = (FieldMapping) element;
		// Applicability is decided by the field mapping's class, not by its export field.
		return Arrays.stream(RelationshipType.values()).filter(t -> t.isApplicableFor(mfield.getClass()))
				.toArray(RelationshipType[]::new);
	}
	
	@Override
	protected Object[] getChoices(Object element) {
		return getApplicableTypes(element);
	}

	@Override
	protected void applyValue(Object element, Object value) {
		setType(element, (RelationshipType) value);
	}

	@Override
	protected Object getElementValue(Object element) {
		return getType(element);
	}

	@Override
	protected String toLabel(Object choice) {
		return displayText((RelationshipType)choice);
	}
}
