/*
 * Shows a shell session's raw output in a tab and reacts to the ShellTabListener callbacks sent by
 * the controller. onShellStarted clears the ShellOutput widget and writes the welcome text and the
 * last result. onShellRunning and onShellIdle swap the cursor and the tab title, and onOutput
 * appends line batches. Status notices (truncated, frozen, terminated, interrupt) live on the
 * ScriptEditor session, and a notice link reporting "restart-shell" returns through the session's
 * notice listener to restart the shell. The shared outputStarted flag lets only the first batch of
 * each run move the caret.
 */
package t3.eldanex.shell;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import t3.eldanex.license.notice.NoticeKind;
import t3.utils.Platform;
import t3.utils.os.MacOsVersion;
import t3.utils.shell.ShellResult;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

class RawShellOutputPanel extends ResultPanel implements ShellTabListener {
  private final IntelliShellController tabController;
  private final ScriptEditor session;
  private final Cursor waitCursor;
  private final Cursor textCursor;
  private final ShellOutput output;
  /**
   * False until the first batch after a start, idle or termination. appendOutputLines passes its
   * negation as moveCaret, so only that first batch moves the caret to where the new text begins.
   */
  private boolean outputStarted = false;

  RawShellOutputPanel(Composite parent, IntelliShellController tabController, ScriptEditor session) {
    super(parent, 0);
    this.tabController = tabController;
    this.session = session;
    // The session reports a protocol string, and onShellRestartRequested acts only on
    // "restart-shell".
    session.addNoticeListener((Consumer<String>) this::onShellRestartRequested);
    // The key listener is attached to both the script editor and the output widget, so Escape can
    // offer a restart from either one.
    session.getEditor().getViewer().getTextWidget().addVerifyKeyListener(this::onVerifyKey);
    this.output = this.createOutput(this);
    this.output.getViewer().getTextWidget().addVerifyKeyListener(this::onVerifyKey);
    // The widget's own cursor is captured before any change so that showTextCursor can restore it
    // after the wait cursor.
    this.textCursor = this.output.getViewer().getTextWidget().getCursor();
    this.waitCursor = this.output.getDisplay().getSystemCursor(SWT.CURSOR_WAIT);
    this.showControl(this.output);
  }

  private boolean appendOutputLines(List lines) {
    boolean truncationOccurred = this.output.appendLines(lines, !this.outputStarted);
    this.outputStarted = true;
    if(MacOsVersion.BIGSUR.equals(Platform.get().getVersion())) {
      this.output.redraw();
    }

    return truncationOccurred;
  }

  /**
   * Repainting is suspended only for the reset and turned back on in the finally block, so a
   * failing reset still leaves the viewer drawing.
   */
  private void clearOutputWithoutRedraw() {
    this.output.getViewer().setRedraw(false);

    try {
      this.resetOutput();
    } finally {
      this.output.getViewer().setRedraw(true);
    }

  }

  private void resetOutput() {
    this.output.resetLines();
    this.output.setText("");
    this.output.setSeparators(Collections.emptyList());
  }

  /**
   * The widget fills and grabs the panel space and hides both annotation columns. Its context menu
   * gets the listener that adds the Clear item.
   */
  private ShellOutput createOutput(Composite topComposite) {
    ShellOutput output = new ShellOutput(topComposite, SWT.BORDER);
    output.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    output.getViewer().showAnnotations(false);
    output.getViewer().showAnnotationsOverview(false);
    Menu menu = output.getContextMenu();
    menu.addMenuListener(new RawShellMenuListener(this, menu));
    return output;
  }

  private void onVerifyKey(VerifyEvent e) {
    if(e.doit) {
      // Escape while busy is consumed and offers a restart; any later printable key hides
      // that offer again.
      if(e.keyCode == SWT.ESC && this.tabController.isBusy()) {
        e.doit = false;
        this.addInterruptNotice();
      } else if(!Character.isISOControl((char)e.keyCode) && this.hasInterruptNotice()) {
        this.removeInterruptNotice();
      }
    }
  }

