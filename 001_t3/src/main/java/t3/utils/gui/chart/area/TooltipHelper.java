package t3.utils.gui.chart.area;

import javafx.scene.Node;
import javafx.scene.control.Tooltip;

/**
 * Shows one tooltip at a time for chart nodes; it hides when the mouse leaves the node.
 */
public final class TooltipHelper
{
	private static final TooltipHelper INSTANCE = new TooltipHelper();

	private final Tooltip tooltip = new Tooltip();

	private TooltipHelper()
	{
	}

	public static TooltipHelper getInstance()
	{
		return INSTANCE;
	}

	/** Shows the text at the screen position, beside the node's window. */
	public void show(Node node, String text, double screenX, double screenY)
	{
		// A node that is not in a scene with a window has no owner for the popup, so the call
		// shows nothing.
		if (node.getScene() == null || node.getScene().getWindow() == null)
		{
			return;
		}
		tooltip.setText(text);
		tooltip.show(node, screenX, screenY);
		// This replaces any exit handler the node already had.
		node.setOnMouseExited(e -> tooltip.hide());
	}

	public void hide()
	{
		tooltip.hide();
	}
}
