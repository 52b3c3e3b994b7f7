/*
 * Holds one chart's rolling data: up to MAX_POINTS raw status documents and, for each series, up
 * to MAX_POINTS plotted points. Each addSample appends the document and drops the oldest. For
 * every series it then reads a dotted key from the newest document, optionally takes the
 * difference from the previous document, and appends a point timed in whole seconds since the
 * chart was created. A series with fewer than MAX_POINTS points is first padded backwards in time
 * with the current value, so the plot always spans a full window.
 */
package t3.eldanex.serverstatus;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.TextUtils;
import t3.utils.gui.chart.area.Series;

/**
 * Status charts. 
 */
class StatusChart 
{
  public static final int MAX_POINTS = 150;
  
  final int id;
  final String title;
  final String description;
  final List seriesList;
  final List history;
  final long startNanos = System.nanoTime();
  final Instant startTime = Instant.now();
  /**
   * Seconds between samples, used only to space the padding points. It is set through setInterval.
   */
  long interval = 1;
  final Function valueFormatter;
  final Function labelFormatter;
  
  /**
   * Creates a new status chart.
   */
  StatusChart(int id, String title, String description, List seriesList)
  {
    // By default values are shown as decimals and axis labels as formatted numbers.
    this(id,
        title,
        description,
        seriesList,
        (Function<Number, String>) x -> {
          return TextUtils.formatDecimal(x.doubleValue());
        },
        (Function<Number, String>) x -> TextUtils.formatNumber(x));
  }
  
  /**
   * Creates a new status chart.
   */

  StatusChart(int id, String title, String description, List seriesList, Function valueFormatter, Function labelFormatter)
  {
    this.id = id;
    this.title = title;
    this.description = description;
    this.seriesList = seriesList;
    this.history = new ArrayList(MAX_POINTS);
    this.valueFormatter = valueFormatter;
    this.labelFormatter = labelFormatter;
  }
  
  /**
   * Adds a new sample to the chart data.
   * 
   * @param sample the new sample
   */  
  void addSample(Document sample)
  {
    history.add(sample);
    // A single removal is enough because each call adds exactly one document.
    if (history.size() > MAX_POINTS)
      history.remove(0);
    Long timeNanos = System.nanoTime();
    seriesList.forEach((Consumer<ChartSeries>) series -> {
      // Every series reads the same newest document; a missing value is plotted as 0.0.
      Document currentSample = (Document) history.get(history.size() - 1);
      Number value = extractValue(series.key, currentSample);
      if (value == null) Logger.debug("Null value for '" + series.key + ".");
      if (series.delta && value!=null)
      {
        // -- Delta:
        // ----------------------------------------------------------------------
        if (history.size() < 2)
          value = null;
        else
        {
          // Delta series plot the change between samples; counters of 120 then 150 give 30. The
          // first sample has no predecessor, so it gives null and is plotted as 0.
          Document prevSample = (Document) history.get(history.size() - 2);
          Number prevValue = extractValue(series.key, prevSample);
          value = (prevValue == null) ? null : value.doubleValue()
              - prevValue.doubleValue();
        }
      }

      List seriesPoints = series.points;

      // -- Ensure points:
      // ------------------------------------------------------------
      while (seriesPoints.size() < MAX_POINTS)
      {
        // Example with an empty list, interval 5 and 12 elapsed seconds: padding points run from
        // 12 - 150 * 5 = -738 up to 12 - 5 = 7. The current point then lands at 12, and trimming
        // drops the -738 point, leaving exactly MAX_POINTS.
        seriesPoints.add(new Series(Long.valueOf(TimeUnit.SECONDS.convert(
            timeNanos.longValue() - startNanos, TimeUnit.NANOSECONDS)
            - (MAX_POINTS - seriesPoints.size()) * interval),
            value == null ? 0.0 : value.doubleValue()).withSeries(series));
      }

      // -- Add current:
      // ------------------------------------------------------------
      seriesPoints.add(new Series(Long.valueOf(TimeUnit.SECONDS.convert(
          timeNanos.longValue() - startNanos, TimeUnit.NANOSECONDS)),
          value == null ? 0.0 : value.doubleValue()).withSeries(
          series));

      // -- Remove extra values:
      // ------------------------------------------------------------
      while (seriesPoints.size() > MAX_POINTS)
        seriesPoints.remove(0);
    });
  }
  
  /**
   * Extracts a value from the sample.
   */
  private Number extractValue(String key, Document sample)
  {
    // A missing key yields null, which addSample treats as a zero point.
    if (key == null) return null;
    
    String[] keyElements = key.split("\\.");
    // A key made only of dots, such as ".", splits to an empty array, so this guard returns null
    // before indexing.
    if (keyElements.length <= 0) return null;
    Number value = null;

    try
    {
      Document currentObject = sample;
      // Walks every element but the last as nested documents; "a.b.c" reads a, then b, then takes
      // c as the number. A missing level stops the walk and yields null.
      for (int i = 0; i < keyElements.length - 1; ++i)
      {
        if (currentObject == null)
          break;
        currentObject = (Document) currentObject.get(keyElements[i]);
      }
      if (currentObject != null)
        value = (Number) currentObject.get(keyElements[keyElements.length - 1]);
    }
    catch (Throwable tx)
    {
      // A cast failure, for example a level that is not a Document or a leaf that is not a Number,
      // is logged and gives null.
      Logger.debug(tx,"Failed to extract value.");
    }

    return value;
  }
 
  public void setInterval(long value, TimeUnit timeUnit)
  {
    // Converts to whole seconds and truncates, so 1500 milliseconds becomes 1.
    interval = TimeUnit.SECONDS.convert(value, timeUnit);
  }
  
  public void clearSeries()
  {
    // Only the plotted points are cleared; the sample history stays, so the next addSample pads
    // each series back to a full window.
    seriesList.forEach((Consumer<ChartSeries>) series -> series.points.clear());
  }
}