  private void removeNotice(NoticeKind noticeKind) {
    this.session.clearNotice(noticeKind);
  }

  private boolean hasNotice(NoticeKind noticeKind) {
    return this.session.hasNotice(noticeKind);
  }

  private void addNoticeWithText(NoticeKind noticeKind, String text) {
    this.session.showNotice(noticeKind, text);
  }

  /**
   * Clears the frozen, terminated and interrupt notices before asking the controller to restart;
   * any other protocol string is ignored.
   */
  private void onShellRestartRequested(String protocol) {
    if("restart-shell".equals(protocol)) {
      this.clearNotices();
      this.tabController.restartShell();
    }

  }

  private void addTruncatedNotice() {
    this.addNoticeWithText(NoticeKind.SHELL_LINES_TRUNCATED, "Some output lines with more than 64000 characters have been truncated in the text output.");
  }

  private void removeTruncatedNotice() {
    this.removeNotice(NoticeKind.SHELL_LINES_TRUNCATED);
  }

  private boolean hasTruncatedNotice() {
    return this.hasNotice(NoticeKind.SHELL_LINES_TRUNCATED);
  }

  private void addFrozenNotice() {
    this.addNoticeWithText(NoticeKind.SHELL_PROCESS_SEEMS_FROZEN, "DataDesk hasn\'t seen output from the MongoDB Shell for a while. It might have frozen. <a href=\"studio3t-action://restart-shell\">Click here</a> to restart it.");
  }

  private void removeFrozenNotice() {
    this.removeNotice(NoticeKind.SHELL_PROCESS_SEEMS_FROZEN);
  }

  private boolean hasFrozenNotice() {
    return this.hasNotice(NoticeKind.SHELL_PROCESS_SEEMS_FROZEN);
  }

  private void addTerminatedNotice() {
    this.addNoticeWithText(NoticeKind.SHELL_PROCESS_HAS_TERMINATED, "The MongoDB Shell has terminated. <a href=\"studio3t-action://restart-shell\">Click here</a> to restart it.");
  }

  private void removeTerminatedNotice() {
    this.removeNotice(NoticeKind.SHELL_PROCESS_HAS_TERMINATED);
  }

  private void addInterruptNotice() {
    this.addNoticeWithText(NoticeKind.SHELL_INTERRUPT_REQUESTED, "<a href=\"studio3t-action://restart-shell\">Click here</a> to restart the shell.");
  }

  private boolean hasInterruptNotice() {
    return this.hasNotice(NoticeKind.SHELL_INTERRUPT_REQUESTED);
  }

  private void removeInterruptNotice() {
    this.removeNotice(NoticeKind.SHELL_INTERRUPT_REQUESTED);
  }

  /**
   * The truncation notice is left in place. onShellStarted and onShellRunning remove it
   * separately, while a restart from a notice link keeps it.
   */
  private void clearNotices() {
    this.removeFrozenNotice();
    this.removeTerminatedNotice();
    this.removeInterruptNotice();
  }

  /**
   * The shortcut shown for executing the current statement uses the command-key symbol when
   * Platform.isMac() is true and CTRL elsewhere.
   */
  private String getWelcomeText() {
    return "// ============================ INTELLISHELL ================================\n// Commands and scripts will be executed on your configured MongoDB Shell.\n// All executed commands and scripts share one shell environment, including\n// declared functions and variables, until the shell is restarted.\n// \n// On top, IntelliShell adds some powerful tools to the regular shell:\n//   - F5 executes the entire script\n//   - F6 executes the statement at the current cursor position\n//   - F9 executes the current selection\n//   - SHIFT+ENTER executes the current selection, or the entire script\n//     if nothing is selected\n//   - " + (Platform.isMac()?"\u2318+ENTER":"CTRL+ENTER") + " executes the current selection, or the statement at the\n//     current cursor position if nothing is selected\n//   - ESC offers you to restart the shell should you want to cancel the\n//     execution of the current command or script\n//   - \"cls\" clears the Raw Shell Output tab\n//   - Run Shell Queries via DataDesk for full access to query results\n// --------------------------------------------------------------------------\n";
  }

