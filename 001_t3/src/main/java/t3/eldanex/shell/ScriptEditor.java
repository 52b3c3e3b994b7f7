/*
 * Script editor panel for the shell: it holds one script's text, tracks its file, name, modified
 * and persisted flags, and runs the whole script, the statement at the caret or the selection.
 * Each run path parses current text, shows parse errors through the controller, warns on blank
 * input and otherwise submits the parsed statement. Two ErrorSource parsers follow the caret
 * statement and the selection, while keys, tool items and the context menu all lead into the same
 * execute, format, indent and comment methods. getState and restoreState carry the editor across
 * sessions under the keys content, caretOffset, name, file, modified and persisted.
 */
package t3.eldanex.shell;

import t3.utils.shell2.ShellStatement;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.history.HistoryItem;
import t3.eldanex.license.notice.NoticeKind;
import t3.utils.TextUtils;
import t3.utils.format.QueryFormatter;
import t3.utils.mongo.schema.QueryAnalyzer;
import t3.utils.editor.ScriptLanguage;
import t3.utils.m.console.ConsoleModel;
import t3.utils.m.console.ErrorSource;
import app.utils.gui.TextIndenter;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.swt.CommentSupport;
import t3.utils.widgets.SwtHelper;

public class ScriptEditor extends ShellEditorPanel implements ArchiveImportPage {
    private File file;
    private String name;
    /**
     * Set on every document change and cleared by setFile; canClose asks about saving only while
     * it is true.
     */
    private boolean modified;
    /**
     * True once the script was written by save or saveAs; while it and file are both set, save
     * overwrites file without a dialog.
     */
    private boolean persisted;
    private final QueryFormatter commandParser = new QueryFormatter();
    /**
     * Records whether lockEditor is in effect, so updateDegradedMode locks or unlocks only when
     * the size crosses the limit.
     */
    private boolean degradedMode;
    /**
     * Parses the statement at the caret, as given by getStatementText.
     */
    private final ErrorSource statementUpdater;
    /**
     * Parses the currently selected text.
     */
    private final ErrorSource selectionUpdater;
    /**
     * Kept so updateItemStates can tie its enabled state to the selection; assigned in
     * createToolItems.
     */
    private ToolItem runSelectionItem;

    // above this document size, editor features are switched off
    private static final int SIZE_LIMIT = 1024 * 1024;
    private static final String EDITOR_KEY = "ScriptEditor";

    /**
     * Tries to rebuild the editor from archived state first, passing parent and controller under
     * the keys the state constructor reads back; only when nothing is restored is a new editor
     * built and initialize called.
     */
    public static ScriptEditor getOrCreate(Composite parent, IntelliShellController controller) {
        StateParams params = new StateParams(
                "parent", parent,
                "controller", controller
        );
        ScriptEditor editor = ArchiveImportPage.restore(
                ScriptEditor.class, params
        );
        if (editor == null) {
            editor = new ScriptEditor(parent, controller);
            editor.initialize();
        }

        return editor;
    }

    public ScriptEditor(Composite parent, IntelliShellController context) {
        // context.allowsScripts() goes both to the panel and to the two parsers below, so
        // statement and selection are parsed in the same mode as the whole script.
        super(parent, context, context.allowsScripts(), SWT.NONE);

        this.statementUpdater = new ErrorSource(this::getStatementText,
                s -> ShellStatement.parse(s, context.allowsScripts()),
                350L
        );
        // Each parser is disposed together with the editor widget, so neither outlives it.
        this.getEditor().addDisposeListener(
                event -> this.statementUpdater.dispose()
        );

        this.selectionUpdater = new ErrorSource(this::getSelectionText,
                s -> ShellStatement.parse(s, context.allowsScripts()),
                350L
        );
        this.getEditor().addDisposeListener(
                event -> this.selectionUpdater.dispose()
        );

        this.getEditor().getViewer().addSelectionChangedListener(
                event -> {
                    // Only text selections change what can run, so other selection kinds are
                    // ignored.
                    if (event.getSelection() instanceof TextSelection) {
                        this.updateItemStates();
                    }
                }
        );
        // updateItemStates dereferences runSelectionItem, so createToolItems must already have run
        // at this point.
        this.updateItemStates();
        this.enableToolbar();
    }

