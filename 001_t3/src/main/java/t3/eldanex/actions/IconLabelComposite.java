/*
 * Lays out an info icon and a wrapping text label side by side in a two-column grid with no
 * margins, for notes inside dialogs.
 */
package t3.eldanex.actions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

/**
 * An information icon beside a wrapping text, for notes in dialogs.
 */
public class IconLabelComposite extends Composite {

   public IconLabelComposite(Composite parent, String text) {
      super(parent, SWT.NONE);
      GridLayout layout = new GridLayout(2, false);
      // With zero margins the composite adds no space of its own around the icon and text.
      layout.marginWidth = 0;
      layout.marginHeight = 0;
      setLayout(layout);

      Label icon = new Label(this, SWT.NONE);
      icon.setImage(IconRegistry.getIcon(IconKey.Info));
      icon.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

      Label label = new Label(this, SWT.WRAP);
      label.setText(text);
      // Only the text column grabs extra width, so the text wraps at whatever width the parent
      // gives it.
      label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
      }
}
