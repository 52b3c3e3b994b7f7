/*
 * Highlights an export tab composite while text is dragged over it and restores colours when the
 * drag leaves. The dropped data itself goes to the consumer handed to the base class.
 */
package t3.utils.export.tab;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Control;

import t3.utils.HighlightingDropTarget;
import app.utils.gui.ColorUtils;

class ExportTextDropListener extends HighlightingDropTarget {

	final ExportTabComposite dropTarget;
	final ExportTab owner;

	ExportTextDropListener(ExportTab owner, Control control, Consumer dropConsumer, ExportTabComposite dropTarget) {
		super(control, dropConsumer);
		this.owner = owner;
		this.dropTarget = dropTarget;
	}


	/**
	 * Change the colors on entering the drop target
	 */
	@Override
	public void dragEnter(DropTargetEvent event) {
		// Only text transfers trigger the highlight, and the disposed check keeps a destroyed
		// control from being touched.
		if (TextTransfer.getInstance().isSupportedType(event.currentDataType) && !control.isDisposed()) {
			dropTarget.setBackground(ColorUtils.getHighlightBackground());
			dropTarget.setForeground(ColorUtils.getHighlightForeground());
		}
	}

	/**
	 * Change the colors back on leaving
	 */
	@Override
	public void dragLeave(DropTargetEvent event) {
		if (!control.isDisposed()) {
			// Colours are taken from the parent composite at leave time instead of being saved on
			// enter.
			dropTarget.setBackground(dropTarget.getParent().getBackground());
			dropTarget.setForeground(dropTarget.getParent().getForeground());
		}
	}



}
