/*
 * Shows feedback on a drop area while text is dragged over a control. Entering with text data
 * paints the area in highlight colors, and leaving restores the parent's colors. The drop itself
 * is handled by the superclass through the given consumer.
 */
package t3.eldanex.reschema;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Control;

import t3.utils.HighlightingDropTarget;
import app.utils.gui.ColorUtils;

class DropHighlightListener extends HighlightingDropTarget {
	
	final ReschemaEditor tab;
	final DropArea dropArea;

	DropHighlightListener(ReschemaEditor tab, Control control, 
            Consumer<List> dropFunction, DropArea dropArea) {
		super(control, dropFunction);
		this.tab=tab;
		this.dropArea=dropArea;
	}
	
	@Override
    public void dragEnter(DropTargetEvent e) {
        // Only text drags are highlighted, so other data types leave the area unchanged.
        if(TextTransfer.getInstance().isSupportedType(e.currentDataType)) {
            if (!control.isDisposed()) {
                dropArea.setBackground(ColorUtils.getHighlightBackground());
                dropArea.setForeground(ColorUtils.getHighlightForeground());
            }
        }
    }
    
	@Override
    public void dragLeave(DropTargetEvent e) {
        if (!control.isDisposed()) {
            // The parent's colors are copied instead of saved ones, so the area blends back into
            // its container.
            dropArea.setBackground(dropArea.getParent().getBackground());
            dropArea.setForeground(dropArea.getParent().getForeground());
        }
	}
}
