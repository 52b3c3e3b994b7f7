/*
 * Declares what a picker box needs from its model: the connection, two labels, icons, hints,
 * button looks, drop handling, menu and which sections to show. It extends MaskingObservable,
 * whose observer methods ConnectionTarget implements.
 */
package t3.utils.gui.picker;

import java.util.List;
import java.util.Optional;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

import t3.eldanex.actions.observer.MaskingObservable;
import app.utils.connman.MongoConnection;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

public interface SourceModel extends MaskingObservable {
    MongoConnection getConnection();

    String getPrimaryLabel();

    String getSecondaryLabel();

    default IconKey getPlaceholderIcon() {
        return IconKey.Blank;
    }

    IconKey getSecondaryIcon();

    String getPrimaryHint();

    String getSecondaryHint();

    /**
     * Returns the same button, so calls can be chained; PopupBox calls it before initButton while
     * no connection is set.
     */
    default Button applyBlankImage(Button toggle) {
        toggle.setImage(IconRegistry.getIcon(IconKey.Blank));
        return toggle;
    }

    Button initButton(Button toggle);

    /**
     * By default leaves the button unchanged; PopupBox calls it before updateButton.
     */
    default Button prepareButton(Button toggle) {
        return toggle;
    }

    Button updateButton(Button toggle);

    void reset();

    void handleDrop(List nodes);

    boolean showsServer();

    boolean showsDatabase();

    boolean showsCollection();

    boolean allowsDrop();

    boolean hasMenu();

    /**
     * PopupBox casts a present value to an SWT Menu.
     */
    Optional createMenu(Control parent);
}
