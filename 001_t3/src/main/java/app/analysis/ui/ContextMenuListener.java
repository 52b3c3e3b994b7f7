/*
 * Rebuilds the results tree's context menu each time it opens, based on the first selected tree
 * item. Any analysis node gets an edit-comment entry; array fields, plain fields and field
 * elements then each get their own explore entries. Each entry's listener keeps the node it was
 * built for, so a later change of selection does not change what a click acts on.
 */
package app.analysis.ui;

import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;

import t3.analysis.model.AnalysisField;
import t3.analysis.model.AnalysisNode;
import t3.analysis.model.ArrayField;
import t3.analysis.model.FieldElement;
import app.utils.document.FieldType;
import app.utils.gui.AcceleratorMenuItem;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

class ContextMenuListener extends MenuAdapter {
	
	ContextMenuListener(ResultsPanel outer) {
		this.outer = outer;
	}

	final ResultsPanel outer;

	@Override
	public void menuShown(MenuEvent e) {
		// With no results loaded, the method returns before clearing, so the menu keeps whatever
		// items it already has.
		if (outer.result == null) {
			return;
		}
		
		// Old entries are disposed first so that items from the previous selection never pile up.
		// An empty or non-node selection then leaves the menu empty.
		MenuItem []items = outer.menu.getItems();
		for (int i = 0; i < items.length; i++) {
			items[i].dispose();
		}
		
		TreeItem []selected = outer.tree.getSelection();
		if (selected == null || selected.length < 1) {
			return;
		}
		
		// Only the first selected item is used, even when several are selected.
		Object userData = selected[0].getData();
		if (!(userData instanceof AnalysisNode)) {
			return;
		}
		
		MenuItem menuItem = new MenuItem(outer.menu, SWT.NONE);
		menuItem.setText("Edit Comment (see right pane after clicking)");
		menuItem.setImage(IconRegistry.getIcon(IconKey.Edit));
		menuItem.addSelectionListener(new EditCommentListener(this, userData));
		
		new MenuItem(outer.menu, SWT.SEPARATOR);
		
		// Array fields are tested before plain fields, so an array field gets only the array
		// entries: one for the field itself and one for each element type.
		if (userData instanceof ArrayField) {
			ArrayField arrayField = (ArrayField) userData;
			
			menuItem = new MenuItem(outer.menu, SWT.NONE);
			menuItem.setText("Explore documents with selected field of type " + FieldType.ARRAY.toString());
			menuItem.setImage(IconRegistry.getIcon(IconKey.InTableSearch));
			menuItem.addSelectionListener(new ExploreArrayFieldListener(this, userData));
			
			for (FieldElement fe : arrayField.getElementType().getElements()) {
				menuItem = new MenuItem(outer.menu, SWT.NONE);	
				menuItem.setText("... with elements of type " + fe.getType().toString());
				menuItem.setImage(IconRegistry.getIcon(IconKey.Blank));
				menuItem.addSelectionListener(new ExploreElementTypeListener(this, fe));
			}
		} 
		
		else if (userData instanceof AnalysisField) {
			AnalysisField field = (AnalysisField) userData;
			
			menuItem = new MenuItem(outer.menu, SWT.NONE);
			menuItem.setText("Explore documents containing selected field");
			menuItem.setImage(IconRegistry.getIcon(IconKey.InTableSearch));
			menuItem.addSelectionListener(new ExploreContainingFieldListener(this, userData));
			
			AcceleratorMenuItem acceleratorMenuItem = new AcceleratorMenuItem(outer.menu, SWT.NONE);
			acceleratorMenuItem.setText("Explore documents not containing selected field");
			acceleratorMenuItem.setImage(IconRegistry.getIcon(IconKey.InTableSearch));
			acceleratorMenuItem.applyBlankIcon();
			acceleratorMenuItem.addSelectionListener(new ExcludeFieldListener(this, userData));
			
			Collection<FieldElement> fields = field.getElements();
			// Per-type entries appear only when there are two or more types. A field seen as
			// string and int gets two "... of type" entries, while a single-type field would only
			// repeat the entry above.
			if (fields.size() > 1) {				
				for (FieldElement element : fields) {
					menuItem = new MenuItem(outer.menu, SWT.NONE);	
					menuItem.setText("... of type " + element.getType().toString());
					menuItem.setImage(IconRegistry.getIcon(IconKey.Blank));
					menuItem.addSelectionListener(new ExploreFieldTypeListener(this, element));
				}
			}
		} 
		
		else if (userData instanceof FieldElement) {
			FieldElement fe = (FieldElement) userData;
			
			menuItem = new MenuItem(outer.menu, SWT.NONE);
			menuItem.setText("Explore documents with selected field of type " + fe.getType().toString());
			menuItem.setImage(IconRegistry.getIcon(IconKey.Blank));
			menuItem.addSelectionListener(new ExploreFieldElementListener(this, fe));
		}
	}
}
