package app.utils.gui;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;

/**
 * Mixes colors.
 */
public final class ColorMixer {

    private ColorMixer() {
    }

    /** The average of the colors; a system color of the device for none. */
    public static Color mix(Device device, List<Color> colors) {
        // All the work is done by Colors.average, including the case of an empty list.
        return Colors.average(device, colors);
    }
}
