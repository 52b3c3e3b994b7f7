/*
 * Builds the SQL tab of the export wizard and keeps its SqlExportOptions in step with the widgets.
 * Each widget writes its value into the model's SQL format options, then calls updatePreview and
 * onEdited. Package-private fields give the listener classes access to the check boxes, schema
 * field, mapping editor and model. createTypeSpecificUi copies stored options back into the
 * widgets, and formatPreview renders sample documents through a SqlWriter. Base-tab option changes
 * are debounced to one refresh per 500 ms, after which the mapping editor is re-pointed at the
 * source.
 */
package t3.utils.export.options;

import java.io.StringWriter;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.veltavio.SqlFormat;
import t3.utils.TextUtils;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import t3.utils.export.SqlColumnMapping;
import t3.utils.export.formats.ExportUnit;
import t3.utils.export.formats.SqlExportOptions;
import t3.utils.export.sqlopts.ColumnMappingPanel;
import t3.utils.export.sink.format.SqlWriter;
import t3.utils.editor.ScriptLanguage;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;

/**
 * Panel to configure SQL export options
 */
public class SqlExportOptionsPanel extends ExportUnitTab {

    /**
     * Export model
     */
    SqlExportOptions exportModel;

    /**
     * Editor for column mappings
     */
    ColumnMappingPanel mappingEditor;

    /**
     * SQL table name field
     */
    private Text tableNameField;

    /**
     * Add CREATE TABLE statement
     */
    Button createTableCheck;

    /**
     * Add DROP TABLE IF EXISTS
     */
    Button dropTableCheck;

    /**
     * Use an extra auto incremented primary key column
     */
    Button autoIncrementCheck;

    /**
     * Set the schema
     */
    Button schemaCheck;

    /**
     * Field to set the schema
     */
    Text schemaField;

    /**
     * Set while a delayed refresh is pending; further onOptionsChanged calls are ignored until the
     * timer runs.
     */
    private boolean refreshScheduled;

    /**
     * Create a new SQL export panel
     *
     * @param body             body composite
     * @param exportModel      model to edit
     * @param title            UI title
     * @param onOptionsChanged callback handed to the base tab
     * @param onEdited        callback handed to the base tab
     * @param exportFactory    function handed to the base tab
     * @param previewTitle     title handed to the base tab
     */
    public SqlExportOptionsPanel( final Composite body, final SqlExportOptions exportModel, final String title, final Runnable onOptionsChanged, final Runnable onEdited, final Function exportFactory, final String previewTitle ) {
        super( body, SWT.NONE, title, onOptionsChanged, onEdited, exportFactory, previewTitle, ScriptLanguage.SQL );
        // The model must be assigned before buildUi, which reads it while creating the sections.
        this.exportModel = exportModel;
        buildUi();
    }

    /**
     * Sections appear in a fixed order: target info, SQL format, column mappings, base options,
     * table name and other options.
     */
    @Override
    protected void createContent( final Composite body ) {
        createTargetInfo( body, exportModel );

        addSpacer( body );

        createFormatField( body );

        addSpacer( body );

        // list for mappings
        createMappingEditor( body );

        addSpacer( body );

        createOptionsPanel( body );

        addSpacer( body );

        createTableNameField( body );

        addSpacer( body );

        createOtherOptions( body );

        body.layout();
    }

    private void createMappingEditor( final Composite mainComp ) {
        // The callback receives field and column pairs and rebuilds both stored collections from
        // them.
        mappingEditor = new ColumnMappingPanel( mainComp, exportModel.getSource(), ( Consumer< List > ) data -> {
            // update mapping
            exportModel.getSqlFormatOptions().selectedFields.clear();
            // Both collections are cleared first, so fields deselected in the editor do not linger
            // in the model.
            exportModel.getSqlFormatOptions().getFieldMappings().clear();
            for ( final Pair< DocumentField, SqlColumnMapping > mapping : ( List< Pair< DocumentField, SqlColumnMapping > > ) data ) {
                exportModel.getSqlFormatOptions().selectedFields.add( mapping.getFirst() );
                // Each pair adds its field to selectedFields and stores its column mapping under
                // the field's path.
                exportModel.getSqlFormatOptions().putColumnMapping( mapping.getFirst().getPath(), mapping.getSecond() );
            }

            updatePreview();

            onEdited.run();
        } );
    }

