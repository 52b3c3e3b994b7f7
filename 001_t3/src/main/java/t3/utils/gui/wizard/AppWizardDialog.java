/*
 * Wizard dialog that puts every navigation button through a check on the current BaseWizardPage
 * and turns any exception from that check into a logged error and an error dialog, so the page
 * stays where it is. The button bar is split into a stretching left slot for wizard-supplied extra
 * buttons and a right slot for the standard buttons, which are relabelled from the AppWizard. On
 * create the shell is fitted to its content and centred over the parent; then size and location
 * are restored from a key made of the settings key and the monitor signature, and the same key
 * saves them on close. ShellResizeListener sets userResized, which stops later refits from
 * shrinking a shell the user has enlarged.
 */
package t3.utils.gui.wizard;

import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.utils.appprops.AppProperties;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

public class AppWizardDialog extends WizardDialog
{
   /**
    * While true, DialogTraverseListener cancels Return-key traversal in the page area unless MOD1
    * is held.
    */
   protected boolean tabTraversalBlocked = false;
   /**
    * Set by ShellResizeListener on every Resize event; fitShellToContent puts back the value it
    * had before its own programmatic resizes.
    */
   boolean userResized;
   /**
    * Key for storing shell size and location
    */
   private String settingsKey = "";
   /**
    * Empty or blank disables both restoring and saving the shell geometry.
    */
   private Composite buttonBar;
   /**
    * Button ids mapped to Runnable actions; buttonPressed checks here before falling back to the
    * standard handling.
    */
   private final Map buttonActions = new HashMap();

   private final Supplier idSupplier = new NegativeIdSupplier(this);

   public AppWizardDialog(final Shell parentShell, final AppWizard wizard)
   {
      // An empty key means the shell geometry is never restored or saved.
      this(parentShell, wizard, "");
   }

   public AppWizardDialog(final Shell parentShell, final AppWizard wizard, final String settingsKey)
   {
      super(parentShell, wizard);
      this.settingsKey = settingsKey;
   }

   public AppWizardDialog(
      final Shell parentShell,
      final AppWizard wizard,
      final boolean assignSettingsId)
   {
      // For a wizard class a.b.MyWizard the key becomes "a.b.MyWizard_"; the monitor signature is
      // appended when the key is used.
      this(parentShell, wizard, assignSettingsId ? wizard.getClass().getCanonicalName() + "_" : "");
   }

   @Override
   protected void nextPressed()
   {
      // canGoNext may show dialogs and save settings; a false result or an exception leaves the
      // wizard on the current page.
      final IWizardPage currentPage = getCurrentPage();
      if(currentPage instanceof BaseWizardPage)
      {
         try
         {
            if(((BaseWizardPage) currentPage).canGoNext())
            {
               super.nextPressed();
            }
         }
         catch(final Exception e)
         {
            Logger.error(e);
            MessageDialogs.showErrorFromException(getShell(), "Error", e);
         }
      }
      else
      {
         super.nextPressed();
      }
   }

   @Override
   protected void finishPressed()
   {
      final IWizardPage currentPage = getCurrentPage();
      if(currentPage instanceof BaseWizardPage)
      {
         try
         {
            // A false result from canFinish keeps the wizard open.
            if(((BaseWizardPage) currentPage).canFinish()) super.finishPressed();
         }
         catch(final Exception e)
         {
            Logger.error(e);
            MessageDialogs.showErrorFromException(getShell(), "Error", e);
         }
      }
      else
      {
         super.finishPressed();
      }
   }

   @Override
   protected void backPressed()
   {
      final IWizardPage currentPage = getCurrentPage();
      if(currentPage instanceof BaseWizardPage)
      {
         try
         {
            if(((BaseWizardPage) currentPage).canGoBack())
            {
               super.backPressed();
            }
         }
         catch(final Exception e)
         {
            Logger.error(e);
            MessageDialogs.showErrorFromException(getShell(), "Error", e);
         }
      }
      else
      {
         super.backPressed();
      }
   }

   @Override
   protected void cancelPressed()
   {
      final IWizardPage currentPage = getCurrentPage();
      if(currentPage instanceof BaseWizardPage)
      {
         try
         {
            // canCancel may ask the user to confirm; answering no keeps the dialog open.
            if(((BaseWizardPage) currentPage).canCancel())
            {
               super.cancelPressed();
            }
         }
         catch(final Exception e)
         {
            Logger.error(e);
            MessageDialogs.showErrorFromException(getShell(), "Error", e);
         }
      }
      else
      {
         super.cancelPressed();
      }
   }

