/*
 * Console page in which shell output and the live input prompt share one ShellOutput editor. Shell
 * lifecycle callbacks write the welcome text, the last output and each new prompt, and switch
 * editability and the undo manager between running and idle. They also show or hide notices. Input
 * history is a list whose entry 0 is the anchor for the current prompt; the arrow keys move
 * historyIndex through it, and a browsed entry shows greyed out until an edit or a run promotes it
 * to the anchor. While browsing, getCurrentRegion returns null, so the base class sees no input,
 * and page state is saved through ShellTerminalState and restored by getOrCreate.
 */
package t3.eldanex.app.shell;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.history.HistoryItem;
import t3.eldanex.license.notice.NoticeKind;
import t3.utils.Platform;
import t3.utils.gui.theming.Theme;
import t3.utils.mongo.schema.QueryAnalyzer;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.m.console.ConsoleModel;

import t3.eldanex.shell.IntelliShellController;
import t3.eldanex.shell.ShellEditorPanel;
import t3.eldanex.shell.ShellTabListener;
import t3.eldanex.shell.TabLevel;
import t3.eldanex.shell.ShellOutput;
/**
 * Shell Terminal Page Content.
 */
public class ShellTerminal extends ShellEditorPanel
    implements ShellTabListener, ArchiveImportPage {

    /**
     * loadHistory can fill the list to MAX_HISTORY + 1 (anchor plus 50 entries); addHistorySlot
     * trims it back to MAX_HISTORY.
     */
    private static final int MAX_HISTORY = 50;

    /* Previous input */
    private List history;
    /**
     * Set by saveCaretState: the input text and the caret position relative to the start of the
     * input. Both are restored once, on the next idle, and then cleared.
     */
    private String savedText;
    private int savedCaretOffset;

    /* Current position in jump list */
    private int historyIndex;

    /* Runs the input once the shell has started (set by setAutoRun) */
    private boolean autoRun;

    /* Set while a history entry replaces the input */
    private boolean replacingInput;

    /**
     * Colour that updateHighlight uses to paint a browsed history entry; falls back to dark grey
     * when the theme does not define it.
     */
    private final Color inactiveTextColor = Theme.getColor("editor.inactive-text", getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));

    private static final String TYPE_NAME = "ShellTerminal";


    /* ---------------------------------------------------------
     * PUBLIC API
     * --------------------------------------------------------- */
    public static ShellTerminal getOrCreate(CTabFolder parent, IntelliShellController controller) {
        // The parent and controller are passed as named parameters so a restored page can be built
        // by the (ShellTerminalState, StateParams) constructor.
        StateParams p = new StateParams(
            "parent", parent,
            "controller", controller
        );

        ShellTerminal page = ArchiveImportPage.restore(ShellTerminal.class, p);
        if (page != null) return page;

        // Only a freshly built page gets initialize(); a restored page is returned as it is.
        page = new ShellTerminal(parent, controller);
        page.initialize();
        return page;
    }

    public ShellTerminal(Composite parent, IntelliShellController controller) {
        super(parent, controller, true, 0);

        loadHistory();
        refreshElevateItem();
        updateItemStates();
    }

    public ShellTerminal(ShellTerminalState shellState, StateParams p) {
        this((Composite) p.get("parent"), (IntelliShellController) p.get("controller"));

        restoreState(shellState);

        // The input saved by getState is parked as the script name, so onShellStarted puts it into
        // the first prompt.
        String content = (String) shellState.get("content");
        if (content != null) {
            setScriptName(content);
        }
    }

    /* ---------------------------------------------------------
     * SHELL EVENTS
     * --------------------------------------------------------- */
    @Override
    public void onShellStarted() {
        // The order matters: the editor is reset before the welcome text and last output are
        // written, the prompt comes next, and only then is pending input inserted and, when
        // autoRun is set, submitted.
        showTextCursor();

        hideAllNotices();
        hideTruncatedNotice();
        applyEditorSettings();

        resetEditorSilently();

        enableToolbar();

        writeWelcome();
        writeLastOutput();

        clearSavedState();
        writePrompt(true);

        // The pending input is cleared after use, so a later restart does not insert it again.
        String runNext = getScriptName();
        if (runNext != null) {
            setInput(runNext);
            setScriptName(null);
        }
        if (autoRun) {
            autoRun = false;
            submitPrompt();
        }
    }

    @Override
    public void onShellTerminated() {
        // Don't detach output when shell is gracefully restarting
        //
        if (getContext().isRestarting())
            return;

        // Ends the prompt and makes the editor read-only; a graceful restart skips this and the
        // notice.
        detachOutput();

        showTerminatedNotice();
    }

    @Override
    public void onShellRunning() {
        hideAllNotices();
        hideTruncatedNotice();

        // While a command runs the prompt is closed and undo is disconnected, so neither typing
        // nor undo can touch the output.
        showWaitCursor();

        detachOutput();
    }

    @Override
    public void onShellIdle() {
        showTextCursor();

        // Ignore if not yet running
        if (!getContext().isRunning()) {
            return;
        }

        hideAllNotices();

        // The caret jumps to the new prompt only when the query builder is hidden.
        writePrompt(!isQueryBuilderVisible());

        updateItemStates();

        // Attach output model
        ShellOutput output = (ShellOutput) getEditor();
        output.setEditable(true);

        SourceViewer viewer = output.getViewer();
        // Undo is reconnected and reset, so the history starts empty for the new prompt and cannot
        // undo into earlier output.
        viewer.getUndoManager().connect(viewer);
        viewer.getUndoManager().reset();

        restoreCaretState();
    }

    @Override
    public void onResult(HistoryItem h) {
        setInput(h.toString());
    }

    @Override
    public void applyCurrentQuery(boolean useLimit) {
        ShellOutput output = (ShellOutput) getEditor();
        // A negative edit start means there is no input region, so nothing is submitted.
        if (output.getEditStart() < 0) return;

        // Only when there is an input region
        //
        super.applyCurrentQuery(useLimit);
    }

    @Override
    public void toggleQueryBuilder() {
        // Leaving history browsing first promotes the shown entry to the live prompt, because
        // getCurrentRegion returns null while browsing.
        if (isHistoryBrowsing()) {
            onEditorModified();
        }
        super.toggleQueryBuilder();
    }

    public void moveCaretToEnd() {
        ShellOutput output = (ShellOutput) getEditor();
        output.moveCaretToEnd();
    }

    final void submitPrompt() {
        // Enter, MOD1+Enter, the run button and the menu item all go through here with useLimit
        // false.
        applyCurrentQuery(false);
    }

    public void saveCaretState() {
        ShellOutput output = (ShellOutput) getEditor();

        savedText = getDocumentText();
        savedCaretOffset = output.getCaretInputOffset();
    }

    private void restoreCaretState() {
        // A blank snapshot is left untouched and no input is replaced.
        if (StringUtils.isBlank(savedText)) return;

        setInput(savedText);

        ShellOutput output = (ShellOutput) getEditor();
        StyledText text = output.getViewer().getTextWidget();

        // Example: edit start 200 with saved offset 5 puts the caret at 205, but only when that
        // lies within the widget's character count.
        int offset = output.getEditStart() + savedCaretOffset;
        if (offset >= 0 && offset <= text.getCharCount()) {
            text.setCaretOffset(offset);
        }

        clearSavedState();
    }

    private void clearSavedState() {
        savedText = null;
        savedCaretOffset = 0;
    }

    /**
     * Back to an empty prompt: leaves history browsing and drops the saved and typed input.
     */
    public void reset() {
        historyIndex = 0;
        clearSavedState();
        // The input is cleared only when a prompt exists, since there is nothing to clear
        // otherwise.
        if (((ShellOutput) getEditor()).getEditStart() >= 0) {
            clearInput();
        }
    }

    /**
     * When set, the input is run as soon as the shell has started.
     */
    public void setAutoRun(boolean autoRun) {
        this.autoRun = autoRun;
    }

    /**
     * Empties the prompt's input.
     */
    public void clearInput() {
        setInput("");
    }

    public void setInput(String command) {
        // The caret goes to the end of the new input. Example: "db.x" places it at edit start + 4.
        insertInput(command, command.length());
    }

    /**
     * caretOffset counts from the start of the input. Completion is suspended before the
     * replacement, and the range from the prompt start is revealed.
     */
    private void insertInput(String command, int caretOffset) {
        suspendCompletion();

        ShellOutput output = (ShellOutput) getEditor();

        output.replaceInput(command);
        output.scheduleScrollToEnd(false);

        // Focus at caret position
        int offset = output.getEditStart() + caretOffset;
        int min = output.getPromptStart();
        output.getViewer().revealRange(min, offset);

        // Reset selection
        output.selectOffset(offset, true);
        // Runs last, so a history entry set during browsing is painted inactive right away.
        updateHighlight();
    }

    @Override
    public void clearOutput() {
        resetEditorSilently();
    }

    public void scheduleScrollToEnd(boolean onAdjacentLine) {
        ShellOutput output = (ShellOutput) getEditor();
        output.scheduleScrollToEnd(onAdjacentLine);
    }

    @Override
    public ShellOutput getOutput() {
        return (ShellOutput) getEditor();
    }

    /* ---------------------------------------------------------
     * EVENT HANDLING
     * --------------------------------------------------------- */
    @Override
    public void onOutput(List lines) {
        // A null list is taken as the shell having stopped producing output, which shows the
        // frozen notice; any real lines hide it again.
        if (lines != null) {
            if (isFrozenNoticeShown()) {
                hideFrozenNotice();
            }

            // Append line entries
            boolean truncated = getOutput().appendLines(lines, false);
            // appendLines reports truncation, and the notice is shown only once until it is
            // hidden.
            if (truncated && !isTruncatedNoticeShown()) {
                showTruncatedNotice();
            }
        } else {
            if (!isFrozenNoticeShown()) {
                showFrozenNotice();
            }
        }
    }

    private void detachOutput() {
        ShellOutput output = (ShellOutput) getEditor();
        output.endPrompt();
        output.setEditable(false);
        updateItemStates();

        SourceViewer viewer = output.getViewer();
        // Reset before disconnecting, so no undo steps survive into the next prompt.
        viewer.getUndoManager().reset();
        viewer.getUndoManager().disconnect();
    }

    private void writePrompt(boolean scrollToEnd) {
        // The session name serves as the prompt text.
        String promptText = getContext().getSessionName();
        if (promptText == null) {
            // Fall back to a default prompt
            promptText = "> ";
        }

        ShellOutput output = (ShellOutput) getEditor();
        output.writeCommand(promptText);

        if (scrollToEnd) {
            output.moveCaretToEnd();
        }

        // Every prompt gets a fresh empty history anchor, after the prompt text has been written.
        addHistorySlot();
        updateItemStates();
    }

    private void writeLastOutput() {
        ShellOutput output = (ShellOutput) getEditor();
        output.addLineEntry("output");
        output.appendOutput("\n");
        output.appendText(getContext().getLastOutput().getText(), false);
    }

    private void writeWelcome() {
        String welcome = buildWelcomeText();
        ShellOutput output = (ShellOutput) getEditor();
        output.addLineEntry("welcome");
        output.appendText(welcome, false);
    }

    private void showTruncatedNotice() {
        showNotice(NoticeKind.SHELL_LINES_TRUNCATED,
            "Some output lines with more than 64000 characters have been truncated in the text output.");
    }

    private void hideTruncatedNotice() {
        clearNotice(NoticeKind.SHELL_LINES_TRUNCATED);
    }

    private boolean isTruncatedNoticeShown() {
        return hasNotice(NoticeKind.SHELL_LINES_TRUNCATED);
    }

    private void showFrozenNotice() {
        showNotice(NoticeKind.SHELL_PROCESS_SEEMS_FROZEN,
            "DataDesk hasn't seen output " +
                "from the MongoDB Shell for a while. It might have frozen. " +
                "<a href=\"studio3t-action://restart-shell\">Click here</a> " +
                "to restart it.");
    }

    private void hideFrozenNotice() {
        clearNotice(NoticeKind.SHELL_PROCESS_SEEMS_FROZEN);
    }

    private boolean isFrozenNoticeShown() {
        return hasNotice(NoticeKind.SHELL_PROCESS_SEEMS_FROZEN);
    }

    private void showTerminatedNotice() {
        showNotice(NoticeKind.SHELL_PROCESS_HAS_TERMINATED,
            "The MongoDB Shell has terminated. " +
                "<a href=\"studio3t-action://restart-shell\">Click here</a> " +
                "to restart it.");
    }

    private void hideTerminatedNotice() {
        clearNotice(NoticeKind.SHELL_PROCESS_HAS_TERMINATED);
    }

    private void showInterruptNotice() {
        showNotice(NoticeKind.SHELL_INTERRUPT_REQUESTED,
            "<a href=\"studio3t-action://restart-shell\">Click here</a> to restart the shell.");
    }

    private boolean isInterruptNoticeShown() {
        return hasNotice(NoticeKind.SHELL_INTERRUPT_REQUESTED);
    }

    private void hideInterruptNotice() {
        clearNotice(NoticeKind.SHELL_INTERRUPT_REQUESTED);
    }

    @Override
    protected void onStateChanged() {
        if (!isDisposed()) {
            updateItemStates();
        }
    }

    private void hideAllNotices() {
        hideFrozenNotice();
        hideTerminatedNotice();
        hideInterruptNotice();
    }

    @Override
    protected void onEditorMessage(String action) {
        // The action is the target of a notice link; "restart-shell" matches the links built in
        // the notice methods.
        if ("restart-shell".equals(action)) {
            hideAllNotices();
            getContext().restartShell();
        }
    }

    private String buildWelcomeText() {
        String text = "";
        text += "// ============================ INTELLISHELL ================================\n";
        text += "// Commands and scripts will be executed on your configured MongoDB Shell.\n";
        text += "// \n";
        text += "// On top, IntelliShell adds some powerful tools to the regular shell:\n";
        text += "//   - TAB opens a convenient code auto completion popup\n";
        text += "//   - ENTER executes a command, SHIFT-ENTER inserts a new line\n";
        text += "//   - ARROW-UP and ARROW-DOWN walks through the command history\n";
        text += "//   - Run Shell Queries via DataDesk, for full access to query results\n";
        // Shows the Command-key glyph on macOS and CTRL+E elsewhere.
        text += "//   - " + (Platform.isMac() ? "\u2318E" : "CTRL+E") + " switches to the most recent script editor tab and back\n";
        text += "// --------------------------------------------------------------------------\n";
        return text;
    }

    /* ---------------------------------------------------------
     * STATE EVENTS
     * --------------------------------------------------------- */
    public static String getSubordinateStateKey() {
        return "shellTerminal";
    }

    @Override
    public State getState() {
        ShellTerminalState s = new ShellTerminalState();
        saveEditorState(s);

        // Only the prompt's input text is stored, under "content"; the output is not part of the
        // state.
        if (getDocumentText() != null) {
            s.put("content", getDocumentText());
        }

        return s;
    }

    /* ---------------------------------------------------------
     * KEYBOARD LISTENER
     * --------------------------------------------------------- */
    @Override
    protected void onVerifyKey(VerifyEvent event) {
        // A key already cancelled by another listener is left alone.
        if (event.doit == false) return;

        ShellOutput output = (ShellOutput) getEditor();

        // Relevant modifier keys
        //
        final int modifiers = SWT.MOD1
            | SWT.SHIFT
            | SWT.MOD3
            | SWT.MOD4;

        // Only these modifier bits count, so the plain-key tests (keyState == 0) ignore other
        // state bits such as mouse buttons.
        int keyState = event.stateMask & modifiers;

        // ESC is swallowed while the shell is busy and a restart link is offered; the next
        // non-control key removes the notice.
        if (event.keyCode == SWT.ESC && getContext().isBusy()) {
            event.doit = false;
            showInterruptNotice();
        } else if (!Character.isISOControl((char) event.keyCode)) {
            // Text input, so hide ESC notice if shown
            if (isInterruptNoticeShown()) {
                hideInterruptNotice();
            }
        }

        // MOD1+E shortcut
        //
        if (event.keyCode == 'e' && keyState == SWT.MOD1) {
            event.doit = false;
            getContext().updateStatus();

        } else if (output.isCaretInInput()) {

            if (event.keyCode == SWT.ARROW_UP && keyState == 0) {
                // UP ARROW
                if (isHistoryBrowsing() || output.isCaretOnFirstLine()) {
                    // Go up in history
                    event.doit = false;
                    navigateHistoryUp();
                } else if (output.isCaretOnSecondLine()) {

                    // Jump to start of input if the caret would land inside the prompt
                    int visibleSecond = output.getVisualColumn(output.getCaretOffset());
                    int edit = output.getEditStart();
                    int visibleFirst = output.getVisualColumn(edit);
                    // Example: the prompt "> " puts the edit start at visual column 2, and a caret
                    // at column 0 on the second line gives 0 < 2, so the caret goes to the input
                    // start instead of into the prompt text.
                    if (visibleSecond < visibleFirst) {
                        event.doit = false;
                        output.selectOffset(edit, true);
                    }
                }
            } else if (event.keyCode == SWT.ARROW_DOWN && keyState == 0) {
                // DOWN ARROW
                if (isHistoryBrowsing() || output.isCaretOnEndLine()) {
                    // Go down in history
                    event.doit = false;
                    navigateHistoryDown();
                }
            } else if (event.keyCode == SWT.ARROW_LEFT && keyState == 0) {
                // LEFT ARROW
                if (isHistoryBrowsing()) {
                    // Leave history browsing
                    onEditorModified();
                }
                // Do not allow caret into prompt
                if (output.getCaretInputOffset() == 0) {
                    // At input offset 0 a left move would enter the prompt, so it is blocked.
                    event.doit = false;
                }
            } else if (event.keyCode == SWT.ARROW_RIGHT && keyState == 0) {
                // RIGHT ARROW
                if (isHistoryBrowsing()) {
                    // Leave history browsing
                    onEditorModified();
                }
                if (output.getCaretOffset() == output.getEditEnd()) {
                    // The caret cannot move right past the end of the input.
                    event.doit = false;
                }
            } else if ((event.keyCode == SWT.CR ||
                event.keyCode == SWT.KEYPAD_CR) && keyState == 0) {
                // ENTER
                event.doit = false;
                // Enter is consumed and submits the input; Shift+Enter matches neither branch, so
                // the widget inserts a newline.
                submitPrompt();
            } else if ((event.keyCode == SWT.CR ||
                event.keyCode == SWT.KEYPAD_CR) && keyState == SWT.MOD1) {
                event.doit = false;
                submitPrompt();
            }
        }
    }


    /* ---------------------------------------------------------
     * PAGE ACTIONS
     * --------------------------------------------------------- */
    @Override
    protected boolean save() {
        // Save writes the whole editor text, output and prompts included, as text; saveAs writes
        // only the prompt input as a script. A cancelled dialog returns false.
        FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
        dialog.setText(getSaveLabel());
        dialog.setFilterExtensions(new String[]{"*.txt", "*.*"});
        dialog.setFilterNames(new String[]{"Text Files (*.txt)", "All Files (*.*)"});
        dialog.setOverwrite(true);

        String path = dialog.open();
        if (path == null) {
            return false;
        }

        ShellOutput output = (ShellOutput) getEditor();
        String shellContent = output.getText();
        return writeScript(new File(path), shellContent);
    }

    @Override
    protected String getSaveLabel() {
        return "Save Shell Content As ...";
    }

    @Override
    protected boolean saveAs() {
        FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
        dialog.setText(getSaveAsLabel());
        dialog.setFilterExtensions(new String[]{"*.js", "*.*"});
        dialog.setFilterNames(new String[]{"JavaScript Files (*.js)", "All Files (*.*)"});
        dialog.setOverwrite(true);

        String path = dialog.open();
        if (path == null) {
            return false;
        }

        String text = getDocumentText();
        return writeScript(new File(path), text);
    }

    @Override
    protected String getSaveAsLabel() {
        return "Save Prompt Content As ...";
    }

    @Override
    protected void addToolBarItems(ToolBar toolbar) {
        // Add nothing.
    }

    @Override
    protected void configureToolItem(ToolItem item) {
        final int mod = SWT.MOD1;
        // mod + 'S' combines the modifier mask with the key character into one accelerator value
        // for the label.
        item.setToolTipText(formatShortcutLabel().apply("Save the current shell as ...", mod + 'S'));
    }

    @Override
    protected void configureSaveMenuItems(MenuItem saveItem, MenuItem saveAsItem) {
        saveItem.setText("Save the complete shell as ...");
        saveAsItem.setText("Save the current prompt as ...");
    }

    /* Configure the Execute button */
    @Override
    protected void configureRunItem(ToolItem item) {
        item.setToolTipText("Execute prompt (ENTER)");
        item.setData("@@_3T_COMPONENT_ID_@@", "RUN_INTELLISHELL_SCRIPT_BUTTON");
        item.addSelectionListener(new RunButtonListener(this));
    }

    @Override
    protected List createToolItems(ToolBar toolbar) {
        return Collections.emptyList();
    }

    /* ---------------------------------------------------------
     * IMPLEMENTATION
     * --------------------------------------------------------- */
    @Override
    protected String getDocumentText() {
        return ((ShellOutput) getEditor()).getInputText();
    }

    /**
     * The region runs from edit start to edit end; it is null when either is negative or while a
     * history entry is shown.
     */
    @Override
    protected IRegion getCurrentRegion() {
        ShellOutput output = (ShellOutput) getEditor();
        int start = output.getEditStart();
        if (start < 0) {
            return null;
        }
        int end = output.getEditEnd();
        if (end < 0) {
            return null;
        }
        // No input region while browsing the history
        if (isHistoryBrowsing()) {
            return null;
        }
        return new Region(start, end - start);
    }

    @Override
    protected ConsoleModel createEditor(Composite parent) {
        return createShellOutput(parent);
    }

    protected ShellOutput createShellOutput(Composite parent) {
        ShellOutput output = new ShellOutput(parent, SWT.BORDER);

        // Leave history browsing on edits
        output.getViewer().getTextWidget().addModifyListener(event -> {
            if (!replacingInput) {
                onEditorModified();
            }
        });

        // Register context menu listener for adding our custom items
        Menu menu = output.getContextMenu();
        menu.addMenuListener(new ExecuteMenuListener(this, menu));

        return output;
    }

    @Override
    protected QueryAnalyzer getQueryTarget() {
        return getContext().getCompletions();
    }

    private void navigateHistoryUp() {
        // Starting from the live prompt, the anchor is overwritten with the typed input so
        // stepping back down restores it. Example: ["", "a", "b"] with "x" typed becomes ["x",
        // "a", "b"]; up shows "a", up again shows "b", and a further up stops at the last entry.
        if (historyIndex == 0) {
            // Update anchor
            history.remove(0);
            history.add(0, getDocumentText());
        }

        // Walk up history list
        if (historyIndex < history.size() - 1) {
            historyIndex++;
            showHistoryEntry();
        }
    }

    private void navigateHistoryDown() {
        // At index 0 the live prompt is already shown, so there is nothing below it.
        if (historyIndex == 0)
            // Don't manipulate current prompt
            return;

        // Walk back down to original position
        historyIndex--;
        showHistoryEntry();
    }

    private void showHistoryEntry() {
        // The flag is reset in finally even if setInput fails, so later edits still end browsing.
        replacingInput = true;
        try {
            setInput((String) history.get(historyIndex));
        } finally {
            replacingInput = false;
        }
    }

    private void updateHighlight() {
        ShellOutput output = (ShellOutput) getEditor();
        SourceViewer viewer = output.getViewer();
        int min = output.getEditStart();
        int max = output.getEditEnd();

        // Index 0 invalidates the input range to restore normal colouring; a browsed entry is
        // painted in the inactive colour.
        if (historyIndex == 0) {
            viewer.invalidateTextPresentation(min, max - min);
        } else {
            output.setRangeForeground(inactiveTextColor, min, max);
        }
    }

    private void loadHistory() {
        List<HistoryItem> list = new ArrayList<>(TabLevel.getInstance().getItems());
        // The items are reversed before the first MAX_HISTORY are taken, and the empty anchor goes
        // in at index 0 ahead of them.
        Collections.reverse(list);

        List entries = list.subList(0, Math.min(list.size(), MAX_HISTORY)).stream()
            .map(HistoryItem::toString)
            .collect(Collectors.toList());

        // Construct list
        history = new LinkedList();
        history.add(0, "");
        history.addAll(entries);

        // Reset jump list
        historyIndex = 0;
    }

    @Override
    protected void beforeRun() {
        // Store the current prompt as history anchor
        history.remove(0);

        String commandText = getDocumentText();
        history.add(0, commandText);
        historyIndex = 0;

        updateHighlight();
    }

    private boolean isHistoryBrowsing() {
        return (historyIndex != 0);
    }

    private void onEditorModified() {
        if (isHistoryBrowsing()) {
            beforeRun();
        }
    }

    private void addHistorySlot() {
        // An anchor that is already empty, as after submitting an empty prompt, gets no second
        // slot.
        if (!history.isEmpty() && ((String) history.get(0)).isEmpty()) {
            return;
        }

        // Add one slot per insert
        history.add(0, "");

        // Avoid duplicate lines
        if (history.size() > 2 && ((String) history.get(1)).equals(history.get(2))) {
            history.remove(1);
        }

        // Keep constant max size
        while (history.size() > MAX_HISTORY) {
            // Oldest entries are dropped from the tail.
            history.remove(history.size() - 1);
        }
    }

}
