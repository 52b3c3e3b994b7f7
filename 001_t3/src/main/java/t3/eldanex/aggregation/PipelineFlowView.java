/*
 * Shows an aggregation pipeline's stages as a four-column tree, with a centred empty-state message
 * as the other card of a stack layout. The tree reads its rows from the pipeline's stage list. Its
 * listeners, label providers and context menu each hold this view and reach the pipeline through
 * its pipeline field. Key releases in the tree go through a binding map that deletes, runs, adds
 * and moves stages, and most of these actions act on the selected top-level stage. The constructor
 * starts on the empty card, and showTree and showEmptyState switch between the two cards.
 */
package t3.eldanex.aggregation;

import java.util.function.Consumer;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;

import app.utils.docsview.KeyBindingMap;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;

public class PipelineFlowView extends Composite {

    /**
     * Owns the stage list and the stage operations; every listener and key binding in this view
     * calls back into it.
     */
    AggregationComposite pipeline;
    private KeyBindingMap keyBindings;
    protected TreeViewer stageTree;
    protected Composite treePanel;
    protected Composite emptyStatePanel;
    protected final StackLayout stackLayout;
    protected final Composite cardContainer;

    public PipelineFlowView(Composite parent, AggregationComposite pipeline) {
        super(parent, SWT.NONE);

        this.pipeline = pipeline;

        setLayout(LayoutBuilder.fillDefaults()
                .spacing(0, 0)
                .margins(0, 0, 0, 0)
                .numColumns(1)
                .create());

        // Use bold font for heading labels
        Label heading = new Label(this, SWT.NONE);
        heading.setText("Pipeline flow");
        heading.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .indent(2, 5)
                .create());
        // Builds a bold copy of the heading's current font from its first FontData entry; if there
        // are no entries, the heading keeps its normal font.
        FontData[] fds = heading.getFont().getFontData();
        if (fds.length > 0) {
            // The font is made here, so it is disposed along with the label.
            Font boldFont = new Font(Display.getDefault(), fds[0].getName(), fds[0].getHeight(), SWT.BOLD);
            heading.setFont(boldFont);
            heading.addDisposeListener(e -> boldFont.dispose());
        }

