/*
 * Describes a BSON import as a file location to read, format arguments, and a list of
 * SourceTargetDescriptor entries that map source namespaces to targets. toMap writes a map tagged
 * "BSONImportUnit" with version "1.0.0". fromMap accepts only that version and rebuilds the
 * location, the options and each descriptor. isValid asks the format arguments alone.
 */
package t3.utils.export.importunit;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.task.ImportUnit;
import app.task.UnitException;
import t3.utils.export.DataSource;
import t3.utils.export.ExportFileLocation;
import t3.utils.export.formatoptions.FormatArguments;
import t3.utils.export.formatoptions.SourceTargetDescriptor;

/**
 * BSON Import Unit.
 *
 */
public class BsonImportUnit extends ImportUnit {

    private static final String FORMAT_VERSION = "1.0.0";
    /**
     * Default options, kept by the no-argument constructor; the other constructors overwrite them
     * with the given arguments.
     */
    private FormatArguments options = new FormatArguments(null);
    private List descriptors;
    private ExportFileLocation source;

    /**
     * Starts with no source and an empty descriptor list. Until setSource is called, toMap writes
     * no source entry.
     */
    public BsonImportUnit() {
        source = null;
        descriptors = new ArrayList<>();
    }

    public BsonImportUnit(Path root, FormatArguments options, List descriptors) {
        this(ExportFileLocation.fromPath(root), options, descriptors);
    }

    public BsonImportUnit(ExportFileLocation source, FormatArguments options, List descriptors) {
        this.source = source;
        this.options = options;
        this.descriptors = descriptors;
    }

    public FormatArguments getOptions() {
        return options;
    }

    public void setOptions(FormatArguments options) {
        this.options = options;
    }

    /**
     * Returns the live list, so descriptors added by callers appear in what toMap writes.
     */
    public List getDescriptors() {
        return descriptors;
    }

    public boolean isValid() {
        return options.isValid();
    }

    @Override
    public Map toMap() {
        Map map = new HashMap<>();
        map.put("version", FORMAT_VERSION);
        map.put("type", "BSONImportUnit");

        if (source != null) {
            map.put("source", getSource().toMap());
        }

        map.put("options", options.toMap());
        List descList = new ArrayList();
        // The cast is unchecked, so an element that is not a SourceTargetDescriptor throws
        // ClassCastException during this loop.
        for (SourceTargetDescriptor d : (List<SourceTargetDescriptor>) descriptors) {
            descList.add(d.toMap());
        }
        map.put("sourceTargetDescriptors", descList);


        return map;
    }

    public static BsonImportUnit fromMap(Map map) {
        String version = (String) map.get("version");
        // A missing version makes equals throw NullPointerException. Any version other than
        // "1.0.0" raises UnitException.
        if (version.equals("1.0.0")) {
            ExportFileLocation source = ExportFileLocation.createFromMap((Map) map.get("source"));
            FormatArguments options = FormatArguments.fromMap((Map) map.get("options"));
            List desc = new ArrayList<>();

            for (Map dmap : (List<Map>) map.get("sourceTargetDescriptors")) {
                desc.add(SourceTargetDescriptor.fromMap(dmap));
            }

            return new BsonImportUnit(source, options, desc);
        } else {
            throw new UnitException("BSONImportUnit: invalid file version: " + version);
        }
    }

    @Override
    public String describe() {
        return "";
    }

    public DataSource getSource() {
        return source;
    }

    public void setSource(ExportFileLocation source) {
        this.source = source;
    }
}
