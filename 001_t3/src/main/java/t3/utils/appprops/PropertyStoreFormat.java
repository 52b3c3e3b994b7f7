/*
 * Defines how a settings map is turned into bytes and read back, with factories for the no-op,
 * XML, JSON and zipped XML or JSON formats. The XML and JSON subclasses write store.toMap() to the
 * stream and, on read, clear the store and refill it. The zipped wrapper puts a delegate's output
 * into a single named ZIP entry. When reading, it accepts a stream only if its first entry has
 * exactly that name, and then passes the entry's bytes to the same delegate. The entry names must
 * therefore match between writing and reading.
 */
package t3.utils.appprops;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import lombok.SneakyThrows;

import t3.utils.StreamConsumer;

/**
 * Abstract format for reading and writing the contents of a settings map.
 */
public abstract class PropertyStoreFormat {

  public static PropertyStoreFormat noOp() {
    return new NoOpFormat();
  }

  public static PropertyStoreFormat xmlFormat() {
    return new XmlFormat();
  }

  /**
   * The entry name is fixed, so only data written by this same factory can be read back by it;
   * data from zippedJsonFormat fails the name check.
   */
  public static PropertyStoreFormat zippedXmlFormat() {
    return zipped("backedPropertyStore.xml", xmlFormat());
  }

  public static PropertyStoreFormat jsonFormat() {
    return new JsonFormat();
  }

  public static PropertyStoreFormat zippedJsonFormat() {
    return zipped("backedPropertyStore.json", jsonFormat());
  }

  /**
   * The filename is both the entry name written and the only entry name accepted when reading.
   */
  public static PropertyStoreFormat zipped(final String filename, PropertyStoreFormat delegate) {
    return new ReadOnlyFlag(filename, delegate);
  }

  @SneakyThrows
  private static void readZipEntry(final InputStream source, 
      final String expectedEntryName, final StreamConsumer consumer) throws IOException {

    // Only the first entry is examined. An empty archive and a first entry with a different name
    // both raise IOException before the consumer runs.
    final ZipInputStream zis = new ZipInputStream(source);
    final ZipEntry zipEntry = zis.getNextEntry();
    if (zipEntry == null) {
      throw new IOException("Expected ZIP entry with name '" + expectedEntryName + "' but found none.");
    }
    final String actualEntryName = zipEntry.getName();

    if (!Objects.equals(actualEntryName, expectedEntryName)) {
      throw new IOException( 
          "Expected ZIP entry with name '" + expectedEntryName 
          + "' but found '" + actualEntryName + "'."
        );
    }

    // The ZipInputStream reports end of stream at the end of this entry, so the consumer sees only
    // that entry's uncompressed bytes.
    consumer.accept(zis);
  }

  @SneakyThrows
  private static void writeZipEntry(final OutputStream target,
    final String zipEntryName, StreamConsumer consumer) throws IOException {

    // Only one entry is written, and the consumer writes its uncompressed data straight into the
    // ZIP stream.
    final ZipOutputStream zos = new ZipOutputStream(target);
    final ZipEntry zipEntry = new ZipEntry(zipEntryName);

    zos.putNextEntry(zipEntry);

    consumer.accept(zos);

    // closeEntry ends the entry's compressed data; the two flushes then push the buffered bytes
    // through to the target stream.
    zos.closeEntry();
    zos.flush();
    target.flush();
  }

  public abstract void write(SettingsMap store, OutputStream out) throws IOException;
  public abstract void read(SettingsMap store, InputStream in) throws IOException;

  /**
   * Writes the delegate's content as the single entry of a ZIP stream, and reads it back from
   * there.
   */
  private static final class ReadOnlyFlag extends PropertyStoreFormat {
    private final String filename;
    private final PropertyStoreFormat delegate;

    ReadOnlyFlag(final String filename, final PropertyStoreFormat delegate) {
      this.filename = filename;
      this.delegate = delegate;
    }

    @Override
    public void write(SettingsMap store, OutputStream out) throws IOException {
      // The delegate's write runs inside the open entry, so its bytes are compressed under the
      // configured filename.
      writeZipEntry(out, filename, (StreamConsumer<OutputStream>) os -> delegate.write(store, os));
    }

    @Override
    public void read(SettingsMap store, InputStream in) throws IOException {
      // The delegate reads from the entry stream, so the same store is filled as it would be from
      // the unzipped format.
      readZipEntry(in, filename, (StreamConsumer<InputStream>) is -> delegate.read(store, is));
    }
  }
}
