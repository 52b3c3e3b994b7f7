/*
 * Modal, resizable dialog that hosts a JSON-highlighting console editor where the user can
 * validate, reformat, line-comment and indent text, then read the result back through getText.
 * Text given to setDocumentText is held in a field and copied into the editor by refreshText once
 * createDialogArea has built it. Validation goes through the supplied JsonValidatable. A parse
 * error is shown in a message box and moves the caret to the error offset. Formatting and
 * commenting are reachable from buttons, the context menu and key bindings on the text widget.
 */
package t3.utils.json;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

import t3.utils.Platform;
import app.utils.docsview.KeyBindingMap;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.gui.TextIndenter;
import t3.utils.editor.ScriptLanguage;
import t3.utils.m.console.ConsoleModel;
import t3.utils.m.console.IndentFormattingStrategy;
import t3.utils.m.console.WordWrapSettings;
import t3.utils.appprops.AppProperties;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetUtils;

public class JsonEditDialog extends BaseDialog implements WordWrapSettings {
	
	// modal editor for editing JSON code (and similar)
	public ConsoleModel editor = null;
	private String text = null;
	
	private final JsonValidatable validator;

	// we save the initial caret offsets for later when widget is created
	private final int selectionStart;
	private final int selectionEnd;
	
	private String titleOnOpen = "";
	
	protected String okLabel = IDialogConstants.OK_LABEL;
	protected Button wordWrapButton;
	/**
	 * Custom button ids passed to createButton and matched in buttonPressed; they must not clash
	 * with the IDialogConstants ids that the superclass handles.
	 */
	protected static final int FORMAT_BUTTON_ID = 100;
	private static final int VALIDATE_BUTTON_ID = 101;
	
	public JsonEditDialog(Shell parentShell, 
			JsonValidatable validator, int selectionStart, int selectionEnd) {
		super(parentShell);
		this.validator = validator;
		this.selectionStart = selectionStart;
		this.selectionEnd = selectionEnd;
		setBoundsKey("JsonDocEditorDialog_");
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
	
	public void setOkLabel(String label) {
		this.okLabel = label;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		composite.setLayout(LayoutBuilder.create().numColumns(1).equalWidth(false).margins(5, 5).spacing(5, 5).build());
		
		int options = Platform.isMac() ? 0 : SWT.BORDER;
		
		editor = new ConsoleModel(composite, options,
				ScriptLanguage.JAVA_JSON, 518, this);
		// The height hint is twenty editor lines, converted from device pixels with unscaleY.
		editor.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL)
				.grab(true, true)
				.hint(640, SwtHelper.unscaleY(editor.getLineHeight() * 20)).build());
		
		// Text is loaded first so the saved offsets refer to it, and undo is reset last so that
		// loading the text cannot itself be undone.
		refreshText();
		editor.selectRange(selectionStart, selectionEnd);
		editor.resetUndo();
		
		installKeyListener();
		attachMenuListener();
		
