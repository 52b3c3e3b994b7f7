/*
 * Wraps a FileChooser in a composite that fills the width, and keeps the chosen path in the given
 * settings map under one fixed key. The initial path is read from that key, and each path the
 * chooser reports goes first to the caller's handler and is then stored, so the next page built
 * with the same settings starts from it.
 */
package t3.utils.gui.wizard;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import t3.utils.appprops.SettingsMap;
import app.utils.gui.FileChooser;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

final class PathFieldComposite extends Composite
{
   private static final String PATH_KEY = "txtTargetPath";
   private final FileChooser pathPanel;

   public PathFieldComposite(
      Composite parent,
      Consumer<String> handler,
      Supplier<String> absolutePathSupplier,
      SettingsMap settings)
   {
      super(parent, SWT.NONE);

      final var panelLayout = LayoutBuilder.create().build();
      setLayout(panelLayout);
      final GridData panelGridData = LayoutDataBuilder.create().grab(true, false).build();
      setLayoutData(panelGridData);

      // The caller's handler runs before the value is stored, so code in the handler still sees
      // the previous stored path.
      final Consumer<String> pathHandler = s -> {
         handler.accept(s);
         settings.setValue(PATH_KEY, s);
      };
      pathPanel = new FileChooser(this, pathHandler, absolutePathSupplier);
      // With no saved value the chooser gets whatever the map returns for a missing key.
      pathPanel.setPath(settings.getValue(PATH_KEY));
   }

   public String getPath()
   {
      return pathPanel.getPath();
   }

   public void setPath(String path)
   {
      pathPanel.setPath(path);
   }

   public void refresh()
   {
      pathPanel.refresh();
   }
}
