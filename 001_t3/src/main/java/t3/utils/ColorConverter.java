package t3.utils;

import org.eclipse.swt.graphics.RGB;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Colors as "#RRGGBB" text and as 0xRRGGBB numbers; as an XStream converter it stores RGB values
 * in the text form.
 */
public class ColorConverter implements Converter {

    /** The color of "#RRGGBB" or "RRGGBB" text; null for null or other text. */
    public static RGB toRgb(String hex) {
        if (hex == null) {
            return null;
        }
        String h = hex.startsWith("#") ? hex.substring(1) : hex;
        if (!h.matches("[0-9a-fA-F]{6}")) {
            return null;
        }
        return toRgb(Integer.parseInt(h, 16));
    }

    /** The color of a 0xRRGGBB number. */
    public static RGB toRgb(int rgb) {
        return new RGB((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff);
    }

    /** The 0xRRGGBB number of a color. */
    public static int toInt(int red, int green, int blue) {
        return (red & 0xff) << 16 | (green & 0xff) << 8 | blue & 0xff;
    }

    public static String toHex(RGB rgb) {
        return String.format("#%02X%02X%02X", rgb.red, rgb.green, rgb.blue);
    }

    @Override
    public boolean canConvert(Class type) {
        return RGB.class.equals(type);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        writer.setValue(toHex((RGB) source));
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        return toRgb(reader.getValue());
    }
}
