/*
 * Shows the elapsed time of an operation as an icon beside a right-aligned label. The whole
 * composite stays hidden until there is text. setElapsed formats the duration and sets the text,
 * and setStartTime and setEndTime record the bounds. Hovering the label opens an InfoPopup with
 * the start, finish and elapsed times, but only once all three are set. Leaving the label closes
 * the popup.
 */
package app.utils.gui;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.TextUtils;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class ExecutionTimeLabel extends Composite {

	protected Label iconLabel;
	protected Label timeLabel;

	protected Duration elapsed = Duration.ZERO;
	protected InfoPopup popup;
	/**
	 * setStartTime clears endTime, so a new run hides the hover details until setEndTime is
	 * called.
	 */
	protected LocalDateTime startTime;
	protected LocalDateTime endTime;

	public ExecutionTimeLabel(final Composite parent, final int style) {
		super(parent, style);

		this.setLayout(LayoutBuilder.create()
				.columns(2)
				.build());

		iconLabel = new Label(this, SWT.NONE);
		iconLabel.setLayoutData(LayoutDataBuilder.defaults()
				.align(SWT.RIGHT, SWT.END)
				.span(1, 1)
				.grab(true, false)
				.build());
		iconLabel.setImage(IconRegistry.getIcon(IconKey.ExecutionTime));

		timeLabel = new Label(this, SWT.NONE);
		timeLabel.setAlignment(SWT.RIGHT);
		// The leading space separates the time from the icon.
		timeLabel.setText(String.format(" %s", TextUtils.formatDuration(Duration.ZERO, true)));

		// The width of the formatted zero duration becomes the label's width hint, which sizes the
		// column for the time text.
		Point wide = timeLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT);

		GridData rgd = LayoutDataBuilder.defaults()
				.align(SWT.RIGHT, SWT.END)
				.span(1, 1)
				.grab(true, false)
				.build();
		rgd.heightHint = SWT.DEFAULT;
		rgd.widthHint = wide.x;

		timeLabel.setLayoutData(rgd);

		// The composite stays hidden until setText receives a non-empty string.
		this.setVisible(false);

		timeLabel.addMouseTrackListener(new IndexState(this));
	}

	/**
	 * A null or empty value hides the whole composite and blanks the label. Any other text shows
	 * it.
	 */
	private void setText(String val) {
		if (val != null && !val.isEmpty()) {
			this.setVisible(true);
			timeLabel.setText(val);
		} else {
			this.setVisible(false);
			timeLabel.setText("");
		}
	}

	private void showPopup(MouseEvent e) {
		// Closes any open popup first, so at most one popup is shown at a time.
		hidePopup();
		if (startTime == null || endTime == null || elapsed == null) {
			return;
		}
		// The lambda resets the popup field to null whenever InfoPopup calls it.
		popup = new InfoPopup(new Point(0, 0), this.timeLabel.getShell(), this.timeLabel, null, () -> popup = null, false, true, null);
		popup.setText("Time started: "
				+ DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z").withZone(ZoneId.systemDefault()).format(startTime)
				+ "\n"
				+ "Time finished: "
				+ DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z").withZone(ZoneId.systemDefault()).format(endTime)
				+ "\n"
				+ "Time elapsed: " + TextUtils.formatDuration(elapsed, true));
		// The location is computed after the text is set, because popupLocation reads the popup's
		// size.
		popup.setPopupLocation(popupLocation(this.timeLabel));
		popup.setVisible(true);
	}

	public void hidePopup() {
		if (this.popup != null) {
			this.popup.close();
		}
	}

	public void setElapsed(Duration val) {
		setElapsed(val, true);
	}

	public void setElapsed(Duration val, boolean showMilliseconds) {
		Object text = null;

		this.elapsed = val;

		// A null duration hides the label through setText.
		if (val == null) {
			text = null;
		} else if (val.isZero() || val.toMillis() == 0) {
			text = TextUtils.formatMillis(0, showMilliseconds);
		} else {
			text = TextUtils.formatDuration(val, showMilliseconds);
		}

		setText((String)text);
	}

	public void setStartTime(LocalDateTime val) {
		this.startTime = val;
		endTime = null;
	}

	public void setEndTime(LocalDateTime val) {
		this.endTime = val;
	}

	/** The end of the timed operation; null while it runs. */
	public LocalDateTime getEndTime() {
		return endTime;
	}

	protected Point popupLocation(Control source) {

		Point p;
		Control parent = source.getParent();
		if (parent != null) {
			p = parent.toDisplay(source.getLocation());
		} else {
			p = source.getLocation();
		}
		Point popupSize = this.popup.getPopupSize();

		// Puts the popup's right edge on the label's right edge, 5 pixels above the label. For
		// example, a label at display (400, 300) that is 80 wide, with a 200 by 60 popup, gives
		// (280, 235).
		p.x += source.getSize().x - popupSize.x;
		p.y -= popupSize.y + 5;

		return p;
	}

	public ExecutionTimeLabel withLayout() {
		this.setLayoutData(LayoutDataBuilder.defaults()
				.align(SWT.CENTER, SWT.CENTER)
				.grab(false, false)
				.span(1, 1)
				.build());
		return this;
	}

	/**
	 * Opens the popup on hover and closes it on exit. Mouse enter does nothing.
	 */
	private static class IndexState implements MouseTrackListener {

		final ExecutionTimeLabel owner;

		public IndexState(ExecutionTimeLabel owner) {
			this.owner = owner;
		}

		@Override
		public void mouseHover(MouseEvent e) {
			owner.showPopup(e);
		}

		@Override
		public void mouseExit(MouseEvent e) {
			owner.hidePopup();
		}

		@Override
		public void mouseEnter(MouseEvent e) {
		}

	}

}
