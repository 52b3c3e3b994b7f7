/*
 * Shows a help popup beside a parent shell for an entry that is either a JSON document or plain
 * text. showHelp builds the shell, the text area and the manual link, fills the text through
 * setDocumentText or setPlainText, and stores the entry's link in the static manualUrl that
 * ManualLinkListener opens. The widgets live in static fields; closing hides the shell through
 * PopupCloseListener, and disposal clears popupShell. createHelpDocument builds entries in the
 * shape that setDocumentText reads.
 */
package t3.utils.m.console;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.gui.ColorUtils;
import app.utils.gui.FontKey;
import app.utils.gui.SystemFonts;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class HelpPopup {
  public static final String noHelpMarker = "-no-help-available-" + UUID.randomUUID() + "-";
  private static final Point popupSize = new Point(400, 320);
  static Shell popupShell;
  private static StyledText helpText;
  static String manualUrl;
  private static Link manualLink;

  private static Color backgroundColor = null;

  /**
   * Created on first use, then reused for the shell, link and text backgrounds.
   */
  private static Color getBackgroundColor() {
    if(backgroundColor == null) {
      backgroundColor = ColorUtils.createColor(255, 250, 227);
    }

    return backgroundColor;
  }

  /**
   * Produces {signature, elements: [{type: DESCRIPTION, value}]}, a single plain description under
   * the signature.
   */
  public static Document createHelpDocument(String signature, String description) {
    Document help = new Document();
    help.append("signature", signature);

    Document e = new Document();
    e.append("type", HoverKind.DESCRIPTION.toString());
    e.append("value", description);
    help.append("elements", Arrays.asList(e));

    return help;
  }

  /**
   * Synchronized on the class because it rewrites the shared static widgets and manualUrl.
   */
  public static synchronized void showHelp(Shell parent, String helpString) {
    Logger.debug("Showing help for: " + helpString);
    if (Strings.nullToEmpty(helpString).trim().isEmpty()) return;

    Document parsed = null;
    // A string that does not parse as JSON is kept as plain text: parsed stays null and the plain
    // branch below is taken.
    try {
      parsed = Document.parse(helpString);
    } catch (Throwable e) {
      Logger.debug("Processing raw non-JSON help entry '" + helpString + "'.");
    }

    boolean needLayout = true;

    if (needLayout) {
      popupShell = new Shell(parent, SWT.TOOL | SWT.RESIZE | SWT.TITLE | SWT.CLOSE | SWT.BORDER);
      popupShell.addDisposeListener(event -> {
        popupShell = null;
      });
      popupShell.addShellListener(new PopupCloseListener());
      popupShell.setLayout(LayoutBuilder.create().margins(3,3).build());
      // The minimum is a quarter of the default size, 100 by 80 pixels.
      popupShell.setMinimumSize(popupSize.x / 4, popupSize.y / 4);
      popupShell.setBackground(getBackgroundColor());
      popupShell.setText("Help");

      helpText = createHelpText(popupShell);

      manualLink = new Link(popupShell, SWT.NONE);
      manualLink.setLayoutData(LayoutDataBuilder.create().align(SWT.CENTER, SWT.BOTTOM).grab(true, false).build());
      manualLink.setBackground(getBackgroundColor());
      manualLink.setText("<a>View full MongoDB manual entry</a>");
      manualLink.addSelectionListener(new ManualLinkListener());
    }

    if (parsed != null) {
      showDocumentHelp(parsed);

      // A missing link key gives null, which hides the manual link.
      manualUrl = parsed.getString("link");
    } else if (helpString != null) {
      showPlainHelp(helpString);
      manualUrl = null;
    }

    manualLink.setVisible(manualUrl != null);

    if (needLayout) {
      // Puts the popup 50 pixels below the parent's top with its right edge 50 pixels inside the
      // parent's: a parent at x 100 with width 1000 gives x = 100 + 1000 - 450 = 650.
      popupShell.setBounds(parent.getBounds().x + parent.getBounds().width - (popupSize.x + 50), parent.getBounds().y + 50, popupSize.x, popupSize.y);
    }

    popupShell.layout();
    popupShell.setVisible(true);
    popupShell.setFocus();
  }

  private static void showPlainHelp(String help) {
    setPlainText(help, helpText);
  }

  private static void showDocumentHelp(Document doc) {

    setDocumentText(doc, helpText);

  }

  private static StyledText createHelpText(Shell parent) {
    StyledText text = new StyledText(parent, SWT.WRAP | SWT.READ_ONLY);
    text.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
    text.setBackground(getBackgroundColor());
    text.setFont(SystemFonts.getFont(FontKey.INLINE_HELP_EXAMPLE_CODE_FONT, parent.getDisplay()));

    return text;
  }


  public static void setPlainText(String help, StyledText text) {
    // The range with no colours or font style clears formatting over the help text; the two
    // trailing newlines fall outside it.
    text.setText(help + "\n\n");
    text.setStyleRange(new StyleRange(0, help.length(), null, null));
  }

  public static void setDocumentText(Document doc, StyledText text) {

    // Earlier content is cleared first because everything below appends.
    text.setText("");


    String signature = doc.getString("signature");
    int sigLength = 0;

    if(! StringUtils.isBlank(signature)) {
      String sig = signature.trim();

      text.append(sig + "\n\n");
      sigLength = sig.length();
      text.setStyleRange(new StyleRange(0, sigLength, null, null, SWT.BOLD));
    }

    // lengthSum tracks where the next value starts: signature "f(x)" makes the text "f(x)\n\n", so
    // the first element starts at 6.
    int lengthSum = text.getText().length();

    List<Document> elems = (List<Document>)  doc.get("elements");

    for (Iterator<Document> iterator = elems.iterator(); iterator.hasNext(); ) {
      Document e = iterator.next();
      String type = e.getString("type");
      String value = e.getString("value");

      text.append(value);

      int valueLength = value.length();

      // Descriptions stay plain and examples turn italic; other types get no range of their own.
      if(HoverKind.DESCRIPTION.toString().equals(type)) {
        text.setStyleRange(new StyleRange(lengthSum, valueLength, null, null));
      }
      if(HoverKind.EXAMPLE.toString().equals(type)) {
        text.setStyleRange(new StyleRange(lengthSum, valueLength, null, null, SWT.ITALIC));
      }

      lengthSum += valueLength;

      // Blank lines go only between elements, and their two characters are added to lengthSum so
      // later ranges stay aligned.
      if(iterator.hasNext()) {
        text.append("\n\n");
        lengthSum += 2;
      }
    }
  }

}
