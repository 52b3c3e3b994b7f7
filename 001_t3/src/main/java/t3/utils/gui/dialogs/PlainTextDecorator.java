/*
 * Provides a txtmark Decorator used to turn markdown into plain text. Most hooks write nothing, so
 * only the text content remains, and paragraphs end with a blank line. Headlines and images start
 * with a "<REMOVE" marker. For images, closeImage appends ">", so whatever txtmark writes between
 * the two calls ends up inside a <REMOVE ... > span. For headlines, this class writes no closing.
 */
package t3.utils.gui.dialogs;

import com.github.rjeschke.txtmark.Decorator;

class PlainTextDecorator implements Decorator {
    final MarkupViewerDialog owner;

    PlainTextDecorator(MarkupViewerDialog owner) {
        this.owner = owner;
    }

    public void openParagraph(StringBuilder builder) {
    }

    public void closeParagraph(StringBuilder builder) {
        // Two newlines separate paragraphs in the plain-text output.
        builder.append("\n\n");
    }

    public void openHeadline(StringBuilder builder, int level) {
        builder.append("<REMOVE");
    }

    public void closeHeadline(StringBuilder builder, int level) {
    }

    /**
     * Block quotes, code, emphasis, lists, links and rules write no markup, leaving only their
     * inner text.
     */
    public void openBlockquote(StringBuilder builder) {
    }

    public void closeBlockquote(StringBuilder builder) {
    }

    public void openCodeBlock(StringBuilder builder) {
    }

    public void closeCodeBlock(StringBuilder builder) {
    }

    public void openCodeSpan(StringBuilder builder) {
    }

    public void closeCodeSpan(StringBuilder builder) {
    }

    public void openStrong(StringBuilder builder) {
    }

    public void closeStrong(StringBuilder builder) {
    }

    public void openEmphasis(StringBuilder builder) {
    }

    public void closeEmphasis(StringBuilder builder) {
    }

    public void openSuper(StringBuilder builder) {
    }

    public void closeSuper(StringBuilder builder) {
    }

    public void openOrderedList(StringBuilder builder) {
    }

    public void closeOrderedList(StringBuilder builder) {
    }

    public void openUnorderedList(StringBuilder builder) {
    }

    public void closeUnorderedList(StringBuilder builder) {
    }

    public void openListItem(StringBuilder builder) {
    }

    public void closeListItem(StringBuilder builder) {
    }

    public void horizontalRuler(StringBuilder builder) {
    }

    public void openLink(StringBuilder builder) {
    }

    public void closeLink(StringBuilder builder) {
    }

    public void openImage(StringBuilder builder) {
        builder.append("<REMOVE");
    }

    public void closeImage(StringBuilder builder) {
        builder.append(">");
    }
}