    /**
     * Rebuild path for archived state: params must hold the parent composite and controller under
     * parent and controller, and the stored content, caret and flags are applied after normal
     * construction.
     */
    public ScriptEditor(ScriptEditorState state, StateParams params) {
        this((Composite) params.get("parent"),
                (IntelliShellController) params.get("controller")
        );
        this.restoreState(state);
    }

    /**
     * caretOffset, modified and persisted are cast and unboxed without checks, so they must be
     * present; getState always writes them. file is optional and rebuilt from its stored absolute
     * path.
     */
    protected void restoreState(ScriptEditorState state) {
        super.restoreState(state);
        this.getEditor().setText((String) state.get("content"));
        this.getEditor().getViewer().getTextWidget()
                .setCaretOffset((Integer) state.get("caretOffset"));

        this.name = (String) state.get("name");
        String file = (String) state.get("file");
        if (file != null) {
            this.file = new File(file);
        }
        this.modified = (Boolean) state.get("modified");
        this.persisted = (Boolean) state.get("persisted");
    }

    @Override
    protected void updateItemStates() {
        super.updateItemStates();
        this.runSelectionItem.setEnabled(
                this.runSelectionItem.isEnabled() && this.hasSelection()
        );
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.fireStateChanged();
        this.name = name;
    }

    public File getFile() {
        return this.file;
    }

    /**
     * Clears the modified flag and flushes the controller history before listeners are notified;
     * save and saveAs call it after a successful write.
     */
    public void setFile(File scriptFile) {
        this.file = scriptFile;
        this.modified = false;
        this.getContext().flushHistory();
        this.fireStateChanged();
    }

    public String getContent() {
        return this.getDocumentText();
    }

    /**
     * Replaces the whole document and resets the undo manager, so undo cannot step back into the
     * previous content.
     */
    public void setContent(String content) {
        ConsoleModel viewer = this.getEditor();
        viewer.getDocument().set(content);
        viewer.getViewer().getUndoManager().reset();
        this.fireStateChanged();
    }

    public boolean isModified() {
        return this.modified;
    }

    public void setModified(boolean modified) {
        // As in setFile, the history is flushed before the state change is fired.
        this.modified = modified;
        this.getContext().flushHistory();
        this.fireStateChanged();
    }

    public boolean isPersisted() {
        return this.persisted;
    }

    public void setPersisted(boolean persisted) {
        this.persisted = persisted;
        this.fireStateChanged();
    }

    public void focusTextWidget() {
        ConsoleModel editor = this.getEditor();
        editor.getViewer().getTextWidget().setFocus();
    }

    @Override
    public boolean canClose() {
        if (!this.isModified()) {
            return true;
        }

        int result = MessageDialogs.showOptionDialog(
                this.getShell(), "Save Changes?",
                "Do you want to save the changes to file '" + this.name + "'?",
                3,
                new String[]{"&Yes, Save", "&No, Discard", "&Cancel",}, 0);

        if (result == 0) {
            return this.save();
        }

        return result != 2
                && result != -1;
    }

    @Override
    protected void onStateChanged() {
        // No notification is sent once the panel is disposed.
        if (!this.isDisposed()) {
            this.fireStateChanged();
        }
    }

    @Override
    protected String getDocumentText() {
        return this.getEditor().getDocument().get();
    }

    @Override
    protected IRegion getCurrentRegion() {
        ConsoleModel viewer = this.getEditor();
        return new Region(0, viewer.getDocument().getLength());
    }

    @Override
    protected ConsoleModel createEditor(Composite parentPanel) {
        ConsoleModel editor = new ConsoleModel(parentPanel, SWT.BORDER,
                ScriptLanguage.MEGASHELL, 262,
                null, this::updateItemStates
        );
        Menu contextMenu = editor.getContextMenu();
        contextMenu.addMenuListener(new ScriptEditorMenuListener(this, contextMenu));

        return editor;
    }

    @Override
    protected QueryAnalyzer getQueryTarget() {
        return this.getContext().getSecondaryCompletions();
    }

