/*
 * Holds the map function of the job in a panel without a use box, so the panel is always active.
 * collectOptions stores the editor text under "map" or reports it as missing. Both run and export
 * request a preview job with the same title and differ only in the flag: run passes true and
 * export passes false. The tool tips describe the true case as reusing the last preview.
 */
package t3.eldanex.mapreduce;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.utils.m.console.ConsoleModel;

/**
 * The map() function of the job. Its output can be previewed without running reduce().
 */
class MapOptions extends OptionsPanel implements IndexState {

    final ConsoleModel mapText;

    static MapOptions create(MapReduceTab owner) {
        // Unlike the finalize and scope panels, create does not call refreshView. With no use box,
        // the editor stays enabled as created.
        return new MapOptions(owner);
    }

    MapOptions(MapReduceTab owner) {
        super(owner, false);
        mapText = createEditor("function() {\n    // emit(key, value);\n}\n");
        mapText.addEditorModifyListener(e -> owner.setDirty(true));
    }

    @Override
    public String getTabTitle() {
        return "map()";
    }

    @Override
    List<String> collectOptions(Map<String, Object> options) {
        List<String> problems = new ArrayList<>();
        String map = textOf(mapText);
        // Blank text counts as missing, because textOf returns null for white space.
        if (map == null) {
            problems.add("map(): the function is missing");
        } else {
            options.put("map", map);
        }
        return problems;
    }

    @Override
    public String getRunTooltipText() {
        return "Show the output of map() (reuses the last preview)";
    }

    @Override
    public String getExportTooltipText() {
        return "Run map() and show its output";
    }

    @Override
    public void run() {
        owner.runPreviewJob("map() output", true);
    }

    @Override
    public void export() {
        owner.runPreviewJob("map() output", false);
    }

    @Override
    public void refreshContent() {
        refreshView();
    }

    @Override
    public void performAction() {
        // The default action is export, which runs map() afresh rather than reusing the last
        // preview.
        export();
    }
}
