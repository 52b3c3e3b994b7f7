package t3.utils.sqlexport.mongomappings;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bson.Document;

import app.utils.document.RootDocument;
import t3.utils.sqlexport.format.SqlFormatBinding;
import t3.utils.sqlexport.model.ExportField;
import t3.utils.sqlexport.model.ExportFieldSource;
import t3.utils.sqlexport.model.ExportSource;
import t3.utils.sqlexport.model.RecordMapping;
import t3.utils.sqlexport.model.SqlColumn;
import t3.utils.sqlexport.model.SqlTable;
import t3.utils.sqlexport.schema.SchemaNode;

/**
 * The mapping of the documents of one collection to SQL tables: the root mapping (the document
 * itself, mapped to the root table) with the mappings of its fields, the SQL format it is bound
 * to and whether the tables are dropped first.
 * <p>
 * Each document gives a row of the root table; objects give rows of their tables or columns of a
 * parent's table, arrays give a row per element in a child table, all linked by foreign keys.
 */
public class RelationMapping extends CollectionFieldMapping {

    /**
     * Stored with the mapping. fromMap rejects any other number but accepts a missing one.
     */
    private static final int VERSION = 1;
    private static final String ID_FIELD = "_id";

    private MappingBindings bindings = new MappingBindings(new SqlFormatBinding(null));
    private DropMode dropMode = DropMode.NO_DROP;
    /**
     * A copy-on-write list lets a listener add or remove listeners while fireChanged is iterating.
     */
    private final List<MappingListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * A null schema means it is stale. lastSchema survives changes and is handed to the next
     * build.
     */
    private SchemaBuild schema;
    private SchemaBuild lastSchema;
    /**
     * Row key counters per table; replaced by prepareSource, so keys restart.
     */
    private Map<SqlTable, long[]> keyCounters = new HashMap<>();
    private SqlRecordSession session;

    /**
     * @param name the name of the root table
     * @param source the source of the sampled fields; the fields of its root field are mapped
     *        when a link type is set
     */
    public RelationMapping(String name, ExportSource source) {
        // A source that holds no sampled fields gives a mapping with no root field and no columns.
        this(source instanceof ExportFieldSource ? ((ExportFieldSource) source).getRootField() : null, name);
    }

    private RelationMapping(ExportField rootField, String name) {
        super(rootField);
        setFieldName(name);
        ChildForeignKeyMapping root = new ChildForeignKeyMapping();
        root.setTableName(name);
        // If the documents have an _id, its column is the key. Otherwise the relationship keeps
        // its own default key.
        if (rootField != null && rootField.getChildren().stream().anyMatch(f -> ID_FIELD.equals(f.getName()))) {
            root.setPrimaryKeyMapping(new ReferencePrimaryKeyMapping(ID_FIELD));
        }
        setRelationship(root);
        if (rootField != null) {
            // Until a link type is chosen, every field is mapped to a column of the root table.
            for (ExportField field : rootField.getChildren()) {
                // add() fires changes, but no listener can be registered yet.
                add(field.getName(), new ColumnFieldMapping(field));
            }
        }
    }

    /** The root mapping: this one. */
    public RelationMapping getRoot() {
        return this;
    }

    @Override
    public String getPath() {
        // The root path is only its name, which getPath of the mappings below also starts with.
        return getFieldName();
    }

    public MappingBindings getBindings() {
        return bindings;
    }

    public MappingBindings getTargetSettings() {
        return bindings;
    }

    /** The bindings of the target, with its SQL format. */
    public MappingBindings getConnection() {
        return bindings;
    }

    public SqlFormatBinding getSettings() {
        return bindings.getSqlFormatBinding();
    }

    /** Binds the mapping to the dialect of the target schema. */
    public void setSchema(SchemaNode schema) {
        bindings.setSqlFormatBinding(schema.getDialect());
        fireChanged(this, "schema");
    }

    public DropMode getDropMode() {
        return dropMode;
    }

    public void setDropMode(DropMode dropMode) {
        this.dropMode = dropMode;
        fireChanged(this, "dropMode");
    }

    public ExportField getRootField() {
        return getExportField();
    }

    /**
     * A new mapping of the given sampled root field with default mappings of its fields, keeping
     * this mapping's table name, link type, drop mode and bindings.
     */
    public RelationMapping withRootField(ExportField rootField) {
        RelationMapping mapping = new RelationMapping(rootField, getFieldName());
        // Copied because the table name may differ from the mapping's name.
        mapping.getRelationship().setTableName(getRelationship().getTableName());
        // The bindings object is shared, not copied: changing one mapping's binding changes the
        // other's.
        mapping.bindings = bindings;
        mapping.dropMode = dropMode;
        // This rebuilds the default mappings from the new root field's children.
        mapping.setLinkType(getLinkType());
        return mapping;
    }

