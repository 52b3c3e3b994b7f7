/*
 * Base for the option panels of the masking dialog: each panel is a composite that fills its
 * parent's width, opens with a wrapping description label, and keeps the listener its controls
 * notify. Subclasses add their own sections after this constructor, fill the description in
 * setupExample, and sync their inputs with the configuration through writeValue and readValue.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.eldanex.fieldtree.MaskingMethod;
import t3.eldanex.fieldtree.TransformationConfig;
import app.task.DataMaskingUi;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

abstract class MaskingPanel extends Composite {
    protected final MaskEventListener target;
    protected Label descriptionLabel;
    /**
     * Assigned by subclasses that edit a single masking method, as the fixed-date panel does;
     * otherwise it stays null.
     */
    protected MaskingMethod valueType;

    public MaskingPanel(Composite parent, MaskEventListener listener) {
        super(parent, 0);
        this.setLayout(LayoutBuilder.fillDefaults().spacing(10, 10).margins(0, 0).create());
        this.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        // Every panel gets a wrapping description label in an untitled section; subclasses fill it
        // in setupExample.
        DataMaskingUi.createTechniqueSection(this, "", (container) -> {
            this.descriptionLabel = new Label(container, SWT.WRAP);
            this.descriptionLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).align(SWT.RIGHT, SWT.CENTER).create());
            return this.descriptionLabel;
        });
        this.target = listener;
    }

    /**
     * Copies the panel's inputs into the configuration; readValue does the reverse.
     */
    protected abstract void writeValue(TransformationConfig transformationConfig);

    protected abstract void readValue(TransformationConfig transformationConfig);

    protected abstract void setupExample();
}
