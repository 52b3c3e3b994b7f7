/*
 * Applies the filter option chosen in the panel's combo to the mapping.
 */
package t3.eldanex.fieldtree;

import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

class TypeSelectionListener extends SelectionAdapter {
	final MappingPanel panel;

	TypeSelectionListener(MappingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Matches the combo index against ordinals, which works because the combo is filled in
		// ordinal order: index 1 picks the second constant. With no selection the index is -1,
		// nothing matches, and the check below throws.
		List<FilterOption> mappingTypes = EnumSet.allOf(FilterOption.class).stream()
				.filter(mt -> (mt.ordinal() == this.panel.typeCombo.getSelectionIndex()))
				.collect(Collectors.toList());
		if (mappingTypes.size() != 1) {
			throw new IllegalStateException("Invalid combo selection");
		}

		try {
			this.panel.controller.getMapping().setFilterOption(mappingTypes.get(0));
		} catch (Exception e1) {
			Logger.error(e1);
		}
	}
}
