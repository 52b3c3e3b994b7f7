/*
 * Builds and runs the modal dialog for creating or editing a SQL connection. Edits go into
 * workingInfo, a copy of the connection passed in or a new one, and reach the original only when
 * Save calls saveToInfo(true). The format combo decides through FormatFieldsVisitor which setting
 * controls are visible and saved, and offers the format's default port until the user types one.
 * afterCreate loads the group list, format and tunnel settings into the built widgets, and the
 * test listeners share workingInfo, connectionManager and setTestButtonsEnabled with this class.
 */
package t3.veltavio.connection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.veltavio.SqlFormat;
import app.veltavio.ValueProvider;
import t3.utils.AppLicense;
import t3.utils.Feature;
import t3.utils.Platform;
import t3.utils.Setting;
import t3.utils.appprops.AppProperties;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.ConnectionNode;
import t3.utils.connman.model.DBServerDescription;
import app.utils.gui.ContentViewer;
import app.utils.gui.HostPortControl;
import app.utils.gui.PasswordControl;
import app.utils.gui.SettingControl;
import app.utils.gui.TextField;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.keystore.SecretChars;
import t3.utils.proxy.TunnelPanel;
import t3.utils.ssh.SshPanel;
import t3.utils.table.ColumnItem;
import t3.utils.table.ScalableControl;
import t3.utils.table.GridColumn;
import t3.utils.table.TableSelection;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.TabContainer;

