/*
 * Holds the finalize function of a map-reduce job in an optional panel, which is part of the job
 * only while its use box is checked. collectOptions stores the editor text under "finalize" or
 * reports it as missing; it does not check the use box itself. Both run and export ask the owner
 * tab for an inline job. They differ only in the title and the flag: run passes false and export
 * passes true.
 */
package t3.eldanex.mapreduce;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.utils.m.console.ConsoleModel;

/**
 * The optional finalize(key, reducedValue) function of the job.
 */
class FinalizeOptions extends OptionsPanel implements IndexState {

    final ConsoleModel finalizeText;

    static FinalizeOptions create(MapReduceTab owner) {
        FinalizeOptions panel = new FinalizeOptions(owner);
        // Refreshing after construction disables the editor, because the unchecked use box starts
        // the panel unused. Calling the constructor directly skips this step.
        panel.refreshView();
        return panel;
    }

    FinalizeOptions(MapReduceTab owner) {
        super(owner, true);
        finalizeText = createEditor("function(key, reducedValue) {\n    return reducedValue;\n}\n");
        finalizeText.addEditorModifyListener(e -> owner.setDirty(true));
    }

    void setFinalize(String text) {
        finalizeText.setText(text);
    }

    @Override
    public String getTabTitle() {
        return "finalize()";
    }

    @Override
    List<String> collectOptions(Map<String, Object> options) {
        List<String> problems = new ArrayList<>();
        String finalize = textOf(finalizeText);
        // textOf returns null for blank text, so an editor holding only white space counts as a
        // missing function.
        if (finalize == null) {
            problems.add("finalize(): the function is missing");
        } else {
            options.put("finalize", finalize);
        }
        return problems;
    }

    @Override
    public String getRunTooltipText() {
        return "Show the input of finalize(), the output of reduce()";
    }

    @Override
    public String getExportTooltipText() {
        return "Show the output of finalize()";
    }

    @Override
    public void run() {
        owner.runInlineJob("finalize() input", false);
    }

    @Override
    public void export() {
        owner.runInlineJob("finalize() output", true);
    }

    @Override
    public void refreshContent() {
        refreshView();
    }

    @Override
    public void performAction() {
        // The default action shows the stage's output, the same as export.
        export();
    }
}
