/*
 * Builds the splash's header panel: for What's New, a version selector over the sorted known
 * versions, then a centred, wrapping description label stored in the shared state. Changing the
 * selected version reloads the shared slide map from that version's gallery entry. It then makes
 * the pager refresh its dots and restart at page 0.
 */
package t3.eldanex.splash;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import t3.utils.Platform;
import t3.utils.connman.version.Version;
import t3.utils.connman.versions.VersionFormat;
import app.utils.gui.ContentViewer;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class WhatsNewPanel extends Composite {
	final SplashShell state;

	public WhatsNewPanel (SplashShell state, Composite parent, int style) {
		super(parent, style);
		this.state = state;

		if (state.splashType == SplashType.WHATS_NEW) {
			// Wrapper for the version selector
			Composite imageComposite = new Composite(this, SWT.NONE);
			imageComposite.setBackground(state.backgroundColor);
			imageComposite.setLayout(LayoutBuilder.create().build());
			imageComposite.setLayoutData(
					LayoutDataBuilder.createDefault()
					.align(SWT.RIGHT, SWT.TOP)
					.span(1, 1)
					.grab(true, false)
					.build()
					);

			// setup the content info
			ArrayList<Version> versions = new ArrayList<>(SplashGalleries.getWhatsNewVersions());

			// Versions are sorted by their natural order before being handed to the selector,
			// which labels them through VersionFormat.
			Collections.sort(versions);
			// Setup the version selector
			state.contentArea = new ContentViewer(imageComposite,
					versions,
					state.version,
					v -> VersionFormat.format((Version) v));

			state.contentArea.setBackground(state.backgroundColor);
			state.contentArea.onSelectionChanged(selected -> { final Version version = (Version) selected;
				state.version = version;

				final int MAX_PAGES = 12;

				WhatsNewEntry whatsNewConfig = SplashGalleries.findWhatsNew( version );
				// A version with no gallery entry stops the update here, before the slide map is
				// touched.
				if( whatsNewConfig == null ) { throw new IllegalStateException("Couldn't find \"What's New\" configuration for version "+ version); }

				List<GallerySlide> slides = whatsNewConfig.getSlides();

				state.slideMap.clear();
				// At most 12 slides are kept, matching the twelve dots the pager creates; an entry
				// with 15 slides fills keys 0 to 11.
				for(int i=0;i < Math.min(slides.size(), MAX_PAGES); i++) {
					state.slideMap.put(i, slides.get(i));
				}
				// Dots are re-shown for the new slide count first, then the pager rewinds to page
				// 0.
				state.navigationBar.refreshPages();
				state.navigationBar.restart();

				// Focus returns to the shell so its key listener receives the arrow keys again.
				getShell().setFocus();
				getShell().forceFocus();
			});
		}

		// Now, create the description text
		Composite descp = new Composite(this, SWT.NONE);
		descp.setLayout(LayoutBuilder.create()
				.numColumns(1)
				.build());
		descp.setLayoutData(
				LayoutDataBuilder.createDefault()
				.align(GridData.CENTER, GridData.CENTER)
				.span(4, 1)
				.grab(true, false)
				.build());

		state.descriptionLabel = new Label(descp, SWT.WRAP | SWT.CENTER);
		// The description font keeps the label's current face at 28 points on macOS and 22
		// elsewhere.
		state.descriptionLabel.setFont(new Font(Display.getDefault(), state.descriptionLabel.getFont().getFontData()[0].getName(),Platform.isMac() ? 28 : 22,SWT.NONE));
		state.descriptionLabel.setLayoutData(
				LayoutDataBuilder.createDefault()
				.align(GridData.CENTER, GridData.CENTER)
				.span(1, 1)
				.grab(true, false)
				.build());
		state.descriptionLabel.setBackground(state.backgroundColor);
	}

}