   @Override
   protected void helpPressed()
   {
      final IWizardPage currentPage = getCurrentPage();
      if(currentPage instanceof BaseWizardPage)
      {
         try
         {
            if(((BaseWizardPage) currentPage).canShowHelp())
            {
               super.helpPressed();
            }
         }
         catch(final Exception e)
         {
            Logger.error(e);
            MessageDialogs.showErrorFromException(getShell(), "Error", e);
         }
      }
      else
      {
         super.helpPressed();
      }
   }

   @Override
   protected void buttonPressed(final int buttonId)
   {
      // The int id is autoboxed to Integer for the map lookup.
      if(buttonActions.containsKey(buttonId))
      {
         ((Runnable) buttonActions.get(buttonId)).run();
      }
      else
      {
         super.buttonPressed(buttonId);
      }
   }

   @Override
   protected void createButtonsForButtonBar(final Composite parent)
   {
      // The cast relies on the button-bar parent having a GridLayout, as the JFace dialog button
      // bar does.
      final GridLayout parentLayout = (GridLayout) parent.getLayout();
      parentLayout.makeColumnsEqualWidth = false;
      final GridData parentLayoutData = LayoutDataBuilder.create()
            .alignment(SWT.FILL, SWT.CENTER)
            .build();
      parent.setLayoutData(parentLayoutData);

      // Each slot adds one column to the parent grid so the slots sit side by side; a slot starts
      // with zero columns because JFace's createButton adds a column to its parent's GridLayout
      // for each button it creates.
      final Supplier newButtonSlot = () -> {
         ((GridLayout) parent.getLayout()).numColumns++;
         var slot = new Composite(parent, SWT.NONE);
         final GridLayout slotLayout = LayoutBuilder.create().numColumns(0).spacing(5, 0).build();
         slot.setLayout(slotLayout);
         return slot;
      };

      // This first slot grabs horizontal space, which pushes the second slot with the standard
      // buttons to the right edge.
      final Composite statusBarSlot = (Composite) newButtonSlot.get();
      final GridData statusBarData = LayoutDataBuilder.create().grab(true, false).build();
      statusBarSlot.setLayoutData(statusBarData);

      final Composite buttonBarSlot = (Composite) newButtonSlot.get();
      final GridData buttonData = LayoutDataBuilder.create().build();
      buttonBarSlot.setLayoutData(buttonData);

      // Extra buttons go first so they take the low, left-hand columns.
      addExtraButtons(statusBarSlot);

      relabelButtons(buttonBarSlot);
   }

   private void addExtraButtons(final Composite buttonBar)
   {
      getWizardBase().addExtraButtons(buttonBar);
   }

   private void relabelButtons(final Composite buttonBar)
   {
      // The standard buttons are created inside the right slot. getButton returns null for a
      // button that was not created, hence the null checks below.
      super.createButtonsForButtonBar(buttonBar);

      final AppWizard wizardEx = getWizardBase();
      Button button;

      button = getButton(IDialogConstants.BACK_ID);
      if(button != null) button.setText(wizardEx.getBackLabel());

      button = getButton(IDialogConstants.NEXT_ID);
      if(button != null) button.setText(wizardEx.getNextLabel());

      button = getButton(IDialogConstants.FINISH_ID);
      if(button != null) button.setText(wizardEx.getFinishLabel());

      button = getButton(IDialogConstants.CANCEL_ID);
      if(button != null) button.setText(wizardEx.getCancelLabel());

      button = getButton(IDialogConstants.HELP_ID);
      if(button != null) button.setText(wizardEx.getHelpLabel());
   }

   protected AppWizard getWizardBase()
   {
      return (AppWizard) super.getWizard();
   }

   public void setSettingsKey(final String key)
   {
      settingsKey = key;
   }

   @Override
   protected Control createDialogArea(final Composite parent)
   {
      // The traverse listener is attached to the page area only, not to the button bar.
      final Composite panel = (Composite) super.createDialogArea(parent);
      panel.addTraverseListener(new DialogTraverseListener(this));
      return panel;
   }

