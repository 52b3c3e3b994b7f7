package app.utils.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.custom.StyledText;
import org.pmw.tinylog.Logger;

/*
 Indentation helpers for text editors: indenting the selected lines,
 unindenting them and inserting an indent at the caret.
 The selection is restored afterwards, keeping the caret on the same side.
 */
public class TextIndenter {
    public static void indentLine(EditorText editor) {
        final int start = editor.getSelection().x;
        int count = editor.getSelection().y - start;
        boolean isAtStart = editor.getCaretOffset() == start;
        // Start of the first selected line: one past the last newline before the selection, or 0.
        final int lineBeginOffset = start > 0 ? ((editor.getTextRange(0, start - 1)).lastIndexOf('\n') + 1) : 0;
        // A selection that ends with a newline does not pull in the following line.
        final int lineEndOffset = start + count > 0 && editor.getText().charAt(start + count - 1) == '\n' ? start + count - 1 : start + count;
        var originalText = editor.getTextRange(lineBeginOffset, lineEndOffset - 1);
        // One indent before the first line and one after each inner newline, so every selected
        // line is shifted.
        var indentedString = spaces(editor.getIndentWidth()) + originalText.replace("\n", "\n" + spaces(editor.getIndentWidth()));
        replaceRange(editor, lineBeginOffset, lineEndOffset - lineBeginOffset, indentedString);
        //selection length grows by the indents added after the first line
        final int adjustedCount = count + (indentedString.length() - originalText.length() - editor.getIndentWidth());
        //restore the selection, keeping the caret on the same side
        if (!isAtStart) {
            editor.setSelectionRange(start + editor.getIndentWidth(), adjustedCount);
        } else {
            editor.setSelectionRange(start + editor.getIndentWidth() + adjustedCount, -adjustedCount);
        }
    }

    public static void unindentBlock(EditorText editor) {
        final int start = editor.getSelection().x;
        final int end = editor.getSelection().y;
        boolean isAtStart = editor.getCaretOffset() == start;
        var originalText = editor.getText();
        // The lookup starts at start - 1 so that a selection starting right after a newline stays
        // on its own line.
        int lineBeginOffset = originalText.lastIndexOf('\n', start - 1);
        int lineEndOffset = originalText.indexOf('\n', end - 1);
        lineBeginOffset = lineBeginOffset == -1 ? 0 : lineBeginOffset + 1;
        lineEndOffset = lineEndOffset == -1 ? originalText.length() : lineEndOffset + 1;
        if (lineEndOffset <= lineBeginOffset) {
            //nothing to do, the range is empty
            return;
        }
        var originalFragment = editor.getTextRange(lineBeginOffset, lineEndOffset - 1);
        // Splits after each newline, keeping it, so the joined lines rebuild the text exactly.
        var sa = new ArrayList<String>(Arrays.asList(originalFragment.split("(?<=\n)")));
        var sb = new ArrayList<String>();
        //save offset mapping for the selection
        var offsetLists = new ArrayList<Pair<Integer, Integer>>();
        int start_pos = lineBeginOffset;
        for (var ab : sa) {
            var sbAdd = stripIndent(ab, editor.getIndentWidth());
            final int lineStart = start_pos;
            // The removed range of each line is its first characters, from the line start to the
            // start plus the number of characters stripped.
            int strippedEnd = start_pos + ab.length() - sbAdd.length();
            start_pos += ab.length();
            sb.add(sbAdd);
            offsetLists.add(new Pair(lineStart, strippedEnd));
        }
        //apply the change
        replaceRange(editor, lineBeginOffset, lineEndOffset - lineBeginOffset, String.join("", sb));
        //correct the selection with removed characters
        int newStartPos = mapOffset(start, offsetLists);
        int newEndPos = mapOffset(end, offsetLists);
        final int count = newEndPos - newStartPos;
        if (!isAtStart) {
            editor.setSelectionRange(newStartPos, count);
        } else {
            editor.setSelectionRange(newEndPos, -count);
        }
    }

