package t3.eldanex.mongodb.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.DocumentRenderer;
import t3.utils.Platform;
import t3.utils.TriState;
import t3.utils.appprops.SettingsManager;
import t3.utils.appprops.SettingsMap;
import t3.utils.bson2.DocumentFactory;
import t3.utils.codec.query.CollectionView;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import app.utils.gui.ColorUtils;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.json.DateParser;
import t3.utils.json.DocumentParseException;
import t3.utils.json.JsEscaper;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.swtutil.TriStateButton;

/**
 * Host for the main query UI, made up of a {@link ConditionGroup} for the query,
 * the {@link ProjectionContainer} and the {@link SortGroup}.
 */
public final class QueryBuilder extends Composite implements ArchiveImportPage
{
  public static final int DEFAULT_PAGE_SIZE = 100;

  private static boolean showTypeLabel;

  /**
   * The static initializer runs after this line, so the setting is read once per class load;
   * toggleShowTypeLabel keeps the field and the stored setting in step afterwards.
   */
  private static SettingsMap settings = SettingsManager.getInstance().getSettings(QueryBuilder.stateType);
  static
  {
      showTypeLabel = settings.getBoolean("showTypeLabel", true);
  }

  /**
   * The shell quoter for Mongo query and projections.
   */
  private static DocumentRenderer shellParser = new DocumentFactory();

  private static DateParser stringEscaper = new DateParser();