    @Override
    protected boolean save() {
        // A persisted file is overwritten silently; otherwise the user is asked for a path through
        // saveAs.
        if (this.file != null && this.persisted) {
            String content = this.getContent();
            // On a failed write nothing changes and false is returned, so canClose keeps the
            // editor open.
            if (writeScript(this.file, content)) {
                // setFile with the same file clears the modified flag and notifies listeners.
                this.setFile(this.file);
                this.persisted = true;
                return true;
            }

            return false;
        }

        return this.saveAs();
    }

    @Override
    protected String getSaveLabel() {
        return "Save Script";
    }

    @Override
    protected boolean saveAs() {
        FileDialog fileDialog = new FileDialog(this.getShell(), SWT.SAVE);
        fileDialog.setText(this.getSaveLabel());
        fileDialog.setFilterExtensions(new String[]{"*.js", "*.*",});
        fileDialog.setFilterNames(new String[]{"JavaScript Files (*.js)",
                "All Files (*.*)",});
        // With overwrite set, the dialog asks for confirmation before an existing file is chosen.
        fileDialog.setOverwrite(true);
        if (this.file != null) {
            fileDialog.setFileName(this.file.getName());
            File parentFile = this.file.getParentFile();
            if (parentFile != null) {
                fileDialog.setFilterPath(parentFile.getAbsolutePath());
            }
        }

        String selectedFileName = fileDialog.open();
        if (selectedFileName != null) {
            String content = this.getContent();
            File selectedFile = new File(selectedFileName);
            if (writeScript(selectedFile, content)) {
                this.setFile(selectedFile);
                // persisted is set after setFile, so later saves write to this file without
                // asking.
                this.persisted = true;
                return true;
            }
        }

        return false;
    }

    @Override
    protected String getSaveAsLabel() {
        return "Save Script As ...";
    }

    protected ShellStatement getStatementBlock() {
        // Returns the latest parse of the caret statement, which may lag behind the text.
        return (ShellStatement) statementUpdater.getParseResult();
    }

    protected String getStatementText() {
        // When no statement is found at the caret, the parsed text is empty.
        ShellStatement command = findCommandAtCaret(true);
        if (command == null) {
            return "";
        }

        // The offsets come from the last parse of the document, which lags behind the typing: a
        // statement that no longer fits the shortened text gives nothing until the next parse.
        String text = getDocumentText();
        if (command.getStopIndex() > text.length()) {
            return "";
        }
        // For text of length 40 and a statement from 10 to 25, characters 10 through 24 are
        // returned; a stop index of 45 would have returned an empty string above.
        return text.substring(command.getStartIndex(), command.getStopIndex());
    }

    protected ShellStatement getSelectionBlock() {
        return (ShellStatement) selectionUpdater.getParseResult();
    }

    protected String getSelectionText() {
        return this.getEditor().getSelectedText();
    }

    protected boolean hasSelection() {
        // isEmpty is called directly on getSelectedText, so that call must give an empty string
        // rather than null when nothing is selected.
        return !this.getSelectionText().isEmpty();
    }

    /**
     * Items of the parse result are treated as errors; if any exist they are displayed and nothing
     * runs. Otherwise getAux gives the executable text: blank text only warns. Non-blank text is
     * submitted as a parsed statement when scripts are allowed, and otherwise run by the editor's
     * name through runScriptByName.
     */
    final void executeScript() {
        // The text as it is at the key press is parsed, as the background parse lags behind it.
        ShellStatement pctx = (ShellStatement) this.scheduler.parseNow();
        List errors = pctx.getItems();
        if (!errors.isEmpty()) {
            this.getContext().displayResults(errors);
        } else {
            String text = pctx.getAux();
            if (TextUtils.isBlank(text)) {
                MessageDialogs.showWarning(this.getShell(),
                        "Script contains no executable commands",
                        "The script you are attempting to execute contains no executable commands."
                );
            } else {
                var context = this.getContext();
                if (context.allowsScripts()) {
                    context.submitCommand(pctx, true);
                } else {
                    context.runScriptByName(this.name, true);
                }
            }
        }
    }

