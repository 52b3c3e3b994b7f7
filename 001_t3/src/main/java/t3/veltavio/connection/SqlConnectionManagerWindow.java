/*
 * Dialog for managing stored SQL connections, backed by a SqlConnectionManager that supplies both
 * the manager and the content store. Connecting goes through a fixed sequence of checks. First a
 * gate on the "connect-connection" action, then edition license checks for Oracle and Sybase
 * formats, then driver availability. Only then is the base class asked to connect. The
 * ConnectionNode override narrows every node to SqlConnection, so each connect request from the
 * base passes through these checks.
 */
package t3.veltavio.connection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import app.veltavio.SqlFormat;
import app.utils.connman.AbstractConnectionManager;
import app.utils.connman.ConnectionDialogBase;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.ConnectionNode;
import t3.eldanex.actions.AppWindow;
import t3.utils.AppLicense;
import t3.utils.Feature;

public class SqlConnectionManagerWindow
extends ConnectionDialogBase
{
  private final SqlConnectionManager model;

  /**
   * The dialog opens modal to the whole application, with close, title and resize decorations. Its
   * store is the model's content provider.
   */
  public SqlConnectionManagerWindow(Shell shell,SqlConnectionManager model)
  {
    super(shell,false);
    this.model = model;
    setBlockOnOpen(true);
    setShellStyle(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
    setTitle("SQL Connection Manager");

    setBoundsKey("SQLConnectionManagerWindow_");
    this.setStore(model.getContentProvider());
  }



  protected SqlConnectionManager getModel()
  {
    return this.model;
  }

  @Override
  protected String getStorageName()
  {
    // Storage name for this dialog's connections.
    return "sql";
  }

  @Override
  protected boolean isFeatureEnabled(String l)
  {
    getModel().getContentProvider().open(getShell());
    return false;
  }

  @Override
  protected AbstractConnectionManager getManager()
  {
    return this.getModel();
  }

  protected void connect(SqlConnection connection)
  {
    if (isActionAllowed("connect-connection",connection))
    {
      return;
    }

    // Both Oracle formats need the ORACLE_DB feature. The exception names the edition's full
    // application name, so the message matches the running license.
    if ((connection.getFormat() == SqlFormat.ORACLE ||
      connection.getFormat() == SqlFormat.ORACLE_12C)
    && !AppLicense.hasFeature(Feature.ORACLE_DB))
    {
      throw new IllegalStateException(
        "Connecting to Oracle Database is not available in this edition ("
        + AppLicense.getLicenseState().getEdition().getFullAppName()
        + ")");

    }

    // Sybase is checked separately against SYBASE_DB, with the same message shape.
    if (connection.getFormat() == SqlFormat.SYBASE
    && !AppLicense.hasFeature(Feature.SYBASE_DB))
    {
      throw new IllegalStateException(
        "Connecting to Sybase Database is not available in this edition ("
        + AppLicense.getLicenseState().getEdition().getFullAppName()
        + ")");
    }

    // Without an available driver, no connection is attempted. The missing-driver dialog opens
    // over the current AppWindow for this format, and the method returns normally.
    if (!connection.getFormat().checkDriverAvailable())
    {
      // Driver is missing. Display dialog.
      AppWindow parent = AppWindow.current();
      DriverDialogs.showMissingDriver(parent,connection.getFormat());
    }
    else
    {
      super.connect(connection);
    }
  }

  /**
   * A node that is not a SqlConnection throws ClassCastException here.
   */
  @Override
  protected void connect(ConnectionNode connection)
  {
    this.connect((SqlConnection) connection);
  }

}
