package app.utils.docsview;

import org.eclipse.jface.viewers.FocusCellHighlighter;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.pmw.tinylog.Logger;

import t3.utils.Platform;
import t3.utils.FieldTable;
import app.utils.gui.ColorUtils;
import t3.utils.gui.theming.ThemeManager;

/**
 * Paints selected cells through SWT.EraseItem listeners: the focus cell gets full selection
 * colours, other selected cells a muted background.
 */
public class DocsFocusStrategy extends FocusCellHighlighter {
    private Color highlightColor;
    private boolean macFocusEnabled = false; // Focus highlight on Mac, off by default

    public DocsFocusStrategy( DocsTableViewer _viewer ) {
        super( _viewer );

        installTableListener( _viewer );

        // highlightColor is only set on Windows, and paintCell reads it only on Windows, so it
        // stays null elsewhere.
        if ( Platform.isWindows() ) {
            highlightColor = ColorUtils.desaturate(
                Display.getDefault().getSystemColor( SWT.COLOR_LIST_SELECTION ) );
        }
    }


    public DocsFocusStrategy( FieldTable _table ) {
        super( _table );

        installListener( _table );

        if ( Platform.isWindows() ) {
            highlightColor = ColorUtils.desaturate(
                Display.getDefault().getSystemColor( SWT.COLOR_LIST_SELECTION ) );
        }
    }


    /**
     * Display the focused cell
     */
    private void paintFocusCell(Event event, ViewerCell cell) {
        // On Mac, skip painting unless enabled
        if( Platform.isMac() && ! macFocusEnabled ) return;

        final GC gc = event.gc;

        Color foreground;
        Color background;

        // Mac uses its own focus colors
        if( Platform.isMac() ) {
            background = cell.getItem().getDisplay().getSystemColor( SWT.COLOR_TITLE_BACKGROUND );
            foreground = cell.getItem().getDisplay().getSystemColor( SWT.COLOR_WHITE );
        }

        else {
            background = cell.getItem().getDisplay().getSystemColor( SWT.COLOR_LIST_SELECTION );
            foreground = cell.getItem().getDisplay().getSystemColor( SWT.COLOR_LIST_SELECTION_TEXT );
        }

        gc.setBackground( background );
        gc.setForeground( foreground );

        // Fills the whole erase area of the event, not just the cell bounds.
        gc.fillRectangle( event.getBounds() );

        // clear the cell selection
        event.detail &= ~SWT.SELECTED;
    }


    /**
     * Display the non-focused cell
     */
    private void paintCell(Event event, ViewerCell cell) {
        final GC gc = event.gc;

        Color background;
        if ( Platform.isWindows() ) {
            background = highlightColor;
        }
        else if ( Platform.isLinux() && ThemeManager.instance.isDarkTheme() ) {
              background = event.display.getSystemColor( SWT.COLOR_DARK_GRAY );
        }
        else {
            background = event.display.getSystemColor( SWT.COLOR_GRAY );
        }

        gc.setBackground( background );

        // Text keeps the row's own foreground for this column, drawn over the muted background.
        Color foreground = cell.getViewerRow().getForeground( cell.getColumnIndex() );
        gc.setForeground( foreground );

        // With a custom theme on Windows the full erase area is filled; otherwise only the cell's
        // bounds.
        if ( Platform.isWindows() && ThemeManager.instance.isCustomTheme() ) {
            gc.fillRectangle( event.getBounds() );
        }
        else {
            gc.fillRectangle( cell.getBounds() );
        }

        // clear the cell selection
        event.detail &= ~SWT.SELECTED;
    }


    /**
     * Install a listener for table item paint events
     */
    private void installTableListener( final DocsTableViewer viewer ) {

        // Only events with SWT.SELECTED set are handled; unselected rows keep default painting.
        Listener tableItemListener = event -> {
            // We only want to alter the background of selected cells
            if ( ( event.detail & SWT.SELECTED ) > 0 ) {
                ViewerCell focusedCell = getFocusCell();
                ViewerCell item        = viewer.cellAt( event.item, event.index );
                // If this is the focused cell render it, else just paint regular cell
                if ( focusedCell != null && item.equals( focusedCell ) ) {
                    paintFocusCell( event, item );
                } else {
                    paintCell( event, item );
                }
            }
        };

        // EraseItem runs before the item is drawn, so the fill stays beneath the text; clearing
        // SWT.SELECTED keeps the native selection from painting over it.
        viewer.getControl().addListener( SWT.EraseItem, tableItemListener );
    }


    /**
     * Install a listener for table item paint events
     */
    private void installListener( final FieldTable table ) {

        // Same logic as installTableListener, but cells are resolved through the FieldTable.
        Listener tableItemListener = event -> {
            // We only want to alter the background of selected cells
            if ( ( event.detail & SWT.SELECTED ) > 0 ) {
                ViewerCell focusedCell = getFocusCell();
                ViewerCell item        = table.cellAt( event.item, event.index );
                // If this is the focused cell render it, else just paint regular cell
                if ( focusedCell != null && item.equals( focusedCell ) ) {
                    paintFocusCell( event, item );
                } else {
                    paintCell( event, item );
                }
            }
        };
        table.getControl().addListener( SWT.EraseItem, tableItemListener );
    }


    /**
     * Redraw the changed cells on a focus change
     */
    @Override
    protected void focusCellChanged(ViewerCell newCell, ViewerCell oldCell) {
        // Both cells are repainted because the focus colours move from the old cell to the new
        // one.
        super.focusCellChanged( newCell, oldCell );

        // Explicitly redraw both cells
        redrawCell( newCell );
        redrawCell( oldCell );
    }

    /**
     * Helper to redraw the cell
     *
     * @param oldCell
     *            cell to redraw
     */
    private void redrawCell(ViewerCell oldCell) {
        if ( oldCell != null ) {
            try {
                Rectangle bounds = oldCell.getBounds();

                // For column 0 the region starts at x=0 and reaches the cell's right edge, e.g.
                // bounds.x=20, width=100 gives x=0, width=120.
                int x      = oldCell.getColumnIndex() == 0 ? 0 : bounds.x;
                int width  = oldCell.getColumnIndex() == 0 ? bounds.x + bounds.width : bounds.width;

                // Starts one pixel above the cell and is one pixel taller, so the pixel row just
                // above the cell repaints too.
                oldCell.getControl().redraw( x, bounds.y - 1, width, bounds.height + 1, true );
            }
            // Fall back to redrawing the whole control
            catch ( IllegalArgumentException ex ) {
                oldCell.getControl().redraw();
                Logger.error( ex, "Caught error redrawing table cell." );
            }
        }
    }


    /**
     * Only read when running on Mac; other platforms ignore it.
     */
    public void setMacFocusEnabled( boolean enabled ) {
        macFocusEnabled = enabled;
    }
}
