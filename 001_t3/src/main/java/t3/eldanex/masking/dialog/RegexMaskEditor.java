/*
 * Provides the panel for masking every match of a regular expression inside a string value. It
 * builds two text fields, pattern and flags, filled with the default prefix and suffix values.
 * Focus listeners restore those defaults when a field is left empty. writeValue stores both texts
 * in the configuration's pattern option and readValue restores them, and setupExample makes edits
 * in either field request an example update.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.fieldtree.DefaultValues;
import t3.eldanex.fieldtree.DialogEvent;
import t3.eldanex.fieldtree.MaskingMethod;
import t3.eldanex.fieldtree.PatternOption;
import t3.eldanex.fieldtree.TransformationConfig;
import app.task.DataMaskingUi;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;

class RegexMaskEditor extends MaskingPanel {

  /**
   * Package-visible so the focus listeners can read and refill them.
   */
  Text regexPatternField;
  Text regexFlagsField;

  public RegexMaskEditor(Composite parentPanel, MaskEventListener target) {
    super(parentPanel, target);
    this.valueType = MaskingMethod.MASK_STRING_BY_REGEX;

    DataMaskingUi.createTechniqueSection(this, "RegEx Pattern:", (patternPanel) -> {
      regexPatternField = (Text) WidgetFactory.TextFactory.create(patternPanel);
      regexPatternField.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

      regexPatternField.addFocusListener(new RegexPatternFocusListener(this));
      regexPatternField.setText(DefaultValues.defaultPrefix);
      return regexPatternField;
    });

    DataMaskingUi.createTechniqueSection(this, "RegEx Flags:", (flagsPanel) -> {
      regexFlagsField = (Text) WidgetFactory.TextFactory.create(flagsPanel);
      regexFlagsField.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

      regexFlagsField.addFocusListener(new RegexFlagsFocusListener(this));
      regexFlagsField.setText(DefaultValues.defaultSuffix);

      return regexFlagsField;
    });
  }

  @Override
  protected void writeValue(TransformationConfig config) {
    PatternOption m = (PatternOption) config.getTransformation(this.valueType);
    // Both texts are stored unchecked; the pattern is not compiled here, so an invalid expression
    // is saved as typed.
    m.setPatternValue(this.getRegexPattern());
    m.setFlagsValue(this.getRegexFlags());
  }

  @Override
  protected void readValue(TransformationConfig config) {
    PatternOption m = (PatternOption) config.getTransformation(valueType);
    // Setting text fires modify listeners, so once setupExample has run each restore can trigger
    // example updates.
    this.regexPatternField.setText(m.getPatternValue());
    this.regexFlagsField.setText(m.getFlagsValue());
  }

  @Override
  protected void setupExample() {
    regexPatternField.addModifyListener((event) -> this.target.onEvent(DialogEvent.EXAMPLE_UPDATE, null));
    regexFlagsField.addModifyListener((event) -> this.target.onEvent(DialogEvent.EXAMPLE_UPDATE, null));

    this.descriptionLabel.setText("This method masks all sequences of characters in a field "
        + "that match the given RegEx.");

    this.layout();
  }

  public String getRegexPattern() {
    return this.regexPatternField.getText();
  }

  /**
   * Private, unlike getRegexPattern, so only code inside this editor, such as writeValue, reads
   * the flags through it.
   */
  private String getRegexFlags() {
    return this.regexFlagsField.getText();
  }

}
