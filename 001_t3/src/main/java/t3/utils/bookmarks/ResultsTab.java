/*
 * Shows one query result in the tree, table and JSON views of DocsViewPanel and opens the panel's
 * actions to subclasses. Many panel methods are overridden only to call a public method with the
 * same role, and that public method calls the panel's own version. A subclass therefore changes
 * behavior by overriding the public name, such as showResult, nextPage or updateField. Tab state
 * holds the connection info and the view mode, and restoreState reads both back.
 */
package t3.utils.bookmarks;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

import app.utils.connman.MongoConnection;
import app.utils.docsview.CollectionResultsView;
import app.utils.docsview.DocsViewPanel;
import app.utils.docsview.DocsViewState;
import app.utils.docsview.DocumentChange;
import app.utils.docsview.DocumentScope;
import app.utils.document.DocumentCollection;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.DocumentRenderer;
import t3.utils.QueryTask;
import t3.utils.appprops.DisplayMode;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.state.State;

/**
 * A tab that shows one result (a query task) in the tree, table and JSON views of
 * {@link DocsViewPanel}. Subclasses build the layout (createToolBar, their own controls,
 * resultsView, then completeLayout) and decide which edits and paging they allow; the view's own
 * edit, paging and menu actions are routed to those methods.
 */
public abstract class ResultsTab extends DocsViewPanel
{
    /** Key and owner of the result shown, set by subclasses. */
    protected String resultKey;
    protected String ownerName;

    /**
     * Must be set by the subclass before completeLayout, which uses it as the panel's viewHolder.
     */
    protected CollectionResultsView resultsView;
    /**
     * Holds the panel's appContext as it stands right after the super constructor.
     */
    protected final DocumentRenderer viewSettings;

    /**
     * Icons looked up once, when the tab is created, for use by subclasses.
     */
    protected final Image menuImage = IconRegistry.getIcon(IconKey.Blank);
    protected final Image textImage = IconRegistry.getIcon(IconKey.Copy);
    protected final Image documentImage = IconRegistry.getIcon(IconKey.Document);

    protected ResultsTab(final Composite parent, final int style, final QueryHost host,
                         final MongoConnection connection)
    {
        super(parent, style, host);
        // A null connection skips setConnection and leaves the panel's connection as the super
        // constructor set it.
        if (connection != null)
        {
            setConnection(connection);
        }
        operationFactory = host.getSettings();
        viewSettings = appContext;
    }

    /** Builds the paging and tool bar at the top. */
    protected void createToolBar(final Composite parent, final Optional scrollPortHint)
    {
        buildTopBar(parent);
    }

    /** Called once resultsView exists: attaches it and adds the status area below it. */
    protected void completeLayout()
    {
        // resultsView must be non-null here; it becomes viewHolder before the focus adapter and
        // the view listeners are attached to it.
        viewHolder = resultsView;
        viewHolder.setFocusListener(focusAdapter);
        attachViewListeners();
        // The status area is added to this tab itself, after the results view.
        buildContentArea(this);
    }

    /** Focus gained by the control counts as focus gained by this tab. */
    protected void registerControl(final Control control)
    {
        // Uses the same focusAdapter that the results view gets, so both report focus the same
        // way.
        control.addFocusListener(focusAdapter);
    }

    protected void beginOperation(final String title, final boolean showProgress, final boolean delayed)
    {
        startStatus(title, showProgress, delayed);
    }

    protected void endOperation()
    {
        finishOperation();
    }

    protected void clearResults()
    {
        // resetResults clears the panel's result state; the empty list then clears the views, so
        // no old documents stay on screen.
        resetResults();
        viewHolder.setDocumentList(DocumentCollection.empty());
    }

    /** Only results of this operation are shown; null accepts results of no operation. */
    public void setFilter(final DocumentChange operation)
    {
        setCurrentOperation(operation);
    }

    protected void reportError(final String title, final Throwable error)
    {
        showError(title, error);
    }

    protected void runLater(final Runnable runnable)
    {
        runWhenReady(runnable);
    }

    protected void saveTabState(final State state)
    {
        // Only the connection info is saved here; saveViewState adds the view mode on its own.
        addConnectionInfo(state);
    }

    protected void saveViewState(final State state)
    {
        // Stored as the enum constant's name so that restoreState can read it back with
        // DisplayMode.valueOf.
        state.put("viewMode", currentViewType().name());
    }