    final void executeStatement() {
        // The text as it is at the key press is parsed, as the background parse lags behind it.
        this.scheduler.parseNow();
        // The document is parsed before the statement parser runs because getStatementText takes
        // its offsets from the last document parse; in the reverse order the statement could be
        // cut with stale offsets.
        ShellStatement pctx = (ShellStatement) this.statementUpdater.parseNow();
        List errors = pctx.getItems();
        if (!errors.isEmpty()) {
            this.getContext().displayResults(errors);
        } else {
            String text = pctx.getAux();
            if (TextUtils.isBlank(text)) {
                MessageDialogs.showWarning(this.getShell(),
                        "No executable commands at cursor",
                        "There are no executable commands at the current cursor position."
                );
            } else {
                this.getContext().submitCommand(pctx, true);
            }
        }
    }

    final void executeSelection() {
        // Parse errors of the selection are reported before the no-selection check, so the
        // fallback to executeScript happens only when the parsed selection has no error items.
        ShellStatement pctx = (ShellStatement) this.selectionUpdater.parseNow();
        List errors = pctx.getItems();
        if (!errors.isEmpty()) {
            this.getContext().displayResults(errors);
        } else {
            String text = pctx.getAux();
            // Without a selection the whole script runs through executeScript.
            if (!this.hasSelection()) {
                this.executeScript();
            } else if (TextUtils.isBlank(text)) {
                MessageDialogs.showWarning(this.getShell(),
                        "Selection contains no executable commands",
                        "The selection you are attempting to execute contains no executable commands."
                );
            } else {
                this.getContext().submitCommand(pctx, true);
            }
        }
    }

    /**
     * Features go off only when the length crosses SIZE_LIMIT, 1,048,576 characters, and come back
     * when it drops to that or below. A document of 1,048,577 characters locks the editor and
     * shows the notice; deleting one character unlocks it and clears the notice. The flag keeps
     * repeated calls on the same side from locking again or showing the notice twice.
     */
    private void updateDegradedMode() {
        int length = this.getEditor().getDocument().getLength();
        if (this.degradedMode) {
            if (length <= SIZE_LIMIT) {
                this.unlockEditor();
                this.clearNotice(NoticeKind.SCRIPT_EDITOR_DEGRADES_ON_BIG_DOCUMENT);
                this.degradedMode = false;
            }
        } else if (length > SIZE_LIMIT) {
            this.lockEditor();
            String formatted = TextUtils.formatSize(SIZE_LIMIT);
            this.showNotice(NoticeKind.SCRIPT_EDITOR_DEGRADES_ON_BIG_DOCUMENT,
                    "The size of the script exceeds the limit of " + formatted + ". "
                            + "Some editor features such as auto-completion and syntax "
                            + "highlighting are not available."
            );
            this.degradedMode = true;
        }
    }

    @Override
    protected void onDocumentChanged() {
        this.modified = true;
        SwtHelper.asyncExecIfAlive(this, (Runnable) () -> {
            this.updateDegradedMode();
            this.getContext().flushHistory();
            this.updateItemStates();
        });
    }

    @Override
    protected void addToolBarItems(ToolBar toolBar) {
        BiFunction<String, Integer, String> labelFunction = this.formatShortcutLabel();

        ToolItem formatCodeButton = new ToolItem(toolBar, SWT.PUSH);
        formatCodeButton.setImage(IconRegistry.getIcon(IconKey.TextFormat));
        formatCodeButton.setToolTipText(labelFunction.apply("Format Code", SWT.MOD1 + SWT.MOD3 + 'L'));
        formatCodeButton.addSelectionListener(new FormatCodeToolListener(this));

        ToolItem indentCodeButton = new ToolItem(toolBar, SWT.PUSH);
        indentCodeButton.setImage(IconRegistry.getIcon(IconKey.TextIndent));
        indentCodeButton.setToolTipText(labelFunction.apply("Indent Code", (int) SWT.TAB));
        indentCodeButton.addSelectionListener(new IndentCodeToolListener(this));

        ToolItem unindentCodeButton = new ToolItem(toolBar, SWT.PUSH);
        unindentCodeButton.setImage(IconRegistry.getIcon(IconKey.TextIndentRemove));
        unindentCodeButton.setToolTipText(labelFunction.apply("Unindent Code", SWT.SHIFT | SWT.TAB));
        unindentCodeButton.addSelectionListener(new UnindentCodeToolListener(this));
    }

