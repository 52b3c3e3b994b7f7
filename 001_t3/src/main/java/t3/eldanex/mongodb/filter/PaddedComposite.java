/*
 * Two-column composite with no spacing or base margins, only a 3-pixel extended margin, that grabs
 * horizontal space in its parent; the caller chooses the style.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class PaddedComposite extends Composite {

	public PaddedComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(LayoutBuilder.swtDefaults()
				.margins(0, 0)
				.spacing(0, 0)
				.numColumns(2)
				.extendedMargins(0, 0, 3, 0)
				.create());
		setLayoutData(LayoutDataBuilder.swtDefaults()
				.grab(true, false)
				.create());
	}
}
