/*
 * Builds a list of Items from an archive, a single .bson file, a folder of .bson files or a folder
 * of database folders, then restores each in turn. For each one it may drop the collection,
 * creates it with the metadata options when it is absent, makes one insertMany of the parsed
 * documents, and creates the metadata's indexes. It counts inserted and failed documents for the
 * closing line.
 */
package stubs.tools;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import org.bson.Document;
import org.bson.RawBsonDocument;

import com.mongodb.MongoBulkWriteException;
import com.mongodb.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.InsertManyOptions;

/**
 * Replacement for MongoDB's mongorestore (stubs/mongo-tools; the real tool is not served here).
 * It restores a .bson file into --db/--collection, a folder of .bson files into --db (or the
 * folder's name), a dump folder of database folders, or an --archive written by the replacement
 * mongodump, where --db and --collection pick what is restored. --drop drops each collection
 * first; the collection options and indexes of the .metadata.json files are restored unless told
 * not to. It prints the lines mongorestore prints, and "Failed: ..." when it fails.
 */
public final class MongoRestore {

    private static final Set<String> FLAGS = Set.of("--gzip", "--ssl", "--drop", "--stopOnError", "--noIndexRestore",
            "--noOptionsRestore", "--maintainInsertionOrder", "--bypassDocumentValidation", "--keepIndexVersion");

    private MongoRestore() {
    }

    public static void main(String[] args) {
        ToolArguments.run(args, FLAGS, "Usage: mongorestore <options> <directory or file to restore> (replacement written with the MongoDB Java driver)",
                MongoRestore::restore);
    }

    /** One collection to restore: where it goes, where it comes from, its documents and metadata. */
    private static final class Item {
        final String database;
        final String collection;
        final String source;
        final byte[] bson;
        final Document metadata;

        Item(String database, String collection, String source, byte[] bson, byte[] metadata) {
            this.database = database;
            this.collection = collection;
            this.source = source;
            this.bson = bson;
            this.metadata = metadata == null ? new Document() : Document.parse(new String(metadata, StandardCharsets.UTF_8));
        }
    }

    private static void restore(ToolArguments arguments, MongoClient client) throws Exception {
        long restored = 0;
        long failed = 0;
        for (Item item : items(arguments)) {
            String ns = item.database + "." + item.collection;
            System.err.println("restoring " + ns + " from " + item.source);
            MongoDatabase database = client.getDatabase(item.database);
            MongoCollection<RawBsonDocument> collection = database.getCollection(item.collection, RawBsonDocument.class);
            if (arguments.has("--drop")) {
                collection.drop();
            }
            Document options = item.metadata.get("options", new Document());
            if (!arguments.has("--noOptionsRestore") && !options.isEmpty()
                    && !database.listCollectionNames().into(new ArrayList<>()).contains(item.collection)) {
                Document create = new Document("create", item.collection);
                create.putAll(options);
                database.runCommand(create);
            }
            List<RawBsonDocument> documents = documents(item.bson);
            long failures = 0;
            if (!documents.isEmpty()) {
                try {
                    collection.insertMany(documents, new InsertManyOptions()
                            .ordered(arguments.has("--stopOnError") || arguments.has("--maintainInsertionOrder"))
                            .bypassDocumentValidation(arguments.has("--bypassDocumentValidation") ? true : null));
                } catch (MongoBulkWriteException e) {
                    if (arguments.has("--stopOnError")) {
                        throw e;
                    }
                    failures = e.getWriteErrors().size();
                    System.err.println("error: " + e.getWriteErrors().get(0).getMessage());
                }
            }
            if (!arguments.has("--noIndexRestore")) {
                for (Document index : item.metadata.getList("indexes", Document.class, List.of())) {
                    if (!"_id_".equals(index.getString("name"))) {
                        index.remove("ns");
                        if (!arguments.has("--keepIndexVersion")) {
                            index.remove("v");
                        }
                        database.runCommand(new Document("createIndexes", item.collection).append("indexes", List.of(index)));
                    }
                }
            }
            restored += documents.size() - failures;
            failed += failures;
            System.err.println("finished restoring " + ns + " (" + (documents.size() - failures) + " document"
                    + (documents.size() - failures == 1 ? "" : "s") + ", " + failures + " failure" + (failures == 1 ? "" : "s") + ")");
        }
        System.err.println(restored + " document(s) restored successfully. " + failed + " document(s) failed to restore.");
    }

