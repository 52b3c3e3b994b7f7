/*
 * Edits the job's optional input selection: the query and sort as document text, plus a numeric
 * limit. The constructor and each setter mark the panel used whenever they receive a non-null
 * value, and a null never clears that mark. collectOptions checks each part separately, so several
 * problems can be reported in one pass. It stores query and sort only when they parse to a
 * non-empty document, and the limit only when it is positive.
 */
package t3.eldanex.mapreduce;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.m.console.ConsoleModel;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * The optional input selection of the job: the query and sort documents and the limit of input
 * documents. Given values make the panel used.
 */
class QueryOptions extends OptionsPanel {

    final ConsoleModel queryText;
    final ConsoleModel sortText;
    final Text limitText;

    static QueryOptions create(MapReduceTab owner, String query, String sort, String limit) {
        return new QueryOptions(owner, query, sort, limit);
    }

    QueryOptions(MapReduceTab owner, String query, String sort, String limit) {
        super(owner, true);
        new Label(content, SWT.NONE).setText("Query:");
        // A null shows an empty document. A supplied value is shown as is, and it also marks the
        // panel used further down.
        queryText = createEditor(query == null ? "{\n}\n" : query);
        new Label(content, SWT.NONE).setText("Sort:");
        sortText = createEditor(sort == null ? "{\n}\n" : sort);
        Composite limitRow = new Composite(content, SWT.NONE);
        limitRow.setLayout(LayoutBuilder.create().numColumns(2).margins(0, 0).build());
        limitRow.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        new Label(limitRow, SWT.NONE).setText("Limit:");
        limitText = new Text(limitRow, SWT.BORDER);
        limitText.setLayoutData(LayoutDataBuilder.create().hint(80, SWT.DEFAULT).build());
        limitText.setText(limit == null ? "" : limit);
        queryText.addEditorModifyListener(e -> owner.setDirty(true));
        sortText.addEditorModifyListener(e -> owner.setDirty(true));
        limitText.addModifyListener(e -> owner.setDirty(true));
        // The used flag is set before refreshView, so the editors start enabled exactly when some
        // value was given. For example, create(owner, null, null, "10") starts used, with the
        // default query and sort.
        setUsed(query != null || sort != null || limit != null);
        refreshView();
    }

    void setQuery(String query) {
        // A null writes empty text but leaves the used flag unchanged.
        queryText.setText(query == null ? "" : query);
        if (query != null) {
            setUsed(true);
        }
    }

    void setSort(String sort) {
        sortText.setText(sort == null ? "" : sort);
        if (sort != null) {
            setUsed(true);
        }
    }

    void setLimit(String limit) {
        limitText.setText(limit == null ? "" : limit);
        if (limit != null) {
            setUsed(true);
        }
    }

    @Override
    public String getTabTitle() {
        return "query";
    }

    @Override
    List<String> collectOptions(Map<String, Object> options) {
        List<String> problems = new ArrayList<>();
        collectDocument("query", textOf(queryText), options, problems);
        collectDocument("sort", textOf(sortText), options, problems);
        // Example limits: empty or "0" stores nothing, "-5" is a problem, "25" stores Integer 25.
        // "ten", or a number beyond the int range, fails parsing and is reported as not a number.
        String limit = limitText.getText().trim();
        if (!limit.isEmpty()) {
            try {
                int value = Integer.parseInt(limit);
                if (value < 0) {
                    problems.add("query: the limit must not be negative");
                } else if (value > 0) {
                    options.put("limit", value);
                }
            } catch (NumberFormatException e) {
                problems.add("query: the limit is not a number");
            }
        }
        return problems;
    }

    /**
     * Blank editors give null text and are skipped without a problem. Document.parse throws a
     * RuntimeException for text that is not a JSON document, and its message goes into the problem
     * line. The original text is stored, not the parsed document.
     */
    private static void collectDocument(String key, String text, Map<String, Object> options, List<String> problems) {
        if (text == null) {
            return;
        }
        try {
            // An empty document such as the default "{\n}\n" parses fine but adds no key.
            if (!Document.parse(text).isEmpty()) {
                options.put(key, text);
            }
        } catch (RuntimeException e) {
            problems.add("query: the " + key + " is not a valid document (" + e.getMessage() + ")");
        }
    }
}
