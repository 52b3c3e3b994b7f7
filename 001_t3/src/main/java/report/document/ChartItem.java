package report.document;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import javafx.scene.layout.Region;

/**
 * One chart of a report node: how to draw it, how to turn its image into the part of the
 * document that shows it, and, once rendered, that part (null while not rendered).
 */
class ChartItem {

   /** Draws the chart; empty when there is nothing to draw. */
   Supplier<Optional<Region>> region;

   /** Saves the rendered image and gives the step that writes the chart into the document. */
   Function<byte[], Runnable> runnableFactory;

   /** Writes the chart into the document; null until the chart is rendered. */
   Runnable runnable;
}