    /**
     * Add an input field for the SQL table name
     *
     * @param mainComp main composite to add the option fields to
     */
    private void createTableNameField( final Composite mainComp ) {
        final Label label = new Label( mainComp, SWT.NONE );
        label.setText( "SQL table name" );
        label.setFont( JFaceResources.getFontRegistry().getBold( JFaceResources.DEFAULT_FONT ) );

        tableNameField = new Text( mainComp, SWT.BORDER );
        tableNameField.setLayoutData( LayoutDataBuilder.defaults().align( SWT.FILL, SWT.CENTER ).grab(true, false).create() );
        // Fires on every text change, including setText from updateTableNameText, so changes made
        // in code also reach the model and the preview.
        tableNameField.addModifyListener( e -> {
            exportModel.getSqlFormatOptions().tableName = tableNameField.getText();
            updatePreview();

            onEdited.run();
        } );
    }

    private void createFormatField( final Composite mainComp ) {
        final Label label = new Label( mainComp, SWT.NONE );
        label.setText( "SQL format" );
        label.setFont( JFaceResources.getFontRegistry().getBold( JFaceResources.DEFAULT_FONT ) );

        final Combo format = (Combo) WidgetFactory.combo.createWidget( mainComp );
        // Items follow the order of availableExportFormats; SqlFormatSelectionListener relies on
        // that to map the selected index back to a format.
        format.setItems( SqlFormat.availableExportFormats().stream().map( SqlFormat::getDisplayName ).toArray( String[]::new ) );
        format.setLayoutData( LayoutDataBuilder.fillDefaults().grab(true, false).create() );
        // Attached before the initial selection below. SWT's select sends no selection event, so
        // showing the stored format does not run the listener.
        format.addSelectionListener(new SqlFormatSelectionListener(this, format));
        format.setToolTipText( "Select the SQL format that is closest to the database server you are targeting.\nFormats with a minimal server version will enable additional export features, but are less compatible." );

        // select initial format
        format.select( format.indexOf( exportModel.getSqlFormatOptions().sqlFormat.getDisplayName() ) );
    }

    private void createOtherOptions( final Composite mainComp ) {
        final Label label = new Label( mainComp, SWT.NONE );
        label.setText( "Other options" );
        label.setFont( JFaceResources.getFontRegistry().getBold( JFaceResources.DEFAULT_FONT ) );

        final Composite container = new Composite( mainComp, SWT.NONE );
        container.setLayout( LayoutBuilder.defaults().margins( 0, 0 ).numColumns( 2 ).equalWidth( false ).create() );
        container.setLayoutData( LayoutDataBuilder.defaults().align( SWT.FILL, SWT.FILL ).grab(true, false).create() );

        createTableCheck = new Button( container, SWT.CHECK );
        createTableCheck.setText( "Add 'CREATE TABLE' statement" );
        createTableCheck.setLayoutData( LayoutDataBuilder.defaults().span( 2, 1 ).create() );

        dropTableCheck = new Button( container, SWT.CHECK );
        dropTableCheck.setText( "Add 'DROP TABLE IF EXISTS' statement" );
        dropTableCheck.setLayoutData( LayoutDataBuilder.defaults().span( 2, 1 ).create() );

        autoIncrementCheck = new Button( container, SWT.CHECK );
        autoIncrementCheck.setText( "Use an extra, automatically incremented column as primary key instead of MongoDB's _id field" );
        autoIncrementCheck.setLayoutData( LayoutDataBuilder.defaults().span( 2, 1 ).create() );


        // The check box and the schema text share one row of the two-column container; the other
        // boxes span both columns.
        schemaCheck = new Button( container, SWT.CHECK );
        schemaCheck.setText( "Target a specific schema/database:" );

        schemaField = new Text( container, SWT.BORDER );
        schemaField.setText( "" );
        schemaField.setLayoutData( LayoutDataBuilder.defaults().hint( 150, SWT.DEFAULT ).create() );
        // Stays disabled until the schema box is checked; createTypeSpecificUi enables it when a
        // schema is stored.
        schemaField.setEnabled( false );
        // Writes the text into schemaName on every change. setText in createTypeSpecificUi also
        // fires this listener, so a null schemaName is stored back as an empty string.
        schemaField.addModifyListener( e -> {
            exportModel.getSqlFormatOptions().schemaName = schemaField.getText();

            updatePreview();

            onEdited.run();
        } );

        // Listeners are attached only after all four buttons exist, since
        // CreateTableToggleListener reads the drop-table and auto-increment boxes.
        createTableCheck.addSelectionListener(new CreateTableToggleListener(this));

        dropTableCheck.addSelectionListener(new DropTableToggleListener(this));

        autoIncrementCheck.addSelectionListener(new AutoIncrementToggleListener(this));

        schemaCheck.addSelectionListener(new SchemaToggleListener(this));
    }

