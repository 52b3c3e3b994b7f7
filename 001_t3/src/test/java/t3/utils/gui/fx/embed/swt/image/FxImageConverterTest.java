package t3.utils.gui.fx.embed.swt.image;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.image.WritableImage;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.junit.jupiter.api.Test;

class FxImageConverterTest {

    @Test
    void convertsPixelsAndAlpha() {
        ImageData data = new ImageData(2, 1, 24, new PaletteData(0xFF0000, 0x00FF00, 0x0000FF));
        data.setPixel(0, 0, 0x112233);
        data.setPixel(1, 0, 0xA0B0C0);
        data.setAlpha(0, 0, 255);
        data.setAlpha(1, 0, 0);

        WritableImage image = FxImageConverter.toFxImage(data, null);

        assertEquals(0xFF112233, image.getPixelReader().getArgb(0, 0));
        assertEquals(0, image.getPixelReader().getArgb(1, 0) >>> 24);
    }
}
