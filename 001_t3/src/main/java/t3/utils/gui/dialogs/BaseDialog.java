/*
 * Builds resizable JFace dialogs that size themselves to their content, center on the parent shell
 * and, when a bounds key is set, restore and save their size and location per monitor setup.
 * create() runs the steps in order: JFace builds the shell, fitShellSize sizes it to the computed
 * preferred size, centerOnParent places it and then applies any saved bounds, a ResizeListener is
 * attached, and the afterCreate hook runs. ResizeListener sets the shared userResized flag, which
 * makes later fitShellSize calls keep the current size or grow it, but never shrink it. close()
 * saves the bounds under the same key that centerOnParent reads them from.
 */
package t3.utils.gui.dialogs;

import com.google.common.base.Strings;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.appprops.AppProperties;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

public abstract class BaseDialog extends Dialog {
    /**
     * Any computed or current dimension above these limits (the largest signed 16-bit value) is
     * replaced in clampSize by the matching default below.
     */
    private final static int MAX_WIDTH = 32767;
    private final static int MAX_HEIGHT = 32767;
    private final static int DEFAULT_WIDTH = 640;
    private final static int DEFAULT_HEIGHT = 437;

    /**
     * Used by {@link ResizeListener} to detect whether the user has resized the dialog
     * manually at any point, so that the {@link #fitShellSize()} method can keep his sizing.
     */
    boolean userResized;
    private String title;
    private String boundsKey = "";

    private final Shell dialogShell;
    /**
     * When true, fitShellSize also makes the size it applies the shell's minimum size, so the user
     * cannot shrink the dialog below it.
     */
    private final boolean reqSize;

    protected BaseDialog(Shell parentShell) {
        this(parentShell, true);
    }

    protected BaseDialog(Shell parentShell, boolean keepMinimumSize) {
        super(parentShell);
        this.dialogShell = parentShell;
        this.reqSize = keepMinimumSize;
    }

    @Override
    public int open() {
        // dialogShell holds the parent shell, so the parent is reactivated once super.open
        // returns.
        int status = super.open();
        SwtHelper.activateShell(dialogShell);
        return status;
    }

    @Override
    public void create() {
        super.create();
        // Sizing must come before centering, because centering uses the shell's current bounds.
        // The resize listener is added only afterwards, so these first resizes do not count as
        // user resizing.
        fitShellSize();
        centerOnParent();
        getShell().addListener(SWT.Resize, new ResizeListener(this));
        afterCreate();
    }

    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // A title given through setTitle before the shell exists is applied here.
        if (null != title) {
            shell.setText(title);
        }
        SwtHelper.copyShellImages(getParentShell(), shell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite dialogArea = (Composite) super.createDialogArea(parent);
        // TraverseFilter stops a plain Return from pressing the default button; Return with MOD1
        // still does.
        dialogArea.addTraverseListener(new TraverseFilter(this));
        return dialogArea;
    }

    protected void afterCreate() {
    }

    /**
     * Precondition: content must already use a GridLayout, or the casts below throw. One column is
     * added and filled by an empty label that grabs spare width with a 50-pixel minimum, so
     * existing children keep their columns.
     */
    protected void addSpacerColumn(Composite content) {
        content.setLayoutData(LayoutDataBuilder.create().align(GridData.FILL, GridData.CENTER).grab(true, false).build());
        ((GridLayout) content.getLayout()).numColumns++;
        ((GridLayout) content.getLayout()).makeColumnsEqualWidth = false;
        new Label(content, SWT.NONE).setLayoutData(LayoutDataBuilder.create().align(GridData.FILL, GridData.FILL).grab(true, false).minSize(50, SWT.DEFAULT).build());
    }

    public void setTitle(String title) {
        this.title = title;
        // Before create() there is no shell yet, so only the field is stored and configureShell
        // applies it later.
        if (null != getShell()) {
            getShell().setText(title);
        }
    }

    /**
     * Each axis is checked on its own. For example, 40000 x 300 logs a width warning and returns
     * 640 x 300. Values at or below the limits pass through unchanged.
     */
    private Point clampSize(Point size, String caller) {
        int x = size.x;
        int y = size.y;

        if (size.x > MAX_WIDTH) {
            Logger.warn("Got " + size.x + " for width of '" + caller + "'" + " in " + this.getClass().getName() + ", which is greater than the defined max width of " + MAX_WIDTH + "." + " Correcting to default width of " + DEFAULT_WIDTH + ".");
            x = DEFAULT_WIDTH;
        }
        if (size.y > MAX_HEIGHT) {
            Logger.warn("Got " + size.y + " for height of '" + caller + "'" + " in " + this.getClass().getName() + "." + " which is greater than the defined max height of " + MAX_HEIGHT + "." + " Correcting to default height of " + DEFAULT_HEIGHT + ".");
            y = DEFAULT_HEIGHT;
        }

        return new Point(x, y);
    }

