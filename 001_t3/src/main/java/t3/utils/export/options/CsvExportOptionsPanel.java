/*
 * Builds the CSV tab of the export wizard: a field picker, the base options, a CSV format group
 * and three toggles, each writing straight into the CsvUnit's CSV options. Edits flow from widget
 * listeners into exportModel and then on to updatePreview and onEdited. formatPreview renders the
 * current documents through a CsvWriter built from those options. The csvFormat field is shared
 * with the listener classes, which derive new delimiter settings from it. Option changes from the
 * base tab are debounced to one refresh per 500 ms, after which the field picker is re-pointed at
 * the source.
 */
package t3.utils.export.options;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.document.RootDocument;
import t3.utils.export.formatoptions.Delimiter;
import t3.utils.export.formatoptions.RecordSeparator;
import t3.utils.export.formats.CsvUnit;
import t3.utils.export.formats.ExportUnit;
import t3.utils.export.sqlopts.FieldSelectionPanel;
import t3.utils.export.sink.format.CsvWriter;
import t3.utils.editor.ScriptLanguage;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;

/**
 * The package-private fields are read and written by the listener classes in this package, so they
 * act as state shared with those classes.
 */
public class CsvExportOptionsPanel extends ExportUnitTab{

    /**
     * Extra first entry of the preset combo, placed before the Commons CSV predefined formats.
     */
    private static final String CUSTOM_LABEL = "Custom";
    /**
     * Export model
     */
    CsvUnit exportModel;

    /**
     * Panel to select the exported fields
     */
    private FieldSelectionPanel mappingEditor;

    /**
     * CSV format
     */
    CSVFormat csvFormat;

    /**
     * Set while a delayed refresh is pending; further onOptionsChanged calls are ignored until the
     * timer runs.
     */
    private boolean refreshScheduled;

    /**
     * Create a new CSV export panel
     *
     * @param body             body composite
     * @param exportModel      model (export settings) to edit
     * @param title            UI title
     * @param onOptionsChanged callback handed to the base tab
     * @param onEdited        callback handed to the base tab
     * @param exportFactory    function handed to the base tab
     * @param previewTitle     title handed to the base tab
     */
    public CsvExportOptionsPanel( final Composite body, final CsvUnit exportModel, final String title, final Runnable onOptionsChanged, final Runnable onEdited,
                                  final Function exportFactory, final String previewTitle ) {
        super( body, SWT.NONE, title, onOptionsChanged, onEdited, exportFactory, previewTitle, ScriptLanguage.NO_LANGUAGE );

        // exportModel must be assigned before buildUi, since createContent and the section
        // builders read it.
        this.exportModel = exportModel;
        // Seeds csvFormat from the stored delimiter and quote. The record separator is LF when
        // unixLineEndings is set, otherwise CRLF. Escaping, null handling and headers are not held
        // in this object.
        this.csvFormat = CSVFormat.newFormat( exportModel.getCsvOptions().delimiter ).withQuote( exportModel.getCsvOptions().quoteChar ).withRecordSeparator( exportModel.getCsvOptions().unixLineEndings ? "\n" : "\r\n" );

        buildUi();
    }

    /**
     * Sections are added top to bottom in this order, with a spacer between each; the final layout
     * call sizes the newly created children.
     */
    @Override
    protected void createContent( final Composite body ) {
        // add some export target info
        createTargetInfo(body, exportModel);
        // empty line
        addSpacer(body);

        createDataMappingEditor( body );

        // empty line
        addSpacer(body);

        createOptionsPanel( body );

        addSpacer(body);

        createCsvFormatSection( body );

        addSpacer(body);

        createOtherOptions( body );

        body.layout();
    }

