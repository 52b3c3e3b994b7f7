package t3.eldanex.gui.shell.util;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Keeps check tool items in step with a flag: each returns a refresh to run whenever the flag
 * may have changed.
 */
public final class ToggleHelper {

    private ToggleHelper() {
    }

    /** The refresh checks the item when the flag is set. */
    public static Runnable bind(ToolItem item, BooleanSupplier state) {
        // The flag is read each time the refresh runs, not when the item is bound.
        return () -> item.setSelection(state.getAsBoolean());
    }

    /**
     * Like bind; the item shows its present image while the flag is set and the given image while
     * it is not.
     */
    public static Runnable createIconToggle(ToolItem item, Image offImage, BooleanSupplier state) {
        // The image is read once here, so it must already be set when this is called; later
        // changes to the item's image do not become the on image.
        Image onImage = item.getImage();
        return () -> {
            boolean on = state.getAsBoolean();
            item.setSelection(on);
            item.setImage(on ? onImage : offImage);
        };
    }
}
