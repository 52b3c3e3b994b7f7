/*
 * Copies the check item's selection into the panel controller's active flag on each click, so the
 * toolbar toggle switches query assist on or off.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

class ElevateToggleListener extends SelectionAdapter {
	
	final ToolItem toolItem;
	final ShellEditorPanel shell;
	
	ElevateToggleListener(ShellEditorPanel shell, ToolItem item) {
		this.shell = shell;
		this.toolItem = item;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		boolean newSetting = this.toolItem.getSelection();
		shell.getContext().setActive(newSetting);
	}
}
