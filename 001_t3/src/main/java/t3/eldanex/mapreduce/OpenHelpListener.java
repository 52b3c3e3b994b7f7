/*
 * Opens the URL of the map-reduce manual with the system's default handler, after marking the
 * top-level tab as focused.
 */
package t3.eldanex.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.Feature2;
import app.utils.gui.GuiConstants;

class OpenHelpListener extends SelectionAdapter {

    final MapReduceTab owner;

    OpenHelpListener(MapReduceTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        owner.focusLevel = GuiConstants.TOP_LEVEL_TAB;

        Program.launch(Feature2.mapReduceManual.getUrl());
    }
}
