/*
 * Message dialog that can also show a script editor above its read-only message text. The editor
 * is built only when initial text was given, and afterCreate then fills it with that text. The
 * layout is a two-column grid: the icon and title sit on the first row, then the editor and the
 * message text each span both columns.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.Platform;
import t3.utils.editor.ScriptLanguage;
import t3.utils.m.console.ConsoleModel;
import t3.utils.gui.dialogs.CopyableMessageDialog;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class SqlEditDialog extends CopyableMessageDialog
{
  
  private ConsoleModel editor;
  
  /**
   * Null means no editor is created, and the dialog shows only icon, title and message.
   */
  private String initialText;

  public SqlEditDialog(Shell parentShell, String title, String msg, String initialText)
  {
    super(parentShell, title, msg, CopyableMessageDialog.newBuilder());
    
    this.initialText = initialText;
  }
  
  @Override
  protected void afterCreate()
  {
    super.afterCreate();
    
    // Both checks are needed, because the editor exists only when initial text was supplied.
    if( this.initialText != null && this.editor != null )
      this.editor.setText(this.initialText);
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    final Composite container = new Composite(parent,SWT.NONE);
    container.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true,true).hint(600, 0).create());
    container.setLayout(LayoutBuilder.swtDefaults().numColumns(2).spacing(10, 10).create());
    
    Label image = new Label(container,SWT.NONE);
    image.setImage(this.image);
    image.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(10, 0).create());
    
    this.titleLabel = new Label(container, SWT.NONE);  
    this.titleLabel.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true,false).align(SWT.BEGINNING, SWT.CENTER).create());
    
    if(this.initialText != null)
    {
      // On Mac the editor has no border style; on other platforms it gets SWT.BORDER. It is always
      // multi-line.
      this.editor = new ConsoleModel(container, (Platform.isMac() ? SWT.NONE : SWT.BORDER) | SWT.MULTI, ScriptLanguage.MEGASHELL, 1);
      // Spans both grid columns, with a 150-pixel height hint.
      this.editor.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, true).span(2, 1).hint(0, 150).create());
    }
    
    this.messageText = new Text( container, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY | SWT.MULTI );
    this.messageText.setLayoutData( LayoutDataBuilder.swtDefaults().grab( true, true ).minSize(preferredSize()).span(2, 1).create() );
        
    return container;
    
  }
  
  
}
