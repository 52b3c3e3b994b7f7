/*
 * Which content an OutputPanel shows: nothing, a running placeholder, or results.
 */
package t3.eldanex.aggregation;

enum OutputState {
   Empty,
   ExecutionPlaceholder,
   Results
}