    /**
     * Create the data mapping area to select which columns will be created
     *
     * @param mainComp parent composite
     */
    private void createDataMappingEditor(final Composite mainComp) {
        final Composite container = new Composite(mainComp, SWT.NONE);
        container.setLayout(LayoutBuilder.defaults().margins(0, 0).numColumns(2).create());
        container.setLayoutData(LayoutDataBuilder.defaults().grab(true, false).align(SWT.FILL, SWT.FILL).create());
        // The callback receives the selected field names and replaces the stored list with them
        // before refreshing the preview.
        mappingEditor = new FieldSelectionPanel( container, exportModel.getSource(), ( data ) -> {
            // update mapping
            exportModel.getCsvOptions().fields = (List<String>) data;
            updatePreview();

            onEdited.run();
        } );
    }


    /**
     * Create the section to define the format used for the CSV columns
     *
     * @param mainComp parent composite
     */
    private void createCsvFormatSection( final Composite mainComp ) {
        final Label label = new Label( mainComp, SWT.NONE );
        label.setText( "CSV format" );
        label.setFont( JFaceResources.getFontRegistry().getBold( JFaceResources.DEFAULT_FONT ) );

        final Composite container = new Composite( mainComp, SWT.NONE );
        container.setLayout( LayoutBuilder.defaults().margins( 0, 0 ).numColumns( 2 ).equalWidth( false ).create() );
        container.setLayoutData( LayoutDataBuilder.defaults().grab(true, false).align( SWT.FILL, SWT.FILL ).create() );

        final Label formatLabel = new Label( container, SWT.NONE );
        formatLabel.setText( "Preset:" );
        formatLabel.setLayoutData( LayoutDataBuilder.defaults().grab(false, false).align( SWT.LEFT, SWT.CENTER ).create() );

        // The combo lists Custom first, then every CSVFormat.Predefined name in enum order.
        final Combo preset = (Combo) WidgetFactory.combo.createWidget( container );
        preset.setLayoutData( LayoutDataBuilder.defaults().grab(true, false).align( SWT.LEFT, SWT.CENTER ).create() );
        preset.add( CUSTOM_LABEL );
        for ( final CSVFormat.Predefined predefined : CSVFormat.Predefined.values() ) {
            preset.add( predefined.toString() );
        }
        // If the stored preset name is not among the entries, indexOf yields -1, which SWT's
        // select ignores, so no preset is shown.
        preset.select( preset.indexOf( exportModel.getCsvOptions().presetName ) );

        // add setup options for the CSV format
        final Group formatComp = new Group( container, SWT.NONE );
        formatComp.setLayout( LayoutBuilder.defaults().numColumns( 2 ).equalWidth( false ).create() );
        formatComp.setLayoutData( LayoutDataBuilder.defaults().grab(true, false).align( SWT.FILL, SWT.FILL ).span( 2, 1 ).create() );

        final Label delimLabel = new Label( formatComp, SWT.NONE );
        delimLabel.setText( "Delimiter:" );
        delimLabel.setLayoutData( LayoutDataBuilder.defaults().span(2, 1).create() );

        final Combo delimiter = (Combo) WidgetFactory.combo.createWidget( formatComp );
        for ( final Delimiter del : Delimiter.values() ) {
            delimiter.add( del.getDescription() );
        }
        // Other is appended after all Delimiter entries, so it is always the last item.
        delimiter.add( "Other" );
        delimiter.setLayoutData( LayoutDataBuilder.defaults().align( SWT.FILL, SWT.FILL ).create() );

        // Holds the separator, label and free-text field for a custom delimiter; it stays visible
        // only when Other is selected at load time.
        final Composite otherDelimiterComp = new Composite( formatComp, SWT.NONE );
        otherDelimiterComp.setLayout( LayoutBuilder.defaults().numColumns( 3 ).margins( 0, 0 ).create() );
        otherDelimiterComp.setLayoutData( LayoutDataBuilder.defaults().create() );

        new Label( otherDelimiterComp, SWT.SEPARATOR | SWT.VERTICAL ).setLayoutData( LayoutDataBuilder.defaults().align( SWT.LEFT, SWT.FILL ).grab(false, false).hint(SWT.DEFAULT, 20).create());

        final Label otherDelimLabel = new Label( otherDelimiterComp, SWT.NONE );
        otherDelimLabel.setText( "Other:" );
        final Text otherDelimiter = new Text( otherDelimiterComp, SWT.BORDER );
        // Typing here is handled by DelimiterKeyListener, which takes only the first character as
        // the delimiter.
        otherDelimiter.addKeyListener(new DelimiterKeyListener(this, otherDelimiter));
        otherDelimiter.setLayoutData( LayoutDataBuilder.defaults().hint( 30, SWT.DEFAULT ).create() );

        // Looks for a Delimiter whose char equals the stored one. A stored char with no enum
        // counterpart selects Other and fills the text box with that char.
        final Delimiter matchedDelimiter = Arrays.stream( Delimiter.values() ).filter( d -> d.getDelimiter() == exportModel.getCsvOptions().delimiter ).findAny().orElse( null );
        if ( matchedDelimiter == null ) {
            delimiter.select( delimiter.indexOf("Other") );
            otherDelimiter.setText( String.valueOf( exportModel.getCsvOptions().delimiter ) );
        } else {
            delimiter.select( delimiter.indexOf( matchedDelimiter.getDescription() ) );
            // A known delimiter hides the custom input, and its text box stays empty.
            otherDelimiterComp.setVisible( false );
        }

        // Registered after the initial selection, so setting that selection does not run the
        // listener; the listener also gets the preset combo.
        delimiter.addSelectionListener(new CsvDelimiterListener(this, delimiter, otherDelimiterComp, otherDelimiter, preset));


        // add a separator line before the quote settings
        ( new Label( formatComp, SWT.SEPARATOR | SWT.HORIZONTAL ) ).setLayoutData( LayoutDataBuilder.defaults().align( SWT.FILL, SWT.CENTER ).grab(true, false).span( 2, 1 ).create() );

        final Label quoteLabel = new Label( formatComp, SWT.NONE );
        quoteLabel.setText( "Encapsulate complex values with:" );
        quoteLabel.setLayoutData( LayoutDataBuilder.defaults().span(2, 1).create() );
        final Text encQuote = new Text( formatComp, SWT.BORDER );
        encQuote.setLayoutData( LayoutDataBuilder.defaults().align( SWT.FILL, SWT.FILL ).create() );
        // Shows the stored quote char; edits go through CsvQuoteListener, which is also handed the
        // preset combo.
        encQuote.setText( String.valueOf( exportModel.getCsvOptions().quoteChar ) );
        encQuote.addKeyListener(new CsvQuoteListener(this, encQuote, preset));

        // add a separator line before the record separator settings
        ( new Label( formatComp, SWT.SEPARATOR | SWT.HORIZONTAL ) ).setLayoutData( LayoutDataBuilder.defaults().align( SWT.FILL, SWT.CENTER ).grab(true, false).span( 2, 1 ).create() );

        final Label recSepLabel = new Label( formatComp, SWT.NONE );
        recSepLabel.setText( "Record separator:" );
        recSepLabel.setLayoutData( LayoutDataBuilder.defaults().span(2, 1).create() );
        final Combo recSep = (Combo) WidgetFactory.combo.createWidget( formatComp );
        for ( final RecordSeparator sep : RecordSeparator.values() ) {
            recSep.add( sep.getDescription() );
        }

        // the stored option only distinguishes UNIX and Windows line endings
        RecordSeparator selected = exportModel.getCsvOptions().unixLineEndings ? RecordSeparator.UNIX_LF : RecordSeparator.WINDOWS_LF;
        // Only the UNIX and Windows entries can be restored here, so no other RecordSeparator
        // value is preselected when the panel opens.
        recSep.select( recSep.indexOf( selected.getDescription() ) );
        recSep.addSelectionListener(new CsvRecordSeparatorListener(this, preset, recSep, selected));

        // The preset listener is attached last because it needs every format widget: the delimiter
        // combo and custom field, the quote text and the record separator combo.
        preset.addSelectionListener(new CsvFormatListener(this, preset, otherDelimiter, delimiter, otherDelimiterComp, encQuote, recSep));
    }

