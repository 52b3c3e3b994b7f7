/*
 * Shows and edits the source of one export unit: a bold heading, an optional popup picker for
 * choosing a new source, and a view of the current source whose kind sets the panel's minimum
 * height. A picked tree item is turned into a source by NodeFactory and checked against the unit's
 * format. setSource then stores it, rebuilds the source view and tells the owner through onChange.
 * A find-query source gets an editable query panel whose edits replace the unit's source directly,
 * without rebuilding the view.
 */
package t3.utils.export.options;

import com.google.common.base.Strings;
import com.mongodb.client.gridfs.GridFSBucket;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.eldanex.actions.AppWindow;
import t3.utils.OperatorTreePanel;
import t3.utils.Platform;
import t3.utils.QueryEditorPanel;
import t3.utils.appprops.AppProperties;
import app.utils.docsview.StaticDocumentsView;
import t3.utils.export.formats.ExportUnit;
import t3.utils.export.nodes.AggregationQueryNode;
import t3.utils.export.nodes.CollectionNode;
import t3.utils.export.nodes.DatabaseExportSource;
import t3.utils.export.nodes.ExportSource;
import t3.utils.export.nodes.FindQueryExportSource;
import t3.utils.export.nodes.NodeFactory;
import t3.utils.export.nodes.SelectedDocumentsExportSource;
import t3.utils.export.nodes.SerializableExportSource;
import t3.utils.export.nodes.ServerNode;
import t3.utils.export.target.CollectionRef;
import t3.utils.export.wizard2.ExportType;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.picker.PopupBox;
import t3.utils.tree.SourceItem;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class ExportSourcePanel extends Composite {

  private ExportUnit exportUnit;
  private Consumer onChange;
  private Composite sourceComposite;
  /**
   * This is set only for find-query sources; the panel's change callback reads its current values.
   */
  private QueryEditorPanel filterPanel = null;
  /**
   * It is created only when the source has a source string. setSource uses it to show the new
   * location, and setSource is only reached from this picker's callback.
   */
  private SourceSelector sourceSelector;

  public ExportSourcePanel(Composite parent, ExportUnit exportUnit, Consumer onChange) {
    super(parent, SWT.NONE);
    this.exportUnit = exportUnit;
    this.onChange = onChange;
    buildUi();
  }

  private void buildUi() {
    ExportSource source = exportUnit.getSource();
    ExportType format = exportUnit.getFormat();
    setLayout(LayoutBuilder.create().margins(0, 0).build());
    Label sourceLabel = new Label(this, SWT.NONE);
    sourceLabel.setText("Export source");
    sourceLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

    // With no source string there is no picker, so the source can be viewed here but not changed.
    if (!Strings.isNullOrEmpty(source.getSourceString())) {
      Consumer<List<SourceItem>> selectionConsumer = nodes -> {
        // Any count other than one, including zero, ends in the single-source error.
        if (nodes.size() == 1) {
          SourceItem item = nodes.get(0);
          // A null result means the item cannot become a serializable source; the else branch
          // below reports indexes and placeholders and silently ignores anything else.
          SerializableExportSource serializableExportSource = NodeFactory.create(item);
          if (serializableExportSource != null) {
            // The message is built up front and shown only when no case accepts the source; each
            // case appends the source kinds that its format allows.
            String message =
                "The selected source is not compatible with the format of this export unit" +
                    " (" + format.getDescriptionTitle() + ").\n";
            SerializableExportSource newSource = null;
            switch (format) {
              // JSON accepts every kind of source.
              case JSON:
                newSource = serializableExportSource;
                break;
              case MONGODUMP:
                if (serializableExportSource instanceof ServerNode
                    || serializableExportSource instanceof DatabaseExportSource
                    || serializableExportSource instanceof CollectionNode) {
                  newSource = serializableExportSource;
                }
                message += "This format only supports Server, Database and Collection sources";
                break;
              // These three formats share one rule: only a collection node or a GridFSBucket is
              // accepted.
              case COLLECTION: // Fall through
              case SQL:  // Fall through
              case CSV:
                if (serializableExportSource instanceof CollectionNode
                    || serializableExportSource instanceof GridFSBucket) {
                  newSource = serializableExportSource;
                }
                message += "This format only supports Collection and GridFSBucket sources";
                break;
            }
            // A format with no case above leaves newSource null, so the error shows only the
            // first, generic sentence.
            if (newSource != null) {
              // false is passed on to onChange, unlike the true that the filter panel sends.
              setSource(newSource, false);
            } else {
              MessageDialogs.showError(getShell(), "Invalid export source", message);
            }
          } else {
            String message = null;
            if (NodeFactory.isIndex(item)) {
              message = "Indexes can not be selected as an export source.";
            }
            // This is checked after the index test, so an item that is both gets the placeholder
            // message.
            if (NodeFactory.isPlaceholder(item)) {
              message = "Placeholders can not be selected as an export source.";
            }
            if (message != null) {
              MessageDialogs.showError(getShell(), "Invalid export source", message);
            }
          }
        } else {
          MessageDialogs.showError(getShell(), "Invalid export source",
              "An export unit may only have one export source.");
        }
      };
      // The picker opens at the connection, database and collection of the current source.
      ExportSource unitSource = exportUnit.getSource();
      sourceSelector = new SourceSelector(this,
          unitSource.getConnectionId(),
          unitSource.getDatabaseName(),
          unitSource.getCollectionName(),
          source,
          format,
          selectionConsumer);
      new PopupBox(this, sourceSelector);
    }
    // The panel fills the width at the top of its cell; it may not shrink below the height the
    // source view asks for.
    int sourceHeight = createSourceView(source);
    setLayoutData(LayoutDataBuilder.create()
        .hint(SWT.FILL, 128)
        .grab(true, false)
        .minimum(-1, sourceHeight)
        .build());
    layout();
  }

  /**
   * Builds the view for the current source inside a fresh sourceComposite and returns the height
   * it needs, or -1 when the source is not a find query, an aggregation or a set of selected
   * documents.
   */
  private int createSourceView(ExportSource source) {
    sourceComposite = new Composite(this, SWT.NONE);
    sourceComposite.setLayout(LayoutBuilder.create().margins(0, 0).build());
    sourceComposite.setLayoutData(LayoutDataBuilder.create().hint(SWT.FILL, SWT.FILL)
        .grab(true, true).build());

    if (source instanceof FindQueryExportSource) {
      FindQueryExportSource findQueryExportSource = (FindQueryExportSource) source;
      // mongodump exports show the query panel without filtering and get a shorter view.
      boolean filtering = !exportUnit.getFormat().equals(ExportType.MONGODUMP);
      filterPanel = new QueryEditorPanel(sourceComposite, filtering,
          () -> {
            FindQueryExportSource newExportSource = new FindQueryExportSource(
                findQueryExportSource.getConnectionId(),
                findQueryExportSource.getDatabaseName(),
                findQueryExportSource.getCollectionName(),
                filterPanel.getQuery(),
                filterPanel.getProjection(),
                filterPanel.getSort(),
                filterPanel.getSkip(),
                filterPanel.getLimit());
            exportUnit.setSource((newExportSource));
            onChange.accept(true);
          });
      // Fills the panel from the existing source, so the first edit starts from the saved query.
      filterPanel.setValues(
          findQueryExportSource.getQuery(),
          findQueryExportSource.getProjection(),
          findQueryExportSource.getSort(),
          findQueryExportSource.getSkip(),
          findQueryExportSource.getLimit());
      // With filtering the base height is 200, otherwise 140, scaled by 1.2 on Linux: 200 becomes
      // 240 and 140 becomes 168; the cast drops any fraction.
      return (int) ((filtering ? 200 : 140) * (Platform.isLinux() ? 1.2 : 1.0));
    } else if (source instanceof AggregationQueryNode) {
      AggregationQueryNode aggregationQueryNode = (AggregationQueryNode) source;
      new OperatorTreePanel(sourceComposite)
          .displayPipeline(aggregationQueryNode.getPipeline(),
              aggregationQueryNode.getAggregationOptions());
      return 250;
    } else if (source instanceof SelectedDocumentsExportSource) {
      // The documents view takes the query host of the current app window and the default
      // documents view set in the app properties.
      StaticDocumentsView docView = new StaticDocumentsView(sourceComposite,
          AppWindow.current().getController().getQueryHost(),
          AppProperties.getInstance().getDefaultDocumentsView());
      docView.setLayoutData(LayoutDataBuilder.create().hint(SWT.FILL, SWT.FILL)
          .grab(true, true).build());
      docView.showDocuments(((SelectedDocumentsExportSource) source).getDocuments());
      return 250;
    }
    return -1;
  }

  /**
   * Replaces the unit's source and the view beneath the picker; isInit is passed through to
   * onChange unchanged.
   */
  private void setSource(ExportSource source, boolean isInit) {
    // A collection source may not equal a collection target; on a match the error is shown and
    // nothing changes.
    if (source instanceof CollectionNode && exportUnit.getTarget().isCollection()) {

      CollectionNode collectionNode = (CollectionNode) source;
      CollectionRef parts = exportUnit.getTarget().getCollection();
      if (collectionNode.matchesSource(parts.getConnectionId(),
          parts.getDatabaseName(), parts.getCollectionName())) {
        MessageDialogs.showError(getShell(), "Invalid export source",
            "The source of a collection export cannot be the same as the target.");
        return;
      }
    }

    exportUnit.setSource(source);
    this.onSourceChanged();
    // Without this dispose, the old view would stay in the panel beside the new one, because
    // createSourceView adds a fresh composite.
    if (sourceComposite != null && !sourceComposite.isDisposed()) {
      sourceComposite.dispose();
    }
    // The cast relies on the layout data set in buildUi being a GridData; a heightHint of -1
    // equals SWT.DEFAULT, which leaves the height to the content.
    GridData grid = (GridData) getLayoutData();
    int height = createSourceView(source);
    grid.heightHint = height;
    sourceSelector.setConnectionId(source.getConnectionId());
    sourceSelector.setDatabaseAndCollection(
        exportUnit.getSource().getDatabaseName(),
        exportUnit.getSource().getCollectionName());
    layout();
    // pack resizes the panel to the new view's preferred size after the layout pass.
    pack();
    onChange.accept(isInit);

  }

  /**
   * This hook runs right after the unit's source changes and before the view is rebuilt; here it
   * does nothing.
   */
  public void onSourceChanged() {
  }
}
