/*
 * Exports a dataset spec from a SQL connection as documents. open fetches the connection, records
 * which columns each dataset needs, and runs the root query into resultCursor. open must therefore
 * run before resolveRows or buildGroupedDocument, which depend on that state. For each row, child
 * datasets are queried through openCursor, with the parent row's join values bound as typed
 * parameters. Their rows are gathered in a RowContext and merged into one document whose fields
 * follow the spec's key order.
 */
package t3.utils.dataset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Validate;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.veltavio.DocumentConverter;
import app.veltavio.QualifiedName;
import app.veltavio.ReadOptions;
import app.veltavio.SchemaUtils;
import app.veltavio.SqlStatement;
import t3.veltavio.connection.ResultCursor;
import t3.veltavio.jdbc.SqlConnection;
import t3.veltavio.dialect.AbstractSqlDialect;
import t3.veltavio.schema.Column;
import t3.veltavio.schema.Row;
import t3.veltavio.schema.Table;
import t3.veltavio.schema.Value;
import t3.veltavio.settings.ExtendedFieldInfo;
import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlValue;
import t3.veltavio.tosql.SqlValueConverter;
import t3.utils.CollectionUtils;
import app.utils.connman.ConnectionException;
import app.utils.connman.LazyConnection;
import app.utils.document.ArrayValue;
import app.utils.document.CollectionItem;
import app.utils.document.DocumentBuilder;
import app.utils.document.DocumentField;
import t3.utils.export.errors.ExportConfigException;
import t3.utils.jsonio.ExportException;
import t3.utils.tasks.export.TaskFailedException;
import t3.utils.source.DatasetTask;
import t3.utils.source.TaskHandle;
public class DatasetExportTask implements DatasetTask {
  /**
   * Sentinel for an unset pageSize or rowLimit. buildNodeValues also passes it as the query limit
   * when rowLimit is not positive.
   */
  public static final int UNSET = -1;

  private final LazyConnection connectionProvider;
  private SqlConnection sqlConnection;
  private final ReadOptions readOptions;
  private final DatasetSpec dataset;
  final int pageSize;
  /**
   * Caps rows per nested collection query in buildNodeValues, and only when positive. The root
   * query in open is not capped by it.
   */
  private final int rowLimit;
  /**
   * Holds the root query's rows once open has run. close releases it.
   */
  ResultCursor resultCursor;
  // Table name in export query -> column names
  private Map<String, Set<String>> columnsByDataset;
  /**
   * Filled on first use by toTypedValues, so each joined table's metadata is loaded once per task.
   */
  private final Map<QualifiedName, Table> schemaCache = new HashMap<>();

  public DatasetExportTask(LazyConnection connectionProvider, DatasetSpec dataset, ReadOptions readOptions) {
    this(connectionProvider, null, dataset, readOptions, UNSET, UNSET);
  }

  public DatasetExportTask(LazyConnection connectionProvider, DatasetSpec dataset, ReadOptions readOptions, int pageSize, int rowLimit) {
    this(connectionProvider, null, dataset, readOptions, pageSize, rowLimit);
  }

  public DatasetExportTask(SqlConnection sqlConnection, DatasetSpec dataset, ReadOptions readOptions) {
    this(null, sqlConnection, dataset, readOptions, UNSET, UNSET);
  }

  public DatasetExportTask(SqlConnection sqlConnection, DatasetSpec dataset, ReadOptions readOptions, int pageSize, int rowLimit) {
    this(null, sqlConnection, dataset, readOptions, pageSize, rowLimit);
  }

