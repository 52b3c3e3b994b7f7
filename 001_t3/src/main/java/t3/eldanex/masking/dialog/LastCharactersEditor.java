/*
 * Edits how many trailing characters the show-last-characters method leaves unmasked, using a
 * single text field that accepts digits only. readValue and writeValue move the count between that
 * field and the config's ShowLastCharsOption. getCharacterCount turns the text into an int and
 * falls back to DefaultValues.defaultIndex when the text is empty or too large for an int. A focus
 * handler refills an emptied field with the same default, and setupExample adds a modify listener
 * that raises METHOD_UPDATE on every edit.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.fieldtree.DefaultValues;
import t3.eldanex.fieldtree.DialogEvent;
import t3.eldanex.fieldtree.MaskingMethod;
import t3.eldanex.fieldtree.ShowLastCharsOption;
import t3.eldanex.fieldtree.TransformationConfig;
import app.task.DataMaskingUi;
import t3.utils.TextUtils;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;

class LastCharactersEditor extends MaskingPanel {

    Text characterCountText;

    public LastCharactersEditor(Composite parent, MaskEventListener target) {
        super(parent, target);
        valueType = MaskingMethod.SHOW_ONLY_LAST_CHARACTERS;

        DataMaskingUi.createTechniqueSection(this, "Number of characters:", (mgmt) -> {
            characterCountText = (Text) WidgetFactory.TextFactory.create(mgmt);
            characterCountText.setLayoutData(LayoutDataBuilder.fillHorizontal().grab(true, false).build());
            // accept digits only
            characterCountText.addVerifyListener((e) -> {
                // e.text is the text about to be inserted. It is empty on a deletion, so the loop
                // runs zero times and deletions always pass.
                final var txt = e.text;
                final var chars = new char[txt.length()];
                txt.getChars(0, chars.length, chars, 0);
                for (var c : chars)
                    if (('0' > c) || (c > '9')) {
                        // The check stops at the first non-digit and rejects the whole insertion,
                        // so pasting "12a" inserts nothing and signs or spaces cannot be typed.
                        e.doit = false;
                        return;
                    }
            });
            characterCountText.addFocusListener(new LastCharactersFocusHandler(this));
            // Set after the verify listener is attached, and the default passes the digit check.
            characterCountText.setText(Integer.toString(DefaultValues.defaultIndex));
            return characterCountText;
        });
    }

    /**
     * Stores the parsed count under SHOW_ONLY_LAST_CHARACTERS. getCharacterCount may rewrite the
     * field first if its digits overflow an int.
     */
    @Override
    protected void writeValue(TransformationConfig tConfig) {
        ((ShowLastCharsOption)tConfig.getTransformation(MaskingMethod.SHOW_ONLY_LAST_CHARACTERS)).setShowLastCharsValue(getCharacterCount());
    }

    @Override
    protected void readValue(TransformationConfig tConfig) {
        final var opt = (ShowLastCharsOption)tConfig.getTransformation(valueType);
        characterCountText.setText(Integer.toString(opt.getShowLastCharsValue()));
    }

    @Override
    protected void setupExample() {
        // Once added, this listener fires on every change, including the setText calls made by
        // readValue, the focus handler and the overflow fallback.
        characterCountText.addModifyListener((e) -> target.handleEvent(DialogEvent.METHOD_UPDATE, null));
        descriptionLabel.setText("This method masks all the characters of a field value excluding the last n characters.");
        layout();
    }

    /**
     * Examples: "7" gives 7, and empty text gives defaultIndex without touching the field.
     * "99999999999" makes parseInt throw, so the field is reset to defaultIndex and that default
     * is returned.
     */
    public int getCharacterCount() {
        final var str = characterCountText.getText();
        if (TextUtils.isEmpty(str))
            return DefaultValues.defaultIndex;

        try {
            return Integer.parseInt(str);
        } catch (final NumberFormatException nfe) {
            // Resetting the text also fires the modify listener, once setupExample has added it.
            characterCountText.setText(Integer.toString(DefaultValues.defaultIndex));
        }

        return DefaultValues.defaultIndex;
    }
}
