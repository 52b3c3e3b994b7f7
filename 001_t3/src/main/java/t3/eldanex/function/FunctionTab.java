/*
 * Editor tab for one stored function, with a name field, a toolbar and a script editor for the
 * body, placed in a tab of the owner's tab folder. Edits to the name or the body go through
 * listeners that call setDirty, which keeps needsSave and the tab label in step. Save, reload and
 * remove requests from keys and buttons are handed to the owning StoredFunctionManager. Closing
 * asks the user about unsaved changes. captureState and the FunctionTabState constructor carry the
 * dirty flag, the saved name and the shared new-function counter across a restore.
 */
package t3.eldanex.function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.FocusableControl;
import t3.utils.NamedThread;
import t3.utils.bson2.code.function.FunctionDetails;
import t3.utils.editor.ScriptLanguage;
import t3.utils.m.console.ConsoleModel;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.json.DateParser;
import t3.utils.json.DocumentParseException;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.TabContainer;
import t3.utils.al.tabs.ComposablePanel;

public final class FunctionTab extends ComposablePanel implements
        FocusableControl {
    /**
     * Editable name box; getFunctionName trims its text, while the tab label shows the
     * functionName field instead.
     */
    Text functionNameText;

    /**
     * Parsed view of the body, starting from an empty body; refreshDetails replaces it and
     * updateTabLabel reads its argument names.
     */
    FunctionDetails functionDetails = new FunctionDetails("");

    protected CTabItem tabItem;
    protected String functionName; // may be null when not yet saved
    private ConsoleModel bodyEditor;
    /**
     * Static, so it is shared by every tab; it numbers the default names of unsaved tabs and is
     * saved and restored with each tab's state.
     */
    private static int newFunctionCounter = 0;
    StoredFunctionManager owner;

    /**
     * Each key listener is a single instance, registered on the name box and also on the body
     * editor's text widget where both use it.
     */
    private final KeyListener saveKeyListener = new SaveKeyListener(this);

    private final KeyListener enterKeyListener = new EnterKeyListener(this);

    private final KeyListener reloadKeyListener = new ReloadKeyListener(this);

    protected ToolItem refreshItem;
    protected ToolItem removeItem;

    /**
     * True while the tab holds unsaved changes; it adds the "* " mark to the label and makes
     * canClose ask the user.
     */
    private boolean needsSave;
    private static final String TYPE_NAME = "FunctionTab";

    /**
     * Builds the tab with a fresh tab item and then calls initialize on it; this is the public way
     * to get a new tab.
     */
    static public FunctionTab create(final StoredFunctionManager owner,
            final TabContainer tabFolder, final String functionName,
            final String functionBody) {
        final FunctionTab result = new FunctionTab(owner, tabFolder,
                functionName, functionBody);
        result.initialize();
        return result;
    }

    private FunctionTab(final StoredFunctionManager owner,
            final TabContainer tabFolder, final String functionName,
            final String functionBody) {
        // A null tab item makes the main constructor add a new tab to the folder.
        this(owner, tabFolder, null, functionName, functionBody);
    }

    private FunctionTab(final StoredFunctionManager owner,
            final TabContainer tabFolder, final CTabItem tabItem,
            final String functionName, final String functionBody) {
        // Parent of all of this tab's ui
        super(tabFolder, SWT.NONE);
        this.owner = owner;
        {
            final LayoutBuilder.Factory lb = LayoutBuilder.fillDefaults();
            setLayout(lb.create());
        }
        {
            final LayoutDataBuilder.Factory ldb = LayoutDataBuilder.fillDefaults();
            setLayoutData(ldb.grab(true, true).
                    create());
        }
        // This area includes the function's name, body, and save/reload/remove buttons.
        createEditorArea(this);

        // A restored tab reuses the item passed in its params; otherwise a tab with an empty label
        // is added, and updateTabLabel fills that label below.
        if (tabItem == null) {
            this.tabItem = tabFolder.addTab("", this,
                    true);
        } else {
            this.tabItem = tabItem;
        }
        this.functionName = functionName;
        // A tab without a name has never been saved, so it starts dirty.
        this.needsSave = (functionName == null);
        String cleanedBody = functionBody;
        if (cleanedBody == null) {
            cleanedBody = "function () {\n\treturn;\n}";
        }
        if (cleanedBody.length() > 1000) {
            updateTabLabel();
        }
        // The body is set before the document listener is attached, so loading it does not mark
        // the tab dirty. If formatting fails, the owner shows the error and the editor keeps its
        // previous text.
        setFormattedBody(cleanedBody);
        updateTabLabel();
        bodyEditor.getDocument().addDocumentListener(new BodyChangeListener(this));
        bodyEditor.addEditorFocusListener(owner.focusListener);
        bodyEditor.getViewer().getTextWidget().addKeyListener(saveKeyListener);
        bodyEditor.getViewer().getTextWidget().addKeyListener(reloadKeyListener);
        // Unsaved tabs get numbered default names: the first gets new_func_0 and the counter moves
        // to 1. The name is set before the modify listener is attached, so it does not count as an
        // edit.
        if (functionName == null) {
            setFunctionName("new_func_" + newFunctionCounter);
            newFunctionCounter++;
        } else {
            setFunctionName(functionName);
        }
        functionNameText.addModifyListener(new NameModifyListener(this));
        functionNameText.addKeyListener(saveKeyListener);
        // The enter listener goes only on the name box, so Enter saves from there, while Enter in
        // the body is not caught by this listener.
        functionNameText.addKeyListener(enterKeyListener);
        functionNameText.addKeyListener(reloadKeyListener);

        // Disable the buttons if not saved, enable if saved.
        removeItem.setEnabled(functionName != null);
        refreshItem.setEnabled(functionName != null);
    }

    /**
     * Rebuilds a tab from saved state: params supply the owner, the parent folder and the existing
     * tab item, and a null body makes the main constructor start from the default body.
     */
    FunctionTab(final FunctionTabState state, final StateParams params) {
        this((StoredFunctionManager) params.get("owner"),
                (TabContainer) params.get("parent"), (CTabItem) params
                        .get("tabItem"), (String)state.get("functionName"), null);
        // restoreBaseState runs after all widgets and listeners exist; needsSave is assigned after
        // it, so the stored flag overrides whatever value the earlier steps left.
        restoreBaseState();
        this.needsSave = (boolean) state.get("needsSave");
        // The counter is static, so each restored tab overwrites it for all tabs.
        newFunctionCounter = (int) state.get("newFuncCounter");
        updateTabLabel();
    }

    public void selectTab() {
        owner.tabFolder.setSelection(tabItem);
    }

    /**
     * Stacks the name bar above the body editor; the editor takes the remaining space, and its
     * text is saved and restored under the state key functionBody.
     */
    private void createEditorArea(final Composite parent) {
        final Composite result = new Composite(parent, SWT.NONE);
        {
            final LayoutBuilder.Factory lb = LayoutBuilder.fillDefaults();
            result.setLayout(lb.create());
        }
        {
            final LayoutDataBuilder.Factory ldb = LayoutDataBuilder.fillDefaults();
            result.setLayoutData(ldb.grab(true, true).
                        create());
        }
        createNameBar(result);
        bodyEditor = new ConsoleModel(result, SWT.NONE,
                ScriptLanguage.JAVA_JSON, 6);
        bodyEditor.setLayoutData(LayoutDataBuilder.fillDefaults().
                grab(true, true).create());
        bindStateKey(bodyEditor, "functionBody");
    }

    /**
     * Lays out three columns: the label, a name box that grows horizontally, and a right-aligned
     * toolbar with save, reload, a separator and remove. The tooltips show the shortcuts that
     * SaveKeyListener and ReloadKeyListener handle.
     */
    private void createNameBar(final Composite parent) {
        final Composite nameBar = new Composite(parent, SWT.NONE);
        {
            final LayoutBuilder.Factory lb = LayoutBuilder.fillDefaults().numColumns(3);
            nameBar.setLayout(lb.create());
        }
        {
            final LayoutDataBuilder.Factory ldb = LayoutDataBuilder.fillDefaults().
                    indent(0, 10);
            nameBar.setLayoutData(ldb.grab(true, false).
                        create());
        }
        final Label nameLabel = new Label(nameBar, SWT.NONE);
        nameLabel.setText("Function name: ");
        functionNameText = new Text(nameBar, SWT.BORDER);
        {
            final LayoutDataBuilder.Factory ldb = LayoutDataBuilder.swtDefaults().
                    align(SWT.FILL, SWT.CENTER);
            functionNameText.setLayoutData(ldb.grab(true, false).
                        create());
        }
        bindStateKey(functionNameText, "functionNameInput");
        final Composite itemContainer = new Composite(nameBar, SWT.NONE);
        {
            final LayoutBuilder.Factory lb = LayoutBuilder.fillDefaults();
            itemContainer.setLayout(lb.create());
        }
        {
            final LayoutDataBuilder.Factory ldb = LayoutDataBuilder.fillDefaults().
                    align(SWT.RIGHT, SWT.FILL);
            itemContainer.setLayoutData(ldb.create());
        }
        final ToolBar functionButtons = new ToolBar(itemContainer, SWT.NONE);

        final ToolItem saveItem = new ToolItem(functionButtons, SWT.PUSH);
        saveItem.setImage(IconRegistry.getIcon(IconKey.Save));
        saveItem.setToolTipText("Save to database "
                + '(' + SwtHelper.keyCodeToString(SWT.MOD1 + 'S') + ')');
        saveItem.addSelectionListener(new SaveSelectionListener(this));

        refreshItem = new ToolItem(functionButtons, SWT.PUSH);
        refreshItem.setImage(IconRegistry.getIcon(IconKey.Refresh));
        refreshItem.setToolTipText("Reload this function from the database "
                + '(' + SwtHelper.keyCodeToString(SWT.MOD1 + SWT.SHIFT + 'R')
                + ')');
        refreshItem.addSelectionListener(new ReloadSelectionListener(this));

        new ToolItem(functionButtons, SWT.SEPARATOR);

        removeItem = new ToolItem(functionButtons, SWT.PUSH);
        removeItem.setImage(IconRegistry.getIcon(IconKey.Remove));
        removeItem.setToolTipText("Remove this function from the database.");
        removeItem.addSelectionListener(new RemoveSelectionListener(this));
    }

    private String getBodyText() {
        return bodyEditor.getText();
    }

    private void setBodyText(final String text) {
        bodyEditor.setText(text);
    }

    /**
     * Returns null when the body fails to parse, after the owner has shown the error.
     */
    protected String getFormattedBody() {
        return formatJs(getBodyText());
    }

    protected void setFormattedBody(final String text) {
        final String formattedText = formatJs(text);
        if (formattedText != null) {
            setBodyText(formattedText);
        }
    }

    protected String getFunctionName() {
        return functionNameText.getText().trim();
    }

    protected void setFunctionName(final String functionName) {
        functionNameText.setText(functionName);
    }

    /**
     * Runs the text through the parser from newParser and returns its output. A
     * DocumentParseException is reported through the owner and gives null, so callers must handle
     * null.
     */
    private String formatJs(final String jsBeforeParse) {
        try {
            return newParser().parse(jsBeforeParse);
        } catch (final DocumentParseException e) {
            owner.showException(e);
            return null;
        }
    }

    /**
     * Reparses body into a new FunctionDetails, on a named background thread when async is true
     * and on the calling thread otherwise. The label is updated only when parsing succeeded.
     */
    protected void refreshDetails(final String body, final boolean async) {
        final Thread t = new NamedThread(()-> {
        synchronized (functionDetails) {
            functionDetails = new FunctionDetails(body);
            // Setting the tab name involves Display, which must be run from the UI
            // thread:
            if (functionDetails.isParsed()) {
                getDisplay().asyncExec(()-> {
            updateTabLabel();
        });
            }
        }
    }, "StoredJSManager::refreshDetails");
        if (async) {
            t.start();
        } else {
            t.run(); // blocking call instead of Thread.start()
        }
    }

    /**
     * Example: with needsSave true, functionName sum and arguments a and b, the tab text is "*
     * sum" and the tooltip is "* sum (a, b) - changes not saved". The tab text is set before the
     * argument summary is appended, so the summary shows only in the tooltip.
     */
    protected void updateTabLabel() {
        // The early return matters because refreshDetails posts this call through asyncExec, which
        // can run after the tab is disposed.
        if (this.isDisposed()) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (needsSave) {
            text.append("* ");
        }
        if (functionName == null) {
            text.append("<new>");
        } else {
            text.append(functionName);
        }
        this.tabItem.setText(text.toString());
        if (functionDetails != null && functionDetails.isParsed()) {
            String s = String.join(", ", functionDetails.getArgumentNames());
            // Joined names longer than 15 characters collapse to a count: "alpha, beta, gamma,
            // delta" is 25 characters and becomes "...4 args...". An empty list shows "no args".
            if (s.isEmpty()) {
               s = "no args";
            } else if (s.length() > 15) {
               s = "..." + functionDetails.getArgumentNames().size() + " args...";
            }
            text.append(" (" + s + ")");
        }
        if (needsSave) {
            tabItem.setToolTipText(text.toString() + " - changes not saved");
        } else {
            tabItem.setToolTipText(text.toString());
        }
    }

    public void setDirty(final boolean isDirty) {
        // The label is redrawn only when the flag actually changes, so each keystroke after the
        // first does no label work.
        if (isDirty != needsSave) {
            needsSave = isDirty;
            updateTabLabel();
        }
    }

    /**
     * This marking includes disabling the refresh and delete buttons.
     */
    public void markDirty() {
        // Unlike setDirty alone, this also disables reload and remove; within this class only the
        // constructor enables them.
        setDirty(true);
        this.refreshItem.setEnabled(false);
        this.removeItem.setEnabled(false);
    }

    /**
     * Each call returns a new parser, so formatJs never shares one parser between calls.
     */
    private DateParser newParser() {
        return new DateParser();
    }

    /**
     * @return true if the subject can be safely closed. If it needs saving, it
     *         will be saved if the user says to.
     */
    @Override
    public boolean canClose() {
        // A clean tab closes without asking.
        if (!needsSave) {
            return true;
        }
        // If Yes then return true, no --> false, cancel --> null.
        selectTab();
        // The tab is selected first so the user sees which function the dialog is about.
        final Boolean wantToSave = MessageDialogs.showYesNoCancel(getShell(), "JS Function",
                "The function contains unsaved changes.\n\n"
                        + "Would you like to save the changes now?");
        if (wantToSave == null) {
            return false;
        }
        if (!wantToSave.booleanValue()) {
            return true;
        }
        // After Yes, closing is allowed only if the owner's save attempt reports success.
        return owner.trySaveFunction(this);
    }

    /**
     * Captures this tab's state so it can be restored later.
     */
    public FunctionTabState captureState() {
        // writeState records the bound widget values; the dirty flag and the shared counter are
        // added on top.
        FunctionTabState result = new FunctionTabState();
        this.writeState(result);
        result.put("needsSave", this.needsSave);
        result.put("newFuncCounter", FunctionTab.newFunctionCounter);
        // The name is stored only for saved tabs; the restoring constructor reads it back as the
        // function name.
        if (this.functionName != null) {
            result.put("functionName", functionName);
        }
        return result;
    }

    @Override
    public State getState() {
        return this.captureState();
    }
}
