/*
 * Declares the callbacks a visitor receives while MongoDB collections and fields are mapped to SQL
 * tables. There is one for the collection, added, removed and changed events for fields, and
 * added, removed, changed and moved events for nested tables. There is one for indexes, and there
 * are calls that add, set, remove or rename field properties and that link or unlink two fields.
 */
package t3.eldanex.sqlmigration;

import java.util.List;

import t3.utils.dataset.CollectionDescriptor;
import t3.utils.dataset.FieldDescriptor;
import t3.utils.dataset.IndexDescriptor;
import t3.utils.dataset.NestedNode;

/**
 * Interface for the entities that drive the process of mapping MongoDB collection and fields
 * to SQL tables.
 */
interface MappingVisitor
{
    void visitCollection(CollectionDescriptor target);

    void visitFieldAdded(FieldDescriptor target);

    void visitFieldRemoved(FieldDescriptor target);

    void visitFieldChanged(FieldDescriptor target);

    void visitTableAdded(NestedNode target);

    void visitTableRemoved(NestedNode target);

    void visitTableChanged(NestedNode target);

    void visitTableMoved(NestedNode target);

    void visitIndex(IndexDescriptor target);

    public void addFieldProperty(FieldDescriptor source, String methodName, String label);

    public void setFieldProperty(FieldDescriptor source, String methodName);

    /**
     * The list is a raw type, so its element type is not checked at compile time.
     */
    void visitAllFields(List fieldList);

    void removeFieldProperty(FieldDescriptor source, String methodName);

    void renameFieldProperty(FieldDescriptor source, String newName);

    void linkFields(FieldDescriptor source, String linkedFieldName, FieldDescriptor target);


    void linkFieldsWithLabel(FieldDescriptor source, String linkedFieldName, FieldDescriptor target, String label);


    void unlinkFields(FieldDescriptor source, String linkedFieldName, FieldDescriptor target, String label);
}
