/*
 * Wraps a JFace SourceViewer in an SWT composite to make a script editor, with a bit mask of flags
 * switching its features on or off. The constructor builds the optional rulers first, then the
 * viewer, its configuration, the annotation models (separators live in a named child model) and
 * their painters, the empty document, and finally the listeners and key bindings. Key presses
 * reach handleKeyPress, which tries the key binding map before the auto-complete bar. Searching
 * goes through the SearchHost methods: countMatches caches match offsets in findResults, and
 * selectMatch, replaceAt and replaceAll read and trim that cache.
 */
package t3.utils.m.console;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.AnnotationPainter;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.OverviewRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.pmw.tinylog.Logger;

import app.utils.docsview.KeyBindingMap;
import t3.utils.DocumentRenderer;
import t3.utils.appprops.AppProperties;
import t3.utils.appprops.PropertiesSavedListener;
import t3.utils.bson2.DocumentFactory;
import app.utils.gui.AcceleratorMenuItem;
import app.utils.gui.ColorUtils;
import app.utils.gui.FindReplaceBar;
import app.utils.gui.FontKey;
import app.utils.gui.SearchHost;
import app.utils.gui.SystemFonts;
import app.utils.gui.ViewComponent;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.editor.ScriptLanguage;
import t3.utils.editor.SeparatorStrategy;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetUtils;

/**
 * The constructor alone decides on rulers, decorators, the overview ruler, hover help and caret
 * highlighting, so changing those flags later has no effect; undo, read-only, find, word wrap and
 * auto-complete are read again each time they are checked.
 */
@SuppressWarnings({"unused", "MethodMayBeStatic", "WeakerAccess"})
public class ConsoleModel extends Composite implements ViewComponent, SearchHost
{
	public static final String SCRIPT_TYPE = "script";
	private static final String SEPARATOR_ANNOTATION_TYPE = "t3.annotation.separator.line";
	// stripZeroWidthFromClipboard removes every occurrence of this character from clipboard text.
	private static final String ZERO_WIDTH_SPACE = "\u200B";

	// Each flag is one bit, so they combine with |: FLAG_UNDO | FLAG_AUTO_COMPLETE is 0x6. A
	// FLAG_NO_ flag turns a feature off, so that feature is on while its bit is clear.
	public static final int FLAG_READ_ONLY = 0x1;
	public static final int FLAG_UNDO = 0x2;
	public static final int FLAG_AUTO_COMPLETE = 0x4;
	public static final int FLAG_NO_FIND = 0x8;
	public static final int FLAG_NO_RULER = 0x10;
	public static final int FLAG_NO_DECORATORS = 0x20;
	public static final int FLAG_NO_CARET_HIGHLIGHT = 0x40;
	public static final int FLAG_NO_HOVER = 0x80;
	public static final int FLAG_OVERVIEW_RULER = 0x100;
	public static final int FLAG_WORD_WRAP = 0x200;
	
