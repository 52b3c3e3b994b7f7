/*
 * Abstract wizard page that builds its control as a panel laid out by defaultLayout and filled by
 * the subclass in buildContent. AppWizardDialog asks it through canGoNext, canGoBack, canFinish,
 * canCancel and canShowHelp whether a button press may go ahead. canGoNext runs validate, shows
 * any error text, lets a PageValidationException decide the outcome and saves the page's settings
 * on success. Once setNeedsRefresh(true) is called, every later show runs onShow first;
 * createHeader optionally builds a title and description header that the setters can update later.
 */
package t3.utils.gui.wizard;

import com.google.common.base.Strings;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import t3.utils.appprops.PropertyStore;
import t3.utils.appprops.SettingsManager;
import app.utils.gui.FontKey;
import app.utils.gui.SystemFonts;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public abstract class BaseWizardPage extends WizardPage
{
   /**
    * Shared fallback store used when a page is given no store of its own.
    */
   private static final PropertyStore defaultSettings = SettingsManager.getInstance().getSubStore("T3WizardPage");
   private final PropertyStore propertyStore;
   private boolean needsRefresh = false;
   private boolean shown = false;
   private Label titleLabel;
   private CLabel descriptionLabel;

   protected BaseWizardPage(String title)
   {
      this(title, null);
   }

   protected BaseWizardPage(String title, PropertyStore propertyStore)
   {
      super(title, title, null);
      // The page's settings are a sub-store named after the title; a null title becomes the empty
      // name.
      this.propertyStore = propertyStore != null
            ? propertyStore.getSubStore(Strings.nullToEmpty(title))
            : defaultSettings.getSubStore(Strings.nullToEmpty(title));
   }

   protected BaseWizardPage(String title, String description, ImageDescriptor headerImage)
   {
      super(title, description, headerImage);
      // This constructor names the sub-store after the description, not the title, and always uses
      // the shared fallback store.
      this.propertyStore = defaultSettings.getSubStore(Strings.nullToEmpty(description));
   }

   protected LayoutBuilder defaultLayout()
   {
      // Returned as a builder so subclasses can add columns or change spacing before build().
      return LayoutBuilder.create().margin(10, 10).spacing(5, 5);
   }

   protected abstract void buildContent(Composite composite);

   @Override
   public final void createControl(Composite parent)
   {
      // createControl is final so every page gets this panel; subclasses only fill it in
      // buildContent.
      final var panel = new Composite(parent, SWT.NONE);
      panel.setLayout(defaultLayout().build());
      buildContent(panel);
      setControl(panel);
   }

   /**
    * Null or empty text means valid, non-empty text is shown as an error, and throwing
    * PageValidationException hands the decision to that exception.
    */
   public String validate() throws PageValidationException
   {
      return null;
   }

   public boolean canGoNext()
   {
      try
      {
         // Example: validate returning "Name required" shows that text in an error dialog and
         // blocks Next.
         String errors = validate();
         if(!Strings.isNullOrEmpty(errors))
         {
            MessageDialogs.showError(getShell(), "Error", errors);
            return false;
         }
      }
      catch(PageValidationException e)
      {
         // On this path the settings are not saved, even when shouldProceed returns true.
         return e.shouldProceed(getShell());
      }
      // Commit settings when moving to the next page
      final var settings = getSettings();
      // Settings are saved only after validation has passed.
      if(settings != null) settings.save();
      return true;
   }

   public boolean canGoBack()
   {
      return true;
   }

   public boolean canShowHelp()
   {
      return true;
   }

   public boolean canCancel()
   {
      // The default false lets Cancel close the wizard without a prompt.
      if(needsCloseConfirmation())
         return MessageDialogs.showConfirm(getShell(), getTitle(), "Are you sure you want to close this wizard?");
      else
         return true;
   }

   @Override
   public void setVisible(boolean visible)
   {
      if(visible)
      {
         // needsRefresh is never cleared here, so once enabled onShow runs on every show, and it
         // runs before the page becomes visible.
         if(needsRefresh) onShow();
      }
      super.setVisible(visible);
      // Updated after the superclass call; AppWizardDialog.create reads it through isShown.
      shown = visible;
   }

   public boolean isShown()
   {
      return shown;
   }

   /**
    * Called when the page becomes visible once refreshing has been enabled with
    * {@link #setNeedsRefresh(boolean)}. Override to update the displayed content.
    */
   public void onShow()
   {
   }

	protected boolean needsCloseConfirmation()
	{
		return false;
	}

	public void setNeedsRefresh(boolean needsRefresh)
	{
		this.needsRefresh = needsRefresh;
	}

   public PropertyStore getSettings()
   {
      return propertyStore;
   }

	/**
	 * This method is called every time the Finish button is pressed. Returning false keeps the wizard open.
	 */
   public boolean canFinish()
   {
      return true;
   }

   /**
    * createControl does not call this; a subclass calls it from buildContent, and it must run
    * before setHeaderTitle or setHeaderDescription because it creates the labels they use.
    */
   protected Control createHeader(final Composite parent, final String title, final String description)
   {
      final var headerPanel = new Composite(parent, SWT.NONE);
      final var layout = LayoutBuilder.createCompact()
            .numColumns(1)
            .margin(0, 0)
            .padding(0, 0, 0, 9)
            .spacing(0, 0)
            .build();
      headerPanel.setLayout(layout);
      headerPanel.setLayoutData(LayoutDataBuilder.createFill()
            .alignment(SWT.FILL, SWT.FILL)
            .grab(true, false)
            .build());

      final var textPanel = new Composite(headerPanel, SWT.NONE);
      textPanel.setLayout(LayoutBuilder.createCompact()
            .numColumns(1)
            .padding(14, 14, 16, 15)
            .spacing(0, 3)
            .build());
      textPanel.setLayoutData(LayoutDataBuilder.createFill().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

      titleLabel = new Label(textPanel, SWT.LEFT);
      final Font titleFont = SystemFonts.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault());
      titleLabel.setFont(titleFont);
      titleLabel.setText(title);
      titleLabel.setLayoutData(LayoutDataBuilder.createFill().grab(true, false).build());

      descriptionLabel = new CLabel(textPanel, SWT.NULL);
      final Font descriptionFont = SystemFonts.getFont(FontKey.DIALOG_TITLE_DESCRIPTION_FONT, Display.getDefault());
      descriptionLabel.setFont(descriptionFont);
      descriptionLabel.setText(description);
      descriptionLabel.setLayoutData(LayoutDataBuilder.createFill().grab(true, false).build());

      // This label creates a line dividing the header panel from the content panel
      new Label(headerPanel, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

      return headerPanel;
   }

   public void setHeaderTitle(String title)
   {
      titleLabel.setText(title);
      // The parent is laid out again so the label resizes to fit the new text.
      titleLabel.getParent().layout();
   }

   public void setHeaderDescription(String description)
   {
      descriptionLabel.setText(description);
      // The same relayout keeps the description label sized to fit its new text.
      descriptionLabel.getParent().layout();
   }
}
