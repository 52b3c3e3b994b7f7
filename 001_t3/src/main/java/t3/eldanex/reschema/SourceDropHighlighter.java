/*
 * Drop listener for a source panel that hands the drop consumer to its superclass and recolors the
 * panel while text is dragged over it. On enter it paints the panel and its children in the
 * highlight color and sets dragOver, which makes the panel's paint listener fill the area right of
 * the dashed border. On leave it restores the children to the parent's background and the link to
 * its theme color, and clears dragOver.
 */
package t3.eldanex.reschema;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.HighlightingDropTarget;
import app.utils.gui.ColorUtils;
import t3.utils.gui.theming.Theme;

class SourceDropHighlighter extends HighlightingDropTarget {

	final Label changeLabel;
	final SourcePanel panel;


	SourceDropHighlighter( SourcePanel panel, Control control, Consumer onDrop, Label changeLabel ) {
		super( control, onDrop );
		this.panel = panel;
		this.changeLabel = changeLabel;
	}


	@Override
	public void dragEnter( DropTargetEvent event ) {
		panel.setBackground( ColorUtils.highlightColor() );
		panel.sourceIcon.setBackground( ColorUtils.highlightColor() );
		panel.sourceLabel.setBackground( ColorUtils.highlightColor() );
		panel.changeBox.setBackground( ColorUtils.highlightColor() );
		changeLabel.setBackground( ColorUtils.highlightColor() );
		panel.dragIcon.setBackground( ColorUtils.highlightColor() );
		panel.expandLabel.setBackground( ColorUtils.highlightColor() );
		panel.dragOver = true;
	}


	@Override
	public void dragLeave( DropTargetEvent event ) {
		// The superclass's leave handling runs before the children are recolored.
		super.dragLeave( event );

		panel.sourceIcon.setBackground( panel.getParent().getBackground() );
		panel.sourceLabel.setBackground( panel.getParent().getBackground() );
		panel.changeBox.setBackground( panel.getParent().getBackground() );
		changeLabel.setBackground( panel.getParent().getBackground() );
		panel.dragIcon.setBackground( panel.getParent().getBackground() );
		panel.expandLabel.setBackground( panel.getParent().getBackground() );
		changeLabel.setForeground( Theme.get( "links", ColorUtils.rgb(68, 128, 234) ) );
		panel.dragOver = false;
	}
}
