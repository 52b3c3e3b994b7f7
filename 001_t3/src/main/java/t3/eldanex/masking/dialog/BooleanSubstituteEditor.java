/*
 * Edits the boolean substitution setting through a pair of radio buttons, true and false, with the
 * booleanValue field mirroring the current choice. The handlers added in the constructor update
 * booleanValue on each selection event. setupExample adds a second pair of handlers that only
 * raise METHOD_UPDATE to the target. readValue copies a stored setting into the field and both
 * buttons, and writeValue copies the field back into the config's BooleanSubstitutionSetting.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.fieldtree.BooleanSubstitutionSetting;
import t3.eldanex.fieldtree.DefaultValues;
import t3.eldanex.fieldtree.MaskingMethod;
import t3.eldanex.fieldtree.TransformationConfig;
import app.task.DataMaskingUi;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

class BooleanSubstituteEditor extends MaskingPanel {

    Button trueButton;
    Button falseButton;
    /**
     * Starts from the same default that the constructor uses to pick the initial radio button, so
     * the field and the selection agree before any setting is loaded.
     */
    boolean booleanValue = DefaultValues.defaultEnabled;

    public BooleanSubstituteEditor(Composite parent, MaskEventListener target) {
        super(parent, target);
        valueType = MaskingMethod.SUBSTITUTE_ENTIRE_BOOLEAN_VALUE;

        // The lines after this call use trueButton and falseButton, so the builder lambda must
        // have run by the time createTechniqueSection returns.
        DataMaskingUi.createTechniqueSection(this, "New boolean value:", (mgmt) -> {
            final var wrap = new Composite(mgmt, SWT.NONE);
            // Two equal-width columns put the true and false buttons side by side.
            wrap.setLayout(LayoutBuilder.create().equalWidth(true).numColumns(2).build());
            wrap.setLayoutData(LayoutDataBuilder.fillHorizontal().grab(true, false).build());

            trueButton = new Button(wrap, SWT.RADIO);
            trueButton.setText("true");
            // Keeps booleanValue in step with the selection. A second listener added in
            // setupExample only raises the update event.
            trueButton.addSelectionListener(new TrueButtonHandler(this));

            falseButton = new Button(wrap, SWT.RADIO);
            falseButton.setText("false");
            falseButton.addSelectionListener(new FalseButtonHandler(this));

            return wrap;
        });

        // setSelection fires no listeners here, which is fine because booleanValue already holds
        // this default from its initializer.
        if (DefaultValues.defaultEnabled)
            trueButton.setSelection(true);
        else
            falseButton.setSelection(true);
    }

    /**
     * Looks the setting up under SUBSTITUTE_ENTIRE_BOOLEAN_VALUE, the same key that readValue
     * reaches through valueType. The cast throws ClassCastException if the config holds another
     * type under that key.
     */
    @Override
    protected void writeValue(TransformationConfig tConfig) {
        ((BooleanSubstitutionSetting)tConfig.getTransformation(MaskingMethod.SUBSTITUTE_ENTIRE_BOOLEAN_VALUE)).setBooleanSubstitution(booleanValue);
    }

    /**
     * A programmatic setSelection does not fire selection listeners, so booleanValue is set
     * here directly when loading, and both radio buttons are set explicitly.
     */
    @Override
    protected void readValue(TransformationConfig tConfig) {
        final var opt = (BooleanSubstitutionSetting)tConfig.getTransformation(valueType);
        booleanValue = opt.getBooleanSubstitution();
        trueButton.setSelection(booleanValue);
        // Both buttons are set, so for false the true button is cleared and the false button is
        // checked; setting only one could leave both radios checked.
        falseButton.setSelection(!booleanValue);
    }

    @Override
    protected void setupExample() {
        // Listeners are added here and not in the constructor, so selections made before
        // setupExample raise no update event.
        trueButton.addSelectionListener(new TrueButtonUpdateHandler(this));
        falseButton.addSelectionListener(new FalseButtonUpdateHandler(this));
        descriptionLabel.setText("This method substitutes the field values with the specified boolean.");
        // Recomputes sizes after the description text changes.
        layout();
    }
}
