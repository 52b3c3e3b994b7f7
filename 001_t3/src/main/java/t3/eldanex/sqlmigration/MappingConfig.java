/*
 * Groups the lists and helpers used to set up a mapping: datasets, tables, foreign keys, a column
 * resolver, a table-picking Supplier and the unused datasets. The shorter constructor leaves
 * joinedDataset, table and joinConditions null. The longer one sets them to describe a join
 * against an existing dataset.
 */
package t3.eldanex.sqlmigration;

import java.util.List;
import java.util.function.Supplier;

import app.veltavio.QualifiedName;
import t3.utils.dataset.ColumnResolver;
import t3.utils.dataset.Dataset;

class MappingConfig
{
  final List datasets;
  final List tables;
  final List foreignKeys;
  final ColumnResolver source;
  final Supplier tablePicker;
  
  /**
   * null when created without a dataset joined to
   */
  final Dataset joinedDataset;
  
  final QualifiedName table;
  
  final List joinConditions;
  
  private final List unusedDatasets;

  public MappingConfig(List datasets, List tables, List foreignKeys, ColumnResolver source,
      Supplier tablePicker, List unusedDatasets)
  {
    this.datasets = datasets;
    this.tables = tables;
    this.foreignKeys = foreignKeys;
    this.tablePicker = tablePicker;
    this.source = source;
    // These three fields are null only when this constructor is used, so a null joinedDataset
    // marks a config that has no join.
    this.joinedDataset = null;
    this.table = null;
    this.joinConditions = null;
    this.unusedDatasets = unusedDatasets;
  }

  public MappingConfig(List datasets, List tables, List foreignKeys, ColumnResolver source,
      Supplier tablePicker, Dataset joinedDataset, QualifiedName table, List joinConditions, List unusedDatasets)
  {
    this.datasets = datasets;
    this.tables = tables;
    this.foreignKeys = foreignKeys;
    this.tablePicker = tablePicker;
    this.source = source;
    this.joinedDataset = joinedDataset;
    this.table = table;
    this.joinConditions = joinConditions;
    this.unusedDatasets = unusedDatasets;
  }

  public List getUnusedDatasets()
  {
    // Returns the list that was passed in, not a copy.
    return unusedDatasets;
  }

}
