/*
 * Shows markdown text in a resizable dialog that does not block its caller. createDialogArea
 * converts the markup to HTML with txtmark, puts it and the theme's CSS into a classpath HTML
 * template, and shows the result in an SWT Browser. If anything in that step throws, a static flag
 * is set. The markup is then converted with a plain-text decorator, cleaned up and shown in a
 * ConsoleModel text widget instead. Because the flag is static, every dialog opened after one
 * failure goes straight to the text fallback.
 */
package t3.utils.gui.dialogs;

import com.github.rjeschke.txtmark.DefaultDecorator;
import com.github.rjeschke.txtmark.Processor;

import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.Platform;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.editor.ScriptLanguage;
import t3.utils.m.console.ConsoleModel;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Dialog that renders markdown text in a browser, falling back to a plain text widget when no
 * browser can be created.
 */
public class MarkupViewerDialog extends BaseDialog {
  private String markup;
  /**
   * This flag is shared by all instances. Nothing in this class resets it once it becomes true.
   */
  private static boolean browserUnavailable = false;
  Browser browser = null;
  private ConsoleModel fallbackText = null;
  private String title;

  public MarkupViewerDialog(Shell parentShell, String title, String markup) {
    super(parentShell);
    this.title = title;
    this.markup = markup;
    setShellStyle(SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE);
    // With blocking off, open returns as soon as the window is shown instead of waiting for it to
    // close.
    setBlockOnOpen(false);
    setBoundsKey("MarkupViewerDialog_");
  }

  @Override
  public int open() {
    int status = super.open();
    // When open reports OK, the shell is made the active window.
    if (status == Window.OK)
      getShell().setActive();

    return status;
  }

  @Override
  protected boolean isResizable() {
    return true;
  }

  @Override
  protected void configureShell(Shell s) {
    super.configureShell(s);
    s.setText(title);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    final Composite dialogContainer = (Composite) super.createDialogArea(parent);
    final GridLayout gridLayout = new GridLayout(1, false);
    gridLayout.marginHeight = 5;
    gridLayout.marginWidth = 5;
    gridLayout.horizontalSpacing = 5;
    gridLayout.verticalSpacing = 5;
    dialogContainer.setLayout(gridLayout);

    Composite browserContainer = new Composite(dialogContainer, SWT.NONE);
    GridData gd = LayoutDataBuilder.fillDefaults().grab(true, true).build();
    // These hints set the initial preferred size of the content area to 640 by 480.
    gd.widthHint = 640;
    gd.heightHint = 480;
    browserContainer.setLayoutData(gd);
    browserContainer.setLayout(LayoutBuilder.fillDefaults().build());

    final GridData browserLayoutData = LayoutDataBuilder.fillDefaults().grab(true, true).build();
    browserLayoutData.widthHint = 640;

    // Once creating the browser has failed, the plain text fallback is used from then on
    if (!browserUnavailable) {
      try {
        browser = new Browser(browserContainer, SWT.NONE);
        // Under a custom theme the browser starts hidden, and a BrowserLoadFunction named
        // executeOnLoad is registered on it further down.
        if (ThemeManager.instance.isCustomTheme())
          browser.setVisible(false);

        browserLayoutData.heightHint = 480;
        browser.setLayoutData(browserLayoutData);

        if (ThemeManager.instance.isCustomTheme())
          new BrowserLoadFunction(this, browser, "executeOnLoad");

        // Any exception from here on, including failure to read the template, lands in the catch
        // below.
        String pageTemplate = IOUtils.toString(getClass().getResourceAsStream("/t3/eldanex/webpages/default.html"), StandardCharsets.UTF_8);
        // The {{STYLING}} placeholder gets the theme's web-page CSS. The {{BODY}} placeholder gets
        // the rendered markdown inside a sans-serif div at 80% font size.
        String pageContent = pageTemplate.replace("{{STYLING}}", ThemeManager.instance.getWebpagesCss()).replace("{{BODY}}",  "<div style=\"font-family: Sans-Serif; font-size: 80%; line-height: 150%;\">" + Processor.process(markup, new DefaultDecorator()) + "</div>");
        browser.setText(pageContent);
      } catch (Throwable th) {
        browserUnavailable = true;
      }
    }
    if (browserUnavailable) {
      // The unused browser container is disposed so it takes no space, and the text widget is
      // added directly to the dialog container.
      browserContainer.dispose();
      fallbackText = new ConsoleModel(dialogContainer, Platform.isMac() ? 0 : SWT.BORDER, ScriptLanguage.NO_LANGUAGE, 209);
      // The height hint is 20 pixels per line, using the line count the widget reports before its
      // text is set.
      browserLayoutData.heightHint = fallbackText.getLineCount() * 20;
      fallbackText.setLayoutData(browserLayoutData);
      // Drops tags starting with "<REMOVE", strips any remaining ">" characters, turns &nbsp; into
      // spaces, collapses runs of blank lines and trims. For example, "a\n  \n\nb" becomes
      // "a\n\nb".
      String text = Processor.process(markup, new PlainTextDecorator(this)).
              replaceAll("<REMOVE[^>]*>", "").replace(">", "").replace("&nbsp;", " ").replaceAll("\n([ ]*\n)+", "\n\n").trim();
      fallbackText.setText(text);
    }

    return dialogContainer;
  }

  @Override
  protected Control createButtonBar(Composite parent) {
    final Control ctrl = super.createButtonBar(parent);
    // The button bar fills the full width and stays vertically centred.
    ctrl.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
    return ctrl;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.OK_ID, "Close", true);
  }

  @Override
  protected void initializeBounds() {
    super.initializeBounds();
    // The size reached at first layout becomes the minimum size, so the window can grow but not
    // shrink below it.
    getShell().setMinimumSize(getShell().getSize());
  }
}
