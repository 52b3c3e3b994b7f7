/*
 * Source collection picker for the mapping panel. Choosing a collection and dropping fields both
 * run the source-change action through the panel's history. A drop first puts the dropped nodes
 * into the panel's selectedMappings and clears them right after, so they are present only while
 * the action runs. After either change, the filter combo is synced to the mapping's filter option.
 */
package t3.eldanex.fieldtree;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.eclipse.swt.widgets.Control;

import t3.eldanex.fieldtree.action.SourceChangeAction;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.picker.SelectSourceAction;

class SourceCollectionField extends SelectSourceAction {
	final MappingPanel panel;

	SourceCollectionField(MappingPanel panel, UUID connectionId, String database, String collection) {
		super(connectionId, database, collection);
		this.panel = panel;
	}

	public void onCollectionSelected() {
		this.panel.selectedMappings.clear();
		this.panel.history.execute(SourceChangeAction.instanceId);
		// Read after the action, so the combo shows whatever filter option the mapping now holds.
		this.panel.typeCombo.select(this.panel.controller.getMapping().getFilterOption().getIndex());
	}

	public void onFieldsSelected(List c) {
		this.panel.selectedMappings.clear();

		this.panel.selectedMappings.addAll(c);

		this.panel.history.execute(SourceChangeAction.instanceId);

		this.panel.selectedMappings.clear();
		this.panel.typeCombo.select(this.panel.controller.getMapping().getFilterOption().getIndex());
	}

	public boolean isReadOnly() {
		return false;
	}

	/** The box's button picks the source collection through a dialog. */
	@Override
	public void reset() {
		// Resetting is handled like a fresh collection choice: selections are cleared and the
		// change action runs.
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
		return "Drop a source collection here";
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
