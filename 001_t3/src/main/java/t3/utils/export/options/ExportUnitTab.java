/*
 * Base composite for an export options page: a vertical resizable panel holds a scrolled area with
 * the subclass content, followed by a console that previews the formatted output. buildUi, run
 * through initContents, lays out the pieces, lets the subclass add its content and type-specific
 * controls, then starts the first preview load. Subclasses build the source summary and the target
 * panel through the protected helpers, and several public methods forward to those two panels, so
 * those panels must exist before such calls. Preview documents are fetched on a background thread,
 * cached until options change, and formatted by the subclass on the UI thread.
 */
package t3.utils.export.options;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.NamedThread;
import t3.utils.editor.ScriptLanguage;
import t3.utils.m.console.ConsoleModel;
import t3.utils.export.formats.ExportUnit;
import app.utils.gui.AnimatedGifWidget;
import app.utils.gui.LoadingIndicatorBuilder;
import app.utils.gui.SpinnerImage;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.swt.DisplayUtils;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.ResizablePanel;

/**
 * base class for UI pages for specifying export options (of different types).
 * Shows some info about the data source and lets the user select options specific to the target
 * format.
 */
public abstract class ExportUnitTab extends Composite{
    protected String tabTitle;
    protected Runnable onChanged;
    protected Function validator;

    protected String outputFormat;
    protected Runnable onEdited;
    private ResizablePanel sashForm;
    private ScrolledComposite scroller;
    /**
     * Set by createPreviewLoader; option changes reported by it clear the cache and reload the
     * preview.
     */
    protected ExportSourcePanel previewLoader;
    /**
     * Set by createOptions; the forwarding methods dereference it, so they need a subclass to have
     * called that first.
     */
    protected ExportTargetPanel optionsPanel;
    private Composite previewHost;
    private Composite previewHeader;
    private AnimatedGifWidget loadingIndicator;
    private ConsoleModel previewText;
    private ScriptLanguage settings;
    /**
     * Source documents kept between preview loads. Filled on the loader thread and reset to null
     * by onOptionsChanged.
     */
    private List cachedDocuments;

    public ExportUnitTab( Composite parent, int style, String tabTitle, Runnable onChanged, Runnable onEdited,
            Function validator, String outputFormat, ScriptLanguage settings )
    {
        super( parent, style );
        this.tabTitle = tabTitle;
        this.onChanged = onChanged;
        this.validator = validator;
        this.outputFormat = outputFormat;
        this.settings = settings;
        this.onEdited = onEdited;
    }

