/*
 * Forms the shared base for one export job: a source, a target and an ExportType format.
 * Subclasses add their own settings and serialization keys. toMap writes the source, target and
 * format name. The static fromMap rebuilds the source by its NodeType, then the target, then
 * switches on the format to call the matching subclass fromMap. Each subclass extends the map and
 * the equality checks by calling super, so these methods must stay in step with every subclass.
 * The base also derives the metadata, the display label, the connection ids in use and the
 * required features from the same three fields.
 */
package t3.utils.export.formats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bson.Document;

import t3.utils.Feature;
import t3.utils.TextUtils;
import t3.utils.export.nodes.ExportSource;
import t3.utils.export.nodes.ExportSourceBase;
import t3.utils.export.nodes.NodeType;
import t3.utils.export.nodes.SerializableExportSource;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.wizard2.ExportType;

public abstract class ExportUnit {

    private ExportSource source;
    private ExportTarget target;
    /**
     * Protected so that subclasses can read the type, but none of the shown code changes it after
     * construction.
     */
    protected ExportType format;

    public ExportUnit(ExportType format) {
        this.format = format;
    }

    protected ExportUnit(ExportSource source, ExportTarget target, ExportType format) {
        this.source = source;
        this.target = target;
        this.format = format;
    }

    public ExportSource getSource() {
        return source;
    }

    /**
     * The source id is added only for a serializable source, and the target id only for a
     * collection target. When both point at the same connection the id appears twice, because
     * duplicates are not removed. A null target throws here.
     */
    public List<UUID> listConnectionIds() {
        List<UUID> items = new ArrayList<>();
        if (source instanceof SerializableExportSource) {
            items.add(source.getConnectionId());
        }
        
        if (target.isCollection()) {
            items.add(target.getCollection().getConnectionId());
        }
        
        return items;
    }

    public ExportTarget getTarget() {
        return target;
    }

    public void setSource(ExportSource source) {
        this.source = source;
    }

    public void setTarget(ExportTarget target) {
        this.target = target;
    }

    public ExportType getFormat() {
        return format;
    }

    public abstract String getFileExtension();

    /**
     * A source that is a single collection counts as an archive; a source of several collections
     * does not. MongodumpUnit overrides this with its own rule.
     */
    public boolean isArchive() {
        return this.source.isSingleCollection();
    }

    public Document buildMetadata() {
        Document attributes = new Document();

        attributes.append("sourceType", this.source.getTypeString());
        attributes.append("target", this.target.getTypeName());
        attributes.append("exportFormat", format.getDescriptionTitle());
        // Subclasses may return null here, and every shown subclass does, so the key is stored
        // with a null value.
        attributes.append("unitSpecificDetails", getUnitSpecificDetails());

        return attributes;
    }

    protected abstract Document getUnitSpecificDetails();

    /**
     * The source is required and written unconditionally, while a null target or format simply
     * leaves its key out.
     */
    public Map toMap() {
        Map m = new HashMap();
        m.put("source", source.toMap());

        if (target != null) {
            m.put("target", target.toMap());
        }

        if (format != null) {
            m.put("format", format.name());
        }

        return m;
    }

    public static ExportUnit fromMap(Map m) {
        Map src = (Map) m.get("source");
        NodeType nodeType = NodeType.valueOf((String) src.get("type"));
        ExportSource source = null;
        // A NON_SAVEABLE source is rebuilt by the base class without a connection. Every other
        // type needs the connection-aware SerializableExportSource factory.
        if (nodeType.equals(NodeType.NON_SAVEABLE)) {
            source = ExportSourceBase.fromMap(src);
        } else {
            source = SerializableExportSource.fromMap(nodeType, src);
        }
        ExportTarget dest = ExportTarget.fromMap((Map) m.get("target"));
        // Any format outside the five cases reaches the default branch and throws
        // IllegalStateException, so adding an ExportType needs a new case here.
        ExportType type = ExportType.valueOf((String) m.get("format"));

        switch (type) {
            case JSON:
                return JsonExportOptions.fromMap(source, dest, m);
            case SQL:
                return SqlExportOptions.fromMap(source, dest, m);
            case CSV:
                return CsvUnit.fromMap(source, dest, m);
            case COLLECTION:
                return CollectionUnit.fromMap(source, dest, m);
            case MONGODUMP:
                return MongodumpUnit.fromMap(source, dest, m);
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing exact classes keeps a CsvUnit and a CollectionUnit with the same fields from
        // being equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ExportUnit other = (ExportUnit) o;
        return Objects.equals(source, other.source) && Objects.equals(target, other.target) && format == other.format;
    }

    @Override
    public int hashCode() {
        return Objects.hash(source, target, format);
    }

    /**
     * Only a non-saveable source asks for the source to be locked while the export runs.
     */
    public boolean needsSourceLock() {
        return source.isNonSaveable();
    }

    public String getLabel() {
        String sourceText = getSource() == null ? "unspecified" : getSource().getSourceString();
        String targetText = getTarget() == null ? "unspecified" : getTarget().describe();

        // Each side is cut to 75 characters, so a long source name cannot crowd out the target in
        // the label.
        return TextUtils.truncate(sourceText, 75) + " → " + TextUtils.truncate(targetText, 75);
    }

    public Set<Feature> getRequiredFeatures() {
        // Set.of returns an immutable set, so callers cannot add features to the result; only an
        // SQL export requires SQL_EXPORT.
        Set<Feature> values = Set.of();
        if (this.format.equals(ExportType.SQL)) {
            values = Set.of(Feature.SQL_EXPORT);
        }

        return values;
    }
    
}
