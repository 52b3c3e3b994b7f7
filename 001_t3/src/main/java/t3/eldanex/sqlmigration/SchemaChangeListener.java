/*
 * Turns the schema view's requests into changes to the mapping held by the unit tab. Most edits
 * run inside panel.runWithFreshMetadata and ask the user through a dialog or a pop-up menu. They
 * then build an IndexDescriptor, a FieldDescriptor or a NestedNode, store it in the given section
 * or array, and call panel.refresh. Cancelling a dialog returns early, so nothing changes and
 * nothing is refreshed. New keys are passed through FieldNames.makeUnique against the section's
 * current keys, so an add never overwrites an existing field.
 */
package t3.eldanex.sqlmigration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.veltavio.QualifiedName;
import app.veltavio.SchemaUtils;
import t3.utils.dataset.Dataset;
import t3.utils.dataset.DatasetDefinition;
import t3.utils.dataset.DatasetNavigator;
import t3.utils.dataset.FieldDescriptor;
import t3.utils.dataset.FieldNames;
import t3.utils.dataset.FieldRef;
import t3.utils.dataset.FullTableDataset;
import t3.utils.dataset.IndexDescriptor;
import t3.utils.dataset.JoinNode;
import t3.utils.dataset.NestedNode;
import t3.utils.dataset.Node;
import t3.utils.gui.dialogs.NameInputDialog;

/**
 * Carries out the schema view's edits on the unit tab's mapping: the ones that ask for a column,
 * a table or a name go through the tab's metadata and dialogs. Every edit ends in a refresh.
 */
class SchemaChangeListener
{
  final MigrationFromSqlUnitTab panel;

  SchemaChangeListener(MigrationFromSqlUnitTab panel)
  {
    this.panel = panel;
  }

  /**
   * The view changed the mapping itself.
   */
  void schemaChanged()
  {
    panel.refresh();
  }

  void addObjectField(FieldDescriptor section)
  {
    String name = askFieldName(section, "Add object", "");
    // A null name means the dialog was cancelled.
    if (name == null)
      return;
    section.putField(name, new FieldDescriptor());
    panel.refresh();
  }

  void addValueField(FieldDescriptor section)
  {
    // The key comes from the column name and is made unique, so picking the same column twice
    // gives two fields. The refresh happens in pickColumn's menu listener.
    pickColumn(section, ref -> section.putField(FieldNames.makeUnique(ref.getColumn(), section.getKeys()), createValue(ref)));
  }

  void setValueContent(NestedNode array)
  {
    // Replaces whatever the array held with a single value built from the chosen column.
    pickColumn(array, ref -> array.setChild(createValue(ref)));
  }

  /**
   * Adds a dataset joined one-to-one to the context (or reuses one of its unused joined datasets),
   * and its columns as fields in the chosen place.
   */
  void addOneToOne(FieldDescriptor section, DatasetDefinition definition)
  {
    panel.runWithFreshMetadata(() -> {
      // Joins already in this definition whose dataset the config reports as unused; the dialog
      // offers them for reuse.
      List unused = definition.getRelationships().stream()
          .filter(join -> panel.config.findUnusedDatasets().contains(join.getDataset()))
          .collect(Collectors.toList());
      DatasetChoiceDialog dialog = new DatasetChoiceDialog(panel.getShell(), createMappingConfig(panel.findItemsForSchema(section), unused));
      dialog.setTitle("Add one-to-one dataset");
      if (dialog.open() != Window.OK)
        return;
      Dataset dataset;
      if (dialog.isNewSelected())
      {
        dataset = panel.createDatasetFrom(dialog.getQuery());
        // The new dataset is joined to the dataset picked in the dialog, by name, using the pairs
        // of columns from the join condition.
        definition.addRelationship(dataset, dialog.getConfig().getName(), dialog.getValues());
      }
      else
      {
        JoinNode chosen = dialog.getChosenDataset();
        // No existing join was picked, so the definition and the section stay as they are.
        if (chosen == null)
          return;
        dataset = chosen.getDataset();
      }
      // NESTED_OBJECT puts the columns in a new object keyed by the dataset name. SAME_LEVEL adds
      // them straight into the section. Any other mode adds no fields, but a join created above
      // stays in the definition.
      switch (dialog.getFieldMode())
      {
        case NESTED_OBJECT:
          FieldDescriptor object = new FieldDescriptor();
          panel.getDataAccess().addFields(object, dataset);
          section.putField(FieldNames.makeUnique(dialog.getDatasetName(), section.getKeys()), object);
          break;
        case SAME_LEVEL:
          panel.getDataAccess().addFields(section, dataset);
          break;
        default:
          break;
      }
      panel.refresh();
    });
  }

  void addArrayField(FieldDescriptor section)
  {
    askArray(panel.findItemsForSchema(section), "Add array", (name, nested) ->
        section.putField(FieldNames.makeUnique(name, section.getKeys()), nested));
  }

  void setArrayContent(NestedNode array)
  {
    askArray(new DatasetNavigator(panel.config).datasetsOf(array.getContext()), "Set array as content of array",
        (name, nested) -> array.setChild(nested));
  }

