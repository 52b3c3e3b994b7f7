package t3.eldanex.fieldtree;

import java.util.List;
import java.util.UUID;

import t3.eldanex.fieldtree.action.SourceChangeAction;
import t3.utils.gui.picker.SelectSourceAction;

class SourceCollectionField extends SelectSourceAction {
	final MappingPanel panel;

	SourceCollectionField(MappingPanel panel, UUID connectionId, String database, String collection) {
		super(connectionId, database, collection);
		this.panel = panel;
	}

	@Override
	public void onCollectionSelected() {
		// The list is cleared before the command runs so that no field selections from an earlier
		// pick leak into a whole-collection change.
		this.panel.selectedMappings.clear();
		this.panel.history.execute(SourceChangeAction.instanceId);
		this.panel.typeCombo.select(this.panel.controller.getMapping().getFilterOption().getIndex());
	}

	@Override
	public void onFieldsSelected(List c) {
		this.panel.selectedMappings.clear();

		this.panel.selectedMappings.addAll(c);

		this.panel.history.execute(SourceChangeAction.instanceId);

		this.panel.selectedMappings.clear();
		// Resyncs the level combo, since a source change may reset the mapping level.
		this.panel.typeCombo.select(this.panel.controller.getMapping().getFilterOption().getIndex());
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}
}
