/*
 * Keeps its own page-changed and page-changing listener lists instead of the base dialog's. Each
 * listener runs wrapped in its own SafeRunnable, in order of adding. run records whether the
 * current operation runs in the UI thread, in suppressBlocked, and restores the earlier value when
 * the operation ends.
 */
package t3.utils.export.wizard;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Wizard dialog of the export wizards. Page listeners run through SafeRunnable, so one failing
 * listener does not stop the others; the blocked-job dialog is not shown while an operation runs
 * in the UI thread.
 */
public class ExportDialog extends WizardDialog {

    /** True while an operation runs without forking, when the UI is locked anyway. */
    boolean suppressBlocked = false;

    /**
     * These lists take the place of the base dialog's, since the add, remove and fire methods
     * below all use them.
     */
    private final ListenerList<IPageChangedListener> pageChangedListeners = new ListenerList<>();
    private final ListenerList<IPageChangingListener> pageChangingListeners = new ListenerList<>();

    public ExportDialog(Shell parentShell, IWizard wizard) {
        super(parentShell, wizard);
    }

    @Override
    protected ProgressMonitorPart createProgressMonitorPart(Composite composite, GridLayout pmlayout) {
        // Progress is shown by ExportProgressMonitor, which is given this dialog.
        return new ExportProgressMonitor(this, composite, pmlayout, true);
    }

    @Override
    public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
            throws InvocationTargetException, InterruptedException {
        // The earlier value is restored in finally, so a nested run or one that throws leaves the
        // flag as it was.
        boolean wasSuppressed = suppressBlocked;
        // A fork runs on another thread, so only non-forked runs set the flag.
        suppressBlocked = !fork;
        try {
            super.run(fork, cancelable, runnable);
        } finally {
            suppressBlocked = wasSuppressed;
        }
    }

    @Override
    public void addPageChangedListener(IPageChangedListener listener) {
        pageChangedListeners.add(listener);
    }

    @Override
    public void removePageChangedListener(IPageChangedListener listener) {
        pageChangedListeners.remove(listener);
    }

    @Override
    protected void firePageChanged(PageChangedEvent event) {
        for (IPageChangedListener listener : pageChangedListeners) {
            // Each listener gets its own SafeRunnable, so an exception in one is handled there and
            // the loop goes on to the next.
            SafeRunnable.run(new PageChangedRunnable(this, listener, event));
        }
    }

    @Override
    public void addPageChangingListener(IPageChangingListener listener) {
        pageChangingListeners.add(listener);
    }

    @Override
    public void removePageChangingListener(IPageChangingListener listener) {
        pageChangingListeners.remove(listener);
    }

    @Override
    protected void firePageChanging(PageChangingEvent event) {
        for (IPageChangingListener listener : pageChangingListeners) {
            // Page-changing listeners also each run inside a SafeRunnable, wrapped in ReadOnlyFlag
            // with this dialog and the event.
            SafeRunnable.run(new ReadOnlyFlag(this, listener, event));
        }
    }
}
