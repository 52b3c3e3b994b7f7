package t3.eldanex.aggregation;

import com.mongodb.client.MongoCursor;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.mongodb.query.executor.QueryExecutor;
import t3.eldanex.mongodb.query.executor.QueryGate;
import app.utils.connman.MongoConnection;
import app.utils.docsview.DocsViewPanel;
import app.utils.docsview.KeyBindingMap;
import app.utils.gui.AcceleratorMenuItem;
import app.utils.gui.CollapsedHeader;
import app.utils.gui.TextIndenter;
import t3.utils.TextUtils;
import t3.utils.codec.query.AggregateQuery;
import t3.utils.format.QueryFormatter;
import t3.utils.editor.ScriptLanguage;
import t3.utils.m.console.ConsoleModel;
import t3.utils.DataContext;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.swt.CommentHelper;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.swt.SplitPane;
import t3.utils.widgets.SwtHelper;

/**
 * Edits a stage in an aggregation pipeline. Displays the stage's operator and data in a text panel,
 * and allows the operator to be changed. Also displays the input to and the output from the stage.
 */
public class AggregationStageTab extends Composite implements PipelineOutputListener, ArchiveImportPage {

    private static final int COLLAPSED_SIZE = 20;
    private static final int INPUT_INDEX = 0;
    private static final  int OUTPUT_INDEX = 1;
    static final String PARENT_KEY = "parent";
    static final String AGGREGATION_BUILDER_KEY = "aggregationBuilder";
    static final String STAGE_ENTRY_KEY = "stageEntry";

    /** The stage descriptor for this stage tab. */
    Stage stage;

    /** True if the input and output panels should be side by side and false if they should be one above the other. */
    private boolean splitVertical = true;

    /**
     * The state of the expand control for this stage tab -- whether both panels are expanded or only one
     * is.
     */

    private PanelState expandState = PanelState.Split;
    private KeyBindingMap keyBindings;

    /** The index of the maximized panel while the stage panel is collapsed. */
    int activeIndex = OUTPUT_INDEX;
    AggregationComposite builder;
    protected SplitPane editorSash;
    private static int sashOrientation = SWT.HORIZONTAL;
    protected Label stageLabel;
    protected Combo operatorCombo;
    protected ConsoleModel editor;
    Button includeCheckbox;
    protected OutputPanel[] panels = new OutputPanel[2];
    protected ToolItem splitToggle;
    protected Composite contentPanel;
    protected SplitPane stageSash;
    protected Color editorBackground;
    protected Composite collapsedPanel;
    protected Composite stagePanel;
    private QueryFormatter formatter;

    private QueryExecutor queryExecutor;
    private static final String TAB_ID = "AggregationStageTab";

    /**
     * Create a tab and restore its layout from saved state information.
     *
     * @param state  the state information required to restore the tab
     * @param params parameters needed to create the tab
     */
    AggregationStageTab(AggregationStageTab2 state, StateParams params) {
        // Constructor used when restoring a saved tab. It passes initialize=false, so
        // populateOperators() is not called and the operator combo gets only the stage's current
        // operator text, with no compatible-operator list or DollarAppendListener.
        this((Composite) params.get(PARENT_KEY),
                (AggregationComposite) params.get(AGGREGATION_BUILDER_KEY),
                (Stage) params.get(STAGE_ENTRY_KEY),
                false);

        // Apply the editor and results sizes.
        try {
            // The casts to int unbox the stored values, so a missing key or a non-Integer value
            // throws. The catch then keeps the 30/70 weights that initLayout() already set.
            editorSash.setWeights(new int[] {(int) state.get("editorWeight"),
                    (int) state.get("resultsWeight")});
        } catch (Exception ex) {
            // Ignore because we can't restore the state
        }

        // Apply the input and output sizes.
        try {
            // If either weight is missing or not an Integer, the sash keeps the equal-width layout
            // it was created with.
            stageSash.setWeights(new int[] {(int) state.get("inputWeight"),
                            (int) state.get("outputWeight")});
        } catch (Exception ex) {
            // Ignore because we can't restore the state.
        }

        // Set the expand state.
        try {
            // Only the two collapsed states are replayed. A saved Split state, or an index that
            // PanelState does not map, leaves both panels visible.
            PanelState savedState = PanelState.fromIndex((int) state.get("expandState"));
            if (savedState == PanelState.InputCollapsed) {
                // The refresh argument is false, so fireStateChanged() does not fire while the
                // tab is still being restored. The layout(true, true) call below repaints once
                // after all three steps.
                collapsePanel(0, false);
            } else if (savedState == PanelState.OutputCollapsed) {
                collapsePanel(1, false);
            }
        } catch (Exception ex) {
            // Ignore because we can't restore the state.
        }

        // A single deep layout pass after all saved weights and collapse state have been applied.
        layout(true, true);
    }

    /**
     * Create a tab for editing an aggregation stage.
     *
     * @param parent     the parent container for the tab
     * @param builder    the builder holding data for the state entry
     * @param stage      the definition for this stage
     * @param initialize true if we should immediately initialize the tab and false if we want to
     *                   defer initialization until after construction
     */
    private AggregationStageTab(Composite parent, AggregationComposite builder, Stage stage,
                               boolean initialize) {

        // The order of these steps matters. initLayout() creates the panels and the include
        // checkbox, and setIncluded() at the end needs both, so it must run last.
        super(parent, SWT.NONE);
        this.builder = builder;
        this.stage = stage;

        formatter = new QueryFormatter();
        setLayoutData(LayoutDataBuilder.defaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .build());
        setLayout(LayoutBuilder.fillDefaults()
                .numColumns(1)
                .equalWidth(false)
                .spacing(0, 0)
                .extendedMargins(0, 0, 0, 0)
                .build());

        // populateOperators() calls builder.getConnection().getServerVersion(). It therefore only
        // runs when initialize is true and a live connection is expected.
        initLayout();
        if (initialize) {
            populateOperators();
        }
        // This also reports the enabled flag back to the builder through setStageEnabled. Building
        // a tab therefore re-applies the stage's stored flag to the pipeline.
        setIncluded(stage.isEnabled());
    }