    /**
     * Create the "Other options" section
     *
     * @param mainComp parent composite
     */
    private void createOtherOptions( final Composite mainComp ) {
        final Label label = new Label( mainComp, SWT.NONE );
        label.setText( "Other options" );
        label.setFont( JFaceResources.getFontRegistry().getBold( JFaceResources.DEFAULT_FONT ) );

        // Each check box is seeded from its stored option and gets its own listener that holds the
        // panel and the box.
        final Button escape = new Button(mainComp, SWT.CHECK);
        escape.setText("Escape control characters in strings (with \\)");
        escape.setLayoutData(LayoutDataBuilder.defaults().create());
        escape.setSelection(exportModel.getCsvOptions().escapeControlChars);
        escape.addSelectionListener(new FirstToggleListener(this, escape));

        final Button nulLeftEmpty = new Button(mainComp, SWT.CHECK);
        nulLeftEmpty.setText( "Leave null fields empty" );
        nulLeftEmpty.setLayoutData(LayoutDataBuilder.defaults().create());
        nulLeftEmpty.setSelection(exportModel.getCsvOptions().nullAsEmpty);
        nulLeftEmpty.addSelectionListener(new SecondToggleListener(this, nulLeftEmpty));

        final Button addHeaders = new Button(mainComp, SWT.CHECK);
        addHeaders.setText("Add column headers");
        addHeaders.setLayoutData(LayoutDataBuilder.defaults().create());
        addHeaders.setSelection(exportModel.getCsvOptions().addHeaders);
        addHeaders.addSelectionListener(new ThirdToggleListener(this, addHeaders));
    }