    private static void replaceRange(EditorText editor, int offset, int length, String newText) {
        //only the part between the common prefix and suffix is replaced
        var left = commonPrefix(newText, length == 0 ? "" : editor.getTextRange(offset, offset + length - 1));
        if (!left.isEmpty()) {
            offset += left.length();
            length -= left.length();
            newText = newText.substring(left.length());
        }

        var right = commonSuffix(newText, length == 0 ? "" : editor.getTextRange(offset, offset + length - 1));
        if (!right.isEmpty()) {
            length -= right.length();
            newText = newText.substring(0, newText.length() - right.length());
        }

        editor.replaceTextRange(offset, length, newText);
    }

    private static String commonPrefix(String left, String right) {
        return org.apache.commons.lang3.StringUtils.getCommonPrefix(new String[] { left, right });
    }

    private static String commonSuffix(String left, String right) {
        return org.apache.commons.lang3.StringUtils.reverse(org.apache.commons.lang3.StringUtils.getCommonPrefix(new String[] { org.apache.commons.lang3.StringUtils.reverse(left), org.apache.commons.lang3.StringUtils.reverse(right) }));
    }

    /**
     * Removes one indent level: up to indent spaces, or fewer than indent spaces followed by a
     * tab, for example with an indent of 4, "  \tx" becomes "x".
     */
    private static String stripIndent(String input, int indent) {
        //strip one leading indent: up to indent spaces, or fewer spaces followed by a tab
        return input.replaceAll(String.format("^(( ){0,%d}\t|( ){0,%d})", indent - 1, indent), "");
    }

    /**
     * Moves an offset from before the removal to after it: removed ranges wholly before it shift
     * it left, and an offset inside a range moves to that range's start.
     */
    private static int mapOffset(int offset, List<Pair<Integer, Integer>> offsetChanges) {
        //precondition: the removed ranges are sorted and do not overlap
        int endPreviousChange = 0;
        for (var offsetChange : offsetChanges) {
            Validate.isTrue(offsetChange.getFirst() >= endPreviousChange);
            Validate.isTrue(offsetChange.getSecond() >= offsetChange.getFirst());
            endPreviousChange = offsetChange.getSecond();
        }

        var touchedChanges = new ArrayList<Pair<Integer, Integer>>();
        var ignoredChanges = new ArrayList<Pair<Integer, Integer>>();
        for (var offsetChange : offsetChanges) {
            if (offsetChange.getSecond() <= offset) {
                touchedChanges.add(offsetChange); //ranges removed entirely before the offset
            } else {
                ignoredChanges.add(offsetChange);
            }
        }
        //an offset inside a removed range moves to the start of that range
        if (!ignoredChanges.isEmpty()) {
            var nxt = ignoredChanges.get(0);
            if (nxt.getFirst() <= offset) {
                offset = nxt.getFirst();
            }
        }
        for (var change : touchedChanges) {
            offset -= change.getSecond() - change.getFirst();
        }

        return offset;
    }

    public static void unindentSelection(EditorText editor) {
        unindentBlock(editor); //the selection is unindented as a block
    }

    public static void insertIndent(EditorText editor) {
        //1. insert indent at the current position
        final int caretPos = editor.getCaretOffset();
        // Inserts spaces, never a tab, whatever the editor's tab setting.
        editor.replaceTextRange(caretPos, 0, spaces(editor.getIndentWidth()));
        //2. move the caret beyond inserted indent
        editor.setSelectionRange(caretPos + editor.getIndentWidth(), 0);
    }

    /**
     * The StyledText overloads log any failure instead of throwing, so a key binding cannot break
     * the editor.
     */
    static public void indentLine(StyledText editor) {
        try {
            indentLine(EditorText.of(editor));
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    static public void unindentBlock(StyledText editor) {
        try {
            unindentBlock(EditorText.of(editor));
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    static public void unindentSelection(StyledText editor) {
        try {
            unindentSelection(EditorText.of(editor));
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    static public void insertIndent(StyledText editor) {
        try {
            insertIndent(EditorText.of(editor));
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private static String spaces(int n) {
        return StringUtils.repeat(' ', n);
    }
}
