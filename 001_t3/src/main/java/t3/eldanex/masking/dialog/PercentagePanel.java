/*
 * Supplies the settings panel for the add-percentage technique. A checkbox chooses between a fixed
 * percentage and a random one taken from a min–max interval, and a stack shows the matching input
 * section. The three text fields accept digits only, start from DefaultValues, and are parsed back
 * to integers, falling back to a default when empty or unparsable. writeValue and readValue move
 * these values to and from the ADD_PERCENTAGE_TO_NUMBER options of a TransformationConfig, and
 * setupExample makes each edit send an EXAMPLE_UPDATE event.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.eldanex.fieldtree.DefaultValues;
import t3.eldanex.fieldtree.DialogEvent;
import t3.eldanex.fieldtree.MaskingMethod;
import t3.eldanex.fieldtree.MaskingOptions;
import t3.eldanex.fieldtree.TransformationConfig;
import t3.utils.TextUtils;
import app.task.DataMaskingUi;

class PercentagePanel extends MaskingPanel {
	Text percentageValueText;
	Text minIntervalText;
	Text maxIntervalText;
	Button fixedPercentageButton;
	/**
	 * writeValue stores this flag, not the checkbox state, as the fixed-percentage setting.
	 */
	boolean fixedPercentage = false;

	public PercentagePanel(Composite parent, MaskEventListener controller) {
		super(parent, controller);

		// Key that readValue uses to fetch this panel's options from the config.
		this.valueType = MaskingMethod.ADD_PERCENTAGE_TO_NUMBER;

		// fixed percentage
		DataMaskingUi.createTechniqueSection(this, "Use fixed percentage:", checkbox -> {
			// Assigned inside the section builder because the code after it needs the checkbox as
			// a field.
			fixedPercentageButton = new Button(checkbox, SWT.CHECK);
			fixedPercentageButton.setSelection(false);
			return fixedPercentageButton;
		});

		// Holds the interval and fixed-value sections, one shown at a time, and spans both grid
		// columns.
		final Composite stack = new Composite(this, SWT.NONE);
		final StackLayout stackLayout = new StackLayout();
		stack.setLayout(stackLayout);
		stack.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());

		// interval
		final Composite intervalComposite = DataMaskingUi.createTechniqueSection(stack, "Percentage interval:", composite -> {
			final Composite compositeToReturn = new Composite(composite, SWT.NONE);
			compositeToReturn.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).numColumns(3).equalWidth(false).create());
			compositeToReturn.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

			minIntervalText = new Text(compositeToReturn, SWT.NONE);
			minIntervalText.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
			// event.text is only the text being inserted, so deletions, whose text is empty, pass;
			// any non-digit such as '-' or '.' cancels the whole edit, so pasting "12a" is
			// rejected entirely.
			minIntervalText.addVerifyListener(event -> {
				// verify integer
				String oldS = event.text;
				char[] chars = new char[oldS.length()];
				oldS.getChars(0, chars.length, chars, 0);
				for (char aChar : chars) {
					if ('0' <= aChar && aChar <= '9') {
						continue;
					}
					event.doit = false;
					return;
				}
			});
			minIntervalText.addFocusListener(new DefaultOneFocusListener(this));

			final Label rangeLabel = new Label(compositeToReturn, SWT.NONE);
			rangeLabel.setText(" - ");

			maxIntervalText = new Text(compositeToReturn, SWT.NONE);
			maxIntervalText.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
			// Same digit-only rule as the minimum field.
			maxIntervalText.addVerifyListener(event -> {
				// verify integer
				String oldS = event.text;
				char[] chars = new char[oldS.length()];
				oldS.getChars(0, chars.length, chars, 0);
				for (char aChar : chars) {
					if ('0' <= aChar && aChar <= '9') {
						continue;
					}
					event.doit = false;
					return;
				}
			});
			maxIntervalText.addFocusListener(new DefaultTwoFocusListener(this));
			return compositeToReturn;
		});

		// fixed value
		final Composite fixedPercentageComposite = DataMaskingUi.createTechniqueSection(stack, "Percentage value:", textControl -> {
			percentageValueText = new Text(textControl, SWT.BORDER);
			percentageValueText.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
			// Same digit-only rule as the interval fields.
			percentageValueText.addVerifyListener(event -> {
				// verify integer
				String oldS = event.text;
				char[] chars = new char[oldS.length()];
				oldS.getChars(0, chars.length, chars, 0);
				for (char aChar : chars) {
					if ('0' <= aChar && aChar <= '9') {
						continue;
					}
					event.doit = false;
					return;
				}
			});
			percentageValueText.addFocusListener(new DefaultThreeFocusListener(this));
			return percentageValueText;
		});

		// Behaviour
		fixedPercentageButton.addSelectionListener(new ModeToggleListener(this, stackLayout, fixedPercentageComposite, intervalComposite, stack));

		// Start values are set only after the listeners above are attached.
		percentageValueText.setText(Integer.toString(DefaultValues.defaultPercentageTwo));
		minIntervalText.setText(Integer.toString(DefaultValues.defaultOffset));
		maxIntervalText.setText(Integer.toString(DefaultValues.defaultPercentageOne));

		fixedPercentageButton.setSelection(DefaultValues.defaultFlagTwo);
		// setSelection sends no Selection event, so notifyListeners runs the checkbox listener for
		// the start state.
		fixedPercentageButton.notifyListeners(SWT.Selection, null);

		// The interval section is then made the top control, whatever the listener chose.
		stackLayout.topControl = intervalComposite;
	}

	/**
	 * Empty text returns the default and leaves the field as it is; text that fails to parse, such
	 * as "99999999999", which is all digits but exceeds the int range, is reset to the default as
	 * well.
	 */
	public int getPercentageValue() {
		final String percentageStr = percentageValueText.getText();
		if (TextUtils.isEmpty(percentageStr)) {
			return DefaultValues.defaultPercentageTwo;
		}
		try {
			return Integer.parseInt(percentageStr);
		} catch (NumberFormatException ignored) {
			percentageValueText.setText(Integer.toString(DefaultValues.defaultPercentageTwo));
			return DefaultValues.defaultPercentageTwo;
		}
	}

	/**
	 * Same rules as getPercentageValue, with DefaultValues.defaultOffset as the fallback.
	 */
	public int getMinInterval() {
		final String minStr = minIntervalText.getText();
		if (TextUtils.isEmpty(minStr)) {
			return DefaultValues.defaultOffset;
		}
		try {
			return Integer.parseInt(minStr);
		} catch (NumberFormatException ignored) {
			minIntervalText.setText(Integer.toString(DefaultValues.defaultOffset));
			return DefaultValues.defaultOffset;
		}
	}

	/**
	 * Same rules as getPercentageValue, with DefaultValues.defaultPercentageOne as the fallback.
	 */
	public int getMaxInterval() {
		String maxText = maxIntervalText.getText();
		if (TextUtils.isEmpty(maxText)) {
			return DefaultValues.defaultPercentageOne;
		}
		try {
			return Integer.parseInt(maxText);
		} catch (NumberFormatException ignored) {
			maxIntervalText.setText(Integer.toString(DefaultValues.defaultPercentageOne));
			return DefaultValues.defaultPercentageOne;
		}
	}

	public boolean isFixedPercentage() {
		return fixedPercentage;
	}

	@Override
	protected void writeValue(TransformationConfig config) {
		// The cast expects the config's entry for this method to be MaskingOptions; all four
		// values are written whichever mode is active.
		final MaskingOptions maskingOptions = (MaskingOptions) config.getTransformation(MaskingMethod.ADD_PERCENTAGE_TO_NUMBER);
		maskingOptions.setUseAddFixedPercentage(fixedPercentage);
		maskingOptions.setAddRandomPercentageMin(getMinInterval());
		maskingOptions.setAddRandomPercentageMax(getMaxInterval());
		maskingOptions.setAddFixedPercentage(getPercentageValue());
	}

	@Override
	protected void readValue(TransformationConfig config) {
		final MaskingOptions params = (MaskingOptions) config.getTransformation(valueType);

		// Each setText passes through the digit-only verify listeners.
		percentageValueText.setText(Integer.toString(params.getAddFixedPercentage()));
		minIntervalText.setText(Integer.toString(params.getAddRandomPercentageMin()));
		maxIntervalText.setText(Integer.toString(params.getAddRandomPercentageMax()));

		fixedPercentageButton.setSelection(params.isUseAddFixedPercentage());
		// Fired by hand because setSelection sends no event, so the mode listener and any example
		// listener react to the loaded flag.
		fixedPercentageButton.notifyListeners(SWT.Selection, null);
	}

	@Override
	protected void setupExample() {
		// Add example listener
		fixedPercentageButton.addSelectionListener(new ExampleUpdateListener(this));
		maxIntervalText.addModifyListener(event -> target.handleEvent(DialogEvent.EXAMPLE_UPDATE, null));
		minIntervalText.addModifyListener(event -> target.handleEvent(DialogEvent.EXAMPLE_UPDATE, null));
		percentageValueText.addModifyListener(event -> target.handleEvent(DialogEvent.EXAMPLE_UPDATE, null));

		// The dialog measures this label's text when it sizes the shell and the panel height.
		descriptionLabel.setText("This method adds to a field value a fixed percentage or a random one defined "
				+ "within a given range. In case values are not set explicitly, Studio 3T will use default values.");
	}
}
