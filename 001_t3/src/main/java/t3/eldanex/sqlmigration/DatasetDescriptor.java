/*
 * Holds a dataset's name, description and column list in final fields; the list reference is kept
 * as passed.
 */
package t3.eldanex.sqlmigration;

import java.util.List;

class DatasetDescriptor
{
  final String name;
  final String description;
  final List columns;

  public DatasetDescriptor(String name, String description, List columns)
  {
    this.name = name;
    this.description = description;
    this.columns = columns;
  }
}