  /** Standard background for the query builder components. */
  private final Color headerBackground = Theme.getColor("vqb-group-header-background", ColorUtils.adjustBrightness(getDisplay().getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT),
      Platform.isMac() ? 0.275f : 0.4f));

  TriStateButton queryToggle, projectionToggle, sortToggle;

  private int lastSkip = 0, lastLimit = 0;

  // Listeners provide the ability to update state on the parent.
  private Consumer<String> queryListener, projectionListener, sortListener;
  Runnable runListener;

  /**
   * There are 3 possible group member components that could be dragged at any given time. This tracks
   * which of the groups the dragged member belongs to.
   */
  DragMember dragMember;

  private StackLayout stackLayout;
  private Composite contentArea;
  private Composite problemsPanel;
  private Label problemsLabel;
  private ScrolledComposite scrollArea;
  private Composite groupsContainer;

  private Composite queryRow, projectionRow, sortRow;
  ConditionGroup queryGroup;
  ProjectionContainer projectionGroup;
  SortGroup sortGroup;

  String[] fieldNames = new String[0];

  /**
   * Static fields initialize in textual order, so this is still null when the settings line above
   * reads it; settings are looked up with a null state type.
   */
  private static final String stateType = "QueryBuilder";
  /**
   * Create a new query builder with listeners and a parent.
   *
   * @param parent
   *     Parent composite.
   * @param listener
   *     Listener for query changes.
   * @param pListener
   *     Listener for projection changes.
   * @param sListener
   *     Listener for sort changes.
   * @param runListener
   *     Run listener for the query.
   */
  public static QueryBuilder create(Composite parent, Consumer<String> listener, Consumer<String> pListener, Consumer<String> sListener, Runnable runListener)
  {
    StateParams args = new StateParams("parent", parent, "setQueryBase", listener, "setQueryProjection", pListener, "setQuerySort", sListener, "runQuery", runListener);
    // A builder restored from saved state skips initialize(); only a freshly constructed builder
    // calls it.
    QueryBuilder builder = ArchiveImportPage.restore(QueryBuilder.class, args);
    if (builder == null)
    {
      builder = new QueryBuilder(parent, listener, pListener, sListener, runListener);
      builder.initialize();
    }
    return builder;
  }

  private QueryBuilder(Composite parent, Consumer<String> listener, Consumer<String> pListener, Consumer<String> sListener, Runnable runListener)
  {
    // Adds a border only when the parent has none, so the two borders never stack.
    super(parent, (parent.getStyle() & SWT.BORDER) == 0 ? SWT.BORDER : SWT.NONE);
    setLayout(LayoutBuilder.swtDefaults().numColumns(1).equalWidth(false).extendedMargins(0, 0, 0, 0).margins(0, 0).spacing(5, 0).create());
    setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
    this.queryListener = listener;
    this.projectionListener = pListener;
    this.sortListener = sListener;
    this.runListener = runListener;
    buildLayout();
  }

  /**
   * Used when restoring from saved state; the state itself is not read here, and the listeners
   * come from the keys set in create, so the key names must match there.
   */
  QueryBuilder(QueryBuilderState state, StateParams args)
  {
    this(
        (Composite)args.get("parent"),
        (Consumer<String>)args.get("setQueryBase"),
        (Consumer<String>)args.get("setQueryProjection"),
        (Consumer<String>)args.get("setQuerySort"),
        (Runnable)args.get("runQuery"));
  }

  private void buildLayout()
  {
    stackLayout = new StackLayout();
    contentArea = new Composite(this, SWT.NONE);
    contentArea.setLayout(stackLayout);
    contentArea.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());

    scrollArea = new ScrolledComposite(contentArea, SWT.VERTICAL);
    scrollArea.setLayout(LayoutBuilder.fillDefaults().spacing(0, 0).create());
    scrollArea.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
    scrollArea.setAlwaysShowScrollBars(true);
    scrollArea.setShowFocusedControl(true);

    groupsContainer = new Composite(scrollArea, SWT.NONE);
    groupsContainer.setLayout(LayoutBuilder.fillDefaults().numColumns(1).equalWidth(true).spacing(5, 3).margins(3, 3).extendedMargins(0, Platform.isMac() ? 13 : 0, 0, 0).create());
    groupsContainer.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
    scrollArea.setContent(groupsContainer);
    // Every resize of the scroll area recomputes the width of the groups so that no horizontal
    // scrollbar appears.
    scrollArea.addControlListener(new QueryBuilderResizeAdapter(this));

    // Create and add each component 
    queryRow = new PaddedComposite(groupsContainer, SWT.BORDER);
    queryRow.setBackground(headerBackground);
    Label queryLabel = new Label(queryRow, SWT.NONE);
    queryLabel.setAlignment(SWT.CENTER);
    queryLabel.setText("Query");
    queryLabel.setBackground(headerBackground);
    queryLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).create());
    Composite queryControlArea = new Composite(queryRow, SWT.NONE);
    queryControlArea.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER).create());
    queryControlArea.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).extendedMargins(0, Platform.isWindows() ? 6 : 0, 0, 0).create());
    queryControlArea.setBackground(headerBackground);
    queryToggle = new TriStateButton(queryControlArea);
    queryToggle.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER).create());
    queryToggle.setBackground(headerBackground);
    queryToggle.setState(TriState.TRUE);
    queryToggle.setToolTipText("Include query criteria");
    queryToggle.addStateListener(isOn ->
    {
      // Both TRUE and the middle state keep the group highlighted; only FALSE turns it off.
      queryGroup.setHighlighted(isOn != TriState.FALSE);
      queryGroup.getCallbacks().onChanged();
    });
    // The listener above reads queryGroup only when fired, so it may be added before the group
    // exists.
    queryGroup = ConditionGroup.create(queryRow, null, GlueType.AND, new QueryGroupCallbacks(this), queryToggle);
    queryGroup.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).indent(0, 3).create());
    // Sizes the container now that the query row exists; the later rows are covered by the resize
    // listener.
    updateWidth();

    projectionRow = new PaddedComposite(groupsContainer, SWT.BORDER);
    projectionRow.setBackground(headerBackground);
    Label projectionLabel = new Label(projectionRow, SWT.NONE);
    projectionLabel.setAlignment(SWT.CENTER);
    projectionLabel.setText("Projection");
    projectionLabel.setBackground(headerBackground);
    projectionLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
    Composite projectionControlArea = new Composite(projectionRow, SWT.NONE);
    projectionControlArea.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER).create());
    projectionControlArea.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).extendedMargins(0, Platform.isWindows() ? 6 : 0, 0, 0).create());
    projectionControlArea.setBackground(headerBackground);
    projectionToggle = new TriStateButton(projectionControlArea);
    projectionToggle.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER).create());
    projectionToggle.setBackground(headerBackground);
    projectionToggle.setState(TriState.TRUE);
    projectionToggle.setToolTipText("Include projections");
    projectionToggle.addStateListener(isOn ->
    {
      projectionGroup.setAllHighlighted(isOn != TriState.FALSE);
      projectionGroup.getCallbacks().onChanged();
    });
    projectionGroup = ProjectionContainer.createContainer(projectionRow, new ProjectionGroupCallbacks(this), projectionToggle);
    projectionGroup.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).indent(0, 3).create());

    sortRow = new PaddedComposite(groupsContainer, SWT.BORDER);
    sortRow.setBackground(headerBackground);
    Label sortLabel = new Label(sortRow, SWT.NONE);
    sortLabel.setAlignment(SWT.CENTER);
    sortLabel.setText("Sort");
    sortLabel.setBackground(headerBackground);
    sortLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
    Composite sortControlArea = new Composite(sortRow, SWT.NONE);
    sortControlArea.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER).create());
    sortControlArea.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).extendedMargins(0, Platform.isWindows() ? 6 : 0, 0, 0).create());
    sortControlArea.setBackground(headerBackground);
    sortToggle = new TriStateButton(sortControlArea);
    sortToggle.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER).create());
    sortToggle.setBackground(headerBackground);
    sortToggle.setState(TriState.TRUE);
    sortToggle.setToolTipText("Include sort");
    sortToggle.addStateListener(isOn ->
    {
      sortGroup.setAllHighlighted(isOn != TriState.FALSE);
      sortGroup.getCallbacks().onChanged();
    });
    sortGroup = SortGroup.create(sortRow, new SortGroupCallbacks(this), sortToggle);
    sortGroup.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).indent(0, 3).create());

    problemsPanel = new Composite(contentArea, SWT.NONE);
    problemsPanel.setLayout(LayoutBuilder.fillDefaults().spacing(8, 8).margins(16, 16).create());
    problemsPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
    Label problemsIcon = new Label(problemsPanel, SWT.NONE);
    problemsIcon.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.TOP).create());
    problemsIcon.setImage(IconRegistry.getIcon(IconKey.Info));
    // This local label shadows the problemsLabel field and carries the fixed heading; the field is
    // the third label, which holds the problem list.
    Label problemsLabel = new Label(problemsPanel, SWT.NONE);
    problemsLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.TOP).create());
    problemsLabel.setText("The current query cannot be represented in the query builder.");
    this.problemsLabel =
         new Label(problemsPanel, SWT.NONE);
    this.problemsLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).align(SWT.BEGINNING, SWT.TOP).create());
    this.problemsLabel.setText("");

    showGroups();
  }

  /**
   * Change the {@link StackLayout} to show the scroll area with the query and sorting groups.
   * This is the default view. It will be put in place upon opening the tab or after succesfully
   * parsing new input into the query builder.
   */
  public void showGroups()
  {
    stackLayout.topControl = scrollArea;
    contentArea.layout(true, true);
  }

  /**
   * Raise the {@link #problemsPanel} above the {@link #scrollArea} to alert the user that the
   * query inputs are either incorrect or unsupported.
   *
   * Prints out the current issues in the input queries per the {@link #problemsPanel}'s label.
   *
   * @param problems
   *    Input problems registered upon parsing the threee inputs.
   */
  public void showProblems(List<String> problems)
  {
    // An empty list still brings the panel to the front, with only the heading shown.
    if (problems.isEmpty())
    {
      this.problemsLabel.setText("");
    }
    else
    {
      // For example, problems "a" and "b" give "Problems:\n - a\n - b".
      this.problemsLabel.setText(
          problems.stream()
              .map(problem -> " - " + problem)
              .collect(Collectors.joining("\n", "Problems:\n", "")));
    }
    stackLayout.topControl = problemsPanel;
    contentArea.layout(true, true);
  }

  /**
   * Load a query held in a collection view into the query builder, populating all groups by
   * parsing the raw query, projection, and sort fields.
   */
  public void loadQuery(CollectionView view)
  {
    List<String> problems = new LinkedList<>();
    // Redraw is turned off only on the query group, and the finally block turns it back on even if
    // parsing throws.
    queryGroup.setRedraw(false);
    try
    {
      // Passing false stops listeners from seeing the empty intermediate state; they are told once
      // after all three parts are parsed.
      clearAll(false);
      Document fields = view.getFilter();
      if (fields != null)
      {
        parseFilter(fields, problems);
      }
      fields = view.getProjection();
      if (fields != null)
      {
        parseProjection(fields, problems);
      }
      fields = view.getSort();
      if (fields != null)
      {
        parseSort(fields, problems);
      }
      // When there are problems, the listeners are not told, so the parent keeps its own query
      // text while the groups may be only partly filled.
      if (problems.isEmpty())
      {
        showGroups();
        notifyQueryChanged();
        notifyProjectionChanged();
        notifySortChanged();
      }
      else
      {
        showProblems(problems);
      }
      // Skip and limit are stored even when parsing reported problems.
      lastSkip = view.getSkip();
      lastLimit = view.getLimit();
    }
    finally
    {
      queryGroup.setRedraw(true);
    }
  }

  private void parseFilter(Document document, List<String> problems)
  {
    parseFilterDocument(queryGroup, document, problems);
  }

  /**
   * A null entry is reported and skipped, so the remaining entries are still parsed.
   */
  private void parseFilterList(ConditionGroup child, List<Document> list, List<String> problems)
  {
    for (int listIndex = 0; listIndex < list.size(); ++listIndex)
    {
      Document listValue = list.get(listIndex);
      if (listValue != null)
      {
        parseFilterDocument(child, listValue, problems);
      }
      else
      {
        problems.add("Null value at index " + listIndex + " of " + child.getFieldName());
      }
    }
  }

  /**
   * Keys are handled in document order. Logical operators become nested groups, and $elemMatch
   * and $not.$elemMatch each become a nested group on their array field.
   */
  private void parseFilterDocument(ConditionGroup group, Document document, List<String> problems)
  {
    for (String key : document.keySet())
    {
      final Object value = document.get(key);
      if ("$and".equals(key))
      {
        List<Document> list = document.getList(key, Document.class);
        parseFilterList(group.addSubgroup(GlueType.AND), list, problems);
      }
      else if ("$or".equals(key))
      {
        List<Document> list = document.getList(key, Document.class);
        parseFilterList(group.addSubgroup(GlueType.OR), list, problems);
      }
      else if ("$nor".equals(key))
      {
        List<Document> list = document.getList(key, Document.class);
        parseFilterList(group.addSubgroup(GlueType.NOR), list, problems);
      }
      else if (findNestedValue(value, "$elemMatch") != null)
      {
        Object innerValue = findNestedValue(value, "$elemMatch");
        if (innerValue instanceof Document)
        {
          ConditionGroup child = group.addSubgroup(GlueType.ELEM_MATCH);
          child.setArrayField(key);
          parseFilterDocument(child, (Document) innerValue, problems);
        }
        else
        {
          problems.add("Unsupported value of key " + key + " of " + group.getFieldName());
        }
      }
      else if (findNestedValue(value, "$not", "$elemMatch") != null)
      {
        Object innerValue = findNestedValue(value, "$not", "$elemMatch");
        if (innerValue instanceof Document)
        {
          ConditionGroup child = group.addSubgroup(GlueType.NOT_ELEM_MATCH);
          child.setArrayField(key);
          parseFilterDocument(child, (Document) innerValue, problems);
        }
        else
        {
          problems.add("Unsupported value of key " + key + " of " + group.getFieldName());
        }
      }
      else if ("$text".equals(key))
      {
        if (value instanceof Document)
        {
          Document searchDoc = (Document) value;
          // Only a String $search fits the simple form; otherwise the whole $text value is added
          // as an ordinary condition.
          if (searchDoc.get("$search") instanceof String)
          {
            // We have a $text filter that we can represent in "simple" form
            Condition condition = new Condition(ConditionFactory.toListField(key, searchDoc.get("$search")), ConditionType.TEXT_INDEX_SEARCH);
            try
            {
              group.addTextSearch(condition, searchDoc.getString("$language"), searchDoc.getBoolean("$caseSensitive", false), searchDoc.getBoolean("$diacriticSensitive", false));
              // Skips the plain condition below once the text search has been added.
              continue;
            }
            catch (ClassCastException e)
            {
              // Some of the values were not correctly typed; fall through to defaults
            }
          }
        }
        group.addRule(ConditionFactory.fromFilter(key, value));
      }
      else
      {
        group.addRule(ConditionFactory.fromFilter(key, value));
      }
    }
  }

  /**
   * Follows the keys in path through nested Documents and returns the value at the last key. A
   * missing middle key does not stop the walk: the next key is looked up in the same document. A
   * non-Document value ends the walk with null.
   */
  private Object findNestedValue(Object data, String... path)
  {
    Object ret = null;
    Object value = data;
    for (int index = 0; index < path.length; ++index)
    {
      String key = path[index];
      if (!(value instanceof Document)) break;
      Document document = (Document) value;
      if (document.containsKey(key))
      {
        value = document.get(key);
        if (index == path.length - 1)
        {
          ret = value;
        }
      }
    }
    return ret;
  }

  private void parseProjection(Document document, List<String> problems)
  {
    for (String key : document.keySet())
    {
      // All values are supposed to be numbers, any other type is an error
      Object valueObject = document.get(key);
      // Any nonzero number counts as included, for example 1, -1 or 0.5; only zero excludes the
      // field.
      if (valueObject instanceof Number)
      {
        Number value = (Number)valueObject;
        boolean isIncluded = value.doubleValue() != 0d;
        projectionGroup.insertField(key, isIncluded);
      } else
      {
        problems.add("Unsupported projection on '" + key + "'");
      }
    }
  }

  private void parseSort(Document document, List<String> problems)
  {
    for (String key : document.keySet())
    {
      Object valueObject = document.get(key);
      // All values are supposed to be numbers: 1 is ascending, any other number descending;
      // any other type is an error
      if (valueObject instanceof Number)
      {
        Number value = (Number)valueObject;
        // Only exactly 1 is ascending, so -1, 2 and 0 are all descending.
        boolean isAscending = value.doubleValue() == 1d;

        sortGroup.insertField(key, isAscending);
      } else {
        problems.add("Unsupported sort on '" + key + "'");
      }
    }
  }

  /////////////////////
  // Utility Methods //
  /////////////////////

  /**
   * Manage the composite width of the condition groups in the query builder so that they fill
   * the tab's view without a horizontal scrollbar.
   */
  final void updateWidth()
  {
    int width = 0;
    // The vertical bar width is subtracted only off Mac, where it takes layout space; the 2 covers
    // the border.
    if (!Platform.isMac() && scrollArea.getVerticalBar().isVisible())
    {
      width = scrollArea.getVerticalBar().getSize().x;
    }
    width = getSize().x - 2 - width;
    // Width follows the visible area while height follows the content, so scrolling is vertical
    // only.
    groupsContainer.setSize(width, groupsContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
    groupsContainer.layout(true, true);
  }

  /**
   * Notify that the query has changed.
   */
  final void notifyQueryChanged()
  {
    // These checks let late callbacks during dispose return quietly instead of touching dead
    // widgets.
    if (SwtHelper.isWidgetNullOrDisposed(queryGroup))
    {
      return;
    }
    queryListener.accept(queryGroup.toQueryString());
  }

  /**
   * Notify that the projection has changed.
   */
  final void notifyProjectionChanged()
  {
    if (SwtHelper.isWidgetNullOrDisposed(projectionGroup))
    {
      return;
    }
    projectionListener.accept(projectionGroup.toQueryString());
  }

  /**
   * Notify that the sort has changed.
   */
  final void notifySortChanged()
  {
    if (SwtHelper.isWidgetNullOrDisposed(sortGroup))
    {
      return;
    }
    sortListener.accept(sortGroup.toQueryString());
  }


  /**
   * Reset all query,  projection and sort inputs.
   * @param triggerListeners
   *      Flag whether or not the generated queries should be communicated.
   */
  public void clearAll(boolean triggerListeners)
  {
    queryGroup.clear();
    projectionGroup.clear();
    sortGroup.clear();
    groupsContainer.layout(true, true);
    if (triggerListeners)
    {
      notifyQueryChanged();
      notifyProjectionChanged();
      notifySortChanged();
    }
  }

  public void notifyAllChanged()
  {
    notifyQueryChanged();
    notifyProjectionChanged();
    notifySortChanged();
  }

  /**
   * Get the current query query as a {@code String}, returning an empty string if the {@link #queryGroup query row} has been disposed.
   *
   * @return  the current query string
   */
  public String getQuery()
  {
    if (SwtHelper.isWidgetNullOrDisposed(queryGroup))
    {
      return "";
    }
    return queryGroup.toQueryString();
  }

  /**
   * Get the current projection string. If the projection row has been disposed, an empty string will be returned.
   *
   * @return  the current projection string
   */
  public String getProjection()
  {
    if (SwtHelper.isWidgetNullOrDisposed(projectionGroup))
    {
      return "";
    }
    return projectionGroup.toQueryString();
  }

  /**
   * Get the current sort string. If the sort row has been disposed, an empty string will be returned.
   *
   * @return  the current sort string
   */
  public String getSort()
  {
    if (SwtHelper.isWidgetNullOrDisposed(sortGroup))
    {
      return "";
    }
    return sortGroup.toQueryString();
  }

  /**
   * Get the skip value of the last loaded query.
   *
   * @return the number of documents the loaded query skipped
   */
  public int getSkip()
  {
    return lastSkip;
  }

  /**
   * Get the limit value of the last loaded query.
   *
   * @return the limit of the loaded query
   */
  public int getLimit()
  {
    return lastLimit;
  }

  /**
   * Collect the escaped and sorted field names of the given document for use in the groups.
   */
  public void updateFieldNames(RootDocument document)
  {
    // Paths are escaped before sorting, so the order follows the escaped text.
    List<DocumentField> documentFields = document.getFields();
    List<String> escapedFields = new ArrayList<>();
    for (DocumentField field : documentFields)
    {
      escapedFields.add(JsEscaper.FIELD_NAME_ESCAPER.escape(field.getPath()));
    }
    Collections.sort(escapedFields);
    // The array is replaced, not changed in place, so callbacks that read fieldNames earlier keep
    // their old copy.
    fieldNames = new String[escapedFields.size()];
    escapedFields.toArray(fieldNames);
  }

  /** Return whether the type labels should be shown for value components. */
  static boolean isShowTypeLabel()
  {
    return showTypeLabel;
  }

  /** Toggle whether the type labels should be shown, and store the setting. */
  static void toggleShowTypeLabel()
  {
    showTypeLabel = !showTypeLabel;
    settings.putBoolean("showTypeLabel", showTypeLabel);
  }

  /**
   * Mongo Shell quote a string.
   * @param in
   *      The string to be quoted.
   * @return
   *      The string wrapped in the propery strings for query and projection identifiers.
   *      Results in a quoted empty string if the input is malformed.
   */
  static String quoteValue(String in)
  {
    // The input is first run through the date parser, then formatted in shell form; a parse
    // failure yields the quoted empty string.
    try
    {
      in = stringEscaper.parse(in);

      return shellParser.getFormatter().format(in).text;
    }
    catch (DocumentParseException e)
    {
      return "\"\"";
    }
  }

  /**
   * Set the field names to be offered throughout the query builder.
   * @param names
   *      The array of fields.
   */
  public void setFieldNames(String[] names)
  {
    fieldNames = names;
  }

  /**
   * Returns a reference to the query group.
   */
  public ConditionGroup getQueryGroup()
  {
    return queryGroup;
  }

  /**
   * Returns a reference to the projection container.
   */
  public ProjectionContainer getProjectionGroup()
  {
    return projectionGroup;
  }

  /**
   * Returns a reference to the sort group.
   */
  public SortGroup getSortGroup()
  {
    return sortGroup;
  }

  /**
   * The editors of the query, projection and sort: their groups.
   */
  public ConditionGroup getQueryEditor()
  {
    return queryGroup;
  }

  public ProjectionContainer getProjectionEditor()
  {
    return projectionGroup;
  }

  public SortGroup getSortEditor()
  {
    return sortGroup;
  }

  public static String getSubordinateStateKey()
  {
    return "queryBuilder";
  }

  /**
   * The subordinate order query, projection, sort is the order in which the state is stored.
   */
  public final QueryBuilderState copyState()
  {
    QueryBuilderState state = new QueryBuilderState();
    state.apply(queryGroup);
    state.apply(projectionGroup);
    state.apply(sortGroup);
    return state;
  }

  @Override
  public State getState()
  {
    return this.copyState();
  }
}
