/*
 * Provides the panel for replacing a whole numeric value with one fixed number. The constructor
 * builds a text field that accepts only digits and dots and fills it with the default rate.
 * getFixedNumber turns the text back into a double and falls back to that default. writeValue and
 * readValue move the number between the field and the configuration's numeric substitution option,
 * and setupExample makes field edits request example updates.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.fieldtree.DefaultValues;
import t3.eldanex.fieldtree.DialogEvent;
import t3.eldanex.fieldtree.MaskingMethod;
import t3.eldanex.fieldtree.NumericSubstitutionOption;
import t3.eldanex.fieldtree.TransformationConfig;
import app.task.DataMaskingUi;
import t3.utils.TextUtils;
import t3.utils.widgets.LayoutDataBuilder;

class FixedNumberEditor extends MaskingPanel {

  /**
   * Shared with the focus listener, which restores the default when the field is left empty.
   */
  Text fixedNumberField;

  public FixedNumberEditor(Composite parentPanel, MaskEventListener target) {
    super(parentPanel, target);
    valueType = MaskingMethod.SUBSTITUTE_ENTIRE_NUMERIC_VALUE;

    DataMaskingUi.createTechniqueSection(this, "New fixed number:", (sectionPanel) -> {
      fixedNumberField = new Text(sectionPanel, SWT.BORDER);
      fixedNumberField.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

      // Only digits and dots may be typed.
      fixedNumberField.addVerifyListener((event) -> {
        // event.text holds the inserted text, so a paste is checked as a whole and one bad
        // character rejects all of it; deletions bring empty text and pass.
        String string = event.text;
        char[] chars = new char[string.length()];
        string.getChars(0, chars.length, chars, 0);

        for (int i = 0; i < chars.length; i++) {
          if (!(('0' <= chars[i] && chars[i] <= '9') || (chars[i] == '.'))) {
            event.doit = false;
            return;
          }
        }
      });

      fixedNumberField.addFocusListener(new FixedNumberFocusListener(this));

      // A whole default is shown without a fraction, e.g. 5.0 appears as "5" and 2.5 as "2.5".
      double trueDefault = DefaultValues.defaultRate;
      double integralValue = Math.floor(trueDefault);
      if (trueDefault == integralValue) {
        fixedNumberField.setText(Integer.toString((int) trueDefault));
      } else {
        fixedNumberField.setText(Double.toString(trueDefault));
      }

      return fixedNumberField;
    });
  }

  public double getFixedNumber() {
    String raw = fixedNumberField.getText();
    if (TextUtils.isEmpty(raw)) {
      return DefaultValues.defaultRate;
    }

    // Dots pass the verify filter freely, so text like "1.2.3" or "." reaches here, throws, resets
    // the field to the default and yields the default.
    try {
      return Double.parseDouble(raw);
    } catch (Exception e) {
      fixedNumberField.setText(Double.toString(DefaultValues.defaultRate));
    }

    return DefaultValues.defaultRate;
  }

  @Override
  protected void writeValue(TransformationConfig config) {
    NumericSubstitutionOption m = (NumericSubstitutionOption) config
        .getTransformation(MaskingMethod.SUBSTITUTE_ENTIRE_NUMERIC_VALUE);
    m.setNumericSubstitutionValue(this.getFixedNumber());
  }

  @Override
  protected void readValue(TransformationConfig config) {
    NumericSubstitutionOption m = (NumericSubstitutionOption) config.getTransformation(valueType);
    double sub = m.getNumericSubstitutionValue();
    double magnitude = Math.floor(sub);

    if (sub == magnitude) {
      fixedNumberField.setText(Integer.toString((int) sub));
    } else {
      fixedNumberField.setText(Double.toString(sub));
    }
  }

  @Override
  protected void setupExample() {
    this.fixedNumberField
        .addModifyListener((event) -> this.target.onEvent(DialogEvent.EXAMPLE_UPDATE, null));

    this.descriptionLabel
        .setText("This method masks all values of a field with a fixed number.");

    this.layout();
  }

}
