/*
 * Process-wide image cache backed by one ImageRegistry held by a singleton. loadImage keys each
 * image by its path without the extension. On high-DPI displays it tries a scale-suffixed file
 * first, otherwise the largest existing @Nx variant, which it then upscales and pads. getImage,
 * toBase64, toJavaFxImage and decorate all build on loadImage. createColorTile and decorate store
 * their results in the same registry under their own key formats, and evict removes a path's
 * entry.
 */
package app.utils.gui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.utils.gui.fx.embed.swt.image.FxImageConverter;
import t3.utils.widgets.SwtHelper;

public class ImageCache {
    /**
     * Only instance; every static method reads and writes its registry.
     */
    private static final ImageCache INSTANCE = new ImageCache();
    protected final ImageRegistry registry = new ImageRegistry();

    private ImageCache() {
    }

    public static javafx.scene.image.Image toJavaFxImage(String filePath) {
        return FxImageConverter.toFxImage(getImage(filePath).getImageData(), null);
    }

    public static Image loadImage(String filePath, boolean autoUpdateForScalableGUI) {
        final String strippedFileName = stripExtension(filePath);
        // Because the extension is dropped from the key, "a.png" and "a.gif" share one entry. A
        // cached image is returned as is, whatever autoUpdateForScalableGUI is this time.
        Image img = INSTANCE.registry.get(strippedFileName);
        if (null == img) {
            if (autoUpdateForScalableGUI && isHighDpi()) {
                final String adjustedFileName = withScaleSuffix(filePath);
                // createImage(false) yields null instead of a default image when the file is
                // missing, and that null is what selects the fallback branch below.
                img = ImageDescriptor.createFromFile(INSTANCE.getClass(), adjustedFileName).createImage(false);
                if (img != null) {
                    INSTANCE.registry.put(strippedFileName, img);
                } else {
                    Logger.warn("Image doesn't exist: " + adjustedFileName);
                    // The pair holds the file to load and its multiple; it is the original path
                    // with factor 1 when no @Nx file exists.
                    Pair<String, Integer> scaledVariant = findScaledVariant(filePath);
                    Logger.warn("Using: " + scaledVariant.getFirst());
                    var imageData = ImageDescriptor.createFromFile(INSTANCE.getClass(), scaledVariant.getFirst()).getImageData();
                    int factor = scaledVariant.getSecond();
                    if (imageData != null) {
                        // Target width is the logical width (variant width divided by its
                        // multiple) passed through SwtHelper.scaleX. For example, if scaleX maps
                        // 16 to 48, a 32-pixel @2x variant gives 48.
                        final int finalImageSize = SwtHelper.scaleX(imageData.width / factor);
                        // Integer upscale factor. In the example above it is 48/32 = 1, so no SWT
                        // scaling happens and the image is padded from 32 to 48 instead. A
                        // 16-pixel base file would give 48/16 = 3 and be scaled straight to 48.
                        int factorToUse = scaleRatio(imageData.width, factor);
                        if (factorToUse > 1) {
                            //better scaling via SWT
                            imageData = imageData.scaledTo(imageData.width * factorToUse, imageData.height * factorToUse);
                        }
                        if (finalImageSize > imageData.width) {
                            //if the image is too small still, pad it
                            imageData = padToSquare(imageData, finalImageSize);
                        }

                        INSTANCE.registry.put(strippedFileName, new Image(Display.getDefault(), imageData));
                    } else {
                        Logger.warn("Image doesn't exist: " + scaledVariant.getFirst());
                        // Here the descriptor's createImage() without false is used, which gives
                        // JFace's default image rather than null when loading fails.
                        INSTANCE.registry.put(strippedFileName, ImageDescriptor.createFromFile(INSTANCE.getClass(), filePath).createImage());
                    }
                }
            } else {
                // A missing file only logs a warning; the result of createImage() is still stored.
                if (!imageExists(filePath)) {
                    Logger.warn("Image doesn't exist: " + filePath);
                }
                INSTANCE.registry.put(strippedFileName, ImageDescriptor.createFromFile(INSTANCE.getClass(), filePath).createImage());
            }
            // Reading back from the registry makes every branch return the stored image.
            img = INSTANCE.registry.get(strippedFileName);
        }
        return img;
    }

    public static Image getImage(String filePath) {
        //loads the image, using a scaled variant on high-dpi displays
        return loadImage(filePath, true);
    }