    public void addListener(MappingListener listener) {
        listeners.add(listener);
    }

    public void removeListener(MappingListener listener) {
        listeners.remove(listener);
    }

    public void addMappingListener(MappingListener listener) {
        addListener(listener);
    }

    public void removeMappingListener(MappingListener listener) {
        removeListener(listener);
    }

    /** The schema is built again when next asked for; the listeners are told. */
    void fireChanged(FieldMapping changed, String change) {
        // Every change, save included, makes the next getSource build the schema again.
        schema = null;
        List<String> changes = Collections.singletonList(change);
        for (MappingListener listener : listeners) {
            listener.mappingChanged(changed, changes);
        }
    }

    /** Tells the listeners to store the mapping as it is now. */
    public void save() {
        fireChanged(this, "save");
    }

    /** Resolves the targets of relationships read by name, e.g. after loading. */
    public void refresh() {
        resolveAll(this);
        // The schema is invalidated without telling the listeners.
        schema = null;
    }

    /** Resolves the relationships and tells the listeners the fields may show other types. */
    public void refreshFields() {
        refresh();
        fireChanged(this, "fields");
    }

    private static void resolveAll(MappingContainer container) {
        for (FieldMapping child : container.getChildren()) {
            if (child.getRelationship() != null) {
                child.getRelationship().resolve();
            }
            if (child instanceof MappingContainer) {
                resolveAll((MappingContainer) child);
            }
        }
    }

    /** Resolves the relationships and builds the tables for an export run. */
    public void prepare() {
        refresh();
        prepareSource();
    }

    /** Builds the tables and columns afresh; the row keys count from 1 again. */
    public void prepareSource() {
        // The previous build, which may be null, is handed to the new one.
        SchemaBuild build = new SchemaBuild(bindings, lastSchema);
        buildTable(build, table -> { });
        // Run after all tables exist, so references find their target tables.
        for (Runnable step : build.deferred) {
            step.run();
        }
        schema = build;
        lastSchema = build;
        // Fresh counters, so row keys count from 1 again after every rebuild.
        keyCounters = new HashMap<>();
    }

    /** The tables of the mapping, built when first asked for after a change. */
    public ExportSource getSource() {
        if (schema == null) {
            prepareSource();
        }
        return schema.source;
    }

    public ExportSource getDataMapping() {
        return getSource();
    }

    /** The root table. */
    public SqlTable getTable() {
        // Called for its side effect of building a stale schema.
        getSource();
        return schema.tables.get(this);
    }

    SqlColumn columnOf(ColumnFieldMapping mapping) {
        getSource();
        return schema.columns.get(mapping);
    }

    /** The session that problems met while mapping are logged to. */
    public void bindSession(SqlRecordSession session) {
        this.session = session;
    }

    /**
     * Maps one document to the rows of the tables.
     */
    public RecordMapping mapRecord(SqlRecordSession recordSession, RootDocument record) {
        getSource();
        Document document = record.unwrap();
        // A session passed in wins over the bound one.
        RowBuild build = new RowBuild(schema, keyCounters, recordSession != null ? recordSession : session,
                record.getIdValue());
        // The document's row is the root row and has no parent.
        MappedRow row = build.newRow(this, null);
        mapChildren(build, document, row);
        return build.finish();
    }

    /** A copy with bindings of its own holding the same binding and converter. */
    public RelationMapping copy() {
        // The copy goes through the stored form; fromMap also resolves its relationships.
        RelationMapping copy = fromMap(toMap());
        // A new bindings object holding the same format binding and converter objects.
        copy.bindings = new MappingBindings(bindings.getSqlFormatBinding(), bindings.getValueConverter());
        return copy;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        map.put("version", VERSION);
        map.put("dropMode", dropMode.name());
        return map;
    }

    @SuppressWarnings("unchecked")
    public static RelationMapping fromMap(Map map) {
        Object version = map.get("version");
        // The version must be a Number, or the cast throws.
        if (version != null && ((Number) version).intValue() != VERSION) {
            throw new UnsupportedOperationException("Unknown mapping version " + version);
        }
        // The root field starts without children; reading the children adds their fields to it.
        ExportField rootField = new ExportField(null, (String) map.get("field"),
                MongoMappingType.columnTypeNamed((String) map.get("fieldType")));
        RelationMapping mapping = new RelationMapping(rootField, (String) map.get("field"));
        mapping.readMap(map);
        if (map.get("dropMode") != null) {
            // A missing drop mode keeps NO_DROP.
            mapping.dropMode = DropMode.valueOf((String) map.get("dropMode"));
        }
        // Resolved only after every child has been read, so targets anywhere in the tree exist.
        mapping.refresh();
        return mapping;
    }

}