    protected void buildUi()
    {
        // No margins or spacing, so the resizable panel fills the whole tab.
        setLayout( LayoutBuilder.create().margins( 0, 0, 0, 0 ).marginSize( 0, 0 ).spacing( 0, 0 ).build() );
        setLayoutData( LayoutDataBuilder.createDefault().build() );
        sashForm = new ResizablePanel( this, SWT.VERTICAL );
        sashForm.setLayoutData( LayoutDataBuilder.create().alignment( SWT.FILL, SWT.FILL ).grab( true, true ).build() );

        // The scroller is the panel's first child and the preview area its second; the weight
        // arrays below follow this order.
        scroller = new ScrolledComposite( sashForm, SWT.V_SCROLL );
        scroller.setLayout( LayoutBuilder.create().margins( 0, 0, 0, 0 ).marginSize( 0, 0 ).spacing( 0, 0 ).build() );
        scroller.setLayoutData( LayoutDataBuilder.create().grab( true, false ).alignment( SWT.FILL, SWT.TOP )
                .sizeHint( sashForm.getSashWidth(),
                        600 )
                .build() );

        // Content stretches to the client area both ways; the minimum size set in updateScrollSize
        // decides when the vertical bar appears.
        scroller.setExpandHorizontal( true );
        scroller.setExpandVertical( true );

        Composite scrollContent = new Composite( scroller, SWT.NONE );
        scrollContent.setLayout( LayoutBuilder.create().spacing( 8, 8 ).marginSize( 0, 0 ).build() );
        scrollContent.setLayoutData( LayoutDataBuilder.create().build() );
        scroller.setContent( scrollContent );
        // Every resize recomputes the minimum scroll size from the new client width.
        scroller.addListener( SWT.Resize, e -> updateScrollSize() );

        previewHost = new Composite( scrollContent, SWT.NONE );
        previewHost.setLayout( LayoutBuilder.create().margins( 0, 0, 0, 0 ).spacing( 0, 0 ).marginSize( 0, 8 ).build() );
        previewHost.setLayoutData( LayoutDataBuilder.create().grab( true, false ).alignment( SWT.FILL, SWT.TOP ).build() );

        // Subclass content goes into previewHost, whose height drives the scroller's minimum
        // height.
        createContent( previewHost );
        // The header is a child of the tab itself, added after the panel, not part of the panel.
        createPreviewHeader( this );

        createPreviewArea( sashForm );
        // Maximizes the scroller inside the panel and shows the header, so the tab starts in that
        // state.
        showPreview();

        // The weights array must match the panel's child count: one child gets 100, two get a 70
        // to 30 split between scroller and preview area.
        if ( sashForm.getChildren().length == 1 ) {
            sashForm.setWeights( new int[] { 100 } );
        } else {
            sashForm.setWeights( new int[] { 70, 30 } );
        }

        createTypeSpecificUi();
        // The first preview load starts only after the type-specific controls exist.
        updatePreview();

        // Queued instead of called directly, so the scroll size is computed from the size
        // previewHost gets after layout.
        DisplayUtils.asyncExecIfAlive( this, this::updateScrollSize );
    }


    /**
     * sets the output format handed to the options panel when it is created
     */
    public void setOutputFormat( String outputFormat )
    {
        this.outputFormat = outputFormat;
    }

    public void updateScrollSize()
    {

        // Example: a client area 400 wide with content 550 tall gives a minimum of 400 by 570, so
        // the vertical bar appears once the scroller is shorter than 570.
        int wi = scroller.getClientArea().width;

        scroller.setMinSize( wi, previewHost.getSize().y + 20 );

    }

    public void setExportUnit( ExportUnit unit )
    {

        // Only the target panel is refreshed; the source summary and the preview stay as they are.
        optionsPanel.refresh( unit );

    }

    /**
     * builds the tab; the pages call it once their settings are assigned
     */
    protected void initContents()
    {
        // buildUi calls createContent, createTypeSpecificUi and getExportUnit, so the subclass
        // must be ready for those calls.
        buildUi();
    }

    /**
     * shows the export source summary for the unit
     */
    protected void createTargetInfo( Composite parent, ExportUnit target )
    {
        createPreviewLoader( parent, target );
    }

    protected void addTargetSection( Composite parent, ExportUnit target )
    {
        createPreviewLoader( parent, target );
    }

    /**
     * the target selection; useCollectionUi as in createOptions
     */
    protected void addSelectionSection( Composite parent, boolean useCollectionUi )
    {
        createOptions( parent, useCollectionUi );
    }

    protected void addCommonOptions( Composite parent )
    {
        createOptionsPanel( parent );
    }

    /**
     * called once the tab is shown in its tab item
     */
    public void initialize()
    {
        updateScrollSize();
    }

    /**
     * the source was exported: its summary is loaded again
     */
    public void onExported()
    {
        refreshSummary();
    }

    /**
     * the character that replaces those a file name cannot hold
     */
    public void setReplacementCharacter( String replacement )
    {
        // The value also replaces the stored output format, so a target panel built later gets it
        // as its output format, while the existing panel gets it as default file name.
        setOutputFormat( replacement );
        optionsPanel.setDefaultFileName( replacement );
    }

    /**
     * the default folder, which is the output path of the options panel
     */
    public void setDefaultPath( String path )
    {
        // setTitle also stores the path as the tab title, which later createOptions calls pass as
        // the panel's title.
        setTitle( path );
    }

    public void updateTargetPath()
    {
        refreshOptions();
    }

    public void refreshTarget( ExportUnit unit )
    {
        setExportUnit( unit );
    }

