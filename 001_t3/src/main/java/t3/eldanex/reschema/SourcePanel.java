/*
 * A six-column row showing a collection icon, the source path, a clickable "Change/merge source"
 * box and an expand icon with a menu for rescan, scan method and copy path. The constructor wires
 * each widget to the runnables it receives; the box, its drag icon and its link label all run the
 * same source-click runnable. Text dropped anywhere on the panel goes through
 * SourceDropHighlighter, which shares the package-private child fields and the dragOver flag with
 * the paint listener. setPath and resizes queue updateSourceText, which shortens the path to the
 * width left after the other columns.
 */
package t3.eldanex.reschema;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.TextUtils;
import app.utils.gui.ColorUtils;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

/**
 * Shows the selected source and offers actions to change or merge it, rescan it, change the scan method
 * and copy its path. Text dropped onto the panel is passed to the drop consumer.
 */
public class SourcePanel extends Composite {

	/**
	 * Shared by the change box and expand icon, and disposed with the panel.
	 */
	private Cursor handCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
	private String path;
	/**
	 * Package-private so SourceDropHighlighter can recolor these controls during a drag.
	 */
	Label sourceLabel;
	Composite changeBox;
	Label expandLabel;
	Label dragIcon;
	Label sourceIcon;
	/**
	 * Set by SourceDropHighlighter while a drag is over the panel and read by the paint listener.
	 */
	boolean dragOver;
	private Supplier tooltipSupplier;


	public SourcePanel( Composite parent, Supplier tooltipSupplier, Runnable sourceClickRunnable, Runnable rescanRunnable, Runnable scanMethodRunnable, Runnable copyPathRunnable, Consumer dragAndDropRunnable ) {
		super( parent, SWT.NONE );
		initLayout( tooltipSupplier, sourceClickRunnable, rescanRunnable, scanMethodRunnable, copyPathRunnable, dragAndDropRunnable );
	}


