/*
 * Shows one check box per chart of the view model, each with its wrapped description, pre-checked
 * from the model's visible chart ids. The checked state is tracked in a bit set indexed by chart
 * id. Each box's ChartCheckListener and the Select All / Select None buttons keep that bit set up
 * to date. On OK, an empty selection is refused with an error and the dialog stays open. Otherwise
 * the model's visible ids are rebuilt from the bits, its state listeners are notified and its
 * charts are rebuilt.
 */
package t3.eldanex.serverstatus;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Allows the selection of the charts to display.
 * It is also used to edit the selection.
 */
class ChartSelectionDialog extends BaseDialog
{
  final StatusChartsView model;
  /**
   * Bit i means the chart with id i is checked. It is written both by this dialog and by each
   * ChartCheckListener.
   */
  BitSet selected;
  /**
   * Check boxes in model order, kept so the Select All and Select None buttons can change them all
   * at once.
   */
  private List buttons;

  ChartSelectionDialog(StatusChartsView model, Shell shell)
  {
    super(shell);

    this.model = model;
    // The chart count is only the initial capacity; the bit set grows if a chart id is at or above
    // it.
    this.selected = new BitSet(model.charts.size());
    this.buttons = new ArrayList();
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    Composite container = (Composite) super.createDialogArea(parent);

    // -- Container:
    // --------------------------------------------------------------
    container.setLayout(LayoutBuilder.create().build());
    container.setLayoutData(LayoutDataBuilder.create().grab(true, true).hint(580, 500).build());
    container.getShell().setText("Select Server Status Charts");

    // Builds one compact row per chart: the check box titled with the chart, then a label indented
    // 16 pixels so it sits under the box's text.
    for (StatusChart chart : (List<StatusChart>) model.charts)
    {
      // -- charts:
      // -------------------------------------------------------------
      Composite chartContainer = new Composite(container, SWT.NONE);
      chartContainer.setLayout(LayoutBuilder.createCompact().extendedMargins(0, 0, 0, 3).build());
      chartContainer.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
      Button check = new Button(chartContainer, SWT.CHECK);
      check.setLayoutData(LayoutDataBuilder.createFilled().grab(true, false).build());
      check.setText(chart.title);
      check.addSelectionListener(new ChartCheckListener(this, chart, check));

      Label label = new Label(chartContainer, SWT.WRAP);
      label.setLayoutData(LayoutDataBuilder.create().grab(true, false)
          .indent(16, 0).build());
      label.setText(chart.description);

      // -- Checked:
      // ------------------------------------------------------------------------
      boolean isVisible = model.visibleCharts.contains(chart.id);
      check.setSelection(isVisible);
      // Button.setSelection does not fire a selection event, so the bit has to be seeded here
      // alongside the box; otherwise charts that are already visible would read as unchecked.
      selected.set(chart.id, isVisible);
      buttons.add(check);
    }

    // Packing after all rows exist lets the container size itself to the 580 by 500 hint and the
    // wrapped labels.
    container.pack();

    return container;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent)
  {
    parent.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true,
        false).build());

    // Ids SELECT_ALL_ID and DESELECT_ALL_ID are handled in buttonPressed; they must not clash with the ids the base dialog
    // uses for OK and Cancel.
    createButton(parent, IDialogConstants.SELECT_ALL_ID, "Select All", false);
    createButton(parent, IDialogConstants.DESELECT_ALL_ID, "Select None", false);
    // An empty label that grabs the spare width. The OK and Cancel buttons added by the base call
    // below come after it, so they end up on the right.
    Label label = new Label(parent, SWT.NONE);
    label.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER)
        .grab(true, false).build());

    // The JFace createButton adds a grid column for each button it makes, but the spacer label
    // gets none, so one column is added here by hand. Columns are made unequal so the spacer alone
    // can widen.
    GridLayout layout = (GridLayout) parent.getLayout();

    // Increment the number of columns in the button bar.

    layout.numColumns++;
    layout.makeColumnsEqualWidth = false;

    super.createButtonsForButtonBar(parent);
  }

  @Override
  protected void buttonPressed(int buttonId)
  {
    if (buttonId == IDialogConstants.SELECT_ALL_ID)
    {
      for (Button btn : (List<Button>)buttons)
        btn.setSelection(true);
      // Sets bits 0 to charts.size() - 1; with 4 charts that is bits 0 to 3.
      for (int i = 0; i < model.charts.size(); ++i)
        selected.set(i);
    }
    else if (buttonId == IDialogConstants.DESELECT_ALL_ID)
    {
      for (Button btn : (List<Button>)buttons)
        btn.setSelection(false);
      selected.clear();
    }     
    // Reached for every id, so that OK and Cancel still get the base dialog's handling after the
    // select buttons are processed.
    super.buttonPressed(buttonId);
  }
 
  @Override
  protected void okPressed()
  {
    // Returning before super.okPressed keeps the dialog open, so the user can tick at least one
    // chart.
    if (selected.cardinality() == 0)
    {
      MessageDialogs.showError(getShell(), "Invalid Selection",
          "At least one chart must be selected.");
      return;
    }

    // The visible ids are replaced rather than merged, and added in ascending order; set bits {0,
    // 2} give visible ids 0 and 2.
    model.visibleCharts.clear();
    for (int i = 0; i < model.charts.size(); ++i)
    {
      if (selected.get(i))
        model.visibleCharts.add(i);
    }
    // The model is updated before super.okPressed closes the dialog.
    model.fireStateChanged();
    model.rebuildCharts();
    
    super.okPressed();
  }
}
