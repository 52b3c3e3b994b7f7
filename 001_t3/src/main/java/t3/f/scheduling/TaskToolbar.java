/*
 * Composite holding the task toolbar: Save, Save As, a separator, Run, an optional run-selection
 * item and any caller-supplied entries, each wired to a package-private listener that calls the
 * TaskController. The shorter constructors chain to the last one, and those without a run label
 * use "Execute" with no selection item. When application properties are saved with the useServer3T
 * key among them, the ToolBar is disposed and rebuilt, because the runInMenu supplier fixes item
 * styles only at build time. Registered Runnable listeners are then told of the change.
 */
package t3.f.scheduling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.theming.Theme;
import t3.utils.appprops.AppProperties;
import t3.utils.appprops.PropertiesSavedListener;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.Platform;
import t3.utils.gui.icons.IconRegistry;

public class TaskToolbar extends Composite {
    
    /**
     * Package-private so the listener classes can call it.
     */
    final TaskController handler;
    /**
     * Read at build time to choose DROP_DOWN or PUSH for the run items, and again on each click to
     * decide whether to show the local/server menu; the shortest constructor supplies one that
     * returns false.
     */
    final Supplier<Boolean> runInMenu;
    private final List<Runnable> listeners = new ArrayList<>();
    private ToolBar toolBar;
    private ToolItem saveItem;
    private ToolItem saveAsItem;
    /**
     * Package-private because RunItemListener places its pop-up from this item's bounds.
     */
    ToolItem runItem;
    /**
     * Holds only the custom entries' items, not separators, so with entries [A, separator, B]
     * getTaskItem(1) returns B.
     */
    private List<ToolItem> taskItems;
    
    
    public TaskToolbar(Composite parent, int style, TaskController handler) {
        this(parent, style, handler, () -> false); 
    }
    
    public TaskToolbar(Composite parent, int style, TaskController handler, Supplier<Boolean> runInMenu) {
        this(parent, style, handler, runInMenu, Collections.emptyList()); 
    }

    public TaskToolbar(Composite parent, int style, TaskController handler, Supplier<Boolean> runInMenu, List<ToolbarEntry> customTasks) {
        this(parent, style, handler, "Execute", null, runInMenu, customTasks);
    }
    
    public TaskToolbar(Composite parent, int style, TaskController handler, String runName, String runSelectionName, Supplier<Boolean> runInMenu) {
        this(parent, style, handler, runName, runSelectionName, runInMenu, Collections.emptyList());
    }

    public TaskToolbar(Composite parent, int style, TaskController handler, String runName, String runSelectionName, Supplier<Boolean> runInMenu, List<ToolbarEntry> customTasks) {
        super(parent, style);
        this.handler = handler;
        this.runInMenu = runInMenu;
        
        setLayoutData(LayoutDataBuilder.swtDefaults().grab(false, false).indent(0, 5).create());
        setLayout(LayoutBuilder.fillDefaults().create());
        
        
        buildItems(runName, runSelectionName, customTasks);
        
        // The rebuild runs through runSyncOnDefaultDisplay because it touches widgets; disposal is
        // checked inside that block because the composite may already be gone when a save arrives.
        PropertiesSavedListener ul = (keys) -> SwtHelper.runSyncOnDefaultDisplay(() -> {
            if (keys.contains("useServer3T")) {
                if (isDisposed()) {
                    return;
                }
                // Disposing the ToolBar also disposes every ToolItem on it, so all items and their
                // listeners are recreated with the current runInMenu value.
                toolBar.dispose();
                taskItems.clear();
                buildItems(runName, runSelectionName, customTasks);                
                // layout() gives the new ToolBar its place in this composite; listeners run
                // afterwards, so they see the new items.
                layout();
                notifyListeners();
            }
        });
        // Registered with the AppProperties singleton and removed on dispose, so a disposed
        // toolbar leaves no save listener behind.
        AppProperties.getInstance().addSaveListener(ul);
        addDisposeListener((event) -> {
            AppProperties.getInstance().removeSaveListener(ul);
        });
    }

    private void buildItems(String runName, String runSelectionName, List<ToolbarEntry> customTasks) {
        // A new ToolBar is appended to this composite on every call, which is why the old one must
        // be disposed before a rebuild.
        toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        if (Platform.isMac()) {
            toolBar.setForeground(Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
        }
        toolBar.setLayoutData(LayoutDataBuilder.swtDefaults().create());
        
        saveItem = new ToolItem(toolBar, SWT.PUSH);
        saveItem.setImage(IconRegistry.getIcon(IconKey.Save));
        saveItem.setText("Save task");
        saveItem.setToolTipText("Save the current configuration as a Task to be executed later");
        saveItem.addSelectionListener(new SaveTaskListener(this));
        
        saveAsItem = new ToolItem(toolBar, SWT.PUSH);
        saveAsItem.setImage(IconRegistry.getIcon(IconKey.SaveAs));
        saveAsItem.setText("Save task as...");
        saveAsItem.setToolTipText("Save the current configuration as...");
        saveAsItem.addSelectionListener(new SaveAsTaskListener(this));
        
        new ToolItem(toolBar, SWT.SEPARATOR | SWT.VERTICAL);
        
        runItem = new ToolItem(toolBar, runInMenu.get() ? SWT.DROP_DOWN : SWT.PUSH);
        runItem.setImage(IconRegistry.getIcon(IconKey.Run));
        runItem.setToolTipText(runName);
        runItem.setText(runName);
        runItem.addSelectionListener(new RunItemListener(this, runName));
        
        taskItems = new ArrayList<>();
        
        // A null runSelectionName skips the item entirely; when it is created, the item is held
        // only by its RunSelectionListener, so setItemsEnabled leaves it as it is.
        if (runSelectionName != null) {
            ToolItem selItem = new ToolItem(toolBar, runInMenu.get() ? SWT.DROP_DOWN : SWT.PUSH);
            selItem.setImage(IconRegistry.getIcon(IconKey.RunSelection));
            selItem.setToolTipText(runSelectionName);
            selItem.setText(runSelectionName);
            selItem.addSelectionListener(new RunSelectionListener(this, runSelectionName, selItem));
        }
        
        for (ToolbarEntry tt : customTasks) {
            // Separator entries produce a vertical separator and are not added to taskItems.
            if (tt.separator) {
                new ToolItem(toolBar, SWT.SEPARATOR | SWT.VERTICAL);
                continue;
            }
            ToolItem ti = new ToolItem(toolBar, SWT.PUSH);
            ti.setText(tt.text);
            ti.setImage(tt.image);
            
            ti.addSelectionListener(new TaskItemListener(this, tt));
            
            taskItems.add(ti);
        }
    }

    public ToolItem getTaskItem(int index) {
        return taskItems.get(index);
    }

    public void setItemsEnabled(boolean b) {
        saveItem.setEnabled(b);
        saveAsItem.setEnabled(b);
        runItem.setEnabled(b);
        taskItems.forEach((ti) -> ti.setEnabled(b));
    }
    
    /**
     * Add listener that will be executed when items in the toolbar change.
     */
    public void addListener(Runnable listener) {
        listeners.add(listener);
    }
    
    /**
     * Remove previously set listener
     */
    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        // Iterates over a copy, so a listener may add or remove listeners while being notified.
        for (Runnable h : new ArrayList<>(listeners)) {
            h.run();
        }
    }

}