    public static String toBase64(String filePath) {
        var img = getImage(filePath);
        // Encodes the image data as PNG into memory and returns it as Base64, or null if the
        // stream fails.
        try (var stream = new ByteArrayOutputStream()) {
            var imageLoader = new ImageLoader();
            imageLoader.data = new ImageData[] { img.getImageData() };
            imageLoader.save(stream, SWT.IMAGE_PNG);
            var im2bytearray = stream.toByteArray();
            return Base64.getEncoder().encodeToString(im2bytearray);
        } catch (IOException e) {
            Logger.error(e, "Problem encountered during converting image into base64. Image path: " + filePath);
            return null;
        }
    }

    private static int scaleRatio(int initialWidth, int factor) {
        // Both divisions are integer divisions. With width 32, factor 2 and scaleX(16) = 24, the
        // ratio is 24/32 = 0, so the caller skips SWT scaling and only pads.
        return SwtHelper.scaleX(initialWidth / factor) / initialWidth;
    }

    /**
     * Pad a square image data into a bigger size of image
     */
    private static ImageData padToSquare(ImageData original, int targetSize) {
        if (original == null) {
            return null;
        }
        if (original.width != original.height) {
            Logger.error(String.format("We work only with square images, the original is %d X %d", original.width, original.height));
            return original;
        }
        if (original.width >= targetSize) {
            Logger.error(String.format("Requested size %d is smaller or equal than original %d", targetSize, original.width));
            return original;
        }
        // Odd sizes are refused because the padding must split equally on both sides.
        if (targetSize % 2 != 0) {
            Logger.error("We support even sizes only, requested %d", targetSize);
            return original;
        }
        // Offset that centres the original. Padding 16 to 24 gives delta 4, so the original covers
        // rows and columns 4 to 19.
        final int delta = (targetSize - original.width) / 2;
        final ImageData scaledData = new ImageData(targetSize, targetSize, original.depth, original.palette);
        // Padding pixels get alpha 0 below, so this colour value never shows.
        final int defaultColor = scaledData.palette.isDirect ? scaledData.palette.getPixel(new RGB(255, 0, 0)) : 0;
        final int[] pixelRow = new int[scaledData.width];
        for (int i = 0; i < scaledData.height; ++i) {
            scaledData.getPixels(0, i, targetSize, pixelRow, 0);
            for (int j = 0; j < pixelRow.length; ++j) {
                // Pixels outside the centred square become transparent; pixels inside copy the
                // original's colour and alpha, shifted by delta.
                if (j < delta || j >= delta + original.width || i < delta || i >= delta + original.height) {
                    scaledData.setPixel(j, i, defaultColor);
                    scaledData.setAlpha(j, i, 0);
                } else {
                    scaledData.setPixel(j, i, original.getPixel(j - delta, i - delta));
                    scaledData.setAlpha(j, i, original.getAlpha(j - delta, i - delta));
                }
            }
        }

        return scaledData;
    }

    private static String withScaleSuffix(String filePath) {
        final String suffix = scaleSuffix();
        if (filePath.contains(".")) {
            return filePath.substring(0, filePath.lastIndexOf('.')) + suffix + filePath.substring(filePath.lastIndexOf('.'));
        }
        return filePath + suffix;
    }

    public static org.eclipse.swt.graphics.Image createColorTile(org.eclipse.swt.graphics.Color c, int width, int height) {
        if (isHighDpi()) {
            width = SwtHelper.scaleX(width);
            height = SwtHelper.scaleY(height);
        }

        // The key holds the size after DPI scaling and the colour's text, so each size and colour
        // gets its own cached tile.
        String key = "$*//color_tile:" + width + "," + height + "," + c;
        org.eclipse.swt.graphics.Image result = INSTANCE.registry.get(key);
        if (result == null) {
            result = new org.eclipse.swt.graphics.Image(Display.getCurrent(), width, height);
            if (c != null) {
                GC gc = null;
                try {
                    gc = new GC(result);
                    gc.setBackground(c);
                    gc.fillRectangle(0, 0, width, height);
                } finally {
                    if (gc != null) {
                        gc.dispose();
                    }
                }
            } else {
                // With no colour, pixel (0,0) of the blank tile is marked transparent and the
                // image is rebuilt from that data, so the tile draws as see-through.
                ImageData imageData = result.getImageData();
                imageData.transparentPixel = imageData.getPixel(0, 0);
                result.dispose();
                result = new org.eclipse.swt.graphics.Image(Display.getCurrent(), imageData);
            }
            INSTANCE.registry.put(key, result);
        }
        return result;
    }

