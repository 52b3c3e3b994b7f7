/*
 * Console text widget that keeps read-only shell output above an editable input region and keeps a
 * line table for ConsoleModel. lineOffsets and lineKinds hold each logical line's start offset and
 * kind. addLineEntry extends them, the getLine methods read them, and shiftOffsets moves them
 * together with promptStart and editStart whenever earlier text is removed or replaced.
 * writeCommand opens the input region between editStart and getEditEnd and endPrompt closes it,
 * while the key, caret and selection listeners keep edits, selections and the editable flag inside
 * that region. Appends through replaceRange or appendLines are trimmed to MAX_LINE_COUNT lines by
 * trimOutput.
 */
package t3.eldanex.shell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.utils.editor.ScriptLanguage;
import t3.utils.m.console.ConsoleModel;
import app.utils.gui.ColorUtils;
import t3.utils.widgets.SwtHelper;

public class ShellOutput extends ConsoleModel {
  private static final int MAX_LINE_COUNT = 9999;
  /**
   * Length kept from an over-long output line; the truncation notice in RawShellOutputPanel quotes
   * the same number.
   */
  static final int MAX_LINE_LENGTH = 64000;
  /**
   * Kind names stored in lineKinds; writeCommand also stores "script", which has no constant here.
   */
  public static final String PROMPT_KIND = "prompt";
  public static final String REMARK_KIND = "remark";
  public static final String OUTPUT_KIND = "output";
  public static final String WELCOME_KIND = "welcome";
  /**
   * Offset where the current command text begins, or -1 when no prompt is open; callers test for <
   * 0 to see whether input is active.
   */
  private int promptStart = -1;
  /**
   * First offset of the editable input, just after the written command text; endPrompt sets it to
   * -1.
   */
  private int editStart = 0;
  /**
   * Ascending start offsets of logical lines, matched by index with lineKinds. resetLines seeds
   * both lists and must run before any other use.
   */
  private List lineOffsets;
  private List lineKinds;
  /**
   * Set by user-initiated scroll requests; the queued scroll task reads and clears it to decide
   * whether to take focus.
   */
  private final AtomicBoolean scrollPending = new AtomicBoolean();

  public ShellOutput(Composite shell, int style) {
    super(shell, style, ScriptLanguage.MEGASHELL, 14);
    setupListeners();
  }

  public int getPromptStart() {
    return promptStart;
  }

  public int getEditStart() {
    return editStart;
  }

  /**
   * Document length minus one trailing newline, so "abc\n" (length 4) gives 3 and the line break
   * after the input never counts as input. If getChar fails, the full length is returned.
   */
  public int getEditEnd() {
    IDocument document = getDocument();
    int length = document.getLength();

    try {
      if(length > 0) {
        if(document.getChar(length - 1) == 10) {
          --length;
        }
      }
    } catch (BadLocationException e) {
    }

    return length;
  }

  public int getCaretOffset() {
    return getViewer().getTextWidget().getCaretOffset();
  }

  /**
   * Caret position relative to editStart, so editStart 103 with the caret at 105 gives 2. The
   * result is -1 when no prompt or input is open.
   */
  public int getCaretInputOffset() {
    if(this.promptStart < 0) {
      return -1;
    } else if(this.editStart < 0) {
      return -1;
    } else {
      int caret = this.getCaretOffset();
      return caret - this.editStart;
    }
  }

  public void moveCaretToEnd() {
    this.scheduleScrollToEnd(true);
    this.placeCaret();
  }

  /**
   * Returns the text from editStart to getEditEnd. The result is null without a prompt, without a
   * document, or on an invalid range.
   */
  public String getInputText() {
    if(this.promptStart < 0) {
      return null;
    } else {
      try {
        IDocument document = this.getViewer().getDocument();
        if(document == null) {
          return null;
        } else {
          int editEnd = this.getEditEnd();
          int count = editEnd - this.editStart;
          return document.get(this.editStart, count);
        }
      } catch (BadLocationException ex) {
        return null;
      }
    }
  }

