package report.document;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import t3.analysis.model.AnalysisField;

/**
 * Builds the text of one report paragraph from pieces: plain text, values (bold), keywords
 * (italic), field paths (monospaced) and line breaks.
 */
public class ReportBuilder {

   /** How a piece of a paragraph is shown. */
   public enum Kind {
      TEXT, VALUE, KEYWORD, FIELD, LINE_BREAK
   }

   /** One piece of a paragraph. */
   public static final class Segment {
      public final Kind kind;
      public final String text;

      Segment(Kind kind, String text) {
         this.kind = kind;
         this.text = text;
      }
   }

   private final List<Segment> segments = new ArrayList<>();

   public ReportBuilder appendText(String text) {
      segments.add(new Segment(Kind.TEXT, text));
      return this;
   }

   public ReportBuilder appendValue(String value) {
      segments.add(new Segment(Kind.VALUE, value));
      return this;
   }

   public ReportBuilder appendKeyword(String keyword) {
      segments.add(new Segment(Kind.KEYWORD, keyword));
      return this;
   }

   /**
    * The root document has no path, so it is named "(root)".
    */
   public ReportBuilder appendField(AnalysisField field) {
      // This is the same name FileExporter writes for the root row.
      String path = field.isRoot() ? "(root)" : field.getPath();
      segments.add(new Segment(Kind.FIELD, path));
      return this;
   }

   public ReportBuilder appendLineBreak() {
      // ReportWriter turns this kind into a break without reading its text.
      segments.add(new Segment(Kind.LINE_BREAK, "\n"));
      return this;
   }

   /**
    * The pieces appended so far, in order.
    */
   public List<Segment> build() {
      // This is a copy, so appending after build leaves lists already built unchanged.
      return Collections.unmodifiableList(new ArrayList<>(segments));
   }
}