    /**
     * Builds a fresh CsvWriter from the current options on each call and writes the documents into
     * an in-memory StringWriter.
     */
    @Override
    protected String formatPreview( final List docs ) {
        final CsvWriter writer = new CsvWriter(exportModel.getCsvOptions());
        final StringWriter stringWriter = new StringWriter();

        try {
            writer.open( stringWriter );

            for ( final RootDocument doc : ( List< RootDocument > ) docs ) {
                writer.write( doc );
            }
        } catch ( final Exception e ) {
            // A failure is logged, and the text written before it is still returned, so the
            // preview may be partial.
            Logger.error( e );
        }

        return stringWriter.toString();
    }

    @Override
    protected ExportUnit getExportUnit() {
        return exportModel;
    }

    /**
     * Stored field names take precedence. Only when the list is null or empty does the picker scan
     * the source for fields.
     */
    @Override
    protected void createTypeSpecificUi() {
        // load the document fields for this collection/data source
        if ( exportModel.getCsvOptions().fields != null && !exportModel.getCsvOptions().fields.isEmpty() ) {
            mappingEditor.setFields( exportModel.getCsvOptions().fields );
        } else {
            mappingEditor.scanAutomatically( false );
        }
    }

    /**
     * Debounces refreshes. The first call starts a 500 ms timer on the UI thread, and later calls
     * return until it fires. Only the first call's updateDocumentFields value is used: for
     * example, calls with false and then true inside the window refresh with false.
     */
    @Override
    protected void onOptionsChanged( final boolean updateDocumentFields ) {
        if ( refreshScheduled ) {
            return;
        }

        refreshScheduled = true;
        getDisplay().timerExec( 500, () -> {
            // The tab may be disposed before the timer fires; in that case the refresh is dropped.
            if ( this.isDisposed() ) {
                return;
            }
            // The flag is cleared before the refresh, so a change triggered during it can schedule
            // another one.
            refreshScheduled = false;
            super.onOptionsChanged( updateDocumentFields );

            // The picker is pointed at the current source after the base refresh; a rescan follows
            // only when document fields must be updated.
            mappingEditor.setDataSource( exportModel.getSource() );
            if ( updateDocumentFields ) {
                mappingEditor.scanAutomatically( false );
            }
        } );
    }
}
