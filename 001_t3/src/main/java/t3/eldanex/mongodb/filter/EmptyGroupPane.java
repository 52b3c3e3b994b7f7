package t3.eldanex.mongodb.filter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Empty row of a {@link ConditionGroup}. It holds the plus sign, the drop target for fields and
 * the link to add an AND/OR group.
 */
public class EmptyGroupPane extends ProjectionNode
{
  protected Link addGroupLink;
  protected Label fieldLabel;
  protected Label addFieldButton;
  protected Label hintLabel;
  protected Label droppedFieldLabel;

  public EmptyGroupPane(Composite parent, ConditionGroup group)
  {
    super(parent, SWT.NONE, group);

    // Five columns, one for each child created below, in creation order.
    setLayout(LayoutBuilder.swtDefaults().numColumns(5).equalWidth(false).spacing(5, 5).margins(5, 5).create());

    // Paint a dashed rectangle around the group row.
    addPaintListener(e ->
    {
      Rectangle bounds = getBounds();
      e.gc.setAntialias(SWT.ON);
      e.gc.setLineStyle(SWT.LINE_DASH);
      e.gc.setLineWidth(2);
      e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
      // The rectangle uses the full width and height from the origin, so with a 2 pixel line its
      // right and bottom edges fall partly outside the widget.
      e.gc.drawRectangle(0, 0, bounds.width, bounds.height);
    });

    fieldLabel = new Label(this, SWT.NONE);
    fieldLabel.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
    fieldLabel.addMouseListener(new GroupDoubleClickListener(this));

    addFieldButton = new Label(this, SWT.NONE);
    addFieldButton.setImage(IconRegistry.getIcon(IconKey.Add));
    addFieldButton.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).create());
    addFieldButton.addMouseListener(new AddFieldClickListener(this));

    hintLabel = new Label(this, SWT.NONE);
    hintLabel.setText("Drag field here or double-click");
    hintLabel.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.CENTER, SWT.CENTER).create());
    hintLabel.addMouseListener(new PlaceholderClickListener(this));

    droppedFieldLabel = new Label(this, SWT.NONE);
    droppedFieldLabel.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
    droppedFieldLabel.addMouseListener(new FieldLabelClickListener(this));

    addGroupLink = new Link(this, SWT.PUSH);
    addGroupLink.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).create());
    addGroupLink.setText("<a>Add AND/OR group</a>");
    addGroupLink.addSelectionListener(new AddGroupSelectionListener(this));

    // Drag and drop target
    DropTarget target = new DropTarget(this, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
    target.setTransfer(new Transfer[] {TextTransfer.getInstance()});
    target.addDropListener(new FieldDropListener(this));

    updateColors();
  }

  /**
   * Set the color of the row's new components.
   */
  @Override
  protected void updateColors()
  {
    // Follows the group's background, so a change of group color needs another call to show here.
    setBackground(group.getBackground());
    // The theme's "text" color is used when set; black is used otherwise.
    setColors(getBackground(), Theme.getColor("text", getDisplay().getSystemColor(SWT.COLOR_BLACK)));
  }

  /**
   * Set the background and foreground color of all group row components to the
   * two colors provided as arguments.
   */
  private void setColors(Color background, Color foreground)
  {
    addGroupLink.setBackground(background);
    fieldLabel.setBackground(background);
    addFieldButton.setBackground(background);
    hintLabel.setBackground(background);
    droppedFieldLabel.setBackground(background);

    addGroupLink.setForeground(foreground);
    fieldLabel.setForeground(foreground);
    addFieldButton.setForeground(foreground);
    hintLabel.setForeground(foreground);
    droppedFieldLabel.setForeground(foreground);
  }

  /**
   * Show a message dialog to the user informing them that the field which was dropped on this
   * group cannot be used in the query builder.
   */
  static void showUnsupportedTypeError(Shell parent)
  {
    MessageDialogs.showError(parent, "Unsupported datatype", "The dragged value\u2019s type is not supported in the Visual Query Builder.");
  }
}
