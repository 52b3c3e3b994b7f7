/*
 * Holds the optional scope document in a panel whose editor stays disabled until its use box is
 * checked. collectOptions leaves the options untouched for blank text. It stores the text under
 * "scope" when Document.parse accepts it, and otherwise reports the parse message.
 */
package t3.eldanex.mapreduce;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import t3.utils.m.console.ConsoleModel;

/**
 * The optional scope: a document of global variables that map(), reduce() and finalize() can read.
 */
class ScopeOptions extends OptionsPanel {

    final ConsoleModel scopeText;

    static ScopeOptions create(MapReduceTab owner) {
        ScopeOptions panel = new ScopeOptions(owner);
        // Refreshing after construction disables the editor, because the panel starts unused.
        panel.refreshView();
        return panel;
    }

    ScopeOptions(MapReduceTab owner) {
        super(owner, true);
        scopeText = createEditor("{\n}\n");
        scopeText.addEditorModifyListener(e -> owner.setDirty(true));
    }

    void setScope(String text) {
        // Unlike the QueryOptions setters, this does not mark the panel used.
        scopeText.setText(text);
    }

    @Override
    public String getTabTitle() {
        return "scope";
    }

    @Override
    List<String> collectOptions(Map<String, Object> options) {
        List<String> problems = new ArrayList<>();
        String scope = textOf(scopeText);
        if (scope == null) {
            return problems;
        }
        try {
            // The text is parsed only to validate it. Unlike query and sort, an empty document
            // such as the default "{\n}\n" is still stored.
            Document.parse(scope);
            options.put("scope", scope);
        } catch (RuntimeException e) {
            problems.add("scope: not a valid document (" + e.getMessage() + ")");
        }
        return problems;
    }
}
