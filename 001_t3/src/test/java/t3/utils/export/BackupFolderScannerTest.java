/*
 * Checks which entries BackupFolderScanner lists for a dump folder. A .bson file is listed only
 * when a matching metadata file sits beside it, and gzipped pairs count as well. Names are
 * percent-decoded, so a%2Fb becomes a/b, and a top-level oplog.bson is listed as an OplogFile.
 */
package t3.utils.export;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BackupFolderScannerTest {

    @TempDir
    Path dump;

    @Test
    void listsDataFilesWithMetadataAndTheOplog() throws Exception {
        Path shop = Files.createDirectory(dump.resolve("shop"));
        Files.createFile(shop.resolve("orders.bson"));
        Files.createFile(shop.resolve("orders.metadata.json"));
        // This file has no metadata file beside it, so it must be left out of the listing.
        Files.createFile(shop.resolve("orphan.bson"));
        Files.createFile(shop.resolve("a%2Fb.bson.gz"));
        Files.createFile(shop.resolve("a%2Fb.metadata.json.gz"));
        Files.createFile(dump.resolve("oplog.bson"));

        List<ExportEntry> entries = BackupFolderScanner.listEntries(dump.toString());
        // The oplog entry gets a fixed label, and the names are sorted so the assertion does not
        // depend on listing order.
        List<String> names = entries.stream().map(e -> e instanceof OplogFile ? "oplog" : e.getDecodedName())
                .sorted().collect(Collectors.toList());
        assertEquals(List.of("a/b", "oplog", "orders"), names);
    }
}
