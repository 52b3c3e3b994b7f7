package t3.utils.export;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.pmw.tinylog.Logger;

import t3.utils.FileUtils;

/**
 * Entry for one file of a mongodump tree laid out as baseDir/<folder>/<name>.bson or
 * baseDir/<folder>/<name>.metadata.json, either one optionally followed by .gz.
 */
public class DumpFile extends ExportEntry {
	/**
	 * Folder that contains the database
	 */
	protected Path baseDir;
	
	/**
	 * Whether or not the data is compressed.
	 * File contents are not checked to determine this.
	 */
	public final boolean zipped;
	
	/**
	 * Whether or not the path is a metadata file rather than a BSON file.
	 */
	public final boolean hasMetadata;
	
	/**
	 * Whether or not mismatches between `zipped` and the compression
	 * extension of `path` should be warned in the log output.
	 */
	public static boolean warnOnMismatch = true;

	/**
	 * Possible compression extensions
	 */
	protected static final List<String> compressedExtensions = Arrays.asList(
	    ".gz"
	);

	/**
	 * Possible metadata extensions
	 */
	protected static final List<String> metadataExtensions = Arrays.asList(
		".metadata.json"
	);

	/**
	 * Possible document extensions
	 */
	protected static final List<String> bsonExtensions = Arrays.asList(
		".bson"
	);
	
	protected DumpFile(Path baseDir, String collectionName, String dbname, boolean zipped, boolean hasMetadata, Path path) {
		super(collectionName, dbname, path);
		this.baseDir = baseDir;
		this.zipped = zipped;
		this.hasMetadata = hasMetadata;
		// A mismatch is only logged. The declared zipped flag is kept even when the extension
		// disagrees with it.
		if(warnOnMismatch && FileUtils.isCompressed(path) != zipped) {
			Logger.warn("Compression of {0} is incompatible with its name extension (declared zip={1}", getPath(), zipped);
		}
	}
	
	/**
	 * Example: ".../dump/shop/orders.metadata.json.gz" gives zipped=true, stripped
	 * "orders.metadata.json", hasMetadata=true, dbname "orders", collection name "shop" and
	 * baseDir ".../dump". A path with fewer than two name elements throws.
	 */
	static DumpFile fromPath(Path path) throws IllegalArgumentException {
		String compExtension = compressedExtensions.stream().filter(o -> path.toString().endsWith(o))
				.findAny().orElse("");
		boolean zipped = !compExtension.isEmpty();
		
		int nameCount = path.getNameCount();
		String lastPart = path.getName(nameCount - 1).toString(), parentPart = path.getName(nameCount - 2).toString();
		final String stripped = lastPart.substring(0, lastPart.length() - compExtension.length());
		
		String metaExtension = metadataExtensions.stream().filter(stripped::endsWith)
				.findAny().orElse("");
		boolean hasMetadata = !metaExtension.isEmpty();

		// The .bson extension is tried only when no metadata extension matched, so hasMetadata
		// stays false for document files.
		if(metaExtension.isEmpty()) {
		metaExtension = bsonExtensions.stream()
			.filter(stripped::endsWith)
			.findAny().orElse("");
		}

		if(metaExtension.isEmpty()) {
			throw new IllegalArgumentException(path + " is unrelated to mongodump/mongorestore");
		}
		// stripped is a prefix of lastPart, so cutting lastPart to these lengths removes both the
		// compression and the type extension.
		String dbname = lastPart.substring(0, stripped.length() - metaExtension.length());
		return new DumpFile(path.getParent().getParent(), parentPart, dbname, zipped, hasMetadata, path);
	}
	
	public Path getDatabasePath() {
		return Paths.get(baseDir.toString(), getCollectionName()).normalize().toAbsolutePath();
	}
	
	@Override
	public boolean isPartitioned() {
		return zipped;
	}

	@Override
	public boolean equals(Object obj) {
		// The exact class must match, so a DumpFile never equals an OplogFile. hashCode includes
		// getClass to stay consistent with this.
		if(obj == null || !obj.getClass().equals(getClass())) {
			return false;
		}
		DumpFile other = (DumpFile) obj;
		return Objects.equals(zipped, other.zipped) && Objects.equals(hasMetadata, other.hasMetadata) &&
				Objects.equals(getCollectionName(), other.getCollectionName()) &&
				Objects.equals(getFileName(), other.getFileName());
	}

	@Override
	public int hashCode() {
		return Objects.hash(zipped, hasMetadata, getCollectionName(), getFileName(), getClass());
	}
	
}
