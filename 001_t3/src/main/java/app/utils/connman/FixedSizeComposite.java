package app.utils.connman;

import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.LayoutDataBuilder;

/**
 * Requests a 500 by 220 size hint and grabs spare space in both directions.
 */
public class FixedSizeComposite extends Composite {

	/**
	 * Constructor
	 *
	 * @param parent Parent composite
	 * @param style SWT style flags
	 */
	public FixedSizeComposite(Composite parent, int style) {
		super(parent, style);

		setLayoutData(LayoutDataBuilder.createEmpty()
				.grab(true, true)
				.size(500, 220)
				.build());
	}
	
}
