package app.analysis.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.analysis.AnalysisRoot;
import t3.analysis.SampleMode;
import t3.utils.connman.version.ServerVersion;
import app.utils.gui.PopupUtils;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.json.mongo.ExtendedJsonParser;
import t3.utils.json.DocumentParseException;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;

/**
 * Analysis Options page allowing the user to specify the analysis source and options
 */
public final class AnalysisOptionsPage extends Composite implements ArchiveImportPage {
	private final AnalysisTab owner;
	
	protected boolean updating = false;
	
	private SampleMode sampleMode;
	protected String savedQuery = "", savedSort = "";
	private int numDocs = 100;
	private boolean omitElements = true;
	
	protected Text queryText;
	protected Text limitText;
	protected Text sortText;
	protected Combo sourceCombo;
	protected Button omitElementsButton;
	
	private Label sortDisabledLabel;
	
	/** The sampling a restored page was saved with; selected again once the connection is back. */
	private String restoredSampling;
	
	private static final String PAGE_NAME = "AnalysisOptionsPage";
		
	/**
	 * Helper to load or create the page
	 * 
	 * @param parentContainer				Parent analysis tab
	 * @param source						Instance of AnalysisRoot
	 * @return								Instance of AnalysisOptionsPage
	 */
	public static AnalysisOptionsPage create(AnalysisTab parentContainer, AnalysisRoot source) {
		return getInstance(parentContainer, source);
	}

	public static AnalysisOptionsPage getInstance(AnalysisTab parentContainer, AnalysisRoot source) {
		// A page already restored for this tab and source is reused; only a new page is
		// initialized.
		StateParams params = new StateParams("parent", parentContainer, "source", source);
		AnalysisOptionsPage page = ArchiveImportPage.restore(AnalysisOptionsPage.class, params);
		
		if (page == null) {
			page = new AnalysisOptionsPage(parentContainer, source);
			page.initialize();
		}
		
		return page;
	}
	
	/**
	 * Invoked when loading from a specific state
	 * 
	 * @param state						State instance
	 * @param params					Set of named parameters
	 */
	AnalysisOptionsPage(PageState state, StateParams params) {
		// This constructor is reached by state restore (PageState.createAction); saved
		// widget values are applied after the controls exist, and then the enabled states are
		// brought in line with them.
		this((AnalysisTab) params.get("parent"), (AnalysisRoot) params.get("source"));
		loadState();
		restoredSampling = (String) state.get("analysisLimit");
		updateEnabledState();
	}
	
	/**
	 * Invoked when creating the page for the first time
	 * 
	 * @param owner						The parent analysis tab
	 * @param source					The analysis source
	 */
	private AnalysisOptionsPage(AnalysisTab owner, AnalysisRoot source) {
		super(owner.contentArea, SWT.NONE);
		
		this.owner = owner;
		
		// Margins and spacing are zero so the inner container controls all padding.
		setLayout(LayoutBuilder.builder().columns(1).equalWidth(false).margin(0, 0).spacing(0, 0).padding(0, 0, 0, 0).build());
		
		buildControls(this, source);
	}
	
