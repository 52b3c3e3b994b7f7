/*
 * State object for a live collection view: it keeps the view it was made from and always reports
 * the type name "LiveCollectionView".
 */
package app.utils.docsview;

import t3.utils.state.DefaultState;

class LiveCollectionViewType extends DefaultState {

    final LiveCollectionView view;

    /**
     * Creates a new instance.
     */
    LiveCollectionViewType(LiveCollectionView view) {
        this.view = view;
    }

    @Override
    public String getType() {
        return "LiveCollectionView";
    }
}
