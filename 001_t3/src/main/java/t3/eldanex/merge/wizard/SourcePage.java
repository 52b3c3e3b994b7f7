/*
 * Offers two option buttons that write the chosen MergeMode into the shared state and then make
 * the wizard container recompute its buttons, so that page order, which the subclasses decide,
 * follows the mode. The button selected at build time reflects the mode already in the state, so
 * returning to the page shows the earlier choice.
 */
package t3.eldanex.merge.wizard;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.export.wizard2.ExportOptionButton;
import t3.utils.export.wizard2.ExportOptionGroup;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Start page of the change/merge wizards: the choice between replacing the source and merging
 * another collection into it. Subclasses decide the page order.
 */
public abstract class SourcePage extends BaseWizardPage
{
	final MergeWizardState model;

	protected SourcePage(MergeWizardState model)
	{
		super("sourcePage");
		setTitle("Change or merge source");
		setDescription("Replace the source collection or merge another collection into it");
		this.model = model;
	}

	@Override
	public void buildContent(Composite parent)
	{
		// Both the shell and the page area get a fill layout with zero margins.
		getShell().setLayout(LayoutBuilder.fillLayout().margins(0, 0).build());
		parent.setLayout(LayoutBuilder.fillLayout().margins(0, 0).build());

		createHeader(parent, getTitle(), getDescription());

		ExportOptionGroup optionGroup = new ExportOptionGroup(parent, SWT.NONE);
		optionGroup.setLayout(LayoutBuilder.fillLayout().extendedMargins(15, 15, 0, 6).spacing(SWT.DEFAULT, 15).build());
		optionGroup.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

		ExportOptionButton change = new ExportOptionButton(optionGroup, "Change source",
				"Use another collection as the source of the reschema unit.");
		ExportOptionButton merge = new ExportOptionButton(optionGroup, "Merge collections",
				"Join documents of another collection of the same database onto the source documents ($lookup).");

		// Each button stores its mode first and then refreshes the buttons, so the next page and
		// the finish state are computed from the new mode.
		change.addListener((Consumer<ExportOptionButton>) button -> {
			model.setMode(MergeMode.CHANGE_SOURCE);
			getWizard().getContainer().updateButtons();
		});
		merge.addListener((Consumer<ExportOptionButton>) button -> {
			model.setMode(MergeMode.MERGE);
			getWizard().getContainer().updateButtons();
		});

		// Any mode other than MERGE, including CHANGE_SOURCE, selects the change button.
		if (model.getMode() == MergeMode.MERGE)
			merge.setSelected(true);
		else
			change.setSelected(true);
	}

	@Override
	public boolean isPageComplete()
	{
		// The mode starts as CHANGE_SOURCE and the buttons only set non-null values, so the page
		// stays complete unless setMode(null) is called from elsewhere.
		return model.getMode() != null;
	}
}
