/*
 * Runs a find over a host view: each edit of the text or the case box, each button, Enter, F3 or
 * menu item calls search, which asks the host for the match count through findMatches and then
 * tells it which match to select through selectMatch. The bar keeps the count and the selected
 * index between calls, so Next and Previous step on from the last match instead of starting over.
 * It is built hidden and excluded from its parent's GridLayout; open and close toggle that through
 * showBar, and close also asks the host to refresh its results.
 */
package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

/**
 * A find bar below a view: a text, a case switch, previous/next buttons and the match status. It
 * finds through the view's {@link ViewComponent#findMatches} and selects with
 * {@link ViewComponent#selectMatch}. Hidden until opened.
 */
public class FindBar extends Composite {

    private final ViewComponent host;
    private final Text findText;
    private final Button caseButton;
    private final Label status;
    /**
     * matchCount is what the last findMatches call returned; matchIndex is the zero-based match
     * last selected, -1 when none.
     */
    private int matchCount;
    private int matchIndex = -1;

    public FindBar(Composite parent, int style, ViewComponent host) {
        super(parent, style);
        this.host = host;
        setLayout(new GridLayout(6, false));
        new Label(this, SWT.NONE).setText("Find:");
        findText = new Text(this, SWT.BORDER | SWT.SEARCH);
        findText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Resetting the index to -1 makes the forward search start at the first match, since (-1 +
        // 1) % count is 0.
        findText.addListener(SWT.Modify, e -> {
            matchIndex = -1;
            search(false, false);
        });
        // Enter searches forward, Shift+Enter backward.
        findText.addListener(SWT.DefaultSelection, e -> search((e.stateMask & SWT.SHIFT) != 0, false));
        findText.addListener(SWT.KeyDown, e -> {
            if (e.keyCode == SWT.ESC) {
                close();
            }
        });
        caseButton = new Button(this, SWT.CHECK);
        caseButton.setText("Match case");
        caseButton.addListener(SWT.Selection, e -> {
            matchIndex = -1;
            search(false, false);
        });
        Button previous = new Button(this, SWT.PUSH);
        previous.setText("Previous");
        previous.addListener(SWT.Selection, e -> search(true, false));
        Button next = new Button(this, SWT.PUSH);
        next.setText("Next");
        next.addListener(SWT.Selection, e -> search(false, false));
        status = new Label(this, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        // With exclude set the hidden bar takes no space in the parent's GridLayout; showBar later
        // casts this same layout data back to GridData.
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.exclude = true;
        setLayoutData(data);
        setVisible(false);
    }

    public String getFindText() {
        return findText.getText();
    }

    public boolean isCaseSensitive() {
        return caseButton.getSelection();
    }

    public boolean isOpen() {
        // isDisposed is checked first so that getVisible is never called on a disposed widget.
        return !isDisposed() && getVisible();
    }

    /** Open with a text to find. */
    public boolean isActive() {
        return isOpen() && !findText.getText().isEmpty();
    }

    public boolean isSearchActive() {
        return isActive();
    }

    /** Matches are highlighted while the bar is open with matches. */
    public boolean isHighlightActive() {
        return isActive() && matchCount > 0;
    }

    /**
     * Handles the find keys of the view (Ctrl/Cmd+F opens, F3 and Shift+F3 go to the next and
     * previous match, Escape closes); true when the key was one of them.
     */
    public boolean handlesKey(int keyCode, int stateMask) {
        // MOD1 is Ctrl, or Cmd on macOS; F3 only acts while there is a text to find.
        if (keyCode == 'f' && (stateMask & SWT.MOD1) != 0) {
            open();
            return true;
        }
        if (keyCode == SWT.F3 && isActive()) {
            search((stateMask & SWT.SHIFT) != 0, false);
            return true;
        }
        if (keyCode == SWT.ESC && isOpen()) {
            close();
            return true;
        }
        return false;
    }

    public void open() {
        if (!isOpen()) {
            // Only a non-empty, single-line selection of the host is taken as the starting text.
            String initial = host.getSelectionText();
            if (initial != null && !initial.isEmpty() && initial.indexOf('\n') < 0) {
                findText.setText(initial);
            }
            showBar(true);
        }
        // Focus and select-all run even when the bar is already open, so typing replaces the old
        // text.
        findText.setFocus();
        findText.selectAll();
    }

    public void close() {
        if (isOpen()) {
            showBar(false);
            // Dropping the index means the next open starts again from the first match.
            matchIndex = -1;
            host.refreshFindResults(false);
        }
    }

    private void showBar(boolean show) {
        ((GridData) getLayoutData()).exclude = !show;
        setVisible(show);
        getParent().layout(true, true);
    }

    /**
     * Finds the matches and selects the next (or previous) one; with keepSelection the current
     * match stays selected.
     */
    public void search(boolean backward, boolean keepSelection) {
        if (findText.getText().isEmpty()) {
            matchCount = 0;
            matchIndex = -1;
            // The host still gets the empty text, with the counts reset here, rather than the call
            // being skipped; the third argument is always the opposite of the case flag.
            host.findMatches("", isCaseSensitive(), !isCaseSensitive());
            updateStatus();
            return;
        }
        matchCount = host.findMatches(findText.getText(), isCaseSensitive(), !isCaseSensitive());
        if (matchCount == 0) {
            matchIndex = -1;
        } else if (keepSelection && matchIndex >= 0) {
            matchIndex = Math.min(matchIndex, matchCount - 1);
        } else if (backward) {
            // Backward wraps from the first match, or from none, to the last: with 5 matches,
            // index 0 or -1 gives 4.
            matchIndex = matchIndex <= 0 ? matchCount - 1 : matchIndex - 1;
        } else {
            // Forward wraps past the end: with 5 matches, index 4 gives (4 + 1) % 5 = 0.
            matchIndex = (matchIndex + 1) % matchCount;
        }
        if (matchIndex >= 0) {
            host.selectMatch(matchIndex);
        }
        updateStatus();
    }

    /** Shows the bar with the status of the last search. */
    public void showResults() {
        if (!isOpen()) {
            showBar(true);
        }
        updateStatus();
    }

    public void updateStatus() {
        if (findText.getText().isEmpty()) {
            status.setText("");
        } else if (matchCount == 0) {
            status.setText("No matches");
        } else {
            // Shown one-based, so index 0 of 5 reads 1 of 5.
            status.setText((matchIndex + 1) + " of " + matchCount);
        }
        layout(true);
    }

    /** Adds Find, Find Next and Find Previous to the menu. */
    public void fillMenu(Menu menu) {
        MenuItem find = new MenuItem(menu, SWT.PUSH);
        find.setText("Find...");
        find.addListener(SWT.Selection, e -> open());
        MenuItem next = new MenuItem(menu, SWT.PUSH);
        next.setText("Find Next");
        // The enabled state is read once, when the menu is filled, so the menu must be filled
        // again before each showing for it to stay current.
        next.setEnabled(isActive());
        next.addListener(SWT.Selection, e -> search(false, false));
        MenuItem previous = new MenuItem(menu, SWT.PUSH);
        previous.setText("Find Previous");
        previous.setEnabled(isActive());
        previous.addListener(SWT.Selection, e -> search(true, false));
    }
}
