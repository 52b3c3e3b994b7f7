/*
 * Paints TabContainer tabs, the overflow marker and the content frame in theme colors. Colors,
 * close icons and the th, tt and t pixel sizes are fixed when the renderer is built. The
 * constructor also sizes the folder and marks the renderer nested when an ancestor is a
 * TabContainer, which switches to the inner selection colors. draw routes each part, filling and
 * labelling tabs itself before the base renderer finishes them. Hover states are read from
 * CTabItem fields by reflection.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolderRenderer;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import t3.utils.Platform;
import t3.utils.Reflection;
import app.utils.gui.ColorUtils;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;

/**
 * Custom tab renderer.
 */
public class ThemedTabRenderer extends CTabFolderRenderer {
	/**
	 * Set once in the constructor; true picks the inner selection colors in drawSelectedTab and
	 * drawFolderBorder.
	 */
	private boolean nested = false;
	private final boolean showTopBorder;
	/**
	 * Each color comes from the theme under its key, with the given fallback, and is kept for the
	 * renderer's lifetime.
	 */
	private final Color BORDER_COLOR = Theme.getColor("tab-border", ColorUtils.fromRgb(188, 188, 188));
	private final Color SELECTED_TEXT_COLOR = Theme.getColor("tab-selection-text", Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
	private final Color UNSELECTED_TEXT_COLOR = Theme.getColor("tab-non-selection-text", Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
	/**
	 * this.parent is already set here because field initializers run right after super(parent)
	 * returns.
	 */
	private final Color TAB_BACKGROUND_COLOR = Theme.getColor("primary-background", this.parent.getBackground());
	private final Color HOVER_BACKGROUND_COLOR = Theme.getColor("tab-non-selection-hover-background", ColorUtils.fromRgb(247, 247, 247));
	private final Color TAB_SELECTION_BACKGROUND_COLOR = Theme.getColor("tab-main-selection-background", Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
	private final Color TAB_SELECTION_ACCENT_COLOR = Theme.getColor("tab-main-selection-accent", ColorUtils.fromRgb(52, 88, 121));
	private final Color INNER_TAB_SELECTION_BACKGROUND_COLOR = Theme.getColor("tab-inner-selection-background", Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
	private final Color INNER_TAB_SELECTION_ACCENT_COLOR = Theme.getColor("tab-inner-selection-accent", ColorUtils.fromRgb(188, 188, 188));
	private final Image closeImage = IconRegistry.getIcon(IconKey.TabClose, false);
	private final Image closeImageHover = IconRegistry.getIcon(IconKey.TabCloseHover, false);
	/**
	 * One, two and three pixels scaled by the horizontal DPI factor and rounded; at a factor of
	 * 1.5 they become 2, 3 and 5.
	 */
	final int th = (int) Math.round(1 * SwtHelper.getDpiScaleX());
	final int tt = (int) Math.round(2 * SwtHelper.getDpiScaleX());
	final int t = (int) Math.round(3 * SwtHelper.getDpiScaleX());

	/**
	 * Constructor.
	 * Initialize renderer method for specific tab container.
	 *
	 * @param parent Target tab container control.
	 */
	public ThemedTabRenderer(TabContainer parent, boolean hasTopBorder) {
		super(parent);
		showTopBorder = hasTopBorder;

		// Off Linux the folder's tab height is fixed to 30 scaled pixels; on Linux computeSize
		// supplies that height for the header instead.
		if (!Platform.isLinux()) {
			parent.setTabHeight(SwtHelper.scaleY(30));
		}
		parent.setBorderVisible(false);
		parent.setHighlightEnabled(false);
		Composite p = parent.getParent();
		while (p != null) {
			if (p instanceof TabContainer) {
				this.nested = true;
				break;
			}
			p = p.getParent();
		}
	}

	@Override
	protected void draw(int part, int state, Rectangle bounds, GC gc) {
		switch (part)
		{
			case PART_CHEVRON_BUTTON:
				drawOverflowCount(gc, bounds);
				return;

			case PART_BORDER:
				return;

			case PART_HEADER:
				return;

			case PART_BODY:
				drawFolderBorder(gc, bounds);
				return;

			default:
				break;
		}
		// Non-negative parts are tab indexes; any other part not handled above goes to the base
		// renderer unchanged.
		if (0 <= part && part < this.parent.getItemCount())
		{
			// A zero-width or zero-height tab is skipped entirely, base drawing included.
			if (bounds.width != 0 && bounds.height != 0)
			{
				if ((state & SWT.SELECTED) != 0) {
					drawSelectedTab(part, gc, bounds);
				} else {
					drawUnselectedTab(part, gc, bounds);
				}
				// Clearing these state bits keeps the base renderer from painting its own
				// background and foreground over the custom fill and text.
				state &= ~SWT.BACKGROUND;
				state &= ~SWT.FOREGROUND;
				super.draw(part, state, bounds, gc);
			}
			return;
		}
		super.draw(part, state, bounds, gc);
	}

	/**
	 * Custom selected tab rendering method.
	 *
	 * @param index  Selected tab index.
	 * @param gc     Target graphical context.
	 * @param bounds Tab bounds rectangle.
	 */
	void drawSelectedTab(int index, GC gc, Rectangle bounds) {
		// The first tab's left line runs the full height; later tabs stop it th pixels short.
		int lOffset = (index == 0) ? 0 : th;
		if (parent.getSingle() && parent.getItem(index).isShowing()) {
			return;
		}
		gc.setBackground(nested ? INNER_TAB_SELECTION_BACKGROUND_COLOR : TAB_SELECTION_BACKGROUND_COLOR);
		gc.fillRectangle(bounds);

		gc.setForeground(SELECTED_TEXT_COLOR);
		drawTabText(gc, parent.getItem(index), bounds);

		Color ac = nested ? INNER_TAB_SELECTION_ACCENT_COLOR : TAB_SELECTION_ACCENT_COLOR;
		gc.setBackground(ac);
		gc.setForeground(ac);
		// Accent bar t pixels thick across the top, then accent lines down both edges.
		gc.fillRectangle(bounds.x, bounds.y, bounds.width, t);
		gc.drawLine(bounds.x, bounds.y, bounds.x, bounds.height - lOffset);
		gc.drawLine(bounds.x + bounds.width, bounds.y, bounds.x + bounds.width, bounds.height - th);
	}

	/**
	 * Custom unselected tab rendering method.
	 *
	 * @param index  Target tab index.
	 * @param gc     Target graphical context.
	 * @param bounds Tab bounds rectangle.
	 */
	void drawUnselectedTab(int index, GC gc, Rectangle bounds) {
		Color barColor;

		try {
			// Reads CTabItem's non-public state field; a missing field, a null that fails to
			// unbox, or any other exception gives the plain background.
			if ((Integer) Reflection.getFieldValue(CTabItem.class.getCanonicalName(), parent.getItem(index), "state") == SWT.MouseHover) {
				barColor = HOVER_BACKGROUND_COLOR;
			} else {
				barColor = TAB_BACKGROUND_COLOR;
			}
		} catch (Exception ex) {
			barColor = TAB_BACKGROUND_COLOR;
		}
		gc.setBackground(barColor);
		gc.fillRectangle(bounds.x, bounds.y, bounds.width, bounds.height - th);
		gc.setForeground(UNSELECTED_TEXT_COLOR);
		drawTabText(gc, parent.getItem(index), bounds);

		gc.setForeground(BORDER_COLOR);
		gc.drawLine(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y);
		gc.drawLine(bounds.x, bounds.y, bounds.x, bounds.height - ((index == 0) ? th : tt));
		gc.drawLine(bounds.x + bounds.width, bounds.y, bounds.x + bounds.width, bounds.height - tt);
	}

	/**
	 * Custom tab text drawing method.
	 *
	 * @param gc     Target graphical context.
	 * @param item   Affected tab item.
	 * @param bounds Tab bounds rectangle.
	 */
	private void drawTabText(GC gc, CTabItem item, Rectangle bounds) {
		gc.setFont(item.getFont());
		// Width left for text: a close button reserves its icon width plus 20, otherwise 10; a
		// 120-pixel tab with a 16-pixel icon leaves 84.
		int rightMargin = (item.getShowClose()) ? bounds.width - closeImage.getBounds().width - 20 : bounds.width - 10;
		String text = item.getText();
		// Only the first line of multi-line text is drawn, and tab characters are removed before
		// measuring.
		boolean hasNewLine = text.contains("\r") || text.contains("\n");
		if (hasNewLine) {
			text = text.split("\\r|\\n")[0];
		}
		text = text.replace("\t", "");
		String shortText = shortenText(gc, text, rightMargin);
		gc.drawText(shortText, bounds.x + 7, bounds.y + SwtHelper.scaleY(8));

		// The full text becomes the tooltip only while none is set, so this method never replaces
		// one.
		if ((item.getToolTipText() == null) && (hasNewLine || !shortText.equals(text))) {
			item.setToolTipText(item.getText());
		}

		if (item.getShowClose()) {
			Image closeThemedImage;
			try {
				// Same reflective hover check for the close button; null or any exception gives
				// the plain close icon.
				Object val = Reflection.getFieldValue(CTabItem.class.getCanonicalName(), item, "closeImageState");
				if ((val != null) && (int) val == SWT.MouseHover) {
					closeThemedImage = closeImageHover;
				} else {
					closeThemedImage = closeImage;
				}
			} catch (Exception ex) {
				closeThemedImage = closeImage;
			}
			Rectangle ib = closeThemedImage.getBounds();
			// The icon sits 5 pixels from the tab's right edge, centered on the tab height and
			// pushed down th pixels.
			gc.drawImage(closeThemedImage, bounds.x + bounds.width - ib.width - 5, (bounds.height / 2 - ib.height / 2) + th);
		}
	}

	/**
	 * Custom additional tab count area rendering method.
	 *
	 * @param gc     Target graphical context.
	 * @param bounds Additional tab count area bounds rectangle.
	 */
	void drawOverflowCount(GC gc, Rectangle bounds) {
		// Paints the overflow marker and, beside it in a smaller font, how many tabs are not
		// showing.
		gc.setBackground(parent.getBackground());
		gc.fillRectangle(bounds);
		gc.setForeground(Theme.getColor("text", Display.getDefault().getSystemColor(SWT.COLOR_BLACK)));
		String symbol = "\u00bb";
		gc.drawText(symbol, bounds.x + 1, bounds.y - (int) Math.round(5 * SwtHelper.getDpiScaleX()));

		int w = gc.textExtent(symbol).x;
		// Small font size is the current height minus 3, divided by the DPI factor; height 9 at
		// factor 1.5 gives 4.
		int h = (int) Math.round((gc.getFont().getFontData()[0].getHeight() - 3) / SwtHelper.getDpiScaleX());
		Font smallFont = new Font(Display.getDefault(),
				new FontData(gc.getFont().getFontData()[0].getName(), h, SWT.NORMAL)
		);
		gc.setFont(smallFont);
		int count = 0;
		// Every item not showing is counted; more than 99 is shown as 99+.
		for (CTabItem item : parent.getItems()) {
			if (!item.isShowing()) {
				count++;
			}
		}
		gc.drawText((count > 99) ? "99+" : String.valueOf(count), bounds.x + w, bounds.y + (int) Math.round(3 * SwtHelper.getDpiScaleX()));
		smallFont.dispose();
	}

	/**
	 * Custom folder border rendering method.
	 *
	 * @param gc     Target graphical context.
	 * @param bounds Folder bounds rectangle.
	 */
	void drawFolderBorder(GC gc, Rectangle bounds) {
		Color tabMainBackground;
		// The frame takes the background of the selected tab's control, or the folder's when
		// nothing is selected or that control is null or disposed.
		if (SwtHelper.isWidgetNullOrDisposed(parent.getSelection()) || SwtHelper.isWidgetNullOrDisposed(parent.getSelection().getControl())) {
			tabMainBackground = parent.getBackground();
		} else {
			tabMainBackground = parent.getSelection().getControl().getBackground();
		}
		gc.setBackground(tabMainBackground);
		gc.setForeground(tabMainBackground);
		// top border
		gc.fillRectangle(th, parent.getTabHeight() + th, bounds.width - tt, t);

		// left border
		gc.drawLine(th, parent.getTabHeight() + th, th, bounds.height - th);

		// right border
		gc.drawLine(bounds.width - tt, parent.getTabHeight() + th, bounds.width - tt, bounds.height - tt);

		// bottom border
		gc.drawLine(th, bounds.height - tt, bounds.width - tt, bounds.height - tt);

		// tab area border
		gc.setForeground(nested ? INNER_TAB_SELECTION_ACCENT_COLOR : TAB_SELECTION_ACCENT_COLOR);
		gc.drawRectangle(bounds.x, bounds.y + parent.getTabHeight(), bounds.width - th, bounds.height - parent.getTabHeight() - th);

		// folder border
		if (showTopBorder) {
			// Only with showTopBorder set do the tab strip's top and side edges get border lines.
			gc.setForeground(BORDER_COLOR);
			gc.drawLine(bounds.x, bounds.y, bounds.x + bounds.width - th, bounds.y);
			gc.drawLine(bounds.x, bounds.y, bounds.x, bounds.y + parent.getTabHeight());
			gc.drawLine(bounds.x + bounds.width - th, bounds.y, bounds.x + bounds.width - th, bounds.y + parent.getTabHeight());
		}
	}

	@Override
	protected Point computeSize(int part, int state, GC gc, int wHint, int hHint) {
		// Close buttons keep the base size; every other part gains 6 pixels of width, so 80
		// becomes 86, and the Linux header gets 30 scaled pixels of height.
		Point rc = super.computeSize(part, state, gc, wHint, hHint);
		switch (part) {
			case CTabFolderRenderer.PART_CLOSE_BUTTON:
				return rc;

			case CTabFolderRenderer.PART_HEADER:
				return new Point(rc.x + 6, (Platform.isLinux()) ? SwtHelper.scaleY(30) : rc.y);
		}
		return new Point(rc.x + 6, rc.y);
	}

	/**
	 * Custom text shortening method implementation.
	 *
	 * @param gc     Target graphical context.
	 * @param text   Initial text value.
	 * @param bounds Bounds width limit for text.
	 * @return Shortened text.
	 */
	String shortenText(GC gc, String text, int bounds) {
		// Non-simple folders get no ellipsis, so long text is just cut.
		String ellipsis = parent.getSimple() ? "..." : "";
		return ellipsizeText(gc, text, bounds, ellipsis);
	}

	/**
	 * Returns text unchanged if it fits; otherwise drops whole clusters from the end until the
	 * rest plus ellipsis fits within bounds.
	 */
	String ellipsizeText(GC gc, String text, int bounds, String ellipsis) {
		int flags = SWT.DRAW_TRANSPARENT | SWT.DRAW_DELIMITER | SWT.DRAW_MNEMONIC;
		// fast check - no need to ellipsize text that fits in bounds
		if (gc.textExtent(text, flags).x <= bounds) return text;
		int w = gc.textExtent(ellipsis, flags).x;
		int l = text.length();
		TextLayout layout = new TextLayout(parent.getDisplay());
		layout.setText(text);
		int g;
		// TextLayout supplies cluster boundaries on the full text, and those offsets stay valid
		// for each shorter prefix.
		g = layout.getPreviousOffset(l, SWT.MOVEMENT_CLUSTER);
		for (; g > 0; g = layout.getPreviousOffset(g, SWT.MOVEMENT_CLUSTER)) {
			text = text.substring(0, g);
			if (gc.textExtent(text, flags).x + w <= bounds) break;
		}
		layout.dispose();
		// When no prefix fits with the ellipsis, the first character is returned alone if the
		// remaining prefix fits without it, else the empty string.
		if (g == 0) {
			if ((text.length() == 0) || gc.textExtent(text).x > bounds) {
				return "";
			} else {
				return text.substring(0, 1);
			}
		} else {
			return text + ellipsis;
		}
	}
}
