package t3.eldanex.fieldtree;

import java.util.List;
import java.util.UUID;

import t3.eldanex.fieldtree.action.TargetChangeAction;
import t3.utils.gui.picker.SelectTargetAction;

class TargetCollectionField extends SelectTargetAction {
	final MappingPanel panel;

	TargetCollectionField(MappingPanel panel, UUID connectionId, String database, String collection) {
		super(connectionId, database, collection);
		this.panel = panel;
	}

	@Override
	public void onCollectionSelected() {
		this.panel.selectedMappings.clear();
		this.panel.history.execute(TargetChangeAction.instanceId);
	}

	@Override
	public void onFieldsSelected(List c) {
		// The fields are visible to TargetChangeAction only while it executes, and are cleared
		// afterwards.
		this.panel.selectedMappings.clear();
		this.panel.selectedMappings.addAll(c);
		this.panel.history.execute(TargetChangeAction.instanceId);
		this.panel.selectedMappings.clear();
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}
}