		return composite;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, VALIDATE_BUTTON_ID, "Validate", false);
		createButton(parent, FORMAT_BUTTON_ID, "Format JSON", false);
		
		((GridLayout) parent.getLayout()).numColumns++;
		// createButton raises the bar's column count itself, but this plain check box does not,
		// hence the manual increment just above.
		wordWrapButton = new Button(parent, SWT.CHECK);
		wordWrapButton.setText("Enable word wrap");
		wordWrapButton.addSelectionListener(new WordWrapEditorListener(this));
		wordWrapButton.setSelection(editor.isWordWrapEnabled());
		
		addSpacerColumn(parent);
		
		createButton(parent, IDialogConstants.OK_ID, okLabel, true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// Validate confirms only on success, because on failure validate has already shown the
		// error; OK, Cancel and other ids fall through to the superclass.
		switch(buttonId) {
		case FORMAT_BUTTON_ID:
			format();
			break;
		
		case VALIDATE_BUTTON_ID:
			if (validate(editor.getText()))
				MessageDialogs.showInformation(getShell(), "JSON Validation", "The text contains valid JSON.");
			break;
			
		default:
			super.buttonPressed(buttonId);
		}
	}
	
	/**
	 * Invalid text is left untouched; the tab width is read from the properties on each call.
	 */
	final void format() {
		// throw a formatting strategy on the console's text and replace it
		
		String text = editor.getText();
		if (!validate(text)) return; // validate first
		
		String formattedResult = IndentFormattingStrategy.formatCode(text, 
				AppProperties.getInstance().getEditorTabWidth());
		editor.setWidgetText(formattedResult, false);
	}

	/**
	 * Returns false either when the validator says so or when it throws; only the exception path
	 * shows a message, places the caret at the error offset and focuses the text widget.
	 */
	private boolean validate(String text) {
		boolean success = false;
		try {
			success = validator.validateJson(text);
		}
		catch (DocumentParseException ex) {
			MessageDialogs.showInformation(getShell(), "JSON Validation", 
					ex.getMessage() + " at line " + ex.getLine() + ", col " + ex.getColumn());
			editor.selectRange(ex.getOffset(), ex.getOffset());
			editor.getViewer().getTextWidget().setFocus();
		}
		return success;
	}
	
	@Override
	public String getDialogName() {
		return "JsonDocEditorDialog";
	}

	@Override
	public void setWordWrap(boolean wordWrap) {
		// The editor is built before the button bar, so a callback can arrive while the check box
		// is still null.
		if (wordWrapButton == null) return;
		
		wordWrapButton.setSelection(wordWrap);
	}
	
	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		getShell().setMinimumSize(getShell().getSize());
	}
	
	public void setDocumentText(String json) {
		// A null argument keeps whatever text was set before.
		if (null == json) return;
		
		text = json;
		refreshText();
	}
	
	private void refreshText() {
		if (editor != null && text != null)
			editor.setText(text);
	}
	
	public String getText() {
		return editor.getText();
	}

	private void attachMenuListener() {
		Menu menu = editor.getContextMenu();
		menu.addMenuListener(new EditorMenuListener(this, menu));
	}
	
	final void commentLine() {
		WidgetUtils.toggleLineComment(editor.getViewer().getTextWidget(), "//");
	}
	
	private KeyBindingMap createKeyBindings() {
		KeyBindingMap bindings = new KeyBindingMap();
		// Tab and Shift+Tab choose between block indentation and single-indent insertion or
		// removal, depending on whether any text is selected.
		bindings.bindKey(SWT.MOD1 | SWT.MOD3, 'l').then(this::format);
		bindings.bindKey(SWT.MOD1, '/').then(this::commentLine);
		bindings.bindKeyCode(SWT.TAB).then(() -> {
			if (hasSelection())
				indentLines();
			else
				insertTab();
		});
		bindings.bindKey(SWT.SHIFT, SWT.TAB).then(() -> {
			if (hasSelection())
				unindentLines();
			else
				removeTab();
		});
		return bindings;
	}
	
	private void installKeyListener() {
		final KeyBindingMap bindings = createKeyBindings();
		
		// A verify-key listener sees the key before the widget acts on it; clearing doit for a
		// dispatched binding stops Tab and the shortcuts from also being typed into the text.
		editor.getViewer().getTextWidget().addVerifyKeyListener((e) -> {	
			if (bindings.dispatchKey(e.keyCode,  e.stateMask))
				e.doit = false;
		});
	}

	private boolean hasSelection() {
		return !editor.getViewer().getTextWidget().getSelectionText().isEmpty();
	}
	
	private void insertTab() {
		TextIndenter.insertIndent(editor.getViewer().getTextWidget());
	}
	
	private void indentLines() {
		TextIndenter.indentLine(editor.getViewer().getTextWidget());
	}

	private void removeTab() {
		TextIndenter.unindentSelection(editor.getViewer().getTextWidget());
	}
	
	private void unindentLines() {
		TextIndenter.unindentBlock(editor.getViewer().getTextWidget());
	}
}
