/*
 * Builds the navigation strip: a previous arrow, a row of page-marker dots, a next arrow and an
 * underlined Close link. Pages live in the shared SplashShell state, which holds slides by index,
 * dots by index and the dot composite. Selecting a page swaps the dot image and asks that state to
 * show the slide. Twelve dots are always created and only the first slideMap.size() are shown, so
 * refreshPages can show or hide them for a new slide set without rebuilding any widgets.
 */
package t3.eldanex.splash;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import t3.utils.Platform;
import app.utils.gui.ColorUtils;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class WhatsNewPager extends Composite {

	private Image previousImage = IconRegistry.getIcon(IconKey.CollapseLeft);

	private Image nextImage = IconRegistry.getIcon(IconKey.ExpandRight);

	private Image dotImage = IconRegistry.getIcon(IconKey.SliderDot);

	private Image selectedDotImage = IconRegistry.getIcon(IconKey.SliderDotEnabled);

	private Label previousButton;

	private Label nextButton;

	private StyledText closeText;

	int currentIndex;

	final SplashShell state;

	public WhatsNewPager(SplashShell state, Composite parent, int style) {
		super(parent, style);
		this.state = state;

		// Previous button
		previousButton = new Label(this, SWT.NONE);
		previousButton.setImage(previousImage);
		previousButton.setBackground(state.backgroundColor);
		previousButton.setCursor(new Cursor(getDisplay(), SWT.CURSOR_HAND));
		previousButton.addMouseListener(new PreviousButtonListener(this, state));

		// This allows us to group the page markers...
		state.bodyComposite = new Composite(this, SWT.NONE);
		state.bodyComposite.setBackground(state.backgroundColor);

		// Visible markers for the pages that actually exist
		for (int i = 0; i < state.slideMap.size(); i++) {
			addDot(i, true);
		}

		// Hidden markers up to the maximum page count
		for (int i = state.slideMap.size(); i < 12; i++) {
			addDot(i, false);
		}

		// One column per visible marker
		state.bodyComposite.setLayout(LayoutBuilder.create()
				.numColumns(state.slideMap.size())
				.build());
		// Start on the first page, which also displays its slide through the shared state.
		selectPage(0);

		// Next button
		nextButton = new Label(this, SWT.NONE);
		nextButton.setImage(nextImage);
		nextButton.setBackground(state.backgroundColor);
		nextButton.setCursor(new Cursor(getDisplay(), SWT.CURSOR_HAND));
		nextButton.addMouseListener(new NextButtonListener(this, state));

		// Close link
		closeText = new StyledText(this, SWT.NONE);
		closeText.setText("Close");
		closeText.setFont(new Font(Display.getDefault(), closeText.getFont().getFontData()[0].getName(),Platform.isMac() ? 15 : 12,SWT.NONE));
		StyleRange underline = new StyleRange();
		underline.start = 0;
		underline.length = "Close".length();
		underline.underline = true;
		closeText.setStyleRange(underline);
		closeText.setForeground(ColorUtils.rgb(107, 158, 5));
		closeText.setBackground(state.backgroundColor);

		closeText.setCursor(new Cursor(getDisplay(), SWT.CURSOR_HAND));
		closeText.addMouseListener(new CloseButtonListener(this, state));
		// When focus lands on the link it is pushed back to the shell, where the key listener is
		// registered, so the arrow keys and Escape keep working.
		closeText.addListener(SWT.FocusIn, e -> getShell().forceFocus ());
		closeText.setLayoutData(
				LayoutDataBuilder.create()
				.span(3, 1)
				.align(GridData.CENTER, GridData.CENTER)
				.build()
				);

		getShell().addKeyListener(new KeyNavListener(this, state));
	}

	/**
	 * Shows and includes the dots for the current slides, excludes the rest, then resets the
	 * column count; with 3 slides, dots 0 to 2 show and 3 to 11 are excluded.
	 */
	public void refreshPages() {
		for (int i = 0; i < state.slideMap.size(); i++) {
			Label l = state.imageMap.get(i);
			l.setVisible(true);
			l.setLayoutData(
					LayoutDataBuilder.create()
					.exclude(false)
					.build());
		}

		// Hide any subsequent markers so the layout will work properly
		for (int i = state.slideMap.size(); i < 12; i++) {
			Label l = state.imageMap.get(i);
			l.setVisible(false);
			l.setLayoutData(
					LayoutDataBuilder.create()
					.exclude(true)
					.build());
		}

		state.bodyComposite.setLayout(LayoutBuilder.create()
				.numColumns(state.slideMap.size())
				.build());
	}

	/**
	 * Creates one marker label in the dot composite and records it under index i; hidden dots are
	 * also excluded so the grid skips them.
	 */
	private void addDot(int i, boolean initVisible) {
		Label l = new Label(state.bodyComposite, SWT.NONE);
		l.setImage(dotImage);
		l.setBackground(state.backgroundColor);
		l.setCursor(new Cursor(getDisplay(), SWT.CURSOR_HAND));
		l.addMouseListener(new DotClickListener(this));

		l.setVisible(initVisible);
		l.setLayoutData(
				LayoutDataBuilder.create()
				.exclude(!initVisible)
				.build());

		state.imageMap.put(i, l);
	}

	/**
	 * With 5 slides, index 0 goes to 4; any other index goes to the index minus one.
	 */
	final void showPrevious() {
		// If we're on the first page,
		// cycle back to the last page
		moveSelection(currentIndex,
				(currentIndex == 0) ? (state.slideMap.size() - 1) : (currentIndex - 1));
	}

	/**
	 * With 5 slides, index 4 goes to 0.
	 */
	final void showNext() {
		// If we're on the last page,
		// cycle back to the first page
		moveSelection(currentIndex,
				(currentIndex == state.slideMap.size() - 1) ? 0 : (currentIndex + 1));
	}

	/**
	 * Called on show and after a version change: for What's New it re-selects the current version
	 * in the selector, then clears every dot and selects page 0.
	 */
	public void restart() {
		// Restart to the first page
		if (state.splashType == SplashType.WHATS_NEW) {
			state.contentArea.setSelectedItem(state.version);
		}
		clearSelection();
		selectPage(0);
	}

	/**
	 * Records the index, highlights its dot and shows its slide; it does not reset the previously
	 * selected dot, which moveSelection or clearSelection handle.
	 */
	public void selectPage(int index) {
		currentIndex = index;
		state.imageMap.get(index).setImage(selectedDotImage);
		state.showSlide(index);
	}

	/**
	 * Resets the dot at index to the plain image before selecting newIndex, so only one dot stays
	 * highlighted.
	 */
	public void moveSelection(int index, int newIndex) {
		Label oldDot = state.imageMap.get(index);
		oldDot.setImage(dotImage);
		selectPage(newIndex);
	}

	public void clearSelection() {
		for (Label value : state.imageMap.values()) {
			value.setImage(dotImage);
		}
	}

}
