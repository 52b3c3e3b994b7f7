/*
 * Non-blocking, resizable dialog that displays JSON in a console editor and, when built with a
 * formatter, lets the user switch among three export formats. The formatter is applied to the
 * current format to produce the text, and a newly chosen format is also saved to the application
 * properties. When a RootDocument is shown, its ObjectId fields are mapped to their character
 * regions in a fresh rendering and handed to the editor as extra data. Text set before the widget
 * exists is kept and pushed in when createDialogArea runs.
 */
package t3.utils.json;

import com.mongodb.DBObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.Platform;
import t3.utils.ValueFormat;
import t3.utils.JsonNode;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.export.ExportFormat;
import app.utils.gui.ContentViewer;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.editor.ScriptLanguage;
import t3.utils.m.console.ConsoleModel;
import t3.utils.m.console.WordWrapSettings;
import t3.utils.appprops.AppProperties;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.bson2.DocumentFactory;

public class JsonViewerDialog extends BaseDialog implements WordWrapSettings {

	ConsoleModel editor = null;
	private String text = null;
	
	private String titleOnOpen = "";
	
	private ExportFormat format = ExportFormat.JSON_MONGO_SHELL;
	/**
	 * Called with just the current ExportFormat and cast to String; the document itself is never
	 * passed to it.
	 */
	private Function formatter;
	
	/**
	 * Set only by the two-argument constructor; the format chooser is built only when this is true
	 * and formatter is non-null.
	 */
	private boolean hasFormatter = false;

	private Button wordWrapButton;
	
	private RootDocument document;
	/**
	 * Keys are offset-and-length regions of the rendered text; the map is replaced on every
	 * display call.
	 */
	private HashMap<Region, DocumentField> regions;
	
	public JsonViewerDialog(Shell parentShell, Function formatter) {
		this(parentShell);
		AppProperties props = AppProperties.getInstance();
		this.format = props.getJsonExportFormat();
		hasFormatter = true;
		this.formatter = formatter;
	}
	
	public JsonViewerDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.BORDER | SWT.CLOSE | SWT.MAX | SWT.TITLE | SWT.RESIZE);
		// Without blocking, open returns at once instead of running a modal event loop.
		setBlockOnOpen(false);
		setBoundsKey("JsonDocViewerDialog_");
	}

	@Override
	public int open() {
		int ret = super.open();
		if (ret == OK) getShell().setActive();
		return ret;
	}
	
	@Override
	protected boolean isResizable() {
		return true;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(titleOnOpen);
	}

	public void setTitleOnOpen(String title) {
		this.titleOnOpen = title;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		composite.setLayout(LayoutBuilder.create().spacing(5, 5).margins(5, 5).build());
		int options = Platform.isMac() ? 0 : SWT.BORDER;
		editor = new ConsoleModel(composite, options,
				ScriptLanguage.JAVA_JSON, 517, this);
		editor.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true)
				.hint(640, editor.getLineHeight() * 20).build());
		
		refreshText();
		// The caret starts at the top of the text.
		editor.selectRange(0, 0);
		return composite;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The chooser takes an extra button-bar column. Selecting a format re-renders the text,
		// keeps the current document so regions are rebuilt for the new layout, and saves the
		// choice.
		if (hasFormatter && formatter != null) {
			((GridLayout) parent.getLayout()).numColumns++;
			List<ExportFormat> formats = Arrays.asList(
					ExportFormat.JSON_MONGO_SHELL, 
					ExportFormat.JSON_SIMPLE_MULTILINE, 
					ExportFormat.JSON_MONGOEXPORT);
			ContentViewer formatChooser = new ContentViewer(parent, 
					formats, format, (Function<ExportFormat, String>) ExportFormat::toString);
			formatChooser.addListener((Consumer<ExportFormat>) selected -> {
				if (formatter == null) return;
				
				format = selected;
				display((String) formatter.apply(format), document);
				AppProperties.getInstance().setJsonExportFormat(format);
				AppProperties.getInstance().save();
			});
			formatChooser.setLayoutData(LayoutDataBuilder.swtDefaults()
					.grab(false, false).align(SWT.FILL, SWT.CENTER).build());
		}
		((GridLayout) parent.getLayout()).numColumns++;
		wordWrapButton = new Button(parent, SWT.CHECK);
		wordWrapButton.setText("Enable word wrap");
		
		wordWrapButton.addSelectionListener(new WordWrapViewerListener(this));
		wordWrapButton.setSelection(editor.isWordWrapEnabled());
		
		addSpacerColumn(parent);
		createButton(parent, IDialogConstants.OK_ID,
				"Close", true);
	}
	
	@Override
	public String getDialogName() {
		return "JsonDocViewerDialog";
	}

	@Override
	public void setWordWrap(boolean wordWrap) {
		if (wordWrapButton == null) return;
		
		wordWrapButton.setSelection(wordWrap);
	}
	
	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		getShell().setMinimumSize(getShell().getSize());
	}
	
	public void setDocumentText(String json) {
		if (null == json) return;
		
		showText(json);
	}
	
	public void showDocument(RootDocument doc) {
		if (null == doc) return;
		
		// The text comes from the formatter for the current format; doc is passed along only for
		// region mapping.
		display((String) formatter.apply(format), doc);
	}
	
	public void showObject(DBObject dbo) {
		if (null == dbo) return;
		// dbo is only checked for null; the text comes from the formatter, and with no document
		// kept, no regions are built.
		showText((String) formatter.apply(format));
	}
	
	private void showText(String text) {
		display(text, null);
	}
	
	/**
	 * The document must be stored before buildRegions reads it, and the regions built before
	 * refreshText hands them to the editor.
	 */
	private void display(String text, RootDocument document) {
		this.document = document;
		buildRegions();
		this.text = text;
		refreshText();
	}
	
	private void refreshText() {
		if (editor != null && text != null) {
			editor.setText(text);
			editor.setExtraData(regions); 
		}
	}

	// maps the text region of every ObjectId field to its field
	private void buildRegions() {
		regions = new HashMap<>();
		
		if (document != null) {
			// Rendering with the current format records where each field starts and ends; fields
			// lacking either offset are skipped.
			JsonNode jn = new DocumentFactory().withFormat(format).render(document, ValueFormat.CUT_OFF_BINARY_BLOBS);
			List<DocumentField> fields = document.getFieldsOfType(FieldType.OBJECT_ID, true);
			for (DocumentField field : fields) {
				Integer start = (Integer) jn.startOffsets.get(field);
				Integer end = (Integer) jn.endOffsets.get(field);
				if (start == null || end == null) continue;
				// Region takes an offset and a length, so a field spanning offsets 10 to 34
				// becomes Region(10, 24).
				regions.put(new Region(start, end-start), field);
			}
		}
	}

	public ExportFormat getFormat() {
		return format;
	}
}