    @Override
    protected ExportUnit getExportUnit() {
        return exportModel;
    }

    @Override
    protected String formatPreview( final List docs ) {
        // The writer is titled with the database and collection names, for example "shop: orders".
        final SqlWriter writer = new SqlWriter( exportModel.getSource().getDatabaseName() + ": " + exportModel.getSource().getCollectionName(), exportModel.getSqlFormatOptions());
        final StringWriter stringWriter = new StringWriter();

        try {
            writer.open( stringWriter );

            for ( final RootDocument doc : ( List< RootDocument > ) docs ) {
                writer.write( doc );
            }
        } catch ( final Exception e ) {
            // On failure the error message is appended as SQL comment lines after any earlier
            // output, so the preview shows the cause instead of staying blank.
            stringWriter.write( "--Failed to generate preview:\n--" + e.getMessage() );
            Logger.error( e );
        }

        return stringWriter.toString();
    }

    @Override
    protected void createTypeSpecificUi() {
        // Runs first. Its setText fires the table-name listener, which stores the possibly
        // shortened name and refreshes the preview.
        updateTableNameText();

        // The two dependent boxes show their stored state but are enabled only while CREATE TABLE
        // is on.
        final boolean createTable = exportModel.getSqlFormatOptions().useCreateTableStmt;
        createTableCheck.setSelection( createTable );
        dropTableCheck.setSelection(exportModel.getSqlFormatOptions().useDropTableStmt);
        dropTableCheck.setEnabled(createTable);
        autoIncrementCheck.setSelection(exportModel.getSqlFormatOptions().useAutoPrimaryKey);
        autoIncrementCheck.setEnabled(createTable);

        // A null schemaName and an empty one both count as no schema.
        final boolean hasSchema = !TextUtils.nullToEmpty( exportModel.getSqlFormatOptions().schemaName ).isEmpty();
        schemaCheck.setSelection( hasSchema );
        schemaField.setEnabled( hasSchema );
        schemaField.setText( TextUtils.nullToEmpty( exportModel.getSqlFormatOptions().schemaName ) );

        // The mapping editor receives the format before any mappings are loaded or scanned.
        mappingEditor.setSqlFormat(exportModel.getSqlFormatOptions().getSqlFormat());

        // Stored field selections are loaded together with their mappings; when none are stored,
        // the editor scans the source instead.
        if ( exportModel.getSqlFormatOptions().selectedFields == null || exportModel.getSqlFormatOptions().selectedFields.isEmpty() ) {
            // no stored mappings: scan the source
            mappingEditor.scanAutomatically( false );
        } else {
            mappingEditor.loadMappings( exportModel.getSqlFormatOptions().selectedFields, exportModel.getSqlFormatOptions().getFieldMappings() );
        }
    }

    /**
     * Update the SQL table name field text
     */
    final void updateTableNameText() {
        // Shortens the stored table name to what the current SQL format's statement builder
        // allows. setText then fires the modify listener, which writes the shortened name back
        // into the model.
        tableNameField.setText( exportModel.getSqlFormatOptions().getSqlFormat().createStatementBuilder().truncateIdentifier( exportModel.getSqlFormatOptions().tableName ) );
    }

    @Override
    protected void onOptionsChanged( final boolean updateWizard ) {
        // Same debounce as in the CSV panel: only the first call inside the 500 ms window
        // schedules a refresh, and its updateWizard value is the one used.
        if ( refreshScheduled ) {
            return;
        }

        refreshScheduled = true;
        getDisplay().timerExec( 500, () -> {
            // The tab may be disposed before the timer fires; in that case the refresh is dropped.
            if ( this.isDisposed() ) {
                return;
            }
            refreshScheduled = false;
            super.onOptionsChanged( updateWizard );

            // The mapping editor is re-pointed at the current source after the base refresh; it
            // rescans only when updateWizard is true.
            mappingEditor.setDataSource( exportModel.getSource() );
            if ( updateWizard ) {
                mappingEditor.scanAutomatically( false );
            }
        } );
    }
}
