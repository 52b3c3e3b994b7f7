/*
 * Shows the option panel for masking methods that take no parameters: it only describes the chosen
 * method and, for null-out and remove-field, adds a bordered warning box. The constructor builds
 * the warning section just for those two options. setupExample later writes the description for
 * each handled option and the warning text for the same two options, then relays out the panel.
 * Because the panel has no input widgets, reading or writing the transformation config does
 * nothing.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.eldanex.fieldtree.TransformationConfig;
import app.task.DataMaskingUi;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

final class DestructivePanel extends MaskingPanel {
    /**
     * The masking option this panel was built for; it decides whether the warning box exists and
     * which text setupExample shows.
     */
    final MaskOption maskType;
    /**
     * Created only for NULL_OUT and REMOVE_FIELD and null for every other option, so it may only
     * be touched in those two cases.
     */
    Label warningLabel;

    public DestructivePanel(Composite parent, MaskOption maskType, MaskEventListener listener) {
        super(parent, listener);
        this.maskType = maskType;
        // The warning section is built only for these two options, and setupExample sets
        // warningLabel text in exactly the same two cases, which keeps it from using a null label.
        if (maskType == MaskOption.NULL_OUT || maskType == MaskOption.REMOVE_FIELD) {
            DataMaskingUi.createTechniqueSection(this, "", (container) -> {
                Composite composite = new Composite(container, SWT.BORDER);
                composite.setLayout(LayoutBuilder.swtDefaults().margins(10, 10).spacing(5, 5).numColumns(2).create());
                composite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).align(SWT.FILL, SWT.CENTER).create());
                // The box, the icon label and the text label share this light shadow colour, so
                // the warning reads as one block.
                composite.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
                Label label = new Label(composite, SWT.NONE);
                label.setBackground(composite.getBackground());
                label.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER).create());
                label.setImage(IconRegistry.getIcon(IconKey.Warning));
                this.warningLabel = new Label(composite, SWT.WRAP);
                this.warningLabel.setBackground(composite.getBackground());
                this.warningLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
                return composite;
            });
        }

    }

    /**
     * No-op: the panel has no controls, so there is nothing to copy into or out of the
     * configuration; readValue below is the same.
     */
    @Override
    protected void writeValue(TransformationConfig transformationConfig) {
    }

    @Override
    protected void readValue(TransformationConfig transformationConfig) {
    }

    @Override
    protected void setupExample() {
        switch (this.maskType) {
            case NULL_OUT:
                this.descriptionLabel.setText("This method sets the value of a field to null.");
                this.warningLabel.setText("Nulling out a field might lead to changes of the current MongoDB schema.");
                break;
            case REMOVE_FIELD:
                this.descriptionLabel.setText("This method excludes the field from appearing in the target collection.");
                this.warningLabel.setText("Excluding a field will lead to changes of the current MongoDB schema.");
                break;
            case NOT_MASKED:
                this.descriptionLabel.setText("Fields that are not masked will retain their initial values.");
                break;
            case NEGATE_BOOLEAN:
                this.descriptionLabel.setText("This method negates the initial boolean value of a field.");
                break;
            case MASK_ENTIRE_STRING:
                this.descriptionLabel.setText("This method masks all characters of a field.");
                break;
            case EMPTY_ARRAY:
                this.descriptionLabel.setText("This method empties the contents of an array field value.");
                break;
            case SCRAMBLE_CHARACTERS:
                this.descriptionLabel.setText("This method scrambles the characters of a field value.");
                break;
            case GENERATE_NEW_OBJECT_ID:
                this.descriptionLabel.setText("This method substitutes the existing field value with a new ObjectId value.");
                break;
            // Any option not listed keeps whatever description text the label already holds.
            default:
                break;
        }

        // Relayout so the wrapping labels resize to fit their new text.
        this.layout();
    }
}
