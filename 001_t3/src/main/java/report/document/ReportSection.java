package report.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import t3.analysis.model.AnalysisField;
import t3.analysis.model.AnalysisModel;
import t3.analysis.model.ArrayField;
import t3.analysis.model.FieldElement;
import t3.analysis.model.ObjectField;

/**
 * The sections of a report on an analysis, in document order: the root first (no number), then
 * every field, followed by the types it takes and, under each type, that type's own fields.
 */
public class ReportSection {

   /** The analysis the report describes. */
   protected final AnalysisModel Analysis;

   /** The root node first, then every field and type element, depth first. */
   protected final List<ReportNode> nodes = new ArrayList<>();

   public ReportSection(AnalysisModel analysis) {
      this.Analysis = analysis;
      // The root's indices are empty because it has no number. It is always first, which
      // isWithoutCharts relies on.
      nodes.add(new ReportNode(analysis.rootNode, Collections.emptyList()));
      addFields(analysis.rootNode.getObjectField(), Collections.emptyList());
   }

   /**
    * Without any field there are no charts beyond the summary, so no body is written.
    */
   public boolean isWithoutCharts() {
      // A size of one means only the root is present, so the analysis found no fields.
      return nodes.size() <= 1;
   }

   private void addFields(ObjectField objectField, List<Integer> prefix) {
      if (objectField == null) {
         return;
      }
      addFields(objectField.getFields(), prefix);
   }

   private void addFields(Collection<AnalysisField> fields, List<Integer> prefix) {
      int index = 0;
      for (AnalysisField field : fields) {
         // Numbers are 1-based and extend the parent's. For example, the second type of the first
         // field is [1, 2], and the third field of that type is [1, 2, 3].
         List<Integer> fieldIndices = append(prefix, ++index);
         nodes.add(new ReportNode(field, fieldIndices));

         int elementIndex = 0;
         for (FieldElement element : field.getElements()) {
            List<Integer> elementIndices = append(fieldIndices, ++elementIndex);
            nodes.add(new ReportNode(element, elementIndices));
            // A type's object fields are numbered under that type, so the depth grows by two for
            // each nesting level.
            addFields(element.getObjectField(), elementIndices);
            if (element instanceof ArrayField) {
               // The item fields of an array type are numbered under the array's type element.
               addFields(((ArrayField) element).getArrayElements(), elementIndices);
            }
         }
      }
   }

   private static List<Integer> append(List<Integer> prefix, int index) {
      // A new list is built each time, so siblings never share their indices.
      List<Integer> result = new ArrayList<>(prefix);
      result.add(index);
      return result;
   }
}
