/*
 * Target collection picker for the mapping panel. Choosing a collection and dropping fields both
 * run the target-change action through the panel's history. A drop places the dropped nodes in the
 * panel's selectedMappings only for the span of that call. Unlike the source picker, it leaves the
 * filter combo alone.
 */
package t3.eldanex.fieldtree;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.eclipse.swt.widgets.Control;

import t3.eldanex.fieldtree.action.TargetChangeAction;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.picker.SelectTargetAction;

class TargetCollectionField extends SelectTargetAction {
	final MappingPanel panel;

	TargetCollectionField(MappingPanel panel, UUID connectionId, String database, String collection) {
		super(connectionId, database, collection);
		this.panel = panel;
	}

	public void onCollectionSelected() {
		this.panel.selectedMappings.clear();
		this.panel.history.execute(TargetChangeAction.instanceId);
	}

	public void onFieldsSelected(List c) {
		this.panel.selectedMappings.clear();
		this.panel.selectedMappings.addAll(c);
		this.panel.history.execute(TargetChangeAction.instanceId);
		// Clearing again after execute leaves the list empty for any later action that reads
		// getItems.
		this.panel.selectedMappings.clear();
	}

	public boolean isReadOnly() {
		return false;
	}

	/** The box's button picks the target collection through a dialog. */
	@Override
	public void reset() {
		onCollectionSelected();
	}

	@Override
	public void handleDrop(List nodes) {
		onFieldsSelected(nodes);
	}

	@Override
	public IconKey getPlaceholderIcon() {
		return IconKey.Database;
	}

	@Override
	public String getPrimaryHint() {
		return "Drop a target collection here";
	}

	@Override
	public IconKey getSecondaryIcon() {
		return IconKey.Collection;
	}

	@Override
	public String getSecondaryHint() {
		return "";
	}

	@Override
	public boolean hasMenu() {
		return false;
	}

	@Override
	public Optional createMenu(Control parent) {
		return Optional.empty();
	}
}
