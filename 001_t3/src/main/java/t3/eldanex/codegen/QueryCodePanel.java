/*
 * Shows code generated from a collection query for a driver language picked in a combo. The panel
 * has a top bar with the combo and toolbar buttons, and a console editor below it. Setting a query
 * calls generateCode, which looks up the selected generator, lets it refuse, renders text,
 * switches syntax highlighting and logs the language. The package's listener classes keep a
 * reference back to the panel, call activate first, and then read or change its shared query,
 * combo and toolbar items. The owner creates the aggregation and IntelliShell buttons after
 * construction. The last accepted language is stored in the CodeGeneration settings store.
 */
package t3.eldanex.codegen;

import t3.utils.codec.query.Query;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.appprops.AppProperties;
import t3.utils.appprops.PropertyStore;
import t3.utils.appprops.SettingsManager;
import t3.utils.codegen.CodeGeneratorRegistry;
import t3.utils.codegen.QueryCodeGenerator;
import t3.utils.codegen.csharp.CSharpQueryGenerator;
import t3.utils.codegen.php.PhpQueryGenerator;
import t3.utils.codegen.python.PythonQueryGenerator;
import t3.utils.bson.RubyQueryGenerator;
import t3.utils.editor.ScriptLanguage;
import t3.utils.m.console.ConsoleModel;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.codec.query.AggregateQuery;
import t3.utils.codec.query.CollectionCursor;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.telemetry.ConnectionLogger;

/**
 * A Query Generation Panel. IE, generate code to run a query within a 
 * particular driver, given a {@link CollectionCursor} model.
 */
public class QueryCodePanel extends Composite {

    /**
     * Starts with JAVA_JSON highlighting; each successful generateCode replaces the language.
     */
    protected ConsoleModel codeEditor; 
    protected Combo languageCombo;
    /**
     * storeLanguage checks this for null before writing, but restoreLanguage reads it directly.
     */
    protected PropertyStore propertyStore = SettingsManager.getInstance().getStore("CodeGeneration");

    /**
     * Package-private so the listeners can read it; it stays null until setQuery or
     * setQueryAndGenerate is called.
     */
    CollectionCursor query;
    
    private ToolBar toolBar;
    /**
     * Null until createAggregationItem runs; callers of updateAggregationItem must make sure it
     * exists.
     */
    ToolItem aggregationItem;
    /**
     * Null unless createIntelliShellItem was called; updateIntelliShellItem skips it when null.
     */
    private ToolItem intelliShellItem;

    /**
     * This variant has the editor's standard menu and does not listen for editor focus.
     */
    public QueryCodePanel(Composite parent, int style) {
    	super(parent, style);

        this.createLanguageBar(this);

        codeEditor = new ConsoleModel(this, SWT.BORDER, ScriptLanguage.JAVA_JSON, 5);
    }
    
    /**
     * This variant adds a Refresh View item, wired to l, to the editor menu, and calls activate
     * when the editor gains focus.
     */
    public QueryCodePanel(Composite parent, int style, SelectionAdapter l) {
        super(parent, style);
        this.createLanguageBar(this);
        codeEditor = new CodeEditorWithMenu(this, this, SWT.BORDER, ScriptLanguage.JAVA_JSON, 5, l);
        codeEditor.addEditorFocusListener(new PanelFocusListener(this));
    }
    
    
    /**
     * Called whenever the panel or one of its controls is used; does nothing by default.
     */
    public void activate() {
    }
    
    /**
     * Sets the collection query model 
     * 
     * @param q
     */
    public void setQuery(CollectionCursor q) {
        // Passes false, so the editor's previous top line is not restored after regeneration.
        this.setQueryAndGenerate(q, false);
    }
    

    /**
     * Sets the collection query model and forces code generation 
     * 
     * @param q
     * @param keepScrollPosition whether the editor keeps its current scroll position
     */
    public void setQueryAndGenerate(CollectionCursor q, boolean keepScrollPosition) {
        query = q;
        // The query is stored before generation, so if the generator refuses it the model has
        // still changed while the editor keeps the old text.
        this.generateCode(keepScrollPosition);
    }
    