  private DatasetExportTask(LazyConnection connectionProvider, SqlConnection sqlConnection, DatasetSpec dataset, ReadOptions readOptions, int pageSize, int rowLimit) {
    // The XOR holds only when exactly one source is non-null. Both or neither makes Validate throw
    // IllegalArgumentException.
    Validate.isTrue(((connectionProvider != null) ^ (sqlConnection != null)),
        "Exactly one of the parameters 'sqlConnectionProvider' and 'sqlConnection' must be non-null (the other must be null)");
    this.connectionProvider = connectionProvider; this.sqlConnection = sqlConnection;
    this.dataset = dataset; this.readOptions = readOptions; this.pageSize = pageSize;
    this.rowLimit = rowLimit;
    // Every object node's key set is passed to a DocumentBuilder built from readOptions, so any
    // failure it raises happens before a connection is opened.
    DocumentBuilder b = new DocumentBuilder(readOptions);
    for (FieldDescriptor field : CollectionUtils.filterByType(dataset.getAllNodes(), FieldDescriptor.class)) {
      b.validate(field.getKeys());
    }
  }

  @Override
  public void open(Consumer consumer) {
    // A provided connection is fetched only here. Interruption and connection failure both end the
    // task as TaskFailedException.
    if (connectionProvider != null) {
      try {
        sqlConnection = connectionProvider.getValue();
      } catch (InterruptedException e) {
        throw new TaskFailedException(e);
      } catch (ConnectionException e) {
        throw new TaskFailedException(e);
      }
    }
    // The column sets must exist before the root SELECT is built, because it lists only the root
    // dataset's referenced columns.
    this.columnsByDataset = collectColumnNames();
    Dataset rootDataset = dataset.getRootDataset();
    String query;
    if (rootDataset instanceof FullTableDataset) {
      String catalog = ((FullTableDataset)rootDataset).getCatalog();
      String schema = ((FullTableDataset)rootDataset).getSchema();
      String tableName = ((FullTableDataset)rootDataset).getTableName();
      AbstractSqlDialect sqlDialect = sqlConnection.createStatementBuilder();
      sqlDialect.setCatalogAndSchema(catalog, schema);
      consumer.accept("Performing SQL query...");
      // An empty join-column list and a -1 limit are passed. The column list includes join keys
      // that nested queries later read from root rows.
      query = sqlDialect.selectStatement(tableName, Collections.emptyList(), new ArrayList<>(columnsOf(rootDataset.getName())), -1)
          .bindWithoutParams().toSqlString();
    } else if (rootDataset instanceof CustomQueryDataset) {
      // A custom query runs verbatim; columnsByDataset is not applied to it.
      query = ((CustomQueryDataset)rootDataset).getQuery();
    } else throw new UnsupportedOperationException("Not implemented yet");
    this.resultCursor = sqlConnection.executeQuery(query);
  }

  /**
   * Maps each dataset name to every column the spec reads from it. Join conditions credit the left
   * column to the parent dataset and the right column to the main one. Relationships credit the
   * left column to getJoinedDatasetName and the right column to the joined dataset. Example:
   * parent customers, main orders, link id = customer_id, plus a value node on orders.total gives
   * customers {id} and orders {customer_id, total}.
   */
  private Map<String, Set<String>> collectColumnNames() {
    Map<String, Set<String>> map = new HashMap<>();
    for (Node root : dataset.getAllNodes()) {
      if (root instanceof CollectionDescriptor) {
        DatasetDefinition defn = ((CollectionDescriptor) root).getContext();
        if (defn.getJoinConditions() != null) {
          String startKey = defn.getParentDataset();
          String startTable = defn.getMainDataset().getName();
          for (ColumnLink link : defn.getJoinConditions()) {
            map.computeIfAbsent(startKey, k -> new HashSet<>()).add(link.getLeftColumn());
            map.computeIfAbsent(startTable, k -> new HashSet<>()).add(link.getRightColumn());
          }
        }
        for (JoinNode join : defn.getRelationships()) {
          String leftKey = join.getJoinedDatasetName(); String leftTable = join.getDataset().getName();
          for (ColumnLink link : join.getLinks()) {
            map.computeIfAbsent(leftKey, k -> new HashSet<>()).add(link.getLeftColumn());
            map.computeIfAbsent(leftTable, k -> new HashSet<>()).add(link.getRightColumn());
          }
        }
      } else if (root instanceof IndexDescriptor) {
        FieldRef valueRef = ((IndexDescriptor) root).getField();
        map.computeIfAbsent(valueRef.getDatasetName(), k -> new HashSet<>()).add(valueRef.getColumn());
      }
    }
    return map;
  }