    /**
     * Create an aggregation stage tab and initialize it.
     *
     * @param parent  the parent container
     * @param builder the builder holding data for the editor tab
     * @param stage   the stage definition
     * @return the created tab
     */
    public static AggregationStageTab create(Composite parent, AggregationComposite builder,
                                             Stage stage) {
        // initialize() is called only after the constructor has finished, so the tab is fully built
        // before the page hooks run.
        AggregationStageTab result = new AggregationStageTab(parent, builder, stage, true);
        result.initialize();
        return result;
    }

    /** Point the query executor at the builder's current connection and database. */
    public void runQuery() {
        // queryExecutor is created in createEditor() during construction. The null check only
        // matters if this is called while construction is still under way.
        if (queryExecutor != null) {
            MongoConnection activeConnection = builder.getConnection();
            String databaseName = builder.getDatabaseName();
            // The target is rebuilt on every call, so a connection or database change in the
            // builder is picked up the next time this runs.
            queryExecutor.setTarget(new DataContext(activeConnection, databaseName, null));
        }
    }

    //===================================================================================================
    //
    //     CREATE LAYOUT
    //
    //===================================================================================================

    private void initLayout() {
        // editorSash holds two children in this order: the header and editor first, then the stage
        // data panels. The two-element weight arrays below and in saveState depend on that order.
        editorSash = new SplitPane(this, SWT.VERTICAL);
        editorSash.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .indent(0, 5)
                .grab(true, true)
                .build());

        createHeader(editorSash);
        createStagePanels(editorSash);

        // Give the editor the focus once the UI is ready.
        SwtHelper.runAsync(getDisplay(), () -> {
            // The focus request runs asynchronously, so the tab may not be usable yet when it
            // executes. This guard skips the call rather than throwing.
            if(editor.getViewer().getTextWidget() == null){
                Logger.debug("Widget has not created yet, therefore returning from call in order not to crash");
                return;
            }
            editor.getViewer().getTextWidget().setFocus();
        });
        // 30/70 gives the editor 30% of the height and the input/output panels 70%. The restoring
        // constructor may override this afterwards.
        editorSash.setWeights(new int[] {30, 70});

