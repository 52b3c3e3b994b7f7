/*
 * Each test stores files in the "docs" GridFS bucket of the "files" database on the in-memory
 * server and calls one GridFSViewController operation with a do-nothing FileListView. It then
 * polls the bucket or the folder until the effect appears, because the work finishes after the
 * call returns. The find and metadata calls, given text they cannot parse, return false straight
 * away.
 */
package t3.utils.gridfs.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.model.GridFSFile;

import app.utils.connman.MongoConnection;
import t3.utils.gridfs.FileListPage;
import t3.utils.gridfs.FileListView;
import t3.utils.gridfs.GridFsFileInfo;
import testsupport.InMemoryMongo;

/**
 * GridFS bucket jobs on the in-memory server. The view has no display, so each job is checked on
 * what it did to the bucket; handing the result to the display afterwards fails in the worker.
 */
class GridFSViewControllerTest {

    /**
     * A per-test temporary folder from JUnit, used as the upload source and as the download
     * target.
     */
    @TempDir
    Path dir;

    @RegisterExtension
    final InMemoryMongo mongo = new InMemoryMongo();
    private MongoConnection connection;
    private GridFSBucket bucket;
    private final GridFSViewController controller = new GridFSViewController();

    /**
     * Reports itself as not disposed and returns null for the display and the shell, with every
     * callback a no-op, so the bucket and the file system are all the tests can observe.
     */
    private final FileListView view = new FileListView() {
        public boolean isDisposed() { return false; }
        public Display getDisplay() { return null; }
        public Shell getShell() { return null; }
        public void endOperation() { }
        public void showFileListPage(FileListPage page) { }
        public void refreshList() { }
        public void addFile(GridFsFileInfo info) { }
        public void onRemoveFailed() { }
        public void removeFile(GridFsFileInfo info) { }
        public void selectFile(GridFsFileInfo info, boolean clearPrevious) { }
        public void setProgress(int value) { }
    };

    @BeforeEach
    void connect() throws Exception {
        connection = mongo.connect();
        bucket = GridFSBuckets.create(connection.getDatabase("files"), "docs");
    }

    /**
     * Polls every 50 ms for up to 200 rounds, about ten seconds, and then asserts once more so
     * that a timeout fails on the final state.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(done.getAsBoolean());
    }

    /**
     * Uploads the text as UTF-8 and returns the info of the first file found under that name,
     * which is the one just stored while no other file shares the name.
     */
    private GridFsFileInfo stored(String name, String content) {
        bucket.uploadFromStream(name, new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
        return GridFsFileInfo.fromGridFsFile(bucket.find(new Document("filename", name)).first());
    }

    /**
     * Counts every file stored under the name, since GridFS lets several files share one filename.
     */
    private int count(String name) {
        return bucket.find(new Document("filename", name)).into(new java.util.ArrayList<>()).size();
    }

    @Test
    void uploadReplacesAFileOfTheSameName() throws Exception {
        stored("notes.txt", "old");
        // Eight bytes of new content against three of the old, so the stored length shows which
        // file remained.
        File file = Files.writeString(dir.resolve("notes.txt"), "new text").toFile();

        controller.uploadFiles(connection, "files", "docs", view, List.of(file), false, true);
        // the old file may go between reading the count and the file: a missing file is waited for
        await(() -> {
            GridFSFile first = bucket.find().first();
            return count("notes.txt") == 1 && first != null && first.getLength() == 8;
        });
        GridFSFile uploaded = bucket.find(new Document("filename", "notes.txt")).first();
        assertEquals(8, uploaded.getLength());
    }

    @Test
    void downloadWritesTheFilesIntoTheFolder() throws Exception {
        // The stored name contains a slash, yet the file is expected at dir/q1.csv: only the last
        // segment of the name becomes the written file's name.
        GridFsFileInfo info = stored("reports/q1.csv", "a,b\n1,2\n");

        controller.writeOutFiles(connection, "files", "docs", view, List.of(info), dir.toString());
        Path out = dir.resolve("q1.csv");
        // "a,b\n1,2\n" is eight bytes; waiting for the length as well as the file's existence
        // keeps the read from seeing a partly written file.
        await(() -> Files.exists(out) && out.toFile().length() == 8);
        assertEquals("a,b\n1,2\n", Files.readString(out));
    }

    @Test
    void removeRenameAndMetadataChangeTheBucket() throws Exception {
        GridFsFileInfo gone = stored("gone.txt", "x");
        GridFsFileInfo kept = stored("kept.txt", "y");

        controller.removeFiles(connection, "files", "docs", view, List.of(gone));
        await(() -> count("gone.txt") == 0);
        // Each step waits for its own effect before the next one starts, so the rename runs when
        // only kept.txt is left.
        controller.renameFile(connection, "files", "docs", view, kept, "renamed.txt");
        await(() -> count("renamed.txt") == 1);
        // updateMetadata answers at once whether it accepted the text; the stored change is
        // awaited on the next line.
        assertTrue(controller.updateMetadata(connection, "files", "docs", view, kept, "{ owner: 'ann' }"));
        await(() -> bucket.find().first().getMetadata() != null);
        // Only one file is left in the bucket, so find().first() is the renamed file, and its
        // metadata is the parsed { owner: 'ann' }.
        assertEquals(new Document("owner", "ann"), bucket.find().first().getMetadata());
    }

    @Test
    void invalidSearchOrMetadataInputIsRefusedBeforeWork() {
        GridFsFileInfo info = stored("a.txt", "a");
        // Each call gets text that cannot be read as what it expects: an id, a size or a date. The
        // last call gets JSON cut off after "owner:", and every call must return false.
        assertFalse(controller.findById(connection, "files", "docs", view, "not-an-id", 0, 10, null, 1));
        assertFalse(controller.findBySize(connection, "files", "docs", view, "ten", true, 0, 10, null, 1));
        assertFalse(controller.findByUploadDate(connection, "files", "docs", view, "someday", true, 0, 10, null, 1));
        assertFalse(controller.updateMetadata(connection, "files", "docs", view, info, "{ owner: "));
    }
}