  private Set<String> columnsOf(String tableId) {
    // A dataset no node references yields an empty set. buildNodeValues then returns no elements
    // without running a query.
    return columnsByDataset.getOrDefault(tableId, Collections.emptySet());
  }

  @Override
  public void close() throws Exception {
    // The provider is cancelled only if open obtained a connection from it. A directly supplied
    // SqlConnection is not closed here.
    if (this.resultCursor != null) this.resultCursor.close();
    if (this.connectionProvider != null && this.sqlConnection != null) {
      this.connectionProvider.cancel();
    }
  }

  @Override
  public long estimateSize() {
    return -2L;
  }

  @Override
  public String getDisplayString() {
    Dataset rootDataset = dataset.getRootDataset();
    if (rootDataset instanceof FullTableDataset) {
      return String.format("%s @ %s", ((FullTableDataset)rootDataset).getDisplayName(), getConnectionInfo().describe(true));
    } else {
      return String.format("%s @ %s", rootDataset.getName(), getConnectionInfo().describe(true));
    }
  }

  private t3.veltavio.connection.SqlConnection getConnectionInfo() {
    // Works before open, because with a provider the description comes from its parent rather than
    // from a fetched connection.
    if (this.connectionProvider != null) {
      return this.connectionProvider.getParent();
    } else {
      return this.sqlConnection.getConfig();
    }
  }

  @Override
  public TaskHandle createReader() {
    CollectionDescriptor collection = dataset.getRootNode();
    FieldDescriptor topFields = dataset.getRootSection();
    Dataset rootDataset = collection.getContext().getMainDataset();
    return new DatasetExecution(this, rootDataset, collection, topFields);
  }

  /**
   * Follows each relationship from the row held under getJoinedDatasetName. It keeps at most the
   * first matching row, stored under the related dataset's name. Since context is replaced inside
   * the loop, a later relationship can start from a row an earlier one added, so relationship
   * order matters. A missing start row or no match adds nothing.
   */
  RowContext resolveRows(RowContext context, DatasetDefinition defn) {
    for (JoinNode join : defn.getRelationships()) {
      String leftKey = join.getJoinedDatasetName();
      Dataset rightDataset = join.getDataset();
      if (!context.hasRow(leftKey)) continue;
      // The limit of 1 fetches only the first match. try-with-resources closes the cursor on
      // continue as well.
      try (ResultCursor cursor = openCursor(rightDataset, context.getRow(leftKey), join.getLinks(), new ArrayList<>(columnsOf(rightDataset.getName())), 1)) {
        if (!cursor.hasNext()) continue;
        Row nextRow = cursor.nextRow();
        context = context.withRow(rightDataset.getName(), nextRow);
      }
    }
    return context;
  }

  /**
   * Gives one array field per nested entry, named by its key. An entry with no matching rows still
   * appears as an empty array.
   */
  private CollectionItem buildDocument(RowContext context, List<Pair<String, NestedNode>> entries) throws ExportException, ExportConfigException {
    CollectionItem item = new CollectionItem("placeholder");
    for (Pair<String, NestedNode> entry : entries) {
      String key = entry.getKey(); NestedNode nestedNode = entry.getValue();
      List<DocumentField> fields = buildNodeValues(nestedNode, context);
      ArrayValue arrayValue = new ArrayValue(key);
      for (DocumentField field : fields) arrayValue.addElement(field);
      item.addField(arrayValue);
    }
    return item;
  }

