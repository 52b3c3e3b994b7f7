/*
 * Provides the panel for randomly negating boolean values, with the chance set by a percentage
 * spinner. A separate listener mirrors the spinner's value into randomnessFactor. writeValue
 * stores that field, not the spinner, in the configuration's random factor option, and readValue
 * sets both from the configuration. Spinner edits also send method updates to the target.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

import t3.eldanex.fieldtree.DialogEvent;
import t3.eldanex.fieldtree.MaskingMethod;
import t3.eldanex.fieldtree.RandomFactorOption;
import t3.eldanex.fieldtree.TransformationConfig;
import app.task.DataMaskingUi;
import t3.utils.widgets.LayoutBuilder;

class NegateBooleanEditor extends MaskingPanel {

  Spinner randomnessSpinner;
  /**
   * Starts at 100, matching the spinner's initial selection, and is updated on every spinner
   * change.
   */
  int randomnessFactor = 100;

  public NegateBooleanEditor(Composite parentPanel, MaskEventListener target) {
    super(parentPanel, target);
    this.valueType = MaskingMethod.NEGATE_BOOLEAN_VALUE;

    DataMaskingUi.createTechniqueSection(this, "Randomness factor:", (sectionPanel) -> {
      Composite factorPanel = new Composite(sectionPanel, SWT.NONE);
      factorPanel.setLayout(LayoutBuilder.swtDefaults().numColumns(2).create());

      this.randomnessSpinner = new Spinner(factorPanel, SWT.NONE);
      randomnessSpinner.setMinimum(0);
      randomnessSpinner.setMaximum(100);
      randomnessSpinner.addModifyListener(new RandomnessSpinnerListener(this));
      // The mirroring listener is added before this call, so any modify event it raises keeps the
      // factor in step.
      randomnessSpinner.setSelection(100);

      Label percent = new Label(factorPanel, SWT.NONE);
      percent.setText("%");

      // Registered after the default selection is set, so setting that default cannot reach the
      // target.
      this.randomnessSpinner.addModifyListener((event) -> {
        target.onEvent(DialogEvent.METHOD_UPDATE, null);
      });
      return factorPanel;
    });
  }

  @Override
  protected void writeValue(TransformationConfig config) {
    RandomFactorOption m = (RandomFactorOption) config.getTransformation(this.valueType);
    m.setRandomFactor(this.randomnessFactor);
  }

  @Override
  protected void readValue(TransformationConfig config) {
    RandomFactorOption m = (RandomFactorOption) config.getTransformation(valueType);
    this.randomnessFactor = m.getRandomFactor();
    randomnessSpinner.setSelection(this.randomnessFactor);
  }

  @Override
  protected void setupExample() {
    this.descriptionLabel
        .setText("This method randomly negates boolean values. Each individual "
            + "field has a chance of being negated based on the specified randomness factor.");

    this.layout();
  }
}
