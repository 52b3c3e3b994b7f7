/*
 * Maps a FieldType to one of three kinds of editor: an inline table cell editor, a ValueEditor
 * wrapper built on either a text field or a popup dialog, or a standalone popup ValueDialog, with
 * createDefaultEditor as a type-independent string fallback. Each factory method switches on the
 * type and returns null for a type it has no case for. Editors and dialogs that take one get a
 * fresh DocumentFactory per call, so no factory state is shared between editors. Only
 * createCellEditor reports to the connection telemetry.
 */
package t3.utils.docsview.editors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.utils.bson2.DocumentFactory;
import t3.utils.docsview.fieldeditor.DialogTextEditor;
import t3.utils.docsview.fieldeditor.DialogValueEditor;
import t3.utils.docsview.fieldeditor.TextValueEditor;
import t3.utils.docsview.fieldeditor.ValueEditor;
import t3.utils.docsview.editors.models.BooleanEditor;
import t3.utils.docsview.editors.models.DateEditor;
import t3.utils.docsview.editors.models.NumberEditor;
import t3.utils.docsview.editors.models.StringEditor;
import t3.utils.docsview.liveview.editors.BinaryCellEditor;
import t3.utils.docsview.liveview.editors.BinaryDialog;
import t3.utils.docsview.liveview.editors.CodeCellEditor;
import t3.utils.docsview.liveview.editors.CodeDialog;
import t3.utils.docsview.liveview.editors.CodeWithScopeCellEditor;
import t3.utils.docsview.liveview.editors.CodeWithScopeDialog;
import t3.utils.docsview.liveview.editors.DbRefCellEditor;
import t3.utils.docsview.liveview.editors.DbRefDialog;
import t3.utils.docsview.liveview.editors.ObjectIdCellEditor;
import t3.utils.docsview.liveview.editors.SymbolCellEditor;
import t3.utils.docsview.liveview.editors.TimestampCellEditor;
import t3.utils.docsview.liveview.editors.models.ObjectIdModel;
import t3.utils.docsview.liveview.editors.models.SymbolModel;
import t3.utils.docsview.liveview.editors.models.TimestampModel;
import app.utils.document.FieldType;
import t3.utils.telemetry.ConnectionLogger;
/**
 * Factory for the different value editors.
 * 
 */
public class EditorFactory {

  /**
   * CellEditor factory method, based on type.
   * 
   * @param selectedType type of table column
   * @param parent       parent widget
   * @return a new CellEditor instance for the given ValueType
   */
  public static CellEditor createCellEditor(FieldType selectedType, Composite parent) {
    // Logged before the switch, so an inline edit start is recorded even when the type has no cell
    // editor and null is returned.
    ConnectionLogger.INSTANCE.logInlineEditStarted();
    // Switching on a null type throws NullPointerException before any case runs; a non-null type
    // without a case falls through to the null return.
    switch (selectedType) {
      case STRING:
        return new StringCellEditor(parent);
      case CODE:
        return new CodeCellEditor(parent, new DocumentFactory()) ;
      case BOOLEAN:
        return new BooleanCellEditor(parent);
      case DATE:
        return new DateCellEditor(parent);
      // All four numeric types share one number cell editor, so the model rather than the cell
      // editor has to cope with the numeric variants.
      case NUMBER:
      case NUMBER_INT:
      case NUMBER_DECIMAL:
      case NUMBER_LONG:
        return new NumberCellEditor(parent);
      case TIMESTAMP:
        return new TimestampCellEditor(parent);
      case CODE_WITH_SCOPE:
        return new CodeWithScopeCellEditor(parent, new DocumentFactory());
      case OBJECT_ID:
        return new ObjectIdCellEditor(parent);
      case REGEX:
        return new RegexCellEditor(parent);
      case DBREF:
        return new DbRefCellEditor(parent, new DocumentFactory());
      case BINARY:
        return new BinaryCellEditor(parent, new DocumentFactory());
      case SYMBOL:
        return new SymbolCellEditor(parent);
    }
    // A null result means this type has no inline cell editor.
    return null;
  }

  /**
   * Single-line types get a TextValueEditor holding that type's model; CODE, CODE_WITH_SCOPE,
   * REGEX, DBREF and BINARY get a DialogValueEditor keyed by the type; STRING alone pairs a
   * StringEditor model with a dialog through DialogTextEditor. Unlike createCellEditor, nothing is
   * logged here.
   */
  public static ValueEditor createEditorWrapper(FieldType selectedType, Composite parent) {
    switch (selectedType) {
      case STRING: return new DialogTextEditor(parent, new StringEditor(), FieldType.STRING, new DocumentFactory());
      case CODE: return new DialogValueEditor(parent, FieldType.CODE, new DocumentFactory());
      case BOOLEAN: return new TextValueEditor(parent, new BooleanEditor(), new DocumentFactory());
      case DATE: return new TextValueEditor(parent, new DateEditor(), new DocumentFactory());
      // The four numeric types share one NumberEditor model, matching createCellEditor.
      case NUMBER:
      case NUMBER_INT:
      case NUMBER_DECIMAL:
      case NUMBER_LONG:
        return new TextValueEditor(parent, new NumberEditor(), new DocumentFactory());
      case TIMESTAMP: return new TextValueEditor(parent, new TimestampModel(), new DocumentFactory());
      case CODE_WITH_SCOPE: return new DialogValueEditor(parent, FieldType.CODE_WITH_SCOPE, new DocumentFactory());
      case OBJECT_ID: return new TextValueEditor(parent, new ObjectIdModel(), new DocumentFactory());
      case REGEX: return new DialogValueEditor(parent, FieldType.REGEX, new DocumentFactory());
      case DBREF: return new DialogValueEditor(parent, FieldType.DBREF, new DocumentFactory());
      case BINARY: return new DialogValueEditor(parent, FieldType.BINARY, new DocumentFactory());
      case SYMBOL: return new TextValueEditor(parent, new SymbolModel(), new DocumentFactory());
    }
    // Reached for any type without a case, as in createCellEditor.
    return null;
  }

  /**
   * Covers only the six types that have a popup dialog: STRING, CODE, CODE_WITH_SCOPE, REGEX,
   * DBREF and BINARY; any other type, such as BOOLEAN or DATE, returns null. The string dialog is
   * the only one built without a DocumentFactory.
   */
  public static ValueDialog createDialog(FieldType valueType, Shell shell) {
    switch (valueType) {
      case STRING:
        return new StringDialog(shell);
      case CODE:
        return new CodeDialog(shell, new DocumentFactory());
      case CODE_WITH_SCOPE:
        return new CodeWithScopeDialog(shell, new DocumentFactory());
      case REGEX:
        return new RegexDialog(shell, new DocumentFactory());
      case DBREF:
        return new DbRefDialog(shell, new DocumentFactory());
      case BINARY:
        return new BinaryDialog(shell, new DocumentFactory());
    }
    return null;
  }

  /**
   * Ignores the value's type entirely, unlike createEditorWrapper, which would pick a model per
   * type.
   */
  public static ValueEditor createDefaultEditor(Composite parent) {
    // edit the raw value with a plain string editor
    return new TextValueEditor(parent, new StringEditor(), new DocumentFactory());
  }

}
