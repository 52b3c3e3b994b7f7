/*
 * Base editing support that edits a table cell with a drop-down combo built fresh for each
 * element. Subclasses supply the choices, how values are labelled, read and applied, and whether
 * free text may be typed. getCellEditor fills the shared choices array and combo editor. getValue
 * and setValue then convert between values and combo indexes through those two fields, so they
 * depend on the most recent getCellEditor call. The combo works with item indexes, and labels map
 * back to values by position, so choices[i] always has the label at item i. A chosen value is
 * applied while the shell shows a wait cursor.
 */
package t3.eldanex.editors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public abstract class ComboCellEditingSupport extends EditingSupport {

    private ColumnViewer columnViewer;
    private ComboBoxCellEditor comboEditor;
    /**
     * Values in the same order as the combo items, rebuilt on each getCellEditor call and indexed
     * by setValue.
     */
    private Object[] choices;

    // Subclass responsibilities

    protected abstract String toLabel(Object element);

    protected abstract Object getElementValue(Object element);

    protected abstract void applyValue(Object element, Object value);

    protected abstract Object[] getChoices(Object element);

    /**
     * Called only when the combo reports a negative index, meaning no listed item was chosen. The
     * default returns null, so typed text clears the value unless a subclass parses it.
     */
    protected Object textToValue(String comboText) {
        return null;
    }

    /**
     * False keeps the combo read-only. A subclass that returns true should also override
     * textToValue.
     */
    protected boolean isEditable(Object element) {
        return false;
    }

    // end subclass responsibilities

    public ComboCellEditingSupport(ColumnViewer viewer) {
        super(viewer);
        this.columnViewer = viewer;
    }

    @Override
    protected CellEditor getCellEditor(final Object element) {

        Object[] elementChoices = getChoices(element);
        List<Object> choiceList = new ArrayList<>(Arrays.asList(elementChoices));

        final Object elementValue = getElementValue(element);

        // The current value (even null) is put first when it is not among the choices, so the
        // combo can still show it. Example: choices [A, B] with current value C become [C, A, B]
        // and labels [toLabel(C), toLabel(A), toLabel(B)].
        if(!choiceList.contains(elementValue))
            choiceList.add(0, elementValue);

        // Passing the original array keeps its runtime component type. It is reused when no value
        // was prepended and replaced by a longer array when one was.
        choices = choiceList.toArray(elementChoices);

        String[] strings = toStrings(choices);

        int style = SWT.READ_ONLY;
        if(isEditable(element))
            style = SWT.NONE;

        comboEditor = new DropDownComboCellEditor((Composite) getViewer().getControl(), strings, SWT.DROP_DOWN | style);
        // Zero clears all of the ComboBoxCellEditor activation flags.
        comboEditor.setActivationStyle(0);

        return comboEditor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return true;
    }

    @Override
    protected Object getValue(Object element) {
        // Matches by label, not by equality: returns the first combo item with the current value's
        // label, or -1 if there is none or no editor has been created yet.
        return indexOfValue(getElementValue(element));
    }

    @Override
    protected void setValue(final Object element, Object object) {

        // The combo editor yields an Integer index. A non-negative index selects from choices, and
        // a negative one falls back to the typed text.
        int index = (int) object;
        Object value = null;
        if(index >= 0) {
            value = choices[index];
        }
        else if(comboEditor != null) {
            String comboText = getComboText();
            value = textToValue(comboText);
        }
        final Object finalValue = value;
        // The lambda needs an effectively final copy of the value.
        runWithWaitCursor(() -> applyValue(element, finalValue));
    }

    /**
     * Reads the typed text from either combo widget kind. Any other control yields an empty
     * string.
     */
    private String getComboText() {
        String text = "";
        Control control = comboEditor.getControl();
        if(control instanceof Combo) {
            text = ((Combo) control).getText();
        }
        else if(control instanceof CCombo) {
            text = ((CCombo) control).getText();
        }
        return text;
    }

    /**
     * Runs the given action while the shell shows a busy cursor.
     */
    private void runWithWaitCursor(Runnable runnable) {
        // The previous cursor is restored in finally, so a failing applyValue does not leave the
        // shell busy.
        final Shell shell = columnViewer.getControl().getShell();
        final Cursor previousCursor = shell.getCursor();
        shell.setCursor(new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT));
        try {
            runnable.run();
        }
        finally {
            shell.setCursor(previousCursor);
        }
    }

    /**
     * ArrayUtils.indexOf returns -1 when the item is absent. With duplicate labels it returns the
     * first match.
     */
    private int indexOfItem(String item) {
        int index = -1;
        if(comboEditor != null) {
            index = ArrayUtils.indexOf(comboEditor.getItems(), item);
        }
        return index;
    }

    private int indexOfValue(Object value) {
        return indexOfItem(toLabel(value));
    }

    private String[] toStrings(Object[] values) {
        String[] result = new String[values.length];
        for(int i = 0; i < result.length; i++) {
            result[i] = toLabel(values[i]);
        }
        return result;
    }
}
