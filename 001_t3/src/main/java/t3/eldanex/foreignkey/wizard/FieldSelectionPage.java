/*
 * Second wizard page, which embeds a field selection widget built from the model's document. Each
 * time the widget reports new field check states, the page stores them in the model and asks the
 * container to refresh its buttons.
 */
package t3.eldanex.foreignkey.wizard;

import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.fieldedit.FieldSelectionWidget;
import t3.eldanex.reschema.CheckState;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.gui.wizard.BaseWizardPage;

public class FieldSelectionPage extends BaseWizardPage
{
	private AddTargetModel model;
	private FieldSelectionWidget fieldSelector;

	protected FieldSelectionPage(AddTargetModel model)
	{
		super("Add target collection");
		setTitle("Select fields to add");
		setDescription("The chosen fields will be available for editing in the Reschema target. Missing fields can be added at a later stage.");
		this.model = model;
	}

	@Override
	protected void buildContent(Composite parent)
	{
		getShell().setLayout(LayoutBuilder.create().spacing(0, 0).build());
		parent.setLayout(LayoutBuilder.create().spacing(0, 0).build());
		createHeader(parent, getTitle(), getDescription());
		Composite content = new Composite(parent, SWT.NONE);
		content.setLayout(LayoutBuilder.create().margins(15, 15, 0, 6).size(SWT.DEFAULT, 15).build());
		content.setLayoutData(LayoutDataBuilder.grid().padding(SWT.FILL, SWT.FILL).grab(true, true).build());
		// The callback replaces the whole state map, then updates the buttons so that canFinish
		// and this page's completeness are checked again.
		fieldSelector = new FieldSelectionWidget(content, model.getDocument(), (Consumer<Map>) (Map states) -> {
			model.setFieldStates(states);
			getWizard().getContainer().updateButtons();
		});
	}

	@Override
	public boolean isPageComplete()
	{
		// Complete when at least one state is something other than UNCHECKED. For example, {a:
		// UNCHECKED, b: CHECKED} is complete, while an all-unchecked or empty map is not.
		return !model.getFieldStates().values().stream().allMatch(state -> state.equals(CheckState.UNCHECKED));
	}

}
