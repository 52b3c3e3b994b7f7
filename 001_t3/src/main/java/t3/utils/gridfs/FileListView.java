package t3.utils.gridfs;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * View of GridFS files
 * 
 * 
 */
public interface FileListView {
    /**
     * A background operation checks this before touching the view, because the window may close
     * while work is still running.
     */
    boolean isDisposed();
    Display getDisplay();
    Shell getShell();
    
    /**
     * Called once a tracked background operation has finished, whether it succeeded, failed or was
     * canceled.
     */
    void endOperation();
    void showFileListPage(FileListPage fileListPage);
    void refreshList();
    void addFile(GridFsFileInfo fileInfo);
    void onRemoveFailed();
    void removeFile(GridFsFileInfo fileInfo);
    /**
     * clearPrevious decides whether earlier selections are dropped before this file is selected.
     */
    void selectFile(GridFsFileInfo fileInfo, boolean clearPrevious);
    
    /**
     * Sets the progress bar controlled by the current thread's work
     * @param progressValue value between 0 and 100
     */
    void setProgress(int progressValue);
}