  private void showWelcome() {
    ShellOutput output = this.getOutput();
    if(output == null) {
      return;
    }
    String text = this.getWelcomeText();
    output.addLineEntry("welcome");
    output.appendText(text, false);
  }

  /**
   * Opens a new "output" line entry, then appends a newline and the result text, neither of which
   * moves the caret. Nothing is written when there is no output widget.
   */
  private void appendResult(ShellResult result) {
    ShellOutput output = this.getOutput();
    if(output == null) {
      return;
    }
    output.addLineEntry("output");
    output.appendOutput("\n");
    output.appendText(result.getText(), false);
  }

  private void showWaitCursor() {
    StyledText textWidget = this.output.getViewer().getTextWidget();
    textWidget.setCursor(this.waitCursor);
  }

  private void showTextCursor() {
    StyledText textWidget = this.output.getViewer().getTextWidget();
    textWidget.setCursor(this.textCursor);
  }

  private void setTabTitle(String tabTitle) {
    CTabItem tabItem = SwtHelper.findTabItem(this);
    if(tabItem != null) {
      tabItem.setText(tabTitle);
    }

  }

  private void showRunningTitle() {
    this.setTabTitle("Raw Shell Output - Running");
  }

  private void showIdleTitle() {
    this.setTabTitle("Raw Shell Output");
  }

  @Override
  public void clearOutput() {
    this.clearOutputWithoutRedraw();
  }

  /**
   * Resets the panel for a fresh shell: normal cursor and title, all four notice kinds removed,
   * output emptied and outputStarted reset. Then the welcome text is written, followed by the
   * controller's last output.
   */
  @Override
  public void onShellStarted() {
    this.showTextCursor();
    this.showIdleTitle();
    this.clearNotices();
    this.removeTruncatedNotice();
    this.clearOutputWithoutRedraw();
    this.outputStarted = false;
    this.showWelcome();
    this.appendResult(this.tabController.getLastOutput());
  }

  /**
   * outputStarted is reset so the next batch moves the caret again. The terminated notice is
   * skipped while the controller reports that it is restarting.
   */
  @Override
  public void onShellTerminated() {
    this.outputStarted = false;
    if(!this.tabController.isRestarting()) {
      this.addTerminatedNotice();
    }

  }

  /**
   * A new run removes all four notice kinds and shows the wait cursor and the "Running" tab title.
   */
  @Override
  public void onShellRunning() {
    this.clearNotices();
    this.removeTruncatedNotice();
    this.showWaitCursor();
    this.showRunningTitle();
  }

  /**
   * The cursor, the title and outputStarted are restored in every case. Notices are cleared only
   * while the controller still reports isRunning; otherwise they stay visible.
   */
  @Override
  public void onShellIdle() {
    this.showTextCursor();
    this.showIdleTitle();
    this.outputStarted = false;
    if(!this.tabController.isRunning()) {
      return;
    }
    this.clearNotices();
  }

  /**
   * A null batch adds the frozen notice unless it is already shown. A real batch removes that
   * notice, appends the lines, and adds the truncation notice once if any line was cut.
   */
  @Override
  public void onOutput(List lines) {
    if(lines != null) {
      if(this.hasFrozenNotice()) {
        this.removeFrozenNotice();
      }

      if(this.appendOutputLines(lines) && !this.hasTruncatedNotice()) {
        this.addTruncatedNotice();
      }

    } else if(!this.hasFrozenNotice()) {
      this.addFrozenNotice();
    }
  }

  @Override
  public ShellOutput getOutput() {
    return this.output;
  }
}
