/*
 * Provides the panel for replacing a whole string value with one fixed string. The constructor
 * creates a text field filled with the default substitution value. writeValue copies the field
 * text into the configuration's fixed value mask, and readValue copies it back. setupExample makes
 * each edit request an example update.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.fieldtree.DefaultValues;
import t3.eldanex.fieldtree.DialogEvent;
import t3.eldanex.fieldtree.FixedValueMask;
import t3.eldanex.fieldtree.MaskingMethod;
import t3.eldanex.fieldtree.TransformationConfig;
import app.task.DataMaskingUi;
import t3.utils.widgets.LayoutDataBuilder;

class FixedStringEditor extends MaskingPanel {

  /**
   * Read by the focus listener, which refills it with the default when focus leaves it empty.
   */
  Text fixedValueField;

  public FixedStringEditor(Composite parentPanel, MaskEventListener target) {
    super(parentPanel, target);
    this.valueType = MaskingMethod.MASK_ENTIRE_STRING_BY_FIXED_VALUE;

    DataMaskingUi.createTechniqueSection(this, "New fixed string:", (sectionPanel) -> {
      this.fixedValueField = new Text(sectionPanel, SWT.BORDER);
      this.fixedValueField.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
      this.fixedValueField.addFocusListener(new FixedStringFocusListener(this));

      this.fixedValueField.setText(DefaultValues.defaultSubstitutionValue);
      return this.fixedValueField;
    });
  }

  @Override
  protected void writeValue(TransformationConfig config) {
    FixedValueMask m = (FixedValueMask) config
        .getTransformation(MaskingMethod.MASK_ENTIRE_STRING_BY_FIXED_VALUE);
    // The text is stored exactly as typed, without trimming or checking.
    m.setFixedValue(this.getFixedValue());
  }

  @Override
  protected void readValue(TransformationConfig config) {
    FixedValueMask m = (FixedValueMask) config.getTransformation(this.valueType);
    this.fixedValueField.setText(m.getFixedValue());
  }

  @Override
  protected void setupExample() {
    // Each keystroke fires an example update with no payload.
    this.fixedValueField
        .addModifyListener((event) -> this.target.handleEvent(DialogEvent.EXAMPLE_UPDATE, null));

    this.descriptionLabel.setText("This method replaces the field value with a fixed string. "
        + "If left empty, Acme Workbench will replace the value with an empty string.");
  }

  public String getFixedValue() {
    return this.fixedValueField.getText();
  }

}
