/*
 * Checked exception for one failed aggregation query. It carries the collection name and the
 * parser that recorded it.
 */
package t3.eldanex.aggregation;

public class AggregationParseException extends Exception {
   public final String collectionName;
   final AggregationScriptParser parser;

   AggregationParseException(AggregationScriptParser parser, String collectionName, Throwable cause) {
      // The message embeds cause.getMessage(), so cause must not be null.
      super("Aggregation query (collection=" + collectionName + "): " + cause.getMessage(), cause);
      this.parser = parser;
      this.collectionName = collectionName;
   }

   public String getCollectionName() {
      return this.collectionName;
   }
}
