/*
 * Hosts the shell's visual query builder in a bordered panel: a collection row with a combo and
 * Hide button sits above a QueryBuilder holding query, projection, sort, skip and limit. Each
 * builder change runs notifyQueryChanged, which sends a db.getCollection(...).find(...) string to
 * the insertQuery callback; buildShellQuery gives a width-aware form of the same command.
 * refreshQuery clears field names and starts a CollectionNameLoader thread on the combo text, and
 * onFieldNamesLoaded refreshes the groups afterwards. Instances come from create, which first
 * tries to restore a saved page.
 */
package t3.eldanex.shell;

import java.util.Collection;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

import t3.utils.mongo.schema.CachingShellMetadataSource;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.mongodb.filter.QueryBuilder;
import t3.utils.Platform;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.json.mongo.MongoShellParser;
import t3.utils.json.DocumentParseException;
import t3.utils.codec.query.CollectionView;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;

public final class QueryBuilderComposite extends Composite implements ArchiveImportPage {
    /**
     * Built after buildCollectionRow, so in the one-column layout it sits below the collection
     * row.
     */
    final QueryBuilder queryPanel;
    /**
     * Bumped by each refreshQuery; volatile, so a new count written on the UI thread is seen by
     * other threads reading it.
     */
    volatile int revision = 0;
    Combo collectionCombo;
    private Consumer<String> queryCallback;
    Runnable hideCallback;
    Supplier<CachingShellMetadataSource> schemaSupplier;
    String queryText;
    String collectionName;
    /**
     * Name given to setPendingCollection, shown in the combo while collectionName stays at
     * unknown.
     */
    String pendingCollectionName;
    /**
     * Spaces per indentation level in buildShellQuery; 0 until setIndentWidth is called, which
     * gives no indent spaces.
     */
    private int indentWidth;
    private static final String BUILDER_ID = "IntelliShellQueryBuilder";

    /**
     * Packs the arguments under their names and tries ArchiveImportPage.restore first; only when
     * that returns null is a new page built and initialize run, so a restored page skips
     * initialize.
     */
    public static QueryBuilderComposite create(Composite parent,
                                               Supplier schemaScannerSupplier,
                                               Runnable runQueryCallback,
                                               Consumer<String> setQueryCollection,
                                               Consumer<String> insertQuery,
                                               Runnable hideQueryBuilder) {
        StateParams stateParams = new StateParams("parent", parent, "schemaScannerSupplier", schemaScannerSupplier, "runQueryCallback", runQueryCallback, "setQueryCollection", setQueryCollection, "insertQuery", insertQuery, "hideQueryBuilder", hideQueryBuilder);
        QueryBuilderComposite result = ArchiveImportPage.restore(QueryBuilderComposite.class, stateParams);
        if (result == null) {
            result = new QueryBuilderComposite(parent, schemaScannerSupplier, runQueryCallback, setQueryCollection, insertQuery, hideQueryBuilder);
            result.initialize();
        }
        return result;
    }