  /**
   * Example with a 100-character document and text "db": a newline brings the length to 101, where
   * the "prompt" entry and promptStart go. The text brings it to 103, where editStart and a
   * "script" entry go, and a closing newline makes 104. getEditEnd is then 103, so the input
   * starts empty with the newline outside it, and undo history is reset before the input begins.
   */
  public void writeCommand(String text) {
    try {
      SourceViewer e = this.getViewer();
      IDocument document = e.getDocument();
      document.replace(document.getLength(), 0, "\n");
      this.addLineEntry("prompt");
      this.promptStart = document.getLength();
      document.replace(document.getLength(), 0, text);
      this.editStart = document.getLength();
      if(e.getUndoManager() != null) {
        e.getUndoManager().reset();
      }

      this.addLineEntry("script");
      document.replace(document.getLength(), 0, "\n");
      int editEnd = this.getEditEnd();
      this.selectOffset(editEnd, true);
      this.updateEditable();
    } catch (BadLocationException ex) {
      Logger.error(ex);
    }

  }

  /**
   * Closes the input: both offsets become -1 and later text is tagged "output". The caret then
   * goes to the document end, and partitioning and editability are refreshed.
   */
  public void endPrompt() {
    this.promptStart = -1;
    this.editStart = -1;
    this.addLineEntry("output");
    this.placeCaret();
    this.reloadPartitioner();
    this.updateEditable();
  }

  private void placeCaret() {
    IDocument document = this.getDocument();
    if(this.promptStart < 0) {
      this.selectOffset(document.getLength(), true);
    } else {
      this.selectOffset(this.getEditEnd(), true);
    }

  }

  /**
   * A negative offset selects position 0. Otherwise the selection first jumps to the document end
   * without revealing it, then to the target, which is revealed only when scrollIfNeeded is set.
   */
  public void selectOffset(int offset, boolean scrollIfNeeded) {
    SourceViewer viewer = this.getViewer();
    if(offset < 0) {
      viewer.setSelection(new TextSelection(0, 0), false);
    } else {
      int length = viewer.getDocument().getLength();
      viewer.setSelection(new TextSelection(length, 0), false);
      viewer.setSelection(new TextSelection(offset, 0), scrollIfNeeded);
    }

  }

  /**
   * Replaces the whole input region. The earlier caret offset is restored if it still lies within
   * the new document length.
   */
  public void replaceInput(String text) {
    SourceViewer viewer = this.getViewer();
    IDocument document = viewer.getDocument();
    int editEnd = this.getEditEnd();
    int length = editEnd - this.editStart;

    try {
      int caretOffset = this.getCaretOffset();
      document.replace(this.editStart, length, text);
      if(caretOffset <= document.getLength()) {
        StyledText textWidget = viewer.getTextWidget();
        textWidget.setCaretOffset(caretOffset);
      }
    } catch (BadLocationException ex) {
      Logger.error(ex);
    }

  }

  @Override
  public int getLineIndex(int modelOffset) {
    if(this.lineOffsets != null && !this.lineOffsets.isEmpty()) {
      int lineCount = this.lineOffsets.size();
      int lastIndex = lineCount - 1;
      if(modelOffset >= ((Integer)this.lineOffsets.get(lastIndex)).intValue()) {
        return lastIndex;
      } else {
        int index = Collections.binarySearch(this.lineOffsets, Integer.valueOf(modelOffset));
        if(index < 0) {
          index = -1 * (index + 1) - 1;
        }

        if(index >= lineCount) {
          index = lastIndex;
        }

        return index;
      }
    } else {
      return -1;
    }
  }

  @Override
  public int getLineStart(int lineIndex) {
    return lineIndex >= 0?((Integer)this.lineOffsets.get(lineIndex)).intValue():super.getLineStart(lineIndex);
  }

  /**
   * A line ends where the next one starts, and the last line ends at the document length. Any
   * other index falls back to ConsoleModel.
   */
  @Override
  public int getLineEnd(int lineIndex) {
    if(lineIndex >= 0) {
      int nextLine = lineIndex + 1;
      int totalLines = this.lineOffsets.size();
      if(nextLine < totalLines) {
        return ((Integer)this.lineOffsets.get(nextLine)).intValue();
      }

      if(nextLine == totalLines) {
        return this.getDocument().getLength();
      }
    }

    return super.getLineEnd(lineIndex);
  }

  @Override
  public String getLineKind(int lineIndex) {
    return lineIndex >= 0? (String)this.lineKinds.get(lineIndex):super.getLineKind(lineIndex);
  }

  /**
   * One "output" line at offset 0 matches an empty document, so addLineEntry and getLineIndex have
   * a last entry to compare with.
   */
  @Override
  public void resetLines() {
    this.lineOffsets = new ArrayList(Collections.singletonList(Integer.valueOf(0)));
    this.lineKinds = new ArrayList(Collections.singletonList("output"));
  }