	final SourceViewer viewer;
	private final AnnotationModel annotationModel;
	private final AnnotationModel separatorModel;
	// Key under which separatorModel is attached to annotationModel, so the two models reach the
	// viewer together.
	private static final String SEPARATORS_MODEL_NAME = "SEPARATORS";
	private IContentAssistProcessor contentAssistProcessor;
	private String[] contentTypes;
	private IDocument document;
	private ContextHelper contextHelper;
	private FindReplaceBar autoComplete;
	// Integer offsets of matches, in ascending order, from the last countMatches call; null until
	// countMatches has run.
	private List findResults;
	final Menu contextMenu;
	private int flags;
	private ScriptLanguage language;
	// Holds the language that suspendLanguage replaced, until resumeLanguage puts it back.
	private ScriptLanguage savedLanguage = ScriptLanguage.NO_LANGUAGE;
	private final KeyBindingMap keyBindings;
	// When set, runs instead of the widget's own select-all for the MOD1+A binding.
	Runnable selectAllAction;
	final StyledText textWidget;
	// Runs after select-all, whether it was the default or selectAllAction.
	final Runnable afterSelectAll;
	// May be null; word wrap is only restored or saved when it is present.
	private final WordWrapSettings settings;
	private boolean suspended;
	private Color backgroundColor;
	private Color disabledBackground;
	private final Color lineHighlightColor = Theme.getColor("editor.line-highlight", new RGB(0xff, 0xfa, 0xe3));
	// Line that currently has the highlight background; -1 before any caret event.
	private int currentLine = -1;
	// Shown by F1 and cleared once shown.
	private String pendingMessage;
	private Color rulerForeground = Theme.getColor("editor.ruler-foreground", Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
	private Color rulerBackground = Theme.getColor("editor.ruler-background", Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
	private AnnotationRulerColumn errorRuler;
	private ErrorLineRuler lineHighlightRuler;
	private AnnotationRulerColumn marginRuler;
	protected ToolBar toolBar;
	final DocumentRenderer textHistory = new DocumentFactory();
	Map extraData = null;
	// Hidden by hidePopup; the check there allows it to be null or disposed.
	Shell popupShell;

	public ConsoleModel(Composite parent, int style, ScriptLanguage language, int flags)
	{
		this(parent, style, language, flags, null, null, null);
	}

	public ConsoleModel(Composite parent, int style, ScriptLanguage language, int flags, IContentAssistProcessor contentAssistProcessor)
	{
		this(parent, style, language, flags, contentAssistProcessor, null, null);
	}

	public ConsoleModel(Composite parent, int style, ScriptLanguage language, int flags, WordWrapSettings settings)
	{
		this(parent, style, language, flags, null, null, settings);
	}

	public ConsoleModel(Composite parent, int style, ScriptLanguage language, int flags, IContentAssistProcessor contentAssistProcessor, Runnable afterSelectAll)
	{
		this(parent, style, language, flags, contentAssistProcessor, afterSelectAll, null);
	}

	// The other constructors delegate here, passing null for whatever they leave out. Rulers must
	// exist before the SourceViewer because it takes them as arguments, and applyConfiguration
	// must run before initDocument because it sets contentTypes, which createPartitioner reads.
	public ConsoleModel(Composite parent, int style, ScriptLanguage language, int flags, IContentAssistProcessor contentAssistProcessor, Runnable afterSelectAll, WordWrapSettings settings)
	{
		super(parent, style);
		this.language = language;
		this.flags = flags;
		this.selectAllAction = null;
		this.afterSelectAll = afterSelectAll;
		this.settings = settings;
		this.contentAssistProcessor = contentAssistProcessor;
		// Placeholder content types, used until applyConfiguration puts in the ones the
		// configuration declares.
		contentTypes = new String[] { IDocument.DEFAULT_CONTENT_TYPE };
		setLayout(LayoutBuilder.swtDefaults().numColumns(1).equalWidth(false).margins(5, 0).spacing(0, 0).create());

		if(isAutoCompleteEnabled())
		{
			autoComplete = new FindReplaceBar(this, 0, this);
		}

		Font font = SystemFonts.getFont(FontKey.EDITOR_FONT, getDisplay());
		final TooltipHelper annotationAccess = new TooltipHelper();
		CompositeRuler ruler = null;
		OverviewRuler overviewRuler = null;

		// Without a ruler, ruler and overviewRuler stay null, and the viewer and annotation model
		// are built without them.
		if(isRulerEnabled())
		{
			ruler = new CompositeRuler();
			this.lineHighlightRuler = new ErrorLineRuler();
			this.lineHighlightRuler.setFont(font);
			this.lineHighlightRuler.setForeground(rulerForeground);
			this.lineHighlightRuler.setBackground(rulerBackground);
			this.lineHighlightRuler.setCurrentLineColor(Theme.getColor("editor.ruler-current-line-foreground", Display.getDefault().getSystemColor(SWT.COLOR_BLACK)));
			this.lineHighlightRuler.setErrorColor(Theme.getColor("editor.ruler-error-annotation-line-foreground", ColorUtils.fromRgb(0xe8, 0x70, 0x70)));
			this.lineHighlightRuler.setCurrentErrorColor(Theme.getColor("editor.ruler-error-annotation-current-line-foreground", ColorUtils.fromRgb(0xa8, 0x00, 0x00)));
			this.errorRuler = new AnnotationRulerColumn(12, annotationAccess);
			this.errorRuler.addAnnotationType("editor_error_annotation");
			this.errorRuler.addAnnotationType("query_assist_annotation");

			// With decorators the line ruler sits at index 0, the margin at 1 and the error column
			// at 2; without them the error column is at 0.
			int decoratorIndex = 0;

			if(isDecoratorRulerEnabled())
			{
				this.marginRuler = new AnnotationRulerColumn(3);
				ruler.addDecorator(decoratorIndex++, lineHighlightRuler);
				ruler.addDecorator(decoratorIndex++, marginRuler);
			}

			ruler.addDecorator(decoratorIndex, errorRuler);

			// The overview ruler sits inside the ruler branch, so FLAG_OVERVIEW_RULER does nothing
			// when FLAG_NO_RULER is set.
			if(isOverviewRulerEnabled())
			{
				ISharedTextColors sharedColors = createSharedColors();
				overviewRuler = new OverviewRuler(annotationAccess, 16, sharedColors);
				overviewRuler.setUseSaturatedColors(true);
			}
		}

		Composite container = new Composite(this, SWT.NONE);
		container.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
		container.setLayout(LayoutBuilder.fillDefaults().create());
		viewer = new SourceViewer(container, ruler, overviewRuler, true, SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.getControl().setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
		applyConfiguration(AppProperties.getInstance().getEditorTabWidth());
		annotationModel = createAnnotationModel(viewer, ruler, overviewRuler, annotationAccess);
		// Each annotation change repaints the line ruler, so its error colours follow the error
		// annotations.
		annotationModel.addAnnotationModelListener(model -> onAnnotationsChanged());
		separatorModel = new AnnotationModel();
		annotationModel.addAnnotationModel(SEPARATORS_MODEL_NAME, separatorModel);
		// A second painter draws only separator annotations, matching them to SeparatorStrategy
		// through a private key object.
		AnnotationPainter painter = new AnnotationPainter(viewer, new AnnotationAccess(this));
		Object separatorKey = new Object();
		Color separatorColor = Theme.getColor("editor.separator-line", ColorUtils.getColor(SeparatorStrategy.LINE_COLOR));

		painter.addDrawingStrategy(separatorKey, new SeparatorStrategy());
		painter.addAnnotationType(SEPARATOR_ANNOTATION_TYPE, separatorKey);
		painter.setAnnotationTypeColor(SEPARATOR_ANNOTATION_TYPE, separatorColor);

		viewer.addPainter(painter);
		// The document is created here, after viewer is assigned, so initDocument attaches it to
		// the viewer together with annotationModel.
		initDocument("");
		viewer.setEditable(isEditable());
		textWidget = viewer.getTextWidget();
		textWidget.setData("@@_3T_COMPONENT_ID_@@", "INTELLISHELL_INPUT_CANVAS");
		textWidget.setFont(font);
		textWidget.addKeyListener(new EditorKeyListener(this));

		// The saved wrap state is looked up by dialog name, and only when wrapping is allowed and
		// a name is known.
		if(isFlagSet(FLAG_WORD_WRAP) && settings != null && settings.getDialogName() != null)
		{
			textWidget.setWordWrap(AppProperties.getInstance().isWordWrapped(settings.getDialogName()));
		}

		WidgetUtils.setupTextWidget(textWidget);

		if(isAutoCompleteEnabled())
		{
			// Escape closes a visible bar, and doit = false keeps the traversal from also acting
			// on the dialog.
			textWidget.addTraverseListener(e -> {
				if(e.detail == SWT.TRAVERSE_ESCAPE && autoComplete.isBarVisible())
				{
					autoComplete.showBar(false, false);
					e.doit = false;
				}
			});
		}

		// Installs or removes the undo manager to match FLAG_UNDO as passed to the constructor.
		setUndoEnabled(isUndoEnabled());

		contextMenu = new Menu(this);
		contextMenu.addMenuListener(new EditorMenuListener(this));
		textWidget.setMenu(contextMenu);

		if(isHoverEnabled())
		{
			contextHelper = new ContextHelper();
			contextHelper.install(this);
		}

		if(isCaretHighlightEnabled())
		{
			this.installCaretListener();
		}

		// The hover popup exists only for JAVA_JSON; any mouse move or wheel turn hides it again.
		if(this.language == ScriptLanguage.JAVA_JSON)
		{
			viewer.getTextWidget().addMouseTrackListener(new MouseHoverListener(this));
			viewer.getTextWidget().addMouseMoveListener(e -> hidePopup());
			viewer.getTextWidget().addMouseWheelListener(e -> hidePopup());
		}

		AppProperties appProperties = AppProperties.getInstance();
		// Rebuilds the viewer configuration whenever a save includes a new tab width. The listener
		// is removed on dispose, so the shared properties object does not keep calling into a
		// disposed editor.
		PropertiesSavedListener saveListener = changedKeys -> {
			if(changedKeys.contains("editorTabWidth"))
			{
				applyConfiguration(appProperties.getEditorTabWidth());
			}
		};

		appProperties.addSaveListener(saveListener);
		addDisposeListener(e -> appProperties.removeSaveListener(saveListener));
		setRulerForeground(rulerForeground);
		setRulerBackground(rulerBackground);
		// Takes the enabled colour from the widget once it exists; the disabled colour is that
		// colour adjusted by -15.
		backgroundColor = viewer.getTextWidget().getBackground();
		disabledBackground = ColorUtils.adjustColor(backgroundColor, -15);
		// Built last; handleKeyPress reads it for every key event.
		keyBindings = createKeyBindings();
	}

	final void hidePopup()
	{
		if(!SwtHelper.isWidgetNullOrDisposed(popupShell))
		{
			popupShell.setVisible(false);
		}
	}

	public Map getExtraData()
	{
		return extraData;
	}

	public void setExtraData(Map extraData)
	{
		this.extraData = extraData;
	}

	// Half-open test: a region at offset 10 with length 5 covers 10 to 14, so 15 is outside.
	private boolean isOffsetInRegion(IRegion region, int offset)
	{
		return offset >= region.getOffset() && offset < region.getOffset() + region.getLength();
	}

	private void onAnnotationsChanged()
	{
		if(lineHighlightRuler != null)
		{
			lineHighlightRuler.update();
		}
	}

	private ISharedTextColors createSharedColors()
	{
		return new SharedColors(this);
	}

	// The error painter and the overview ruler types are added only when a vertical ruler exists;
	// without one the model is returned bare and error annotations get no squiggle.
	private AnnotationModel createAnnotationModel(SourceViewer viewer, CompositeRuler ruler, OverviewRuler overviewRuler, IAnnotationAccess annotationAccess)
	{
		AnnotationModel model = new AnnotationModel();

		if(ruler != null)
		{
			ruler.setModel(model);
			AnnotationPainter painter = new AnnotationPainter(viewer, annotationAccess);
			painter.addAnnotationType("editor_error_annotation", "editor_error_annotation");
			painter.addDrawingStrategy("editor_error_annotation", createErrorDrawingStrategy());
			viewer.addPainter(painter);
			Color errorColor = Theme.getColor("editor.error-highlight", ColorUtils.fromRgb(0xf5, 0x49, 0x49));
			Color queryLineColor = Theme.getColor("editor.line-highlight", getDisplay().getSystemColor(SWT.COLOR_DARK_YELLOW));
			painter.setAnnotationTypeColor("editor_error_annotation", errorColor);

			if(overviewRuler != null)
			{
				overviewRuler.addAnnotationType("editor_error_annotation");
				overviewRuler.setAnnotationTypeColor("editor_error_annotation", errorColor);
				overviewRuler.setAnnotationTypeLayer("editor_error_annotation", 1);

				overviewRuler.addAnnotationType("query_assist_annotation");
				overviewRuler.setAnnotationTypeColor("query_assist_annotation", queryLineColor);
				overviewRuler.setAnnotationTypeLayer("query_assist_annotation", 1);
			}
		}

		return model;
	}

	private AnnotationPainter.IDrawingStrategy createErrorDrawingStrategy()
	{
		// Follows the AnnotationPainter contract: a non-null gc means draw the annotation, and a
		// null gc means clear it, which is done by redrawing the range.
		return (annotation, gc, textWidget, offset, length, color) ->
		{
			if(gc != null)
			{
				// An empty range has nothing to underline.
				if(length < 1)
				{
					return;
				}

				try
				{
					// The end offset is inclusive, so the bounds cover exactly length characters.
					Rectangle boundingRect = textWidget.getTextBounds(offset, offset + length - 1);

					// A zero-width box, such as a range holding only a line delimiter, gets no
					// squiggle.
					if(boundingRect.width == 0)
					{
						return;
					}

					int[] squigglyPoints = buildSquiggle(boundingRect, length, textWidget.getBaseline(offset), textWidget.getLineHeight(offset));

					gc.setLineWidth(0);
					gc.setLineStyle(SWT.LINE_SOLID);
					gc.setForeground(color);
					gc.drawPolyline(squigglyPoints);
					// The text is drawn again with a transparent background on top of the
					// polyline, so the glyphs stay readable over the squiggle.
					gc.drawText(textWidget.getTextRange(offset, length), boundingRect.x, boundingRect.y, true);
				}
				catch(Exception ignored)
				{
				}
			}
			else
			{
				textWidget.redrawRange(offset, length, true);
			}
		};
	}

	// Builds one peak per character, made of three points (six ints): bottom-left, mid-peak and
	// bottom-right. For a box at x 10, y 0, width 21 and length 3, with line height 16 and
	// baseline 12, width is 7, yBase is 15 and baselineY is 13, so the first character gives
	// (10,15), (13,13), (16,15) and the second starts at (17,15).
	private static int[] buildSquiggle(Rectangle boundingRect, int length, int lineBaseline, int lineHeight)
	{
		int[] squigglyPoints = new int[length * 6];
		// Average character width, rounded: 21 pixels over 3 characters gives 7.
		int width = (int)Math.round((double)boundingRect.width / length);
		int yBase = boundingRect.y + lineHeight - 1;
		int baseline = lineBaseline;
		// The peak sits just below the text baseline but always at least 2 pixels above the bottom
		// row.
		int baselineY = Math.min(boundingRect.y + baseline + 1, yBase - 2);

		for(int i = 0; i < length; ++i)
		{
			int offset = 6 * i;

			squigglyPoints[offset] = boundingRect.x + width * i;
			squigglyPoints[offset + 1] = yBase;
			squigglyPoints[offset + 2] = squigglyPoints[offset] + width / 2;
			squigglyPoints[offset + 3] = baselineY;
			squigglyPoints[offset + 4] = squigglyPoints[offset] + width - 1;
			squigglyPoints[offset + 5] = yBase;
		}

		return squigglyPoints;
	}

	// Every call creates a new Document and connects the partitioner before attaching it. The same
	// annotationModel is reused, and the viewer check allows a call before the viewer exists.
	public void initDocument(String content)
	{
		this.document = new Document(content);
		IDocumentPartitioner partitioner = createPartitioner();

		if(partitioner != null)
		{
			partitioner.connect(document);
			document.setDocumentPartitioner(partitioner);
		}

		if(viewer != null)
		{
			viewer.setDocument(document, annotationModel);
		}
	}

	public void setAfterSelectAll(Runnable selectAllAction)
	{
		this.selectAllAction = selectAllAction;
	}

	// Keeps the current document but swaps its partitioner for one built from the current language
	// and contentTypes; the old one is disconnected first so that only one partitioner listens to
	// the document.
	public void reloadPartitioner()
	{
		if(document != null)
		{
			IDocumentPartitioner old = document.getDocumentPartitioner();

			if(old != null)
			{
				old.disconnect();
				document.setDocumentPartitioner(null);
			}

			IDocumentPartitioner partitioner = createPartitioner();

			if(partitioner != null)
			{
				partitioner.connect(document);
				document.setDocumentPartitioner(partitioner);
			}
		}
	}

	// The viewer has to be unconfigured before it can be configured again. The declared content
	// types are stored for later partitioners, but the current document's partitioner stays as it
	// is until reloadPartitioner or initDocument runs.
	public void applyConfiguration(int tabWidth)
	{
		SourceViewerConfiguration configuration = createViewerConfiguration(tabWidth);

		viewer.unconfigure();
		viewer.configure(configuration);
		contentTypes = configuration.getConfiguredContentTypes(viewer);
	}

	public Color getRulerForeground()
	{
		return rulerForeground;
	}

	// Each ruler may be absent because of the flags, so each one is null-checked; the stored
	// colour still changes.
	public void setRulerForeground(Color rulerForeground)
	{
		this.rulerForeground = rulerForeground;

		if(errorRuler != null)
		{
			errorRuler.getControl().setForeground(rulerForeground);
		}

		if(lineHighlightRuler != null)
		{
			lineHighlightRuler.setForeground(rulerForeground);
		}

		if(marginRuler != null)
		{
			marginRuler.getControl().setForeground(rulerForeground);
		}
	}

	public Color getRulerBackground()
	{
		return rulerBackground;
	}

	public void setRulerBackground(Color rulerBackground)
	{
		this.rulerBackground = rulerBackground;

		if(errorRuler != null)
		{
			errorRuler.getControl().setBackground(rulerBackground);
		}

		if(lineHighlightRuler != null)
		{
			lineHighlightRuler.setBackground(rulerBackground);
		}

		if(marginRuler != null)
		{
			marginRuler.getControl().setBackground(rulerBackground);
		}
	}

	public void addEditorFocusListener(FocusListener listener)
	{
		this.getViewer().getTextWidget().addFocusListener(listener);
	}

	public void addEditorModifyListener(ModifyListener listener)
	{
		this.getViewer().getTextWidget().addModifyListener(listener);
	}

	private void installCaretListener()
	{
		this.viewer.getTextWidget().addCaretListener(e -> updateCurrentLine(e.caretOffset));
	}

	// Moves the highlight background from the previous caret line to the new one and tells the
	// line ruler which line is current. Errors from setLineBackground, such as a stored line index
	// that no longer exists after lines were deleted, are ignored.
	private void updateCurrentLine(int offset)
	{
		StyledText widget = this.viewer.getTextWidget();
		int line = widget.getLineAtOffset(offset);

		if(line != this.currentLine)
		{
			if(this.currentLine >= 0)
			{
				try
				{
					widget.setLineBackground(this.currentLine, 1, widget.getBackground());
				}
				catch(RuntimeException ignored)
				{
				}
			}

			try
			{
				widget.setLineBackground(line, 1, this.lineHighlightColor);
			}
			catch(RuntimeException ignored)
			{
			}

			if(this.lineHighlightRuler != null)
			{
				this.lineHighlightRuler.setCurrentLine(line);
			}
		}

		if(line == 0)
		{
			try
			{
				widget.setLineBackground(line, 1, this.lineHighlightColor);
			}
			catch(RuntimeException ignored)
			{
			}
		}

		this.currentLine = line;
	}

	// These base answers treat the whole document as one script region: index -1, start 0, end at
	// the document length, kind SCRIPT_TYPE.
	public int getLineIndex(int offset)
	{
		return -1;
	}

	public int getLineStart(int offset)
	{
		return 0;
	}

	public int getLineEnd(int offset)
	{
		return document.getLength();
	}

	public String getLineKind(int offset)
	{
		return SCRIPT_TYPE;
	}

	public void resetLines()
	{
	}

	public void setRangeForeground(Color hexColor, int startOffset, int endOffset)
	{
		applyStyleRange(startOffset, endOffset, (Consumer<StyleRange>) styleRange -> styleRange.foreground = hexColor);
	}

	public void setRangeBackground(Color hexColor, int startOffset, int endOffset)
	{
		applyStyleRange(startOffset, endOffset, (Consumer<StyleRange>) styleRange -> styleRange.background = hexColor);
	}

	public void underlineRange(int startOffset, int endOffset)
	{
		applyStyleRange(startOffset, endOffset, (Consumer<StyleRange>) styleRange ->
		{
			styleRange.underline = true;
			styleRange.fontStyle = SWT.NORMAL;
		});
	}

	public void setRangeFontStyle(int fontStyle, int startOffset, int endOffset)
	{
		// Adds bits instead of replacing them, so BOLD applied over ITALIC leaves BOLD | ITALIC.
		applyStyleRange(startOffset, endOffset, (Consumer<StyleRange>) styleRange -> styleRange.fontStyle |= fontStyle);
	}

	// Drops the background of the style range found at offset and writes that range back, starting
	// at its own start.
	public void clearRangeBackground(StyledText widget, int offset)
	{
		StyleRange match = widget.getStyleRangeAtOffset(offset);

		if(match != null)
		{
			match.background = null;
			widget.replaceStyleRanges(match.start, 1, new StyleRange[] { match });
		}
	}

	// The consumer is applied to each style range that getStyleRanges returns for the span, and
	// the changed ranges are written back over the same span. A span must satisfy 0 <= start <=
	// end <= char count; start 5 with end 3 is logged and ignored.
	private void applyStyleRange(int startOffset, int endOffset, Consumer styleClosureConsumer)
	{
		StyledText textWidget = getViewer().getTextWidget();
		int contentLength = textWidget.getCharCount();

		if(startOffset <= endOffset && startOffset >= 0 && endOffset <= contentLength)
		{
			StyleRange[] styleRanges = textWidget.getStyleRanges(startOffset, endOffset - startOffset, true);

			for(StyleRange sr : styleRanges)
			{
				styleClosureConsumer.accept(sr);
			}

			textWidget.replaceStyleRanges(startOffset, endOffset - startOffset, styleRanges);
		}
		else
		{
			Logger.warn("Ignoring illegal style range: startOffset=" + startOffset + ", endOffset=" + endOffset + ", contentLength=" + contentLength);
		}
	}

	// Keeps FLAG_READ_ONLY and the viewer's editable state in step.
	public void setEditable(boolean editable)
	{
		this.setFlag(FLAG_READ_ONLY, !editable);
		viewer.setEditable(editable);
	}

	// Key bindings come first, and the auto-complete bar sees only keys they did not use; doit =
	// false stops the widget's own handling of a key that was used.
	void handleKeyPress(KeyEvent e)
	{
		if(keyBindings.dispatchKey(e.keyCode, e.stateMask))
		{
			e.doit = false;
		}
		else if(isAutoCompleteEnabled() && autoComplete.handleKey(e.keyCode, e.stateMask))
		{
			e.doit = false;
		}
	}

	// Enabled states are fixed when the menu is built, from the selection, the editable state and
	// the undo manager at that moment. Undo and redo are disabled when no undo manager is
	// installed, and the Auto-Completion item appears only when the viewer can show content-assist
	// proposals.
	protected Menu populateMenu(Menu menu)
	{
		this.addSelectAllItem(menu);
		MenuItem cut = new AcceleratorMenuItem(menu, SWT.PUSH);

		cut.addSelectionListener(new CutAction(this));
		cut.setImage(IconRegistry.getIcon(IconKey.Cut));
		cut.setText("C&ut");
		cut.setAccelerator(SWT.MOD1 + 'X');
		cut.setEnabled(hasSelection() && viewer.getTextWidget().getEditable());
		this.addCopyItem(menu, "&Copy");
		MenuItem paste = new AcceleratorMenuItem(menu, SWT.PUSH);

		paste.addSelectionListener(new CopyAction(this));
		paste.setImage(IconRegistry.getIcon(IconKey.Paste));
		paste.setText("&Paste");
		paste.setAccelerator(SWT.MOD1 + 'V');
		paste.setEnabled(viewer.getTextWidget().getEditable());

		if(isUndoEnabled())
		{
			new MenuItem(menu, SWT.SEPARATOR);

			MenuItem undo = new AcceleratorMenuItem(menu, SWT.PUSH);
			undo.setText("Un&do");
			undo.setImage(IconRegistry.getIcon(IconKey.Undo));
			undo.setAccelerator(SWT.MOD1 + 'Z');

			if(getViewer().getUndoManager() == null)
			{
				undo.setEnabled(false);
			}
			else
			{
				undo.setEnabled(getViewer().getUndoManager().undoable());
			}

			undo.addSelectionListener(new UndoAction(this));

			MenuItem redo = new AcceleratorMenuItem(menu, SWT.PUSH);
			redo.setText("&Redo");
			redo.setImage(IconRegistry.getIcon(IconKey.Redo));
			redo.setAccelerator(SWT.SHIFT + SWT.MOD1 + 'Z');

			if(getViewer().getUndoManager() == null)
			{
				redo.setEnabled(false);
			}
			else
			{
				redo.setEnabled(getViewer().getUndoManager().redoable());
			}

			redo.addSelectionListener(new RedoAction(this));
		}

		addAutoCompleteItem(menu);

		if(getViewer().canDoOperation(ISourceViewer.CONTENTASSIST_PROPOSALS))
		{
			new MenuItem(menu, SWT.SEPARATOR);

			AcceleratorMenuItem autoCompleteItem = new AcceleratorMenuItem(menu, SWT.PUSH);
			autoCompleteItem.applyBlankIcon();
			autoCompleteItem.setText("Open Au&to-Completion");
			autoCompleteItem.setAccelerator(SWT.CTRL + ' ');
			autoCompleteItem.addSelectionListener(new AutoCompleteAction(this));
		}

		// The check item shows the current wrap state; WordWrapAction receives this editor.
		if(isFlagSet(FLAG_WORD_WRAP))
		{
			new MenuItem(menu, SWT.SEPARATOR);
			MenuItem wrapText = new AcceleratorMenuItem(menu, SWT.CHECK);
			wrapText.setText("Enable word &wrap");
			wrapText.setSelection(isWordWrapEnabled());
			wrapText.addSelectionListener(new WordWrapAction(this));
		}

		return menu;
	}

	public final void addSelectAllItem(Menu menu)
	{
		AcceleratorMenuItem selectAll = new AcceleratorMenuItem(menu, SWT.PUSH);
		selectAll.addSelectionListener(new SelectAllAction(this));
		selectAll.applyBlankIcon();
		selectAll.setText("Select &All");
		selectAll.setAccelerator(SWT.MOD1 + 'A');
	}

	public final void addCopyItem(Menu menu, String copyText)
	{
		MenuItem copy = new AcceleratorMenuItem(menu, SWT.PUSH);

		copy.addSelectionListener(new CopyMenuAction(this));
		copy.setImage(IconRegistry.getIcon(IconKey.Copy));
		copy.setText(copyText);
		copy.setAccelerator(SWT.MOD1 + 'C');
		copy.setEnabled(hasSelection());
	}

	public final void addAutoCompleteItem(Menu menu)
	{
		if(isAutoCompleteEnabled())
		{
			autoComplete.addMenuItems(menu);
		}
	}

	private boolean isAutoCompleteEnabled()
	{
		return isFlagSet(FLAG_AUTO_COMPLETE);
	}

	private boolean isUndoEnabled()
	{
		return isFlagSet(FLAG_UNDO);
	}

	private boolean isRulerEnabled()
	{
		return !isFlagSet(FLAG_NO_RULER);
	}

	private boolean isDecoratorRulerEnabled()
	{
		return !isFlagSet(FLAG_NO_DECORATORS);
	}

	private boolean isOverviewRulerEnabled()
	{
		return isFlagSet(FLAG_OVERVIEW_RULER);
	}

	private boolean isCaretHighlightEnabled()
	{
		return !isFlagSet(FLAG_NO_CARET_HIGHLIGHT);
	}

	private boolean isHoverEnabled()
	{
		return !isFlagSet(FLAG_NO_HOVER);
	}

	public void refreshHelper()
	{
		if(contextHelper != null)
		{
			contextHelper.refresh();
		}
	}

	// Paired with suspendLanguage; the suspended flag makes repeated calls do nothing. The saved
	// language is restored and the slot reset to NO_LANGUAGE. setLanguage only stores the value,
	// and createPartitioner and createViewerConfiguration read it later.
	public void resumeLanguage()
	{
		if(!suspended)
		{
			return;
		}

		suspended = false;

		if(contextHelper != null)
		{
			contextHelper.install(this);
		}

		setLanguage(savedLanguage);
		savedLanguage = ScriptLanguage.NO_LANGUAGE;
	}

	// Uninstalls the hover helper and stores the current language before switching to NO_LANGUAGE,
	// so resumeLanguage can bring both back.
	public void suspendLanguage()
	{
		if(suspended)
		{
			return;
		}

		suspended = true;

		if(contextHelper != null)
		{
			contextHelper.uninstall();
		}

		savedLanguage = language;
		setLanguage(ScriptLanguage.NO_LANGUAGE);
	}

	// Does nothing without an undo manager, with FLAG_UNDO clear, or when there is nothing to
	// undo.
	public void undo()
	{
		if(getViewer().getUndoManager() == null)
		{
			return;
		}

		if(!isUndoEnabled())
		{
			return;
		}

		if(getViewer().getUndoManager().undoable())
		{
			getViewer().getUndoManager().undo();
		}
	}

	public void redo()
	{
		if(getViewer().getUndoManager() == null)
		{
			return;
		}

		if(!isUndoEnabled())
		{
			return;
		}

		if(getViewer().getUndoManager().redoable())
		{
			getViewer().getUndoManager().redo();
		}
	}

	public void resetUndo()
	{
		getViewer().getUndoManager().reset();
	}

	// Sets the flag first, then makes the viewer match it: a TextViewerUndoManager with 256 undo
	// levels is created and connected, or the existing one is disconnected and removed. Asking for
	// the state already in place changes nothing.
	public void setUndoEnabled(boolean enable)
	{
		setFlag(FLAG_UNDO, enable);

		IUndoManager undoManager = getViewer().getUndoManager();

		if(isUndoEnabled())
		{
			if(undoManager == null)
			{
				undoManager = new TextViewerUndoManager(256);
				getViewer().setUndoManager(undoManager);
				undoManager.connect(getViewer());
			}
		}
		else
		{
			if(undoManager != null)
			{
				undoManager.disconnect();
				getViewer().setUndoManager(null);
			}
		}
	}

	// MOD1 is the platform's main modifier. MOD1+A runs selectAllAction or the default select-all,
	// then afterSelectAll. Cut also requires an editable widget, and both cut and copy require a
	// non-empty selection. The undo and redo keys, including MOD1+Y for redo, apply only while
	// FLAG_UNDO is set.
	private KeyBindingMap createKeyBindings()
	{
		KeyBindingMap keyBindingMap = new KeyBindingMap();

		keyBindingMap.bindKey(SWT.CTRL, ' ').perform(() ->
		{
			if(viewer.canDoOperation(ISourceViewer.CONTENTASSIST_PROPOSALS))
			{
				viewer.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
			}
		});
		keyBindingMap.bindKeyCode(SWT.F1).perform(this::showPendingMessage);
		keyBindingMap.bindKey(SWT.MOD1, 'a').perform(() ->
		{
			if(selectAllAction != null)
			{
				selectAllAction.run();
			}
			else
			{
				viewer.getTextWidget().selectAll();
			}

			if(afterSelectAll != null)
			{
				afterSelectAll.run();
			}
		});

		keyBindingMap.bindKey(SWT.MOD1, 'x').perform(() ->
		{
			StyledText textWidget = viewer.getTextWidget();

			if(!textWidget.getSelectionText().isEmpty() && textWidget.getEditable())
			{
				cutText(textWidget);
			}
		});

		keyBindingMap.bindKey(SWT.MOD1, 'c').perform(() ->
		{
			StyledText textWidget = viewer.getTextWidget();

			if(!textWidget.getSelectionText().isEmpty())
			{
				copyText(textWidget);
			}
		});

		keyBindingMap.bindKey(SWT.MOD1, 'z').when(ignore -> isUndoEnabled()).perform(this::undo);
		keyBindingMap.bindKey(SWT.MOD1 | SWT.SHIFT, 'z').when(ignore -> isUndoEnabled()).perform(this::redo);
		keyBindingMap.bindKey(SWT.MOD1, 'y').when(ignore -> isUndoEnabled()).perform(this::redo);
		return keyBindingMap;
	}

	public void cutText(StyledText textWidget)
	{
		textWidget.cut();
	}

	// Copies from the bar while it is visible, otherwise from the editor.
	public void copySelection()
	{
		if(autoComplete.isBarVisible())
		{
			autoComplete.copy();
		}
		else
		{
			copyText(viewer.getTextWidget());
		}
	}

	public void copyText(StyledText textWidget)
	{
		textWidget.copy();
	}

	public void pasteSelection()
	{
		if(autoComplete.isBarVisible())
		{
			autoComplete.paste();
		}
		else
		{
			pasteText(viewer.getTextWidget());
		}
	}

	public void pasteText(StyledText textWidget)
	{
		if(isAutoCompleteEnabled())
		{
			textWidget.paste();
		}
	}

	// Only text content is rewritten, with every zero-width space removed; other content is left
	// alone. A failure is logged instead of being passed to the caller.
	public void stripZeroWidthFromClipboard()
	{
		try
		{
			Clipboard clipboard = new Clipboard(getDisplay());
			TextTransfer textTransfer = TextTransfer.getInstance();
			Object content = clipboard.getContents(textTransfer);
			
			if(content instanceof String)
			{
				String strippedContent = ((String)content).replaceAll(ZERO_WIDTH_SPACE, "");
				clipboard.setContents(new Object[]{strippedContent}, new Transfer[]{textTransfer} );
			}
			
			clipboard.dispose();
		}
		catch(Throwable t)
		{
			Logger.error(t, "Can't remove 0-width spaces from clipboard");
		}
	}
	
	public IDocument getDocument()
	{
		return document;
	}

	public int getTopIndex()
	{
		return viewer.getTopIndex();
	}

	public void setTopIndex(int topIndex)
	{
		viewer.setTopIndex(topIndex);
	}

	public void revealCursor()
	{
		viewer.getTextWidget().showSelection();
	}

	public SourceViewer getViewer()
	{
		return viewer;
	}

	public int getLineHeight()
	{
		return viewer.getTextWidget().getLineHeight();
	}

	public boolean hasSelection()
	{
		return viewer.getTextWidget().isTextSelected();
	}

	public void selectRange(int start, int end)
	{
		applySelection(start, end);
		viewer.getTextWidget().showSelection();
	}

	// If an end point falls between \r and \n it is moved back one, so a CRLF pair is never split.
	// In "ab\r\ncd" an end of 3 becomes 2. A range the widget rejects leaves the caret at 0.
	private void applySelection(int start, int end)
	{
		String content = viewer.getTextWidget().getText();

		if(isCrLfAt(content, start))
		{
			start--;
		}

		if(isCrLfAt(content, end))
		{
			end--;
		}

		try
		{
			viewer.getTextWidget().setSelection(start, end);
		}
		catch(IllegalArgumentException e)
		{
			viewer.getTextWidget().setSelection(0, 0);
		}
	}

	// True only when pos is inside the text, holds \n and follows \r; pos 0 and pos at or past the
	// length give false.
	private boolean isCrLfAt(String content, int pos)
	{
		if(pos > 0 && pos < content.length())
		{
			if(content.charAt(pos) == '\n')
			{
				return content.charAt(pos - 1) == '\r';
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	public Menu getContextMenu()
	{
		return contextMenu;
	}

	/** Selects the text from start to end (offsets in the text). */
	public void setSelectionRange(int start, int end)
	{
		getViewer().getTextWidget().setSelection(start, end);
	}

	/** The number of lines of the text. */
	public int getLineCount()
	{
		return getViewer().getTextWidget().getLineCount();
	}

	// Editing follows the enabled state. The colours are recomputed if they are missing, and a
	// disabled editor gets the darker background on every line, which also covers the current-line
	// highlight.
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		getViewer().setEditable(enabled);

		if(backgroundColor == null || disabledBackground == null)
		{
			backgroundColor = viewer.getTextWidget().getBackground();
			disabledBackground = ColorUtils.adjustColor(backgroundColor, -15);
		}

		getViewer().getTextWidget().setBackground(enabled ? backgroundColor : disabledBackground);
		getViewer().getTextWidget().setLineBackground(0, getViewer().getTextWidget().getLineCount(), enabled ? backgroundColor : disabledBackground);
	}

	public void setPendingMessage(String message)
	{
		this.pendingMessage = message;
	}

	// The message is shown once and then cleared.
	public void showPendingMessage()
	{
		HelpPopup.showHelp( getShell(), pendingMessage );
		pendingMessage = null;
	}
	
	// Opens a sample shell with a JAVA_JSON editor that has only auto-complete set, so undo is off
	// while the ruler and hover stay on, and runs the event loop until the shell is closed.
	public static void main(String[] args)
	{
		Display display = Display.getDefault();
		Shell shell = new Shell(display);

		shell.setLayout(LayoutBuilder.swtDefaults().numColumns(1).equalWidth(false).create());
		ConsoleModel console = new ConsoleModel(shell, SWT.BORDER, ScriptLanguage.JAVA_JSON, FLAG_AUTO_COMPLETE);
		console.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		console.getDocument().set("function() () ()");

		Button button = new Button(shell, SWT.NONE);
		button.setText("doSth");
		button.addSelectionListener(new SampleButtonAction(console));

		shell.open();

		while(!shell.isDisposed())
		{
			if(!display.readAndDispatch())
			{
				display.sleep();
			}
		}

		display.dispose();
	}

	public String getText()
	{
		return getDocument().get();
	}

	public void setText(String text)
	{
		setWidgetText(text, true);
	}

	// With handleUndo, the text is set on the widget while the undo manager is disconnected, and
	// the manager is connected again afterwards.
	public void setWidgetText(String text, boolean handleUndo)
	{
		IUndoManager undoManager = viewer.getUndoManager();

		if(undoManager != null && handleUndo)
		{
			undoManager.disconnect();
		}

		StyledText textWidget = viewer.getTextWidget();

		if(textWidget != null)
		{
			textWidget.setText(text);
		}

		if(undoManager != null && handleUndo)
		{
			undoManager.connect(viewer);
		}
	}

	public void setDocumentText(String text)
	{
		setDocumentText(text, true);
	}

	// Same as setWidgetText, but the text goes through the document instead of the widget.
	public void setDocumentText(String text, boolean handleUndo)
	{
		IUndoManager undoManager = viewer.getUndoManager();

		if(undoManager != null && handleUndo)
		{
			undoManager.disconnect();
		}

		getDocument().set(text);

		if(undoManager != null && handleUndo)
		{
			undoManager.connect(viewer);
		}
	}

	public void setLanguage(ScriptLanguage language)
	{
		this.language = language;
	}

	// Removes every existing separator and adds the new ones in one replaceAnnotations call. Each
	// element is cast to int, so each must be an Integer. Each offset gets a new annotation, so
	// duplicate offsets give duplicate separators, and an empty collection clears them all.
	@SuppressWarnings({ "rawtypes" })
	public void setSeparators(Collection separators)
	{
		List oldAnnotations = new LinkedList();

		separatorModel.getAnnotationIterator().forEachRemaining(oldAnnotations::add);

		Map positions = new HashMap();

		for(Object separator : separators)
		{
			int pos = (int)separator;

			positions.put(new Annotation(SEPARATOR_ANNOTATION_TYPE, false, null), new Position(pos));
		}

		Annotation[] oldAnnotationArray = (Annotation[])oldAnnotations.toArray(new Annotation[0]);
		separatorModel.replaceAnnotations(oldAnnotationArray, positions);
	}

	// Adds a zero-length separator at the offset and keeps the ones already there.
	public void addSeparator(Integer separator)
	{
		Annotation annotation = new Annotation(SEPARATOR_ANNOTATION_TYPE, false, null);
		Position position = new Position(separator);
		separatorModel.addAnnotation(annotation, position);
	}

	// Changes only the bit: flags 0x6 with FLAG_UNDO turned off become 0x4. No side effects
	// follow, and setUndoEnabled is what also installs or removes the undo manager.
	public void setFlag(int flag, boolean enable)
	{
		if(enable)
		{
			flags |= flag;
		}
		else
		{
			flags &= ~flag;
		}
	}

	// Replaces the whole mask: setFlags(0x1, 0x8) gives 0x9. With no arguments the mask stays as
	// it is.
	public void setFlags(int... flags)
	{
		if(flags.length > 0)
		{
			this.flags = 0;

			for(int flag : flags)
			{
				this.flags |= flag;
			}
		}
	}

	public IDocumentPartitioner createPartitioner()
	{
		IPartitionTokenScanner scanner = language.newPartitionScannerInstance(this);
		return new FastPartitioner(scanner, contentTypes);
	}

	public SourceViewerConfiguration createViewerConfiguration(int tabWidth)
	{
		return language.newViewerConfigurationInstance(contentAssistProcessor, this, tabWidth);
	}

	public IContentAssistProcessor getContentAssistProcessor()
	{
		return contentAssistProcessor;
	}

	public void setContentAssistProcessor(IContentAssistProcessor contentAssistProcessor)
	{
		this.contentAssistProcessor = contentAssistProcessor;
	}

	// True only when every test bit is set: hasFlags(0x6, 0x2, 0x4) is true and hasFlags(0x2, 0x2,
	// 0x4) is false. With no test flags the mask is 0 and the answer is true.
	protected static boolean hasFlags(int flags, int... testFlags)
	{
		int testMask = 0;

		for(int testFlag : testFlags)
		{
			testMask |= testFlag;
		}

		return (flags & testMask) == testMask;
	}

	// True when any bit of flag is set.
	private boolean isFlagSet(int flag)
	{
		return (flags & flag) != 0;
	}

	// Reports false whenever wrapping is not allowed, whatever the widget itself says.
	public boolean isWordWrapEnabled()
	{
		if(isFlagSet(FLAG_WORD_WRAP))
		{
			return textWidget.getWordWrap();
		}
		else
		{
			return false;
		}
	}

	// Flips wrapping. When settings exist the new state is stored under the dialog name if there
	// is one, the properties are saved, and settings are updated too.
	public void toggleWordWrap()
	{
		if(isFlagSet(FLAG_WORD_WRAP))
		{
			boolean wordWrapped = !isWordWrapEnabled();
			textWidget.setWordWrap(wordWrapped);

			if(settings != null)
			{
				if(settings.getDialogName() != null)
				{
					AppProperties.getInstance().setWordWrapped(settings.getDialogName(), wordWrapped);
				}

				AppProperties.getInstance().save();
				settings.setWordWrap(wordWrapped);
			}
		}
	}

	public boolean isEditable()
	{
		return !isFlagSet(FLAG_READ_ONLY);
	}

	@Override public boolean canReplace()
	{
		return isEditable() && !isFlagSet(FLAG_NO_FIND);
	}

	@Override public void showFindBar(boolean toBack, boolean replace)
	{
		autoComplete.showBar(toBack, replace);
		autoComplete.focusFindText();
	}

	// Recomputes and caches every match offset; selectMatch and the replace methods depend on this
	// cache.
	@Override public int countMatches(String text, boolean caseSensitive, boolean restart)
	{
		findResults = findAll(text, caseSensitive);
		return findResults.size();
	}

	// Searches forward, without whole-word or regex matching, from offset 0. After each hit it
	// starts again one character later, so overlapping matches count: "aa" in "aaa" gives [0, 1].
	// Stops when find returns null; after a BadLocationException it logs and returns the offsets
	// found so far.
	public List findAll(String search, boolean caseSensitive)
	{
		FindReplaceDocumentAdapter docAdapter = new FindReplaceDocumentAdapter(viewer.getDocument());
		List findList = new ArrayList();
		int searchPos = 0;

		try
		{
			IRegion find;
			while(searchPos > -1)
			{
				find = docAdapter.find(searchPos, search, true, caseSensitive, false, false);

				if(find == null)
				{
					break;
				}

				searchPos = find.getOffset();
				findList.add(find.getOffset());
				++searchPos;
			}
		}
		catch(BadLocationException e)
		{
			Logger.error("Problem finding document", e);
		}

		return findList;
	}

	public void continueSearch()
	{
		if(autoComplete.hasSearchText())
		{
			autoComplete.searchFromCurrent();
		}
	}

	// Fails if the document's matches no longer equal the cached ones, or if there are none.
	// Otherwise it searches forward from the cached offset, and it succeeds only when the match it
	// selects begins exactly there.
	@Override public boolean selectMatch(int index)
	{
		if(hasSearchChanged() || findResults.size() == 0)
		{
			return false;
		}

		int answer = viewer.getFindReplaceTarget().findAndSelect(((Integer)findResults.get(index)).intValue(), autoComplete.getFindText(), true, autoComplete.isCaseSensitive(), false);
		return answer == ((Integer)findResults.get(index)).intValue();
	}

	// Runs the search again with the bar's current text and case setting, and compares it with the
	// cache, first by size and then by offset.
	private boolean hasSearchChanged()
	{
		List newResults = findAll(autoComplete.getFindText(), autoComplete.isCaseSensitive());

		if(newResults.size() != findResults.size())
		{
			return true;
		}
		else
		{
			for(int index = 0; index < newResults.size(); ++index)
			{
				// both lists have the same size here
				if(((Integer)newResults.get(index)).intValue() != ((Integer)findResults.get(index)).intValue())
				{
					return true;
				}
			}

			return false;
		}
	}

	public void resetSelection()
	{
		viewer.setSelectedRange(0, 0);
	}

	@Override public void searchForward()
	{
		autoComplete.searchForward();
	}

	@Override public void searchBackward()
	{
		autoComplete.searchBackward();
	}

	@Override public boolean hasSearchText()
	{
		return autoComplete.hasSearchText();
	}

	// Replaces only after selectMatch succeeds and the selection starts at the cached offset. The
	// selection is then set to the exact length of the search text before replaceSelection runs.
	@Override public void replaceAt(int index, String replaceText)
	{
		if(selectMatch(index))
		{
			int selectionX = viewer.getTextWidget().getSelection().x;
			Integer offset = (Integer)findResults.get(index);

			// a negative offset must not change any text
			if(offset.intValue() < 0)
			{
				return;
			}

			if(selectionX != offset.intValue())
			{
				return;
			}

			viewer.getTextWidget().setSelection(offset.intValue(), (offset.intValue() + autoComplete.getFindText().length()));
			viewer.getFindReplaceTarget().replaceSelection(replaceText);
		}
	}

	@Override public void replaceAll(String replaceText)
	{
		// walk the matches from the last one back to the first
		for(int index = findResults.size() - 1; index > -1; --index)
		{
			// Replacing a later match does not move earlier ones, and removing the used entry
			// keeps the cache equal to a fresh search. Matches [2, 8, 15] become [2, 8], so the
			// next selectMatch check still passes, as long as the replacement text does not create
			// a new match.
			replaceAt(index, replaceText);
			findResults.remove(index);
		}

		autoComplete.searchForward();
	}

	public String getSelectedText()
	{
		return viewer.getTextWidget().getSelectionText();
	}

	public void addFindMenuItems(Menu menu)
	{
		autoComplete.addMenuItems(menu);
	}

	public void endReplace(boolean withUndo)
	{
	}

	// The bar starts from the selected text.
	@Override public String getInitialText()
	{
		return getSelectedText();
	}

	// The bar sits in this composite's layout, so opening or closing it lays the editor out again.
	@Override public void setBarOpen(boolean open)
	{
		layout(true, true);
	}

	@Override public void setHasMatches(boolean hasMatches)
	{
	}

	// Without a match nothing stays selected.
	@Override public void onNoMatches()
	{
		resetSelection();
	}

	public boolean isFindBarVisible()
	{
		return autoComplete.isBarVisible();
	}
}