    protected abstract void createContent( Composite parent );

    protected void addSpacer( Composite parent )
    {
        // A horizontal separator that fills the width of its row.
        Label l = new Label( parent, SWT.SEPARATOR | SWT.HORIZONTAL );
        l.setLayoutData( LayoutDataBuilder.create().alignment( SWT.FILL, SWT.CENTER ).build() );
    }

    protected void addSeparator( Composite parent )
    {
        addSpacer( parent );
    }

    protected void createPreviewLoader( Composite parent, ExportUnit target )
    {
        // The cast binds the method reference to onOptionsChanged(boolean); each call clears the
        // cache, reloads the preview and fires onChanged.
        previewLoader = new ExportSourcePanel( parent, target, (Consumer<Boolean>) this::onOptionsChanged );

    }

    public void refreshSummary()
    {
        previewLoader.onSourceChanged();
    }

    public void refreshOptions()
    {
        optionsPanel.refreshPath();
    }

    public void setTitle( String title )
    {
        this.tabTitle = title;
        // Title and output path are the same string; needs optionsPanel to exist.
        optionsPanel.setOutputPath( tabTitle );
    }

    protected void createOptionsPanel( Composite parent )
    {
        createOptions( parent, true );
    }

    protected void createOptions( Composite parent, boolean useCollectionUi )
    {
        // Takes the unit, title, output format and validator as they are now; later
        // setOutputFormat calls do not reach a panel already built.
        optionsPanel =
                new ExportTargetPanel( parent, SWT.NONE, getExportUnit(), tabTitle, onChanged,
                        outputFormat,
                        validator, useCollectionUi
                );

    }

    protected void createPreviewHeader( Composite parent )
    {
        // Its height hint and visibility are toggled by showPreview and hidePreview.
        previewHeader = new Composite( parent, SWT.BORDER );
        previewHeader.setLayout( LayoutBuilder.create().columns( 3 ).build() );
        previewHeader.setLayoutData( LayoutDataBuilder.create().grab( true, false ).alignment( SWT.FILL, SWT.CENTER ).build() );

        Label label = new Label( previewHeader, SWT.NONE );
        label.setText( "Output preview" );

        label.setLayoutData( LayoutDataBuilder.create().alignment( SWT.CENTER, SWT.CENTER ).grab( true, false ).build() );

        ToolBar tb = new ToolBar( previewHeader, SWT.FLAT );
        ToolItem hideItem = new ToolItem( tb, SWT.PUSH );
        hideItem.setImage( IconRegistry.getIcon( IconKey.CollapseUp ) );
        // This button calls hidePreview.
        hideItem.addSelectionListener( new HidePreviewListener( this ) );

    }

    protected void createPreviewArea( Composite parent )
    {
        // Preview area: a header with spinner, title and show button, above the console that holds
        // the preview text.
        Composite host = new Composite( parent, SWT.BORDER );
        host.setLayout( LayoutBuilder.create().spacing( 0, 0 ).marginSize( 0, 0 ).build() );
        host.setLayoutData( LayoutDataBuilder.create().grab( true, false ).alignment( SWT.FILL, SWT.CENTER ).build() );

        Composite header = new Composite( host, SWT.NONE );
        header.setLayout( LayoutBuilder.create().columns( 3 ).build() );
        header.setLayoutData( LayoutDataBuilder.create().grab( true, false ).alignment( SWT.FILL, SWT.CENTER ).build() );

        loadingIndicator = LoadingIndicatorBuilder.create( header, SWT.NONE ).buildSized(
                SpinnerImage.Spinner16x16 );

        Label label = new Label( header, SWT.NONE );
        label.setText( "Output preview" );
        label.setLayoutData( LayoutDataBuilder.create().alignment( SWT.CENTER, SWT.CENTER ).grab( true, false ).build() );

        ToolBar tb = new ToolBar( header, SWT.FLAT );
        ToolItem showItem = new ToolItem( tb, SWT.PUSH );
        showItem.setImage( IconRegistry.getIcon( IconKey.ExpandDown ) );
        // This button calls showPreview.
        showItem.addSelectionListener( new ShowPreviewListener( this ) );

        Composite contentHost = new Composite( host, SWT.BORDER );
        contentHost.setLayout( LayoutBuilder.create().spacing( 0, 0 ).build() );
        contentHost.setLayoutData( LayoutDataBuilder.create().grab( true, true ).alignment( SWT.FILL, SWT.FILL ).build() );

        Composite consoleHost = new Composite( contentHost, SWT.NONE );
        consoleHost.setLayout( LayoutBuilder.create().spacing( 0, 0 ).build() );
        consoleHost.setLayoutData( LayoutDataBuilder.create().grab( true, true ).alignment( SWT.FILL, SWT.FILL ).build() );

        // Shows the formatted preview or the error text set by updatePreview.
        previewText = new ConsoleModel( consoleHost, SWT.NONE, settings, 1 );

        previewText.setLayoutData( LayoutDataBuilder.create().alignment( SWT.FILL, SWT.FILL ).span( 2, 1 ).grab( true, true )
                .build() );

    }