  /**
   * Asks for a table joined one-to-many to one of the datasets and builds the array over it; its
   * content is an object with the table's columns unless no fields are wanted.
   */
  private void askArray(List datasets, String title, java.util.function.BiConsumer<String, NestedNode> onCreated)
  {
    panel.runWithFreshMetadata(() -> {
      DatasetChoiceDialog dialog = new DatasetChoiceDialog(panel.getShell(), createMappingConfig(datasets, new ArrayList()));
      dialog.setTitle(title);
      if (dialog.open() != Window.OK)
        return;
      FullTableDataset dataset = panel.createDatasetFrom(dialog.getQuery());
      // The array gets a definition of its own, with the new table as its main dataset and the
      // chosen dataset's name and join condition as its link to the parent.
      NestedNode nested = new NestedNode(new DatasetDefinition(dataset, dialog.getConfig().getName(), dialog.getValues()));
      FieldDescriptor content = new FieldDescriptor();
      // The content object is set even when no fields are wanted; it is then an empty object.
      if (dialog.getFieldMode() != FieldAddMode.DO_NOT_ADD)
        panel.getDataAccess().addFields(content, dataset);
      nested.setChild(content);
      // The callback decides where the array goes: a new key in a section, or the content of
      // another array.
      onCreated.accept(dialog.getDatasetName(), nested);
      panel.refresh();
    });
  }

  /**
   * Edits the table and join condition of an array's dataset; the array keeps its content and
   * one-to-one datasets.
   */
  void editArray(FieldTreeNode field)
  {
    NestedNode array = (NestedNode) field.node;
    DatasetDefinition context = array.getContext();
    // These casts require the field to hold an array whose main dataset is a full table.
    FullTableDataset dataset = (FullTableDataset) context.getMainDataset();
    panel.runWithFreshMetadata(() -> {
      List datasets = panel.findItemsForSchema(field.section);
      // The dataset the array is joined to is looked up by name among those in reach of the
      // field's section; it is null when none matches.
      Dataset joinedTo = (Dataset) datasets.stream()
          .filter(ds -> ((Dataset) ds).getName().equals(context.getParentDataset()))
          .findFirst().orElse(null);
      DatasetDialog dialog = new DatasetDialog(panel.getShell(),
          new MappingConfig(datasets, panel.collectTableRefs(datasets), panel.collectForeignKeys(datasets),
              panel.metadataAccess, panel::askNewDataset, joinedTo, dataset.getTableRef(),
              context.getJoinConditions(), new ArrayList()));
      dialog.setTitle("Edit array dataset");
      if (dialog.open() != Window.OK)
        return;
      QualifiedName table = dialog.getQuery();
      // The dataset keeps its name; only its table and join condition come from the dialog.
      DatasetDefinition edited = new DatasetDefinition(
          new FullTableDataset(dataset.getName(), table.getCatalog(), table.getSchema(), table.getTable()),
          dialog.getConfig().getName(), dialog.getValues());
      // The old context's one-to-one joins are copied over unchanged.
      for (JoinNode join : context.getRelationships())
        edited.addRelationship(join.getDataset(), join.getJoinedDatasetName(), join.getLinks());
      NestedNode replacement = new NestedNode(edited);
      // The array's content is carried over to the new node.
      replacement.setChild(array.getChild());
      // Stored under the field's existing name in the same section.
      field.section.putField(field.name, replacement);
      panel.refresh();
    });
  }

  private MappingConfig createMappingConfig(List datasets, List unused)
  {
    return new MappingConfig(datasets, panel.collectTableRefs(datasets), panel.collectForeignKeys(datasets),
        panel.metadataAccess, panel::askNewDataset, unused);
  }

  /**
   * Shows the columns in reach of the node in a pop-up menu; the chosen one is handed on.
   */
  private void pickColumn(Node node, Consumer<FieldRef> onPick)
  {
    panel.runWithFreshMetadata(() -> {
      List columns = panel.findItemsFor(node);
      // With no readable columns, an error is shown and no menu opens.
      if (columns.isEmpty())
      {
        panel.showUnreadableColumnsError();
        return;
      }
      Menu menu = new Menu(panel.getShell(), SWT.POP_UP);
      for (Object column : columns)
      {
        FieldRef ref = (FieldRef) column;
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(ref.getDatasetName() + "." + ref.getColumn());
        // The edit and the refresh happen only when a menu item is chosen; closing the menu
        // changes nothing.
        item.addListener(SWT.Selection, e -> {
          onPick.accept(ref);
          panel.refresh();
        });
      }
      menu.setLocation(panel.getDisplay().getCursorLocation());
      menu.setVisible(true);
    });
  }

  private IndexDescriptor createValue(FieldRef ref)
  {
    // The field type is derived from the entry matching the column, mapped onto the scalar field
    // types.
    return new IndexDescriptor(ref, SchemaUtils.mapFieldType(panel.findMatchingEntry(ref), SchemaUtils.scalarFieldTypes));
  }

  private String askFieldName(FieldDescriptor section, String title, String initial)
  {
    NameInputDialog dialog = new NameInputDialog(panel.getShell(), title, "Name of the new field:", initial, name -> {
      // Each check trims the input, and the trimmed value is what gets returned, so the name
      // validated is the name stored.
      if (!FieldNames.isValidName(name.trim()))
        return String.format("'%s' is not a valid key for MongoDB", name.trim());
      if (section.hasKey(name.trim()))
        return String.format("This object already contains a field named '%s'", name.trim());
      return null;
    });
    if (dialog.open() != Window.OK)
      return null;
    return dialog.getValue().trim();
  }
}
