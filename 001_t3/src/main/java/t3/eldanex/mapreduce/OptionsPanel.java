package t3.eldanex.mapreduce;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.utils.m.console.ConsoleModel;
import t3.utils.editor.ScriptLanguage;
import t3.utils.state.DefaultState;
import t3.utils.state.State;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * A tab of the job's options. Optional panels (query, finalize, scope) have a check box that
 * decides whether their options are part of the job; the others always are.
 */
abstract class OptionsPanel extends TabPanel {

    final MapReduceTab owner;
    private final Button useButton;
    private boolean used;
    protected final Composite content;

    OptionsPanel(MapReduceTab owner, boolean optional) {
        super(owner.topTabFolder);
        this.owner = owner;
        // This runs in the superclass constructor, before subclass fields are set, so getTabTitle
        // must return a constant and not read fields.
        owner.optionsPanels.put(getTabTitle(), this);
        if (optional) {
            useButton = new Button(this, SWT.CHECK);
            useButton.setText("Use " + getTabTitle());
            // Toggling changes which inputs are enabled and marks the job changed.
            useButton.addListener(SWT.Selection, e -> {
                used = useButton.getSelection();
                refreshView();
                owner.setDirty(true);
            });
        } else {
            // A null button means the panel is always used.
            useButton = null;
        }
        content = new Composite(this, SWT.NONE);
        content.setLayout(LayoutBuilder.create().margins(0, 0).build());
        content.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
    }

    /** A JavaScript editor filling the panel; changes mark the job as changed. */
    protected ConsoleModel createEditor(String text) {
        ConsoleModel editor = new ConsoleModel(content, SWT.BORDER, ScriptLanguage.JAVA_JSON, 0);
        editor.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        editor.setText(text == null ? "" : text);
        return editor;
    }

    /** Whether the panel's options are part of the job. */
    boolean isActiveOption() {
        // Non-optional panels count as used whatever the flag holds.
        return useButton == null || used;
    }

    void setUsed(boolean used) {
        this.used = used;
        if (useButton != null) {
            useButton.setSelection(used);
        }
    }

    /** Enables the panel's inputs as the panel is used or not, then lays it out again. */
    void refreshView() {
        boolean enabled = isActiveOption();
        for (Control control : content.getChildren()) {
            control.setEnabled(enabled);
        }
        layout(true, true);
    }

    /**
     * Puts the panel's options into the map and returns the problems found, one line each; empty
     * when the options are valid.
     */
    abstract List<String> collectOptions(Map<String, Object> options);

    @Override
    public void close() {
        // Unregistered first, so the owner no longer collects options from a closing panel.
        owner.optionsPanels.remove(getTabTitle());
        super.close();
        dispose();
    }

    @Override
    public State getState() {
        State state = new DefaultState() {
            @Override
            public String getType() {
                // The type is the concrete panel class, e.g. QueryOptions, so each panel saves
                // under its own type.
                return OptionsPanel.this.getClass().getSimpleName();
            }
        };
        // Saves the effective state, which is always true for non-optional panels.
        state.put("used", isActiveOption());
        return state;
    }

    /** Text of an editor, or null when it holds only white space. */
    static String textOf(ConsoleModel editor) {
        String text = editor.getText();
        // For example, "  \n" gives null, while text with any non-blank character is returned
        // untrimmed.
        return text == null || text.trim().isEmpty() ? null : text;
    }
}
