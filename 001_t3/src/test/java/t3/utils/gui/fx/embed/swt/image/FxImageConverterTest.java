/*
 * Round-trips a 3 by 2, 24-bit, direct-palette SWT image through FxImageConverter into a JavaFX
 * WritableImage and back. It checks two set pixels, the width, and full alpha on the way back.
 */
package t3.utils.gui.fx.embed.swt.image;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.image.WritableImage;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.junit.jupiter.api.Test;

class FxImageConverterTest {

    @Test
    void convertsPixelsBothWays() {
        ImageData source = new ImageData(3, 2, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
        source.setPixel(0, 0, 0x112233);
        source.setPixel(2, 1, 0xA0B0C0);

        WritableImage fx = FxImageConverter.toFxImage(source, null);
        // JavaFX reads the pixel as ARGB, so the RGB value gains an opaque 0xFF alpha byte.
        assertEquals(0xFF112233, fx.getPixelReader().getArgb(0, 0));

        ImageData back = FxImageConverter.toImageData(fx);
        assertEquals(3, back.width);
        assertEquals(0x112233, back.getPixel(0, 0));
        assertEquals(0xA0B0C0, back.getPixel(2, 1));
        assertEquals(255, back.getAlpha(2, 1));
    }
}