    protected void fitShellSize() {
        // setSize below fires SWT.Resize, which ResizeListener turns into userResized = true. The
        // flag is saved here so this programmatic resize does not count as a user resize.
        boolean backupUser = this.userResized;

        // Clearing the old minimum lets the shell shrink when the content got smaller, for example
        // after a longer button label is replaced.
        getShell().setMinimumSize(0, 0);

        // Re-laying out every descendant clears cached sizes, so computeSize reflects the
        // content's current state.
        getShell().layout(true, true);

        Point requiredSize = clampSize(getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true), "requiredSize");
        Point currentSize = clampSize(getShell().getSize(), "currentSize");

        // If the user never resized, the shell takes exactly the required size. Otherwise each
        // axis takes the larger value: required 500 x 400 with current 600 x 350 gives 600 x 400.
        if (!backupUser) {
            getShell().setSize(requiredSize);
            if (this.reqSize) {
                getShell().setMinimumSize(requiredSize);
            }
        } else {
            //Make sure we keep the same size, or bigger if needed
            Point preferredSize = new Point(Math.max(requiredSize.x, currentSize.x), Math.max(requiredSize.y, currentSize.y));
            getShell().setSize(preferredSize);
            if (this.reqSize) {
                getShell().setMinimumSize(preferredSize);
            }
        }
        //internal state is restored to the previous user resize state.
        this.userResized = backupUser;
    }

    public void setBoundsKey(String boundsKey) {
        this.boundsKey = boundsKey;
    }

    /**
     * Centers the dialog on its parent shell and restores the saved bounds when a bounds key is set.
     */
    protected void centerOnParent() {
        // Without a parent or shell, nothing is centered and saved bounds are not restored either.
        if (getParentShell() == null || getShell() == null) {
            return;
        }
        // Center on parent.
        Rectangle parentBounds = getParentShell().getBounds();
        Rectangle myBounds = getShell().getBounds();
        int x, y;
        // For example, a parent at x 100 and width 1000 with a dialog width of 600 gives x = 200 +
        // 100 = 300. A dialog wider than its parent gets a position left of the parent's origin.
        x = (parentBounds.width - myBounds.width) / 2 + parentBounds.x;
        y = (parentBounds.height - myBounds.height) / 2 + parentBounds.y;
        getShell().setLocation(new Point(x, y));

        // Restore the saved bounds for this key.
        if (!Strings.nullToEmpty(boundsKey).trim().isEmpty()) {
            // Adding the monitor signature to the key keeps separate bounds for each monitor
            // setup. The same formula is used in close().
            String key = boundsKey + SwtHelper.getMonitorSignature(getShell());
            getShell().setSize(AppProperties.getInstance().getSecondarySettings().loadSize(key, getShell().getSize()));
            getShell().setLocation(AppProperties.getInstance().getSecondarySettings().loadLocation(key, getShell().getLocation()));
        }
    }

    /**
     * Composites are handled recursively, and each one is enabled or disabled at the end of its
     * own call. Labels are skipped, so their appearance stays unchanged.
     */
    public void setChildrenEnabled(Composite pComp, boolean pEnabled) {
        org.eclipse.swt.widgets.Control[] children = pComp.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof Composite) {
                setChildrenEnabled((Composite) children[i], pEnabled);
            } else {
                if (!(children[i] instanceof Label)) {
                    children[i].setEnabled(pEnabled);
                }
            }
        }
        pComp.setEnabled(pEnabled);
    }

    @Override
    public boolean close() {
        // Saving happens only for a non-blank key and a live shell, and it must happen before
        // super.close disposes the shell.
        if (!Strings.nullToEmpty(boundsKey).trim().isEmpty() && !SwtHelper.isWidgetNullOrDisposed(getShell())) {
            String key = boundsKey + SwtHelper.getMonitorSignature(getShell());
            AppProperties.getInstance().getSecondarySettings().saveSize(key, getShell().getSize());
            AppProperties.getInstance().getSecondarySettings().saveLocation(key, getShell().getLocation());
        }
        return super.close();
    }
}