    @Override
    protected void configureToolItem(ToolItem saveItem) {
        BiFunction<String, Integer, String> labelFunction = this.formatShortcutLabel();
        saveItem.setToolTipText(labelFunction.apply("Save the current script",
                SWT.MOD1 + 'S'
        ));
    }

    @Override
    protected void configureSaveMenuItems(MenuItem saveItem, MenuItem saveAsItem) {
        saveItem.setText("Save the current script");
        saveAsItem.setText("Save the current script as...");
    }

    @Override
    protected void configureRunItem(ToolItem runItem) {
        BiFunction<String, Integer, String> labelFunction = this.formatShortcutLabel();
        runItem.setToolTipText(labelFunction.apply("Execute entire script",
                SWT.F5
        ));
        runItem.addSelectionListener(new ExecuteScriptToolListener(this));
    }

    @Override
    protected List createToolItems(ToolBar toolBar) {
        List<ToolItem> items = new ArrayList<>();

        ToolItem runAtCursorButton = new ToolItem(toolBar, SWT.PUSH);
        runAtCursorButton.setImage(IconRegistry.getIcon(IconKey.RunAtCursor));
        BiFunction<String, Integer, String> labelFunction = this.formatShortcutLabel();
        runAtCursorButton.setToolTipText(labelFunction.apply("Execute statement at cursor",
                SWT.F6
        ));
        runAtCursorButton.addSelectionListener(new ExecuteStatementToolListener(this));
        items.add(runAtCursorButton);

        runSelectionItem = new ToolItem(toolBar, SWT.PUSH);
        runSelectionItem.setImage(IconRegistry.getIcon(IconKey.RunSelection));
        runSelectionItem.setToolTipText(labelFunction.apply("Execute selection",
                SWT.F9
        ));
        runSelectionItem.addSelectionListener(new ExecuteSelectionToolListener(this));
        items.add(runSelectionItem);

        return items;
    }

    @Override
    void onShellStarted() {
        super.onShellStarted();
        this.applyEditorSettings();
        this.updateItemStates();
        this.resumeCompletion();
    }

    /**
     * Focus, text and selection changes each only refresh the item states.
     */
    void onFocusChanged() {
        this.updateItemStates();
    }

    void onTextChanged() {
        this.updateItemStates();
    }

    void onSelectionChanged() {
        this.updateItemStates();
    }

    /**
     * The formatter gets the full text and the caret offset and returns new text with a matching
     * caret offset. A null result or null text leaves the document untouched, and a null offset
     * keeps the caret the widget has after the text is replaced. The final setSelection collapses
     * any selection onto the caret.
     */
    final void formatCode() {
        ConsoleModel viewer = this.getEditor();

        StyledText textWidget = viewer.getViewer().getTextWidget();
        Pair<String, Integer> result = this.commandParser.format(viewer.getText(),
                textWidget.getCaretOffset()
        );

        if (result == null) {
            return;
        }

        String text = result.getFirst();
        Integer caretOffset = result.getSecond();
        if (text != null) {
            viewer.getDocument().set(text);
            if (caretOffset != null) {
                textWidget.setCaretOffset(caretOffset);
            }
            textWidget.setSelection(textWidget.getCaretOffset());
        }
    }

    /**
     * An empty selection, where x equals y (a caret at 12 gives (12, 12)), uses insertIndent; a
     * range such as (4, 30) uses indentLine.
     */
    final void indentCode() {
        ConsoleModel viewer = this.getEditor();
        StyledText textWidget = viewer.getViewer().getTextWidget();
        Point selectionRange = textWidget.getSelection();
        if (selectionRange == null || selectionRange.x == selectionRange.y) {
            TextIndenter.insertIndent(textWidget);
        } else {
            TextIndenter.indentLine(textWidget);
        }
    }

