/*
 * Forwards each height change it observes to its RegionStack, which recomputes the stack's total
 * height; the raw changed callback casts both values to Number first.
 */
package t3.utils.gui.chart.area;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

class HeightSyncListener implements ChangeListener
{
	final RegionStack owner;
	
	HeightSyncListener(RegionStack owner)
	{
		this.owner = owner;
	}
	
	public void onHeightChanged(ObservableValue observable, Number oldValue, Number newValue)
	{
		owner.updateHeight();
	}

	@Override
	public void changed(ObservableValue observable, Object oldValue, Object newValue)
	{
		onHeightChanged(observable, (Number)oldValue, (Number)newValue);
	}
}
