package t3.utils.gui.chart.area;

import java.util.List;

import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.StackedAreaChart;
import javafx.scene.chart.XYChart.Data;
import javafx.scene.input.MouseEvent;

import t3.utils.widgets.SwtHelper;

/**
 * Specializes ChartBase for a JavaFX stacked area chart with numeric axes on both sides. For every
 * data point's node it installs a hover tooltip placed just above the node's center and, when a
 * click handler is present, a hand cursor and a click callback that receives the whole series. It
 * also extends the base stylesheet with per-series color rules for symbols, area lines and fills,
 * taken from ChartPalette in series order.
 */
public final class StackedAreaChartView extends ChartBase
{
	public StackedAreaChartView()
	{
		super(new StackedAreaChart<Number, Number>(new NumberAxis(), new NumberAxis()));
	}

	@Override
	protected void decorateNode(Series series, Data data)
	{
		Node node = data.getNode();

		// Checked once, when the node is decorated, so a handler set afterwards does not reach
		// nodes already decorated.
		if (clickHandler.isPresent())
		{
			node.setCursor(Cursor.HAND);
			node.addEventHandler(MouseEvent.MOUSE_CLICKED, t -> clickHandler.get().accept(series));
		}

		node.setOnMouseEntered(t ->
		{
			Bounds bounds = node.getLayoutBounds();
			// The anchor is horizontally centered on the node and a scaled 20 units above its top,
			// converted to screen coordinates for the tooltip.
			Point2D o = node.localToScreen(new Point2D(bounds.getMinX() + bounds.getWidth() /2, bounds.getMinY() - SwtHelper.scaleY(20)));

			TooltipHelper
				.getInstance()
				.show(
					node,
					tooltipTextFactory.create(series, data.getXValue().toString(), yFormatter.toString((Number)data.getYValue())),
					o.getX(), o.getY()
				);
		});
	}

	@Override
	protected Axis getDefaultAxis()
	{
		return getYAxis();
	}

	@Override
	protected NumberAxis getYAxis()
	{
		return (NumberAxis) getChart().getYAxis();
	}

	@Override
	protected Axis getXAxis()
	{
		return getChart().getXAxis();
	}

	@Override
	protected void appendStyles(StringBuilder builder, List<String> orderedSeriesList)
	{
		super.appendStyles(builder, orderedSeriesList);

		int i = 0;
		int n = 0;

		for (String series : orderedSeriesList)
		{
			// Colors cycle through the palette: with five palette colors, the sixth series wraps
			// back to the first color.
			String currColor = ChartPalette.COLORS.get(i++ % ChartPalette.COLORS.size());

			// Each rule targets the default-colorN class that JavaFX gives the Nth series, so the
			// order of orderedSeriesList decides which color a series gets.
			builder
				.append(".default-color" + n + ".chart-area-symbol { -fx-background-color: " + currColor + "CC; }");

			builder
				.append(".default-color" + n + ".chart-series-area-line { -fx-stroke: " + currColor + "CC, white; }");

			builder
				.append(".default-color" + n + ".chart-series-area-fill  { -fx-fill : " + currColor + "99, white; }");

			n++;
		}
	}
}
