/*
 * Role selector for the connection dialog: an EnumControl bound to a Setting and a supplier of the
 * connection, labelling each option with its ConnectionRole display string; options must be
 * ConnectionRole values for the cast to hold.
 */
package t3.veltavio.connection;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import t3.utils.Setting;
import app.utils.gui.EnumControl;

class RoleFieldEditor extends EnumControl
  {
  final SqlConnectionDialog dialog;

  RoleFieldEditor(SqlConnectionDialog parent, Composite composite, Setting setting, Supplier supplier)
    {
    super(composite, setting, supplier);
    this.dialog = parent;
    }

  protected String getRoleDisplay(ConnectionRole connectionRole)
    {
    return connectionRole.getDisplayString();
    }

  @Override
  protected String getLabel(Enum option)
    {
    return getRoleDisplay((ConnectionRole) option);
    }

  }
