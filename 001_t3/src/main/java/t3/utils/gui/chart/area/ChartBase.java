package t3.utils.gui.chart.area;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.scene.chart.Axis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.chart.XYChart.Data;
import javafx.util.StringConverter;

/**
 * A JavaFX XY chart showing named series of {@link Series} points. Subclasses decorate the data
 * nodes (click and hover) and add the series styles.
 */
public abstract class ChartBase
{
	/** The text of a point's tooltip. */
	public interface TooltipTextFactory
	{
		String create(Series series, String x, String y);
	}

	private final XYChart<Number, Number> chart;

	protected Optional<Consumer<Series>> clickHandler = Optional.empty();

	/**
	 * The default text is the series name on one line and "x: y" on the next.
	 */
	protected TooltipTextFactory tooltipTextFactory = (series, x, y) -> series.getSeriesName() + "\n" + x + ": " + y;

	/**
	 * The formatter is tied to a separate NumberAxis, not to the chart's Y axis.
	 */
	protected StringConverter<Number> yFormatter = new NumberAxis.DefaultFormatter(new NumberAxis());

	protected ChartBase(XYChart<Number, Number> chart)
	{
		this.chart = chart;
		// Animation is off, so new data is shown at once without transitions.
		chart.setAnimated(false);
	}

	/** The chart node, to be put in a scene. */
	public XYChart<Number, Number> getChart()
	{
		return chart;
	}

	public void setClickHandler(Consumer<Series> handler)
	{
		// A null handler becomes empty and turns click handling off.
		clickHandler = Optional.ofNullable(handler);
	}

	public void setTooltipTextFactory(TooltipTextFactory factory)
	{
		tooltipTextFactory = factory;
	}

	public void setYFormatter(StringConverter<Number> formatter)
	{
		yFormatter = formatter;
		// The field keeps the formatter for subclasses, and the Y axis tick labels use the same
		// one.
		getYAxis().setTickLabelFormatter(formatter);
	}

	public void setTitle(String title)
	{
		chart.setTitle(title);
	}

	/** Label of the default axis. */
	public void setAxisLabel(String label)
	{
		getDefaultAxis().setLabel(label);
	}

	/**
	 * Shows the series, by name in the map's order, and decorates their data nodes.
	 */
	public void setSeries(Map<String, List<Series>> seriesByName)
	{
		List<XYChart.Series<Number, Number>> all = new ArrayList<>();
		for (Map.Entry<String, List<Series>> entry : seriesByName.entrySet())
		{
			XYChart.Series<Number, Number> series = new XYChart.Series<>();
			series.setName(entry.getKey());
			for (Series point : entry.getValue())
			{
				// The original point is kept as the data's extra value. decorateNode gets it back
				// from there.
				series.getData().add(new Data<>(point.getX(), point.getY(), point));
			}
			all.add(series);
		}
		// Replaces every series shown before.
		chart.getData().setAll(all);

		for (XYChart.Series<Number, Number> series : all)
		{
			for (Data<Number, Number> data : series.getData())
			{
				// Data without a node are skipped, and so are not decorated.
				if (data.getNode() != null)
				{
					decorateNode((Series) data.getExtraValue(), data);
				}
			}
		}

		StringBuilder styles = new StringBuilder();
		// Styles are indexed by position in the map's key order, so the map's order decides each
		// series' colour.
		appendStyles(styles, new ArrayList<>(seriesByName.keySet()));
		// A base64 data URI carries the CSS without a file. setAll drops the styles of the
		// previous series.
		chart.getStylesheets().setAll("data:text/css;base64,"
			+ Base64.getEncoder().encodeToString(styles.toString().getBytes(StandardCharsets.UTF_8)));
	}

	protected abstract void decorateNode(Series series, Data data);

	protected abstract Axis getDefaultAxis();

	protected abstract NumberAxis getYAxis();

	protected abstract Axis getXAxis();

	/** Adds the CSS rules of the series, in their order; the base gives the legend symbols. */
	protected void appendStyles(StringBuilder builder, List<String> orderedSeriesList)
	{
		for (int n = 0; n < orderedSeriesList.size(); n++)
		{
			// With 8 colours, the ninth series (n = 8) gets COLORS[0] again.
			String color = ChartPalette.COLORS.get(n % ChartPalette.COLORS.size());
			builder.append(".default-color" + n + ".chart-legend-item-symbol { -fx-background-color: " + color + "; }");
		}
	}
}
