/*
 * A collapsible find-and-replace strip that hands counting, selecting and replacing of matches to
 * a SearchHost and keeps only the current match index and the match count. Its child rows are
 * built lazily on the first setBarVisible call; until then fields such as findText are null, so
 * several entry points test for that. Typing, the case box, the arrow buttons, key bindings and
 * menu items all lead into performSearch. It recounts when markDirty has flagged the text or
 * options as changed, and otherwise steps matchIndex around the known count. Showing and hiding
 * switch a height hint of zero so that the collapsed bar takes no room in its parent's GridLayout.
 */
package app.utils.gui;

import java.util.function.Predicate;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.Platform;
import app.utils.docsview.KeyBindingMap;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

public class FindReplaceBar extends Composite {
    /**
     * Receives every count, select and replace request; the listener classes in this package also
     * call it directly.
     */
    SearchHost host;
    Text findText;
    Text replaceText;
    Button caseButton;
    protected ToolBar navToolBar;
    protected Composite findRow;
    protected Composite navRow;
    protected ToolBar secondToolBar;
    protected Label countLabel;
    protected ToolBar closeToolBar;
    private Label matchLabel;
    private Composite replaceRow;
    private Composite replaceButtonRow;
    private GridData barLayoutData;
    private Button replaceButton;
    private Button replaceAllButton;
    /**
     * Zero-based position of the current match within matchCount; the label shows it plus one.
     */
    private int matchIndex = 0;
    /**
     * Result of the last host.countMatches call; while it is zero, the next search always
     * recounts.
     */
    private int matchCount = 0;
    private Color defaultBackground;
    private Color defaultForeground;
    /**
     * True when the next performSearch must recount and restart at match 0 instead of stepping;
     * starts true so the first search counts.
     */
    private boolean needsSearch = true;
    private KeyBindingMap keyBindings;

    public FindReplaceBar(Composite parent, int style, SearchHost host) {
        super(parent, style);

        this.host = host;
        // A height hint of 0, together with the bar being hidden, keeps it from taking space in
        // the parent until setBarVisible restores SWT.DEFAULT.
        barLayoutData = LayoutDataBuilder.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).hint(SWT.DEFAULT, 0).create();
        setLayoutData(barLayoutData);
        // Three columns: the find and replace rows each span the first two, and the navigation row
        // and the replace buttons sit in the third.
        setLayout(LayoutBuilder.fillDefaults().numColumns(3).equalWidth(false).spacing(5, 0).margins(0, 0).extendedMargins(5, 2, 2, 10).create());
        setVisible(false);

        registerColors();

