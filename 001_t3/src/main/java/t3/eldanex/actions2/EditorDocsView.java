/*
 * Adapts LiveCollectionView to the SQL editor. Activating the view also activates the editor's
 * application window for this shell. An export request is ignored, and restoreOperations is called
 * on that window instead.
 */
package t3.eldanex.actions2;

import org.eclipse.swt.widgets.Composite;

import app.utils.connman.MongoConnection;
import app.utils.docsview.LiveCollectionView;
import t3.utils.appprops.DisplayMode;
import t3.utils.bookmarks.QueryHost;
import t3.utils.export.ExportRequest;

class EditorDocsView extends LiveCollectionView {
  final SqlTabPanel editor;

  EditorDocsView(SqlTabPanel dataflowQueryEditor, Composite parent, QueryHost metaDataService, MongoConnection c, DisplayMode pp) {
    super(parent, metaDataService, c, pp);
    editor = dataflowQueryEditor;
  }

  @Override
  public void onActivate() {
    super.onActivate();
    this.editor.appWindow.activate(this.getShell());
  }
  
  @Override
  public void exportTo(ExportRequest exportRequest) {
    editor.appWindow.restoreOperations();
  }
}
