package t3.utils.gui.fx.embed.swt.image;

import javafx.scene.image.Image;
import javafx.scene.image.PixelReader;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

/**
 * Converts SWT image data to JavaFX images and back.
 */
public final class FxImageConverter {

    private FxImageConverter() {
    }

    /**
     * Draws the image data into the given image, or into a new one when it is null or of another
     * size; transparent pixels (by alpha or transparent pixel value) stay transparent.
     */
    public static WritableImage toFxImage(ImageData data, WritableImage image) {
        // Fractional JavaFX sizes are cut off; on any size mismatch a new image is made, so
        // callers must use the returned one.
        if (image == null || (int) image.getWidth() != data.width || (int) image.getHeight() != data.height) {
            image = new WritableImage(data.width, data.height);
        }
        PixelWriter writer = image.getPixelWriter();
        PaletteData palette = data.palette;
        // Only mask and pixel transparency give a mask; alpha transparency is read per pixel
        // below.
        ImageData mask = data.getTransparencyType() == org.eclipse.swt.SWT.TRANSPARENCY_MASK
                || data.getTransparencyType() == org.eclipse.swt.SWT.TRANSPARENCY_PIXEL ? data.getTransparencyMask() : null;
        for (int y = 0; y < data.height; y++) {
            for (int x = 0; x < data.width; x++) {
                RGB rgb = palette.getRGB(data.getPixel(x, y));
                // With neither alpha data nor a global alpha (-1 means none), every pixel is
                // opaque.
                int alpha = data.alphaData != null || data.alpha != -1 ? data.getAlpha(x, y) : 255;
                if (mask != null && mask.getPixel(x, y) == 0) {
                    alpha = 0;
                }
                // Alpha goes in the top byte: alpha 255 with RGB (16, 32, 48) gives 0xFF102030.
                writer.setArgb(x, y, (alpha << 24) | (rgb.red << 16) | (rgb.green << 8) | rgb.blue);
            }
        }
        return image;
    }

    /** The pixels of a JavaFX image as SWT image data (direct 24 bit colour with alpha). */
    public static ImageData toImageData(Image image) {
        int width = (int) image.getWidth();
        int height = (int) image.getHeight();
        // These masks make a pixel value the ARGB word without its alpha byte.
        ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
        PixelReader reader = image.getPixelReader();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int argb = reader.getArgb(x, y);
                data.setPixel(x, y, argb & 0xFFFFFF);
                // Unsigned shift, so alpha 255 stays 255 instead of sign-extending to -1.
                data.setAlpha(x, y, argb >>> 24);
            }
        }
        return data;
    }
}
