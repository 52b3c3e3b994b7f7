/*
 * Describes an export carried out by an external dump tool. createJob casts the source to
 * SerializableExportSource, takes its connection, and creates a DumpTool from that connection and
 * the settings. It then builds the argument list in this order: database, collection, query file,
 * output path, then every extra flag. The output path uses OUT for a BSON folder and ARCHIVE for
 * any other format, and its parent directories are created before the job is returned. The extra
 * flags live in a map of flag to value, and a null value means the flag takes no value. toMap
 * keeps only the flag names, so fromMap restores every flag with a null value. The format decides
 * both the file extension and whether the unit counts as an archive.
 */
package t3.utils.export.formats;

import t3.utils.jsonio.TargetFactory;

import t3.utils.CommandArgument;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.dump.DumpTool;
import t3.dump.MongodumpFlag;
import t3.tools.MongoSettings;
import t3.utils.TextUtils;
import t3.utils.export.sink.DatabaseExporter;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.export.ExportFileLocation;
import t3.utils.export.ExportFormat;
import t3.utils.export.formatoptions.FormatArguments;
import t3.utils.export.nodes.ExportSource;
import t3.utils.export.nodes.SerializableExportSource;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.wizard2.ExportType;

public class MongodumpUnit extends ExportUnit {

    private ExportFormat exportFormat;
    /**
     * Flags added through addOption have a null value, which toArgument receives as is.
     */
    private Map<MongodumpFlag, String> otherOptions = new HashMap<>();
    
    public MongodumpUnit() {
        super(ExportType.MONGODUMP);
        // New units default to a gzipped BSON folder dump.
        setFormat(ExportFormat.BSON_FOLDER);
        addOption(MongodumpFlag.GZIP);
    }
    
    public MongodumpUnit(ExportSource source, ExportTarget target, ExportFormat mongodumpFormat, Map<MongodumpFlag, String> otherOptions) {
        super(source, target, ExportType.MONGODUMP);
        this.exportFormat = mongodumpFormat;
        this.otherOptions = otherOptions;
    }

    public DatabaseExporter createJob(MongoSettings settings, TargetFactory connection) throws Exception {
        // Throws ClassCastException for a source that is not serializable, because a dump needs a
        // stored connection, database and collection names.
        SerializableExportSource n = (SerializableExportSource) getSource();
        MongoConnectionInfo conn = n.getConnection();
        DumpTool tool = DumpTool.create(conn, settings);
        FormatArguments args = buildOptions(n, tool);

        Path path = connection.resolvePath((ExportFileLocation) getTarget().getContainer());
        // A folder dump writes into the resolved path, while an archive dump writes a single file
        // at that path.
        MongodumpFlag val = (exportFormat == ExportFormat.BSON_FOLDER ? MongodumpFlag.OUT : MongodumpFlag.ARCHIVE);
        args.add(tool.toArgument(val, path.toString()));

        // The parent directory is created here because the tool writes inside it. The result of
        // mkdirs is ignored, so a directory that already exists is fine.
        path.getParent().toFile().mkdirs();

        // These arguments go after the output argument, so extra flags always come last on the
        // command line.
        getOtherOptions().entrySet().stream().map(e -> tool.toArgument(e.getKey(), e.getValue()))
                .forEach(i -> args.add(i));
        DatabaseExporter task = new DatabaseExporter(tool, conn, args);

        return task;
    }

    private static FormatArguments buildOptions(SerializableExportSource source, DumpTool tool) throws Exception {
        FormatArguments args = new FormatArguments();

        String databaseName = source.getDatabaseName();
        // A null database or collection name leaves that argument out, so the dump covers a wider
        // scope, for example a whole server when both are null.
        if (databaseName != null) {
            CommandArgument val = tool.toArgument(MongodumpFlag.DATABASE, databaseName);
            args.add(val);
        }

        String collectionName = source.getCollectionName();
        if (collectionName != null) {
            CommandArgument val = tool.toArgument(MongodumpFlag.COLLECTION, collectionName);
            args.add(val);
        }

        // include query options as needed
        String textValue = source.getQueryJson();
        if (textValue != null) {
            // The query is passed through a temporary file only when the tool reports that it
            // supports the query-file flag.
            boolean saveTemp = tool.supportsFlag(MongodumpFlag.QUERY_FILE.getFlag());
            File file = null;
            if (saveTemp) {
                try {
                    file = TextUtils.createTempFile(textValue, "mongodump_query_", ".json");
                    // The temporary file is deleted when the JVM exits, not when the dump
                    // finishes.
                    file.deleteOnExit();
                } catch (Exception e) {
                    try {
                        if (file != null) {
                            Files.delete(file.toPath());
                            Logger.debug("Deleted temporary {0}: {1}", MongodumpFlag.QUERY_FILE.getFlag(), file);
                        }
                    } catch(Throwable t) {
                        Logger.warn(t, "Failed to delete temporary {0}: {1}", MongodumpFlag.QUERY_FILE.getFlag(), file);
                    }
                };
            }

            // If the tool lacks the flag or the file could not be written, file stays null and no
            // query argument is added.
            if (file != null) {
                // pass the query through the temporary file
                CommandArgument val = tool.toArgument(MongodumpFlag.QUERY_FILE, file.getAbsolutePath());
                args.add(val);
            }
        }

        return args;
    }

    @Override
    public String getFileExtension() {
        // A BSON_ARCHIVE gets ".agz", and every other format gets an empty extension.
        return exportFormat == ExportFormat.BSON_ARCHIVE ? ".agz" : "";
    }

    public ExportFormat getExportFormat() {
        return exportFormat;
    }

    public void setFormat(ExportFormat format) {
        this.exportFormat = format;
    }

    @Override
    public boolean isArchive() {
        // Unlike the base rule, which looks at the source, this decides from the dump format: any
        // format other than BSON_FOLDER counts as an archive.
        return this.exportFormat != ExportFormat.BSON_FOLDER;
    }

    public Map<MongodumpFlag, String> getOtherOptions() {
        return otherOptions;
    }

    public void addOption(MongodumpFlag option) {
        this.otherOptions.put(option, null);
    }

    public void removeOption(MongodumpFlag option) {
        this.otherOptions.remove(option);
    }

    @Override
    protected Document getUnitSpecificDetails() {
        return null;
    }

    @Override
    public Map toMap() {
        Map m = super.toMap();
        m.put("exportFormat", exportFormat.name());

        // Only the flag names are written, so values stored in the map are not saved.
        List d = getOtherOptions().keySet().stream()
                .map(t -> t.name())
                .collect(Collectors.toList());

        m.put("otherOptions", d);
        return m;
    }

    public static MongodumpUnit fromMap(ExportSource src, ExportTarget tgt, Map m) {
        ExportFormat exportFormat = ExportFormat.valueOf((String) m.get("exportFormat"));

        List<String> mflags = (List<String>) m.get("otherOptions");
        Map<MongodumpFlag, String> options = new HashMap<>();
        // A missing "otherOptions" key throws NullPointerException here, and an unknown flag name
        // throws IllegalArgumentException.
        for (String f : mflags) {
            options.put(MongodumpFlag.valueOf(f), null);
        }

        return new MongodumpUnit(src, tgt, exportFormat, options);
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
        MongodumpUnit other = (MongodumpUnit) o;
        // Flag values take part in equality, so a unit restored by fromMap, with all values null,
        // differs from one holding non-null values.
        return exportFormat == other.exportFormat
                && Objects.equals(otherOptions, other.otherOptions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), exportFormat, otherOptions);
    }

}
