package t3.eldanex.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowSchemaPageListener extends SelectionAdapter {

	final ReschemaView owner;

	ShowSchemaPageListener(ReschemaView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Hides the schema editor before the schema page is brought to the top of the stack.
		owner.schemaEditor.hide();
		owner.stackLayout.topControl = owner.schemaPage;
		owner.pageContainer.layout();
	}

}