public class SqlConnectionDialog extends BaseDialog
  {
  private final boolean readOnly = false;
  /**
   * Each Setting pairs a value type, a setter and getter on SqlConnection, and a label;
   * FormatFieldsVisitor lists them by identity, so they are shared statics.
   */
  static final Setting hostField = new Setting(DBServerDescription.class, (BiConsumer<SqlConnection, DBServerDescription>) SqlConnection::setHost, (Function<SqlConnection, DBServerDescription>) SqlConnection::getHost, "Host:");
  static final Setting usernameField = new Setting(String.class, (BiConsumer<SqlConnection, String>) ConnectionNode::setUri, (Function<SqlConnection, String>) ConnectionNode::getUri, "Username:");
  static final Setting passwordField = new Setting(SecretChars.class, (BiConsumer<SqlConnection, SecretChars>) ConnectionNode::setCredentials, (Function<SqlConnection, SecretChars>) ConnectionNode::getCredentials, "Password:");
  static final Setting databaseField = new Setting(String.class, (BiConsumer<SqlConnection, String>) SqlConnection::setDatabase, (Function<SqlConnection, String>) SqlConnection::getDatabase, "Database:");
  static final Setting serviceNameField = new Setting(String.class, (BiConsumer<SqlConnection, String>) SqlConnection::setServiceName, (Function<SqlConnection, String>) SqlConnection::getServiceName, "Service Name:");
  /**
   * Writes the same database property as databaseField under another label; the two are never in
   * the same format field list.
   */
  static final Setting schemaUserField = new Setting(String.class, (BiConsumer<SqlConnection, String>) SqlConnection::setDatabase, (Function<SqlConnection, String>) SqlConnection::getDatabase, "Schema/User:");
  static final Setting roleField = new Setting(ConnectionRole.class, (BiConsumer<SqlConnection, ConnectionRole>) SqlConnection::setRole, (Function<SqlConnection, ConnectionRole>) SqlConnection::getRole, "Role:");

  final SqlConnectionManager connectionManager;

  /**
   * All known formats in declaration order; the first is the fallback for a connection without a
   * format.
   */
  private final List sqlFormats = Arrays.asList(SqlFormat.values());
  private final SqlConnection originalInfo;
  /**
   * Copy that takes the dialog's edits; package-visible so the label providers and test listeners
   * can read it.
   */
  final SqlConnection workingInfo;

  private ContentViewer sqlFormatCombo;
  /**
   * One control per Setting, filled by registerControl; both visibility changes and saving walk
   * this map.
   */
  private final Map<Setting, SettingControl> fieldControls = new HashMap<>();
  private DefaultPortUpdater portField;
  private static final ValueProvider formatFieldsVisitor = new FormatFieldsVisitor();
  private SshPanel sshTunnelPanel;
  private TunnelPanel secondaryTunnelPanel = null;
  protected Text nameText;
  protected Combo groupCombo;

  /**
   * Candidate parent groups from setGroups; combo index i + 1 stands for entry i, as index 0 is
   * the root level.
   */
  private List groups = new ArrayList();

  private Button testServerButton = null;
  private List propertyNames = new ArrayList();

  ScalableControl propertiesTable;
  private ColumnItem propertyNameColumn;
  ColumnItem propertyValueColumn;

  private SqlConnectionDialog(Shell parentShell, SqlConnection connectionInfo, SqlConnectionManager connectionManager)
    {
    super(parentShell);
    setBlockOnOpen(true);
    setShellStyle(SWT.TITLE | SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.RESIZE);
    setBoundsKey("SQLConnectionDialogEditor_");
    // Checked before any copy is made, so sqlFormats.get(0) below has an element.
    if (sqlFormats.isEmpty())
      {
      throw new IllegalStateException("No SQL drivers found");
      }
    originalInfo = connectionInfo;
    // Editing works on a copy, so Cancel leaves the caller's connection untouched.
    workingInfo = (connectionInfo != null) ? SqlConnection.copyOf(connectionInfo) : SqlConnection.createNew();
    if (workingInfo.getFormat() == null)
      {
      workingInfo.setFormat((SqlFormat) sqlFormats.get(0));
      }
    if (connectionInfo == null)
      {
      setTitle("New SQL Connection");
      }
    else
      {
      setTitle("Edit SQL Connection");
      }
    this.connectionManager = connectionManager;
    }

  public static SqlConnectionDialog createForEdit(Shell parentShell, SqlConnection connectionInfo, SqlConnectionManager connectionManager)
    {
    // Null is refused here because the constructor treats a null connection as a new one.
    return new SqlConnectionDialog(parentShell, Objects.requireNonNull(connectionInfo), connectionManager);
    }

  public static SqlConnectionDialog createForNew(Shell parentShell, SqlConnectionManager connectionManager)
    {
    return new SqlConnectionDialog(parentShell, null, connectionManager);
    }

  @Override
  protected Control createDialogArea(Composite parent)
    {
    Composite dialogPanel = (Composite) super.createDialogArea(parent);
    dialogPanel.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
    dialogPanel.setLayout(LayoutBuilder.create().margins(10, 10).spacing(5, 10).equalWidth(false).build());

    Composite namePanel = new Composite(dialogPanel, SWT.NONE);
    namePanel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
    namePanel.setLayout(LayoutBuilder.create().margins(0, 0).margins(0, 0, 0, 0).columns(2).equalWidth(false).build());
    new Label(namePanel, SWT.NONE).setText("Name:");
    nameText = new Text(namePanel, SWT.BORDER);
    nameText.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

    new Label(namePanel, SWT.NONE).setText("Group:");
    groupCombo = new Combo(namePanel, SWT.READ_ONLY | SWT.DROP_DOWN);
    groupCombo.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

    TabContainer tabContainer = new TabContainer(dialogPanel, true);
    tabContainer.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

    tabContainer.addItem("Server", createServerPage(tabContainer));
    tabContainer.addItem("SSH Tunnel", createSshTunnelPage(tabContainer));
    tabContainer.addItem("Custom Options", createCustomOptionsPage(tabContainer));

    return dialogPanel;
    }

  private Composite createServerPage(Composite parent)
    {
    Composite serverPage = new Composite(parent, SWT.NONE);
    serverPage.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
    serverPage.setLayout(LayoutBuilder.create().columns(2).margins(10, 10).spacing(10, 5).margins(0, 0, 0, 0).build());

    new Label(serverPage, SWT.NONE).setText("SQL Server Type");
    sqlFormatCombo = new ContentViewer(serverPage, sqlFormats, null, (Function<SqlFormat, String>) SqlFormat::getDisplayName);
    sqlFormatCombo.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
    // Picking a format updates the working copy first, so onFormatChanged and later saves see the
    // new format.
    sqlFormatCombo.addListener((Consumer<SqlFormat>) (format) -> {
      workingInfo.setFormat(format);
      onFormatChanged(format);
      });

    // Licensed formats can only be picked when the matching feature is available
    sqlFormatCombo.addFilter(new Predicate<Object>()
      {
      @Override
      public boolean test(Object t)
        {
        // Oracle and Oracle 12c share one feature check; any format not named here passes the
        // filter.
        if (t == SqlFormat.ORACLE || t == SqlFormat.ORACLE_12C)
          {
          return AppLicense.requireFeature(getShell(), Feature.ORACLE_DB);
          }
        else
          {
          if (t == SqlFormat.SYBASE)
            {
            return AppLicense.requireFeature(getShell(), Feature.SYBASE_DB);
            }
          else
            {
            if (t == SqlFormat.DB2)
              {
              return AppLicense.requireFeature(getShell(), Feature.DB2);
              }
            }
          }
        return true;
        }
      });

    // Empty label spanning both columns, leaving a blank row between the format combo and the
    // fields.
    new Label(serverPage, SWT.NONE).setLayoutData(LayoutDataBuilder.create().span(2, 1).build());

    createServerFields(serverPage);

    return serverPage;
    }

  private void createServerFields(Composite parent)
    {
    // Every control is created and registered whatever the format; onFormatChanged later hides
    // those the format does not list.
    HostPortControl hostField = (HostPortControl) registerControl(
        new HostPortControl(parent, SqlConnectionDialog.hostField, () -> workingInfo));
    // Watches the host control's port text so a format change can fill in a default port until the
    // user edits it.
    portField = new DefaultPortUpdater(hostField.getPortText());
    registerControl(new TextField(parent, usernameField, () -> workingInfo));
    registerControl(new TextField(parent, schemaUserField, () -> workingInfo));
    registerControl(new RoleFieldEditor(this, parent, roleField, () -> workingInfo));
    registerControl(new PasswordControl(parent, passwordField, () -> workingInfo));
    registerControl(new TextField(parent, databaseField, () -> workingInfo));
    registerControl(new TextField(parent, serviceNameField, () -> workingInfo));
    }

  /**
   * Keyed by the control's own Setting, so a second control for the same Setting would replace the
   * first in the map.
   */
  private SettingControl registerControl(SettingControl control)
    {
    Setting f = control.getSetting();
    fieldControls.put(f, control);
    return control;
    }

  private Composite createSshTunnelPage(Composite parent)
    {
    sshTunnelPanel = new SshPanel(parent);
    return sshTunnelPanel;
    }

  private Composite createCustomOptionsPage(Composite parent)
    {
    Composite customPropertiesPage = new Composite(parent, SWT.NONE);
    customPropertiesPage.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
    customPropertiesPage.setLayout(LayoutBuilder.create().columns(1).margins(10, 10).spacing(10, 5).margins(0, 0, 0, 0).build());

    new Label(customPropertiesPage, SWT.NONE).setText("Custom Driver Options");

    propertiesTable = ScalableControl.create(customPropertiesPage, SWT.NONE, true);
    propertiesTable.setLayoutData(LayoutDataBuilder.createDefault().align(SWT.FILL, SWT.FILL).grab(true, true).build());

    // Native drawing is used everywhere except Windows with a custom theme.
    if (!Platform.isWindows() || !ThemeManager.instance.isCustomTheme())
      {
      propertiesTable.setNativeDraw(true);
      }
    propertiesTable.setHeaderVisible(true);
    propertiesTable.setListener(new PropertiesTableListener(this));

    propertyNameColumn = new ColumnItem();
    propertyNameColumn.setText("Property Name");
    propertyNameColumn.setWidth(250);
    propertyNameColumn.setLabelProvider(new PropertyNameLabelProvider());
    propertyNameColumn.setEditingSupport(new PropertyNameEditingSupport(this));

    propertyValueColumn = new ColumnItem();
    propertyValueColumn.setText("Property Value");
    propertyValueColumn.setWidth(250);
    propertyValueColumn.setLabelProvider(new PropertyValueLabelProvider(this));
    propertyValueColumn.setEditingSupport(new PropertyValueEditingSupport(this));

    // loadProperties refills this same list object in place, and setContents below hands it to the
    // table.
    propertyNames = new ArrayList();
    loadProperties(null, propertyNameColumn);
    propertiesTable.setContents(propertyNames, Arrays.asList(new GridColumn[]
      {
        propertyNameColumn, propertyValueColumn
      }));

    return customPropertiesPage;
    }

  /**
   * Rebuilds the row list from the working connection's option map: keys sorted, then one empty
   * row for a new entry. It then selects the row named whatToPutInSelect in column
   * whatToPutInSelect2; null selects the blank row, since trimToEmpty turns it into an empty
   * string. Example: options b and a give rows a, b and a blank row.
   */
  void loadProperties(String whatToPutInSelect, GridColumn whatToPutInSelect2)
    {
    propertyNames.clear();
    Map map = workingInfo.getCustomOptions();
    ArrayList keys = new ArrayList(map.keySet());
    Collections.sort(keys);
    propertyNames.addAll(keys);
    // trailing empty row for entering a new property
    propertyNames.add("");

    propertiesTable.clear();
    propertiesTable.setSelection(new TableSelection(Collections.singletonList(StringUtils.trimToEmpty(whatToPutInSelect)),
      whatToPutInSelect2));
    }

  private Composite createSecondaryTunnelPage(Composite parent)
    {
    secondaryTunnelPanel = new TunnelPanel(parent);
    return secondaryTunnelPanel;
    }

  private void onFormatChanged(SqlFormat newFormat)
    {
    // A null format only logs a warning and leaves field visibility and port as they are.
    if (newFormat == null)
      {
      Logger.warn(new NullPointerException("SqlFormat: should not be null"));
      }
    else
      {
      // The visitor returns the Setting list for this format; each registered control is visible
      // only if its Setting is in it.
      List fields = (List) newFormat.visit(formatFieldsVisitor);
      fieldControls.forEach((f, c) -> c.setVisible(fields.contains(f)));
      // Offered as text; DefaultPortUpdater ignores it once the user has edited the port.
      portField.setDefaultPort("" + newFormat.getDefaultPort());
      // Lays out the whole shell again so the page reflects the changed set of visible fields.
      getShell().layout(true, true);
      }
    }

  @Override
  protected void afterCreate()
    {
    nameText.setText(workingInfo.getName());
    // Index 0 is the root level, matching the null parent id case in saveToInfo.
    groupCombo.add("<root level>");
    if (workingInfo.getParentId() == null)
      {
      groupCombo.select(0);
      }

    // Groups go in at index i + 1 in setGroups order; a group whose path cannot be built still
    // gets an "<INVALID>" entry so later indices keep lining up with groups.
    for (int i = 0; i < groups.size(); i++)
      {
      SqlConnection scd2 = (SqlConnection) groups.get(i);
      try
        {
        groupCombo.add(scd2.getGroupPathName(groups));
        if (Objects.equals(workingInfo.getParentId(), scd2.getId()))
          {
          groupCombo.select(i + 1);
          }
        }
      catch (IllegalStateException ise)
        {
        groupCombo.add("<INVALID>");
        }
      }

    sqlFormatCombo.setSelectedItem(workingInfo.getFormat());
    fieldControls.values().forEach(control -> control.activate());

    sshTunnelPanel.setAdvancedSettings(workingInfo.getAdvancedSettings());
    // The secondary tunnel panel is optional; when it was never built, proxy settings are neither
    // loaded nor saved.
    if (secondaryTunnelPanel != null)
      {
      secondaryTunnelPanel.setProxySettings(workingInfo.getProxySettings());
      }
    // Run last so visibility and default port match the format selected above.
    onFormatChanged((SqlFormat) sqlFormatCombo.getSelectedItem());
    }

  /**
   * Copies the widget state into workingInfo; with onlyUpdateCurrent true and an existing
   * connection it then copies workingInfo into that original with copyFrom(..., false). Test
   * listeners pass false so a test never changes the original.
   */
  final void saveToInfo(boolean onlyUpdateCurrent)
    {
    workingInfo.setName(nameText.getText());
    int groupSelection = groupCombo.getSelectionIndex();
    // Selection -1 (none) or 0 (root level) both mean no parent. Example: index 2 maps to
    // groups.get(1). An index past the group list leaves the parent id unchanged.
    if (groupSelection <= 0)
      {
      workingInfo.setParentId(null);
      }
    else
      {
      if (groupSelection <= groups.size())
        {
        workingInfo.setParentId(((SqlConnection) groups.get(groupSelection - 1)).getId());
        }
      }

    // Only the controls of fields the current format shows are saved, so a hidden schema/user text
    // cannot overwrite the database entered under its own label.
    List fields = (List) ((SqlFormat) sqlFormatCombo.getSelectedItem()).visit(formatFieldsVisitor);
    fieldControls.entrySet().stream()
        .filter(e -> fields.contains(e.getKey()))
        .map(Map.Entry::getValue)
        .forEach(SettingControl::save);

    sshTunnelPanel.save();
    workingInfo.setAdvancedSettings(sshTunnelPanel.getAdvancedSettings());
    if (secondaryTunnelPanel != null)
      {
      secondaryTunnelPanel.save();
      workingInfo.applyProxySettings(secondaryTunnelPanel.getProxySettings());
      }

    if (originalInfo != null && onlyUpdateCurrent)
      {
      originalInfo.copyFrom(workingInfo, false);
      }
    }

  @Override
  protected void okPressed()
    {
    // A failure while saving is shown and the dialog stays open, since super.okPressed is reached
    // only after saveToInfo succeeds.
    try
      {
      saveToInfo(true);
      super.okPressed();
      }
    catch (Exception e)
      {
      MessageDialogs.showErrorFromException(getShell(), "Save", e);
      }
    }

  @Override
  protected void cancelPressed()
    {
    // While a connection test runs, Cancel stops the test and re-enables the test buttons instead
    // of closing the dialog.
    if (connectionManager == null || !connectionManager.isTestRunning())
      {
      super.cancelPressed();
      }
    else
      {
      connectionManager.cancelTest();
      setTestButtonsEnabled(true);
      }
    }

  /**
   * Turns the test buttons and Cancel on or off together; ids whose buttons were never made give
   * null from getButton and are skipped.
   */
  final void setTestButtonsEnabled(final boolean newState)
    {
    // test connection button (11) and cancel button (1)
    Stream.of(11, 1)
        .map(this::getButton)
        .filter(Objects::nonNull)
        .forEach(t -> t.setEnabled(newState));
    if (testServerButton != null)
      {
      // The server test button stays off while the server setting is off, even when newState is
      // true.
      testServerButton.setEnabled(AppProperties.getInstance().isUseServer3t() && newState);
      }
    }

  @Override
  protected void createButtonsForButtonBar(Composite parent)
    {
    // Test buttons need a connection manager; without one only Save and Cancel appear.
    if (connectionManager != null)
      {
      parent.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

      Button testButton = createButton(parent, 11, "&Test Connection", true);
      testButton.addSelectionListener(new TestConnectionListener(this));

      if (AppLicense.hasAddOnLicense())
        {
        // Shown only with an add-on licence, and disabled until the server setting is on.
        testServerButton = createButton(parent, 3, "Test on Server &3T", false);
        testServerButton.addSelectionListener(new TestServer3tListener(this));
        if (!AppProperties.getInstance().isUseServer3t())
          {
          testServerButton.setEnabled(false);
          }
        }

      // A width-grabbing empty label pushes the following Save and Cancel buttons to the right.
      // createButton adds a grid column for each button but a plain label does not, so the column
      // count is raised by hand.
      new Label(parent, SWT.NONE).setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
      GridLayout layout = (GridLayout) parent.getLayout();

      layout.numColumns++;
      layout.makeColumnsEqualWidth = false;
      }
    // Button id OK_ID sends Save through okPressed.
    createButton(parent, IDialogConstants.OK_ID, "&Save", true).setToolTipText("CTRL + Enter or Cmd + Enter");
    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

  public SqlConnection getResultInfo()
    {
    // The edited original when editing, or the new working copy when creating.
    return (originalInfo != null) ? originalInfo : workingInfo;
    }

  public void setUuid(UUID parentId)
    {
    workingInfo.setParentId(parentId);
    }

  /**
   * Copies the list; it must be set before afterCreate runs, which reads it to fill the group
   * combo.
   */
  public void setGroups(List groups)
    {
    this.groups.clear();
    this.groups.addAll(groups);
    }

  }
