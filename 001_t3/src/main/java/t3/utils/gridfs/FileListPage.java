/*
 * Holds one page of search results with the skip, limit, count and total that decide whether more
 * pages exist.
 */
package t3.utils.gridfs;

import java.util.List;

public class FileListPage {
    public List files;
    public int skipped;
    public int limit;
    public int returned;
    public int total;
    
    public void removeFileNamed(String filename) {
        // The index advances only when nothing was removed, so for names [a, a, b] both a entries
        // go.
        for (int i = 0; i < files.size();) {
            if (((GridFsFileInfo) files.get(i)).getName().equals(filename)) {
                files.remove(i);
            } else {
                i++;
            }
        }
    }
    
    public boolean hasMore() {
        return (skipped + returned < total);
    }
}
