/*
 * Serializes connection lists to and from a two-entry ZIP archive. Encode writes a raw
 * storage-info entry, then an XML entry holding a map with a format version and the connection
 * list. Parse skips the storage info and deserializes the list, while decode returns only the
 * storage-info bytes. All three share one XStream instance whose converters are registered once,
 * when the class is loaded.
 */
package t3.utils.connman.storage;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.pmw.tinylog.Logger;

import t3.utils.Serialization;

/**
 * A connection codec storing its data as a ZIP file with a storage info entry
 * and an XML-serialized connections entry.
 */
public class ZipConnectionStorage implements ConnectionCodec {
    private static final String STORAGE_INFO_ENTRY = "3t.connectionmanager.storageinfo";
    private static final String CONNECTIONS_ENTRY = "3t.connectionmanager.connections";

    private static final int ENTRY_COUNT = 2;

    /**
     * Static, so every codec instance reuses the one serializer configured below.
     */
    protected static final XStream xstream = Serialization.createXStream();

    static {
        app.utils.connman.MongoConnectionInfo.registerConverters(xstream);
        t3.utils.connman.model.DBServerDescription.registerConverters(xstream);
        t3.utils.connman.model.ReplicaSetMember.registerMemberConverters(xstream);
        t3.utils.keystore.SecretChars.registerConverters(xstream);
        t3.veltavio.connection.SqlConnection.registerConverters(xstream);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List parse(byte[] bytes) throws IOException {
        try {
            try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(bytes))) {
                int read = 0;

                while (read < ENTRY_COUNT) {
                    ZipEntry entry = zis.getNextEntry();

                    if (entry == null) {
                        break;
                    }

                    String name = entry.getName();

                    // A storage-info entry is counted but not read. An archive holding two
                    // storage-info entries and no connections therefore ends the loop and reaches
                    // the format error.
                    if (STORAGE_INFO_ENTRY.equals(name)) {
                        // storage info is skipped here
                        read++;
                    } else if (Objects.equals(name, CONNECTIONS_ENTRY)) {
                        // Decodes the bytes with the platform default charset.
                        String xml = new String(IOUtils.toByteArray(zis));
                        Map<String, Object> mapData = (Map<String, Object>) xstream.fromXML(xml);
                        // The list stored under the "connections" key is returned as soon as that
                        // entry is found, so any entry after it is never read.
                        return (ArrayList<Object>) mapData.get("connections");
                    } else {
                        throw new IOException("Expected ZIP entry with name '" + CONNECTIONS_ENTRY + "' but found '" + name + "'.");
                    }
                }

                throw new IOException("Given input is not the expected ZIP file.");
            }
        } catch (Exception e) {
            // Logs and rethrows the same exception, so callers still receive the IOException or
            // unchecked failure.
            Logger.warn(e, "Could not read connection list from disk");
            throw e;
        }
    }

    @Override
    public byte[] encode(Collection connections, byte[] storageInfo) throws IOException {
        Map<String, Object> nodes = new LinkedHashMap<>();
        nodes.put("VERSION", "11");
        // Copies the collection into an ArrayList so that parse can later cast the "connections"
        // value back to a list.
        nodes.put("connections", new ArrayList<>(connections));

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(8192);

        // Storage info is written first, the order decode expects. Closing the stream through
        // try-with-resources finishes the archive before the bytes are taken below.
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream)) {
            zipOutputStream.putNextEntry(new ZipEntry(STORAGE_INFO_ENTRY));
            // A null storageInfo fails here with NullPointerException and is logged by the generic
            // error branch.
            zipOutputStream.write(storageInfo);
            zipOutputStream.putNextEntry(new ZipEntry(CONNECTIONS_ENTRY));
            xstream.toXML(nodes, zipOutputStream);
        } catch (XStreamException | IOException e) {
            Logger.warn(e, "Internal error serializing connections");
            throw e;
        } catch (Exception e) {
            Logger.error(e, "Error serializing connections");
            throw e;
        }

        return outputStream.toByteArray();
    }

    @Override
    public byte[] decode(byte[] bytes) throws IOException {
        try {
            try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(bytes))) {
                for (int i = 0; i < ENTRY_COUNT; i++) {
                    ZipEntry entry = zis.getNextEntry();

                    if (entry == null) {
                        break;
                    }

                    String name = entry.getName();

                    if (STORAGE_INFO_ENTRY.equals(name)) {
                        // Returns at the storage-info entry. A leading connections entry is
                        // skipped, and null results when neither of the first two entries is
                        // storage info.
                        return IOUtils.toByteArray(zis);
                    } else if (!Objects.equals(name, CONNECTIONS_ENTRY)) {
                        throw new IOException("Expected ZIP entry with name '" + CONNECTIONS_ENTRY + "' but found '" + name + "'.");
                    }
                }
            }
        } catch (Exception e) {
            Logger.warn(e, "Could not read connection list from disk");
            throw e;
        }

        return null;
    }
}
