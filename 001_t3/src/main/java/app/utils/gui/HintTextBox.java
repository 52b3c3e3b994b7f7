package app.utils.gui;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.ConsumerDropTarget;
import t3.utils.gui.theming.Theme;

/**
 * A text box that shows a grey hint while it is empty and has no focus. The hint is never part of
 * the value.
 */
public class HintTextBox extends Composite {

    private final Text text;
    private final String hint;
    private boolean showingHint;
    /**
     * True while the box swaps the hint and the value itself, so modify listeners added here
     * ignore those changes.
     */
    private boolean changing;
    private Color normalForeground;
    private final Color hintColor;

    public HintTextBox(Composite parent, String hint) {
        this(parent, hint, SWT.BORDER);
    }

    public HintTextBox(Composite parent, String hint, int style) {
        super(parent, SWT.NONE);
        this.hint = hint;
        setLayout(new FillLayout());
        // SINGLE is always added, so the box holds one line whatever style is passed.
        text = new Text(this, style | SWT.SINGLE);
        // The caller's color is saved before the hint color replaces it, so it can be restored.
        normalForeground = text.getForeground();
        hintColor = Theme.getColor("text-placeholder", ColorUtils.getColor(127, 127, 127));
        showHint();
        text.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                // The hint is cleared silently on focus, so the user types into an empty box.
                if (showingHint) {
                    changing = true;
                    text.setText("");
                    text.setForeground(normalForeground);
                    showingHint = false;
                    changing = false;
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
                // On focus loss an empty box shows the hint again; a typed value stays.
                if (text.getText().isEmpty()) {
                    showHint();
                }
            }
        });
        // handleTraverse always runs before onTraverse.
        text.addTraverseListener(e -> {
            handleTraverse(e);
            onTraverse(e);
        });
    }

    private void showHint() {
        changing = true;
        // The flag is set before the text, so a listener on the raw Text that reads getValue sees
        // empty, not the hint.
        showingHint = true;
        text.setForeground(hintColor);
        // A null hint leaves the box blank, but it still counts as showing the hint.
        text.setText(hint == null ? "" : hint);
        changing = false;
    }

    /** Called on a traversal key in the box; does nothing unless overridden. */
    public void handleTraverse(TraverseEvent event) {
    }

    /** Called on a traversal key in the box, after {@link #handleTraverse}; does nothing unless overridden. */
    public void onTraverse(TraverseEvent event) {
    }

    /** The text typed, empty when the box is empty or shows its hint. */
    public Optional<String> getValue() {
        // A disposed box also gives empty. Typed text equal to the hint is still returned, because
        // only the flag hides the hint.
        if (showingHint || text.isDisposed() || text.getText().isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(text.getText());
    }

    public Optional<String> getValueOptional() {
        return getValue();
    }

    public Optional<String> getOptionalText() {
        return getValue();
    }

    public Optional<String> getQuery() {
        return getValue();
    }

    public Optional<String> getFilter() {
        return getValue();
    }

    public Optional<String> getFilterText() {
        return getValue();
    }

    /** Sets the value; an empty or null text shows the hint again unless the box has the focus. */
    public void setText(String value) {
        if (value == null || value.isEmpty()) {
            // A focused box stays empty with no hint, so the user can type straight away.
            if (text.isFocusControl()) {
                text.setText("");
            } else {
                if (!showingHint) {
                    // Clearing a real value is reported to listeners as a change to empty; the
                    // hint that follows is not reported.
                    text.setText("");
                }
                showHint();
            }
            return;
        }
        text.setForeground(normalForeground);
        // The flag is cleared before the text is set, so listeners run by setText already see the
        // new value.
        showingHint = false;
        text.setText(value);
    }

    /** Takes the typed text as the value, leaving the hint off even if the box loses the focus. */
    public void acceptValue() {
        if (!showingHint) {
            text.setForeground(normalForeground);
        }
    }

    public void clearText() {
        setText("");
    }

    public void clearFilter() {
        setText("");
    }

    public void clearFilterText() {
        setText("");
    }

    public Text getTextControl() {
        return text;
    }

    public Text getTextWidget() {
        return text;
    }

    /** Runs the listener on every change of the value (not of the hint). */
    public void addTextModifyListener(Runnable listener) {
        text.addModifyListener(e -> {
            // Skips the changes the box makes itself when it swaps the hint.
            if (!changing) {
                listener.run();
            }
        });
    }

    /** Same as {@link #addTextModifyListener(Runnable)}. */
    public void setOnChange(Runnable listener) {
        addTextModifyListener(listener);
    }

    public void addTextChangeListener(TextChangeListener listener) {
        addTextModifyListener(listener::textChanged);
    }

    public void onTextChanged(TextChangeHandler handler) {
        addTextModifyListener(handler::onTextChanged);
    }

    public void addChangeListener(FilterChangeListener listener) {
        addTextModifyListener(listener::filterChanged);
    }

    public void addFilterChangeListener(FilterChangeListener listener) {
        addTextModifyListener(listener::filterChanged);
    }

    public void addChangeHandler(ChangeHandler handler) {
        addTextModifyListener(handler::changed);
    }

    /** Text dropped on the box goes to the handler. */
    public void setDropHandler(Consumer<List> handler) {
        // The drop target sits on the inner Text, which is the widget under the pointer, and it
        // accepts text only.
        DropTarget target = new DropTarget(text, DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_DEFAULT);
        target.setTransfer(new Transfer[] {TextTransfer.getInstance()});
        target.addDropListener(new ConsumerDropTarget(handler));
    }

    @Override
    public void addKeyListener(KeyListener listener) {
        // Keys go to the inner Text, which holds the focus, not to this composite.
        text.addKeyListener(listener);
    }

    @Override
    public void setToolTipText(String tip) {
        super.setToolTipText(tip);
        text.setToolTipText(tip);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        text.setEnabled(enabled);
    }

    @Override
    public boolean setFocus() {
        // The focus goes to the inner Text, since the composite itself takes no input.
        return text.setFocus();
    }

    @Override
    public boolean forceFocus() {
        return text.forceFocus();
    }

    @Override
    public void setForeground(Color color) {
        super.setForeground(color);
        // Remembered so that hiding the hint restores this color; while the hint shows, it keeps
        // the hint color.
        normalForeground = color;
        if (!showingHint) {
            text.setForeground(color);
        }
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        text.setBackground(color);
    }
}
