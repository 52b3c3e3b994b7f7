/*
 * State object for a LiveCursorView that keeps a reference to the view and reports the type name
 * "LiveCursorView".
 */
package t3.utils.docsview.liveview;

import t3.utils.state.DefaultState;

class LiveCursorViewType extends DefaultState {
    final LiveCursorView view;

    LiveCursorViewType(LiveCursorView view) {
        this.view = view;
    }


    @Override
    public String getType() {
        return "LiveCursorView";
    }
}
