package t3.utils.gui.wizard;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.PathUtils;
import t3.utils.appprops.PropertyStore;
import t3.utils.export.ExportTarget;
import t3.utils.export.FileTarget;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

/**
 * Abstract page with an optional hint label and a path field. It keeps the field's text in
 * filePath and remembers the last path that validatePath accepted, so validation runs again only
 * after the text changes. getPath resolves a relative entry against the user's home directory, and
 * getFileInfo and pathExists work on that resolved path.
 */
public abstract class PathWizardPage extends BaseWizardPage
{
   private Label hintLabel;
   private PathFieldComposite pathField;
   private String validatedPath = null;
   private String filePath = "";

   public PathWizardPage(String title, PropertyStore settings)
   {
      super(title, settings);
   }

   protected abstract String validatePath(String path);

   protected abstract String getDefaultPath();

   protected abstract String getHintText();

   public Path getPath()
   {
      // Example: filePath "out/data.csv" with home "/home/u" resolves to "/home/u/out/data.csv";
      // an empty filePath resolves to the home directory itself.
      Path path = Paths.get(filePath);
      if(!path.isAbsolute())
      {
         final String userDir = System.getProperty("user.home");
         if(userDir != null) path = Paths.get(userDir, filePath);
      }
      return path;
   }

   public final void setPath(String path)
   {
      filePath = path;
      // Requires buildContent to have run, because pathField is created there.
      pathField.setPath(path);
   }

   private boolean isPathValidated()
   {
      // The cache counts only on an exact string match with the current path.
      return validatedPath != null && validatedPath.equals(filePath);
   }

   @Override
   protected final void buildContent(Composite parent)
   {
      layoutContent(parent, defaultLayout());
   }

   protected void layoutContent(Composite parent, LayoutBuilder layout)
   {
      final var panel = new Composite(parent, SWT.NONE);
      panel.setLayout(LayoutBuilder.create().build());
      final GridData layoutData = LayoutDataBuilder.create()
            .grab(true, false)
            .build();
      panel.setLayoutData(layoutData);

      if(!Strings.isNullOrEmpty(getHintText()))
      {
         hintLabel = new Label(panel, SWT.NONE);
         hintLabel.setLayoutData(LayoutDataBuilder.create()
               .span(1, 1)
               .grab(true, false)
               .build());
         // Three short lines reserve height for the hint before setVisible puts in the real text.
         hintLabel.setText(".\n.\n.");
      }
      else
         hintLabel = null;

      pathField = new PathFieldComposite(panel,
            text -> {
               filePath = text;
               // Any edit clears the cache, so the next validate calls validatePath again.
               validatedPath = null;
            },
            this::getDefaultPath,
            getSettings());
      // The field may already hold a path restored from settings, so filePath starts from it.
      filePath = pathField.getPath();
   }

   @Override
   public String validate()
   {
      if(!isPathValidated())
      {
         String errorMessage = validatePath(filePath);
         if(!Strings.isNullOrEmpty(errorMessage))
         {
            return errorMessage;
         }
         else
         {
            validatedPath = filePath;
         }
      }
      // Success returns "" rather than null; canGoNext treats both as no error.
      return "";
   }

   @Override
   public void onShow()
   {
      super.onShow();
      // The chooser is refreshed only while the current path is not validated.
      if(!isPathValidated()) pathField.refresh();
   }

   @Override
   public void setVisible(boolean visible)
   {
      // Replace the placeholder text set at creation with the actual hint
      if(visible && !SwtHelper.isWidgetNullOrDisposed(hintLabel))
      {
         hintLabel.setText(Strings.nullToEmpty(getHintText()));
         hintLabel.getParent().layout();
      }

      super.setVisible(visible);
   }

   public ExportTarget getFileInfo()
   {
      return FileTarget.fromPath(getPath());
   }

   public boolean pathExists()
   {
      return PathUtils.exists(getPath());
   }
}