  /**
   * Starts a logical line at the current document end. If the last line already starts there, it
   * would be empty, so only its kind is overwritten; this keeps the offsets strictly ascending for
   * the binary search.
   */
  public void addLineEntry(String lineKind) {
    int length = this.getDocument().getLength();
    int lastIndex = this.lineOffsets.size() - 1;
    int last = -1;
    if(lastIndex >= 0) {
      last = ((Integer)this.lineOffsets.get(lastIndex)).intValue();
    }

    if(last != length) {
      this.lineOffsets.add(Integer.valueOf(length));
      this.lineKinds.add(lineKind);
    } else {
      this.lineKinds.set(lastIndex, lineKind);
    }

  }

  /**
   * Offsets after the line are shifted by the change in length before the text is replaced.
   * Replacing 10..20 with 4 characters shifts the offsets from 20 on by -6, along with promptStart
   * and editStart.
   */
  void replaceLine(int lineIndex, String text) {
    int lineOffset = this.getLineStart(lineIndex);
    int nextLineOffset = this.getLineEnd(lineIndex);
    if(lineOffset >= 0 && nextLineOffset >= 0) {
      try {
        int count = nextLineOffset - lineOffset;
        this.shiftOffsets(nextLineOffset, text.length() - (nextLineOffset - lineOffset));
        this.getDocument().replace(lineOffset, count, text);
      } catch (BadLocationException ignored) {
      }

    }
  }

  private void insertNewline() {
    this.insertText("\n");
  }

  private void insertTab() {
    this.insertText("\t");
  }

  /**
   * Only a user action sets scrollPending; resize requests pass false and leave it as it is. The
   * queued task does nothing once the widget is disposed. Otherwise it makes the last line the top
   * visible line with redraw suspended, and takes focus only when it clears a set flag.
   */
  public void scheduleScrollToEnd(boolean treatAsUserAction) {
    if(!this.scrollPending.get() && treatAsUserAction) {
      this.scrollPending.set(true);
    }

    SwtHelper.runOnceOnUi(this.scrollPending, (Runnable) () -> {
      if(!this.isDisposed()) {
        StyledText tw = this.getViewer().getTextWidget();
        tw.setRedraw(false);

        try {
          tw.setTopIndex(tw.getLineCount() - 1);
          if(this.scrollPending.getAndSet(false)) {
            tw.setFocus();
          }
        } finally {
          tw.setRedraw(true);
        }
      }

    });
  }

  /**
   * resetLines runs first because the line table is null until then, and the listeners and
   * addLineEntry read it.
   */
  private void setupListeners() {
    this.resetLines();
    this.setAfterSelectAll(this::selectLineOrInput);
    this.addControlListener(new ShellOutputResizeListener(this));
    StyledText tw = this.getViewer().getTextWidget();
    tw.addCaretListener(this::onCaretMoved);
    tw.addSelectionListener(new ShellOutputSelectionListener(this));
    tw.addVerifyKeyListener(this::onVerifyKey);
    tw.setBackground(ColorUtils.getColor(250, 250, 250));
  }

  /**
   * Select-all lands here: it selects the input region when the caret is in it, and otherwise the
   * logical line under the caret, up to the next line's start.
   */
  private void selectLineOrInput() {
    if(this.isCaretInInput()) {
      int offset = this.getEditEnd();
      this.selectRange(this.editStart, offset);
    } else {
      int offset = this.getCaretOffset();
      int lineIndex = this.getLineIndex(offset);
      int lineOffset = this.getLineStart(lineIndex);
      int nextLineOffset = this.getLineEnd(lineIndex);
      this.selectRange(lineOffset, nextLineOffset);
    }

    this.updateEditable();
  }

  /**
   * Replaces a selection made in either direction, or inserts at the caret, and moves the caret
   * after the text. Shift+Tab and Shift+Enter reach here.
   */
  private void insertText(String text) {
    Point selection = this.getViewer().getTextWidget().getSelection();
    if(selection != null && selection.x != selection.y) {
      int offset1 = Math.min(selection.x, selection.y);
      int offset2 = Math.max(selection.x, selection.y);
      this.replaceRange(offset1, offset2 - offset1, text, true);
    } else {
      int offset = this.getCaretOffset();
      this.replaceRange(offset, 0, text, true);
    }

  }

