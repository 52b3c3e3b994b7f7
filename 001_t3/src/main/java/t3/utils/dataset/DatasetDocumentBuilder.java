/*
 * Builds a dataset's field layout from the columns its query describes. Each column becomes a
 * value field that points at that dataset and column, with a type mapped from the column's
 * metadata. For a root full-table dataset, an "_id" field built from the table's primary key comes
 * first, unless a column already has that name.
 */
package t3.utils.dataset;

import java.util.List;

import app.veltavio.QualifiedName;
import app.veltavio.SchemaUtils;
import t3.veltavio.schema.Column;
import app.utils.document.FieldType;

public final class DatasetDocumentBuilder {
  private final TableMetadataCache schemaProvider;

  public DatasetDocumentBuilder(TableMetadataCache schemaProvider) {
    this.schemaProvider = schemaProvider;
  }

  public DatasetSpec createDataset(QualifiedName qname) {
    // The three-argument FullTableDataset constructor names the dataset after its table, so the
    // field references built below use the table name.
    DatasetSpec defn = new DatasetSpec(new FullTableDataset(qname.getCatalog(), qname.getSchema(), qname.getTable()));
    populate(defn);
    return defn;
  }

  public void populate(DatasetSpec defn) {
    addFieldsWithId(defn.getRootSection(), defn.getRootDataset(), true);
  }

  public void addFields(FieldDescriptor listNode, Dataset dataset) {
    addFieldsWithId(listNode, dataset, false);
  }

  private void addFieldsWithId(FieldDescriptor listNode, Dataset dataset, boolean useId) {
    final List<String> columnNames = schemaProvider.describeQuery(dataset);
    if (useId && !columnNames.contains("_id") && dataset instanceof FullTableDataset) {
      List<String> primaryKeyColumns = schemaProvider.getPrimaryKeys(((FullTableDataset) dataset).getTableRef());
      // One key makes "_id" a plain value field. Several keys make it an object with one field per
      // key column. A table with no primary key gets no "_id".
      if (primaryKeyColumns.size() == 1) {
        listNode.putField("_id", buildField(dataset, primaryKeyColumns.get(0)));
      } else if (primaryKeyColumns.size() > 1) {
        FieldDescriptor objectNode = new FieldDescriptor();
        for (String key : primaryKeyColumns) {
          objectNode.putField(FieldNames.makeUnique(key, objectNode.getKeys()),
              buildField(dataset, key));
        }
        listNode.putField("_id", objectNode);
      }
    }
    for (String column : columnNames) {
      listNode.putField(FieldNames.makeUnique(column, listNode.getKeys()),
          buildField(dataset, column));
    }
  }

  private IndexDescriptor buildField(Dataset dataset, String column) {
    Column columnInfo = ((List<Column>) schemaProvider.resolveQuery(dataset)).stream().filter(c -> c.getName().equals(column)).findFirst().orElse(null);
    FieldType mappedFieldType = SchemaUtils.mapFieldType(columnInfo, SchemaUtils.scalarFieldTypes);
    return new IndexDescriptor(new FieldRef(dataset.getName(), column), mappedFieldType);
  }
}
