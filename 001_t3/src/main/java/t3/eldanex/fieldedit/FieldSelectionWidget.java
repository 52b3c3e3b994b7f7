/*
 * Shows a schema's fields as a checkbox tree and keeps a map of per-field check states in step
 * with the user's ticks. The constructor shows a loading panel while a background thread records
 * every field as CHECKED, then on the UI thread reports the map and swaps in the panel holding the
 * toolbar, filter box and tree. Tree clicks and both toolbar buttons go through setCheckState,
 * which updates viewer and map together and passes the whole map to the change listener. The
 * filter box marks fields visible or hidden by an attribute, then restores the checkboxes from the
 * map.
 */
package t3.eldanex.fieldedit;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.function.Consumer;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;

import t3.eldanex.reschema.CheckState;
import t3.utils.NamedThread;
import t3.utils.Platform;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import app.utils.gui.HintTextBox;
import app.utils.gui.LoadingImage;
import app.utils.gui.LoadingIndicatorBuilder;
import app.utils.gui.TextChangeListener;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;

public class FieldSelectionWidget {

    /**
     * Assigned in createTree, which the constructor reaches through createFilterBox, so it is set
     * before the constructor returns; the filter listener and setCheckState both depend on it.
     */
    private CheckboxTreeViewer treeViewer;
    /**
     * Package-visible so the toolbar listeners can walk its root fields.
     */
    RootDocument schema;
    /**
     * True while the filter text is non-empty; FieldFilter shows every field whenever it is false.
     */
    boolean filtering;

    /**
     * Field to CheckState, kept in insertion order; the same map object, not a copy, is passed to
     * the change listener each time. replace only updates keys already present, so a field absent
     * from it is never added later.
     */
    private Map checkStates = new LinkedHashMap<DocumentField, CheckState>();

    /**
     * Receives the state map after the initial scan and after every check change.
     */
    private Consumer changeListener;

    public FieldSelectionWidget(Composite parent, RootDocument schema, Consumer changeListener){
        this.schema = schema;
        this.changeListener = changeListener;

        Composite baseWidget = new Composite(parent, SWT.NONE);
        // Stack layout shows one child at a time: the loading panel first, then the data panel.
        StackLayout stackLayout = new StackLayout();
        baseWidget.setLayout(stackLayout);
        baseWidget.setLayoutData(
                LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL)
                        .grab(true, true)
                        .hint(SWT.DEFAULT, 400)
                        .create()
        );

