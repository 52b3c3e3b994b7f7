/*
 * Page that offers a set of ChoiceItem buttons next to a wrapping description label and tracks the
 * value of the selected choice. When built, it restores the last choice by matching the label
 * saved in the page settings, falls back to getDefaultValue when nothing is selected, and then
 * reports the result through onSelectionChanged, which saves the selected label. A
 * ChoiceSelectionListener on each button refreshes the description through onShow, and validate
 * blocks Next until a value is selected.
 */
package t3.utils.gui.wizard;

import com.google.common.base.Strings;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.appprops.PropertyStore;
import app.utils.gui.ChoiceItem;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public abstract class ChoiceWizardPage extends BaseWizardPage
{
   /**
    * columns and rows are clamped to at least 1 and only set the size of the description
    * placeholder text.
    */
   private final int columns;
   private final int rows;
	private final Collection<ChoiceItem> choices;
   Label choiceDescriptionLabel;
	private Object selectedValue;

   public ChoiceWizardPage(final String wizardPageName, final PropertyStore settings, final Collection<ChoiceItem> choices,
         final int columns, final int rows)
   {
      super(wizardPageName, settings);
		this.choices = choices;
      this.columns = Math.max(1, columns);
      this.rows = Math.max(1, rows);
   }

   @Override
	protected void buildContent(final Composite parent)
	{
		/*
		 * create composite for choices
		 */
      final var choicePanel = new Composite(parent, SWT.NONE);
		// Two columns: choices on the left, description on the right.
		final var composite1Layout = defaultLayout().numColumns(2).build();
		choicePanel.setLayout(composite1Layout);
      final GridData composite1Data = LayoutDataBuilder.create().grab(true, false).build();
		choicePanel.setLayoutData(composite1Data);

		final var choicesArea = new Composite(choicePanel, SWT.NONE);
      final var choicesLayout = LayoutBuilder.create().margin(5, 5).build();
		choicesArea.setLayout(choicesLayout);
		final GridData choicesData = LayoutDataBuilder.create()
				.alignment(SWT.BEGINNING, SWT.BEGINNING)
				.build();
		choicesArea.setLayoutData(choicesData);

      choices.forEach(choice -> {
         // SWT radio buttons also fire on deselection, so the value is taken only from the button
         // that is now selected.
         choice.addTo(choicesArea, e -> {
            final Button b = choice.getButton();
            if(b.getSelection())
            {
               selectedValue = choice.getValue();
               onSelectionChanged(selectedValue);
            }
         });
      });

		/*
		 * create composite for description
		 */
      final var descriptionArea = new Composite(choicePanel, SWT.NONE);
      final var descriptionLayout = LayoutBuilder.create().margin(7, 7).build();
		descriptionArea.setLayout(descriptionLayout);
		final GridData descriptionData = LayoutDataBuilder.create().grab(true, true).build();
		descriptionArea.setLayoutData(descriptionData);

      choiceDescriptionLabel = new Label(descriptionArea, SWT.WRAP);
		final GridData descriptionLabel2Data = LayoutDataBuilder.create()
				.grab(true, true)
				.build();
		choiceDescriptionLabel.setLayoutData(descriptionLabel2Data);
      // Example: columns 3 and rows 2 give "AAA\nAAA\n", which sizes the wrapping label before
      // onShow replaces the text.
      choiceDescriptionLabel.setText(StringUtils.repeat(StringUtils.repeat('A', columns) + "\n", rows));

      // This is a second listener on each button; it runs onShow to refresh the description.
      choices.forEach(choice -> choice.getButton().addSelectionListener(new ChoiceSelectionListener(this)));

		// Restore current selection (from map)
      final String selectedText = getSettings().getValue("buttonText");
      if(!Strings.isNullOrEmpty(selectedText))
      {
         choices.stream()
               .filter(choice -> selectedText.equals(choice.getLabel()))
               .map(ChoiceItem::getButton)
               .filter(b -> b.getEnabled())
               .findFirst()
               .ifPresent(b -> b.setSelection(true));
		}

		// Find the selected button
		selectedValue = findSelectedValue();

		// Select the button for default value if none is selected yet
      final Object defaultValue = getDefaultValue();
      // The default is applied only when neither the saved choice nor a preset selection produced
      // an enabled, selected button.
      if(selectedValue == null && defaultValue != null)
      {
         choices.stream()
               .filter(choice -> (defaultValue.equals(choice.getValue())))
               .map(ChoiceItem::getButton)
               .filter(b -> b.getEnabled())
               .findFirst()
               .ifPresent(b -> b.setSelection(true));
         // Find the selected button
         selectedValue = findSelectedValue();
      }

		// Always call this method at the end
		onSelectionChanged(selectedValue);
	}

	private void saveSelectionText()
	{
		// Values are compared by identity (==), not equals, and the first matching item's label is
		// stored.
		choices.stream().filter(item -> item.getValue() == selectedValue).map(ChoiceItem::getLabel).findFirst().ifPresent(text -> {
			getSettings().setValue("buttonText", text);
		});
	}

   private Object findSelectedValue()
   {
      return choices.stream()
            .filter(choice -> choice.getButton().isEnabled())
            .filter(choice -> choice.getButton().getSelection())
            .map(ChoiceItem::getValue)
            .findFirst()
            .orElse(null);
   }

   public final void selectValue(final Object value)
	{
      // Matching here uses equals; the chosen button is selected and all others cleared.
      // onSelectionChanged is not called, so the saved label and the description stay as they
      // were.
      final ChoiceItem selectedChoice = choices.stream()
            .filter(choice -> choice.getValue().equals(value))
            .findAny()
            .orElse(null);
      if(selectedChoice != null)
      {
         choices.forEach(item -> item.getButton().setSelection(item == selectedChoice));
         selectedValue = selectedChoice.getValue();
      }
   }

	public final Object getSelectedValue()
	{
		return selectedValue;
	}

	/**
	 * Returns the default value for this choice wizard page. The value returned should match the 'value' property of one
	 * of the items in the set of Choice objects held by this page.
	 *
	 * @return default value for this choice wizard page
	 */
	protected abstract Object getDefaultValue();

	/**
	 * This method is called every time the user selects a radio-choice button.
	 *
	 * @param selectedValue
	 *            is the new selection.
	 */
	protected void onSelectionChanged(final Object selectedValue)
	{
		saveSelectionText();
	}

	private void updateDescription()
	{
      // Shows the description of the first selected button, or "Please select" when none is
      // selected.
      choiceDescriptionLabel.setText(choices.stream()
            .filter(choice -> choice.getButton().getSelection())
            .map(ChoiceItem::getDescription)
            .findFirst()
            .orElse("Please select"));
	}

	@Override
	public void onShow()
	{
		updateDescription();
		super.onShow();
	}

	@Override
	public String validate()
	{
		// A null value, meaning nothing enabled was selected, blocks Next with this message.
		if(getSelectedValue() == null)
		{
			return "Please make a selection";
		}
		return super.validate();
	}
}
