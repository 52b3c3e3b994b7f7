/*
 * Paints the text and optional image of one table cell, with colour rules that depend on the type
 * of the holding composite. handleEvent may skip drawing, picks the foreground, fills the
 * background for a TableColumnsPanel, draws the image, then centres the text vertically and cuts
 * it with "..." to fit.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import t3.eldanex.editors.ExportMainTab;
import t3.eldanex.editors.TableColumnsPanel;
import t3.eldanex.sqlmigration.MainTab;
import t3.f.scheduling.CustomControl;
import t3.f.scheduling.ScheduledServerTasksTab;
import t3.utils.table.ScalableControl;
import t3.utils.server3t.operationlog.OperationLogTab;

class CellTextPainter implements Listener {

    final Composite        parentComposite;
    final Table            table;
    final boolean          highlightSelected;

    CellTextPainter(
        final Composite parentComposite,
        final boolean highlightSelected,
        final Table table) {

        this.parentComposite = parentComposite;
        this.highlightSelected = highlightSelected;
        this.table        = table;
    }

    @Override
    public void handleEvent(
            final Event event) {

        final TableItem item = (TableItem)event.item;

        // A ScalableControl whose shouldSkipPaint() returns true gets no drawing at all for this
        // cell.
        if(parentComposite instanceof ScalableControl){
            final var pane = (ScalableControl)parentComposite;
            if(pane.shouldSkipPaint()) {
                return;
            }
        }


        // Clearing SELECTED after switching to the selection text colour means later handling of
        // this event no longer sees the cell as selected; the excluded containers keep whatever
        // foreground the GC already has.
        if ( (event.detail & SWT.SELECTED) != 0 && highlightSelected ) {
            event.gc.setForeground(item.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
            event.detail &= ~SWT.SELECTED;
        } else if (!(parentComposite instanceof ScalableControl)
                && !(parentComposite.getParent() instanceof ExportMainTab)
                && !(parentComposite.getParent() instanceof MainTab)
                && !(parentComposite instanceof TableColumnsPanel)
                && !(parentComposite.getParent().getParent() instanceof OperationLogTab)
                && !(parentComposite instanceof CustomControl)
                && !(parentComposite instanceof ScheduledServerTasksTab)) {
            event.gc.setForeground(table.getForeground());
        }

        final String  text  = item.getText(event.index);
        final Image		image = item.getImage(event.index);

        // fill the cell background, leaving one pixel free for the grid lines
        if (parentComposite instanceof TableColumnsPanel) {
            final boolean isLast = item.equals(table.getItem(table.getItemCount() - 1));
            final Rectangle bounds = item.getBounds(event.index);
            event.gc.fillRectangle(bounds.x, bounds.y, bounds.width - 1,
                    isLast ? bounds.height - 1 : bounds.height);
        }


        // Integer vertical centring: a 20-pixel row with 14-pixel-high text gives diff 3.
        final int diff = (event.height - event.gc.textExtent(text).y) / 2;

        final int offset;
        // The image sits 1 pixel below the cell top; text starts 25 scaled pixels in with an image
        // and 5 without, e.g. 38 or 8 at scale 1.5.
        if(image != null) {
			event.gc.drawImage(image,event.x,event.y +1);
			offset = (int)Math.round(SwtHelper.getDpiScaleX() * 25);
		} else {
			offset = (int)Math.round(SwtHelper.getDpiScaleX() * 5);
		}

        String content = text;
        // Room for text is the cell width minus the offset and a scaled 2-pixel margin: 100 - 8 -
        // 3 = 89 at scale 1.5.
        final int width = ((TableItem)event.item).getBounds(event.index).width
                - offset - (int)Math.round(SwtHelper.getDpiScaleX() * 2);

        // Characters are dropped from the end one at a time until the prefix plus "..." fits; if
        // none fits, the loop stops at the first character plus "...", and an empty text never
        // enters the loop body.
        if (event.gc.textExtent(text).x >= width) {
            for (int i = text.length() - 1; i > 0; i--) {
                content = text.substring(0, i) + "...";
                if (event.gc.textExtent(content).x < width) {
                    break;
                }
            }
        }

        // The final true draws the text transparently, so any background filled above stays
        // visible.
        event.gc.drawText(content, event.x + offset, event.y + diff, true);
    }
}
