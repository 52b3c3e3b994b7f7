/*
 * Copies a driver GridFSFile into a GUI-side record: id, name, length, upload date, MD5, content
 * type, metadata converted to a RootDocument, and any non-standard top-level fields.
 * fromGridFsFile is the only way to build one. It tolerates a missing content type and
 * unconvertible metadata instead of failing, recording the latter in metadataInvalid and
 * metadataError. String getters turn null into an empty string, and extra fields are kept raw and
 * converted only when read.
 */
package t3.utils.gridfs;

import com.google.common.base.Strings;
import com.mongodb.MongoGridFSException;
import com.mongodb.client.gridfs.model.GridFSFile;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.bson2.BsonConverter;
import app.utils.document.RootDocument;

/**
 * Information about a file stored in GridFS
 * 
 * 
 */
public class GridFsFileInfo {
    private Object id;
    private String name;
    private long length;
    private String type;
    private Date uploadDate;
    private String md5;
    private RootDocument metadata;
    /**
     * Raw values of top-level file-document fields whose names are not FileField names, keyed by
     * field name.
     */
    private Map extraFields;

    /**
     * Set when metadata could not be converted; metadata then stays null and metadataError holds
     * the reason.
     */
    private boolean metadataInvalid = false;
    private String metadataError = "";

    private GridFsFileInfo(Object id, String filename) {
        this.id = id;
        this.name = filename;
        this.extraFields = new HashMap<>();
    }

    public static GridFsFileInfo fromGridFsFile(GridFSFile gridFsFile) {
        GridFsFileInfo gridFsFileInfo = new GridFsFileInfo(
                gridFsFile.getId(), gridFsFile.getFilename());

        gridFsFileInfo.setLength(gridFsFile.getLength());
        gridFsFileInfo.setUploadDate(gridFsFile.getUploadDate());
        gridFsFileInfo.setMd5(gridFsFile.getMD5());

        // The driver's getContentType throws MongoGridFSException when the document holds no
        // content type; the field then stays null and getType returns an empty string.
        try {
            gridFsFileInfo.setContentType(gridFsFile.getContentType());
        } catch (MongoGridFSException ex) {
            Logger.info("Unknown file content type. This may be due to non-existing extension of a file");
        }

        // A conversion failure does not drop the file: it is still built, with metadata left null
        // and the invalid flag and message set for display.
        try {
            gridFsFileInfo.setMetadata(BsonConverter
                    .toRootField(gridFsFile.getMetadata()));
        } catch (Exception ex) {
            /* Invalid metadata is not fatal */
            gridFsFileInfo.setMetadataInvalid(true);
            gridFsFileInfo.setMetadataError("Invalid meta data value/type: "
                    + ex.getMessage());
        }

        // Without extra elements the map stays empty and getExtraFieldNames returns no names.
        if (null == gridFsFile.getExtraElements())
            return gridFsFileInfo;

        // Predefined names such as filename or length are filtered out so they are not listed a
        // second time as extra fields.
        gridFsFile.getExtraElements().keySet().stream()
                .filter(name -> !FileField.isPredefinedField(name))
                .forEach(name -> {
                    gridFsFileInfo.putExtraField(name, gridFsFile.getExtraElements().get(name));
                });

        return gridFsFileInfo;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getType() {
        return Strings.nullToEmpty(type);
    }

    public void setContentType(String type) {
        this.type = type;
    }

    public Date getUploadDate() {
        return uploadDate;
    }

    private void setUploadDate(Date uploadDate) {
        this.uploadDate = uploadDate;
    }

    public String getName() {
        return Strings.nullToEmpty(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getId() {
        return id;
    }

    public String getMd5() {
        return Strings.nullToEmpty(md5);
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public RootDocument getMetadata() {
        return metadata;
    }
    
    public void setMetadata(RootDocument metadata) {
        this.metadata = metadata;
    }
    
    public boolean isMetadataInvalid() {
        return metadataInvalid;
    }

    public void setMetadataInvalid(boolean metadataInvalid) {
        this.metadataInvalid = metadataInvalid;
    }
    
    private void setMetadataError(String metadataError) {
        this.metadataError = metadataError;
    }
    
    public String getMetadataError() {
        return metadataError;
    }
    
    /**
     * This is the map's live key view, not a copy.
     */
    public Set getExtraFieldNames() {
        return extraFields.keySet();
    }
    
    /**
     * Absent keys give null. The stored value is wrapped in a one-field document under the same
     * key, converted, and that child is returned; if conversion throws, the raw value comes back
     * unchanged.
     */
    public Object getExtraField(String key) {
        if (!extraFields.containsKey(key))
            return null;
        
        Object value = extraFields.get(key);
        
        RootDocument fieldDocument;
        try {
            fieldDocument = BsonConverter.toRootField(new Document(key, value));
        } catch (Exception e) {
            /* Invalid value/type */
            return value;
        }
        
        return fieldDocument.getChild(key);
    }
    
    private void putExtraField(String key, Object value) {
        extraFields.put(key, value);
    }
}
