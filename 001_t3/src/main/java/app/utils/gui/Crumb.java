/*
 * Abstract model for one breadcrumb entry with display text, a FieldType and a DocsViewModel
 * action. CrumbView treats a null action as a crumb that cannot be clicked. toString gives, for
 * example, {TYPE: 'text'}.
 */
package app.utils.gui;

import utils.docsview.tableview.DocsViewModel;
import app.utils.document.FieldType;

public abstract class Crumb {
    public abstract String getText();
    
    public abstract FieldType getType();
    
    public abstract DocsViewModel getAction();

    @Override
    public String toString() {
        return "{" + this.getType() + ": '" + this.getText() + "'}";
    }
}