        // Holds the tree panel and the empty-state panel on top of each other; only the control
        // set as topControl is visible.
        cardContainer = new Composite(this, SWT.NONE);
        cardContainer.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, true)
                .create());

        stackLayout = new StackLayout();
        cardContainer.setLayout(stackLayout);

        treePanel = createTree(cardContainer);
        emptyStatePanel = createEmptyState(cardContainer);

        // The view starts on the empty-state card, so the tree appears only after showTree is
        // called.
        showEmptyState();

        // Built last; key events reach these bindings only through handleKeyReleased.
        keyBindings = createKeyBindings();
    }

    /**
     * Setting topControl alone changes nothing on screen; the layout(true) call makes the stack
     * layout hide the old card and show the new one. showTree below works the same way.
     */
    void showEmptyState() {
        stackLayout.topControl = emptyStatePanel;
        cardContainer.layout(true);
    }

    void showTree() {
        stackLayout.topControl = treePanel;
        cardContainer.layout(true);
    }

    /**
     * Maps a tree element to its stage: a Stage to itself, a StageLine to the stage it holds, and
     * anything else, including null, to null.
     */
    final Stage toStage(Object o) {
        if (o instanceof Stage) {
            return (Stage)o;
        }
        if (o instanceof StageLine) {
            return ((StageLine)o).stage;
        }
        return null;
    }

    /**
     * Returns the top-level element of the first selected path when that element is a Stage, and
     * null otherwise. The first segment is the root of the path, so selecting a nested row still
     * yields the stage above it. An empty selection or a selection that is not a tree selection
     * gives null.
     */
    Stage getSelectedStage() {
        Stage stage = null;
        ISelection selection = stageTree.getSelection();
        if (selection instanceof TreeSelection) {
            TreeSelection treeSelection = (TreeSelection) selection;
            TreePath[] paths = treeSelection.getPaths();
            if (paths != null && paths.length > 0) {
                Object firstSegment = paths[0].getFirstSegment();
                if (firstSegment instanceof Stage) {
                    stage = (Stage) firstSegment;
                }
            }
        }
        return stage;
    }

    private Composite createEmptyState(Composite parent) {
        Composite p = new Composite(parent, SWT.BORDER);
        // Three columns with space-grabbing fillers keep the icon and the link centred: the
        // fillers above and below span all three columns, and those left and right of the link
        // share the spare width.
        p.setLayout(LayoutBuilder.swtDefaults()
                .numColumns(3)
                .spacing(0, 0)
                .margins(1, 1, 1, 1)
                .create());

        // Filler above icon
        Label spacer1 = new Label(p, SWT.NONE);
        spacer1.setLayoutData(LayoutDataBuilder.fillDefaults()
                .span(3, 1)
                .grab(true, true)
                .create());

        Label icon = new Label(p, SWT.NONE);
        icon.setImage(IconRegistry.getIcon(IconKey.Info));
        icon.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .span(3, 1)
                .grab(true, false)
                .create());
        icon.setAlignment(SWT.CENTER);

        // Filler left of the text
        Label spacer2 = new Label(p, SWT.NONE);
        spacer2.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, true)
                .create());

        Link messageLink = new Link(p, SWT.WRAP);
        messageLink.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(false, false)
                .create());
        // Only the <a> segment raises a selection event, so clicking it adds a stage at the end of
        // the pipeline.
        messageLink.setText("Your pipeline is currently empty. To get started, <a>add a new stage</a>.");
        messageLink.addSelectionListener(new AddStageLinkListener(this));

        // Filler right of the text
        Label spacer3 = new Label(p, SWT.NONE);
        spacer3.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, true)
                .create());

        // Filler below text
        Label bottomSpacer = new Label(p, SWT.NONE);
        bottomSpacer.setLayoutData(LayoutDataBuilder.fillDefaults()
                .span(3, 1)
                .grab(true, true)
                .create());

        return p;
    }

    private Composite createTree(Composite parent) {

        Composite container = new Composite(parent, SWT.NONE);
        Tree stageTreeWidget = (Tree) WidgetFactory.TREE.create(container);
        stageTree = new TreeViewer(stageTreeWidget);
        
        // The mouse, focus, key and expansion listeners each receive this view, so they can reach
        // both the tree viewer and the pipeline.
        stageTree.getTree().addMouseListener(new TreeDoubleClickListener(this));
        stageTree.getTree().addFocusListener(new TreeFocusListener(this));
        Menu menu = new Menu(stageTree.getTree());
        stageTree.getTree().setMenu(menu);
        
        TreeViewerColumn stageNumColumn = new TreeViewerColumn(stageTree, SWT.NONE);
        stageNumColumn.getColumn().setText("Stage #");
        stageNumColumn.getColumn().setResizable(true);
        stageNumColumn.setLabelProvider(new StageNumberLabelProvider(this));

        TreeViewerColumn operatorColumn = new TreeViewerColumn(stageTree, SWT.NONE);
        operatorColumn.getColumn().setText("Operator");
        operatorColumn.getColumn().setResizable(true);
        operatorColumn.setLabelProvider(new OperatorLabelProvider(this));

        TreeViewerColumn specColumn = new TreeViewerColumn(stageTree, SWT.NONE);
        specColumn.getColumn().setText("Specification");
        specColumn.getColumn().setResizable(true);
        specColumn.setLabelProvider(new SpecificationLabelProvider(this));

        stageTree.getTree().addTreeListener(new TreeExpansionListener(this));

        // This column has no header text; its cells say whether each stage is included in the
        // pipeline.
        TreeViewerColumn includeInPipelineColumn = new TreeViewerColumn(stageTree, SWT.NONE);
        includeInPipelineColumn.getColumn().setResizable(true);
        includeInPipelineColumn.setLabelProvider(new InclusionLabelProvider(this));

        // The columns share the width by weights 1, 2, 9 and 4, out of 16 parts. On an 800-pixel
        // tree that gives about 50, 100, 450 and 200 pixels.
        TreeColumnLayout columnLayout = new TreeColumnLayout();
        columnLayout.setColumnData(stageNumColumn.getColumn(), new ColumnWeightData(1, true));
        columnLayout.setColumnData(operatorColumn.getColumn(), new ColumnWeightData(2, true));
        columnLayout.setColumnData(specColumn.getColumn(), new ColumnWeightData(9, true));
        columnLayout.setColumnData(includeInPipelineColumn.getColumn(), new ColumnWeightData(4, true));
        container.setLayout(columnLayout);

        stageTree.setContentProvider(new StageTreeContentProvider());
        // The input is the pipeline's stage list itself, and the content provider turns it into
        // rows.
        stageTree.setInput(pipeline.stages);
        menu.addMenuListener(new StageContextMenu(this, menu));
        // Any change of selection lets the pipeline recheck which stage buttons apply.
        stageTree.addSelectionChangedListener(listener -> pipeline.updateStageButtons());

        stageTree.getTree().addKeyListener(new TreeKeyListener(this));
        return container;
    }

    /*
     * Event handlers
     */
    void handleKeyReleased(KeyEvent e) {
        // When the binding map reports the key and modifiers as handled, doit is cleared so the
        // key is not processed further.
        if (keyBindings.handle(e.keyCode, e.stateMask)) {
            e.doit = false;
        }
    }
    
    /**
     * Runs the operation on the selected stage, and does nothing when no stage is selected.
     */
    private void withSelectedStage(Consumer<Stage> stageOp) {
        Stage stage = getSelectedStage();
        if (stage != null) stageOp.accept(stage);
    }
    
    //KEY BINDINGS
    private KeyBindingMap createKeyBindings() {
        // Delete removes the selected stage and F5 runs the pipeline. F6 and F7 run the selected
        // stage's input or output and then reselect it by index. Mod1+Shift+N appends a stage, F8
        // moves the selected stage down and Shift+F8 moves it up.
        KeyBindingMap kbs = new KeyBindingMap();
        kbs.bindKey(SWT.DEL).then(() -> { withSelectedStage(s -> pipeline.removeStage(s, false)); });
        kbs.bindKey(SWT.F5).then(() -> { pipeline.runPipeline(); });
        kbs.bindKey(SWT.F6).then(() -> { withSelectedStage(s -> { pipeline.runInput(s.getIndex()); pipeline.selectStage(s.getIndex()); }); });
        kbs.bindKey(SWT.F7).then(() -> { withSelectedStage(s -> { pipeline.runOutput(s.getIndex()); pipeline.selectStage(s.getIndex()); }); });
        kbs.bindKeyCombo(SWT.MOD1 | SWT.SHIFT, 'n').then(() -> { pipeline.addStageAtEnd(); });
        kbs.bindKey(SWT.F8).then(() -> { withSelectedStage(s -> pipeline.moveStageDown(s, false)); });
        kbs.bindKeyCombo(SWT.SHIFT, SWT.F8).then(() -> { withSelectedStage(s -> pipeline.moveStageUp(s, false)); });
        return kbs;
    }
}
