/*
 * Holds the reduce function in a panel without a use box, so it is always active. collectOptions
 * stores the editor text under "reduce" or reports it as missing. run shows reduce's input by
 * asking the owner for a preview job, the same kind MapOptions uses. export asks for an inline
 * job, as the finalize panel does.
 */
package t3.eldanex.mapreduce;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.utils.m.console.ConsoleModel;

/**
 * The reduce(key, values) function of the job. Its input is the output of map(); its output is the
 * job's result without finalize().
 */
class ReduceOptions extends OptionsPanel implements IndexState {

    final ConsoleModel reduceText;

    static ReduceOptions create(MapReduceTab owner) {
        return new ReduceOptions(owner);
    }

    ReduceOptions(MapReduceTab owner) {
        super(owner, false);
        reduceText = createEditor("function(key, values) {\n    // return the value reduced from values\n}\n");
        reduceText.addEditorModifyListener(e -> owner.setDirty(true));
    }

    @Override
    public String getTabTitle() {
        return "reduce()";
    }

    @Override
    List<String> collectOptions(Map<String, Object> options) {
        List<String> problems = new ArrayList<>();
        String reduce = textOf(reduceText);
        // Blank text counts as missing, because textOf returns null for white space.
        if (reduce == null) {
            problems.add("reduce(): the function is missing");
        } else {
            options.put("reduce", reduce);
        }
        return problems;
    }

    @Override
    public String getRunTooltipText() {
        return "Show the input of reduce(), the output of map()";
    }

    @Override
    public String getExportTooltipText() {
        return "Show the output of reduce()";
    }

    @Override
    public void run() {
        // The input of reduce() is the output of map(), so this requests a preview job with the
        // same true flag as MapOptions.run, under its own title.
        owner.runPreviewJob("reduce() input", true);
    }

    @Override
    public void export() {
        owner.runInlineJob("reduce() output", false);
    }

    @Override
    public void refreshContent() {
        refreshView();
    }

    @Override
    public void performAction() {
        // The default action shows the output of reduce() through export.
        export();
    }
}
