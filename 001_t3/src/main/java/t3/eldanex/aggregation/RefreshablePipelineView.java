/*
 * Adapts a live cursor view to show aggregation results: it adds a refresh button, marks the view
 * refreshable and read-only, and draws grey borders around its panels. A refresh, whether from the
 * button or from perform, runs the supplied refreshAction when one was given. Key presses from the
 * toolbar, text editor, documents panel and page-size combo all reach handleKeyPressed. Its
 * bindings run the pipeline or append a stage through the aggregation composite.
 */
package t3.eldanex.aggregation;

import com.mongodb.client.MongoCursor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.docsview.DocsViewState;
import app.utils.docsview.KeyBindingMap;
import t3.utils.appprops.DisplayMode;
import t3.utils.codec.query.AggregateQuery;
import t3.utils.bookmarks.QueryHost;
import t3.utils.docsview.liveview.LiveCursorView;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.SwtHelper;

public class RefreshablePipelineView extends LiveCursorView {

    /**
     * Target of the keyboard shortcuts, used to run the pipeline and to add stages.
     */
    protected AggregationComposite actions;
    /**
     * May be null; in that case perform does nothing.
     */
    protected Runnable refreshAction;
    protected ToolItem refreshItem;
    protected KeyBindingMap keyBindings;
    
    public RefreshablePipelineView(Composite parent, AggregateQuery aggregateQuery, MongoCursor cursor, QueryHost queryHost,
            AggregationComposite actions, Runnable refreshAction, DisplayMode displayMode, int style) {
        super(parent, aggregateQuery, cursor, queryHost, displayMode, style);
        this.actions = actions;
        this.refreshAction = refreshAction;
        // Built after the superclass constructor returns, so the bindings refer to the actions
        // field already set above.
        keyBindings = createKeyBindings();
    }
    
    @Override
    protected void configureMenu(Menu menu, DocsViewState dvs) {
        // These flags are set before super.configureMenu so that the base menu is built from them.
        dvs.setRefreshable(true);
        dvs.setEditable(false);
        super.configureMenu(menu, dvs);
    }
    
    @Override
    protected void addNavItems() {
        // The refresh button goes in before the base navigation items and is followed by a spacer,
        // which is recorded with the other navigation separators.
        refreshItem = new ToolItem(topToolBar, SWT.PUSH);
        refreshItem.setImage(IconRegistry.getIcon(IconKey.Refresh));
        refreshItem.setToolTipText("Refresh");
        refreshItem.addSelectionListener(new RefreshSelectionListener(this));
        navSeparators.add(SwtHelper.createSpacerItem(topToolBar, SWT.PUSH));
        super.addNavItems();
    }

    @Override
    public void perform() {
        if (refreshAction != null) {
            refreshAction.run();
        }
    }
    
    @Override
    protected void afterInit() {
        
        // Specify the borders to be displayed for controls
        viewHolder.getDocsPanel().container.addPaintListener(e -> SwtHelper.drawControlBorder(e.gc, viewHolder.getDocsPanel().container, 
                Display.getDefault().getSystemColor(SWT.COLOR_GRAY), false, false, true, true));
        viewHolder.getToolbarPanel().container.addPaintListener(e -> SwtHelper.drawControlBorder(e.gc, viewHolder.getToolbarPanel().container, 
                Display.getDefault().getSystemColor(SWT.COLOR_GRAY), false, false, true, true));

        // Each of these widgets forwards its key presses to handleKeyPressed, so the shortcuts
        // work wherever focus sits inside the view.
        viewHolder.getToolbarPanel().getToolBar().addKeyListener(new ToolbarKeyListener(this));
        viewHolder.getTextPanel().getEditor().getTextViewer().getTextWidget().addKeyListener(new TextKeyListener(this));
        viewHolder.getDocsPanel().addKeyHandler(new DocsKeyListener(this));
        contentComposite.addPaintListener(e -> SwtHelper.drawControlBorder(e.gc, contentComposite, 
                Display.getDefault().getSystemColor(SWT.COLOR_GRAY), false, true, true, true));
        pageSizeCombo.addKeyListener(new PageSizeKeyListener(this));
    }
    
    @Override
    protected boolean showsTopBar() {
        return false;
    }

    protected void handleKeyPressed(KeyEvent event) {
        // When a binding handles the key, doit is cleared so the focused widget does not also act
        // on it.
        if (keyBindings.handle(event.keyCode, event.stateMask))
            event.doit = false; 
    }

    protected KeyBindingMap createKeyBindings() {
        KeyBindingMap kbs = new KeyBindingMap();
        // Execute the pipeline
        kbs.bindKey(SWT.F5).then(() -> { actions.runPipeline(); });
        // Add a stage at the end of the pipeline
        kbs.bindKeyCombo(SWT.MOD1 | SWT.SHIFT, 'n').then(() -> { actions.addStageAtEnd(); });
        return kbs;
    }
}