    private static List<Item> items(ToolArguments arguments) throws IOException {
        String db = arguments.get("--db");
        String only = arguments.get("--collection");
        List<Item> items = new ArrayList<>();
        if (arguments.has("--archive")) {
            Path archive = Paths.get(arguments.get("--archive"));
            InputStream in = Files.newInputStream(archive);
            Map<String, byte[]> files = DumpArchive.read(arguments.has("--gzip") ? new GZIPInputStream(in) : in);
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                String[] name = file.getKey().split("/", 2);
                if (name[1].endsWith(".bson") && (db == null || db.equals(name[0]))) {
                    String collection = name[1].substring(0, name[1].length() - ".bson".length());
                    if (only == null || only.equals(collection)) {
                        items.add(new Item(name[0], collection, archive.toString(), file.getValue(),
                                files.get(name[0] + "/" + collection + ".metadata.json")));
                    }
                }
            }
            return items;
        }
        Path input = Paths.get(arguments.positional().isEmpty()
                ? (arguments.has("--dir") ? arguments.get("--dir") : "dump") : arguments.positional().get(0));
        if (Files.isRegularFile(input)) {
            if (db == null) {
                throw new IllegalArgumentException("--db is required to restore the file " + input);
            }
            items.add(item(db, only, input));
        } else if (!bsonFiles(input).isEmpty()) {
            for (Path file : bsonFiles(input)) {
                items.add(item(db != null ? db : input.getFileName().toString(), null, file));
            }
        } else {
            try (Stream<Path> folders = Files.list(input)) {
                for (Path folder : folders.filter(Files::isDirectory).sorted().collect(Collectors.toList())) {
                    if (db == null || db.equals(folder.getFileName().toString())) {
                        for (Path file : bsonFiles(folder)) {
                            items.add(item(folder.getFileName().toString(), null, file));
                        }
                    }
                }
            }
        }
        return items;
    }

    private static List<Path> bsonFiles(Path folder) throws IOException {
        try (Stream<Path> files = Files.list(folder)) {
            return files.filter(f -> f.toString().endsWith(".bson") || f.toString().endsWith(".bson.gz")).sorted()
                    .collect(Collectors.toList());
        }
    }

    /** A .bson file (gzipped when it ends in .gz) with the .metadata.json beside it. */
    private static Item item(String database, String collection, Path file) throws IOException {
        String gz = file.toString().endsWith(".gz") ? ".gz" : "";
        String base = file.getFileName().toString();
        base = base.substring(0, base.length() - ".bson".length() - gz.length());
        Path metadata = file.resolveSibling(base + ".metadata.json" + gz);
        try (InputStream bson = ToolArguments.read(file)) {
            byte[] meta = null;
            if (Files.exists(metadata)) {
                try (InputStream in = ToolArguments.read(metadata)) {
                    meta = in.readAllBytes();
                }
            }
            return new Item(database, collection != null ? collection : base, file.toString(), bson.readAllBytes(), meta);
        }
    }

    /** The documents of a .bson file: each is its little-endian length followed by the rest of its bytes. */
    private static List<RawBsonDocument> documents(byte[] bson) throws IOException {
        List<RawBsonDocument> documents = new ArrayList<>();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bson));
        byte[] length = new byte[4];
        while (true) {
            try {
                in.readFully(length);
            } catch (EOFException end) {
                return documents;
            }
            byte[] document = new byte[ByteBuffer.wrap(length).order(ByteOrder.LITTLE_ENDIAN).getInt()];
            System.arraycopy(length, 0, document, 0, 4);
            in.readFully(document, 4, document.length - 4);
            documents.add(new RawBsonDocument(document));
        }
    }
}