        // The binding conditions that read findText or replaceText test isBarVisible first, so the
        // null fields are not touched before the rows exist.
        keyBindings = createKeyBindings();
    }


    @Override
    public void setForeground(Color color) {
        super.setForeground(color);
        // Child widgets exist only after the bar is first shown, so these calls can run while the
        // fields are still null.
        SwtHelper.setForegroundIfAlive(findRow, color);
        SwtHelper.setForegroundIfAlive(matchLabel, color);
        SwtHelper.setForegroundIfAlive(navRow, color);
        SwtHelper.setForegroundIfAlive(navToolBar, color);
        SwtHelper.setForegroundIfAlive(secondToolBar, color);
        SwtHelper.setForegroundIfAlive(countLabel, color);
        SwtHelper.setForegroundIfAlive(closeToolBar, color);
        SwtHelper.setForegroundIfAlive(caseButton, color);
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        // Covers the same widgets as setForeground so that both colours stay in step.
        SwtHelper.setBackgroundIfAlive(findRow, color);
        SwtHelper.setBackgroundIfAlive(matchLabel, color);
        SwtHelper.setBackgroundIfAlive(navRow, color);
        SwtHelper.setBackgroundIfAlive(navToolBar, color);
        SwtHelper.setBackgroundIfAlive(secondToolBar, color);
        SwtHelper.setBackgroundIfAlive(countLabel, color);
        SwtHelper.setBackgroundIfAlive(closeToolBar, color);
        SwtHelper.setBackgroundIfAlive(caseButton, color);
    }

    private void registerColors() {
        //black /yellow
        JFaceResources.getColorRegistry().put("match-foreground-color", new RGB(0, 0, 0));
        // ColorRegistry.put replaces any earlier value under the same key, so building several
        // bars leaves one entry per key.
        JFaceResources.getColorRegistry().put("match-background-color", new RGB(255, 243, 77));
    }

    private void createFindRow() {
        findRow = new Composite(this, SWT.NONE);
        // The find row holds the text field and the match label and spans two of the bar's three
        // columns.
        findRow.setLayout(PopupUtils.createGridLayout(2));
        findRow.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .span(2, 1)
                .grab(true, false)
                .create());

        findText = new Text(findRow, SWT.SEARCH | SWT.ICON_SEARCH);
        findText.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        findText.addKeyListener(new FindKeyAdapter(this));

        // Each edit marks the search dirty, so the DOWN direction is not applied: performSearch
        // recounts and lands on match 1.
        findText.addModifyListener(event -> {
            markDirty();
            search(findText.getText(), SWT.DOWN, caseButton.getSelection());
        });
        // Escape and Return are cancelled as traversals so that neither moves focus or triggers a
        // default button; Enter then reaches FindKeyAdapter as a key and runs the search binding.
        findText.addTraverseListener(event -> {
            if (event.detail == SWT.TRAVERSE_ESCAPE) {
                hide();
                // Marked dirty after hiding so that reopening recounts against fresh content.
                markDirty();
                event.doit = false;
            } else if (event.detail == SWT.TRAVERSE_RETURN) {
                event.doit = false;
            }
        });

        // Captured before any theming so that applyTheme can fall back to the native colours.
        defaultBackground = findText.getBackground();
        defaultForeground = findText.getForeground();

        matchLabel = new Label(findRow, SWT.NONE);

        // Navigation, case and close controls
        navRow = new Composite(this, SWT.NONE);
        // Five columns, one each for navToolBar, secondToolBar, the case box, countLabel and
        // closeToolBar, in creation order.
        navRow.setLayout(PopupUtils.createGridLayout(5));
        navRow.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());

        // Toolbar holding the previous/next buttons
        navToolBar = new ToolBar(navRow, SWT.FLAT);
        navToolBar.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).create());

        ToolItem prev = new ToolItem(navToolBar, SWT.PUSH);
        prev.setImage(IconRegistry.getIcon(IconKey.MoveUp));
        prev.setToolTipText("Find previous "
                + SwtHelper.keyCodeToString(Platform.isMac() ? SWT.SHIFT + SWT.MOD1 + 'G' : SWT.SHIFT + SWT.F3));
        prev.addSelectionListener(new PreviousSelectionListener(this));

        secondToolBar = new ToolBar(navRow, SWT.FLAT);
        secondToolBar.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).create());

        // This item goes into navToolBar, not secondToolBar, so both arrows share one toolbar.
        ToolItem next = new ToolItem(navToolBar, SWT.PUSH);
        next.setImage(IconRegistry.getIcon(IconKey.MoveDown));
        next.setToolTipText("Find next "
                + SwtHelper.keyCodeToString(Platform.isMac() ? SWT.MOD1 + 'G' : SWT.F3));
        next.addSelectionListener(new NextSelectionListener(this));

        caseButton = new Button(navRow, SWT.CHECK);
        caseButton.setText("Match &Case");
        caseButton.setSelection(false);
        caseButton.addSelectionListener(new CaseSelectionListener(this));

        countLabel = new Label(navRow, SWT.NONE);
        // countLabel grabs the spare width, which pushes the close button to the right end.
        countLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

        closeToolBar = new ToolBar(navRow, SWT.FLAT);
        ToolItem close = new ToolItem(closeToolBar, SWT.PUSH);
        close.setImage(IconRegistry.getIcon(IconKey.ClosePanel));
        close.addSelectionListener(new CloseSelectionListener(this));
    }

    private void createReplaceRow() {
        replaceRow = new Composite(this, SWT.NONE);
        // Laid out like findRow across two columns; replaceButtonRow takes the third column.
        replaceRow.setLayout(PopupUtils.createGridLayout(2));
        replaceRow.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .span(2, 1)
                .grab(true, false)
                .create());
        // The replace controls start hidden and collapsed; updateLayout shows them when replace
        // mode is requested.
        replaceRow.setVisible(false);

        replaceText = new Text(replaceRow, SWT.SEARCH);
        replaceText.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        replaceText.addKeyListener(new ReplaceKeyAdapter(this));
        // The traverse listener gives the replace field its own Escape handling and Tab order.
        replaceText.addTraverseListener(new ReplaceTraverseListener(this));

        replaceButtonRow = new Composite(this, SWT.NONE);
        replaceButtonRow.setLayout(LayoutBuilder.fillDefaults()
                .margins(0, 0)
                .extendedMargins(0, 0, 0, 0)
                .spacing(0, 5)
                .numColumns(2)
                .create());
        replaceButtonRow.setLayoutData(LayoutDataBuilder.swtDefaults().grab(false, false).align(SWT.FILL, SWT.CENTER).hint(SWT.DEFAULT, 0).create());
        replaceButtonRow.setVisible(false);

        replaceButton = new Button(replaceButtonRow, SWT.PUSH);
        replaceButton.setText("Replace");
        replaceButton.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        replaceButton.addSelectionListener(new ReplaceSelectionListener(this));

        replaceAllButton = new Button(replaceButtonRow, SWT.PUSH);
        replaceAllButton.setText("Replace all");
        replaceAllButton.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        replaceAllButton.addSelectionListener(new ReplaceAllSelectionListener(this));
    }

    protected void hide() {
        // Goes through showBar, so hiding also collapses the height and tells the host the bar is
        // closed.
        showBar(false, false);
    }

    public void focusFindText() {
        // Does nothing while hidden; selecting all lets new typing replace the previous search.
        if (isVisible()) {
            findText.setFocus();
            findText.selectAll();
        }
    }

    public void setBarVisible(boolean visible, boolean showReplace, boolean delayed) {
        // Redraw stays off until the finally block, so the parent repaints once, after the rows
        // exist and the layout has settled.
        getParent().setRedraw(false);
        // Only the first call builds the rows; later calls reuse them.
        if (SwtHelper.isWidgetNullOrDisposed(findRow)) {
            createFindRow();
            createReplaceRow();
        }
        try {
            if (visible) {
                // SWT.DEFAULT lets the layout give the bar its natural height.
                this.barLayoutData.heightHint = SWT.DEFAULT;
                // Host text replaces the field only when it is non-empty; otherwise the previous
                // search text stays.
                if (!host.getInitialText().isEmpty()) {
                    findText.setText(host.getInitialText());
                }
                setVisible(true);
                // The rows are sized before the search, because performSearch lays out the parent.
                updateLayout(showReplace);
                host.setBarOpen(true);
                // Marked dirty so the opening search recounts against the current content and
                // selects the first match.
                markDirty();
                search(getFindText(), SWT.NONE, caseButton.getSelection());
            } else {
                // Height 0 collapses the strip, and the layout call below reclaims the space.
                this.barLayoutData.heightHint = 0;
                setVisible(false);
                host.setBarOpen(false);
                getParent().layout(true, true);
            }
        } finally {
            getParent().setRedraw(true);
        }
    }

    public void showBar(boolean show, boolean showReplace) {
        setBarVisible(show, showReplace, true);
    }

    /**
     * GridLayout still gives space to invisible children, so the hidden replace rows also get
     * height 0. Vertical spacing and the bottom margin are set according to whether one row or two
     * are shown.
     */
    private void updateLayout(boolean replaceVisible) {
        // replaceRow's parent is the bar itself, so this changes the bar's own GridLayout.
        Composite myContainer = replaceRow.getParent();
        GridLayout layout = (GridLayout) myContainer.getLayout();
        GridData buttonRowData = (GridData) replaceButtonRow.getLayoutData();

        if (replaceVisible) {
            layout.verticalSpacing = SwtHelper.scaleY(2);
            layout.marginBottom = Platform.isMac() ? 0 : SwtHelper.scaleY(2);
            replaceRow.setVisible(true);
            ((GridData) replaceRow.getLayoutData()).heightHint = SWT.DEFAULT;
            replaceButtonRow.setVisible(true);
            buttonRowData.heightHint = SWT.DEFAULT;
        } else {
            layout.verticalSpacing = 0;
            layout.marginBottom = SwtHelper.scaleY(2);
            replaceRow.setVisible(false);
            ((GridData) replaceRow.getLayoutData()).heightHint = 0;
            replaceButtonRow.setVisible(false);
            buttonRowData.heightHint = 0;
        }
    }

    /**
     * Recounts without selecting anything: forceNew skips host.selectMatch and leaves matchIndex
     * at 0.
     */
    public void searchFromCurrent() {
        if (SwtHelper.isWidgetNullOrDisposed(findText)) {
            return;
        }
        performSearch(findText.getText(), SWT.NONE, caseButton.getSelection(), true);
    }

    protected void markDirty() {
        needsSearch = true;
    }

    protected void search(String text, int direction, boolean caseSensitive) {
        performSearch(text, direction, caseSensitive, false);
    }

    /**
     * With needsSearch or forceNew, matchIndex resets to 0 and the host recounts; otherwise UP and
     * DOWN step with wrap-around and NONE keeps the index. With 3 matches, UP from index 0 gives
     * floorMod(-1, 3) = 2, and DOWN from index 2 gives 0.
     */
    protected void performSearch(String text, int direction, boolean caseSensitive, boolean forceNew) {
        Composite parent = getParent();

        // Empty text clears the label and restores normal colours without asking the host to
        // count; matchCount keeps its previous value.
        if (text.isEmpty()) {
            matchLabel.setText("");
            host.setHasMatches(false);
            applyTheme();
            parent.layout(true, true);
            return;
        }

        // After a zero count there is nothing to step through, so a recount is forced.
        if (matchCount == 0) {
            needsSearch = true;
        }

        try {
            // Redraw stays off for the whole loop; finally restores it on the early return and on
            // exceptions.
            parent.setRedraw(false);
            // Searches again when the host could not select the current match
            do {
                if (needsSearch || forceNew) {
                    matchIndex = 0;
                    // The last argument tells the host whether the text or options changed; it is
                    // false when only forceNew triggered the count.
                    matchCount = host.countMatches(text, caseSensitive, needsSearch);
                    // Cleared so the loop ends unless the selection below fails.
                    needsSearch = false;
                } else if (matchCount > 0) {
                    if (SWT.UP == direction) {
                        matchIndex = Math.floorMod(matchIndex - 1, matchCount);
                    } else if (SWT.DOWN == direction) {
                        matchIndex = Math.floorMod(matchIndex + 1, matchCount);
                    }
                }

                // No matches: the label and error colours are set, the host is notified, and the
                // return still runs the finally block.
                if (matchCount == 0) {
                    matchLabel.setText("No matches");
                    findText.setBackground(Colors.errorBackground());
                    if (Platform.isWindows()) {
                        findText.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
                    }
                    host.onNoMatches();
                    parent.layout(true, true);
                    return;
                }

                // Restores the themed colours in case an earlier no-match result replaced them.
                applyTheme();
                matchLabel.setText("Match " + (matchIndex + 1) + " of " + matchCount);

                // With forceNew the loop only counts; otherwise a false from selectMatch marks the
                // count stale and the loop recounts from match 0.
                if (!forceNew) {
                    if (!host.selectMatch(matchIndex)) {
                        needsSearch = true;
                    }
                }

            } while (needsSearch);

            parent.layout(true, true);
        } finally {
            parent.setRedraw(true);
        }
    }

    private void applyTheme() {
        // Named theme colours are used, with the native colours captured in createFindRow as
        // fallbacks.
        findText.setBackground(Theme.getColor("secondary-background", defaultBackground));
        findText.setForeground(Theme.getColor("text", defaultForeground));
    }

    public String getFindText() {
        // Gives empty text before the rows exist or after disposal, so callers need no null check.
        if (SwtHelper.isWidgetNullOrDisposed(findText)) {
            return "";
        }
        return findText.getText();
    }

    public boolean isCaseSensitive() {
        // Reports case-insensitive until the case box exists.
        if (SwtHelper.isWidgetNullOrDisposed(caseButton)) {
            return false;
        }
        return caseButton.getSelection();
    }

    public boolean isBarVisible() {
        return isVisible();
    }

    public boolean hasSearchText() {
        // Visibility is checked first because findText exists only once the bar has been shown.
        return isBarVisible() && !findText.getText().isEmpty();
    }

    /**
     * Conditions are tested when a key is dispatched. Enter searches forward when the find field
     * has focus and replaces when the replace field has focus. Next and previous use MOD1+G on Mac
     * and F3 elsewhere, and the replace opener is bound only to work when host.canReplace is true.
     */
    private KeyBindingMap createKeyBindings() {
        KeyBindingMap result = new KeyBindingMap();
        result.bind(SWT.MOD1, 'f').perform(() -> {
            showBar(true, false);
            focusFindText();
        });

        // The main Enter key and the keypad Enter key are bound alike, here and for the replace
        // field.
        result.bindKey(SWT.CR).when((Predicate<Void>) v -> isBarVisible() && findText.isFocusControl()).perform(this::searchForward);
        result.bindKey(SWT.KEYPAD_CR).when((Predicate<Void>) v -> isBarVisible() && findText.isFocusControl()).perform(this::searchForward);

        result.bindKey(SWT.CR).when((Predicate<Void>) v -> isBarVisible() && replaceText.isFocusControl()).perform(this::replaceCurrent);
        result.bindKey(SWT.KEYPAD_CR).when((Predicate<Void>) v -> isBarVisible() && replaceText.isFocusControl()).perform(this::replaceCurrent);

        if (Platform.isMac()) {
            result.bind(SWT.MOD1, 'g').when((Predicate<Void>) v -> isBarVisible()).perform(this::searchForward);
            result.bind(SWT.MOD1 | SWT.SHIFT, 'g').when((Predicate<Void>) v -> isBarVisible()).perform(this::searchBackward);
        } else {
            result.bindKey(SWT.F3).when((Predicate<Void>) v -> isBarVisible()).perform(this::searchForward);
            result.bind(SWT.SHIFT, SWT.F3).when((Predicate<Void>) v -> isBarVisible()).perform(this::searchBackward);
        }
        result.bind(SWT.MOD1 | SWT.SHIFT, 'f').when((Predicate<Void>) v -> host.canReplace()).perform(() -> {
            showBar(true, true);
            focusFindText();
        });

        return result;
    }


    /**
     * Returns true when a binding consumed the key; the key adapters then cancel the event.
     */
    public boolean handleKey(int code, int state) {
        return keyBindings.dispatchKey(code, state);
    }

    public void searchForward() {
        if (SwtHelper.isWidgetNullOrDisposed(findText)) {
            return;
        }
        search(findText.getText(), SWT.DOWN, caseButton.getSelection());
    }

    public void searchBackward() {
        if (SwtHelper.isWidgetNullOrDisposed(findText)) {
            return;
        }
        search(findText.getText(), SWT.UP, caseButton.getSelection());
    }

    /**
     * The search inside recounts and selects match 0; the earlier index is then restored if it is
     * still in range. If the replaced text no longer matches, that index points at the following
     * match. Replacing index 1 of 5 leaves 4 matches and index 1; replacing index 4 of 5 leaves 4,
     * and since 4 > 3 the index wraps to 0.
     */
    final void replaceCurrent() {
        host.replaceAt(matchIndex, replaceText.getText());
        int prevIndex = matchIndex;
        markDirty();
        this.search(findText.getText(), SWT.NONE, caseButton.getSelection());
        if (matchCount > 0) {
            if (prevIndex > matchCount - 1) {
                matchIndex = 0;
            } else {
                matchIndex = prevIndex;
            }
            matchLabel.setText("Match " + (matchIndex + 1) + " of " + matchCount);
            // Selected again because the search above already selected match 0.
            host.selectMatch(matchIndex);
        }
    }

    /**
     * Adds a separator, then Find, then Replace only if the host can replace, then Find Next and
     * Find Previous, which stay disabled while the host reports no search text. The accelerators
     * shown match the key bindings, and the items open the bar through the host.
     */
    public void addMenuItems(Menu menu) {
        new MenuItem(menu, SWT.SEPARATOR);
        MenuItem findItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        findItem.setText("&Find");
        findItem.setAccelerator(SWT.MOD1 + 'F');
        findItem.setImage(IconRegistry.getIcon(IconKey.InTableSearch));
        findItem.addSelectionListener(new OpenFindListener(this));

        if (host.canReplace()) {
            MenuItem replaceItem = new AcceleratorMenuItem(menu, SWT.PUSH);
            replaceItem.setText("&Replace");
            replaceItem.setAccelerator(SWT.SHIFT + SWT.MOD1 + 'F');
            replaceItem.setImage(IconRegistry.getIcon(IconKey.Replace));
            replaceItem.addSelectionListener(new OpenReplaceListener(this));
        }

        AcceleratorMenuItem findNext = new AcceleratorMenuItem(menu, SWT.PUSH);
        findNext.setText("Find Next");
        findNext.setAccelerator(Platform.isMac() ? SWT.MOD1 + 'G' : SWT.F3);
        findNext.applyBlankIcon();
        findNext.addSelectionListener(new FindNextListener(this));
        findNext.setEnabled(host.hasSearchText());

        AcceleratorMenuItem findPrevious = new AcceleratorMenuItem(menu, SWT.PUSH);
        findPrevious.setText("Find Previous");
        findPrevious.setAccelerator(Platform.isMac() ? SWT.SHIFT + SWT.MOD1 + 'G' : SWT.SHIFT + SWT.F3);
        findPrevious.applyBlankIcon();
        findPrevious.addSelectionListener(new FindPreviousListener(this));
        findPrevious.setEnabled(host.hasSearchText());
    }

    public void paste() {
        // findText is null until the bar is first shown; the clipboard action applies only while
        // the field has focus.
        if (findText != null && findText.isFocusControl()) {
            findText.paste();
        }
    }

    public void copy() {
        if (findText != null && findText.isFocusControl()) {
            findText.copy();
        }
    }
}
