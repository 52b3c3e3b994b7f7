package t3.analysis.model;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.bson.Document;

import app.utils.connman.MongoConnection;
import app.utils.document.FieldType;
import t3.analysis.AnalysisRoot;
import t3.analysis.SampleMode;

/**
 * The result of a schema analysis: the field tree built from the analysed documents and how they
 * were chosen. Results are saved as a compressed serialized file (.3tse).
 */
public class AnalysisModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The root of the field tree: the documents themselves. */
    public final AnalysisField root;
    /** The same node as root; its comment describes the whole analysis. */
    public final AnalysisField rootNode;

    private final AnalysisRoot source;
    private final Document filter;
    private final String sortText;
    private final SampleMode scanMode;
    private final int limit;
    private final boolean omitElements;
    private int processedCount;
    private String query;
    private String sort;
    private final Date startTime = new Date();
    private Date endTime;
    private long documentCount;
    private String username;

    /** The extension of saved analysis results. */
    public static final String FILE_EXTENSION = "3tse";

    public AnalysisModel(AnalysisRoot source, Document filter, String sortText, SampleMode scanMode, int limit,
            boolean omitElements) {
        this.source = source;
        this.filter = filter;
        this.sortText = sortText;
        this.scanMode = scanMode;
        this.limit = limit;
        this.omitElements = omitElements;
        this.root = new AnalysisField(null, source.getCollectionName(), false, this);
        this.rootNode = root;
    }

    /** Adds one analysed document to the field tree. */
    public void addDocument(Map<?, ?> document) {
        root.record(document, processedCount, omitElements);
        processedCount++;
    }

    public int getProcessedCount() {
        return processedCount;
    }

    /**
     * Ends the run: records the end time, the number of documents the collection holds for the
     * filter, and the user the connection analysed as.
     */
    public void finish(long documentCount, String username) {
        this.endTime = new Date();
        this.documentCount = documentCount;
        this.username = username;
    }

    public String getFileExtension() {
        return FILE_EXTENSION;
    }

    public Date getStartTime() {
        return startTime;
    }

    /** Null while the run has not finished. */
    public Date getEndTime() {
        return endTime;
    }

    public long getDurationMillis() {
        return endTime == null ? 0 : endTime.getTime() - startTime.getTime();
    }

    public String getUsername() {
        return username == null ? "" : username;
    }

    public int getAnalyzedDocumentCount() {
        return processedCount;
    }

    public long getDocumentCount() {
        return documentCount;
    }

    /** Every node of the field tree below the root, array elements included. */
    public int getNodeCount() {
        return countNodes(root, true);
    }

    /** The nodes of the field tree below the root that are fields, not array elements. */
    public int getFieldCount() {
        return countNodes(root, false);
    }

    private static int countNodes(AnalysisField parent, boolean withElements) {
        int count = 0;
        if (parent.isObject()) {
            for (AnalysisField child : parent.getObjectField().getFields()) {
                if (withElements || !child.isArrayElement()) {
                    count++;
                }
                count += countNodes(child, withElements);
            }
        }
        FieldElement array = parent.getElement(FieldType.ARRAY);
        if (array != null) {
            for (AnalysisField element : ((ArrayField) array).getArrayElements()) {
                count += (withElements ? 1 : 0) + countNodes(element, withElements);
            }
        }
        return count;
    }

    public AnalysisRoot getModel() {
        return source;
    }

    public MongoConnection getConnection() {
        return source.getConnectionSupplier().get();
    }

    public String getDatabaseName() {
        return source.getDatabaseName();
    }

    public String getCollectionName() {
        return source.getCollectionName();
    }

    public String getName() {
        return source.getName();
    }

    /** The query filter the documents were chosen with; null for all documents. */
    public Object getFilter() {
        return filter;
    }

    public String getSortText() {
        return sortText;
    }

    public SampleMode getScanMode() {
        return scanMode;
    }

    public int getLimit() {
        return limit;
    }

    public boolean isOmitElements() {
        return omitElements;
    }

    /** Set to the directory the result was last saved to or loaded from. */
    public void setQuery(String query) {
        this.query = query;
    }

    /** Set to the file name the result was last saved to or loaded from. */
    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getFileName() {
        return sort == null ? "" : sort;
    }

    public String getFilePath() {
        return query == null ? "" : query;
    }

    public void saveTo(String path) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(
                new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(path))))) {
            out.writeObject(this);
        }
    }

    /**
     * Reads a result saved by saveTo.
     *
     * @throws IllegalArgumentException when the file cannot be read or holds no analysis result
     */
    public static AnalysisModel load(String path) {
        try (ObjectInputStream in = new ObjectInputStream(
                new GZIPInputStream(new BufferedInputStream(new FileInputStream(path))))) {
            Object model = in.readObject();
            if (!(model instanceof AnalysisModel)) {
                throw new IllegalArgumentException(path + " holds no analysis result");
            }
            return (AnalysisModel) model;
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Cannot read analysis result " + path + ": " + e.getMessage(), e);
        }
    }
}
