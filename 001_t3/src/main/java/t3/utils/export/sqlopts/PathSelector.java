/*
 * Lets the user pick an export destination with two radio buttons. The default option is the
 * display's clipboard target; the custom option is a file path typed or chosen in a FileChooser.
 * useDefault drives getExportTarget, getResolvedPath and validation. path mirrors the chooser
 * text, and resolvedPath remembers the last path that passed getPathError, so the check runs again
 * only after the path changes. Subclasses supply the labels, the file filter and the path check.
 */
package t3.utils.export.sqlopts;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.export.ClipboardTarget;
import t3.utils.export.ExportTarget;
import t3.utils.export.FileTarget;
import app.utils.gui.FileChooser;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

public abstract class PathSelector extends Composite {
   
   private FileChooser pathChooser;
   
   protected abstract String getDefaultLabel();
   protected abstract String getCustomLabel();
 
   protected abstract String getPathError(String path);
   protected abstract String getFileFilter();
   
   /**
    * Last path that passed validation; null, or a string unequal to path, means a check is due.
    */
   private String resolvedPath = null;
   private String path = "";
   /**
    * Export target used while useDefault is true.
    */
   private ClipboardTarget registry = null;
   
   private boolean useDefault;
   private Button defaultRadio;
   private Button customRadio;
   
   /**
    * Returns null for the default target. A relative path is joined to the user's home directory,
    * so "out/a.sql" becomes the home directory followed by out/a.sql; if user.home is unset, the
    * relative path is returned as it is.
    */
   public Path getResolvedPath() {
      if (useDefault) {
         return null;
      }
      Path tmp = Paths.get(path);
      if (!tmp.isAbsolute()) {
         String homeDir = System.getProperty("user.home");
         if (homeDir != null) {
            tmp = Paths.get(homeDir, path);
         }
      }
      return tmp;
   }
   
   private boolean isResolved() {
      if (useDefault) {
         return true;
      }
      if (resolvedPath == null || !resolvedPath.equals(path)) {
         return false;
      }
      return true;
   }
   
   public PathSelector(Composite parent, int style) {
      super(parent, style);
      // buildUi runs during construction and calls the abstract label getters, so subclass
      // overrides of those must not depend on subclass fields that the subclass constructor sets.
      this.buildUi(parent);
   }
   
   private void buildUi(Composite parent) {
      registry = ClipboardTarget.forDisplay(parent.getDisplay());
      
      this.setLayout(LayoutBuilder.fillDefaults().create());
      Composite buttons = new Composite(this, SWT.NONE);
      buttons.setLayout(LayoutBuilder.fillDefaults().numColumns(2).equalWidth(false).create());
      buttons.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());
      boolean defaultSel = false;
      // Custom starts selected, which matches useDefault starting false.
      defaultRadio = new Button(buttons, SWT.RADIO);
      defaultRadio.setLayoutData(LayoutDataBuilder.swtDefaults().create());
      defaultRadio.addSelectionListener(new DefaultSelectionListener(this));
      defaultRadio.setSelection(defaultSel);
      Label dl = new Label(buttons, SWT.NONE);
      dl.setText(getDefaultLabel());
      customRadio = new Button(buttons, SWT.RADIO);
      customRadio.setLayoutData(LayoutDataBuilder.swtDefaults().create());
      customRadio.setSelection(!defaultSel);
      Label cl = new Label(buttons, SWT.NONE);
      cl.setText(getCustomLabel());
   
      // Pressing a label or its radio button, whether by single or double click, runs the matching
      // select method.
      MouseAdapter defaultClick = doubleClickAdapter(this::selectDefault);
      dl.addMouseListener(defaultClick);
      defaultRadio.addMouseListener(defaultClick);
      MouseAdapter customClick = doubleClickAdapter(this::selectCustom);
      cl.addMouseListener(customClick);
      customRadio.addMouseListener(customClick);
      
      // empty cell so the path chooser lines up with the labels
      new Label(buttons, SWT.NONE);
      // Every chooser edit stores the text and clears resolvedPath, which forces the next
      // validatePath call to check again.
      pathChooser = new FileChooser(buttons, (String v) -> {
         path = v;
         resolvedPath = null;
      }, this::getFileFilter);
      
      path = pathChooser.getPath();
   }
   
   /**
    * Returns an empty string when the path is usable, else the subclass's error message. A passing
    * check is cached in resolvedPath, so repeated calls skip getPathError until the path changes;
    * with the default target no check runs at all.
    */
   public String validatePath() {
      if (!isResolved()) {
         String err = getPathError(path);
         if (!Strings.isNullOrEmpty(err)) {
            return err;
         }
         resolvedPath = path;
      }
      return "";
   }
   
   final void selectDefault() {
      useDefault = true;
      defaultRadio.setSelection(true);
      customRadio.setSelection(false);
      // The whole chooser, including its child widgets, is disabled because the default target
      // needs no path.
      SwtHelper.setEnabledRecursive(pathChooser, false);
   }
   
   private void selectCustom() {
      useDefault = false;
      customRadio.setSelection(true);
      defaultRadio.setSelection(false);
      SwtHelper.setEnabledRecursive(pathChooser, true);
      // The chooser is refreshed only when the current path has not yet passed validation.
      if (!isResolved()) {
         pathChooser.refresh();
      }
   }
   
   private static MouseAdapter doubleClickAdapter(Runnable r) {
      return new RunnableMouseAdapter(r);
   }
   
   public final boolean isUsingDefault() {
      return useDefault;
   }
   
   /**
    * Returns the clipboard target for the default option, otherwise a file target built from the
    * resolved path.
    */
   public ExportTarget getExportTarget() {
      if (useDefault) {
         return this.registry;
      }
      return FileTarget.fromPath(this.getResolvedPath());
   }
   
   /**
    * Switches to the custom option before storing the new path and showing it in the chooser.
    */
   public void setPath(final String path) {
      this.selectCustom();
      this.path = path;
      pathChooser.setPath(path);
   }
   
   /**
    * Returns to the default target and empties the chooser text.
    */
   public void clearPath() {
      this.selectDefault();
      pathChooser.setPath("");
   }
   
}
