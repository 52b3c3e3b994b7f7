package t3.utils;

import com.google.common.base.Strings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;


/**
 * Edits the parts of a find query. With filtering, projection, sort, skip and limit are shown
 * below the query; without, only the query (all a mongodump export takes).
 */
public class QueryEditorPanel extends Composite {

    private final Text queryText;
    private final Text projectionText;
    private final Text sortText;
    private final Text skipText;
    private final Text limitText;
    /**
     * True only while setValues fills the fields, so their modify listeners do not report those
     * fills as edits.
     */
    private boolean settingValues;

    /**
     * @param onChange run after each edit, not when setValues fills the fields
     */
    public QueryEditorPanel(Composite parent, boolean filtering, Runnable onChange) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(2, false));
        queryText = addField("Query:", onChange);
        // Without filtering these four fields stay null, and setValues and the getters check for
        // that.
        projectionText = filtering ? addField("Projection:", onChange) : null;
        sortText = filtering ? addField("Sort:", onChange) : null;
        skipText = filtering ? addField("Skip:", onChange) : null;
        limitText = filtering ? addField("Limit:", onChange) : null;
    }

    private Text addField(String label, Runnable onChange) {
        new Label(this, SWT.NONE).setText(label);
        Text text = new Text(this, SWT.BORDER | SWT.SINGLE);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        text.addModifyListener(e -> {
            if (!settingValues)
                onChange.run();
        });
        return text;
    }

    public void setValues(String query, String projection, String sort, int skip, int limit) {
        settingValues = true;
        queryText.setText(Strings.nullToEmpty(query));
        // The filtering fields are either all created or all null, so checking one covers the
        // other three.
        if (projectionText != null) {
            projectionText.setText(Strings.nullToEmpty(projection));
            sortText.setText(Strings.nullToEmpty(sort));
            // A skip or limit of zero or less shows as an empty field, which reads back as 0.
            skipText.setText(skip > 0 ? String.valueOf(skip) : "");
            limitText.setText(limit > 0 ? String.valueOf(limit) : "");
        }
        settingValues = false;
    }

    public String getQuery() {
        return queryText.getText();
    }

    /** Empty without filtering. */
    public String getProjection() {
        return projectionText == null ? "" : projectionText.getText();
    }

    /** Empty without filtering. */
    public String getSort() {
        return sortText == null ? "" : sortText.getText();
    }

    /** 0 (none) without filtering or when not a number. */
    public int getSkip() {
        return skipText == null ? 0 : toInt(skipText);
    }

    /** 0 (none) without filtering or when not a number. */
    public int getLimit() {
        return limitText == null ? 0 : toInt(limitText);
    }

    private static int toInt(Text text) {
        try {
            // Surrounding spaces are ignored. Empty, non-numeric or out-of-int-range text gives 0,
            // but "-3" parses as -3.
            return Integer.parseInt(text.getText().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
