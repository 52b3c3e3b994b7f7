/*
 * Rebuilds the stage context menu from scratch each time it opens, so every entry reflects the
 * current selection and pipeline mode. Each entry gets a small listener that holds this menu and
 * reaches the pipeline through its panel. Listeners for stage actions also capture the stage
 * selected when the menu opened. Entries that need a stage are disabled when none is selected, and
 * the edit entry is made the default item.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.AcceleratorMenuItem;
import app.utils.gui.GuiConstants;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

class StageContextMenu extends MenuAdapter
{
  /**
   * The menu whose items are disposed and recreated on every menuShown.
   */
  final Menu menu;
  /**
   * Source of the selected stage and of the pipeline that every listener acts on.
   */
  final PipelineFlowView panel;
    
  StageContextMenu(PipelineFlowView panel, Menu menu)
  {
    this.panel = panel;
    this.menu = menu;
  }

  @Override
  public void menuShown(MenuEvent e)
  {        
    // Opening the menu marks the stages area as the pipeline's focus.
    this.panel.pipeline.focusMode = GuiConstants.STAGES;
    
    //Remove all existing menu items
    for(MenuItem item : this.menu.getItems())
      item.dispose();

    // Read once and captured by each stage listener, so a click acts on the stage that was
    // selected when the menu opened.
    Stage selectedStage = this.panel.getSelectedStage();
    
    {
      AcceleratorMenuItem mItem = new AcceleratorMenuItem(menu, SWT.NONE);
      mItem.setImage(IconRegistry.getIcon(IconKey.Run));
      // The ampersand marks the mnemonic letter of the label, as in every entry below.
      mItem.setText("&Execute The Entire Pipeline");
      mItem.setAccelerator(SWT.F5);
      mItem.setEnabled(true);
      mItem.addSelectionListener(new ExecutePipelineListener(this));        
    }
    
    {
      AcceleratorMenuItem mItem = new AcceleratorMenuItem(menu, SWT.NONE);
      mItem.setImage(IconRegistry.getIcon(IconKey.ShowInput));
      mItem.setText("Show Input &To This Stage");
      // Disabled without a selection; the listener also ignores a null stage.
      mItem.setEnabled(selectedStage != null);
      mItem.setAccelerator(SWT.F6);
      mItem.addSelectionListener(new ShowStageInputListener(this, selectedStage));        
    }

    {
      AcceleratorMenuItem mItem = new AcceleratorMenuItem(menu, SWT.NONE);
      mItem.setImage(IconRegistry.getIcon(IconKey.ShowOutput));
      mItem.setText("Show Output &From This Stage");
      mItem.setAccelerator(SWT.F7);
      mItem.setEnabled(selectedStage != null);
      mItem.addSelectionListener(new ShowStageOutputListener(this, selectedStage));        
    }

    new MenuItem( menu, SWT.SEPARATOR);        
    
    {
      AcceleratorMenuItem mItem = new AcceleratorMenuItem(menu, SWT.NONE);
      mItem.setImage(IconRegistry.getIcon(IconKey.Add));
      mItem.setText("&Add New Stage");
      // MOD1 is Ctrl on most platforms and Command on Mac, and MOD2 is Shift, giving Ctrl+Shift+N
      // or Cmd+Shift+N.
      mItem.setAccelerator(SWT.MOD1 | SWT.MOD2 | 'N');
      mItem.setEnabled(true);
      mItem.addSelectionListener(new AddStageListener(this));        
    }

    {
      AcceleratorMenuItem mItem = new AcceleratorMenuItem(menu, SWT.NONE);
      mItem.applyBlankIcon();
      mItem.setText("Add New Stage &Before Selected Stage");
      mItem.setEnabled(selectedStage != null);
      mItem.addSelectionListener(new AddStageBeforeListener(this, selectedStage));
      mItem.setEnabled(selectedStage != null);
    }

    {
      AcceleratorMenuItem mItem = new AcceleratorMenuItem(menu, SWT.NONE);
      mItem.applyBlankIcon();
      mItem.setText("Add New Stage A&fter Selected Stage");
      mItem.setEnabled(selectedStage != null);
      mItem.addSelectionListener(new AddStageAfterListener(this, selectedStage));
      mItem.setEnabled(selectedStage != null);
    }
    
    {
      AcceleratorMenuItem mItem = new AcceleratorMenuItem(menu, SWT.NONE);
      mItem.setImage(IconRegistry.getIcon(IconKey.Duplicate));
      mItem.setText("Duplicate Selected Stage");
      mItem.setEnabled(selectedStage != null);
      mItem.addSelectionListener(new DuplicateStageListener(this, selectedStage));
    }

    MenuItem editStageMenuItem = null;
    {
      AcceleratorMenuItem mItem = new AcceleratorMenuItem(menu, SWT.NONE);
      mItem.setImage(IconRegistry.getIcon(IconKey.Edit));
      mItem.setText("&Edit Selected Stage");
      mItem.setEnabled(selectedStage != null);
      mItem.addSelectionListener(new EditStageListener(this, selectedStage));
      editStageMenuItem = mItem;
    }

    // Added only when a stage is selected. Its label switches between include and exclude,
    // depending on whether the stage is enabled now.
    if(selectedStage != null)
    {
      AcceleratorMenuItem mItem = new AcceleratorMenuItem(menu, SWT.NONE);
      mItem.applyBlankIcon();

      if(!selectedStage.isEnabled())
        mItem.setText("Include Stage In Pipeline");
      else
        mItem.setText("Exclude Stage From Pipeline");
      // A stage whose restore failed cannot be toggled.
      mItem.setEnabled(!selectedStage.isFailedRestore());
      mItem.addSelectionListener(new ToggleStageIncludedListener(this, selectedStage));
    }        
    
    {
      AcceleratorMenuItem mItem = new AcceleratorMenuItem(menu, SWT.NONE);
      mItem.setImage(IconRegistry.getIcon(IconKey.MoveUp));
      mItem.setText("&Move Selected Stage Up");
      mItem.setAccelerator(SWT.SHIFT | SWT.F8);
      mItem.setEnabled(selectedStage != null);
      mItem.addSelectionListener(new MoveStageUpListener(this, selectedStage));
      // Replaces the enable state set above. With the test greater than 1, stage 1 cannot move up
      // and stage 2 can.
      mItem.setEnabled(selectedStage != null && selectedStage.stageNum > 1);        
    }

    {
      AcceleratorMenuItem mItem = new AcceleratorMenuItem(menu, SWT.NONE);
      mItem.setImage(IconRegistry.getIcon(IconKey.MoveDown));
      mItem.setText("Move Selected Stage &Down");
      mItem.setAccelerator(SWT.F8);
      mItem.setEnabled(selectedStage != null);
      mItem.addSelectionListener(new MoveStageDownListener(this, selectedStage));
      // With 4 stages, stage 4 fails the less-than-size test and cannot move down, while stages 1
      // to 3 can.
      mItem.setEnabled(selectedStage != null && selectedStage.stageNum < this.panel.pipeline.stages.size());
    }

    {
      AcceleratorMenuItem mItem = new AcceleratorMenuItem(menu, SWT.NONE);
      mItem.setImage(IconRegistry.getIcon(IconKey.Delete));
      mItem.setText("Dele&te Selected Stage");
      mItem.setAccelerator(SWT.DEL);
      mItem.setEnabled(selectedStage != null);
      mItem.addSelectionListener(new DeleteStageListener(this, selectedStage));
    }        
    
    new MenuItem( menu, SWT.SEPARATOR);
    
    {
      AcceleratorMenuItem mItem = new AcceleratorMenuItem(menu, SWT.NONE);
      mItem.setImage(IconRegistry.getIcon(IconKey.Copy));
      mItem.setText("Cop&y Aggregate Query");
      mItem.setEnabled(true);
      mItem.addSelectionListener(new CopyQueryListener(this));        
    }

    {
      AcceleratorMenuItem mItem = new AcceleratorMenuItem(menu, SWT.NONE);
      mItem.setImage(IconRegistry.getIcon(IconKey.Paste));
      mItem.setText("&Paste Aggregate Query");
      mItem.setEnabled(true);
      mItem.addSelectionListener(new PasteQueryListener(this));        
    }        

    new MenuItem( menu, SWT.SEPARATOR);        
    
    {
      AcceleratorMenuItem mItem = new AcceleratorMenuItem(menu, SWT.NONE);
      mItem.setImage(IconRegistry.getIcon(IconKey.Open));
      mItem.setText("&Open Aggregate Query");
      mItem.applyAcceleratorText(SWT.MOD1 | 'O', true);
      mItem.setEnabled(true);
      mItem.addSelectionListener(new OpenQueryListener(this));        
    }

    // A normal query offers Save. A view editor shows a Create or Update View entry in that place
    // instead.
    if( !this.panel.pipeline.isViewEditor() ) {
      AcceleratorMenuItem mItem = new AcceleratorMenuItem(menu, SWT.NONE);

      mItem.setImage(IconRegistry.getIcon(IconKey.Save));
      mItem.setText("&Save Aggregate Query");
      mItem.applyAcceleratorText(SWT.MOD1 | 'S', true);
      mItem.setEnabled(true);
      mItem.addSelectionListener(new SaveQueryListener(this));        
    }
    else {
      AcceleratorMenuItem mItem = new AcceleratorMenuItem(menu, SWT.NONE);
      mItem.setImage(IconRegistry.getIcon(IconKey.ViewAdd));

      // isCreatingView picks the label: Create for a new view, Update otherwise.
      mItem.setText(
        (this.panel.pipeline.isCreatingView() ? "Create" : "Update") + " Vie&w"
      );
      mItem.setEnabled(true);
      mItem.addSelectionListener(new CreateViewListener(this));
    } 
    
    {
      AcceleratorMenuItem mItem = new AcceleratorMenuItem(menu, SWT.NONE);
      mItem.applyBlankIcon();
      mItem.setText("Save Aggregate Query &As...");
      mItem.applyAcceleratorText(SWT.MOD1 | SWT.MOD2 | 'S', true);
      mItem.setEnabled(true);
      mItem.addSelectionListener(new SaveQueryAsListener(this));
    }

    // Only non-view pipelines get this extra entry. It and the view-editor entry above both end in
    // promptSaveView.
    if( !this.panel.pipeline.isViewEditor() ) {
      AcceleratorMenuItem mItem = new AcceleratorMenuItem(menu, SWT.PUSH);
      mItem.setImage(IconRegistry.getIcon(IconKey.ViewAdd));
      mItem.setText("Create View from this Aggregate Query");
      mItem.addSelectionListener(new CreateViewFromQueryListener(this));
    }
    
    // Makes the edit entry the menu's default item, even when it is disabled because no stage is
    // selected.
    menu.setDefaultItem(editStageMenuItem);
    
  }
    
}