  /**
   * Each tab counts as the widget's full tab width, so "a\tb" with tabs of 4 gives 6 at its end.
   */
  public int getVisualColumn(int modelOffset) {
    StyledText textWidget = this.getViewer().getTextWidget();
    int lineIndex = textWidget.getLineAtOffset(modelOffset);
    int lineOffset = textWidget.getOffsetAtLine(lineIndex);
    String textFromLineStart = textWidget.getText(lineOffset, modelOffset);
    int tabWidth = textWidget.getTabs();
    String replacementFragment = StringUtils.repeat(" ", tabWidth);
    String textWithTabsReplaced = textFromLineStart.replace("\t", replacementFragment);
    return textWithTabsReplaced.length();
  }

  public boolean isCaretOnFirstLine() {
    int caretOffset = this.getCaretOffset();
    return this.getInputLineIndex(caretOffset) == 0;
  }

  public boolean isCaretOnSecondLine() {
    int caretOffset = this.getCaretOffset();
    return this.getInputLineIndex(caretOffset) == 1;
  }

  public boolean isCaretOnEndLine() {
    int caretOffset = this.getCaretOffset();
    int editEnd = this.getEditEnd();
    int actualLine = this.getInputLineIndex(caretOffset);
    int endLine = this.getInputLineIndex(editEnd);
    return actualLine == endLine;
  }

  /**
   * The widget line of the offset minus the widget line of editStart, so 0 is the first input line
   * and offsets before the input give negative values.
   */
  public int getInputLineIndex(int offset) {
    int editStart = this.getEditStart();
    StyledText textWidget = this.getViewer().getTextWidget();
    int editStartLine = textWidget.getLineAtOffset(editStart);
    int actualLine = textWidget.getLineAtOffset(offset);
    return actualLine - editStartLine;
  }

  public boolean isCaretInInput() {
    int caretOffset = this.getCaretOffset();
    return this.isOffsetInInput(caretOffset);
  }

  /**
   * Both ends are inclusive, so the caret just after the input still counts. The result is false
   * while no input is open.
   */
  private boolean isOffsetInInput(int offset) {
    if(this.editStart < 0) {
      return false;
    } else {
      int editEnd = this.getEditEnd();
      return offset >= this.editStart && offset <= editEnd;
    }
  }

  public void appendOutput(String text) {
    this.appendText(text, false);
  }

  public void appendText(String text, boolean moveCaret) {
    int length = this.getDocument().getLength();
    this.replaceRange(length, 0, text, moveCaret);
  }

  /**
   * trimOutput may remove lines from the top after the replace, so the new caret offset is reduced
   * by the removed length. Inserting 5 characters at 1000 while 200 are trimmed gives 805.
   */
  private void replaceRange(int offset, int length, String text, boolean moveCaret) {
    IDocument document = this.getDocument();

    try {
      document.replace(offset, length, text);
      int shiftedOffset = offset - this.trimOutput(document);
      int textLength = text.length();
      int newOffset = shiftedOffset + textLength;
      SourceViewer viewer = this.getViewer();
      if(moveCaret) {
        StyledText textWidget = viewer.getTextWidget();
        textWidget.setCaretOffset(newOffset);
      }

      viewer.revealRange(offset, newOffset);
    } catch (BadLocationException ex) {
      Logger.error(ex);
    }

  }

  /**
   * Joins all lines into one string and inserts it in a single replace with redraw suspended. With
   * moveCaret the caret goes to where the new text begins. Returns whether buildText cut any line.
   */
  public boolean appendLines(List lines, boolean moveCaret) {
    boolean truncationOccurred = false;
    IDocument e = this.getDocument();
    this.setRedraw(false);

    try {
      StringBuilder text = new StringBuilder();
      truncationOccurred = this.buildText(lines, text);
      int originalLength = e.getLength();
      e.replace(e.getLength(), 0, text.toString());
      if(moveCaret) {
        this.selectOffset(originalLength, true);
      }

      this.trimOutput(e);
      SourceViewer viewer = this.getViewer();
      int length = e.getLength();
      viewer.revealRange(e.getLength(), length);
    } catch (BadLocationException ex) {
      Logger.error(ex);
    } finally {
      this.setRedraw(true);
    }

    return truncationOccurred;
  }

  // Lines of 64010 characters or more are cut down to 64000 characters.
  private boolean buildText(List lines, StringBuilder text) {
    boolean truncationOccurred = false;

    // A 70000-character line keeps 64000 characters, followed by " ... (6000 characters omitted)"
    // and a newline. Shorter lines are copied unchanged, with no separator added.
    for(String line : (List<String>) lines) {
      if(line.length() < 64010) {
        text.append(line);
        continue;
      }
      String truncatedLine = line.substring(0, MAX_LINE_LENGTH);
      int nTruncated = line.length() - MAX_LINE_LENGTH;
      text.append(truncatedLine).append(" ... (").append(nTruncated).append(" characters omitted)\n");
      truncationOccurred = true;
    }

    return truncationOccurred;
  }