	private void initLayout( Supplier tooltipSupplier, Runnable sourceClickRunnable, Runnable rescanRunnable, Runnable scanMethodRunnable, Runnable copyPathRunnable, Consumer dragAndDropRunnable ) {
		//** panel setup
		setLayoutData( LayoutDataBuilder.create().grab( true, false ).align( SWT.FILL, SWT.FILL ).build() );
		// The six columns match the six children: icon, label, spacer, change box, spacer and
		// expand icon; the width sums below count spacing once per child.
		setLayout( LayoutBuilder.create().margins(5, 0, 0, 0).spacing(5, 0).columns( 6 ).equalWidth( false ).build() );
		this.tooltipSupplier = tooltipSupplier;

		//** setup panel contents

		//** source icon
		sourceIcon = new Label( this, SWT.NONE );
		sourceIcon.setImage( IconRegistry.getIcon( IconKey.Collection ) );

		//** source label
		sourceLabel = new Label( this, SWT.NONE );
		sourceLabel.setLayoutData( LayoutDataBuilder.create().align( SWT.FILL, SWT.CENTER ).grab( false, false ).build() );
		// Read once here and again on every path update, so the tooltip follows the supplier.
		sourceLabel.setToolTipText( (String) tooltipSupplier.get() );

		//** space in between label and change source button
		addSpacer();

		changeBox = new SourceBox( this, this, SWT.NONE );
		changeBox.setLayout( LayoutBuilder.create().columns( 2 ).equalWidth( false ).marginSize( 0, 0 ).build() );
		changeBox.setLayoutData( LayoutDataBuilder.create().align( SWT.FILL, SWT.CENTER ).grab( false, false ).minSize( 30, -1 ).build() );
		changeBox.setCursor( handCursor );
		// A press on a child control is delivered to that child, not to the box, so the drag icon
		// and link label get their own listeners running the same runnable.
		changeBox.addMouseListener( new SourceBoxClickListener(this, sourceClickRunnable) );

		dragIcon = new Label( changeBox, SWT.NONE );
		dragIcon.setImage( IconRegistry.getIcon( IconKey.DragAndDropBlue ) );
		dragIcon.addMouseListener( new DragIconClickListener(this, sourceClickRunnable) );
		dragIcon.setLayoutData( LayoutDataBuilder.create().align( SWT.CENTER, SWT.CENTER ).build() );

		Label changeLabel = new Label( changeBox, SWT.NONE );
		changeLabel.setText( "Change/merge source" );
		changeLabel.setForeground( Theme.get( "links", ColorUtils.rgb(68, 128, 234) ) );
		changeLabel.setLayoutData( LayoutDataBuilder.createLabel().grab( false, true ).align( SWT.LEFT, SWT.CENTER ).build() );
		changeLabel.addMouseListener( new ChangeLabelClickListener(this, sourceClickRunnable) );

		changeLabel.setForeground( Theme.get( "links", ColorUtils.rgb(68, 128, 234) ) );

		// Only text transfers are accepted, for copy, move or default drops.
		DropTarget dropTarget = new DropTarget( this, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT );
		dropTarget.setTransfer( new Transfer[] { TextTransfer.getInstance() } );
		dropTarget.addDropListener( new SourceDropHighlighter(this, this, dragAndDropRunnable, changeLabel) );

		addSpacer();

		//** create a popup menu that appears when the ... button is clicked
		Menu popupMenu = new Menu( getShell() );

		//** first option is to rescan the source
		MenuItem rescanItem = new MenuItem( popupMenu, SWT.NONE );
		rescanItem.setText( "Rescan source" );
		rescanItem.addSelectionListener( new RescanListener(this, rescanRunnable) );

		//** second option is to change the scan method
		MenuItem scanMethodItem = new MenuItem( popupMenu, SWT.NONE );
		scanMethodItem.setText( "Change scan method" );
		scanMethodItem.addSelectionListener( new ScanMethodListener(this, scanMethodRunnable) );

		//** third option is to copy source path
		MenuItem copyPathItem = new MenuItem( popupMenu, SWT.NONE );
		copyPathItem.setText( "Copy source path" );
		copyPathItem.addSelectionListener( new CopyPathListener(this, copyPathRunnable) );

		//** set the popup menu
		sourceLabel.setMenu( popupMenu );

		//** ... button
		expandLabel = new Label( this, SWT.NONE );
		expandLabel.setImage( IconRegistry.getIcon( IconKey.ExpandDown ) );
		// Opening the menu from this icon is left to ExpandMenuListener; the same menu is also the
		// path label's context menu.
		expandLabel.addMouseListener( new ExpandMenuListener(this, popupMenu) );
		expandLabel.setCursor( handCursor );

		// The cursor is created by this panel, so it is freed here.
		addDisposeListener( e -> {
			if( handCursor.isDisposed() == false ) {
				handCursor.dispose();
			}
		} );

		addPaintListener( e -> {
			Rectangle bounds = getBounds();
			e.gc.setAntialias( SWT.ON );
			e.gc.setLineStyle( SWT.LINE_DASH );
			e.gc.setLineWidth( 2 );
			e.gc.setForeground( Theme.get( "links", ColorUtils.rgb(68, 128, 234) ) );

			// Content width is the icon, label, box and expand icon widths plus margins, one
			// spacing per child and two scaled pixels; spacers add no width of their own. With
			// widths 16, 200, 150 and 16, spacing 5 and margins ignored, this gives 412 plus the
			// scaled 2.
			int width = sourceIcon.getImage().getBounds().width + sourceLabel.getBounds().width + changeBox.getBounds().width +
						expandLabel.getImage().getBounds().width + ((GridLayout) getLayout()).marginLeft + ((GridLayout) getLayout()).marginRight +
						((GridLayout) getLayout()).marginWidth * 2 + ((GridLayout) getLayout()).horizontalSpacing * getChildren().length + SwtHelper.scaleX( 2 );

			e.gc.drawRectangle( 0, 0, width, bounds.height );

			//** while dragging, clear the area right of the dashed border
			if( dragOver ) {
				// dragEnter paints the whole panel in the highlight color, so the part right of
				// the border is filled with the parent's background to keep the highlight inside
				// the dashed box.
				e.gc.setLineStyle( SWT.LINE_SOLID );
				e.gc.setForeground( SourcePanel.this.getParent().getBackground() );
				e.gc.setBackground( SourcePanel.this.getParent().getBackground() );
				e.gc.fillRectangle( width + 1, 0, bounds.width - width, bounds.height );
			}
		} );

		// Each resize queues a refresh so the path is shortened again for the new width.
		addListener( SWT.Resize, event -> {
			scheduleRefresh();
		} );

		scheduleRefresh();
	}


