package t3.utils.gui.picker;

import java.util.Arrays;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.HighlightingDropTarget;
import t3.utils.Platform;

/**
 * On Windows, applies the highlight colors to composites and labels and recurses into the
 * children of composites; on other platforms the inherited behaviour is used.
 */
class ColorApplier extends HighlightingDropTarget {
  final PopupBox box;

  ColorApplier(PopupBox box, Control c, Consumer onDrop) {
    super(c, onDrop);
    this.box = box;
  }

  @Override
  protected void applyHighlight(Control control, Color bgColor, Color fgColor, boolean recurse) {
    // Disposed controls are skipped so a highlight arriving during teardown does not touch a
    // widget that throws when used.
    if (Platform.isWindows()) {
      if (control.isDisposed()) {
        return;
      }

      // Only composites and labels are recoloured; other control types keep their own colours
      // while their parents change.
      if (control instanceof Composite || control instanceof Label) {
        control.setBackground(bgColor);
        control.setForeground(fgColor);
      }

      // Children are visited even though the recurse flag is ignored on this path, so the whole
      // subtree is always highlighted.
      if (control instanceof Composite) {
        Arrays.stream(((Composite) control).getChildren())
            .forEach(child -> applyHighlight(child, bgColor, fgColor, recurse));
      }
    } else {
      super.applyHighlight(control, bgColor, fgColor, recurse);
    }
  }
}
