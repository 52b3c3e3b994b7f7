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
  final Supplier mappingSupplier;
  
  /**
   * null when created without a query mapping
   */
  final Dataset queryMapping;
  
  final QualifiedName sqlDataset;
  
  final List extras;
  
  private final List unusedDatasets;

  public MappingConfig(List datasets, List tables, List foreignKeys, ColumnResolver source,
      Supplier mappingSupplier, List unusedDatasets)
  {
    this.datasets = datasets;
    this.tables = tables;
    this.foreignKeys = foreignKeys;
    this.mappingSupplier = mappingSupplier;
    this.source = source;
    this.queryMapping = null;
    this.sqlDataset = null;
    this.extras = null;
    this.unusedDatasets = unusedDatasets;
  }

  public MappingConfig(List datasets, List tables, List foreignKeys, ColumnResolver source,
      Supplier mappingSupplier, Dataset queryMapping, QualifiedName sqlDataset, List extras, List unusedDatasets)
  {
    this.datasets = datasets;
    this.tables = tables;
    this.foreignKeys = foreignKeys;
    this.mappingSupplier = mappingSupplier;
    this.source = source;
    this.queryMapping = queryMapping;
    this.sqlDataset = sqlDataset;
    this.extras = extras;
    this.unusedDatasets = unusedDatasets;
  }

  public List getItems()
  {
    return unusedDatasets;
  }

}