    /**
     * Uses the same x-equals-y test as indentCode: unindentSelection for an empty selection,
     * unindentBlock for a range.
     */
    final void unindentCode() {
        ConsoleModel viewer = this.getEditor();
        StyledText textWidget = viewer.getViewer().getTextWidget();
        Point selectionRange = textWidget.getSelection();
        if (selectionRange == null || selectionRange.x == selectionRange.y) {
            TextIndenter.unindentSelection(textWidget);
        } else {
            TextIndenter.unindentBlock(textWidget);
        }
    }

    /**
     * Toggles line comments with the // marker through CommentSupport.
     */
    final void commentCode() {
        ConsoleModel viewer = this.getEditor();
        StyledText textWidget = viewer.getViewer().getTextWidget();
        CommentSupport.toggleLineComment(textWidget, "//");
    }

    @Override
    protected void onVerifyKey(VerifyEvent event) {
        if (!event.doit) {
            return;
        }

        int modifierMask = event.stateMask
                & (SWT.MOD1 | SWT.MOD2 | SWT.MOD3 | SWT.MOD4);
        // MOD1+W is handled only when scripts are not allowed: after canClose agrees, openPath is
        // called with the editor's name and false.
        if (!this.getContext().allowsScripts()
                && event.keyCode == 'w' && modifierMask == SWT.MOD1) {
            event.doit = false;
            if (this.canClose()) {
                this.getContext().openPath(this.name, false);
            }
        } else if (event.keyCode == 'e' && modifierMask == SWT.MOD1) {
            event.doit = false;
            this.getContext().notifyChanged();
        } else if (event.keyCode == 'l' && modifierMask == (SWT.MOD1 | SWT.MOD3)) {
            event.doit = false;
            this.formatCode();
        } else if (event.keyCode == SWT.TAB && modifierMask == 0) {
            event.doit = false;
            this.indentCode();
        } else if (event.keyCode == SWT.TAB && modifierMask == SWT.MOD2) {
            event.doit = false;
            this.unindentCode();
        } else if ((event.keyCode == '/' && SWT.MOD1 == modifierMask)
                || (event.keyCode == '7' && modifierMask == (SWT.MOD1 | SWT.MOD2))) {
            event.doit = false;
            this.commentCode();
        } else if (event.keyCode == SWT.F5 && modifierMask == 0) {
            event.doit = false;
            this.executeScript();
        } else if (event.keyCode == SWT.F6 && modifierMask == 0) {
            event.doit = false;
            this.executeStatement();
        } else if (event.keyCode == SWT.F9 && modifierMask == 0) {
            event.doit = false;
            if (this.hasSelection()) {
                this.executeSelection();
            }
        } else if ((event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR)
                && modifierMask == SWT.MOD1) {
            event.doit = false;
            if (this.hasSelection()) {
                this.executeSelection();
            } else {
                this.executeStatement();
            }
        } else if ((event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR)
                && modifierMask == SWT.MOD2) {
            event.doit = false;
            this.executeSelection();
        }
    }

    @Override
    protected void onResult(HistoryItem item) {
        ConsoleModel viewer = this.getEditor();
        StyledText textWidget = viewer.getViewer().getTextWidget();
        Point selectionRange = textWidget.getSelectionRange();
        try {
            String text = item.toString();
            viewer.getDocument().replace(
                    selectionRange.x, selectionRange.y, text
            );
            viewer.selectRange(selectionRange.x, selectionRange.x + text.length());
        } catch (BadLocationException e) {
            Logger.error(e);
        }
    }

    public static String getSubordinateStateKey() {
        return "scriptEditor";
    }

    @Override
    public State getState() {
        ScriptEditorState state = new ScriptEditorState();
        this.saveEditorState(state);
        if (this.getDocumentText() != null) {
            state.put("content", this.getDocumentText());
        }
        state.put("caretOffset", this.getEditor()
                .getViewer().getTextWidget()
                .getCaretOffset()
        );

        if (this.name != null) {
            state.put("name", this.name);
        }
        if (this.file != null) {
            state.put("file", this.file.getAbsolutePath());
        }
        state.put("modified", this.modified);
        state.put("persisted", this.persisted);

        return state;
    }
}