	/**
	 * Stores the path and queues the text update, then lays out at once.
	 */
	public void setPath( String path ) {
		this.path = path;
		scheduleRefresh();
		layout( true, true );
	}


	private void addSpacer() {
		Label spacer = new Label( this, SWT.VERTICAL | SWT.SEPARATOR );
		spacer.setLayoutData( LayoutDataBuilder.create().hint( SWT.DEFAULT, 16 ).build() );
	}


	public void scheduleRefresh() {
		SwtHelper.asyncExecIfAlive( this, (Runnable) this::updateSourceText );
	}


	/**
	 * Does nothing while the path is null. The available width is the panel width minus the other
	 * columns' widths, the margins, one spacing per child and two scaled pixels; a path wider than
	 * that is shortened.
	 */
	public void updateSourceText() {
		if( path != null ) {
			GC gc = new GC( sourceLabel );
			try {
				Point extent = gc.textExtent( path );
				if( extent.x > getBounds().width - sourceIcon.getImage().getBounds().width - changeBox.getBounds().width -
							   expandLabel.getImage().getBounds().width - ( (GridLayout) getLayout() ).marginLeft -
							   ( (GridLayout) getLayout() ).marginRight - ( (GridLayout) getLayout() ).marginWidth * 2 -
							   ( (GridLayout) getLayout() ).horizontalSpacing * getChildren().length - SwtHelper.scaleX( 2 ) ) {
					//** shorten the path until it fits the available width
					int truncateCount = 0;
					String text = TextUtils.truncate( path, path.length() - truncateCount );
					Point textSize = gc.textExtent( text );

					int availableWidth = getBounds().width - sourceIcon.getImage().getBounds().width - changeBox.getBounds().width -
										 expandLabel.getImage().getBounds().width - ( (GridLayout) getLayout() ).marginLeft -
										 ( (GridLayout) getLayout() ).marginRight - ( (GridLayout) getLayout() ).marginWidth * 2 -
										 ( (GridLayout) getLayout() ).horizontalSpacing * getChildren().length - SwtHelper.scaleX( 2 );
					// Removes one more character per pass and remeasures until the text is no
					// wider than the space minus two pixels, or the path is used up. A
					// 60-character path that first fits at 45 characters takes 15 passes.
					while( textSize.x > availableWidth - 2 && truncateCount < path.length() ) {
						truncateCount++;
						text = TextUtils.truncate( path, path.length() - truncateCount );
						textSize = gc.textExtent( text );
					}
					sourceLabel.setText( text );
					sourceLabel.setToolTipText( (String) tooltipSupplier.get() );
					( (GridData) sourceLabel.getLayoutData() ).widthHint = textSize.x + SwtHelper.scaleX( 2 );
				} else {
					// The path fits as is; the width hint is set from its extent plus two scaled
					// pixels, so the grid gives the label exactly that width.
					sourceLabel.setText( path );
					sourceLabel.setToolTipText( (String) tooltipSupplier.get() );
					Point textSize = gc.textExtent( sourceLabel.getText() );
					( (GridData) sourceLabel.getLayoutData() ).widthHint = textSize.x + SwtHelper.scaleX( 2 );
				}
			} finally {
				gc.dispose();
			}

			// Relayout applies the new width hint, and redraw repaints the dashed border to match.
			layout( true, true );
			redraw();
		}
	}

}
