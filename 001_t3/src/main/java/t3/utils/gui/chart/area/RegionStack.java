/*
 * Wraps a VBox that stacks Region children and pins the box's min, max and preferred height to the
 * sum of their layout heights, publishing that sum through a read-only property. A listener on the
 * child list attaches a HeightSyncListener to each child's height property and recomputes after
 * every list change, so later resizes of a child also reach updateHeight. Nodes that are not
 * Regions enter through addNode, which wraps them in a VBox first.
 */
package t3.utils.gui.chart.area;

import java.util.stream.Stream;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.Background;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class RegionStack
{
	private VBox box = new VBox();
	private DoubleProperty totalHeight = new SimpleDoubleProperty();
	
	public RegionStack()
	{
		box.getChildren().addListener(new InvalidationListener()
		{
			@Override
			public void invalidated(Observable observable)
			{
				stream().forEach(r -> ((Region)r).heightProperty().addListener(new HeightSyncListener(RegionStack.this)));
				updateHeight();
			}
		});
	}
	
	final void updateHeight()
	{
		// The sum is truncated to int before it is applied, so children of height 10.6 and 20.7
		// give 31, not 31.3.
		int height = (int) stream().mapToDouble(t -> ((Region)t).getLayoutBounds().getHeight()).sum();
		// Setting min, max and preferred to the same value keeps a parent layout from stretching
		// or shrinking the box away from its content height.
		box.setMinHeight(height);
		box.setMaxHeight(height);
		box.setPrefHeight(height);
		totalHeight.setValue(height);
	}
	
	public Region getPane()
	{
		return box;
	}
	
	public void setBackground(Background value)
	{
		box.setBackground(value);
	}
	
	public void setMaxWidth(int value)
	{
		box.setMaxWidth(value);
	}
	
	public void setPrefWidth(int value)
	{
		box.setPrefWidth(value);
	}
	
	public void setMinWidth(double d)
	{
		box.setMinWidth(d);
	}
	
	public void setFillWidth(boolean value)
	{
		box.setFillWidth(value);
	}
	
	public void setAlignment(Pos value)
	{
		box.setAlignment(value);
	}
	
	public Stream stream()
	{
		return box.getChildren().stream().map(t -> (Region)t);
	}
	
	public void addRegion(Region value)
	{
		box.getChildren().add(value);
	}
	
	public void addNode(Node node)
	{
		// Wrapping gives an arbitrary Node a Region parent, so the Region casts in stream and in
		// the child-list listener still hold.
		VBox b = new VBox();
		b.getChildren().add(node);
		addRegion(b);
	}

	public void clear()
	{
		box.getChildren().clear();
	}

	public ReadOnlyDoubleProperty totalHeightProperty()
	{
		// Callers get a read-only view; updateHeight is the only writer.
		return DoubleProperty.readOnlyDoubleProperty(totalHeight);
	}
}
