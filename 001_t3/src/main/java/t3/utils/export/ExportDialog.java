package t3.utils.export;

import static t3.utils.widgets.LayoutBuilder.layout;
import static t3.utils.widgets.LayoutDataBuilder.layoutData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.export.collectionimport.ImportType;
import t3.utils.export.wizard2.ExportOptionButton;
import t3.utils.export.wizard2.ExportOptionGroup;
import app.utils.gui.FontKey;
import app.utils.gui.SystemFonts;

/**
 * Dialog that offers one option button per import format. The format picked is read back through
 * getSelectedFormat once the dialog has closed.
 */
public class ExportDialog extends TrayDialog {
	
	/**
	 * List of the available formats for importing
	 */
	private final List<ImportFormat> formats;

	/**
	 * Selected format
	 */
	private ImportFormat selectedFormat = null;

	/**
	 * Constructor for the new Dialog
	 * @param shell Parent shell of the dialog
	 * @param importFormats Formats offered for selection
	 */
	public ExportDialog(Shell shell, Collection<ImportFormat> importFormats) {
		super(shell);

		// The formats are copied into a list, and its order decides the order of the option
		// buttons.
		this.formats = new ArrayList<>(importFormats);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createContents(Composite parent) {
		// The shell title is set before the default contents are built, so the title is already in
		// place when the dialog first shows.
		getShell().setText("Import");
		return super.createContents(parent);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// Creates a container
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(layout().marginSize(0, 0).back());

		container.setLayoutData(layoutData().align(SWT.FILL, SWT.FILL).fill(true, true).create());
		
		buildHeader(container);
		buildFormatList(container);
		
		return container;
	}
	
	/**
	 * Builds the header of the dialog
	 * @param parent Parent container
	 */
	private void buildHeader(Composite parent) {
		// Creates a container for the whole header
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(layout().numColumns(1).marginSize(0, 0).margins(0, 0, 0, 9).gridSize(0, 0).back());
		container.setLayoutData(layoutData().align(SWT.FILL, SWT.FILL).fill(true, false).create());
		
		// Container for title and description
		Composite textContainer = new Composite(container, SWT.NONE);
		textContainer.setLayout(layout().numColumns(1).margins(14, 14, 16, 15).gridSize(0, 3).back());
		textContainer.setLayoutData(layoutData().align(SWT.FILL, SWT.FILL).fill(true, false).create());
		
		// Title
		Label title = new Label(textContainer, SWT.LEFT);
		title.setFont(SystemFonts.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
		title.setText("Import format");
		title.setLayoutData(layoutData().fill(true, false).create());
		
		// Description
		CLabel headerDescription = new CLabel(textContainer, SWT.NONE);
		headerDescription.setFont(SystemFonts.getFont(FontKey.DIALOG_TITLE_DESCRIPTION_FONT, Display.getDefault()));
		headerDescription.setText("To start the import process, please select an input format");
		
		headerDescription.setLayoutData(layoutData().fill(true, false).create());

		// Separator below the header
		Label rightSeparator = new Label(container, SWT.HORIZONTAL | SWT.SEPARATOR);
		rightSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}
	
	/**
	 * Builds the body that covers most part of the dialog
	 * @param parent Parent container
	 */
	private void buildFormatList(Composite parent) {
		// Container for the format list
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(layout().marginSize(0, 0).back());
		
		// Container for the format options
		ExportOptionGroup optionContainer = new ExportOptionGroup(container, SWT.NONE);
		optionContainer.setLayout(layout().margins(15, 15, 0, 6).gridSize(SWT.DEFAULT, 15).back());
		optionContainer.setLayoutData(layoutData().align(SWT.FILL, SWT.FILL).fill(true, false).create());
		
		// One option button is built per format. Each listener captures its own format, so
		// clicking a button selects that format.
		for(ImportFormat f : formats) {
			ExportOptionButton option = new ExportOptionButton(optionContainer, f.getDescriptionTitle(), f.getDescriptionExtra());
			
			// Adds listener to the button
			option.addListener(o -> {
				setSelectedFormat(f);
			});
			
			// Selects the button if is JSON
			if(f.equals(ImportType.JSON)) {
				option.setSelected(true);
				option.focusOption();
				// The preselection is also stored here, so it is returned even when the user
				// closes the dialog without clicking.
				setSelectedFormat(f);
			}
		}
		
		// Separator below the format list
		Label rightSeparator = new Label(container, SWT.HORIZONTAL | SWT.SEPARATOR);
		rightSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isResizable() {
		// Dialog is resizable
		return true;
	}
	
	/**
	 * Sets the selected format
	 * @param format Selected format
	 */
	private void setSelectedFormat(ImportFormat format) {
		selectedFormat = format;
	}
	
	/**
	 * Gets the selected format
	 * @return Selected format, or null if none was selected
	 */
	public ImportFormat getSelectedFormat() {
		return selectedFormat;
	}
}
