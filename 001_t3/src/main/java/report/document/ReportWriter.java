/*
 * Builds one DOCX document in memory with Apache POI and writes it out only in writeFile. Each
 * writer appends to the document, so the order of calls is the order of the content. Chart bytes
 * go in through saveImage, whose returned name writeChart looks up later, so an image must be
 * saved before its chart is written. The public methods that touch the document or the image map
 * are synchronized, so calls from several threads append one at a time.
 */
package report.document;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.Document;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;

/**
 * Writes an analysis report as a Word (DOCX) document. Chart images are kept under the names
 * saveImage gives them until writeChart places them in the document.
 */
public class ReportWriter {

   /** Width of a chart in the document, in points; the height follows the image's 820x520 ratio. */
   static final double CHART_WIDTH_POINTS = 450;
   /**
    * 520 over 820 is about 0.634, so a 450-point chart is about 285 points high.
    */
   static final double CHART_RATIO = 520.0 / 820.0;

   private static final String MONOSPACE_FONT = "Courier New";

   private final XWPFDocument document = new XWPFDocument();
   /**
    * Holds saved chart bytes by name. Entries stay after writeChart uses them, so one name can be
    * written more than once.
    */
   private final Map<String, byte[]> images = new LinkedHashMap<>();
   /**
    * One counter is shared by all prefixes, so names stay distinct. Saving with prefix "a" and
    * then "b" gives a-1.png and b-2.png.
    */
   private int imageCount = 0;

   public ReportBuilder newBuilder() {
      return new ReportBuilder();
   }

   /**
    * The title page: title, analysed file, description and the analysis details, one per line.
    */
   public synchronized void writeSummary(String title, String description, String fileName, String details) {
      XWPFParagraph titleParagraph = document.createParagraph();
      titleParagraph.setAlignment(ParagraphAlignment.CENTER);
      XWPFRun titleRun = titleParagraph.createRun();
      titleRun.setBold(true);
      titleRun.setFontSize(24);
      titleRun.setText(title);

      XWPFParagraph fileParagraph = document.createParagraph();
      fileParagraph.setAlignment(ParagraphAlignment.CENTER);
      XWPFRun fileRun = fileParagraph.createRun();
      fileRun.setItalic(true);
      fileRun.setFontSize(14);
      fileRun.setText(fileName);

      writeHeading(HeadingStyle.Heading1, "Description");
      writeText(description);

      writeHeading(HeadingStyle.Heading1, "Analysis");
      writeText(details);
   }

   public synchronized void writeStatistics(long nodeCount, long fieldCount, long documentCount) {
      writeHeading(HeadingStyle.Heading1, "Statistics");
      XWPFTable table = document.createTable(3, 2);
      table.getRow(0).getCell(0).setText("Nodes");
      table.getRow(0).getCell(1).setText(Long.toString(nodeCount));
      table.getRow(1).getCell(0).setText("Fields");
      table.getRow(1).getCell(1).setText(Long.toString(fieldCount));
      table.getRow(2).getCell(0).setText("Documents");
      table.getRow(2).getCell(1).setText(Long.toString(documentCount));
   }

   /**
    * The body starts on a new page.
    */
   public synchronized void beginBody() {
      document.createParagraph().createRun().addBreak(BreakType.PAGE);
   }

   /**
    * Heading1 is the largest; each level below is smaller, down to the body text size.
    */
   public synchronized void writeHeading(HeadingStyle style, String text) {
      XWPFParagraph paragraph = document.createParagraph();
      // Spacing is in twentieths of a point, so 240 puts 12 points above each heading.
      paragraph.setSpacingBefore(240);
      XWPFRun run = paragraph.createRun();
      run.setBold(true);
      // Each level is two points smaller, with an 11-point floor. Heading1 is 20, Heading5 is 12,
      // and Heading6 down to Heading9 are all 11.
      run.setFontSize(Math.max(11, 20 - 2 * style.ordinal()));
      run.setText(text);
   }

   /**
    * Line breaks split the text into lines and tabs stay tabs.
    */
   public synchronized void writeText(String text) {
      XWPFParagraph paragraph = document.createParagraph();
      appendText(paragraph.createRun(), text);
   }

   public synchronized void writeParagraph(List<ReportBuilder.Segment> segments) {
      XWPFParagraph paragraph = document.createParagraph();
      for (ReportBuilder.Segment segment : segments) {
         // Each segment gets its own run so its formatting stays apart from its neighbours.
         XWPFRun run = paragraph.createRun();
         switch (segment.kind) {
            case LINE_BREAK:
               run.addBreak();
               // continue skips appendText, so the newline text of a line break is never written.
               // The break alone ends the line.
               continue;
            case VALUE:
               run.setBold(true);
               break;
            case KEYWORD:
               run.setItalic(true);
               break;
            case FIELD:
               run.setFontFamily(MONOSPACE_FONT);
               break;
            default:
               break;
         }
         appendText(run, segment.text);
      }
   }

   /**
    * Keeps the PNG bytes under a new name, which writeChart takes later.
    */
   public synchronized String saveImage(String prefix, byte[] bytes) {
      // The counter is pre-incremented, so the first name ends in -1.png.
      String name = prefix + "-" + (++imageCount) + ".png";
      images.put(name, bytes);
      return name;
   }

   /**
    * The chart's title, then the image saved under the name, centred and scaled to the page.
    */
   public synchronized void writeChart(String title, String imageName) {
      byte[] bytes = images.get(imageName);
      // An unknown name fails before any paragraph is added, so the document gets no title without
      // an image.
      if (bytes == null) {
         throw new IllegalArgumentException("No image saved as " + imageName);
      }
      XWPFParagraph titleParagraph = document.createParagraph();
      titleParagraph.setAlignment(ParagraphAlignment.CENTER);
      XWPFRun titleRun = titleParagraph.createRun();
      titleRun.setBold(true);
      titleRun.setText(title);

      XWPFParagraph imageParagraph = document.createParagraph();
      imageParagraph.setAlignment(ParagraphAlignment.CENTER);
      try {
         // Width and height are converted from points to EMUs, the unit addPicture takes.
         imageParagraph.createRun().addPicture(new ByteArrayInputStream(bytes), Document.PICTURE_TYPE_PNG, imageName,
                 Units.toEMU(CHART_WIDTH_POINTS), Units.toEMU(CHART_WIDTH_POINTS * CHART_RATIO));
      } catch (Exception e) {
         // The error is wrapped unchecked because the picture call can throw checked exceptions
         // this method does not declare.
         throw new IllegalStateException("Failed to add chart " + imageName, e);
      }
   }

   public synchronized void writeFile(File file, ExportListener listener) throws IOException {
      listener.setText("Writing " + file.getName() + "...");
      // try-with-resources closes the stream even when writing fails. In that case the second
      // listener message never comes.
      try (OutputStream out = new FileOutputStream(file)) {
         document.write(out);
      }
      listener.setText("Document written to " + file.getAbsolutePath());
   }

   private static void appendText(XWPFRun run, String text) {
      // Limit -1 keeps trailing empty pieces, so "a\n" gives ["a", ""] and still adds the final
      // break.
      String[] lines = text.split("\n", -1);
      for (int i = 0; i < lines.length; i++) {
         if (i > 0) {
            run.addBreak();
         }
         String[] parts = lines[i].split("\t", -1);
         for (int j = 0; j < parts.length; j++) {
            if (j > 0) {
               run.addTab();
            }
            // Empty pieces set no text, so "a\t\tb" becomes a, two tabs, then b.
            if (!parts[j].isEmpty()) {
               run.setText(parts[j]);
            }
         }
      }
   }
}
