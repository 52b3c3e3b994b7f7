/*
 * Reads every wanted collection's raw BSON documents through the Java driver, along with a JSON
 * metadata document of its options and indexes. It writes them as files under the output folder,
 * or collects them in a map that DumpArchive writes as one archive at the end.
 */
package stubs.tools;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;
import org.bson.RawBsonDocument;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import com.mongodb.MongoClient;
import com.mongodb.client.MongoDatabase;

/**
 * Replacement for MongoDB's mongodump (stubs/mongo-tools; the real tool is not served here). It
 * dumps every database but "local", or the --db, or its --collection (filtered by --queryFile), to
 * a folder (--out, default "dump") of DATABASE/COLLECTION.bson files with their
 * .metadata.json, or to one --archive file; --gzip compresses them. It prints the lines
 * mongodump prints for each collection, and "Failed: ..." when it fails.
 */
public final class MongoDump {

    private static final Set<String> FLAGS = Set.of("--gzip", "--ssl", "--forceTableScan");

    private MongoDump() {
    }

    public static void main(String[] args) {
        ToolArguments.run(args, FLAGS, "Usage: mongodump <options> (replacement written with the MongoDB Java driver)",
                MongoDump::dump);
    }

    private static void dump(ToolArguments arguments, MongoClient client) throws Exception {
        String archive = arguments.get("--archive");
        Path out = Paths.get(arguments.has("--out") ? arguments.get("--out") : "dump");
        String gz = arguments.has("--gzip") && archive == null ? ".gz" : "";
        Document query = arguments.has("--queryFile")
                ? Document.parse(Files.readString(Paths.get(arguments.get("--queryFile")))) : new Document();
        List<String> databases = new ArrayList<>();
        if (arguments.has("--db")) {
            databases.add(arguments.get("--db"));
        } else {
            client.listDatabaseNames().into(databases).remove("local");
        }
        Map<String, byte[]> archived = new LinkedHashMap<>();
        for (String databaseName : databases) {
            MongoDatabase database = client.getDatabase(databaseName);
            for (Document info : database.listCollections()) {
                String name = info.getString("name");
                boolean wanted = arguments.has("--collection") ? name.equals(arguments.get("--collection"))
                        : !name.startsWith("system.") && !"view".equals(info.getString("type"));
                if (!wanted) {
                    continue;
                }
                String file = databaseName + "/" + name;
                System.err.println("writing " + databaseName + "." + name + " to " + (archive != null ? archive : out.resolve(file + ".bson" + gz)));
                ByteArrayOutputStream bson = new ByteArrayOutputStream();
                long count = 0;
                // --forceTableScan is accepted but ignored here, since this find always runs the
                // plain query. mongodump, by contrast, then reads the collection without using an
                // index.
                for (RawBsonDocument document : database.getCollection(name, RawBsonDocument.class).find(query)) {
                    ByteBuffer bytes = document.getByteBuffer().asNIO();
                    bson.write(bytes.array(), bytes.arrayOffset() + bytes.position(), bytes.remaining());
                    count++;
                }
                List<Document> indexes = database.getCollection(name).listIndexes().into(new ArrayList<>());
                byte[] metadata = new Document("options", info.get("options", new Document())).append("indexes", indexes)
                        .append("collectionName", name)
                        .toJson(JsonWriterSettings.builder().outputMode(JsonMode.EXTENDED).build())
                        .getBytes(StandardCharsets.UTF_8);
                if (archive != null) {
                    archived.put(file + ".bson", bson.toByteArray());
                    archived.put(file + ".metadata.json", metadata);
                } else {
                    Files.createDirectories(out.resolve(databaseName));
                    try (OutputStream stream = arguments.write(out.resolve(file + ".bson" + gz))) {
                        bson.writeTo(stream);
                    }
                    try (OutputStream stream = arguments.write(out.resolve(file + ".metadata.json" + gz))) {
                        stream.write(metadata);
                    }
                }
                System.err.println("done dumping " + databaseName + "." + name + " (" + count + " document" + (count == 1 ? "" : "s") + ")");
            }
        }
        if (archive != null) {
            DumpArchive.write(arguments.write(Paths.get(archive)), archived);
        }
    }
}