    /**
     * buildCollectionRow must run before QueryBuilder.create: it creates collectionCombo, which
     * the listeners added at the end need, and it places the collection row first in the layout.
     */
    private QueryBuilderComposite(Composite parent, Supplier schemaScannerSupplier, Runnable runQueryCallback, Consumer<String> setQueryCollection, Consumer<String> insertQuery, Runnable hideQueryBuilder) {
        super(parent, SWT.BORDER);
        this.setLayout(LayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).extendedMargins(0, 0, 0, 0).margins(0, 0).spacing(5, 0).create());
        this.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        this.buildCollectionRow();
        // The three Consumer callbacks ignore their argument and just rebuild the query text; the
        // Runnable rebuilds it and then runs runQueryCallback, so the query runs on current text.
        this.queryPanel = QueryBuilder.create(this, (Consumer<String>) s -> this.notifyQueryChanged(), (Consumer<String>) s -> this.notifyQueryChanged(), (Consumer<String>) s -> this.notifyQueryChanged(), () -> {
            this.notifyQueryChanged();
            runQueryCallback.run();
        });
        this.schemaSupplier = schemaScannerSupplier;
        this.queryCallback = insertQuery;
        this.hideCallback = hideQueryBuilder;
        // The combo ends up with two selection listeners, UpdateSelectionListener from
        // buildCollectionRow and this one, plus TextFocusLostHandler.
        this.collectionCombo.addSelectionListener(new CollectionSelectionListener(this, setQueryCollection));
        this.collectionCombo.addFocusListener(new TextFocusLostHandler(this));
    }

    /**
     * Restore path: rebuilds from the same named parameters held in params, then calls
     * restoreBaseState; initialize is not called here.
     */
    QueryBuilderComposite(IntelliShellBuilderFactory factory, StateParams params) {
        this((Composite) params.get("parent"), (Supplier) params.get("schemaScannerSupplier"), (Runnable) params.get("runQueryCallback"), (Consumer) params.get("setQueryCollection"), (Consumer) params.get("insertQuery"), (Runnable) params.get("hideQueryBuilder"));
        this.restoreBaseState();
    }

    private void buildCollectionRow() {
        Composite collectionPanel = new Composite(this, SWT.NONE);
        collectionPanel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
        collectionPanel.setLayout(LayoutBuilder.swtDefaults().numColumns(4).margins(5, 5).create());
        Label collectionLabel = new Label(collectionPanel, SWT.NONE);
        collectionLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).create());
        collectionLabel.setText("Collection:");
        this.collectionCombo = (Combo) WidgetFactory.COMBO.create(collectionPanel);
        this.collectionCombo.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        this.collectionCombo.addSelectionListener(new UpdateSelectionListener(this));
        this.bindStateKey(this.collectionCombo, "comboCollections");
        Button hideButton = new Button(collectionPanel, SWT.PUSH);
        hideButton.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
        hideButton.setText("Hide");
        hideButton.addSelectionListener(new HideBuilderListener(this));
    }

    public void setQueryEnabled(boolean enabled) {
        this.queryPanel.clearAll(enabled);
    }

    public void resetQuery() {
        this.queryPanel.showGroups();
    }

    public void setFields(List fields) {
        this.queryPanel.showProblems(fields);
    }

    public void setSchemaSource(CollectionView schemaSource) {
        this.queryPanel.loadQuery(schemaSource);
    }

    /**
     * Null clears the combo and returns early, without restoring the saved combo text.
     */
    public void setCollections(Collection collectionNames) {
        this.collectionCombo.removeAll();
        if (collectionNames == null) {
            return;
        }

        for (String name : (Collection<String>) collectionNames) {
            this.collectionCombo.add(name);
        }

        this.restoreBaseState();
    }

    public void setIndentWidth(int indentWidth) {
        this.indentWidth = indentWidth;
    }

    /**
     * Produces db.<name>.find(query[, projection])[.sort(...)][.skip(n)][.limit(n)], keeping lines
     * within maxWidth where it can. For collection orders with query {"a": 1}, projection and sort
     * {}, skip 0 and limit 0, the result is db.orders.find({"a": 1}).
     */
    public String buildShellQuery(int maxWidth) {
        StringBuilder builder = new StringBuilder();
        builder.append("db");
        String name = this.collectionName;
        // A blank name, null included, becomes unknown, giving db.unknown.
        if (StringUtils.isBlank(name)) {
            name = "unknown";
        }

        // orders passes isIdentifier and is appended as .orders; my-coll fails and becomes
        // .getCollection("my-coll"), escaped for ECMAScript.
        if (isIdentifier(name)) {
            builder.append(".").append(name);
        } else {
            builder.append(".getCollection(\"");
            builder.append(StringEscapeUtils.escapeEcmaScript(name));
            builder.append('"');
            builder.append(")");
        }

        builder.append(".find(");
        String indent = StringUtils.repeat(' ', this.indentWidth);
        // Compact JSON when it fits into the given width, indented JSON otherwise
        BiFunction<String, Integer, String> format = (json, width) -> {
            String formatted = this.formatJson(json, indent, false);
            if (formatted.length() <= width) {
                return formatted;
            } else {
                formatted = this.formatJson(json, indent, true);
                return formatted;
            }
        };
        String query = this.queryPanel.getQuery();
        String projection = this.queryPanel.getProjection();
        String sort = this.queryPanel.getSort();
        int skip = this.queryPanel.getSkip();
        int limit = this.queryPanel.getLimit();
        // With unlimited width the compact form always fits, so these are the single-line forms;
        // the later calls reformat them for the real width.
        String compactQuery = format.apply(query, Integer.MAX_VALUE);
        String compactProjection = format.apply(projection, Integer.MAX_VALUE);
        String compactSort = format.apply(sort, Integer.MAX_VALUE);
        // The estimate always includes the separator and the projection, even a {} projection that
        // is later left out.
        String findArguments = compactQuery + ", " + compactProjection + ")";
        // Put the find() arguments on their own lines when they do not fit behind the current line
        boolean wrap = this.currentLineLength(builder) + findArguments.length() > maxWidth;
        // Example: db.orders.find( is 15 characters, so with 30 characters of arguments and
        // maxWidth 40 the total of 45 exceeds 40 and the arguments move to new lines.
        if (wrap) {
            builder.append("\n");
        }

        // On wrap, a width of 0 forces the indented form for any non-empty text; otherwise the
        // compact form stays if it fits what is left of the current line.
        String part = format.apply(compactQuery, wrap ? 0 : maxWidth - this.currentLineLength(builder));
        if (wrap) {
            // indentLines shifts every line, the first included, by one indent.
            part = this.indentLines(part, indent);
        }

        builder.append(part);
        // Only a projection of exactly {} is left out; notifyQueryChanged instead skips a
        // projection only when it has no characters.
        if (!projection.equals("{}")) {
            builder.append(", ");
            if (wrap) {
                builder.append("\n");
            }

            part = format.apply(compactProjection, wrap ? 0 : maxWidth - this.currentLineLength(builder));
            if (wrap) {
                part = this.indentLines(part, indent);
            }

            builder.append(part);
        }

        // With wrap, the closing parenthesis of find goes on its own line.
        if (wrap) {
            builder.append("\n");
        }

        builder.append(")");
        if (!sort.equals("{}")) {
            builder.append(".sort(");
            // The sort is sized against what is left after .sort( on its own, so it can go
            // multi-line even when the find arguments did not wrap.
            compactSort = format.apply(compactSort, maxWidth - this.currentLineLength(builder));
            // A multi-line sort is indented and framed by line breaks, so its closing parenthesis
            // starts a fresh line.
            if (this.containsNewline(compactSort)) {
                compactSort = this.indentLines(compactSort, indent);
            }

            if (this.containsNewline(compactSort)) {
                builder.append("\n");
            }

            builder.append(compactSort);
            if (this.containsNewline(compactSort)) {
                builder.append("\n");
            }

            builder.append(")");
        }

        // Zero and negative values leave skip and limit out.
        if (skip > 0) {
            builder.append(".skip(").append(skip).append(")");
        }

        if (limit > 0) {
            builder.append(".limit(").append(limit).append(")");
        }

        return builder.toString();
    }

    private boolean containsNewline(String s) {
        return s.contains("\n");
    }

    /**
     * Counts the characters after the last newline plus the newline itself: for "ab\ncd" that is 5
     * - 2 = 3, and with no newline it is the full length.
     */
    private int lastLineLength(String s) {
        int lastNewline = s.lastIndexOf("\n");
        return lastNewline < 0 ? s.length() : s.length() - lastNewline;
    }

    private int currentLineLength(StringBuilder builder) {
        String text = builder.toString();
        return this.lastLineLength(text);
    }

    /**
     * Prefixes the text and each line after a newline with the indent: a\nb with two spaces
     * becomes "  a\n  b".
     */
    private String indentLines(String text, String indent) {
        return indent + text.replace("\n", "\n" + indent);
    }

    /**
     * Parses the text with MongoShellParser and writes it back in SHELL mode, indented with the
     * given characters when indentClauses is true; text that fails to parse comes back unchanged,
     * so both widths then give the same form.
     */
    private String formatJson(String json, String indent, boolean indentClauses) {
        JsonWriterSettings settings = JsonWriterSettings.builder().indent(indentClauses).indentCharacters(indent).outputMode(JsonMode.SHELL).build();

        String formatted = json;
        try {
            formatted = (new MongoShellParser()).parseObject(json).toJson(settings);
        } catch (DocumentParseException e) {
        }

        return formatted;
    }

    /**
     * Applies Java identifier rules: the first character must start an identifier and the rest
     * must be identifier parts, so orders and _tmp$1 pass while 1st and my.coll do not.
     */
    private static boolean isIdentifier(String name) {
        for (int i = 0; i < name.length(); ++i) {
            if (i == 0 && !Character.isJavaIdentifierStart(name.charAt(i))) {
                return false;
            }

            if (i > 0 && !Character.isJavaIdentifierPart(name.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * The combo is rewritten, and the caret moved to the start, only when its text differs; the
     * query is refreshed either way. A null name throws at equals.
     */
    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
        if (!collectionName.equals(this.collectionCombo.getText())) {
            this.collectionCombo.setText(collectionName);
            this.placeCaretAtStart();
        }

        this.refreshQuery();
    }

    /**
     * Deferred through asyncExecIfAlive, so the selection change runs in a later UI event rather
     * than inside the caller.
     */
    private void placeCaretAtStart() {
        SwtHelper.asyncExecIfAlive(this.collectionCombo, (Runnable) () -> {
            this.collectionCombo.setSelection(new Point(0, 0));
        });
    }

    /**
     * Shows the name in the combo without refreshing the query and holds collectionName at
     * unknown, so query text sent meanwhile targets getCollection("unknown").
     */
    public void setPendingCollection(String collectionName) {
        this.collectionName = "unknown";
        this.pendingCollectionName = collectionName;
        this.collectionCombo.setText(collectionName);
        this.placeCaretAtStart();
    }

    /**
     * Goes through setCollectionName, so the combo text, caret and query are updated as well.
     */
    public void clearCollectionName() {
        this.setCollectionName("");
    }

    /**
     * Unlike buildShellQuery, this always uses getCollection and copies the parts unformatted. For
     * collection orders, query {"a": 1} and projection and sort {}, it sends
     * db.getCollection("orders").find({"a": 1}, {}).sort({}).
     */
    private void notifyQueryChanged() {
        StringBuilder builder = new StringBuilder();
        builder.append("db.getCollection(\"");
        builder.append(StringEscapeUtils.escapeEcmaScript(this.collectionName));
        builder.append('"');
        builder.append(").find(");
        builder.append(this.queryPanel.getQuery());
        if (!this.queryPanel.getProjection().isEmpty()) {
            builder.append(", ");
            builder.append(this.queryPanel.getProjection());
        }

        builder.append(")");
        if (!this.queryPanel.getSort().isEmpty()) {
            builder.append(".sort(");
            builder.append(this.queryPanel.getSort());
            builder.append(")");
        }

        this.queryCallback.accept(builder.toString());
        // A condition's new value editor (its operator changed) shows only after a layout; the
        // collection tab lays itself out on each query change, so the builder does so here.
        this.layout(true, true);
    }

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    /**
     * Sends the query text and bumps revision, then reads the combo text and display here, because
     * SWT widgets may only be touched on the UI thread; field names are cleared and the three
     * groups refreshed before the loader thread starts with the captured values.
     */
    final void refreshQuery() {
        this.notifyQueryChanged();
        ++this.revision;
        String collection = this.collectionCombo.getText();
        Display display = this.getDisplay();
        this.queryPanel.setFieldNames(new String[0]);
        this.queryPanel.getQueryGroup().refresh();
        this.queryPanel.getProjectionGroup().refresh();
        this.queryPanel.getSortGroup().refresh();
        (new Thread(new CollectionNameLoader(this, collection, display))).start();
    }

    /**
     * The groups are refreshed again once the loader has handed over the field names.
     */
    final void onFieldNamesLoaded() {
        this.queryPanel.getQueryGroup().refresh();
        this.queryPanel.getProjectionGroup().refresh();
        this.queryPanel.getSortGroup().refresh();
    }

    /**
     * Builds a flat single-button toolbar whose button toggles the builder through
     * ViewSelectionListener; on macOS its foreground comes from the theme's text colour, with
     * system black as the fallback.
     */
    public static ToolItem createToolItem(Composite parent, ShellEditorPanel owner) {
        ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
        if (Platform.isMac()) {
            toolBar.setForeground(Theme.getColor("text", SwtHelper.getDisplay().getSystemColor(SWT.COLOR_BLACK)));
        }

        toolBar.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setImage(IconRegistry.getIcon(IconKey.VisualQueryBuilder));
        item.setToolTipText("Toggle visual query builder (" + SwtHelper.keyCodeToString(SWT.MOD1 + 66) + ")");
        item.setText("Show Visual Query Builder");
        item.addSelectionListener(new ViewSelectionListener(owner));
        return item;
    }

    public static String getSubordinateStateKey() {
        return "intelliShellQueryBuilder";
    }

    /**
     * Writes this page's widget state into a new factory, then calls apply with the query panel;
     * getState returns the same result.
     */
    public final IntelliShellBuilderFactory createQueryState() {
        IntelliShellBuilderFactory state = new IntelliShellBuilderFactory();
        this.writeState(state);
        state.apply(this.queryPanel);
        return state;
    }

    @Override
    public State getState() {
        return this.createQueryState();
    }
}
