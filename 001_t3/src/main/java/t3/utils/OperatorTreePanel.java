/*
 * Shows an aggregation query in two tabs: a pipeline tree with stage number, operator and
 * specification columns, and an options tab holding a console editor. The constructor builds both
 * tabs, so treeViewer and shellView are set once construction finishes. setPipeline splits an
 * AggregateQuery into its stage documents and options and passes them to displayPipeline.
 * displayPipeline rebuilds the tree input from the stages and writes the options as shell text
 * through MongoShellFormatter. The label providers and TreeRefresher keep a reference to this
 * panel and reach treeViewer and toStage through it.
 */
package t3.utils;

import com.mongodb.AggregationOptions;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.aggregation.Stage;
import t3.eldanex.aggregation.StageLine;
import t3.eldanex.aggregation.StageTreeContentProvider;
import t3.utils.codec.query.AggregateQuery;
import t3.utils.editor.ScriptLanguage;
import t3.utils.m.console.ConsoleModel;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.TabContainer;

/**
 * UI component for viewing an aggregation pipeline.
 *
 */
public class OperatorTreePanel {
    /**
     * Package-private so that the label providers and TreeRefresher in this package can query
     * expansion state and update rows.
     */
    TreeViewer treeViewer;

    private ConsoleModel shellView;
    
    public OperatorTreePanel(Composite parent) {
        buildLayout(parent);
    }

    private void buildLayout(Composite parent) {
        TabContainer commandTabs = new TabContainer(parent, true);
        commandTabs.setLayoutData(LayoutDataBuilder.defaults().grab(true, true).align(SWT.FILL, SWT.FILL).build());
        commandTabs.setLayout(LayoutBuilder.create().margins(0, 0).build());

        // The order of the addItem calls sets the tab order, with Pipeline first and Options
        // second.
        commandTabs.addItem("Pipeline", createPipelineTab(commandTabs));
        commandTabs.addItem("Options", createOptionsTab(commandTabs));
    }

    /**
     * A StageLine maps to its owning stage, so its child lines share that stage's enabled styling.
     */
    final Stage toStage(Object obj) {
		if (obj instanceof Stage) {
			return (Stage) obj;
		} else if (obj instanceof StageLine) {
			return ((StageLine) obj).stage;
		} else {
			return null;
		}
	}

	/**
     * Tree editor layout with stage #, operator name and stage specification.
     */
    private Composite createPipelineTab(CTabFolder commandTabs) {

        Composite parent = new Composite(commandTabs, SWT.NONE);
        treeViewer = new TreeViewer(parent,
                SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        treeViewer.getTree().setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());
        treeViewer.getTree().setHeaderVisible(true);
        // Grid lines are shown everywhere except on Windows.
        treeViewer.getTree().setLinesVisible(!Platform.isWindows());

        // ----

        TreeViewerColumn stageColumnViewer = new TreeViewerColumn(treeViewer, SWT.NONE);
        stageColumnViewer.getColumn().setText("Stage #");
        stageColumnViewer.getColumn().setResizable(true);
        stageColumnViewer.setLabelProvider(new StageNumberLabelProvider(this, parent));

        TreeViewerColumn types_i = new TreeViewerColumn(treeViewer, SWT.NONE);
        types_i.getColumn().setText("Operator");
        types_i.getColumn().setResizable(true);
        types_i.setLabelProvider(new OperatorNameLabelProvider(this, parent));

        TreeViewerColumn values_i = new TreeViewerColumn(treeViewer, SWT.NONE);
        values_i.getColumn().setText("Specification");
        values_i.getColumn().setResizable(true);
        values_i.setLabelProvider(new SpecificationLabelProvider(this, parent));

        // Added tree listener to collapse/expand tree and update tree specification column dynamically.
        TreeRefresher treeRefresher = new TreeRefresher(this);
        // Expanding or collapsing a stage changes what the Specification column shows, so the
        // listener redraws the affected row.
        treeViewer.getTree().addTreeListener(treeRefresher);

        final TreeColumnLayout columnLayout = new TreeColumnLayout();
        // The weights of 1, 2 and 9 split the tree width in twelfths. For example, 1200 pixels
        // gives the columns 100, 200 and 900.
        columnLayout.setColumnData(stageColumnViewer.getColumn(),
                new ColumnWeightData(1 /*weight*/, true /*resizable*/));
        columnLayout.setColumnData(types_i.getColumn(),
                new ColumnWeightData(2 /*weight*/, true /*resizable*/));
        columnLayout.setColumnData(values_i.getColumn(),
                new ColumnWeightData(9 /*weight*/, true /*resizable*/));

        // The TreeColumnLayout is set on the composite that holds only the tree, which is what
        // lets it size the columns.
        parent.setLayout(columnLayout);

        // --

        treeViewer.setContentProvider(new StageTreeContentProvider());

        return parent;
    }

    private void populateTree(final List documents){
        List<Stage> top = new ArrayList();
        // Stages are numbered from 1 in pipeline order.
        int stageIndex = 1;
        for (Object doc: documents){
            Document pipelineDoc = (Document)doc;
            // The first key of each document is taken as the operator, and the elements must be
            // Document instances.
            String pipelineStageName = pipelineDoc.keySet().iterator().next();
            String parameters = t3.utils.DocumentConverter.stageValueToString(pipelineDoc, pipelineStageName);

            Stage stage = Stage.create(stageIndex++, pipelineStageName, parameters, false,
                    true, false);
            top.add(stage);
        }
        // Setting the input replaces any rows from an earlier pipeline.
        treeViewer.setInput(top.toArray());
    }

    /**
     * Options like allowDiskUse and collation.
     */
    private Composite createOptionsTab(CTabFolder commandTabs) {

        Composite parent = new Composite(commandTabs, SWT.NONE);
        parent.setLayout(LayoutBuilder.createDefault().build());
        parent.setLayoutData(LayoutDataBuilder.defaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        // The editor has a border on every platform except Mac.
        shellView = new ConsoleModel(parent,
            Platform.isMac() ? SWT.NONE : SWT.BORDER, ScriptLanguage.JAVA_JSON, 5);
        shellView.setLayoutData(LayoutDataBuilder.defaults().grab(true, true).align(SWT.FILL, SWT.FILL).build());

        return parent;
    }

    public void setPipeline(AggregateQuery pipeline){
        List pipelineDocs = pipeline.getStages();
        AggregationOptions options = pipeline.getOptions();
        displayPipeline(pipelineDocs, options);

    }

    /**
     * options must not be null, because formatOptions calls getAllowDiskUse on it without a check,
     * unlike buildAggregateQuery.
     */
    public void displayPipeline(final List pipelineDocs, AggregationOptions options) {
        populateTree(pipelineDocs);
        String text = MongoShellFormatter.formatTopLevelOptions(options);
        // Options are written at level zero, so their braces are not indented in the editor.
        shellView.setText(text);
    }

}
