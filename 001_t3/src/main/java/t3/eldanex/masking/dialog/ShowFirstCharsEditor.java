/*
 * Provides the panel for masking all characters of a value except the first n. A text field that
 * accepts only digits holds n and starts at the default count. getNumberOfCharacters parses it and
 * falls back to that default. writeValue stores the result in the configuration's
 * show-first-characters option, readValue writes the stored count back as text, and field edits
 * send method updates to the target.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.fieldtree.DefaultValues;
import t3.eldanex.fieldtree.DialogEvent;
import t3.eldanex.fieldtree.MaskingMethod;
import t3.eldanex.fieldtree.ShowFirstCharsOption;
import t3.eldanex.fieldtree.TransformationConfig;
import app.task.DataMaskingUi;
import t3.utils.TextUtils;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;

class ShowFirstCharsEditor extends MaskingPanel {

  Text numberOfCharsField;

  public ShowFirstCharsEditor(Composite parentPanel, MaskEventListener target) {
    super(parentPanel, target);

    this.valueType = MaskingMethod.SHOW_ONLY_FIRST_CHARACTERS;

    DataMaskingUi.createTechniqueSection(this, "Number of characters", (sectionPanel) -> {
      this.numberOfCharsField = (Text) WidgetFactory.TextFactory.create(sectionPanel);
      this.numberOfCharsField
          .setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());

      // Only digits may be typed.
      this.numberOfCharsField.addVerifyListener((event) -> {
        // The whole inserted text is rejected if any character is not a digit, so minus signs and
        // spaces cannot be typed or pasted.
        String string = event.text;
        char[] chars = new char[string.length()];
        string.getChars(0, chars.length, chars, 0);

        for (int i = 0; i < chars.length; i++) {
          if (!('0' <= chars[i] && chars[i] <= '9')) {
            event.doit = false;
            return;
          }
        }
      });

      // The focus listener restores this same default whenever the field is left empty.
      this.numberOfCharsField.setText(Integer.toString(DefaultValues.defaultCount));
      this.numberOfCharsField.addFocusListener(new FirstCharsFocusListener(this));

      return this.numberOfCharsField;
    });
  }

  @Override
  protected void writeValue(TransformationConfig config) {
    ShowFirstCharsOption m = (ShowFirstCharsOption) config
        .getTransformation(MaskingMethod.SHOW_ONLY_FIRST_CHARACTERS);

    m.setShowFirstCharsValue(this.getNumberOfCharacters());
  }

  @Override
  protected void readValue(TransformationConfig config) {
    ShowFirstCharsOption m = (ShowFirstCharsOption) config.getTransformation(valueType);
    this.numberOfCharsField
        .setText(Integer.toString(m.getShowFirstCharsValue()));

  }

  @Override
  protected void setupExample() {
    // Edits send METHOD_UPDATE rather than the example update used by the fixed number and regex
    // editors.
    this.numberOfCharsField.addModifyListener(
        (event) -> this.target.onEvent(DialogEvent.METHOD_UPDATE, null));

    this.descriptionLabel.setText("This method masks all the characters of a field value "
        + "excluding the first n characters.");

    this.layout();
  }

  public int getNumberOfCharacters() {
    String raw = this.numberOfCharsField.getText();
    if (TextUtils.isEmpty(raw)) {
      return DefaultValues.defaultCount;
    }

    // Digits alone can still overflow: "99999999999" exceeds int, throws, resets the field to the
    // default count and returns that default.
    try {
      return Integer.parseInt(raw);
    } catch (NumberFormatException e) {
      this.numberOfCharsField.setText(Integer.toString(DefaultValues.defaultCount));
    }

    return DefaultValues.defaultCount;
  }

}