    public void setEditorLayoutData(GridData gd) {
        codeEditor.setLayoutData(gd);
    }
    
    /**
     * Returns the caret offset from the underlying editor. The panel just passes this call on.
     */
    public int getCaretOffset() {
        return codeEditor.getViewer().getTextWidget().getCaretOffset();
    }

    /**
     * Highlights the given text range in the underlying editor
     * 
     * @param begin
     * @param end
     */
    public void selectRange(int begin, int end) {
        codeEditor.selectRange(begin, end);
    }
    
    
    private Composite createLanguageBar(Composite p) {
        final Composite c = new Composite(p, SWT.NONE);
        // Starts with two columns, for the label and the combo; the count is raised below before
        // the toolbar is added.
        c.setLayout(LayoutBuilder.fillDefaults().numColumns(2).equalWidth(false).spacing(5, 0).margins(0, 0).extendedMargins(5, 5, 5, 5).create());
        c.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(true, false).create());

        
        Label l = new Label(c, SWT.NONE);
        l.setText("Language:");
        l.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).create());

        
        languageCombo = (Combo)WidgetFactory.COMBO.create(c);

        for(QueryCodeGenerator qcg : CodeGeneratorRegistry.getGenerators()) {
            languageCombo.add(qcg.getName());
        }

        languageCombo.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).create());
        // Index 0 is the first registered generator; no saved language is read here, so a new
        // panel always starts on it.
        languageCombo.select(0);
        // This listener and LanguageChangeListener below are both registered on the combo, so
        // every selection runs generateCode twice.
        languageCombo.addSelectionListener(new LanguageSelectionListener(this));
        languageCombo.addFocusListener(new LanguageFocusListener(this));

        ((GridLayout)c.getLayout()).numColumns++;

        // The column count was raised just above, so the toolbar takes a third cell in the same
        // row instead of wrapping.
        toolBar = new ToolBar(c, SWT.FLAT);
        toolBar.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
        
        ToolItem copyCodeItem = new ToolItem(toolBar, SWT.PUSH);
        copyCodeItem.setImage(IconRegistry.getIcon(IconKey.Copy));
        copyCodeItem.setToolTipText("Copy code to clipboard");
        copyCodeItem.addSelectionListener(new CopyCodeListener(this));

        languageCombo.addSelectionListener(new LanguageChangeListener(this));

        return c;
    }
    
    
    /**
     * Optional. It adds the button after the copy button and sets its initial enabled state from
     * the current language and query.
     */
    public void createAggregationItem() {
    	aggregationItem = new ToolItem(toolBar, SWT.PUSH);
    	initAggregationItem();
    }
	
	private void initAggregationItem() {
		aggregationItem.setImage(IconRegistry.getIcon(IconKey.Aggregation));
		aggregationItem.setToolTipText("Open query in Aggregation Editor");
		aggregationItem.addSelectionListener(new AggregationListener(this));
		this.updateAggregationItem();
	}
	
	/**
	 * For example, mongo shell with a plain CollectionCursor gives false, and so does any other
	 * language with an AggregateQuery.
	 */
	final boolean canOpenAggregation() {
		return this.isMongoShell() && query instanceof AggregateQuery;
	}
	
    public void updateAggregationItem() {
    	aggregationItem.setEnabled(this.canOpenAggregation());
    }
    
    public void createIntelliShellItem() {
        intelliShellItem = new ToolItem(toolBar, SWT.PUSH);
        intelliShellItem.setImage(IconRegistry.getIcon(IconKey.IntelliShell));
        intelliShellItem.setToolTipText("Open in IntelliShell");
        intelliShellItem.addSelectionListener(new IntelliShellListener(this));
        this.updateIntelliShellItem();
    }
    
    final boolean isMongoShell() {
        // Compares against the combo's visible text, so it depends on a generator registering
        // exactly the name mongo shell.
        return languageCombo.getText().equals("mongo shell");
    }
    
    public void updateIntelliShellItem() {
        if(intelliShellItem != null) {
            intelliShellItem.setEnabled(this.isMongoShell());
        }
    }

    /**
     * Generates code using the currently selected language
     */
    public boolean generateCode(boolean keepScrollPosition) {
        String langName = languageCombo.getText();
        
        // The combo is filled from the registry, so the name is expected to resolve; the result is
        // used without a null check.
        QueryCodeGenerator qcg = CodeGeneratorRegistry.getGenerator(langName);
        
        // When the generator refuses, the method returns before touching the editor, which keeps
        // the previous text and highlighting; the listeners then call restoreLanguage.
        if(!qcg.checkFeature(getShell())) {
            return false;
        }
        
        // The text is set first; highlighting is then switched, the partitioner reloaded and the
        // configuration applied with the current tab width.
        this.renderCode(qcg, keepScrollPosition);
        
        if(qcg instanceof CSharpQueryGenerator) {
            codeEditor.setLanguage(ScriptLanguage.CSHARP);
        } else if(qcg instanceof PythonQueryGenerator) {
            codeEditor.setLanguage(ScriptLanguage.PYTHON);
        } else if(qcg instanceof PhpQueryGenerator) {
            codeEditor.setLanguage(ScriptLanguage.PHP);
        } else if(qcg instanceof RubyQueryGenerator) {
            codeEditor.setLanguage(ScriptLanguage.RUBY);
        } else {
            codeEditor.setLanguage(ScriptLanguage.JAVA_JSON);
        }
        
        int editTabSize = AppProperties.getInstance().getEditorTabWidth();
        codeEditor.reloadPartitioner();
        codeEditor.applyConfiguration(editTabSize);

        // Reached, and logged, only when the generator accepted the feature.
        ConnectionLogger.INSTANCE.logGeneratedQueryCodeCollectionTab(langName);
        return true;
    }
    
    private void renderCode(QueryCodeGenerator qcg, boolean keepScrollPosition) {
        String s = qcg.generate(query);
        // The top line is read before setText replaces the content, and it is restored only when
        // keepScrollPosition is true.
        int topIndex = codeEditor.getViewer().getTextWidget().getTopIndex();
        codeEditor.setText(s);
        if(keepScrollPosition) {
            codeEditor.setTopIndex(topIndex);
        }
    }
    
    /**
     * Persists whatever the combo shows; the listeners call this only after generateCode has
     * succeeded.
     */
    final void saveLanguage() {
        String lang = languageCombo.getText();
        storeLanguage(lang);
    }
    
    private void storeLanguage(String lang) {
        if (propertyStore != null) {
            propertyStore.setString("lastSelectedLanguage", lang);
            // The store is saved on every change rather than only at shutdown.
            propertyStore.save();
        }
    }

    /**
     * When selected language doesn't work, this method ensures we have a decent fallback 
     */
    public void restoreLanguage() {
        String lang = propertyStore.getString("lastSelectedLanguage", null);
        // The fallback works in two steps: first the stored language, if its generator still
        // supports the feature, otherwise the first registered generator that does.
        QueryCodeGenerator qcg = CodeGeneratorRegistry.getGenerator(lang);        
        
        if(qcg == null || !qcg.supportsFeature()) {
            qcg = null;
            for(QueryCodeGenerator g : CodeGeneratorRegistry.getGenerators()) {
                if(g.supportsFeature()) {
                    qcg = g;
                    break;
                }
            }
        }
        
        if(qcg != null) {
            languageCombo.select(languageCombo.indexOf(qcg.getName()));
            // This stores the previously saved name, not qcg's, so a fallback generator is never
            // persisted as the user's choice.
            storeLanguage(lang);
            // Calls renderCode directly and keeps the scroll position; it skips checkFeature, the
            // highlighting switch and logging.
            this.renderCode(qcg, true);
            this.updateIntelliShellItem();
        }
    }

}