        Composite loadingWidget = new Composite(baseWidget, SWT.BORDER);
        loadingWidget.setLayout(LayoutBuilder.fillLayout().build());
        loadingWidget.setLayoutData(
                LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).create()
        );

        LoadingIndicatorBuilder.create(loadingWidget, SWT.NONE).buildSized(LoadingImage.Spinner16x16)
                .setLayoutData(
                        LayoutDataBuilder.fillDefaults().align(SWT.CENTER, SWT.BOTTOM)
                                .grab(true, true)
                                .create()
                );

        Label loadingLabel = new Label(loadingWidget, SWT.NONE);
        loadingLabel.setText("Scanning collection for available fields. Please wait");
        loadingLabel.setLayoutData(
                LayoutDataBuilder.fillDefaults().align(SWT.CENTER, SWT.TOP)
                        .grab(true, true)
                        .create()
        );

        Composite dataWidget = new Composite(baseWidget, SWT.NONE);
        dataWidget.setLayout(LayoutBuilder.fillLayout().build());
        dataWidget.setLayoutData(
                LayoutDataBuilder.fillDefaults().create()
        );

        // The toolbar is created before the filter box and tree, so it comes first in the data
        // panel.
        createSelectButtons(dataWidget);
        createFilterBox(dataWidget);

        stackLayout.topControl = loadingWidget;
        // Layout must be redone for the change of top control to appear.
        baseWidget.layout();

        new NamedThread(() ->{
            // Mark every field, nested ones included, as checked
            ArrayDeque<DocumentField> remainingToExplore = new ArrayDeque<>(schema.getFields());
            // pop takes from the front and addAll appends at the back, so fields are visited
            // breadth first: roots a and b, where a has child x, go in as a, b, x, which is also
            // the map's iteration order.
            while(!remainingToExplore.isEmpty()){
                DocumentField current = remainingToExplore.pop();
                if(current.hasChildren()){
                    remainingToExplore.addAll(current.getChildren());
                }
                // put adds the entry here; a field reached twice keeps a single entry.
                checkStates.put(current, CheckState.CHECKED);
            }

            // Back on the UI thread: report the states and swap the loading panel for the tree
            SwtHelper.runAsyncOnDefaultDisplay(() ->{
                // Runs on the UI thread, after every field has been recorded.
                changeListener.accept(checkStates);
                stackLayout.topControl = dataWidget;
                baseWidget.layout();
            });
        }, "FieldSelectionTreeWidget").start();
    }

    private void createSelectButtons(Composite parent) {
        Composite selectButtonsWrapper = new Composite(parent, SWT.NONE);
        selectButtonsWrapper.setLayout(LayoutBuilder.swtLayout().numColumns(1).equalWidth(false).build());
        selectButtonsWrapper.setLayoutData(
                LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL)
                        .grab(true, false)
                        .create()
        );

        ToolBar toolBar = new ToolBar(selectButtonsWrapper, SWT.FLAT | SWT.RIGHT);
        // On Mac the toolbar takes its text colour from the grandparent composite.
        if (Platform.isMac()) {
            toolBar.setForeground(parent.getParent().getForeground());
        }
        toolBar.setLayoutData(LayoutDataBuilder.swtDefaults().create());

        ToolItem selectAllButton = new ToolItem(toolBar, SWT.PUSH);
        selectAllButton.setText("Select all");
        selectAllButton.setImage(IconRegistry.getIcon(IconKey.SelectAll));
        selectAllButton.addSelectionListener(new SelectAllListener(this));

        ToolItem deselectAllButton = new ToolItem(toolBar, SWT.PUSH);
        deselectAllButton.setText("Deselect all");
        deselectAllButton.setImage(IconRegistry.getIcon(IconKey.DeselectAll));
        deselectAllButton.addSelectionListener(new DeselectAllListener(this));
    }

    private void createFilterBox(Composite parent) {
        // Creating a layout around the filter text box and the tree
        Composite nestedFilteringComposite = new Composite(parent, SWT.NONE);
        nestedFilteringComposite.setLayout(LayoutBuilder.fillLayout().margins(0, 0).build());
        nestedFilteringComposite.setLayoutData(
                LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create()
        );

        // Creating the filter text box
        HintTextBox filterTextBox = new HintTextBox(nestedFilteringComposite, "Click here to filter fields", SWT.SEARCH | SWT.ICON_SEARCH);
        filterTextBox.setToolTipText("Filter fields by name.");
        filterTextBox.setLayoutData(
                LayoutDataBuilder.swtDefaults().grab(true, false).create()
        );

        // Runs on every text change and recomputes the visibility attribute of every field in the
        // schema, not just the shown ones.
        filterTextBox.addTextChangeListener((TextChangeListener) () -> {
            // Clearing the text turns filtering off: all fields are still marked hidden below, but
            // FieldFilter then ignores the mark, so the whole tree shows.
            filtering = !filterTextBox.getTextControl().getText().isEmpty();

            String teststring = filterTextBox.getTextControl().getText();

            // Creating the filtering logic
            Stack<DocumentField> toExplore = new Stack<>();
            // The stack visits fields depth first; the order does not matter, since every field is
            // handled alike.
            toExplore.addAll(schema.getFields());

            List<DocumentField> toShow = new ArrayList<>();
            while(!toExplore.empty()){
                // Hiding every field and queueing its children
                DocumentField next = toExplore.pop();
                // Every field starts hidden; only matches and their ancestors are shown again
                // below.
                next.setAttribute(FieldFilter.class, false);

                if(next.hasChildren()) toExplore.addAll(next.getChildren());

                // Collecting the fields whose name matches
                if(filtering && next.getName().contains(teststring)) {
                    // Matching is a case-sensitive substring test on the field name: the text id
                    // matches _id and userId but not ID.
                    toShow.add(next);
                }
            }

            // Re-enabling fields that matched
            // This also re-enables the field's parents
            if(filtering){
                // Each match and its whole parent chain become visible, so a nested match stays
                // reachable. Example: the text city, with field city under address, shows address
                // and city, while address's other children stay hidden.
                for (DocumentField show : toShow) {
                    show.setAttribute(FieldFilter.class, true);
                    DocumentField next = show.getParent();
                    while(next != null){
                        next.setAttribute(FieldFilter.class, true);
                        next = next.getParent();
                    }
                }
            }

            // Updating the tree
            treeViewer.refresh();

            // Restoring the check states after the refresh
            for (DocumentField entry : (Set<DocumentField>) checkStates.keySet()) {
                // Setting the checkbox to respect the check states
                CheckState state = (CheckState) checkStates.get(entry);
                // The map is the source of truth: each stored state becomes ticked or unticked,
                // with grayed added only for PARTIALLY_CHECKED.
                switch(state){
                    case CHECKED:
                        treeViewer.setChecked(entry, true);
                        treeViewer.setGrayed(entry, false);
                        break;
                    case PARTIALLY_CHECKED:
                        treeViewer.setChecked(entry, true);
                        treeViewer.setGrayed(entry, true);
                        break;
                    case UNCHECKED:
                        treeViewer.setChecked(entry, false);
                        treeViewer.setGrayed(entry, false);
                        break;
                }
            }

            // Redraw so the restored grayed states appear at once.
            treeViewer.getTree().redraw();
        });

        // Creating the tree for the fields
        Tree tree = createTree(nestedFilteringComposite).getTree();
        tree.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .create());
    }

    private TreeViewer createTree(Composite parent) {
        Composite treeWrapper = new Composite(parent, SWT.NONE);
        // Header tree from the factory, with the header hidden since there is only one column.
        Tree tree = (Tree) WidgetFactory.headerTree.create(treeWrapper);
        tree.setHeaderVisible(false);
        treeViewer = new CheckboxTreeViewer(tree);
        final TreeViewerColumn treeViewerColumn = new TreeViewerColumn(treeViewer, SWT.LEFT);
        treeViewerColumn.setLabelProvider(new FieldSelectionLabelProvider(this));
        treeViewerColumn.getColumn().setWidth(100);
        TreeColumnLayout autoExpandLayout = new TreeColumnLayout();
        // Weight 1 with a 40-pixel minimum lets the only column fill the tree's width.
        autoExpandLayout.setColumnData(treeViewerColumn.getColumn(), new ColumnWeightData(1, 40));
        treeWrapper.setLayout(autoExpandLayout);
        treeWrapper.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());

        // The content provider is set before the input, which it receives as the root array.
        treeViewer.setContentProvider(new FieldContentProvider(this));
        // The _id field is not offered as a root entry
        treeViewer.setInput(
                schema.getFields().stream()
                        .filter(it -> !it.getPath().equals("_id"))
                        .toArray(DocumentField[]::new)
        );

        // The viewer starts fully ticked, matching the CHECKED states the background thread
        // records.
        for (DocumentField rootField : schema.getFields()) {
            treeViewer.setSubtreeChecked(rootField, true);
        }
        treeViewer.addFilter(new FieldFilter(this));
        // A user click yields only CHECKED or UNCHECKED; PARTIALLY_CHECKED arises only for
        // ancestors inside setCheckState.
        treeViewer.addCheckStateListener(event ->{
            DocumentField current = (DocumentField) event.getElement();

            boolean willSelect = event.getChecked();
            checkStates.replace(current, willSelect ? CheckState.CHECKED : CheckState.UNCHECKED);

            setCheckState(current, willSelect ? CheckState.CHECKED : CheckState.UNCHECKED);
            changeListener.accept(checkStates);
        });

        // Refresh after adding the filter so it applies to the initial tree.
        treeViewer.refresh();
        return treeViewer;
    }

    /**
     * Applies the given state to the field and all its children, then updates the
     * checked and grayed state of every ancestor.
     */
    final void setCheckState(DocumentField relatedDocumentField, CheckState selectionState) {
        // Only CHECKED ticks the subtree in the viewer; any other state unticks it.
        boolean filling = selectionState.equals(CheckState.CHECKED);

        // Setting all the children to be checked / unchecked
        treeViewer.setSubtreeChecked(relatedDocumentField, filling);

        // Propogating the check state down to all children
        Stack<DocumentField> toExplore = new Stack<>();
        // The field itself is seeded, so it and every descendant get the new state in the map.
        toExplore.add(relatedDocumentField);
        DocumentField next;
        while(!toExplore.isEmpty()){
            next = toExplore.pop();
            // Adding this node's children to be explored
            if(next.hasChildren()){
                toExplore.addAll(next.getChildren());
            }

            // Recording this node's new state
            checkStates.replace(next, selectionState);
        }

        // Propagating updates to the parent
        // Note: Parent's gray out relative to their children's check state.
        if(relatedDocumentField.getParent() != null){
            // The emptied stack is reused to climb the ancestors one at a time; a root field has
            // no parent, so the climb is skipped.
            toExplore.push(relatedDocumentField.getParent());
        }

        int checkedCount;
        int partialCount;
        CheckState tempState;
        while(!toExplore.isEmpty()){
            checkedCount = 0;
            partialCount = 0;

            next = toExplore.pop();

            // Checking how many children of the next node are checked
            for (DocumentField entry : (List<DocumentField>) next.getChildren()) {
                // A child missing from the map counts as neither checked nor partial.
                tempState = (CheckState) checkStates.get(entry);

                if(tempState == CheckState.CHECKED){
                    checkedCount++;
                }else if(tempState == CheckState.PARTIALLY_CHECKED){
                    partialCount += 1;
                }
            }

            // ie no children are checked or partially checked
            if(checkedCount + partialCount == 0){
                treeViewer.setChecked(next, false);
                treeViewer.setGrayed(next, false);
                checkStates.replace(next, CheckState.UNCHECKED);
            }else if(checkedCount == next.getChildren().size() && partialCount == 0){ // ie if all the children are checked and none are partially checked (that means all children are checked)
                // Example: 3 of 3 children CHECKED makes the parent fully CHECKED; a single
                // partial child rules this branch out.
                treeViewer.setChecked(next, true);
                treeViewer.setGrayed(next, false);
                checkStates.replace(next, CheckState.CHECKED);
            }else{ // Only some children are checked or partially checked
                // Example: children CHECKED, CHECKED, UNCHECKED give 2 checked and 0 partial,
                // which is neither zero nor all 3, so the parent is ticked and grayed as
                // PARTIALLY_CHECKED.
                treeViewer.setChecked(next, true);
                treeViewer.setGrayed(next, true);
                checkStates.replace(next, CheckState.PARTIALLY_CHECKED);
            }

            // Each ancestor is recomputed after its child, so the states read at the next level up
            // are already current.
            if(next.getParent() != null){
                toExplore.push(next.getParent());
            }


        }

        // One redraw and one report per call, after the whole cascade.
        treeViewer.getTree().redraw();
        changeListener.accept(checkStates);
    }

}