    protected void showPreview()
    {
        sashForm.setMaximizedControl( scroller );
        // The cast assumes the header was given GridData; the default height hint lets it take its
        // natural height again.
        GridData gd = (GridData) previewHeader.getLayoutData();
        gd.heightHint = SWT.DEFAULT;
        previewHeader.setVisible( true );
        // Lays out all descendants so the changed height hint takes effect.
        layout( true, true );
    }

    protected void hidePreview()
    {
        sashForm.setMaximizedControl( null );
        GridData gd = (GridData) previewHeader.getLayoutData();
        // A zero height hint together with setVisible(false) frees the header's space, since a
        // hidden control alone still keeps its cell in a grid layout.
        gd.heightHint = 0;
        previewHeader.setVisible( false );
        layout( true, true );
    }

    /**
     * Called on the UI thread with the non-null list from loadPreviewDocuments; the result becomes
     * the console text.
     */
    protected abstract String formatPreview( List documents );

    protected void updatePreview()
    {
        // No preview is loaded when the unit needs a source lock or once the tab is disposed.
        if ( isDisposed() || getExportUnit().needsSourceLock() ) {
            return;
        }

        if ( sashForm.getMaximizedControl() == null ) {
            // Started only when the panel has no maximized control; it is stopped after loading in
            // either case.
            loadingIndicator.startAnimation();
        }

        // documents are loaded off the UI thread, the preview text is set back on it
        new NamedThread( () -> {
            var docs = loadPreviewDocuments();
            DisplayUtils.runAsyncOnDefaultDisplay( () -> {
                // The tab may be disposed while documents load; returning early avoids touching
                // disposed widgets.
                if ( isDisposed() ) {
                    return;
                }
                // A null list from the source shows an error text instead of a formatted preview.
                if ( docs != null ) {
                    previewText.setText( formatPreview( docs ) );

                } else {
                    previewText.setText( "Error while loading preview documents ..." );

                }
                loadingIndicator.stopAnimation();

            } );
        }, "ExportUnitTab::updatePreview" ).start();

    }

    protected abstract void createTypeSpecificUi();

    /**
     * Must return a unit from the time buildUi runs, since updatePreview and createOptions use it.
     */
    protected abstract ExportUnit getExportUnit();

    protected void onOptionsChanged( boolean sourceChangedWithoutTarget )
    {
        // The argument is not used here. Clearing the cache makes the next load fetch documents
        // again, before onChanged informs listeners.
        cachedDocuments = null;
        updatePreview();
        onChanged.run();
    }

    /**
     * Returns the cached list when present. A null result from getPreviewDocuments is not cached, so the
     * next call tries again.
     */
    private List loadPreviewDocuments()
    {
        if ( cachedDocuments == null ) {
            // Runs on the loader thread, so the source is queried off the UI thread.
            cachedDocuments = getExportUnit().getSource().getPreviewDocuments();
        }
        return cachedDocuments;
    }

}
