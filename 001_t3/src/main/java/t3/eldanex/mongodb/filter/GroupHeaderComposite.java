package t3.eldanex.mongodb.filter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class GroupHeaderComposite extends Composite {

	public GroupHeaderComposite(ConditionGroup group) {
		super(group, SWT.NONE);
		
		setLayoutData(LayoutDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.span(2, 1)
				.create());
		// Four columns whether or not the group is root; SWT.DEFAULT leaves the vertical spacing at
		// its default.
		setLayout(LayoutBuilder.fillDefaults()
				.numColumns(group.isRoot() ? 4 : 4)
				.equalWidth(false)
				.margins(0, 0)
				.spacing(5, SWT.DEFAULT)
				.extendedMargins(0, 5, 0, 0)
				.create());
	}
}