  /**
   * Queries the node's main dataset for rows joined to the parent dataset's row. Each result row
   * is added to the context and its relationships are resolved, then it becomes one element chosen
   * by the child type: an object document, a single value field or a nested array.
   */
  private List<DocumentField> buildNodeValues(NestedNode node, RowContext context) throws ExportException, ExportConfigException {
    DatasetDefinition defn = node.getContext();
    Dataset dataset = defn.getMainDataset();
    String startKey = defn.getParentDataset();
    Set<String> columnNames = columnsOf(dataset.getName());
    // No query is run when this dataset has no referenced columns or when the parent row is
    // missing from the context.
    if (columnNames.isEmpty()) return Collections.emptyList();
    Row row = context.getRow(startKey);
    if (row == null) return Collections.emptyList();
    List<ColumnLink> links = defn.getJoinConditions();
    // For example, a rowLimit of 0 becomes UNSET, so the query is not capped.
    int limit = (this.rowLimit > 0) ? (this.rowLimit) : (UNSET);
    try (ResultCursor cursor = openCursor(dataset, row, links, new ArrayList<>(columnNames), limit)) {
      List<DocumentField> list = new ArrayList<>();
      while (cursor.hasNext()) {
        Row nextRow = cursor.nextRow();
        RowContext newContext = resolveRows(context.withRow(dataset.getName(), nextRow), defn);
        Node child = node.getChild();
        if (child instanceof FieldDescriptor) {
          FieldDescriptor object = (FieldDescriptor) child;
          list.add(buildGroupedDocument(newContext, object.getEntries()));
        } else if (child instanceof IndexDescriptor) {
          CollectionItem grouped = buildGroupedDocument(newContext, Collections.singletonList(new Pair<String, Node>("placeholder", child)));
          // A value whose dataset has no row yields an empty document, and then no element is
          // added.
          if (!grouped.getFields().isEmpty()) list.add(grouped.getFields().get(0));
        } else if (child instanceof NestedNode) {
          ArrayValue arrayValue = new ArrayValue("placeholder");
          for (DocumentField field : buildNodeValues((NestedNode) child, newContext)) arrayValue.addElement(field);
          list.add(arrayValue);
        } else if (child == null) {
          // Do nothing
        } else Logger.error("Unexpected Node type: " + child.getClass().getCanonicalName());
      }
      return list;
    }
  }

  /**
   * Value nodes are grouped by dataset, and each group is converted from that dataset's row using
   * the entry keys as field names. Object nodes recurse and are wrapped, and nested nodes become
   * arrays through buildDocument. mergeDocuments then orders everything by the entries' keys.
   */
  CollectionItem buildGroupedDocument(RowContext context, List<Pair<String, Node>> entries) throws ExportException, ExportConfigException {
    Map<String, List<Pair<String, IndexDescriptor>>> valueNodesGroupedByTableRef = filterValueNodes(entries).stream()
        .collect(Collectors.groupingBy(e -> e.getValue().getField().getDatasetName())
    );
    List<CollectionItem> items = new ArrayList<>();
    for (String fieldRef : valueNodesGroupedByTableRef.keySet()) {
      Row tableRow = context.getRow(fieldRef);
      // A dataset without a row, such as an unmatched relationship, contributes no fields, so its
      // keys are missing from the result.
      if (tableRow == null) continue;
      CollectionItem documentValue = new DocumentConverter(sqlConnection.getValueConverter()).convertRows(
          tableRow, readOptions, toFieldSources(valueNodesGroupedByTableRef.get(fieldRef)));
      items.add(documentValue);
    }
    for (Pair<String, FieldDescriptor> nestedNodePair : filterObjectNodes(entries)) {
      String key = nestedNodePair.getKey();
      CollectionItem nestedDocument = buildGroupedDocument(context, nestedNodePair.getValue().getEntries());
      // Renaming to the entry key lets mergeDocuments find this nested document under that key in
      // the wrapper.
      nestedDocument.setName(key);
      CollectionItem wrapper = new CollectionItem("placeholder");
      wrapper.addField(nestedDocument);
      items.add(wrapper);
    }
    items.add(buildDocument(context, filterNestedNodes(entries)));
    return mergeDocuments(items, entries.stream().map(Pair::getKey).collect(Collectors.toList()));
  }

