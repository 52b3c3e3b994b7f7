/*
 * Base for the mapping editor panels. It lays out a three-column grid headed by a full-width
 * description and holds the mapping object being edited. It routes loading and saving through
 * guarded calls to the subclass hooks readFields and writeFields. Subclasses place a label in one
 * column and an input spanning two, so each pair fills one row.
 */
package t3.eldanex.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

abstract class MappingPanelBase extends org.eclipse.swt.widgets.Composite {
    private Object mapping;
    private boolean updating;
    private boolean hasMapping;
    /**
     * Stays -1, meaning no width hint, if the text measurement returns null.
     */
    private int labelWidth = -1;

    public MappingPanelBase(Composite parent, String description) {
        super(parent, SWT.NONE);
        setLayout(LayoutBuilder.create().numColumns(3).margins(10, 10).build());

        Label label = new Label(this, SWT.WRAP);
        label.setText(description);
        layoutWideInput(label);

        GC gc = new GC(label);
        // The label column width is the pixel width of twenty X characters in the label font,
        // clamped to 120..160. For example, 200 px becomes 160 and 90 px becomes 120.
        Point p = gc.stringExtent("XXXXXXXXXXXXXXXXXXXX");
        if (p != null) {
            labelWidth = Math.min(160, Math.max(120, p.x));
        }
        gc.dispose();
    }

    protected Object get() {
        return mapping;
    }

    protected void setMapping(Object model) {
        this.mapping = model;
        this.hasMapping = true;
        this.load();
    }

    /**
     * Runs readFields only after setMapping has supplied a model, and never while another load or
     * save is in progress. The flag stops modify listeners fired by setText from re-entering
     * saveFields.
     */
    protected final void load() {
        if (!updating && hasMapping) {
            this.updating = true;
            readFields();
            this.updating = false;
        }
    }

    protected final void saveFields() {
        if (!updating && hasMapping) {
            this.updating = true;
            writeFields();
            this.updating = false;
        }
    }

    protected abstract void readFields();

    protected abstract void writeFields();

    protected Control layoutLabel(Control control) {
        control.setLayoutData(LayoutDataBuilder.create()
                .span(1, 1)
                .hint(labelWidth, -1)
                .align(SWT.LEFT, SWT.CENTER)
                .build());
        return control;
    }

    protected Control layoutInput(Control control) {
        control.setLayoutData(LayoutDataBuilder.create()
                .span(2, 1)
                .grab(true, false)
                .align(SWT.FILL, SWT.CENTER)
                .build());
        return control;
    }

    protected Control layoutWideInput(Control control) {
        control.setLayoutData(LayoutDataBuilder.create()
                .span(3, 1)
                .grab(true, false)
                .align(SWT.FILL, SWT.CENTER)
                .build());
        return control;
    }
}