        // Key bindings are built last because their actions refer to the stage and the builder,
        // which are both set before initLayout runs.
        keyBindings = createKeyBindings();
    }

    private void createHeader(Composite parent) {
        Composite headerPanel = new Composite(parent, SWT.NONE);
        headerPanel.setLayout(LayoutBuilder.defaults()
                .margins(5, 5)
                .extendedMargins(0, 0, 0, 0)
                .spacing(0, 0)
                .numColumns(4)
                .build());

        stageLabel = new Label(headerPanel, SWT.NONE);
        stageLabel.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, false)
                .span(4, 1)
                .build());

        FontData[] fontData = stageLabel.getFont().getFontData();

        if (fontData.length > 0) {
            // The bold font is created from the label's first FontData entry with the same name
            // and height. It is owned here and disposed together with the label.
            Font font = new Font(Display.getDefault(), fontData[0].getName(), fontData[0].getHeight(),
                    SWT.BOLD);
            stageLabel.setFont(font);
            stageLabel.addDisposeListener(e -> font.dispose());
        }

        updateStageLabel();

        Label l = new Label(headerPanel, SWT.NONE);
        l.setText("Operator:");
        l.setLayoutData(LayoutDataBuilder.defaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(false, false)
                .build());

        operatorCombo = new Combo(headerPanel, SWT.DROP_DOWN);
        operatorCombo.setLayoutData(LayoutDataBuilder.defaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(false, false)
                .build());
        // Sets the text even before the operator list is filled, so the current operator is shown
        // either way.
        operatorCombo.setText(stage.getOperator());

        // Add a dummy label to absorb space so the check box can be on the right of the container.
        l = new Label(headerPanel, SWT.NONE);
        l.setLayoutData(LayoutDataBuilder.defaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .build());

        createIncludeControls(headerPanel);
        createEditor(headerPanel);
        editor.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, true)
                .span(4, 1)
                .indent(0, 3)
                .build());
    }

    /** Update the stage label with its new index. */
    void updateStageLabel() {
        stageLabel.setText("Stage " + stage.stageNum);
    }

    /**
     * Appends the operators compatible with the connection's server version, plus an "Other..."
     * entry, then adds a DollarAppendListener. Calling it twice would add the items and the
     * listener again.
     */
    void populateOperators() {
        for (AggregationStage opr : AggregationStage.getCompatibleOperators(
                builder.getConnection().getServerVersion(), builder.getDatabaseName(), builder.getCollectionName())
                ) {
            operatorCombo.add(opr.getOperatorName());
        }

        // This entry comes after every real operator name, so it is always the last item in the
        // list.
        operatorCombo.add("Other...");
        operatorCombo.addSelectionListener(new DollarAppendListener(this));
        // setText is called again after the items are filled, so the current operator stays shown
        // even if it is not in the list.
        operatorCombo.setText(stage.getOperator());
        operatorCombo.getParent().layout(true, true);
    }

    /**
     * Remove all operators from the operator combo and replace them with the new operator list. If the
     * incoming operator list is empty, do nothing.
     *
     * @param ops the list of operators to place into the dropdown list
     */
    void refreshOperators(List ops) {
        // A null or empty list keeps the current items, so the combo is never emptied by this
        // method.
        if (ops == null || ops.isEmpty()) {
            return;
        }

        // The typed text is captured before removeAll(), which clears the combo's items.
        String previousOperator = operatorCombo.getText();
        operatorCombo.removeAll();

        for (Object op : ops) {
            operatorCombo.add(((AggregationStage) op).getOperatorName());
        }

        List<String> opItems = Arrays.asList(operatorCombo.getItems());

        // If the previous operator is still offered it is selected as a list item. Otherwise it is
        // put back as free text, so a custom operator survives the refresh.
        if (opItems.contains(previousOperator)) {
            operatorCombo.select(opItems.indexOf(previousOperator));
        } else {
            operatorCombo.setText(previousOperator);
        }

        operatorCombo.getParent().layout(true, true);
    }

    private void createIncludeControls(Composite parent) {
        Composite checkboxPanel = new Composite(parent, SWT.NONE);
        checkboxPanel.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.TOP)
                .grab(false, false)
                .indent(0, 5)
                .build());
        checkboxPanel.setLayout(LayoutBuilder.defaults()
                .extendedMargins(0, 0, 0, 0)
                .spacing(0, 0)
                .numColumns(4)
                .build());

        // The checkbox starts from stage.isEnabled(). setIncluded(), called at the end of the
        // constructor, keeps the checkbox and the builder in step afterwards.
        includeCheckbox = new Button(checkboxPanel, SWT.CHECK);
        includeCheckbox.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(false, false)
                .build());
        includeCheckbox.setText("Include in the pipeline");
        includeCheckbox.setSelection(stage.isEnabled());
        includeCheckbox.addSelectionListener(new SelectionApplyListener(this));

        // This toolbar is created empty, so it has no items here.
        ToolBar tb = new ToolBar(checkboxPanel, SWT.FLAT | SWT.HORIZONTAL | SWT.RIGHT);
        tb.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.CENTER, SWT.CENTER)
                .build());
    }

    private void createEditor(Composite parent) {
        DataContext refreshTarget = new DataContext(builder.getConnection(), builder.getDatabaseName(), null);

        // The executor asks for the database and collection names through method references, and
        // asks for the stage index and the stage list through a lambda on each use. It therefore
        // sees renames and reordering that happen after construction.
        queryExecutor = new QueryExecutor(
                refreshTarget,
                builder::getDatabaseName,
                builder::getCollectionName,
                () -> new Pair<>(stage.getIndex(), builder.stages));

        // The gate's condition always returns true.
        QueryGate queryGate = new QueryGate(queryExecutor, () -> true);
        // The executor is disposed together with this tab.
        addDisposeListener(e -> {
            if (queryExecutor != null) {
                queryExecutor.dispose();
            }
        });
        editor = new ConsoleModel(parent, SWT.BORDER,
                ScriptLanguage.JAVA_JSON, 6, queryGate);
        // The specification text is set before the text listener below is added, so this initial
        // fill does not mark the builder dirty.
        editor.getViewer().getTextWidget().setText(stage.getSpecification());

        AggregationStage curStage = AggregationStage.MATCH;
        // The caret is placed at the template cursor only when the stage is an untouched $match
        // template. Other operators and edited text keep the default caret.
        if (curStage.getOperatorName().equals(stage.getOperator())
                && curStage.isTemplateDescription(stage.getSpecification())) {
            moveCaretToCursorPosition();
        }

        editor.getViewer().addTextListener(e -> {
            // This flag is set on every text event, including events where the text has not
            // actually changed.
            operatorCombo.setData("specificationHasBeenModified", true);
            String editorText = editor.getViewer().getTextWidget().getText();
            // Returning early when the text equals the stored specification avoids marking the
            // builder dirty when text is set programmatically, for example from applyOperator.
            if (Objects.equals(editorText, stage.getSpecification())) {
                return;
            }
            stage.setSpecification(editorText);
            builder.setDirty(true);
            // The false argument is passed on to the builder together with this stage's index, so
            // the other tabs are refreshed from this point.
            builder.refreshStageTabs(stage.getIndex(), false);
        });
        editorBackground = editor.getViewer().getTextWidget().getBackground();

        operatorCombo.addModifyListener(e -> {
            if (e.getSource() instanceof Combo) {
                Combo thisOperatorCombo = (Combo) e.getSource();
                String oldOperator = stage.getOperator();
                String newOperator = thisOperatorCombo.getText();

                // Modify events also fire from setText and from selecting the same operator. This
                // check avoids dirtying the builder and replacing the template in those cases.
                if (newOperator.equals(oldOperator)) {
                    return;
                }
                // The stage is updated before applyOperator runs, because getOperatorTemplate
                // reads stage.getOperator().
                stage.setOperator(newOperator);
                builder.setDirty(true);
                builder.updateStageLabel(stage.getIndex());

                applyOperator(newOperator);
                builder.refreshStageTabs(stage.getIndex(), false);
            }
        });

        //
        // Set context menu
        //
        Menu menu = editor.getContextMenu();
        // The context menu belongs to the editor but is disposed together with this tab.
        addDisposeListener(e -> menu.dispose());
        menu.addMenuListener(new StageContextMenuListener(this, menu));

        //
        // Process event keys by processing them as they come in.
        //
        editor.getViewer().getTextWidget().addVerifyKeyListener(e -> {
            // A bound key is consumed, so the StyledText does not also insert it. For example, Tab
            // would otherwise add a tab character after the indent.
            if (keyBindings.handle(e.keyCode, e.stateMask)) {
                e.doit = false;
            }

            // Focus is requested on every verified key, whether or not it was bound.
            editor.setFocus();
        });
    }

    /**
     * Apply an operator to the specification pane.
     *
     * @param newOperator the new operator
     */
    private void applyOperator(String newOperator) {
        // This stream yields at most one matching item per distinct combo entry. A template is
        // written only when the new operator is one of the offered items and the current
        // specification is still a template or blank, so hand-written text is never overwritten.
        Arrays.stream(operatorCombo.getItems())
                .filter(item -> item.equals(newOperator))
                .filter(item -> stage.isSpecificationTemplate()
                        || StringUtils.trimToEmpty(stage.getSpecification()).isEmpty())
                .forEach(item -> {
                    // The template comes from the server version and the collection, so its text
                    // can differ between connections.
                    stage.setSpecification(getOperatorTemplate(stage.getOperator()));
                    stage.setSpecificationTemplate(true);
                    editor.getViewer().getTextWidget().setText(stage.getSpecification());
                    moveCaretToCursorPosition();
                });
    }

    /**
     * Builds the context menu for the whole pipeline. Stage-specific entries are added only when
     * stage is not null. The accelerator texts match the keys bound in createKeyBindings.
     */
    static void populateMenu(Menu menu, AggregationComposite tab, Stage stage) {
        AcceleratorMenuItem item;

        // Execute the pipeline.
        item = new AcceleratorMenuItem(menu, SWT.NONE);
        item.setImage(IconRegistry.getIcon(IconKey.Run));
        item.setText("&Execute Full Pipeline");
        item.setAccelerator(SWT.F5);
        item.setEnabled(true);
        item.addSelectionListener(new RunPipelineListener(tab));

        if (stage != null) {
            // Execute the pipeline to show the input.
            item = new AcceleratorMenuItem(menu, SWT.NONE);
            item.applyBlankIcon();
            item.setText("&Show Input To This Stage");
            item.setAccelerator(SWT.F6);
            item.setEnabled(stage.isEnabled());
            item.addSelectionListener(new StageShowInputListener(tab, stage));

            // Execute the pipeline to show the output.
            item = new AcceleratorMenuItem(menu, SWT.NONE);
            item.applyBlankIcon();
            item.setText("&Show Output From This Stage");
            item.setAccelerator(SWT.F7);
            item.setEnabled(stage.isEnabled());
            item.addSelectionListener(new StageDeleteListener(tab, stage));
        }

        // Separator
        new MenuItem(menu, SWT.SEPARATOR);

        // Add a stage.
        item = new AcceleratorMenuItem(menu, SWT.NONE);
        item.setImage(IconRegistry.getIcon(IconKey.Add));
        item.setText("&Add New Stage");
        // 78 is the character code for 'N'. With MOD1 and Shift this matches the Ctrl+Shift+N
        // binding in createKeyBindings.
        item.setAccelerator(SWT.MOD1 + SWT.SHIFT + 78);
        item.setEnabled(true);
        item.addSelectionListener(new AddStageAtEndListener(tab));

        if (stage != null) {
            // Add a stage before.
            item = new AcceleratorMenuItem(menu, SWT.NONE);
            item.applyBlankIcon();
            item.setText("Add New Stage &Before This Stage");
            item.addSelectionListener(new StageMoveUpListener(tab, stage));

            // Add a stage after.
            item = new AcceleratorMenuItem(menu, SWT.NONE);
            item.applyBlankIcon();
            item.setText("Add New Stage A&fter This Stage");
            item.setEnabled(true);
            item.addSelectionListener(new StageMoveDownListener(tab, stage));

            // Clone this stage.
            item = new AcceleratorMenuItem(menu, SWT.NONE);
            item.setImage(IconRegistry.getIcon(IconKey.Duplicate));
            item.setText("D&uplicate This Stage");
            item.addSelectionListener(new StageEditListener(tab, stage));

            // Delete this stage.
            item = new AcceleratorMenuItem(menu, SWT.NONE);
            item.setImage(IconRegistry.getIcon(IconKey.Delete));
            item.setText("Dele&te This Stage");
            item.addSelectionListener(new StageInsertListener(tab, stage));

            // Separator
            new MenuItem(menu, SWT.SEPARATOR);

            // Move a stage up.
            item = new AcceleratorMenuItem(menu, SWT.NONE);
            item.setImage(IconRegistry.getIcon(IconKey.MoveUp));
            item.setText("&Move This Stage Up");
            item.setAccelerator(SWT.SHIFT | SWT.F8);
            // stageNbr is compared against 1 and against the number of stages, which treats it as
            // 1-based. With 3 stages, stage 1 cannot move up and stage 3 cannot move down.
            item.setEnabled(stage.stageNum > 1);
            item.addSelectionListener(new StageCopyListener(tab, stage));

            // Move a stage down.
            item = new AcceleratorMenuItem(menu, SWT.NONE);
            item.setImage(IconRegistry.getIcon(IconKey.MoveDown));
            item.setText("Move This Stage &Down");
            item.setAccelerator(SWT.F8);
            item.setEnabled(stage.stageNum < tab.stages.size());
            item.addSelectionListener(new StageDuplicateListener(tab, stage));
        }

        // Separator
        new MenuItem(menu, SWT.SEPARATOR);

        // Clipboard commands
        item = new AcceleratorMenuItem(menu, SWT.NONE);
        item.setImage(IconRegistry.getIcon(IconKey.Copy));
        item.setText("Cop&y Aggregate Query");
        item.setEnabled(true);
        item.addSelectionListener(new CopyQueryAdapter(tab));

        item = new AcceleratorMenuItem(menu, SWT.NONE);
        item.setImage(IconRegistry.getIcon(IconKey.Paste));
        item.setText("&Paste Aggregate Query");
        item.setEnabled(true);
        item.addSelectionListener(new PasteQueryAdapter(tab));

        // Separator
        new MenuItem(menu, SWT.SEPARATOR);

        // Open
        item = new AcceleratorMenuItem(menu, SWT.NONE);
        item.setImage(IconRegistry.getIcon(IconKey.Open));
        item.setText("&Open Aggregate Query");
        // 79 and 83 are the character codes for 'O' and 'S'. applyAcceleratorText is used for
        // these items instead of setAccelerator.
        item.applyAcceleratorText(SWT.MOD1 + 79, true);
        item.setEnabled(true);
        item.addSelectionListener(new OpenQueryAdapter(tab));

        // Save
        if (!tab.isViewEditor()) {
            item = new AcceleratorMenuItem(menu, SWT.NONE);
            item.setImage(IconRegistry.getIcon(IconKey.Save));
            item.setText("&Save Aggregate Query");
            item.applyAcceleratorText(SWT.MOD1 + 83, true);
            item.setEnabled(true);
            item.addSelectionListener(new SaveQueryAdapter(tab));
        } else {
            item = new AcceleratorMenuItem(menu, SWT.NONE);
            item.setImage(IconRegistry.getIcon(IconKey.ViewAdd));
            // In view-editor mode this entry replaces Save. Its label depends on whether the view
            // is new or already exists.
            item.setText((tab.isCreatingView() ? "Create" : "Update") + " Vie&w");
            item.setEnabled(true);
            item.addSelectionListener(new SaveViewListener(tab));
        }

        // Save As
        item = new AcceleratorMenuItem(menu, SWT.NONE);
        item.applyBlankIcon();
        item.setText("Save Aggregate Query &As...");
        item.applyAcceleratorText(SWT.MOD1 + SWT.SHIFT + 83, true);
        item.setEnabled(true);
        item.addSelectionListener(new SaveQueryAsAdapter(tab));

        // Create a view
        if (!tab.isViewEditor()) {
            item = new AcceleratorMenuItem(menu, SWT.PUSH);
            item.setImage(IconRegistry.getIcon(IconKey.ViewAdd));
            item.setText("Create View from this Aggregate Query");
            item.addSelectionListener(new CreateViewAdapter(tab));
        }
    }

    /**
     * Move the caret to the template cursor position of the stage's operator.
     */
    private void moveCaretToCursorPosition() {
        // Operators that are not known as an AggregationStage, such as custom ones, have no
        // template cursor. The caret is left where it is for them.
        AggregationStage curOp = AggregationStage.fromOperatorName(stage.getOperator());
        if (curOp == null) {
            return;
        }
        // The offset must be strictly less than the text length, so an offset equal to the length
        // is not applied either.
        if (curOp.getCursorPosition() < editor.getViewer().getTextWidget().getText().length()) {
            editor.getViewer().getTextWidget().setCaretOffset(curOp.getCursorPosition());
        }
    }

    /** Return the default template for a given operator. */
    private String getOperatorTemplate(String operatorName) {
        // An unknown operator gets an empty template. applyOperator therefore clears the editor
        // for it.
        AggregationStage curOp = AggregationStage.fromOperatorName(operatorName);
        if (curOp == null) {
            return "";
        }
        return TextUtils.normalize(curOp.getTemplateDescription(
                builder.getConnection().getServerVersion(), builder.getDatabaseName(), builder.getCollectionName()));
    }

    //==================================================================================================
    //
    //     STAGE INPUT/OUTPUT PANELS INTERFACE
    //
    //==================================================================================================

    //
    // This pair of panels occurs in any stage tab. The input and output panels are configured separately
    // and either can be shown empty when appropriate.
    //
    private void createStagePanels(Composite parent) {
        // CONTENTS
        contentPanel = new Composite(parent, SWT.NONE);
        contentPanel.setLayout(LayoutBuilder.fillDefaults()
                .spacing(0, 0)
                .extendedMargins(0, 0, 0, 0)
                .build());
        // Any resize of the data area reports a state change, so sash sizes can be saved.
        contentPanel.addListener(SWT.Resize, e -> fireStateChanged());

        // Spacer
        Label l;
        l = new Label(contentPanel, SWT.SEPARATOR | SWT.HORIZONTAL);
        l.setLayoutData(LayoutDataBuilder.defaults()
                .align(SWT.FILL, SWT.CENTER)
                .indent(0, 10)
                .grab(true, false)
                .build());

        // Title and orientation control
        Composite headerPanel = new Composite(contentPanel, SWT.NONE);
        headerPanel.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, false)
                .build());
        headerPanel.setLayout(LayoutBuilder.fillDefaults()
                .extendedMargins(2, 5, 0, 0)
                .spacing(0, 0)
                .numColumns(2)
                .build());

        l = new Label(headerPanel, SWT.NONE);
        l.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, false)
                .build());
        l.setText("Stage data");
        FontData[] fontData = l.getFont().getFontData();

        if (fontData.length > 0) {
            Font font = new Font(Display.getDefault(), fontData[0].getName(), fontData[0].getHeight(),
                    SWT.BOLD);
            l.setFont(font);
            l.addDisposeListener(e -> font.dispose());
        }

        ToolBar tb = new ToolBar(headerPanel, SWT.FLAT | SWT.HORIZONTAL | SWT.RIGHT);
        splitToggle = new ToolItem(tb, SWT.PUSH);
        splitToggle.setImage(IconRegistry.getIcon(IconKey.SplitVertically));
        splitToggle.setToolTipText("Show stage input and output vertically");
        splitToggle.addSelectionListener(new ToggleCollapseListener(this));

        // Stage sash.
        stagePanel = new Composite(contentPanel, SWT.NONE);
        stagePanel.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, true)
                .build());
        stagePanel.setLayout(LayoutBuilder.defaults()
                .spacing(0, 0)
                .extendedMargins(0, 0, 0, 0)
                .margins(5, 5)
                .build());

        stageSash = new SplitPane(stagePanel, SWT.HORIZONTAL);
        stageSash.setLayoutData(LayoutDataBuilder.fillDefaults()
                .grab(true, true)
                .build());

        //
        // Create the input panel.
        //
        createPanel(
                stageSash,
                0, // Input
                "Stage Input",
                "To see the input for this stage, press the execution button immediately above.");

        //
        // Create the output panel.
        //
        createPanel(
                stageSash,
                1, // Output
                "Stage Output",
                "To see the output of this stage, press the execution button immediately above.");

        // sashOrientation is static, so the last orientation chosen in any stage tab applies to
        // new tabs. The panels are always built horizontal and then toggled.
        if (sashOrientation == SWT.VERTICAL) {
            toggleOrientation();
        }
    }

    /**
     * Create an output panel at this time.
     *
     * @param parent the parent container
     * @param i      the panel index
     * @param title  the title of the panel
     * @param prompt the prompt to show in the grid before initial execution
     */
    private void createPanel(Composite parent, int i, String title, String prompt) {
        // The input panel gets index 0 and the LEFT layout, and the output panel gets index 1 and
        // the RIGHT layout. Their run and collapse callbacks capture the index i.
        panels[i] = new StageToolbarItem(
                this,
                parent,
                builder,
                stage,
            i == INPUT_INDEX ? SWT.LEFT : SWT.RIGHT,

                () -> runPanel(i == INPUT_INDEX ? ExecutionMode.Input : ExecutionMode.Output),

                () -> collapsePanel(i, true),
                prompt,
                i);

        panels[i].setTitle(title);
        // Each panel's resize is reported too, so changes to the input/output proportions can be
        // persisted.
        panels[i].addListener(SWT.Resize, e -> fireStateChanged());
    }

    /** Restore the split view from a collapsed panel. */
    final void restoreSplit(int selectedIndex) {
        // collapsedPanel may be absent already. It is set to null so later checks treat it as
        // gone.
        if (!SwtHelper.isDisposed(collapsedPanel)) {
            collapsedPanel.dispose();
            collapsedPanel = null;
        }

        GridLayout layout = (GridLayout) stagePanel.getLayout();
        // A single column lets stageSash fill stagePanel again once the collapsed strip is
        // removed.
        layout.numColumns = 1;

        expandState = PanelState.Split;
        // Passing null to setMaximizedControl shows both panels again.
        stageSash.setMaximizedControl(null);
        stagePanel.layout(true, true);
    }

    private static int otherIndex(int i) {
        return (i == INPUT_INDEX) ? OUTPUT_INDEX : INPUT_INDEX;
    }

    /**
     * Collapse a panel.
     *
     * @param i       the index of the panel
     * @param refresh true to refresh display and false if caller will manually do refresh
     */
    private void collapsePanel(int i, boolean refresh) {
        GridLayout layout = (GridLayout) stagePanel.getLayout();
        // In side-by-side mode the collapsed strip sits beside the sash, so two columns are
        // needed. In the stacked mode it sits above or below, so one column is enough.
        layout.numColumns = splitVertical ? 2 : 1;

        // Any earlier strip is disposed first, so only one strip exists at a time.
        if (!SwtHelper.isDisposed(collapsedPanel)) {
            collapsedPanel.dispose();
        }

        collapsedPanel = new Composite(stagePanel, SWT.BORDER);
        collapsedPanel.setLayoutData(LayoutDataBuilder.defaults()
                .grab(!splitVertical, splitVertical)
                .align(SWT.FILL, SWT.FILL)
                .hint(splitVertical ? COLLAPSED_SIZE : SWT.DEFAULT, splitVertical ? SWT.DEFAULT : COLLAPSED_SIZE)
                .build());

        collapsedPanel.setLayout(LayoutBuilder.defaults().build());
        CollapsedHeader header = new CollapsedHeader(collapsedPanel,
                (i == INPUT_INDEX ? "Stage Input" : "Stage Output"), splitVertical ? -90.0F : 0.0F);
        header.setLayoutData(LayoutDataBuilder.defaults()
                .grab(true, true)
                .align(SWT.FILL, SWT.FILL)
                .build());

        header.addMouseListener(new StageMouseDownListener(this, i));
        header.setToolTipText("Click to expand again");
        // The panel that stays visible becomes the active one. F5 to F7 and runActivePanel act on
        // it.
        stageSash.setMaximizedControl(panels[otherIndex(i)]);
        activeIndex = otherIndex(i);

        if (i == INPUT_INDEX) {
            // The new strip was appended after the sash. Moving it above the sash puts a collapsed
            // input panel before the output panel, on the left or at the top.
            collapsedPanel.moveAbove(stageSash);
        }

        stagePanel.layout(true, true);
        expandState = ((i == INPUT_INDEX) ? PanelState.InputCollapsed : PanelState.OutputCollapsed);

        if (refresh) {
            fireStateChanged();
        }
    }

    /**
     * Include or exclude this panel from the pipeline.
     *
     * @param included true to include in the pipeline and false to exclude
     */
    void setIncluded(boolean included) {
        // Sets the checkbox, the builder's pipeline flag and the enabled state of both panels
        // together.
        includeCheckbox.setSelection(included);
        builder.setStageEnabled(stage, included);
        panels[0].setEnabled(included);
        panels[1].setEnabled(included);
    }

    //===================================================================================================
    //
    //     STAGE OUTPUT LISTENERS
    //
    //===================================================================================================

    /**
     * Show results for this stage.
     *
     * @param connection        the connection that was used for the results
     * @param cursor            a cursor pointing at results
     * @param executionDuration the amount of time to populate the cursor
     * @param query             aggregation query object containing state information relating to the executed query
     * @param mode              whether the results belong to the input or the output panel
     */
    @Override
    public void showResults(
            MongoConnection connection,
            MongoCursor cursor,
            Duration executionDuration,
            AggregateQuery query,
            ExecutionMode mode) {

        // Results may arrive after the tab has been closed, so they are dropped in that case.
        if (isDisposed()) {
            return;
        }

        OutputPanel panel;
        if (mode == ExecutionMode.Input) {
            panel = panels[INPUT_INDEX];
        } else {
            panel = panels[OUTPUT_INDEX];
        }

        // Every mode other than Input, including null, goes to the output panel.
        panel.showResults(connection, cursor, executionDuration, query);
    }

    /**
     * Show an execution placeholder for a given input or output query.
     *
     * @param mode     whether to run the placeholder for the input or output query
     * @param runQuery the query to execute
     */
    @Override
    public void showPlaceholder(ExecutionMode mode, Runnable runQuery) {
        if (isDisposed()) {
            return;
        }

        if (mode == ExecutionMode.Input) {
            panels[INPUT_INDEX].showExecutionPlaceholder(runQuery);
        } else {
            panels[OUTPUT_INDEX].showExecutionPlaceholder(runQuery);
        }
    }

    /**
     * Set the output pane for this stage to an empty state.
     *
     * @param mode whether to clear input or output mode
     */
    @Override
    public void clearOutput(ExecutionMode mode) {
        if (isDisposed()) {
            return;
        }

        if (mode == ExecutionMode.Input) {
            panels[INPUT_INDEX].showEmptyView();
        } else {
            panels[OUTPUT_INDEX].showEmptyView();
        }
    }

    /** Run the panel currently visible in the stage tab. */
    void runActivePanel() {
        // Index 0 means the input panel. Any other index runs the output.
        runPanel(activeIndex == 0 ? ExecutionMode.Input : ExecutionMode.Output);
    }

    /**
     * Run a panel of this stage tab.
     *
     * @param mode the mode of execution to use -- the input or output
     */
    void runPanel(ExecutionMode mode) {
        if (mode == ExecutionMode.Input) {
            // While a panel only shows its Run placeholder, the run request is ignored. Nothing
            // runs until the placeholder's own action is used.
            if (panels[INPUT_INDEX].getState() == OutputState.ExecutionPlaceholder) {
                return;
            }
            builder.runInput(stage.getIndex());
        } else {
            if (panels[OUTPUT_INDEX].getState() == OutputState.ExecutionPlaceholder) {
                return;
            }
            builder.runOutput(stage.getIndex());
        }
    }

    /** @return true if the active panel is showing something besides a Run button and false otherwise. */
    boolean isActivePanelReady() {
        // This is only meaningful while one panel is maximized. In split view activeIndex stays at
        // its last value, OUTPUT_INDEX at first.
        return panels[activeIndex].getState() != OutputState.ExecutionPlaceholder;
    }

    /** @return true if the active panel is showing results and false otherwise. */
    boolean isActiveShowingResults() {
        return panels[activeIndex].getState() == OutputState.Results;
    }

    /** @return the results displayed in the active panel */
    DocsViewPanel getActiveDocument() {
        return panels[activeIndex].getResultsView();
    }

    //===================================================================================================
    //
    //     ACTION CONTROLS FOR EDITOR TAB
    //
    //===================================================================================================

    /** Toggle the stage panel orientation between side-by-side and one-above-the-other. */
    final void toggleOrientation() {
        // This flips the flag that collapsePanel reads to choose the strip's geometry and column
        // count.
        splitVertical = !splitVertical;

        if (splitVertical) {
            stageSash.setOrientation(SWT.HORIZONTAL);

            panels[INPUT_INDEX].setLayoutMode(SWT.LEFT);
            panels[OUTPUT_INDEX].setLayoutMode(SWT.RIGHT);

            splitToggle.setImage(IconRegistry.getIcon(IconKey.SplitVertically));
            splitToggle.setToolTipText("Show stage input and output vertically");
            // The static orientation is updated so that new tabs open with the same layout.
            sashOrientation = SWT.HORIZONTAL;
        } else {
            stageSash.setOrientation(SWT.VERTICAL);

            panels[INPUT_INDEX].setLayoutMode(SWT.TOP);
            panels[OUTPUT_INDEX].setLayoutMode(SWT.BOTTOM);

            splitToggle.setImage(IconRegistry.getIcon(IconKey.SplitHorizontally));
            splitToggle.setToolTipText("Show stage input and output horizontally");
            sashOrientation = SWT.VERTICAL;
        }

        stageSash.layout(true, true);

        // A collapsed strip was built for the old orientation, so it is rebuilt for the new one.
        if (expandState == PanelState.InputCollapsed) {
            collapsePanel(INPUT_INDEX, true);
        } else if (expandState == PanelState.OutputCollapsed) {
            collapsePanel(OUTPUT_INDEX, true);
        }
    }

    /** Comment or uncomment the current selection. */
    final void commentSelection() {
        CommentHelper.toggleComment(editor.getViewer().getTextWidget(), "//");
    }

    /**
     * Set the current selection to the specified range within the editor tab.
     *
     * @param start the beginning of the range
     * @param end   the end of the range
     */
    void selectRange(int start, int end) {
        if (!SwtHelper.isDisposed(editor)) {
            editor.setFocus();
            editor.getViewer().getTextWidget().setSelection(start, end);
        }
    }

    /**
     * Puts the caret at the given line (1-based, as reported to the user) and column of the
     * editor.
     */
    void goToPosition(int line, int column) {
        StyledText text = editor.getViewer().getTextWidget();
        int lineIndex = Math.max(0, Math.min(line - 1, text.getLineCount() - 1));
        int offset = Math.min(text.getOffsetAtLine(lineIndex) + column, text.getCharCount());
        editor.setFocus();
        text.setCaretOffset(offset);
        text.showSelection();
    }

    /** Map key bindings to actions in the editor tab. */
    private KeyBindingMap createKeyBindings() {
        KeyBindingMap result = new KeyBindingMap();

        // Bind F5 to execute the pipeline
        result.onKey(SWT.F5)
                .perform(() -> builder.runPipeline());

        // Bind F6 to show the input of this stage.
        result.onKey(SWT.F6)
                .perform(() -> builder.runInput(stage.getIndex()));

        // Bind F7 to show the output of this stage.
        result.onKey(SWT.F7)
                .perform(() -> builder.runOutput(stage.getIndex()));

        // Bind Ctrl+Shift+N to add a new stage at the end of the pipeline
        result.onKeys(SWT.MOD1 | SWT.SHIFT, 'n')
                .perform(() -> builder.addStageAtEnd());

        // Bind CTRL+ENTER to show the output of the current stage.
        result.onKeys(SWT.MOD1, SWT.CR)
                .perform(() -> builder.runOutput(stage.getIndex()));
        // The keypad Enter is bound as well, so both Enter keys behave the same.
        result.onKeys(SWT.MOD1, SWT.KEYPAD_CR)
                .perform(() -> builder.runOutput(stage.getIndex()));

        // Bind CTRL+SHIFT+ENTER to show the input of the current stage.
        result.onKeys(SWT.MOD1 | SWT.SHIFT, SWT.CR)
                .perform(() -> builder.runInput(stage.getIndex()));
        result.onKeys(SWT.MOD1 | SWT.SHIFT, SWT.KEYPAD_CR)
                .perform(() -> builder.runInput(stage.getIndex()));

        // Bind F8 to move the current stage down in the pipeline
        result.onKey(SWT.F8)
                .perform(() -> builder.moveStageDown(stage, true));

        // Bind Shift+F8 to move the current stage up in the pipeline
        result.onKeys(SWT.SHIFT, SWT.F8)
                .perform(() -> builder.moveStageUp(stage, true));

        // Bind Ctrl+/ for commenting the selection
        result.onKeys(SWT.MOD1, '/')
                .perform(() -> commentSelection());

        // Bind Ctrl+Shift+7 for commenting the selection
        result.onKeys(SWT.MOD1 | SWT.SHIFT, '7')
                .perform(() -> commentSelection());

        // Bind TAB to indent the selection or insert an indent.
        result.onKey(SWT.TAB)
                .perform(() -> {
                    // With a selection, Tab indents it. Without one, Tab inserts an indent at the
                    // caret.
                    if (!editor.getViewer().getTextWidget().getSelectionText().isEmpty()) {
                        TextIndenter.indentLine(editor.getViewer().getTextWidget());
                    } else {
                        TextIndenter.insertIndent(editor.getViewer().getTextWidget());
                    }
                });

        // Bind SHIFT+TAB to unindent selected code
        result.onKeys(SWT.SHIFT, SWT.TAB)
                .perform(() -> {
                    // getSelectionText() returns an empty string when nothing is selected, and an
                    // empty string is not null, so unindentBlock runs in both cases.
                    if (editor.getViewer().getTextWidget().getSelectionText() != null) {
                        TextIndenter.unindentBlock(editor.getViewer().getTextWidget());
                    } else {
                        TextIndenter.unindentSelection(editor.getViewer().getTextWidget());
                    }
                });

        // Bind Ctrl+Alt+L to format the query in this tab.
        result.onKeys(SWT.MOD1 | SWT.MOD3, 'l')
                .perform(this::formatQuery);

        return result;
    }

    /** Format the query in the stage editor. */
    final void formatQuery() {
        StyledText sourceCodeArea = editor.getViewer().getTextWidget();

        Pair<String, Integer> formattedResult
                = formatter.format(sourceCodeArea.getText(), sourceCodeArea.getCaretOffset());

        // If the formatter returns no result, for example because the text cannot be parsed, the
        // editor is left unchanged.
        if (formattedResult == null) {
            return;
        }

        String formattedText = formattedResult.getFirst();
        Integer caretPosition = formattedResult.getSecond();

        if (formattedText != null) {
            // Replacing the text moves the caret. The formatter's mapped offset is reapplied so
            // the caret stays at the same logical place.
            sourceCodeArea.setText(formattedText);

            if (caretPosition != null) {
                sourceCodeArea.setCaretOffset(caretPosition);
            }
            // This collapses any selection to the caret offset.
            sourceCodeArea.setSelection(sourceCodeArea.getCaretOffset());
        }
    }

    /** Update the loading state of the input or output panel of this stage. */
    @Override
    public void setLoading(ExecutionMode mode, boolean loading) {
        if (mode == ExecutionMode.Input) {
            // In both branches the loading flag is forwarded to the panel's out-of-date state,
            // marking results as stale while a run is in progress.
            panels[INPUT_INDEX].updateOutOfDateState(loading);
        } else {
            panels[OUTPUT_INDEX].updateOutOfDateState(loading);
        }
    }

    //===================================================================================================
    //
    //     STATE INFORMATION INTERFACE
    //
    //===================================================================================================

    /** Set the focus on the stage tab editor. */
    void focusEditor() {
        editor.getViewer().getTextWidget().setFocus();
    }

    /** Save the tab state information. */
    public AggregationStageTab2 saveState() {
        AggregationStageTab2 state = new AggregationStageTab2();

        // Get the weights of the editor and results panels.
        int[] weight = editorSash.getWeights();
        // When the sash does not report exactly two weights, equal weights of 10 are stored so a
        // restore still gets valid values.
        if (weight.length == 2) {
            state.put("editorWeight", weight[0]);
            state.put("resultsWeight", weight[1]);
        } else {
            state.put("editorWeight", 10);
            state.put("resultsWeight", 10);
        }

        // Get the relative input and output panel sizes from the stage sash.
        weight = stageSash.getWeights();
        if (weight.length == 2) {
            state.put("inputWeight", weight[0]);
            state.put("outputWeight", weight[1]);
        } else {
            state.put("inputWeight", 10);
            state.put("outputWeight", 10);
        }

        // Get the state of the input and output panels
        state.put("expandState",
                PanelState.getIndex(expandState));

        return state;
    }

    /**
     * The saved page state is the same AggregationStageTab2 that saveState builds.
     */
    @Override
    public State getState() {
        return saveState();
    }
}
