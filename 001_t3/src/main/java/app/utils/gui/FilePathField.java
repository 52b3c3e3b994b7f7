/*
 * Setting control for a file path, made of a text field and a browse button. createControl builds
 * a two-column composite and wires the button to a FilePickerListener, which calls openFileDialog
 * and writes the chosen path into pathText. activate loads the current value from the supplier,
 * and save hands the typed text to setValue. create adapts a Path-valued setting into a
 * String-valued one.
 */
package app.utils.gui;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.Setting;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;

/**
 * A setting control for a file path: a text field with a file picker button.
 */
public class FilePathField extends SettingControl {

	/**
	 * Package-private so that FilePickerListener can write the picked path into it.
	 */
	Text pathText;
	private ToolBar toolBar;
	private ToolItem browseItem;

	public FilePathField(Composite parent, Setting modifier, Supplier get) {
		super(parent, modifier, get);
	}

	@Override
	protected void createControl(Composite composite) {
		Composite control = new Composite(composite, SWT.NONE);
		
		control.setLayout(LayoutBuilder.create().columns(2).build());
		control.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());

		pathText = (Text) WidgetFactory.bareTreeFactory.createWidget(control);
		pathText.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).build());
		
		toolBar = new ToolBar(control, SWT.FLAT);
		toolBar.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).build());
		
		browseItem = new ToolItem(toolBar, SWT.PUSH);
		browseItem.setImage(IconRegistry.getIcon(IconKey.FilePicker));
		browseItem.addSelectionListener(new FilePickerListener(this, control));

	}

	protected String openFileDialog(Shell parent) {
		File file = SwtHelper.chooseFileDialog(parent, "Select File", Optional.of(new String[] {"*"}),Optional.of(new String[] {"All files (*.*)"}), Optional.empty());
		// A null result means the dialog returned no file, for example when it was cancelled; the
		// listener then leaves the text unchanged.
		return (file == null ? null : file.getAbsolutePath());
	}

	public ToolBar getToolBar() {
		return toolBar;
	}

	@Override
	public void activate() {
		// The supplier must yield a String; any other type fails this cast.
		pathText.setText((String)get());
	}

	@Override
	public void save() {
		setValue(pathText.getText());		
	}

	public static FilePathField create(Composite parent, Setting setting, Supplier get) {
		// The wrapping Setting converts on both sides. On write, the text goes through Paths.get,
		// so "a/b.txt" becomes a Path. On read, the Path is turned back into text with toString.
		return new FilePathField(parent, new Setting(String.class, (BiConsumer<Object, String>) (o, path) -> setting.setValue(o, Paths.get(path)), o -> ((Path) setting.getValue(o)).toString(), setting.getTitle()), get);	
	}
	

}
