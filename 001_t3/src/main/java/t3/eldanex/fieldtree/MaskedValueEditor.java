/*
 * Shows a sample input next to its masked result: a text field, an arrow label and a result label
 * in a three-column grid. applyMethod reads the notation of the input, such as NumberInt(5) or a
 * quoted string, into a value and a ColumnType. When the method supports that type it runs the
 * method's demoApply and writes the result back in the same notation into currentValue.
 * updateResultLabel then fits currentValue into the width left beside the text field and arrow,
 * cutting it with an ellipsis, and it runs again whenever the result label is resized. Each change
 * to the input text sends EXAMPLE_UPDATE to the listener.
 */
package t3.eldanex.fieldtree;

import com.google.common.base.Strings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

import t3.eldanex.masking.dialog.MaskEventListener;
import t3.utils.sqlexport.model.ColumnType;
import t3.utils.sqlexport.model.ColumnTypes;
import t3.utils.sqlexport.model.ExportFieldCatalog;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;

/** An editor that can both edit and show an example masked value. */
public class MaskedValueEditor extends Composite {
    /**
     * Receives DialogEvent.EXAMPLE_UPDATE, with a null payload, on every change to the input text.
     */
    private final MaskEventListener listener;
    private final Text valueText;
    private final Label resultLabel;
    private final Label arrowLabel;
    /**
     * Holds the full, untruncated result last produced by applyMethod. updateResultLabel measures
     * and shortens this value, not the label's text, and it starts empty so the first fit has
     * something to measure.
     */
    private String currentValue = "";

    /**
     * Static factory; because the constructor is private, instances are created only here.
     */
    public static MaskedValueEditor create(Composite parent, MaskEventListener listener) {
        return new MaskedValueEditor(parent, listener);
    }

    private MaskedValueEditor(Composite parent, MaskEventListener listener) {
        super(parent, SWT.NONE);
        this.listener = listener;
        // Three columns in the order text, arrow, result, with unequal widths so the text and the
        // result can take the spare space.
        this.setLayout(LayoutBuilder.fillDefaults().numColumns(3).margins(5, 5).equalWidth(false).create());
        this.setLayoutData(
                LayoutDataBuilder.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).create());

