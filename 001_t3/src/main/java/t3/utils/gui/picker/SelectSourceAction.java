/*
 * Abstract connection target for choosing a source. It sets the button image and text for the
 * "Select Source" state, with the AddBlue icon, and the "Change Source" state, with the
 * ReplaceColored icon. The getters report the same icons and texts, and there is no popup. The id
 * is taken from the given UUID after the superclass constructor runs.
 */
package t3.utils.gui.picker;

import java.util.Optional;
import java.util.UUID;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

public abstract class SelectSourceAction extends ConnectionTarget {
  public SelectSourceAction(UUID targetId, String defaultLabel, String description) {
    super(defaultLabel, description);
    this.setId(targetId);
  }

  @Override
  public Button applySelectImage(Button b) {
    b.setImage(IconRegistry.getIcon(IconKey.AddBlue));
    return b;
  }

  @Override
  public Button applySelectText(Button b) {
    b.setText("Select Source");
    return b;
  }

  @Override
  public Button applyChangeImage(Button b) {
    b.setImage(IconRegistry.getIcon(IconKey.ReplaceColored));
    return b;
  }

  @Override
  public Button applyChangeText(Button b) {
    b.setText("Change Source");
    return b;
  }

  @Override
  public IconKey getSelectIcon() {
    return IconKey.AddBlue;
  }

  @Override
  public String getSelectText() {
    return "Select Source";
  }

  @Override
  public IconKey getChangeIcon() {
    return IconKey.ReplaceColored;
  }

  @Override
  public String getChangeText() {
    return "Change Source";
  }

  @Override
  public Optional createPopupContent(Control c) {
    // Returns an empty Optional, which agrees with hasPopup returning false.
    return Optional.empty();
  }

  @Override
  public boolean hasPopup() {
    return false;
  }
}
