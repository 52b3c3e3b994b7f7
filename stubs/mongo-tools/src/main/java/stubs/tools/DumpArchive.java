package stubs.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replacement for the dump archive of MongoDB's tools (part of stubs/mongo-tools): a plain
 * container of the files a folder dump holds ("shop/customers.bson",
 * "shop/customers.metadata.json"), each written as its path, its length and its bytes, ended by
 * an empty path. mongodump writes it, mongorestore reads it; --gzip compresses the whole archive.
 */
final class DumpArchive {

    private DumpArchive() {
    }

    static void write(OutputStream stream, Map<String, byte[]> files) throws IOException {
        try (DataOutputStream out = new DataOutputStream(stream)) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                out.writeUTF(file.getKey());
                out.writeInt(file.getValue().length);
                out.write(file.getValue());
            }
            out.writeUTF("");
        }
    }

    static Map<String, byte[]> read(InputStream stream) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        try (DataInputStream in = new DataInputStream(stream)) {
            // A real mongodump archive is not read here, because its layout differs from this one.
            for (String path = in.readUTF(); !path.isEmpty(); path = in.readUTF()) {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                files.put(path, bytes);
            }
        }
        return files;
    }
}
