/*
 * Lays out an editor row as a two-column, unequal-width composite that fills its parent's width
 * and centers vertically, with zero base margins, extended margins and 5-pixel spacing.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class EditorRowComposite extends Composite {

	public EditorRowComposite(Composite parent) {
		super(parent, SWT.NONE);
		
		setLayoutData(LayoutDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.create());
		setLayout(LayoutBuilder.fillDefaults()
				.numColumns(2)
				.equalWidth(false)
				.spacing(5, 5)
				.margins(0, 0)
				.extendedMargins(0, 3, 10, 5)
				.create());
	}
}
