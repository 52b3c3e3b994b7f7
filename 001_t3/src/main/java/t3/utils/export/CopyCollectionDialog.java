/*
 * Modal dialog for copying a collection into another collection or duplicating it within a target
 * database. It collects the collection copy mode, the document insertion mode for appends, a new
 * target name, whether indices are copied and, optionally, whether the choice applies to all
 * remaining name clashes. The caller constructs it, passes the source and target through
 * setSourceAndTarget and may preset the mode with setCopyMode. afterCreate fills the info labels,
 * and okPressed copies the widget state into fields that the getters return after the dialog
 * closes.
 */
package t3.utils.export;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.MongoConnection;
import app.utils.gui.ContentViewer;
import app.utils.gui.PopupUtils;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;

public class CopyCollectionDialog extends BaseDialog {

    private Composite infoPanel;
    private Label sourceLabel;
    private Label targetLabel;
    private ContentViewer documentModeCombo;

    private String sourceServerName;
    private String sourceServerTip;
    private String sourceDatabase;
    private String sourceCollection;

    private String targetServerName;
    private String targetServerTip;
    private String targetDatabase;
    private String targetCollection = null;
    /**
     * Starts as the operation's default, and falls back to that default again if it is not among
     * the offered modes when the options are built.
     */
    private CollectionCopyMode copyMode;
    /**
     * Only shown for APPEND, yet it is read back from its combo on OK whatever mode is chosen.
     */
    private InsertionMode documentCopyMode = InsertionMode.OVERWRITE_EXISTING;
    /**
     * Seeds the name field; after OK it holds the field's text even when the mode is not
     * CREATE_NEW_TARGET.
     */
    private String newName = "";
    private boolean showApplyToAll;
    private final CollectionOperation operation;
    private boolean applyToAll = false;
    /**
     * Package-private so that CopyIndicesListener can write it on every click; it follows the
     * checkbox right away, not only on OK.
     */
    boolean copyIndices; // whether indices are copied from the source collection

    /**
     * The two stacks move together: both show the document-mode pair for APPEND, the name pair for
     * CREATE_NEW_TARGET and nothing otherwise.
     */
    private StackLayout modeLabelStack = null;
    private StackLayout modeControlStack = null;
    private Label documentModeLabel = null;
    private ContentViewer collectionModeCombo = null;
    private Label newNameLabel;
    private Text newNameField;


    private Button applyToAllButton = null;
    private Label existsLabel;
    /**
     * A bold font built from the label's own font. It is an OS resource, so it is disposed when
     * the shell is closed.
     */
    private Font titleFont = null;
    /**
     * Stays null until the button bar exists, which is why the name field's listener checks it.
     */
    private Button copyButton = null;

    public CopyCollectionDialog(Shell parentShell, String newNameSuggestion, boolean showApplyToAll, boolean copyIndices, CollectionOperation operation) {
        super(parentShell);
        this.newName = newNameSuggestion;
        this.showApplyToAll = showApplyToAll;
        this.copyIndices = copyIndices;
        this.operation = operation;
        copyMode = operation.defaultCopyMode;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(operation == CollectionOperation.DUPLICATE
                ? "Duplicate Collection"
                : "Copy Collection"
        );
    }

    public void setCopyMode(CollectionCopyMode copyMode) {
        this.copyMode = copyMode;
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        Composite container = new Composite(parent, SWT.NONE);

        // Fills both directions; the minimum size is 500 x 150.
        GridData gd_container = LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).minSize(500, 150).create();

        container.setLayoutData(gd_container);

        GridLayout gridLayout = LayoutBuilder.fillDefaults()
                .numColumns(1)
                .margins(10, 10)
                .spacing(10, 10)
                .create();

        container.setLayout(gridLayout);

        createInfoPanel(container);

        createCopyOptions(container);

        // This local variable hides the field of the same name, so this.copyIndices is needed to
        // preset the checkbox.
        Button copyIndices = new Button(container, SWT.CHECK);
        copyIndices.setText("Copy indices from the source collection");
        copyIndices.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        copyIndices.setSelection(this.copyIndices);
        copyIndices.addSelectionListener(new CopyIndicesListener(this, copyIndices));