  /**
   * With a selection, both ends must be at or after editStart. Without one, the caret must be
   * strictly after editStart, so the character before the input is kept; with no prompt open, -1
   * blocks the key.
   */
  private boolean canBackspace() {
    Point selection = this.getViewer().getTextWidget().getSelection();
    if(selection != null && selection.x != selection.y) {
      return selection.x >= this.editStart && selection.y >= this.editStart;
    } else {
      int offset = this.getCaretInputOffset();
      return offset > 0;
    }
  }

  /**
   * Without a selection the caret must sit before getEditEnd, so Delete cannot remove the trailing
   * newline.
   */
  private boolean canDelete() {
    Point selection = this.getViewer().getTextWidget().getSelection();
    int editEnd = this.getEditEnd();
    if(selection != null && selection.x != selection.y) {
      return this.isSelectionInInput(selection);
    } else {
      int offset = this.getCaretOffset();
      return offset >= this.editStart && offset < editEnd;
    }
  }

  private boolean isSelectionInInput(Point selection) {
    int editEnd = this.getEditEnd();
    return selection.x >= this.editStart && selection.y >= this.editStart && selection.x <= editEnd && selection.y <= editEnd;
  }

  private void selectRange(int targetOffset) {
    int currentOffset = this.getCaretOffset();
    int fromOffset = Math.min(currentOffset, targetOffset);
    int toOffset = Math.max(currentOffset, targetOffset);
    this.selectRange(fromOffset, toOffset);
  }

  private void updateEditableAt(int offset) {
    boolean isAtEnd = this.isOffsetInInput(offset);
    boolean editable = this.isEditable() && isAtEnd;
    this.getViewer().setEditable(editable);
  }

  /**
   * Even with the caret in the input, a selection reaching outside it makes the viewer read-only,
   * so typing cannot replace protected text.
   */
  final void updateEditable() {
    int offset = this.getCaretOffset();
    this.updateEditableAt(offset);
    SourceViewer viewer = this.getViewer();
    if(viewer.isEditable()) {
      StyledText textWidget = viewer.getTextWidget();
      Point selection = textWidget.getSelection();
      boolean selectionInInput = this.isSelectionInInput(selection);
      viewer.setEditable(this.isEditable() && selectionInInput);
    }

  }

  /**
   * While a prompt is open, a caret that lands on the trailing newline with no selection is pulled
   * back to getEditEnd.
   */
  private void onCaretMoved(CaretEvent eventData) {
    int editEnd = this.getEditEnd();
    if(eventData.caretOffset <= editEnd) {
      this.updateEditableAt(eventData.caretOffset);
    } else if(this.promptStart >= 0) {
      SourceViewer viewer = this.getViewer();
      StyledText textWidget = viewer.getTextWidget();
      Point selection = viewer.getTextWidget().getSelection();
      if(selection == null || selection.x == selection.y) {
        textWidget.setCaretOffset(editEnd);
        this.updateEditableAt(editEnd);
      }
    }

  }

  /**
   * A selection that runs past getEditEnd or crosses the input boundary is clamped into
   * [editStart, getEditEnd], so with input 100..120 a selection 90..110 becomes 100..110. The
   * order of the ends puts the caret back on the side where it was.
   */
  void onSelectionChanged(SelectionEvent eventData) {
    if(this.promptStart >= 0) {
      int editEnd = this.getEditEnd();
      boolean selectionStartIsMasked = this.isOffsetInInput(eventData.x);
      boolean selectionEndIsMasked = this.isOffsetInInput(eventData.y);
      if(eventData.y > editEnd || selectionStartIsMasked != selectionEndIsMasked) {
        int s = Math.max(this.editStart, Math.min(eventData.x, editEnd));
        int e = Math.max(this.editStart, Math.min(eventData.y, editEnd));
        if(s != eventData.x || e != eventData.y) {
          StyledText textWidget = this.getViewer().getTextWidget();
          if(this.getCaretOffset() <= eventData.x) {
            textWidget.setSelection(e, s);
          } else {
            textWidget.setSelection(s, e);
          }

        }
      }
    }
  }

