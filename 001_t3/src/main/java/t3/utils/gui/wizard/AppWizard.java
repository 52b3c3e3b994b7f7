/*
 * Base class for wizards whose pages are meant to be BaseWizardPage instances. It opens itself in
 * an AppWizardDialog and supplies that dialog with button labels, a default page image, a settings
 * store and a hook for extra buttons. Subclasses override the label getters or addExtraButtons to
 * change the dialog's button bar without subclassing the dialog.
 */
package t3.utils.gui.wizard;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.appprops.PropertyStore;
import t3.utils.appprops.SettingsManager;

public abstract class AppWizard extends Wizard
{
   /**
    * Static, so every wizard instance shares the "T3Wizard" sub-store; getSettings narrows it
    * further to "wizards".
    */
   static final PropertyStore propertyStore = SettingsManager.getInstance().getSubStore("T3Wizard");
   /**
    * Loaded once from the classpath relative to AppWizardDialog and returned for every page that
    * sets no image of its own.
    */
   private static final Image blankImage = ImageDescriptor.createFromFile(AppWizardDialog.class,
         "/t3/utils/blank-16x16.png").createImage();

   /**
    * @deprecated
    * Pages should be of type BaseWizardPage.
    * Use {@linkplain #addWizardPage(BaseWizardPage)} instead.
    */
   @Override
   @Deprecated
   public final void addPage(IWizardPage page)
   {
      // A page of any other type is still added; only a warning is logged, and AppWizardDialog
      // then uses plain JFace navigation for that page.
      if(!(page instanceof BaseWizardPage))
      {
         Logger.warn(new IllegalArgumentException("page should of type " + BaseWizardPage.class.getSimpleName()));
      }
      super.addPage(page);
   }

   @Override
   public Image getDefaultPageImage()
   {
      return blankImage;
   }

   public void addWizardPage(BaseWizardPage page)
   {
      super.addPage(page);
   }

   public AppWizardDialog createDialog(Shell shell)
   {
      // Passing true keys the dialog's saved size and location by this wizard's canonical class
      // name plus "_".
      return new AppWizardDialog(shell, this, true);
   }

   public int open(Shell shell)
   {
      return createDialog(shell).open();
   }

   /**
    * AppWizardDialog.relabelButtons reads these getters after the standard buttons exist, so
    * overriding one renames that button.
    */
   public String getFinishLabel()
   {
      return IDialogConstants.FINISH_LABEL;
   }

   public String getNextLabel()
   {
      return IDialogConstants.NEXT_LABEL;
   }

   public String getBackLabel()
   {
      return IDialogConstants.BACK_LABEL;
   }

   public String getCancelLabel()
   {
      return IDialogConstants.CANCEL_LABEL;
   }

   public String getHelpLabel()
   {
      return IDialogConstants.HELP_LABEL;
   }

   protected PropertyStore getSettings()
   {
      return propertyStore.getSubStore("wizards");
   }

   /**
    * Called by the dialog with the left, space-grabbing slot of the button bar, before the
    * standard buttons are created.
    */
   public void addExtraButtons(Composite buttonBar)
   {
   }
}