        return container;
    }

    @Override
    protected void handleShellCloseEvent() {
        // Null when the label's font reported no FontData, because then no bold font was made.
        if (titleFont != null) {
            titleFont.dispose();
        }
        super.handleShellCloseEvent();
    }

    protected void createInfoPanel(Composite parent) {
        infoPanel = new Composite(parent, SWT.NONE);
        GridData gd_infoPanel = LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).create();
        infoPanel.setLayoutData(gd_infoPanel);
        GridLayout gL_infoPanel = LayoutBuilder.fillDefaults().numColumns(1).extendedMargins(0, 0, 0, 0).create();
        infoPanel.setLayout(gL_infoPanel);

        existsLabel = new Label(infoPanel, SWT.NONE);
        existsLabel.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());
        existsLabel.setText("Target collection already exists");
        // Only the first FontData entry is used: its name and height are kept and the style is
        // forced to bold.
        FontData[] fD = existsLabel.getFont().getFontData();
        if (fD.length > 0) {
            titleFont = new Font(Display.getDefault(), fD[0].getName(), fD[0].getHeight(), SWT.BOLD);
            existsLabel.setFont(titleFont);
        }

        Composite gPanelWrap = new Composite(infoPanel, SWT.NONE);
        gPanelWrap.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).indent(0, 5).create());
        Composite gPanel = gPanelWrap;
        GridLayout gL_gPanel = PopupUtils.createGridLayout(2);
        gPanel.setLayout(gL_gPanel);

        new Label(gPanel, SWT.NONE).setText("Source Collection:");
        sourceLabel = new Label(gPanel, SWT.NONE);
        sourceLabel.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());

        // For a duplicate, the target row shows just a database, matching the database-only text
        // that afterCreate writes there.
        new Label(gPanel, SWT.NONE).setText(operation == CollectionOperation.DUPLICATE
                ? "Target Database:"
                : "Target Collection:"
        );
        targetLabel = new Label(gPanel, SWT.NONE);
        targetLabel.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());
    }

    private void createCopyOptions(Composite container) {
        final Composite fieldsContainer = new Composite(container, SWT.NONE);
        fieldsContainer.setLayout(PopupUtils.createGridLayout(2));
        fieldsContainer.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        // hidden zero-height row that reserves the width of the longest label
        {
            Label dummy = new Label(fieldsContainer, SWT.NONE);
            dummy.setText("New Target Collection Name:");
            dummy.setVisible(false);
            // The zero height hint gives the row no height while its text width still counts for
            // the first column, so that column keeps its width when the stacked label switches to
            // the shorter "Documents Copy Mode:".
            dummy.setLayoutData(LayoutDataBuilder.swtDefaults().hint(SWT.DEFAULT, 0).create());
            Label dummyField = new Label(fieldsContainer, SWT.NONE);
            dummyField.setVisible(false);
            dummyField.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).hint(SWT.DEFAULT, 0).create());
        }

        new Label(fieldsContainer, SWT.NONE).setText("Collections Copy Mode:");
        List<CollectionCopyMode> offeredCopyModes = operation.offeredCopyModes;
        // A preset mode outside the offered list is replaced by the operation's default before it
        // becomes the combo's initial choice.
        if (!offeredCopyModes.contains(copyMode)) {
            copyMode = operation.defaultCopyMode;
        }
        collectionModeCombo = new ContentViewer(fieldsContainer, offeredCopyModes, copyMode, (Function<CollectionCopyMode, String>) CollectionCopyMode::toLongDescription);
        collectionModeCombo.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

        // The label stack sits in the first grid column and the control stack in the second, so
        // the swapped pair lines up under the mode combo's row.
        final Composite labelStackWrapper = new Composite(fieldsContainer, SWT.NONE);
        labelStackWrapper.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
        final Composite labelStack = labelStackWrapper;

        final Composite controlStackWrapper = new Composite(fieldsContainer, SWT.NONE);
        controlStackWrapper.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
        final Composite controlStack = controlStackWrapper;

        modeLabelStack = new StackLayout();
        modeControlStack = new StackLayout();
        labelStack.setLayout(modeLabelStack);
        controlStack.setLayout(modeControlStack);

        documentModeLabel = new Label(labelStack, SWT.NONE);
        documentModeLabel.setText("Documents Copy Mode:");
        // This list fixes which insertion modes APPEND offers and in what order; documentCopyMode
        // is the preselected one.
        documentModeCombo = new ContentViewer(controlStack, Lists.newArrayList(
                InsertionMode.OVERWRITE_EXISTING,
                InsertionMode.ALWAYS_INSERT_WITH_NEW_ID,
                InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH,
                InsertionMode.SKIP,
                InsertionMode.ABORT
        ), documentCopyMode, (Function<InsertionMode, String>) InsertionMode::toLongDescription);

        newNameLabel = new Label(labelStack, SWT.NONE);
        newNameLabel.setText("New Target Collection Name:");

        newNameField = (Text) WidgetFactory.bareTreeFactory.createWidget(controlStack);
        // Copying is blocked while the new name equals the source collection's name, for example
        // "users" when duplicating "users". The null check covers text changes made before the
        // button bar is built, such as the setText just below.
        newNameField.addModifyListener(event -> {
            if (copyButton != null)
                copyButton.setEnabled(!newNameField.getText().equals(sourceCollection));
        });

        newNameField.setText(newName);

        final Consumer<CollectionCopyMode> onModeChanged = mode -> {
            if (mode == CollectionCopyMode.APPEND) {
                modeLabelStack.topControl = documentModeLabel;
                modeControlStack.topControl = documentModeCombo;
            } else if (mode == CollectionCopyMode.CREATE_NEW_TARGET) {
                modeLabelStack.topControl = newNameLabel;
                modeControlStack.topControl = newNameField;
                newNameField.setFocus();
            } else {
                // A null topControl makes a StackLayout show none of its children, so any other
                // mode leaves the second row empty.
                modeLabelStack.topControl = null;
                modeControlStack.topControl = null;
            }

            if (applyToAllButton != null) {
                // The apply-to-all checkbox is disabled while CREATE_NEW_TARGET is chosen and
                // enabled for every other mode.
                applyToAllButton.setEnabled(mode != CollectionCopyMode.CREATE_NEW_TARGET);
            }

            // The layout is redone from the grandparent through all descendants, because changing
            // topControl alone does not resize or redraw the stacks.
            fieldsContainer.getParent().layout(true, true);
        };

        collectionModeCombo.addListener(onModeChanged);

        // Runs once with the starting mode so the stacks match the combo before the user picks
        // anything.
        onModeChanged.accept(copyMode);
    }

    /**
     * Only names and describe() texts are taken from the connections, so both must be non-null.
     * The values are stored for afterCreate, so this must be called before afterCreate runs.
     */
    public void setSourceAndTarget(MongoConnection sourceCM, String sourceDB, String sourceCollection, MongoConnection targetCM, String targetDB, String targetCollection) {

        sourceServerName = sourceCM.getConnectionInfo().getName();
        sourceServerTip = sourceCM.describe();

        this.sourceDatabase = sourceDB;
        this.sourceCollection = sourceCollection;

        targetServerName = targetCM.getConnectionInfo().getName();
        targetServerTip = targetCM.describe();
        this.targetDatabase = targetDB;
        this.targetCollection = targetCollection;
    }

    @Override
    protected void afterCreate() {

        if (operation == CollectionOperation.DUPLICATE) {
            existsLabel.setText("Duplicating '" + sourceCollection + "'");
        } else {
            existsLabel.setText("Copying '" + sourceCollection + "' into '" + targetCollection + "'");
        }

        sourceLabel.setText(sourceDatabase + "." + sourceCollection + " @ " + sourceServerName);
        sourceLabel.setToolTipText(sourceServerTip);

        if (operation != CollectionOperation.DUPLICATE) {
            targetLabel.setText(targetDatabase + "." + targetCollection + " @ " + targetServerName);
            targetLabel.setToolTipText(targetServerTip);
        } else {
            targetLabel.setText(targetDatabase + " @ " + targetServerName);
            targetLabel.setToolTipText(targetServerTip);
        }

        // The label texts change after the first layout pass, so the panel is laid out again to
        // fit their new widths.
        infoPanel.layout(true, true);
    }

    protected String getApplyToAllLabel() {
        return "Apply to all remaining name clashes";
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // JFace's createButton adds one grid column per button, so the checkbox and spacer added
        // here need two more columns by hand. Unequal column widths let the spacer stretch while
        // the checkbox keeps its own width.
        if (showApplyToAll) {
            ((GridLayout) parent.getLayout()).numColumns += 2;
            ((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
            applyToAllButton = new Button(parent, SWT.CHECK);
            applyToAllButton.setText(getApplyToAllLabel());
            // By grabbing horizontal space, the spacer pushes the buttons to the right edge of the
            // bar.
            new Label(parent, SWT.NONE).setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create()); // spacer
        }

        // OK_ID with the default flag set makes this the default button, and the reference is kept
        // for the name check.
        copyButton = createButton(parent, IDialogConstants.OK_ID,
                operation != CollectionOperation.DUPLICATE

                        ? "Copy Collection"

                        : "Duplicate Collection", true);

        createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);

    }

    @Override
    protected Control createButtonBar(Composite parent) {
        // When the checkbox is shown, the bar is stretched to the dialog's width so the spacer has
        // room to grow.
        if (showApplyToAll) {
            Control r = super.createButtonBar(parent);
            r.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
            return r;
        } else {
            return super.createButtonBar(parent);
        }
    }

    @Override
    protected void okPressed() {
        // Widget values are copied before super.okPressed closes the dialog, so the getters still
        // have them after the widgets are disposed.
        copyMode = (CollectionCopyMode) collectionModeCombo.getSelectedItem();
        documentCopyMode = (InsertionMode) documentModeCombo.getSelectedItem();
        newName = newNameField.getText();
        if (applyToAllButton != null) {
            applyToAll = applyToAllButton.getSelection();
        }
        super.okPressed();
    }


    public InsertionMode getDocumentCopyMode() {
        return documentCopyMode;
    }

    public CollectionCopyMode getCopyMode() {
        return copyMode;
    }

    public String getNewName() {
        return newName;
    }

    public boolean isApplyToAll() {
        return applyToAll;
    }

    public boolean isCopyIndices() {
        return copyIndices;
    }
}
