package t3.eldanex.sqlmigration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Panel of the dataset dialogs: the mapping editor (table, dataset joined to, join condition)
 * above the options panel built by the given factory. Editor-change listeners are told whenever
 * the editor's choice changes, and once when a config is loaded.
 */
class MappingPanel extends Composite
{
  private final MappingEditor editor;
  private final Composite optionsPanel;
  private final List<Consumer<MappingEditor>> editorListeners = new ArrayList<>();

  MappingPanel(Composite parent, int style, MappingConfig config, Function<Composite, Composite> optionsFactory)
  {
    super(parent, style);
    setLayout(LayoutBuilder.create().build());
    editor = new MappingEditor(this, SWT.NONE, config);
    editor.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
    // Every change reported by the editor is passed on to the listeners registered on this panel.
    editor.setOnChange(this::fireEditorChanged);
    // The options panel is created after the editor, so it is laid out below it. The factory
    // receives this panel as the parent.
    optionsPanel = optionsFactory.apply(this);
    optionsPanel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
  }

  /**
   * Shows the config's current choice (dataset joined to, table and join condition) in the editor.
   */
  void loadConfig(MappingConfig config)
  {
    editor.load(config);
    // Listeners are told once more after loading. When the loaded config has a table, selectTable
    // has already fired onChange, so listeners can run twice per load.
    fireEditorChanged();
  }

  MappingEditor getCurrentEditor()
  {
    return editor;
  }

  Composite getOptionsPanel()
  {
    return optionsPanel;
  }

  void addEditorChangeListener(Consumer<MappingEditor> listener)
  {
    // Listeners registered here receive no call for changes that happened before they were added.
    editorListeners.add(listener);
  }

  private void fireEditorChanged()
  {
    for (Consumer<MappingEditor> listener : editorListeners)
      listener.accept(editor);
  }
}
