/*
 * Adapts a plain ColumnLabelProvider to IStyledLabelProvider so the same labels can be used where
 * styled text is required. Every method forwards to the wrapped provider, and styled text is the
 * delegate's plain text with no style ranges. Disposing the wrapper also disposes the delegate, so
 * the wrapper ends the delegate's lifetime.
 */
package t3.utils.tree;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class StyledLabelProviderWrapper extends ColumnLabelProvider implements IStyledLabelProvider{
	private final ColumnLabelProvider delegate;
	
	public StyledLabelProviderWrapper(ColumnLabelProvider delegate) {
		this.delegate = delegate;
	}
	
	@Override
	public StyledString getStyledText(Object element) {
		// No styler is given, so the StyledString carries the text without any styled ranges.
		return new StyledString().append(delegate.getText(element));
	}

	@Override
	public Image getImage(Object element) {
		return delegate.getImage(element);
	}

	/**
	 * Listeners are registered on the delegate, so label change events come from the delegate.
	 */
	@Override
	public void addListener(ILabelProviderListener listener) {
		delegate.addListener(listener);
	}

	@Override
	public void dispose() {
		delegate.dispose();
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return delegate.isLabelProperty(element, property);
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
		delegate.removeListener(listener);
	}

	/**
	 * Cell updates go straight to the delegate, so the delegate's own update fills in the cell's
	 * text, image and colours.
	 */
	@Override
	public void update(ViewerCell cell) {
		delegate.update(cell);
	}

	@Override
	public Font getFont(Object element) {
		return delegate.getFont(element);
	}

	@Override
	public Color getBackground(Object element) {
		return delegate.getBackground(element);
	}

	@Override
	public Color getForeground(Object element) {
		return delegate.getForeground(element);
	}

	@Override
	public String getText(Object element) {
		return delegate.getText(element);
	}

	/**
	 * Tooltip settings are forwarded one by one, so tooltips look exactly as the delegate defines
	 * them.
	 */
	@Override
	public Image getToolTipImage(Object object) {
		return delegate.getToolTipImage(object);
	}

	@Override
	public String getToolTipText(Object object) {
		return delegate.getToolTipText(object);
	}

	@Override
	public Color getToolTipBackgroundColor(Object object) {
		return delegate.getToolTipBackgroundColor(object);
	}

	@Override
	public Color getToolTipForegroundColor(Object object) {
		return delegate.getToolTipForegroundColor(object);
	}

	@Override
	public Font getToolTipFont(Object object) {
		return delegate.getToolTipFont(object);
	}

	@Override
	public Point getToolTipShift(Object object) {
		return delegate.getToolTipShift(object);
	}

	@Override
	public boolean useNativeToolTip(Object object) {
		return delegate.useNativeToolTip(object);
	}

	@Override
	public int getToolTipTimeDisplayed(Object object) {
		return delegate.getToolTipTimeDisplayed(object);
	}

	@Override
	public int getToolTipDisplayDelayTime(Object object) {
		return delegate.getToolTipDisplayDelayTime(object);
	}

	@Override
	public int getToolTipStyle(Object object) {
		return delegate.getToolTipStyle(object);
	}

	/**
	 * Disposal for a viewer column also goes to the delegate, so the delegate is released
	 * whichever disposal path the viewer uses.
	 */
	@Override
	public void dispose(ColumnViewer viewer, ViewerColumn column) {
		delegate.dispose(viewer, column);
	}
	
}
