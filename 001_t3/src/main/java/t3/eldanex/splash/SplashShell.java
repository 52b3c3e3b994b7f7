/*
 * Builds the content of a splash window that pages through gallery slides, taken from either the
 * features gallery or the "What's new" entry for one version. The constructor sets the shell
 * title, copies up to maxSlides slides into slideMap keyed from zero, and lays out an optional
 * header panel, a 640 by 360 image view and a navigation bar. showSlide displays a slide by index:
 * it updates the header text for "What's new", loads and repaints the image, then relays out. The
 * image view reads slideMap through the shell reference it receives.
 */
package t3.eldanex.splash;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import t3.utils.connman.version.Version;
import app.utils.gui.ContentViewer;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class SplashShell extends Composite {
    /**
     * Slide index to slide, filled once in the constructor with keys from 0 up to at most 11.
     */
    final Map<Integer, GallerySlide> slideMap = new HashMap<>();
    final Map<Integer, Label> imageMap = new HashMap<>();
    private final int maxSlides = 12;
    Version version;
    final SplashType splashType;
    ContentViewer contentArea;
    private WhatsNewPanel headerPanel;
    /**
     * Used only for WHATS_NEW and not set by this constructor; it must be non-null before
     * showSlide runs for that type.
     */
    Label descriptionLabel;
    private final SlideImageView imageView;
    final WhatsNewPager navigationBar;
    Composite bodyComposite;
    final Color backgroundColor;

    public SplashShell(Composite parent, int style, SplashType splashType, Version version) {
        super(parent, style);
        // A custom theme supplies the background; otherwise it is the system white.
        this.backgroundColor = ThemeManager.instance.isCustomTheme() ? Theme.getColor("primary-background") : Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
        this.version = version;
        this.splashType = splashType;
        List slides;
        switch (splashType) {
            case FEATURES:
                this.getShell().setText("Features");
                FeatureGalleryConfig featuresConfig = SplashGalleries.getFeaturesConfig();
                slides = featuresConfig.getSlides();
                break;
            case WHATS_NEW:
                this.getShell().setText("What's New");
                WhatsNewEntry whatsNew = SplashGalleries.findWhatsNew(version);
                if (whatsNew == null) {
                    // A "What's new" splash cannot open without an entry for its version, so a
                    // missing entry stops construction here.
                    throw new IllegalStateException("Couldn't find \"What's New\" configuration for version " + version);
                }

                slides = whatsNew.getSlides();
                break;
            default:
                throw new IllegalArgumentException("Invalid splashType: " + splashType);
        }

        // Caps the slide count: with 15 slides only indexes 0 to 11 are kept; with 3, indexes 0 to
        // 2.
        for (int i = 0; i < Math.min(slides.size(), this.maxSlides); ++i) {
            this.slideMap.put(i, (GallerySlide) slides.get(i));
        }

        this.setLayout(LayoutBuilder.swtDefaults().numColumns(1).extendedMargins(10, 10, 10, 10).create());
        // Starts at the parent's full size; the one-column grid then places children inside
        // 10-pixel margins.
        this.setSize(this.getParent().getSize());
        if (splashType == SplashType.WHATS_NEW) {
            this.headerPanel = new WhatsNewPanel(this, this, SWT.NONE);
            this.headerPanel.setLayout(LayoutBuilder.fillDefaults().numColumns(1).extendedMargins(0, 0, 0, 10).create());
            this.headerPanel.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).hint(0, 120).grab(true, false).create());
            this.headerPanel.setBackground(this.backgroundColor);
        }

        this.imageView = new SlideImageView(this, this, SWT.BORDER, 640, 360);
        this.imageView.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).create());
        this.navigationBar = new WhatsNewPager(this, this, SWT.NONE);
        // The bar gets a 10-pixel top margin for every type except FEATURES.
        this.navigationBar.setLayout(LayoutBuilder.fillDefaults().numColumns(3).extendedMargins(0, 0, splashType != SplashType.FEATURES ? 10 : 0, 0).equalWidth(false).create());
        this.navigationBar.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.CENTER, SWT.CENTER).hint(0, 30).grab(true, false).create());
        this.navigationBar.setBackground(this.backgroundColor);
    }

    /**
     * slide must be a key in slideMap, or there is no slide to read a header or image path from.
     */
    final void showSlide(int slide) {
        if (this.splashType == SplashType.WHATS_NEW) {
            this.descriptionLabel.setVisible(false);
            this.descriptionLabel.setText(this.slideMap.get(slide).getHeaderText());
            this.headerPanel.layout();
            this.descriptionLabel.setVisible(true);
        }

        this.imageView.loadImage(slide);
        // Marks the whole image area for repaint, and update then paints it at once rather than
        // waiting for the event loop.
        this.imageView.redraw(0, 0, this.imageView.width, this.imageView.height, true);
        this.imageView.update();
        this.layout();
    }

    final void closeShell() {
        this.getShell().close();
    }

    public WhatsNewPager getNavigationBar() {
        return this.navigationBar;
    }

    public SlideImageView getImageView() {
        return this.imageView;
    }
}