   @Override
   public void create()
   {
      // Order matters: the contents must exist before fitting; centring uses the fitted size; the
      // resize listener is added only after the initial sizing. Then every BaseWizardPage is
      // marked for refresh and re-sent its current visibility, so the page already showing runs
      // onShow once now.
      super.create();
      fitShellToContent();
      centerShell();
      getShell().addListener(SWT.Resize, new ShellResizeListener(this));
      afterCreate();
      Stream.of(getWizardBase().getPages())
            .filter(BaseWizardPage.class::isInstance)
            .map(BaseWizardPage.class::cast)
            .forEach(page -> {
               page.setNeedsRefresh(true);
               page.setVisible(page.isShown());
            });
   }

   protected void fitShellToContent()
   {
      // The resizes below fire SWT.Resize events that set userResized, so the earlier value is
      // kept here.
      final boolean wasResized = userResized;

      // Ensure minsize is not in the way
      getShell().setMinimumSize(0, 0);
      getShell().layout(true, true);

      // Compute preferred size
      final Point preferred = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);

      if(!wasResized)
      {
         // Only fit to content if user hasn't resized yet
         getShell().setSize(preferred);
      }
      else
      {
         // If user resized, preserve their size but update min
         final Point current = getShell().getSize();
         // Example: preferred 500x400 and current 450x600 give 500x600, so the content always fits
         // and the user's extra height is kept.
         final Point target = new Point(Math.max(preferred.x, current.x),
               Math.max(preferred.y, current.y));
         getShell().setSize(target);
      }

      // Set minimum size
      getShell().setMinimumSize(preferred);

      // Undo the flag change caused by the resize events fired above
      userResized = wasResized;
   }

   protected void centerShell()
   {
      // Without a parent shell there is neither centring nor restored geometry.
      if(getParentShell() == null || getShell() == null)
      {
         return;
      }

      Rectangle monitorCoords = getParentShell().getBounds();

      Rectangle shellSize = getShell().getBounds();
      // Example: parent at x=100 with width 1000 and a shell 400 wide gives x = 100 + (1000 - 400)
      // / 2 = 400.
      int x = monitorCoords.x + (monitorCoords.width - shellSize.width) / 2;
      int y = monitorCoords.y + (monitorCoords.height - shellSize.height) / 2;

      getShell().setLocation(new Point(x, y));

      // Restoring runs after centring, and the fitted size and centred location are passed in
      // along with the key.
      if(!Strings.nullToEmpty(settingsKey).trim().isEmpty())
      {
         // Adding the monitor signature lets each monitor setup keep its own saved geometry.
         final String key = settingsKey + SwtHelper.getMonitorSignature(getShell());
         getShell().setSize(AppProperties.getInstance().getSecondarySettings().restoreSize(key, getShell().getSize()));
         getShell().setLocation(AppProperties.getInstance().getSecondarySettings().restoreLocation(key, getShell()
               .getLocation()));
      }
   }

   /**
    * Hook that runs after the shell is sized, placed and given its resize listener, and before the
    * pages are marked for refresh.
    */
   protected void afterCreate()
   {
   }

   @Override
   protected void configureShell(final Shell shell)
   {
      super.configureShell(shell);
      // The wizard shell takes the parent shell's icons.
      SwtHelper.copyShellImages(getParentShell(), shell);
   }

   @Override
   public boolean close()
   {
      // Save screen size and location to map
      if(!Strings.nullToEmpty(settingsKey).trim().isEmpty() && !SwtHelper.isWidgetNullOrDisposed(getShell()))
      {
         // Built the same way as in centerShell, so the next open finds these values.
         final String key = settingsKey + SwtHelper.getMonitorSignature(getShell());
         AppProperties.getInstance().getSecondarySettings().saveSize(key, getShell().getSize());
         AppProperties.getInstance().getSecondarySettings().saveLocation(key, getShell().getLocation());
      }
      return super.close();
   }

   /**
    * Hides the text controls next to the title image.
    */
   @Override
   protected Control createContents(final Composite parent)
   {
      final Control panel = super.createContents(parent);
      // The loop looks at the siblings of the title image label, which exist only after
      // super.createContents has built the title area.
      for(final Control c : getTitleImageLabel().getParent().getChildren())
      {
         if(c instanceof Text)
         {
            c.setVisible(false);
         }
      }

      return panel;
   }

   @Override
   protected IWizard getWizard()
   {
      // Returns the same wizard as the superclass, read through getWizardBase.
      return getWizardBase();
   }
}
