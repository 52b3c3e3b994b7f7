/*
 * Builds a two-column form for the job's output and keeps the chosen OutputAction in outAction.
 * The combo updates outAction, and outAction drives both which fields are enabled and which
 * options are collected. The ACTIONS array and the combo items share one index order, so a
 * selection index maps straight to an action and setOutput maps back. Any non-inline action
 * enables the collection and database fields, and only merge and reduce enable the sharded and
 * non-atomic boxes. collectOptions writes the same subset of keys.
 */
package t3.eldanex.mapreduce;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.mapreduce.OutputAction;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Where the job's result goes: inline (shown only), or replacing, merged into or reduced into an
 * output collection, optionally of another database. Sharded and non-atomic apply to merge and
 * reduce. The limit is the number of documents inline and preview runs show.
 */
class OutputOptions extends OptionsPanel {

    /**
     * The index order must match the combo items set in the constructor: 0 inline, 1 replace, 2
     * merge, 3 reduce. A new action needs an item at the same position.
     */
    private static final OutputAction[] ACTIONS = {OutputAction.INLINE, OutputAction.REPLACE, OutputAction.MERGE, OutputAction.REDUCE};

    final Combo outTypeCombo;
    final Text outText;
    final Text dbText;
    final Button shardedButton;
    final Button nonAtomicButton;
    final Text limitField;
    /**
     * Starts as inline to match the combo's select(0) in the constructor.
     */
    OutputAction outAction = OutputAction.INLINE;

    static OutputOptions create(MapReduceTab owner) {
        OutputOptions panel = new OutputOptions(owner);
        panel.refreshView();
        return panel;
    }

    OutputOptions(MapReduceTab owner) {
        super(owner, false);
        Composite grid = new Composite(content, SWT.NONE);
        grid.setLayout(LayoutBuilder.create().numColumns(2).build());
        grid.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        new Label(grid, SWT.NONE).setText("Output:");
        outTypeCombo = new Combo(grid, SWT.READ_ONLY);
        outTypeCombo.setItems("Inline (show the result only)", "Replace the output collection", "Merge into the output collection", "Reduce into the output collection");
        outTypeCombo.select(0);
        new Label(grid, SWT.NONE).setText("Output collection:");
        outText = new Text(grid, SWT.BORDER);
        outText.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        new Label(grid, SWT.NONE).setText("Output database:");
        dbText = new Text(grid, SWT.BORDER);
        dbText.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        // The empty labels fill the first column, so the check boxes line up under the text
        // fields.
        new Label(grid, SWT.NONE);
        shardedButton = new Button(grid, SWT.CHECK);
        shardedButton.setText("Sharded output collection");
        new Label(grid, SWT.NONE);
        nonAtomicButton = new Button(grid, SWT.CHECK);
        nonAtomicButton.setText("Non-atomic output");
        new Label(grid, SWT.NONE).setText("Documents shown:");
        limitField = new Text(grid, SWT.BORDER);
        limitField.setLayoutData(LayoutDataBuilder.create().hint(80, SWT.DEFAULT).build());
        limitField.setText(String.valueOf(MapReduceTab.DEFAULT_LIMIT));
        outTypeCombo.addListener(SWT.Selection, e -> {
            // Math.max guards against getSelectionIndex returning -1 when nothing is selected,
            // falling back to inline at index 0.
            outAction = ACTIONS[Math.max(0, outTypeCombo.getSelectionIndex())];
            refreshView();
            owner.setDirty(true);
        });
        outText.addModifyListener(e -> owner.setDirty(true));
        dbText.addModifyListener(e -> owner.setDirty(true));
        shardedButton.addListener(SWT.Selection, e -> owner.setDirty(true));
        nonAtomicButton.addListener(SWT.Selection, e -> owner.setDirty(true));
    }

    /** Selects the action (inline when null) and the output collection. */
    void setOutput(OutputAction action, String out) {
        outAction = action == null ? OutputAction.INLINE : action;
        // Finds the combo index of the action. ACTIONS holds each action once, so at most one
        // index matches.
        for (int i = 0; i < ACTIONS.length; i++) {
            if (ACTIONS[i] == outAction) {
                outTypeCombo.select(i);
            }
        }
        outText.setText(out == null ? "" : out);
    }

    void setDb(String db) {
        dbText.setText(db == null ? "" : db);
    }

    String getDb() {
        // The text is trimmed, so a database name of only spaces counts as empty and is left out
        // of the options.
        return dbText.getText().trim();
    }

    @Override
    void refreshView() {
        // The super call only sets the enabled state of content's direct child, the grid. The
        // lines below then set each field according to the action.
        super.refreshView();
        boolean toCollection = outAction != OutputAction.INLINE;
        boolean mergeOrReduce = outAction == OutputAction.MERGE || outAction == OutputAction.REDUCE;
        outText.setEnabled(toCollection);
        dbText.setEnabled(toCollection);
        shardedButton.setEnabled(mergeOrReduce);
        nonAtomicButton.setEnabled(mergeOrReduce);
    }

    @Override
    public String getTabTitle() {
        return "output";
    }

    @Override
    List<String> collectOptions(Map<String, Object> options) {
        List<String> problems = new ArrayList<>();
        // The action is stored in every case, including inline.
        options.put("outAction", outAction);
        if (outAction == OutputAction.INLINE) {
            // Inline needs nothing more, so any collection, database or flags typed in are left
            // out.
            return problems;
        }
        String out = outText.getText().trim();
        if (out.isEmpty()) {
            problems.add("output: the output collection is missing");
            // A missing collection returns before the database and flags are added, leaving only
            // outAction in the map.
            return problems;
        }
        options.put("out", out);
        if (!getDb().isEmpty()) {
            options.put("db", getDb());
        }
        // For example, merging into "totals" with no database gives outAction MERGE, out "totals",
        // sharded and nonAtomic, and no db key.
        if (outAction == OutputAction.MERGE || outAction == OutputAction.REDUCE) {
            options.put("sharded", shardedButton.getSelection());
            options.put("nonAtomic", nonAtomicButton.getSelection());
        }
        return problems;
    }
}
