/*
 * Lists the importable contents of a dump folder. A top-level oplog.bson becomes one OplogFile
 * entry. Every other top-level child is treated as a database folder, and its data files are kept
 * only when a metadata file with the same name and partition flag sits beside them. listEntries
 * builds a checking scanner, runs scan once and returns the scanner's live list, which scan clears
 * and refills on each call.
 */
package t3.utils.export;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

public class BackupFolderScanner {
    /**
     * When false, no existence, type or readability tests run, so every listed path is handled by
     * its name alone.
     */
    private final boolean checkFolder;
    private final List<ExportEntry> entries = new ArrayList<>();
    private final Path folder;

    private BackupFolderScanner(String folderPath) throws IOException {
        this(folderPath, true);
    }

    BackupFolderScanner(String folderPath, boolean checkFolder) throws IOException {
        // Normalizing collapses segments such as "a/./b" and "a/x/../b" to "a/b" before the
        // checks.
        this.folder = Paths.get(folderPath).normalize();
        this.checkFolder = checkFolder;

        if (checkFolder) {
            File f = folder.toFile();
            if (!f.exists())
                throw new IOException("folder does not exist " + f);
            if (!f.isDirectory())
                throw new IOException("file is not a directory " + f);
            if (!f.canRead())
                throw new IOException("cannot read " + f);
        }
    }


    List<ExportEntry> getEntries() {
        return entries;
    }

    protected void scan() throws IOException {

        entries.clear();

        // Every listing goes through openStream, so a subclass that overrides it changes what both
        // levels of the scan see.
        try (DirectoryStream<Path> files = openStream(folder)) {

            for (Path path : files) {

                String fileName = path.getName(path.getNameCount() - 1).toString();

                // a top-level oplog.bson is an entry of its own, anything else is scanned as a database folder
                if (fileName.equals("oplog.bson") && (!checkFolder || path.toFile().isFile())) {
                    entries.add(new OplogFile(folder, fileName, path));

                } else {
                    entries.addAll(collectEntries(path));
                }
            }
        }
    }

    private List<DumpFile> collectEntries(Path dir) {

        // With checks on, a child that is a plain file yields no entries instead of a failed
        // listing.
        if (checkFolder && !dir.toFile().isDirectory())
            return Collections.emptyList();

        List<DumpFile> collected = new ArrayList<>();

        try (DirectoryStream<Path> files = openStream(dir)) {

            Map<String, DumpFile> dataFiles = new HashMap<>();
            Map<String, DumpFile> metadataFiles = new HashMap<>();

            for (Path path : files) {

                // skip unreadable entries and folders
                if (!checkFolder || path.toFile().canRead() && !path.toFile().isDirectory()) {
                    try {
                        // DumpFile.fromPath reports a name it cannot parse with
                        // IllegalArgumentException, which is swallowed so that such files are left
                        // out.
                        DumpFile df = DumpFile.fromPath(path);
                        if (df.hasMetadata) {
                            // Both maps are keyed by getFileName, so a later file with the same
                            // key replaces an earlier one, and a data file meets its metadata
                            // partner in the filter below.
                            metadataFiles.put(df.getFileName(), df);
                        } else {
                            dataFiles.put(df.getFileName(), df);
                        }
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }

            // keep only data files that have a matching metadata file
            dataFiles.entrySet()
                    .stream()
                    .filter(e -> {
                        DumpFile mdf = metadataFiles.get(e.getKey());
                        return mdf != null && (mdf.isPartitioned() == e.getValue().isPartitioned());
                    })
                    .map(Map.Entry::getValue)
                    .forEach(collected::add);

        } catch (IOException x) {
            // If opening the listing fails, the failure is only logged and the folder contributes
            // no entries.
            Logger.debug(x, "Problem accessing {0}", dir);
        }

        collected.forEach(e -> {
            try {
                // Decoding turns percent escapes and '+' into characters, so "my%2Fcoll" becomes
                // "my/coll"; every Java platform supports UTF-8, so the catch is not expected to
                // run.
                e.setDecodedName(URLDecoder.decode(e.getFileName(), "UTF-8"));
            } catch (UnsupportedEncodingException ignore) {
            }
        });

        return collected;
    }

    public static List<ExportEntry> listEntries(String folder) throws IOException {
        BackupFolderScanner s = new BackupFolderScanner(folder);
        s.scan();
        List<ExportEntry> entries = s.getEntries();

        return entries;
    }

    protected DirectoryStream<Path> openStream(Path folder) throws IOException {
        return Files.newDirectoryStream(folder);
    }
}
