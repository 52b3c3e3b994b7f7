/*
 * Describes an export whose destination is a MongoDB collection, not a file. It carries an
 * insertion mode, which defaults to OVERWRITE_EXISTING and is kept through the saved map.
 * createJob reads the target's CollectionRef, opens a connection handle for it and hands that
 * handle, the database and collection names and the mode to a CollectionDocumentExporter. equals
 * and hashCode add the mode to the base comparison, so two units that differ only in mode are not
 * equal.
 */
package t3.utils.export.formats;

import java.util.Map;
import java.util.Objects;

import org.bson.Document;

import t3.utils.export.sink.CollectionDocumentExporter;
import app.utils.connman.ConnectionProvider;
import t3.utils.connman.handle.ConnectionHandle;
import t3.utils.connman.handle.ConnectionHandles;
import t3.utils.export.InsertionMode;
import t3.utils.export.nodes.ExportSource;
import t3.utils.export.target.CollectionRef;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.wizard2.ExportType;

public class CollectionUnit extends ExportUnit {

    private InsertionMode insertionMode = InsertionMode.OVERWRITE_EXISTING;

    public CollectionUnit() {
        super(ExportType.COLLECTION);
    }

    public CollectionUnit(ExportSource source, ExportTarget target, InsertionMode insertionMode) {
        super(source, target, ExportType.COLLECTION);
        this.insertionMode = insertionMode;
    }

    @Override
    protected Document getUnitSpecificDetails() {
        return null;
    }

    public InsertionMode getInsertionMode() {
        return insertionMode;
    }

    public void setInsertionMode(InsertionMode insertionMode) {
        this.insertionMode = insertionMode;
    }

    /**
     * Requires a target built from a CollectionRef. A container-only target has a null collection,
     * so the first line would throw. The options argument is not read here.
     */
    public CollectionDocumentExporter createJob(ConnectionProvider options) throws Exception {
        CollectionRef target = getTarget().getCollection();
        ConnectionHandle session = ConnectionHandles.open(target.getConnection());
        CollectionDocumentExporter exporter = new CollectionDocumentExporter(
                session, target.getDatabaseName(), target.getCollectionName(), insertionMode);
        
        return exporter;
    }

    @Override
    public String getFileExtension() {
        return null;
    }

    @Override
    public Map toMap() {
        Map m = super.toMap();
        // The mode is stored by enum name, for example "OVERWRITE_EXISTING", so fromMap can
        // rebuild it with valueOf.
        m.put("documentInsertionMode", insertionMode.name());
        return m;
    }

    public static CollectionUnit fromMap(ExportSource source, ExportTarget target, Map m) {
        String modeText = (String) m.get("documentInsertionMode");
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
        // when the key is missing.
        InsertionMode mode = InsertionMode.valueOf(modeText);
        return new CollectionUnit(source, target, mode);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        CollectionUnit other = (CollectionUnit) o;
        // Enum constants are singletons, so reference comparison is enough here.
        return insertionMode == other.insertionMode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), insertionMode);
    }

}
