package report.document;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of the report: an analysed field or one of its type elements, its numbering in the
 * report (one index per level), and its charts.
 */
class ReportNode {

   /** The AnalysisField or FieldElement the section describes. */
   final Object value;

   /** The section number, one index per level; its size is the heading depth. */
   final List<Integer> indices;

   /**
    * This list is empty when the node is made; charts are added to it afterwards.
    */
   final List<ChartItem> charts = new ArrayList<>();

   /**
    * The list is stored as given. ReportSection builds a new list for every node.
    */
   ReportNode(Object value, List<Integer> indices) {
      this.value = value;
      this.indices = indices;
   }
}
