package t3.eldanex.shell;

import org.apache.commons.lang3.StringUtils;

/**
 * Turns the query typed at the shell prompt into its explain form: the plan, or the plan with
 * execution statistics.
 */
class OutputTools {
    final ShellOutput output;

    OutputTools(ShellOutput output) {
        this.output = output;
    }

    void showPlan() {
        // An empty verbosity gives a bare call, e.g. "db.c.find().explain()".
        explain("");
    }

    void showStats() {
        // The verbosity goes in as a quoted shell string, e.g.
        // "db.c.find().explain(\"executionStats\")".
        explain("\"executionStats\"");
    }

    // Without a prompt there is no input. A trailing semicolon is dropped so the explain call joins the query, e.g. "db.c.find();"
    // becomes "db.c.find().explain()".
    private void explain(String verbosity) {
        String query = StringUtils.removeEnd(StringUtils.trimToEmpty(output.getInputText()), ";");
        if (query.isEmpty()) {
            return;
        }
        output.replaceInput(query + ".explain(" + verbosity + ")");
    }
}
