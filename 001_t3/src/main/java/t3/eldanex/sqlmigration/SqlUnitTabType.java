/*
 * A state object whose getType returns a fixed type string, whatever the panel it stores.
 */
package t3.eldanex.sqlmigration;

import t3.utils.state.DefaultState;

class SqlUnitTabType extends DefaultState
{
  final MigrationFromSqlUnitTab panel;

  SqlUnitTabType(MigrationFromSqlUnitTab panel)
  {
    this.panel = panel;
  }

  @Override
  public String getType()
  {
    return "MigrationFromSqlUnitTab";
  }


}
