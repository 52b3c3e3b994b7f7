package app.utils.docsview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

/**
 * Composite with a one-column layout: a toolbar row on top and a content area below that grabs the
 * remaining space.
 */
public class ToolbarPanel extends Composite {

    protected Composite contentArea;
    protected Composite toolBarArea;
    protected ToolBar toolBar;

    /**
     * Creates a new instance.
     * @param parent The parent for this ToolBarPanel
     * @param initContent Initialize the content area if true. Set to false so that initContent() can be overridden
     */
    protected ToolbarPanel(Composite parent, boolean initContent) {
        // The toolbar row is created before the content area so that it sits above it in the
        // single-column grid.
        super(parent, SWT.NONE);

        // panel layout
        setLayout(LayoutBuilder.fillDefaults()
                .numColumns(1)
                .equalWidth(false)
                .margins(0, 0)
                .spacing(0, 0)
                .extendedMargins(0, 0, 0, 0)
                .create());

        // createToolbarArea calls the overridable addToolItems while the superclass constructor is
        // still running, so subclass fields are not yet initialized at that point.
        createToolbarArea(this);

        // create the content area for the derived classes
        contentArea = new Composite(this, SWT.NONE);
        contentArea.setLayoutData(LayoutDataBuilder
                .fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .span(1, 1)
                .grab(true, true)
                .create());

        // Subclasses that pass false build their content later, once their own fields exist.
        if (initContent) {
            initContent();
        }
    }

    public ToolbarPanel(Composite parent) {
        this(parent, true);
    }

    /**
     * Builds the toolbar row with an eight-column grid and then lets subclasses add tool items.
     */
    protected void createToolbarArea(Composite parent) {

        toolBarArea = new Composite(parent, SWT.NONE);
        toolBarArea.setLayout(LayoutBuilder.fillDefaults()
                .numColumns(8)
                .equalWidth(false)
                .margins(5, 0)
                .spacing(0, 0)
                .extendedMargins(5, 5, 5, 5)
                .create());

        toolBarArea.setLayoutData(LayoutDataBuilder
                .fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .span(1, 1)
                .grab(true, false)
                .create());

        // tool bar
        toolBar = new ToolBar(toolBarArea, SWT.FLAT);
        toolBar.setLayoutData(LayoutDataBuilder
                .fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(false, false)
                .create());

        // add toolbar items
        addToolItems();
    }

    /**
     * This method should be overridden to fill the content area when the constructor was asked to do so.
     */
    protected void initContent() {
    }

    /**
     * This method should be overridden by descendants to add tool items to the tool bar.
     */
    protected void addToolItems() {
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);

        // Each child may not exist yet or may already be disposed, because this can run during
        // construction or teardown.
        if (!SwtHelper.isWidgetNullOrDisposed(toolBarArea)) {
            toolBarArea.setBackground(color);
        }
        if (!SwtHelper.isWidgetNullOrDisposed(toolBar)) {
            toolBar.setBackground(color);
        }
        if (!SwtHelper.isWidgetNullOrDisposed(contentArea)) {
            contentArea.setBackground(color);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // toolBar is not null-checked here, so this must only be called after construction.
        toolBar.setEnabled(enabled);
    }

    /**
     * May be overridden by derived classes in order to perform actions before a tool item action is executed.
     */
    public void prepareAction() {
    }
}
