/*
 * Shows a source picker as one row: a stacked label area, an optional drag-and-drop button and an
 * optional menu button, redrawn whenever its SourceModel notifies it. Three panels sit in a
 * StackLayout (server only; server and database; all three sections), and the model's labels
 * decide which one is on top. After each model change or resize, a refresh is queued. It fits the
 * server, database and collection texts into a width share set by the span fields, cutting
 * characters off until each fits. The section flags are read from the model once, and all panel
 * and width calculations rely on them staying fixed.
 */
package t3.utils.gui.picker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;

import t3.eldanex.actions.observer.MappingSource;
import t3.utils.Platform;
import t3.utils.TextUtils;
import app.utils.connman.MongoConnection;
import app.utils.gui.ColorUtils;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

public class PopupBox extends Composite implements MappingSource {
    /**
     * The picker's data and look; the constructor registers this box as its observer.
     */
    final SourceModel model;

    /**
     * Copies of the model's flags taken at construction; later changes in the model are not picked
     * up.
     */
    private final boolean showServer;
    private final boolean showDatabase;
    private final boolean showCollection;
    private final boolean allowDrop;
    private final boolean showMenu;

    private Composite serverDatabasePanel;
    private Composite serverPanel;
    private Composite fullPanel;
    private StackLayout stackLayout;
    private Button switchButton;
    private Composite dragPanel;
    private Composite contentPanel;
    private Composite stackHost;
    /**
     * Maps each stacked panel to the LabelSetBuilder holding its labels, so refreshLabels can find
     * the labels of whichever panel is on top.
     */
    private final Map panelGroups = new HashMap<>();
    /**
     * Set only when the model's createMenu returns a value; otherwise it stays null.
     */
    Menu menu;
    private Composite menuPanel;
    Button menuButton;
    /**
     * How many sections share the usable width when a label's maximum width is worked out.
     * refreshLabels divides by these, and updateSpans rewrites them whenever the top panel
     * changes.
     */
    private int serverSpan = 1;
    private int databaseSpan = 1;
    private int collectionSpan = 1;

    public PopupBox(Composite parent, SourceModel model) {
        super(parent, SWT.NONE);
        this.model = model;
        model.addObserver(this);
        this.showServer = model.showsServer();
        this.showDatabase = model.showsDatabase();
        this.showCollection = model.showsCollection();
        this.allowDrop = model.allowsDrop();
        // The menu flag fixes both the extra grid column and whether the menu panel exists; the
        // paint and width code below read menuPanel only when this is true.
        this.showMenu = model.hasMenu();
        setLayout(LayoutBuilder.swtDefaults().margins(0, 0).create());
        setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        buildContent();
    }

    /**
     * Builds the stacked label panels, the drag handle and the menu button.
     */
    private void buildContent() {
        // Builds, in order, the stack host, the optional drag panel and the optional menu panel,
        // which is also the order of their grid columns.
        contentPanel = new Composite(this, SWT.NONE);

        // One column for the stack host, plus one each for the drag and menu panels; with both
        // enabled, three columns.
        int columns = 1;
        if (allowDrop) {
            columns++;
        }
        if (showMenu) {
            columns++;
        }

        contentPanel.setLayout(LayoutBuilder.swtDefaults().extendedMargins(5, 5, 6, 6).numColumns(columns).equalWidth(false).margins(0, 0).create());
        contentPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(false, false).create());