        valueText = (Text) WidgetFactory.TextFactory.create(this);
        valueText.setLayoutData(
                LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        // Input is capped at 40 characters.
        valueText.setTextLimit(40);
        // The sample input starts disabled and read-only; toggleEditable turns both on together.
        valueText.setEnabled(false);
        valueText.setEditable(false);
        valueText.addModifyListener(modifyEvent -> this.listener.onEvent(DialogEvent.EXAMPLE_UPDATE, null));

        arrowLabel = new Label(this, SWT.NONE);
        arrowLabel.setLayoutData(
                LayoutDataBuilder.swtDefaults().grab(false, false).align(SWT.CENTER, SWT.CENTER).create());
        arrowLabel.setText("\u2192");

        resultLabel = new Label(this, SWT.NONE);
        resultLabel.setLayoutData(
                LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        // Each resize of the result label refits currentValue to the new width.
        resultLabel.addListener(SWT.Resize, (event) -> this.scheduleUpdate());
    }

    /**
     * Passes the fit to SwtHelper.runSyncOnDefaultDisplay instead of calling it directly.
     */
    private void scheduleUpdate() {
        SwtHelper.runSyncOnDefaultDisplay(this::updateResultLabel);
    }

    private void updateResultLabel() {
        if (!SwtHelper.isWidgetNullOrDisposed((Widget) resultLabel)) {
            // The GC measures text in the label's font and must be disposed, which the finally
            // block does even when measuring throws.
            GC gc = new GC(resultLabel);

            try {
                int labelWidth = gc.textExtent(currentValue).x;

                // Width left for the result is the editor's width minus the text field, the arrow,
                // both side margins, twice marginWidth and one horizontal spacing. For example,
                // 300 − 120 − 15 − 0 − 0 − 2×5 − 5 leaves 150 pixels.
                int maxWidth =
                        this.getBounds().width
                                - valueText.getBounds().width
                                - this.arrowLabel.getBounds().width
                                - ((GridLayout) this.getLayout()).marginLeft
                                - ((GridLayout) this.getLayout()).marginRight
                                - ((GridLayout) this.getLayout()).marginWidth * 2
                                - ((GridLayout) this.getLayout()).horizontalSpacing;

                if (labelWidth > maxWidth) {
                    // end counts the characters removed. Even with end at 0, truncate drops the
                    // last character to make room for the ellipsis, so abcdef becomes abcde….
                    int end = 0;
                    String truncated = truncate(currentValue, currentValue.length() - end);
                    labelWidth = gc.textExtent(truncated).x;

                    // shorten one character at a time, keeping at least the ellipsis
                    for (; labelWidth > maxWidth - 2 && end < currentValue.length() - 1;
                            labelWidth = gc.textExtent(truncated).x) {
                        ++end;
                        truncated = truncate(currentValue, currentValue.length() - end);
                    }

                    // At this point truncated either fits with two pixels to spare or has shrunk
                    // to the ellipsis alone.
                    resultLabel.setText(truncated);
                } else {
                    resultLabel.setText(currentValue);
                }

                // Lays out the editor again and flushes the cached sizes of all descendants, so
                // the grid picks up the size of the new label text.
                this.layout(true, true);
            } finally {
                gc.dispose();
            }
        }
    }

    /**
     * Refreshes the preview from the current input for the given method and config. The label
     * first gets the full value, and scheduleUpdate then shortens it to fit.
     */
    public void applyMethod(MaskingMethod method, TransformationConfig config) {
        Pair<Object, ColumnType> typeResult = parseValue(valueText.getText());
        Object value = typeResult.getFirst();
        ColumnType type = typeResult.getSecond();
        // Only a method that supports the parsed type is applied. Otherwise the raw input is
        // echoed and becomes currentValue.
        if (MaskingSupport.methodsFor(type).contains(method)) {
            try {
                // The result is formatted with the parsed type of the input, so a NumberLong input
                // is shown again as NumberLong(...).
                currentValue = formatValue(method.demoApply(value, config, type), type);
                resultLabel.setText(currentValue);
            } catch (PatternSyntaxException ex) {
                // A RegEx pattern still being typed does not compile yet; the input is echoed.
                currentValue = valueText.getText();
                resultLabel.setText(currentValue);
            }
        } else {
            currentValue = valueText.getText();
            resultLabel.setText(currentValue);
        }

        scheduleUpdate();
    }

    /**
     * Setting the text fires the modify listener, so this call also sends EXAMPLE_UPDATE.
     */
    public void setValueText(String value) {
        valueText.setText(value);
    }

    /**
     * Flips enabled and editable separately. Both start false and change only here, so they stay
     * equal.
     */
    public void toggleEditable() {
        valueText.setEnabled(!valueText.isEnabled());
        valueText.setEditable(!valueText.getEditable());
    }

    /**
     * True only when the input is both enabled and editable.
     */
    public boolean isEditable() {
        return valueText.isEnabled() && valueText.getEditable();
    }

    /**
     * Renders a value in the notation that parseValue reads. Null gives an empty string, and a
     * value that prints as null is shown bare. Strings get quotes; INT, LONG and DECIMAL get the
     * NumberInt, NumberLong and NumberDecimal wrappers. A Date becomes ISODate with a numeric zone
     * offset, OBJECT_ID gets an ObjectId wrapper, and every other type prints through toString.
     */
    private static String formatValue(Object value, ColumnType type) {
        if (value == null) {
            return "";
        } else if (value.toString().equals("null")) {
            return value.toString();
        } else if (type == ColumnTypes.STRING) {
            return "\"" + value.toString() + "\"";
        } else if (type == ColumnTypes.INT) {
            return "NumberInt(" + value.toString() + ")";
        } else if (type == ColumnTypes.LONG) {
            return "NumberLong(" + value.toString() + ")";
        } else if (type == ColumnTypes.DECIMAL) {
            return "NumberDecimal(" + value.toString() + ")";
        } else if (type == ColumnTypes.DATE) {
            if (value instanceof Date) {
                // The Z letters print an offset such as +0100, the form the ISODate pattern in
                // parseValue expects.
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
                return "ISODate(\"" + dateFormatter.format(value) + "\")";
            } else {
                return value.toString();
            }
        } else {
            if (type == ColumnTypes.OBJECT_ID) {
                return "ObjectId(\" " + value.toString() + "\")";
            } else {
                return value.toString();
            }
        }
    }

    /**
     * Tries the patterns in a fixed order and returns the first match as a value paired with its
     * ColumnType. Input that matches none comes back unchanged as ANY. The order matters: a quoted
     * true is a STRING, not a BOOLEAN.
     */
    private static Pair<Object, ColumnType> parseValue(String inputValue) {
        Pattern p2 = Pattern.compile("^\".*\"$");
        Pattern p2a = Pattern.compile("^NumberInt\\([0-9]+\\)$");
        Pattern p2b = Pattern.compile("^NumberLong\\([0-9]+\\)$");
        Pattern p2c = Pattern.compile("^NumberDecimal\\(\"[\\d]*\\.[0-9]+\"\\)$");
        Pattern p3 = Pattern.compile("^[\\d]+\\.\\d+$");
        Pattern p4 = Pattern.compile("^(true|false)$");
        Pattern p5 = Pattern.compile("^\\[.*]$");
        Pattern p6 = Pattern.compile(
                "^ISODate\\(\"\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\.\\d{3}\\+\\d{4}\"\\)$");
        Pattern p7 = Pattern.compile("^ObjectId\\(\"\\d*\\w*\"\\)$");
        if (p2.matcher(inputValue).matches()) {
            // Every double quote is removed, including inner ones, so "a"b" gives ab.
            return Pair.create(inputValue.replaceAll("\"", ""), ColumnTypes.STRING);
        } else if (p2a.matcher(inputValue).matches()) {
            // Only unsigned digit runs match, so NumberInt(42) gives 42 and NumberInt(-1) falls
            // through to ANY. A run beyond int range, such as NumberInt(3000000000), makes
            // parseInt throw NumberFormatException.
            return Pair.create(Integer.parseInt(inputValue.replaceAll("[\\D]", "")), ColumnTypes.INT);
        } else if (p2b.matcher(inputValue).matches()) {
            return Pair.create(Long.parseLong(inputValue.replaceAll("[\\D]", "")), ColumnTypes.LONG);
        } else if (p2c.matcher(inputValue).matches()) {
            // The decimal is read as a Double after everything except digits and dots is dropped,
            // so NumberDecimal("12.50") gives 12.5.
            return Pair.create(Double.parseDouble(inputValue.replaceAll("[^\\d.]", "")), ColumnTypes.DECIMAL);
        } else if (p3.matcher(inputValue).matches()) {
            // A bare number needs a fraction: 3.14 is a DOUBLE, while 42 matches nothing and stays
            // an ANY string.
            return Pair.create(Double.parseDouble(inputValue), ColumnTypes.DOUBLE);
        } else if (p4.matcher(inputValue).matches()) {
            return Pair.create(Boolean.parseBoolean(inputValue), ColumnTypes.BOOLEAN);
        } else if (p5.matcher(inputValue).matches()) {
            // Array input keeps its raw text; only the type is resolved.
            return Pair.create(inputValue, ExportFieldCatalog.arrayType());
        } else if (p6.matcher(inputValue).matches()) {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");

            try {
                // Strips the ISODate wrapper and the quotes, keeping digits, T, colons, dots,
                // dashes and plus signs. p6 admits only a + offset.
                return Pair.create(parser.parse(inputValue.replaceAll("[^\\dT:.\\-+]", "")), ColumnTypes.DATE);
            } catch (ParseException e) {
                // If parsing throws, the raw input is kept as ANY.
                return Pair.create(inputValue, ColumnTypes.ANY);
            }
        } else if (p7.matcher(inputValue).matches()) {
            // The lookbehind matches the whole ObjectId(" prefix. group 1 needs at least one word
            // character, and otherwise the result is ANY.
            Pattern idPattern = Pattern.compile("(?<=ObjectId\\(\")(\\w+)(?=\")");
            Matcher idMatcher = idPattern.matcher(inputValue);
            return idMatcher.find()
                    ? Pair.create(idMatcher.group(1), ColumnTypes.OBJECT_ID)
                    : Pair.create(inputValue, ColumnTypes.ANY);
        } else {
            return Pair.create(inputValue, ColumnTypes.ANY);
        }
    }

    /**
     * Keeps size − 1 characters and appends an ellipsis when src has at least size characters, so
     * truncate("abcdef", 4) gives abc…. Shorter, null or empty input is returned unchanged. The
     * callers here keep size between 1 and the length of the string.
     */
    private static String truncate(String src, int size) {
        if (Strings.isNullOrEmpty(src)) {
            return src;
        } else {
            return Strings.nullToEmpty(src).length() >= size ? src.substring(0, size - 1) + "\u2026" : src;
        }
    }
}