    protected void restoreState(final State state, final Consumer<MongoConnection> afterLoad)
    {
        // A missing key keeps the current view; a stored name that matches no DisplayMode constant
        // makes valueOf throw IllegalArgumentException before the connection is restored.
        final Object mode = state.get("viewMode");
        if (mode != null)
        {
            selectViewTab(DisplayMode.valueOf((String) mode));
        }
        // Runs whether or not a view mode was stored, and passes afterLoad to withConnection.
        withConnection(state, afterLoad);
    }

    /** Fetches the result again. */
    public abstract void refresh();

    /** Shows the documents of the result; results of the view's own queries arrive through onResults. */
    public void showResult(final QueryTask result, final boolean isNewQuery)
    {
        // Calls the panel's own onResults; an override of showResult must call super.showResult
        // and not onResults, which would call it again without end.
        super.onResults(result, isNewQuery);
    }

    @Override
    public void onResults(final QueryTask task, final boolean isNewQuery)
    {
        // Every result the panel delivers passes through showResult, so subclass overrides of
        // showResult see it.
        showResult(task, isNewQuery);
    }

    public void onFocus()
    {
        super.onFocusGained();
    }

    @Override
    public void onFocusGained()
    {
        // Focus takes the same path: the panel's onFocusGained reaches subclasses through onFocus.
        onFocus();
    }

    protected void fillContextMenu(final Menu menu, final DocsViewState state)
    {
        super.buildContextMenu(menu, state);
    }

    @Override
    protected void buildContextMenu(final Menu menu, final DocsViewState state)
    {
        fillContextMenu(menu, state);
    }

    // -- paging ------------------------------------------------------------

    public void setPagingEnabled(final boolean enabled)
    {
        super.setNavEnabled(enabled);
    }

    @Override
    public void setNavEnabled(final boolean enabled)
    {
        // The panel's navigation enabling goes through setPagingEnabled, so overrides of
        // setPagingEnabled see it.
        setPagingEnabled(enabled);
    }

    public void setPagingVisible(final boolean visible)
    {
        // Paging visibility is the visibility of the panel's status bar.
        setStatusBarVisible(visible);
    }

    public void nextPage()
    {
        super.goNextPage();
    }

    @Override
    protected void goNextPage()
    {
        // The panel's next and previous page actions reach nextPage and previousPage, which call
        // the panel's own paging.
        nextPage();
    }

    public void previousPage()
    {
        super.goPrevPage();
    }

    @Override
    protected void goPrevPage()
    {
        previousPage();
    }

    /**
     * No panel version is forwarded here; each subclass decides how the first and last pages are
     * reached.
     */
    public abstract void firstPage();

    public abstract void lastPage();

    // -- edits -------------------------------------------------------------

    public void updateField(final DocumentField field, final List path, final int index,
                            final String textValue, final FieldType fieldType,
                            final Object typedValue, final DocumentScope atScope)
    {
        super.addFieldValue(field, path, index, textValue, fieldType, typedValue, atScope);
    }

    @Override
    public void addFieldValue(final DocumentField field, final List path, final int index,
                              final String textValue, final FieldType fieldType,
                              final Object typedValue, final DocumentScope atScope)
    {
        // The other edits forward the same way: addFieldValue, renameNode, setFieldValue,
        // openInsertDialog and pasteJsonFromClipboard each call the public method paired with
        // them, and that method calls the panel's version.
        updateField(field, path, index, textValue, fieldType, typedValue, atScope);
    }

    public void renameField(final DocumentField field, final String textValue)
    {
        super.renameNode(field, textValue);
    }

    @Override
    public void renameNode(final DocumentField node, final String newName)
    {
        renameField(node, newName);
    }

    public void changeFieldType(final DocumentField field, final FieldType type, final Object typedValue)
    {
        super.setFieldValue(field, type, typedValue);
    }

    @Override
    public void setFieldValue(final DocumentField field, final FieldType type, final Object value)
    {
        changeFieldType(field, type, value);
    }

    public void insertDocument()
    {
        super.openInsertDialog();
    }

    @Override
    public void openInsertDialog()
    {
        insertDocument();
    }

    public void pasteClipboardDocuments()
    {
        super.pasteJsonFromClipboard();
    }

    @Override
    public void pasteJsonFromClipboard()
    {
        pasteClipboardDocuments();
    }

    /**
     * These edits have no panel version; each subclass must supply them itself.
     */
    public abstract void duplicateDocument();

    public abstract void exportDocuments();

    public abstract void importDocuments();

    public abstract void cutDocuments();

    public abstract void addField();

    public abstract void removeField();

    public abstract void editField();

    public abstract boolean canEditFields(boolean includeEditableFields);

    public abstract boolean canAddFields(boolean includeEditableFields);

    public abstract boolean canRemoveFields(boolean includeEditableFields);
}