        stackLayout = new StackLayout();
        stackHost = new Composite(contentPanel, SWT.NONE);
        stackHost.setLayout(stackLayout);
        stackHost.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).create());

        // All three layers are built up front and only the top one is swapped later; each build
        // also stores its builder in panelGroups.
        buildFullPanel(stackHost);
        buildServerDatabasePanel(stackHost);
        buildServerPanel(stackHost);

        // Seed initial state from the model.
        if (model.getPrimaryLabel() == null) {
            // Here a missing primary label selects the server layer, whatever the secondary label
            // holds.
            stackLayout.topControl = serverPanel;
        } else if (model.getSecondaryLabel() == null) {
            stackLayout.topControl = serverDatabasePanel;
        } else {
            stackLayout.topControl = fullPanel;
        }

        // Re-layout so only the active stack layer is visible.
        stackHost.layout();

        if (allowDrop) {
            buildDragPanel(contentPanel);
        }

        if (model.hasMenu()) {
            // createMenu is given stackHost as parent, and a present value is cast to Menu.
            // attachMenu runs after the three layers exist, so all their labels receive the menu.
            model.createMenu(stackHost).ifPresentOrElse(m -> {
                menu = (Menu) m;
                attachMenu(stackHost);
            }, () -> menu = null);

            // The menu panel is built whenever the model has a menu, even when createMenu returned
            // nothing.
            buildMenuPanel(contentPanel);
        }

        updateTooltip();
        updateSpans();

        // A resize only queues a refresh, since the label widths are derived from the new bounds.
        addListener(SWT.Resize, event -> scheduleRefresh());

        if (allowDrop) {
            // Draws a dashed rounded frame around the row. This runs only with drop enabled, so
            // dragPanel exists here.
            contentPanel.addPaintListener(event -> {
                int width = contentPanel.getSize().x;
                int height = contentPanel.getSize().y;

                int rad = SwtHelper.scaleX(1);
                GC gc = event.gc;
                gc.setAntialias(SWT.ON);
                gc.setLineStyle(SWT.LINE_DASH);
                gc.setForeground(Theme.getColor("links", ColorUtils.rgb(68, 128, 234)));

                // fillRectangle uses the GC background, clearing the panel before the frame is
                // drawn over it.
                gc.fillRectangle(0, 0, width, height);

                int lineStyle = SWT.LINE_CUSTOM;
                int lineWidth = gc.getLineWidth();
                int capStyle = SWT.CAP_FLAT;
                int joinStyle = SWT.JOIN_MITER;
                int dashLengthA = 5;
                int dashLengthB = 3;
                float dashOffset = 0.0f;
                float stroke = 10.0f;

                // These attributes replace the LINE_DASH set above with a custom dash of 5 on and
                // 3 off; the last argument is the miter limit.
                gc.setLineAttributes(new LineAttributes(
                    lineWidth, capStyle, joinStyle, lineStyle,
                    new float[] {dashLengthA, dashLengthB}, dashOffset, stroke));

                // The frame is as wide as the visible layer plus the drag panel, plus the menu
                // panel and 10 scaled pixels when a menu is shown, plus 16 scaled pixels. It
                // starts 5 scaled pixels down and is 10 pixels shorter than the panel.
                gc.drawRoundRectangle(
                    SwtHelper.scaleX(1), SwtHelper.scaleY(5),
                    stackLayout.topControl.getBounds().width
                        + dragPanel.getBounds().width
                        + (showMenu ? menuPanel.getBounds().width + SwtHelper.scaleX(10) : 0)
                        + SwtHelper.scaleX(8 + 6 + 1 + 1),
                    height - 10,
                    rad, rad);
            });
        }

        if (allowDrop) {
            // Drops onto the label stack accept only plain text, as move, copy or default; the
            // listener is handed model::handleDrop as its consumer.
            DropTarget dropTarget = new DropTarget(stackHost, DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_DEFAULT);
            dropTarget.setTransfer(new Transfer[] {
                TextTransfer.getInstance()
            });

            dropTarget.addDropListener(new ColorApplier(this, stackHost, (Consumer<List>) model::handleDrop));
        }

        // Schedule a full label refresh.
        scheduleRefresh();
    }

    private void buildMenuPanel(Composite parent) {
        menuPanel = new Composite(parent, SWT.NONE);
        menuPanel.setLayout(LayoutBuilder.fillDefaults().spacing(0, 0).extendedMargins(0, 0, 0, 0).margins(0, 0).create());
        menuPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(false, false).create());

        menuButton = new Button(menuPanel, SWT.FLAT);
        menuButton.setLayoutData(LayoutDataBuilder.fillDefaults().grab(false, false).align(SWT.LEFT, SWT.CENTER).create());
        // Text and image give the button its natural size; the paint listener below covers the
        // whole area and draws its own bar and icon.
        menuButton.setText("| ");
        menuButton.setImage(IconRegistry.getIcon(IconKey.ExpandDown));

        menuButton.addPaintListener(event -> {
            GC gc = event.gc;
            int offset = SwtHelper.scaleY(5);
            // Fills the area with the parent's background over the native drawing, then draws the
            // bar in gray and the ExpandDown icon just right of it, both 5 scaled pixels down.
            gc.setBackground(getParent().getBackground());
            gc.fillRectangle(event.x, event.y, event.width, event.height);
            String bar = "| ";
            Image image = IconRegistry.getIcon(IconKey.ExpandDown);
            gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
            gc.drawText(bar, 0, offset);
            gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
            gc.drawImage(image, gc.textExtent(bar).x, offset);
            // Each paint resets the menu panel's width hint to the bar width plus the icon width,
            // and lays the panel out again.
            GridData layoutData = (GridData) menuPanel.getLayoutData();
            layoutData.widthHint = gc.textExtent(bar).x + image.getBounds().width;
            menuPanel.layout();
        });

        // Selection is handled by ShowPopupListener, which is given this box.
        menuButton.addSelectionListener(new ShowPopupListener(this));
    }

    /**
     * Recurses through every descendant of parent, but parent itself gets no menu; a child
     * composite is given the menu before its own children are.
     */
    private void attachMenu(Composite parent) {
        Arrays.stream(parent.getChildren()).forEach(child -> {
            child.setMenu(menu);
            if (child instanceof Composite) {
                attachMenu((Composite) child);
            }
        });
    }

    private void buildDragPanel(Composite parent) {
        dragPanel = new Composite(parent, SWT.NONE);

        dragPanel.setLayout(LayoutBuilder.fillDefaults().spacing(0, 0).spacing(0, 0).margins(0, 0).create());

        dragPanel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).indent(0, 0).create());

        switchButton = new Button(dragPanel, SWT.FLAT);
        switchButton.setLayoutData(LayoutDataBuilder.fillDefaults().grab(false, false).align(SWT.LEFT, SWT.CENTER).create());
        // The image and text come from the model, with the blank image while no connection is set.
        updateSwitchButton();

        switchButton.addPaintListener(event -> {
            GC gc = event.gc;
            // offset is 2 scaled pixels on Windows and 5 elsewhere, and the gaps below use twice
            // as many offsets on Windows. Example at scale 1: on Windows the icon is at bar width
            // + 4 and the text at bar width + icon width + 8; elsewhere at bar width + 5 and bar
            // width + icon width + 10.
            int offset = Platform.isWindows() ? SwtHelper.scaleX(2) : SwtHelper.scaleX(5);
            gc.setBackground(getParent().getBackground());
            gc.fillRectangle(event.x, event.y, event.width, event.height);
            String bar = "|";
            String text = switchButton.getText();
            Image image = switchButton.getImage();
            gc.setForeground(Theme.getColor("links", ColorUtils.rgb(68, 128, 234)));
            // The vertical position centres the bar's text height in the paint area; the icon
            // reuses the bar's height for its top.
            gc.drawString(bar, 0, (event.height - event.gc.textExtent(bar).y) / 2);
            gc.drawImage(image, (gc.textExtent(bar).x + (Platform.isWindows() ? 2 * offset : offset)), (event.height - event.gc.textExtent(bar).y) / 2);
            gc.drawString(text, (gc.textExtent(bar).x + image.getBounds().width + (Platform.isWindows() ? 4 * offset : 2 * offset)), (event.height - event.gc.textExtent(text).y) / 2);
        });

        // Selection is handled by DismissPopupListener, which is given this box.
        switchButton.addSelectionListener(new DismissPopupListener(this));
    }

    private void buildServerPanel(Composite parent) {
        serverPanel = new Composite(parent, SWT.NONE);
        LabelSetBuilder builder = new LabelSetBuilder();

        // Only server labels are added here, but the column count covers every shown section. So
        // with all three shown the grid has 8 columns, and the two labels fill the first two.
        int columnCount = 0;

        if (showServer) {
            columnCount++;
        }

        if (showDatabase) {
            columnCount++;
        }

        if (showCollection) {
            columnCount++;
        }

        // 3n-1 columns: an icon and a name for each of n sections, plus an arrow between
        // neighbours. For example, 3 sections give 2*3+2 = 8.
        serverPanel.setLayout(LayoutBuilder.swtDefaults().numColumns(3 * columnCount - 1).equalWidth(false).extendedMargins(5, 1, 0, 0).spacing(5, 0).create());

        serverPanel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());

        if (showServer) {
            Label iconLabel = new Label(serverPanel, SWT.NONE);
            iconLabel.setImage(IconRegistry.getIcon(IconKey.Server));
            Label titleLabel = new Label(serverPanel, SWT.NONE);
            titleLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
            // The server icon is stored as the title label and the server name as the subtitle;
            // refreshLabels writes only the subtitle.
            builder.setTitleLabel(iconLabel);
            builder.setSubtitleLabel(titleLabel);
        }

        panelGroups.put(serverPanel, builder);
    }

    private void buildFullPanel(Composite parent) {
        fullPanel = new Composite(parent, SWT.NONE);
        LabelSetBuilder builder = new LabelSetBuilder();
        int columnCount = 0;

        if (showServer) {
            columnCount++;
        }

        if (showDatabase) {
            columnCount++;
        }

        if (showCollection) {
            columnCount++;
        }

        fullPanel.setLayout(LayoutBuilder.swtDefaults().numColumns(3 * columnCount - 1).equalWidth(false).extendedMargins(5, 1, 0, 0).spacing(5, 0).create());

        fullPanel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());

        Label detailLabel;

        if (showServer) {
            Label iconLabel = new Label(fullPanel, SWT.NONE);
            iconLabel.setImage(IconRegistry.getIcon(IconKey.Server));
            Label titleLabel = new Label(fullPanel, SWT.NONE);
            titleLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
            builder.setTitleLabel(iconLabel);
            builder.setSubtitleLabel(titleLabel);
        }

        // detailLabel ends up as the last arrow created: the one before the collection when the
        // collection has a neighbour, otherwise the one before the database, or null when there is
        // none.
        detailLabel = null;

        if (showDatabase) {
            if (showServer) {
                detailLabel = new Label(fullPanel, SWT.NONE);
                detailLabel.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).create());
                detailLabel.setImage(IconRegistry.getIcon(IconKey.ExpandRight));
            }

            Label iconLabel = new Label(fullPanel, SWT.NONE);
            iconLabel.setImage(IconRegistry.getIcon(IconKey.Database));
            Label titleLabel = new Label(fullPanel, SWT.NONE);
            titleLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
            // The database icon and name go in as the value and hint labels.
            builder.setValueLabel(iconLabel);
            builder.setHintLabel(titleLabel);
        }

        if (showCollection) {
            if (showDatabase || showServer) {
                detailLabel = new Label(fullPanel, SWT.NONE);
                detailLabel.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).create());
                detailLabel.setImage(IconRegistry.getIcon(IconKey.ExpandRight));
            }

            Label iconLabel = new Label(fullPanel, SWT.NONE);
            iconLabel.setImage(IconRegistry.getIcon(IconKey.Collection));
            Label titleLabel = new Label(fullPanel, SWT.NONE);
            titleLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
            // The collection icon and name go in as the status and footer labels.
            builder.setStatusLabel(iconLabel);
            builder.setFooterLabel(titleLabel);
        }

        // The builder keeps only this one arrow; an earlier arrow stays in the panel but is not
        // stored.
        builder.setDetailLabel(detailLabel);

        panelGroups.put(fullPanel, builder);
    }

    private void buildServerDatabasePanel(Composite parent) {
        serverDatabasePanel = new Composite(parent, SWT.NONE);
        LabelSetBuilder builder = new LabelSetBuilder();
        // The collection flag is not counted, since this layer never shows a collection.
        int columnCount = 0;

        if (showServer) {
            columnCount++;
        }

        if (showDatabase) {
            columnCount++;
        }

        serverDatabasePanel.setLayout(LayoutBuilder.swtDefaults().numColumns(3 * columnCount - 1).equalWidth(false).extendedMargins(5, 1, 0, 0).spacing(5, 0).create());

        serverDatabasePanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(false, false).create());

        Label detailLabel;

        if (showServer) {
            Label iconLabel = new Label(serverDatabasePanel, SWT.NONE);
            iconLabel.setImage(IconRegistry.getIcon(IconKey.Server));
            Label titleLabel = new Label(serverDatabasePanel, SWT.NONE);
            titleLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
            builder.setTitleLabel(iconLabel);
            builder.setSubtitleLabel(titleLabel);
        }

        if (showDatabase) {
            if (showServer) {
                detailLabel = new Label(serverDatabasePanel, SWT.NONE);
                detailLabel.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).create());
                detailLabel.setImage(IconRegistry.getIcon(IconKey.ExpandRight));
                // The arrow is stored only when both sections appear; with the server hidden there
                // is no arrow and no detail label.
                builder.setDetailLabel(detailLabel);
            }

            Label iconLabel = new Label(serverDatabasePanel, SWT.NONE);
            iconLabel.setImage(IconRegistry.getIcon(IconKey.Database));
            Label titleLabel = new Label(serverDatabasePanel, SWT.NONE);
            titleLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
            builder.setValueLabel(iconLabel);
            builder.setHintLabel(titleLabel);
        }

        panelGroups.put(serverDatabasePanel, builder);
    }

    private void scheduleRefresh() {
        // Defers refreshLabels through SwtHelper.asyncExecIfAlive, passing this box along.
        SwtHelper.asyncExecIfAlive(this, this::refreshLabels);
    }

    private synchronized void refreshLabels() {
        MongoConnection connection = model.getConnection();
        GridData layoutData = (GridData) contentPanel.getLayoutData();
        // The content panel is hinted to the box's own width and laid out even with no connection,
        // so the row follows resizes before any source is chosen.
        layoutData.widthHint = getBounds().width;

        layout();

        updateLayoutWidth();

        // With no connection, the labels keep whatever text they had; only the widths above are
        // refreshed.
        if (connection == null) {
            return;
        }

        // modifier collects the width of the arrow before a section, so that width is taken out of
        // each label's allowance.
        int modifier = 0;

        Label subtitleLabel = null;
        Label labelCandidate = null;
        Label footerLabel = null;

        Composite top = (Composite) stackLayout.topControl;
        // Every layer was put in panelGroups when it was built, so the lookup finds a builder for
        // the visible one.
        LabelSetBuilder builder = (LabelSetBuilder) panelGroups.get(top);

        Optional subtitle = builder.getSubtitleLabel();

        if (subtitle.isPresent()) {
            subtitleLabel = (Label) subtitle.get();
        }

        Optional hint = builder.getHintLabel();
        Optional detail = builder.getDetailLabel();

        if (hint.isPresent()) {
            labelCandidate = (Label) hint.get();

            // The arrow counts for the database only when the server is shown, since otherwise
            // nothing comes before the database.
            if (detail.isPresent() && showServer) {
                modifier += ((Label) detail.get()).getBounds().width;
            }
        }

        Optional footer = builder.getFooterLabel();

        if (footer.isPresent()) {
            footerLabel = (Label) footer.get();

            // For the collection, the arrow counts when either the server or the database comes
            // before it.
            if (detail.isPresent() && (showServer || showDatabase)) {
                modifier += ((Label) detail.get()).getBounds().width;
            }
        }

        if (showServer && subtitleLabel != null) {
            GC gc = new GC(subtitleLabel);

            try {
                GridLayout layout = (GridLayout) contentPanel.getLayout();
                String fullHost = connection.getConnectionInfo().describe();
                int fullWidth = gc.textExtent(fullHost).x;
                // Allowance: the width left after the drag and menu panels, divided by the span,
                // minus margins, spacing and the arrow width. Example: a width of 600 with an 80
                // drag panel and a 40 menu panel, over span 3, gives 160 before those
                // subtractions.
                int maxWidth = (contentPanel.getBounds().width - (allowDrop ? dragPanel.getBounds().width : 0) - (showMenu ? menuPanel.getBounds().width : 0)) / serverSpan - 2 * layout.marginWidth - layout.marginLeft - layout.marginRight - layout.horizontalSpacing - modifier;

                if (fullWidth > maxWidth) {
                    int i = 0;
                    String shortHost = TextUtils.truncate(fullHost, fullHost.length() - i);
                    int textWidth = gc.textExtent(shortHost).x;

                    // Stops once the text is at least 2 pixels inside the allowance, matching the
                    // 2 pixels added to the width hint, or once i reaches the text length, so the
                    // loop ends even when nothing fits.
                    while (textWidth > maxWidth - 2 && i < fullHost.length()) {
                        shortHost = TextUtils.truncate(fullHost, fullHost.length() - ++i);
                        textWidth = gc.textExtent(shortHost).x;
                    }

                    subtitleLabel.setText(shortHost);
                    GridData subData = (GridData) subtitleLabel.getLayoutData();
                    subData.widthHint = gc.textExtent(shortHost).x + 2;
                } else {
                    subtitleLabel.setText(fullHost);
                    GridData subData = (GridData) subtitleLabel.getLayoutData();
                    subData.widthHint = gc.textExtent(fullHost).x + 2;
                }

                updateLayoutWidth();

            } finally {
                // Each GC holds a native resource, so it is disposed in finally even if a
                // measurement throws.
                gc.dispose();
            }
        }

        if (showDatabase && labelCandidate != null) {
            GC gc = new GC(labelCandidate);
            // The database text is the model's primary label passed through TextUtils.displayText,
            // not a value taken from the connection.
            String fullDb = TextUtils.displayText(model.getPrimaryLabel());

            try {
                GridLayout layout = (GridLayout) contentPanel.getLayout();
                // Same allowance as for the server, but divided by databaseSpan; a zero span only
                // belongs to a hidden section, whose block here is skipped.
                int dbMaxWidth = (contentPanel.getBounds().width - (allowDrop ? dragPanel.getBounds().width : 0) - (showMenu ? menuPanel.getBounds().width : 0)) / databaseSpan - 2 * layout.marginWidth - layout.marginLeft - layout.marginRight - layout.horizontalSpacing - modifier;

                if (gc.textExtent(fullDb).x > dbMaxWidth) {
                    int i = 0;
                    String shortDb = TextUtils.truncate(fullDb, fullDb.length() - i);
                    int textWidth = gc.textExtent(shortDb).x;

                    while (textWidth > dbMaxWidth - 2 && i < fullDb.length()) {
                        shortDb = TextUtils.truncate(fullDb, fullDb.length() - ++i);
                        textWidth = gc.textExtent(shortDb).x;
                    }

                    labelCandidate.setText(shortDb);
                    GridData dbData = (GridData) labelCandidate.getLayoutData();
                    dbData.widthHint = gc.textExtent(shortDb).x + 2;
                } else {
                    labelCandidate.setText(fullDb);
                    GridData dbData = (GridData) labelCandidate.getLayoutData();
                    dbData.widthHint = gc.textExtent(fullDb).x + 2;
                }

            } finally {
                gc.dispose();
            }
        }

        if (showCollection && footerLabel != null) {
            GC gc = new GC(footerLabel);
            // The collection text is the secondary label, handled the same way with
            // collectionSpan.
            String fullColl = TextUtils.displayText(model.getSecondaryLabel());

            try {
                GridLayout layout = (GridLayout) contentPanel.getLayout();
                int collMaxWidth = (contentPanel.getBounds().width - (allowDrop ? dragPanel.getBounds().width : 0) - (showMenu ? menuPanel.getBounds().width : 0)) / collectionSpan - 2 * layout.marginWidth - layout.marginLeft - layout.marginRight - layout.horizontalSpacing - modifier;

                if (gc.textExtent(fullColl).x > collMaxWidth) {
                    int i = 0;
                    String shortColl = TextUtils.truncate(fullColl, fullColl.length() - i);
                    int textWidth = gc.textExtent(shortColl).x;

                    while (textWidth > collMaxWidth - 2 && i < fullColl.length()) {
                        shortColl = TextUtils.truncate(fullColl, fullColl.length() - ++i);
                        textWidth = gc.textExtent(shortColl).x;
                    }

                    footerLabel.setText(shortColl);
                    GridData collData = (GridData) footerLabel.getLayoutData();
                    collData.widthHint = gc.textExtent(shortColl).x + 2;
                } else {
                    footerLabel.setText(fullColl);
                    GridData collData = (GridData) footerLabel.getLayoutData();
                    collData.widthHint = gc.textExtent(fullColl).x + 2;
                }

            } finally {
                gc.dispose();
            }
        }

        // Once the texts change, the visible layer is laid out again, every child repainted, and
        // the stack width and whole row recomputed.
        top.layout(true, true);

        Arrays.stream(getChildren()).forEach(Control::redraw);

        updateLayoutWidth();

        contentPanel.layout(true, true);
        layout();
    }

    @Override
    public void onChanged(Object changedObject) {
        // Only SourceModel notifications are handled; any other changed object is ignored.
        if (!(changedObject instanceof SourceModel)) {
            return;
        }

        SourceModel changedModel = (SourceModel) changedObject;

        if (allowDrop) {
            // The switch button exists only with drop enabled.
            updateSwitchButton();
        }

        // The layer is chosen from the changed model: no primary label gives the server layer,
        // otherwise the server and database layer. Any secondary label then moves it to the full
        // layer, even with no primary label.
        if (changedModel.getPrimaryLabel() == null) {
            stackLayout.topControl = serverPanel;
        } else {
            stackLayout.topControl = serverDatabasePanel;
        }

        if (changedModel.getSecondaryLabel() != null) {
            stackLayout.topControl = fullPanel;
        }

        // Spans are updated only after topControl is set, since they depend on it;
        // stackHost.layout then shows the new layer before the refresh is queued.
        updateSpans();
        updateTooltip();
        stackHost.layout();

        scheduleRefresh();
    }

    private void updateSwitchButton() {
        // With no connection the button is blanked and given the select look; with one it gets the
        // change look.
        if (model.getConnection() == null) {
            model.applyBlankImage(switchButton);
            model.initButton(switchButton);
        } else {
            model.prepareButton(switchButton);
            model.updateButton(switchButton);
        }
    }

    private void updateLayoutWidth() {
        // Hints the stack host to the right edge of the visible layer's last child, so the stack
        // is as wide as its content rather than its widest layer; an empty layer keeps the
        // previous hint.
        Control[] topControlChildren = ((Composite) stackLayout.topControl).getChildren();

        if (topControlChildren.length > 0) {
            Control lastControl = topControlChildren[topControlChildren.length - 1];
            GridData stackData = (GridData) stackHost.getLayoutData();
            stackData.widthHint = lastControl.getBounds().x + lastControl.getBounds().width;
        }

        contentPanel.layout(true, true);
    }

    private void updateSpans() {
        // Returns with the spans unchanged if called before the stack layout exists.
        if (stackLayout == null) {
            return;
        }

        // Full layer: each shown section's span is the number of shown sections, e.g. 3 when all
        // three are shown, 2 when two are, and a hidden section gets 0.
        if (stackLayout.topControl == fullPanel) {
            if (showServer && showDatabase && showCollection) {
                serverSpan = 3;
                databaseSpan = 3;
                collectionSpan = 3;
            } else if (showServer && showDatabase) {
                serverSpan = 2;
                databaseSpan = 2;
                collectionSpan = 0;
            } else if (showServer && showCollection) {
                serverSpan = 2;
                databaseSpan = 0;
                collectionSpan = 2;
            } else if (showDatabase && showCollection) {
                serverSpan = 0;
                databaseSpan = 2;
                collectionSpan = 2;
            } else {
                serverSpan = showServer ? 1 : 0;
                databaseSpan = showDatabase ? 1 : 0;
                collectionSpan = showCollection ? 1 : 0;
            }
        } else if (stackLayout.topControl == serverDatabasePanel) {
            // Server and database layer: the spans are 2 when both sections are shown and 1 for a
            // lone section; the collection never appears here.
            if (showServer) {
                serverSpan = showDatabase ? 2 : 1;
                databaseSpan = showDatabase ? 2 : 0;
            } else {
                serverSpan = 0;
                databaseSpan = showDatabase ? 1 : 0;
            }

            collectionSpan = 0;
        } else if (stackLayout.topControl == serverPanel) {
            // Server layer: the server span is 1, while the database span still follows the
            // database flag.
            if (showServer) {
                serverSpan = 1;
                databaseSpan = showDatabase ? 2 : 0;
            } else {
                serverSpan = 0;
                databaseSpan = showDatabase ? 1 : 0;
            }

            collectionSpan = 0;
        }
    }

    private void updateTooltip() {
        updateTooltips(contentPanel);
    }

    /**
     * Builds the tooltip text again for each control it visits, applies it to that control, then
     * recurses into its children.
     */
    private void updateTooltips(Control control) {
        String separator = " > ";
        String lineSeparator = System.getProperty("line.separator");
        StringBuilder builder = new StringBuilder();

        if (allowDrop) {
            // The drop hint appears only when drop is enabled; the current source follows on a new
            // line.
            builder.append("Click here to change source or drag and drop from the connection tree. ");
        }

        builder.append(lineSeparator).append("Current source: ");
        MongoConnection connection = model.getConnection();

        // No tooltip is set when the connection, primary label or secondary label is missing, and
        // the control and its children keep their previous tooltips. Example of a full text: the
        // drop hint, a new line, then "Current source: " with the host description, " > sales" and
        // " > orders".
        if (connection == null) {
            return;
        }

        builder.append(connection.getConnectionInfo().describe());
        String primaryLabel = model.getPrimaryLabel();

        if (primaryLabel == null) {
            return;
        }

        builder.append(" > ").append(primaryLabel);
        String secondaryLabel = model.getSecondaryLabel();

        if (secondaryLabel == null) {
            return;
        }

        builder.append(" > ").append(secondaryLabel);
        control.setToolTipText(builder.toString());

        if (control instanceof Composite) {
            Arrays.stream(((Composite) control).getChildren()).forEach(child -> {
                if (child != null) {
                    updateTooltips(child);
                }
            });
        }
    }
}
