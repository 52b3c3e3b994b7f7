/*
 * Console text model for the JSON view: the superclass builds the console, this class keeps a
 * back-reference to the owning view, and it adds no context menu entries.
 */
package app.utils.docsview;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import t3.utils.editor.ScriptLanguage;
import t3.utils.m.console.ConsoleModel;

class JsonConsoleModel extends ConsoleModel {

    final JsonView view;

    JsonConsoleModel(JsonView view, Composite parent, int style, ScriptLanguage lang, int destiny) {
        
        super(parent, style, lang, destiny);
        this.view = view;
    }

    @Override
    protected Menu populateMenu(Menu menu) {
        return menu;
    }
}