  /**
   * Example: for a link from id to customer_id and a parent row with id 7, this selects
   * columnNames from the table with customer_id as the join column and 7 bound to it.
   */
  private ResultCursor openCursor(Dataset dataset, Row row, List<ColumnLink> links, List<String> columnNames, int limit) {
    if (dataset instanceof FullTableDataset) {
      QualifiedName qname = ((FullTableDataset) dataset).getTableRef();
      AbstractSqlDialect sqlDialect = sqlConnection.createStatementBuilder();
      sqlDialect.setCatalogAndSchema(qname.getCatalog(), qname.getSchema());
      List<String> columnNamesInJoin = links.stream().map(ColumnLink::getRightColumn).collect(Collectors.toList());
      SqlStatement sqlStatement = sqlDialect.selectStatement(
          qname.getTable(), columnNamesInJoin,
          columnNames, limit
      );
      // Join columns and bound values both come from links in the same order, so index i of each
      // refers to the same link.
      List<SqlValue> values = toTypedValues(qname, columnNamesInJoin, links
          .stream().map(l -> row.getValue(l.getLeftColumn())).collect(Collectors.toList()));
      return sqlConnection.query(sqlStatement, values);
    } else {
      throw new UnsupportedOperationException("Only full-table datasets are supported as non-root datasets");
    }
  }

  /**
   * Converts each bound value to the SQL type of the column it is matched against. columnNames and
   * values are parallel lists, paired by index.
   */
  private List<SqlValue> toTypedValues(QualifiedName qname, List<String> columnNames, List<Value> values) {
    // Loading the metadata throws if it is not found; findColumn().get() throws when a join column
    // is missing.
    if (!schemaCache.containsKey(qname)) schemaCache.put(qname, SchemaUtils.getTableMetadata(sqlConnection, qname).getDefinition());
    final Table metadata = schemaCache.get(qname);
    List<SqlValue> typedValues = new ArrayList<>();
    for (int i=0; i<columnNames.size(); i++) {
      String columnName = columnNames.get(i);
      Object value = values.get(i).getValue();
      SqlType type = (SqlType) ((Column) metadata.findColumn(columnName).get()).getValueType().visit(new SqlTypeMapper(this));
      typedValues.add(SqlValueConverter.convert(type, value));
    }
    return typedValues;
  }

  private static List<ExtendedFieldInfo> toFieldSources(List<Pair<String, IndexDescriptor>> pairs) {
    return pairs.stream().map(p -> {
          IndexDescriptor node = p.getValue();
          return new ValueFieldAdapter(node, p);
        }).collect(Collectors.toList());
  }

  private static List<Pair<String, IndexDescriptor>> filterValueNodes(List<Pair<String, Node>> entries) {
    return filterByType(entries, IndexDescriptor.class);
  }

  private static List<Pair<String, NestedNode>> filterNestedNodes(List<Pair<String, Node>> entries) {
    return filterByType(entries, NestedNode.class);
  }

  private static List<Pair<String, FieldDescriptor>> filterObjectNodes(List<Pair<String, Node>> entries) {
    return filterByType(entries, FieldDescriptor.class);
  }

  private static <T extends Node> List<Pair<String, T>> filterByType(List<Pair<String, Node>> entries, Class<T> clazz) {
    return entries.stream().filter(p -> clazz.isInstance(p.getValue())).map(p -> new Pair<>(
        p.getKey(), clazz.cast(p.getValue()))).collect(Collectors.toList());
  }

  /**
   * A field name may occur only once across all documents; a repeat throws
   * IllegalArgumentException. Keys in order that have no field are skipped, and fields whose key
   * is not in order are dropped. Example: order [a, b, c] with documents {b} and {a, d} gives a,
   * then b.
   */
  private static CollectionItem mergeDocuments(Collection<CollectionItem> documents, List<String> order) {
    Map<String, CollectionItem> keyToObject = new HashMap<>();
    for (CollectionItem document : documents) {
      for (DocumentField field : document.getFields()) {
        if (keyToObject.containsKey(field.getName())) {
          throw new IllegalArgumentException("More than one object has a field with key \""+field.getName()+"\"");
        } else {
          keyToObject.put(field.getName(), document);
        }
      }
    }
    CollectionItem aggregateDocument = new CollectionItem("placeholder");
    for (String key : order) {
      if (keyToObject.containsKey(key)) aggregateDocument.addField(keyToObject.get(key).getField(key));
    }
    return aggregateDocument;
  }
}