  // Drops the oldest lines so that the document keeps at most 9999 lines.
  private int trimOutput(IDocument document) throws BadLocationException {
    int trimmedLength = 0;
    int lineCount = document.getNumberOfLines();
    int excessLineCount = lineCount - MAX_LINE_COUNT;
    if(excessLineCount > 0) {
      trimmedLength = document.getLineOffset(excessLineCount);
      this.shiftOffsets(0, -1 * trimmedLength);
      document.replace(0, trimmedLength, "");
    }

    return trimmedLength;
  }

  /**
   * Adds shift to promptStart, editStart and the line offsets at or after firstShiftedPosition,
   * clamping shifted line offsets at 0.
   */
  private void shiftOffsets(int firstShiftedPosition, int shift) {
    this.promptStart += shift;
    this.editStart += shift;
    int length = this.getDocument().getLength();

    for(int pos = this.lineOffsets.size() - 1; pos >= 0; --pos) {
      if(length <= 0) {
        this.lineOffsets.remove(pos);
        this.lineKinds.remove(pos);
      }

      int offset = ((Integer)this.lineOffsets.get(pos)).intValue();
      if(offset >= firstShiftedPosition) {
        length = offset + shift;
        this.lineOffsets.set(pos, Integer.valueOf(Math.max(length, 0)));
      }
    }

  }

  /**
   * Backspace with any modifier other than Shift is consumed. With the caret in the input,
   * Home/End and Command+Left/Right jump to the input edges rather than the line edges, and their
   * Shift forms extend the selection there. Shift+Tab inserts a tab, plain Tab runs content assist
   * when it is available (and otherwise falls through), and Shift+Enter inserts a newline through
   * insertText.
   */
  private void onVerifyKey(VerifyEvent eventData) {
    if(eventData.doit) {
      int modifiers = eventData.stateMask & (SWT.MOD1 | SWT.SHIFT | SWT.MOD3 | SWT.MOD4);
      // Delete and Backspace are both blocked when they would change text outside the input.
      if(eventData.keyCode == SWT.DEL && !this.canDelete()) {
        eventData.doit = false;
      } else if(eventData.keyCode == SWT.BS) {
        if(!this.canBackspace()) {
          eventData.doit = false;
        }

        if(modifiers != 0 && modifiers != SWT.SHIFT) {
          eventData.doit = false;
        }
      } else if(this.isCaretInInput()) {
        if(eventData.keyCode == SWT.HOME && modifiers == 0) {
          eventData.doit = false;
          this.selectOffset(this.editStart, true);
        } else if(eventData.keyCode == SWT.ARROW_LEFT && modifiers == SWT.COMMAND) {
          eventData.doit = false;
          this.selectOffset(this.editStart, true);
        } else if(eventData.keyCode == SWT.END && modifiers == 0) {
          eventData.doit = false;
          int editEnd = this.getEditEnd();
          this.selectOffset(editEnd, true);
        } else if(eventData.keyCode == SWT.ARROW_RIGHT && modifiers == SWT.COMMAND) {
          eventData.doit = false;
          int editEnd = this.getEditEnd();
          this.selectOffset(editEnd, true);
        } else if(eventData.keyCode == SWT.HOME && modifiers == SWT.SHIFT) {
          eventData.doit = false;
          this.selectRange(this.editStart);
        } else if(eventData.keyCode == SWT.ARROW_LEFT && modifiers == (SWT.COMMAND | SWT.SHIFT)) {
          eventData.doit = false;
          this.selectRange(this.editStart);
        } else if(eventData.keyCode == SWT.END && modifiers == SWT.SHIFT) {
          eventData.doit = false;
          int editEnd = this.getEditEnd();
          this.selectRange(editEnd);
        } else if(eventData.keyCode == SWT.ARROW_RIGHT && modifiers == (SWT.COMMAND | SWT.SHIFT)) {
          eventData.doit = false;
          int editEnd = this.getEditEnd();
          this.selectRange(editEnd);
        } else if(eventData.keyCode == SWT.TAB && modifiers == SWT.SHIFT) {
          eventData.doit = false;
          this.insertTab();
        } else if(eventData.keyCode == SWT.TAB && modifiers == 0) {
          SourceViewer viewer = this.getViewer();
          // 13 is the content assist operation of the source viewer
          if(viewer.canDoOperation(13)) {
            viewer.doOperation(13);
            eventData.doit = false;
          }
        } else if((eventData.keyCode == SWT.CR || eventData.keyCode == SWT.KEYPAD_CR) && modifiers == SWT.SHIFT) {
          eventData.doit = false;
          this.insertNewline();
        }

      }
    }
  }
}
