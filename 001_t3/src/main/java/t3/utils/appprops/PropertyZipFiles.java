/*
 * Saves application properties to a ZIP archive as XML, and loads them back from such an archive
 * as a map. Saving always writes a single entry named Studio3T.properties. Loading also accepts
 * three other entry names, tried in a fixed order, and parses the first one it finds with a
 * configured XStream.
 */
package t3.utils.appprops;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.pmw.tinylog.Logger;

import t3.utils.Serialization;
import t3.utils.XStreamConfig;

/**
 * Saves properties to a ZIP file and loads them back from one.
 */
final class PropertyZipFiles {

	/**
	 * Throws if called, so the static methods are the only way to use this class.
	 */
	private PropertyZipFiles() {
		throw new RuntimeException("This class is not meant to be instantiated");
	}

	/**
	 * Files.newOutputStream creates the file or truncates an existing one, so a save always
	 * replaces the whole archive.
	 */
	static void save(final AppProperties properties, final Path zipFile) throws IOException {

		// The resources close in reverse order, so the ZIP stream is finished and its directory
		// written before the buffer and the file are closed.
		try (
			final OutputStream os = Files.newOutputStream(zipFile);
			final OutputStream bos = new BufferedOutputStream(os);
			final ZipOutputStream zos = new ZipOutputStream(bos)
		) {
			zos.putNextEntry(new ZipEntry("Studio3T.properties"));
			final String xmlContent = toPropertiesText(properties);
			IOUtils.write(xmlContent, zos, StandardCharsets.UTF_8);
		}
	}

	static String toPropertiesText(final AppProperties properties) {
		final Map map = properties.toMap();
		return Serialization.toXml(map);
	}

	/** @return the loaded properties, or an empty map if the file is missing. */
	static Map load(final Path zipFile) throws IOException {

		final File file = zipFile.toFile();

		// A missing archive is logged and gives an empty map instead of an exception, so callers
		// can treat it as "nothing to import".
		if (!file.exists()) {
			Logger.warn("Missing file to load: " + file.getName() + ". Skipping this step.");
			return Collections.emptyMap();
		}

		try (final ZipFile zip = new ZipFile(file)) {
			ZipEntry entry;

			// older property entry names are tried first
			String filename = "3T.mongochef-enterprise.properties";
			entry = zip.getEntry(filename);

			if (entry == null) {
				filename = "3T.mongochef-pro.properties";
				entry = zip.getEntry(filename);
			}

			if (entry == null) {
				filename = "3T.data-man-mongodb.properties";
				entry = zip.getEntry(filename);
			}

			if (entry == null) {
				filename = "Studio3T.properties";
				entry = zip.getEntry(filename);
			}

			// Reached only when none of the four names exists, for example in an unrelated ZIP
			// file.
			if (entry == null)
				throw new IllegalStateException("No property zip entries found");

			String xml;

			try (InputStream is = zip.getInputStream(entry)) {
				xml = IOUtils.toString(is, StandardCharsets.UTF_8);
			}

			return parse(xml);
		}
	}

	static Map parse(final String xml) {
		// The shared XStream is set up by XStreamConfig before parsing, so the XML must hold a map
		// that the settings there allow.
		final XStream xStream = Serialization.createXStream();
		XStreamConfig.configure(xStream);
		// noinspection unchecked
		return (Map) xStream.fromXML(xml);
	}
}

// EOF