    public static boolean isHighDpi() {
        // 96 DPI is the baseline; anything above it on either axis counts as high-DPI.
        return SwtHelper.getDpiX() > 96 || SwtHelper.getDpiY() > 96;
    }

    /**
     * Return the scale suffix, suitable to append to files to display scalable graphics
     * @return string as a part of the filename to load the scaled image
     */
    private static String scaleSuffix() {
        // Scales below 1.1 give no suffix, 1.4 to 1.6 give "@1.5x", and 1.8 to 2.37 give "@2x".
        // Any other scale uses one decimal, so 1.7 gives "@1.7x" and 3.0 gives "@3.0x".
        double fScale = SwtHelper.getDpiScaleX();
        String suffix = "";
        if (fScale < 1.1) {
            suffix = "";
        } else if (fScale < 1.6 && fScale > 1.4) {
            suffix = "@1.5x";
        } else if (fScale < 2.37 && fScale > 1.8) {
            suffix = "@2x".toString();
        } else {
            suffix = "@" + String.format("%1.1f", fScale) + "x";
        }
        return suffix;
    }

    /**
     * Try to find the appropriate size of the scaled variant of the image for inputPath file and display
     * Let's try to find the biggest possible multiple to load the image
     *
     * @param inputPath filename
     * @return the pair where the first value is filename and second value is the scale multiple of the image
     */
    private static Pair<String, Integer> findScaledVariant(String inputPath) {
        final double initialScaleFactor = SwtHelper.getDpiScaleX();
        // The scale is clamped to at least 1 and floored, and multiples are tried from there down
        // to 2. At scale 3.5, "@3x" is tried and then "@2x"; if neither exists, the original path
        // is used with factor 1.
        double fScale = initialScaleFactor < 1 ? 1 : initialScaleFactor;
        final int maxFScale = (int) Math.floor(fScale);
        String suffix = "";
        Integer scale = 1;
        String pathWithoutExtension = inputPath;
        String extension = "";
        if (inputPath.contains(".")) {
            pathWithoutExtension = inputPath.substring(0, inputPath.lastIndexOf('.'));
            extension = inputPath.substring(inputPath.lastIndexOf('.'));
        }
        //try the largest multiple first, then the lower ones
        for (int fact = maxFScale; fact > 1; --fact) {
            String candidate = pathWithoutExtension + "@" + fact + "x" + extension;
            if (imageExists(candidate)) {
                suffix = candidate;
                scale = fact;
                break;
            }
        }
        if (suffix.isEmpty()) {
            suffix = inputPath;
            scale = 1;
        }
        return new Pair<>(suffix, scale);
    }

    public static boolean imageExists(String filePath) {
        // Creates a full image just to test that it exists, and disposes it right after.
        final Image probe = ImageDescriptor.createFromFile(INSTANCE.getClass(), filePath).createImage(false);
        if (probe == null) {
            return false;
        }
        probe.dispose();
        return true;
    }

    public static Image decorate(Image img, String overlayPath) {

        if (img == null) {
            // Without a base image, the overlay alone is returned.
            return getImage(overlayPath);
        }

        // The key uses the base image's toString plus the overlay path, so the same pair reuses
        // one composed image.
        String key = decorationKey(img, overlayPath);
        Image result = INSTANCE.registry.get(key);

        if (result == null) {
            DecorationOverlayIcon overlay = new DecorationOverlayIcon(img, new ImageDescriptor[] { ImageDescriptor.createFromImage(getImage(overlayPath)) });
            result = overlay.createImage();
            INSTANCE.registry.put(key, result);
        }
        return result;
    }

    private static String decorationKey(Image img, String overlayPath) {
        return String.format("$%s+%s$", img.toString(), overlayPath);
    }

    private static String stripExtension(String filename) {
        // Null gives null. A name without a dot is kept whole and logs a warning.
        if (filename == null) {
            return null;
        }
        var stripped = filename;
        if (filename.contains(".")) {
            stripped = filename.substring(0, filename.lastIndexOf("."));
        } else {
            Logger.warn("No extension in image name " + filename);
        }
        return stripped;
    }

    public static void evict(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return;
        }
        // Only the path-based entry is removed; colour tiles and decorations keep their own keys.
        INSTANCE.registry.remove(stripExtension(filePath));
    }
}
