/*
 * Wizard page with two radio buttons that choose between working on one collection or merging two;
 * their listeners set the shared flag that isSingleCollection reports.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.wizard.BaseWizardPage;

public class StartPage extends BaseWizardPage {
	/**
	 * Starts true, the single-collection choice, before any button is pressed.
	 */
	boolean singleCollection = true;


	public StartPage() {
		super( "Start" );
	}


	@Override
	protected void buildContent( Composite parent ) {
		Button single = new Button( parent, SWT.RADIO );
		single.setText( "Single collection" );
		single.addSelectionListener( new SingleCollectionListener(this) );

		Button multi = new Button( parent, SWT.RADIO );
		multi.setText( "Merge two collections" );
		multi.addSelectionListener( new MergeCollectionsListener(this) );
	}


	public boolean isSingleCollection() {
		return singleCollection;
	}

}