	/**
	 * Builds the components for this panel
	 * 
	 * @param parent					Parent container
	 * @param source					The analysis source
	 */
	private void buildControls(Composite parent, AnalysisRoot source) {
		final int fill = SWT.FILL;
		final int none = SWT.CENTER;
		
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(LayoutDataBuilder.data().align(fill, fill).grab(true, true).build());
		container.setLayout(LayoutBuilder.builder().columns(1).build());
		
		Label separator = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(LayoutDataBuilder.data().align(fill, none).grab(true, false).build());		
		
		Label label = new Label(container, SWT.NONE);
		label.setLayoutData(LayoutDataBuilder.data().align(fill, none).grab(true, false).offset(0, 5).build());
		label.setText("Analysis source:");
		
		Composite p = new Composite(container, SWT.NONE);
		p.setLayoutData(LayoutDataBuilder.data().align(fill, none).grab(true, false).offset(0, 10).build());
		p.setLayout(PopupUtils.createGridLayout(4));
		
		label = new Label(p, SWT.NONE);
		label.setText("Analyze");
		
		sourceCombo = (Combo) WidgetFactory.ComboFactory.create(p);
		sourceCombo.addSelectionListener(new SourceSelectionListener(this));
		
		limitText = (Text) WidgetFactory.TextFactory.create(p);
		limitText.setLayoutData(LayoutDataBuilder.data().align(fill, none).grab(true, false).build());
		// This default matches the numDocs initial value of 100.
		limitText.setText("100");
		registerWidget(limitText, "documentLimit");
		
		label = new Label(p, SWT.NONE);
		label.setText("documents");
		label.setLayoutData(LayoutDataBuilder.data().align(fill, none).grab(true, false).build());
		
		separator = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(LayoutDataBuilder.data().align(fill, none).grab(true, false).offset(0, 10).build());
		
		label = new Label(container, SWT.NONE);
		label.setLayoutData(LayoutDataBuilder.data().align(fill, none).grab(true, false).offset(0, 10).build());
		label.setText("Analysis options:");
		
		omitElementsButton = new Button(container, SWT.CHECK);
		omitElementsButton.setText("Omit individual array elements");
		omitElementsButton.setLayoutData(LayoutDataBuilder.data().align(fill, none).span(4, 1).grab(true, false).build());
				
		omitElementsButton.setSelection(true);
		registerWidget(omitElementsButton, "omitElements");
		
		label = new Label(container, SWT.NONE);
		label.setText("Base analysis on the following query:");
		label.setLayoutData(LayoutDataBuilder.spanned().align(fill, none).grab(true, false).span(4, 1).offset(0, 20).build());

		Composite queryPanel = new Composite(container, SWT.NONE);
		queryPanel.setLayoutData(LayoutDataBuilder.spanned().span(4, 1).grab(true, false).align(fill, none).build());
		queryPanel.setLayout(LayoutBuilder.paddedBuilder().padding(5, 5, 5, 5).columns(2).build());

		label = new Label(queryPanel, SWT.NONE);
		label.setText("Query Criteria:");
		label.setLayoutData(LayoutDataBuilder.data().align(fill, none).span(1, 1).grab(false, false).build());

		queryText = (Text) WidgetFactory.TextFactory.create(queryPanel);
		queryText.setLayoutData(LayoutDataBuilder.data().align(fill, none).span(1, 1).grab(true, false).build());
		// The query and sort boxes default to an empty document when the source has no saved
		// values.
		queryText.setText(source.getSavedQuery().orElse("{}"));
		registerWidget(queryText, "txtQuery");

		label = new Label(queryPanel, SWT.NONE);
		label.setText("Sort Order:");
		label.setLayoutData(LayoutDataBuilder.data().align(fill, none).span(1, 1).grab(false, false).build());

		sortText = (Text) WidgetFactory.TextFactory.create(queryPanel);
		sortText.setLayoutData(LayoutDataBuilder.data().align(fill, none).span(1, 1).grab(true, false).build());
		sortText.setText(source.getSavedSort().orElse("{}"));
		registerWidget(sortText, "txtSort");
		
		new Label(queryPanel, SWT.NONE).setLayoutData(LayoutDataBuilder.data().align(fill, none).span(1, 1).grab(false, false).build());
		sortDisabledLabel = new Label(queryPanel, SWT.NONE);
		sortDisabledLabel.setLayoutData(LayoutDataBuilder.data().align(fill, none).span(1, 1).grab(true, false).build());
		sortDisabledLabel.setText("The sort field is disabled because of the random option");
		sortDisabledLabel.setVisible(false);
		
		// These entries must stay in the order that selectedSampleMode maps from the selection
		// index.
		sourceCombo.add("All (matching)");
		sourceCombo.add("First");
		sourceCombo.add("Last");
		
		// Random sampling is offered only when the server is known to support version 3.2; with an
		// unknown version it is left out until connectionRestored.
		if (supportsRandom(source)) {
			sourceCombo.add("Random");			
			
			// Random is preselected and sort is disabled, since random sampling takes no sort.
			sourceCombo.select(3);
			sampleMode = SampleMode.RANDOM_DOCS;
			
			sortText.setEnabled(false);
			sortDisabledLabel.setVisible(true);
		}
		else {
			sourceCombo.select(1);
			sampleMode = SampleMode.FIRST_DOCS;
		}
		
		// The combo is registered after its items are added, so a restored selection index points
		// at an existing entry.
		registerWidget(sourceCombo, "analysisLimit");
	}
	
	private static boolean supportsRandom(AnalysisRoot source) {
		return source.getServerVersion().map(v -> v.isAtLeast(ServerVersion.of(3, 2))).orElse(false);
	}
	
	/**
	 * Called when a restored tab has its connection back: the page was built before it, with an
	 * unknown server version, so random sampling is offered now and the saved sampling selected.
	 */
	void connectionRestored(AnalysisRoot source) {
		if (sourceCombo.indexOf("Random") < 0 && supportsRandom(source)) {
			sourceCombo.add("Random");
		}
		if (restoredSampling != null && sourceCombo.indexOf(restoredSampling) >= 0) {
			sourceCombo.select(sourceCombo.indexOf(restoredSampling));
			updateEnabledState();
		}
	}
	
	/**
	 * Updates enabled state of individual controls
	 */
	final void updateEnabledState() {
		sampleMode = selectedSampleMode();
		
		// A limit only applies when not analysing all documents.
		limitText.setEnabled(sampleMode != SampleMode.ALL_DOCS);
		sortText.setEnabled(sampleMode != SampleMode.RANDOM_DOCS);
		sortDisabledLabel.setVisible(!sortText.getEnabled());
	}
	
	/**
	 * Retrieves the sample mode selected by end user
	 * 
	 * @return					The selected sample mode
	 */
	private SampleMode selectedSampleMode() {
		// Index 0, or no selection at all (-1), falls back to all documents.
		switch (sourceCombo.getSelectionIndex()) {
		case 1:
			return SampleMode.FIRST_DOCS;
		case 2:
			return SampleMode.LAST_DOCS;
		case 3:
			return SampleMode.RANDOM_DOCS;
		}
		
		return SampleMode.ALL_DOCS;
	}
	
	/**
	 * Validates the query, sort and limit entered by the user
	 * 
	 * @return					Boolean indicating whether the validation succeeded
	 */
	boolean validateInput() {
		// The texts are stored before parsing, so the getters return them even when validation
		// fails.
		savedQuery = queryText.getText();
		savedSort = sortText.getText();
		
		ExtendedJsonParser parser = new ExtendedJsonParser();
		
		try {
			parser.parseDocument(savedQuery, false);
		} catch (DocumentParseException pe) {
			MessageDialogs.showException(getShell(), "Invalid Query", pe);
			queryText.setFocus();
			// The caret is placed where parsing failed.
			queryText.setSelection(pe.getOffset(), pe.getOffset());
			return false;
		}
		
		// sort is not allowed for random sampling
		if (sampleMode != SampleMode.RANDOM_DOCS) {
			try {
				parser.parseDocument(savedSort, false);
			} catch (DocumentParseException pe) {
				MessageDialogs.showException(getShell(), "Invalid Sort", pe);
				sortText.setFocus();
				sortText.setSelection(pe.getOffset(), pe.getOffset());
				return false;
			}
		}
		
		omitElements = omitElementsButton.getSelection();
		
		// With all documents selected, numDocs keeps its last value and is not parsed.
		if (sampleMode != SampleMode.ALL_DOCS) {
			try {
				numDocs = Integer.parseInt(limitText.getText());
			} catch (NumberFormatException nfe) {
				MessageDialogs.showException(getShell(), "Invalid Limit", "Invalid number of documents", nfe);
				limitText.setFocus();
				return false;
			}
			
			// Zero and negative limits are rejected.
			if (numDocs <= 0) {
				MessageDialogs.showWarning(getShell(), "Invalid Limit", "Invalid number of documents");
				limitText.setFocus();
				return false;
			}
			
			// Random sampling limits above one million are rejected.
			if (numDocs > 1000000 && sampleMode == SampleMode.RANDOM_DOCS) {
				MessageDialogs.showWarning(getShell(), "Invalid Limit", "For random sampling, the limit cannot exceed 1,000,000");
				limitText.setFocus();
				return false;
			}
		}
				
		return true;
	}
	
	private void registerWidget(Control control, String key) {
		bindStateKey(control, key);
	}

	private void loadState() {
		restoreBaseState();
	}

	public SampleMode getSampleMode() {
		return sampleMode;
	}
	
	public String getQuery() {
		return savedQuery;
	}
	
	public String getSort() {
		return savedSort;
	}
	
	public int getLimit() {
		return numDocs;
	}
	
	public boolean isOmitElements() {
		return omitElements;
	}
	
	public static String getSubordinateStateKey() {
		return "analysisOptionsPage";
	}
	
	/**
	 * The state is captured fresh from the widgets each time it is requested.
	 */
	public final PageState saveState() {		
		PageState state = new PageState();
		writeState(state);
		
		return state;
	}
	
	@Override
	public State getState() {
		return saveState();
	}
}
