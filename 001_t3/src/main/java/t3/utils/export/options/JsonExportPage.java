/*
 * Builds the JSON options page for an export unit: a target section, a choice between the mongo
 * shell and mongoexport JSON formats, common options, and checkboxes for commas between documents
 * or a document array. The settings field and the four buttons are package-level so four listener
 * classes can reach them; each listener writes its change into settings, keeps its paired control
 * exclusive, then calls onOptionsChanged and onEdited. createTypeSpecificUi copies settings back
 * onto the buttons, and formatPreview renders preview documents with the current JSON format and
 * separators.
 */
package t3.utils.export.options;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.export.ExportFormat;
import t3.utils.export.formats.ExportUnit;
import t3.utils.export.formats.JsonExportOptions;
import t3.utils.bson2.DocumentFactory;
import t3.utils.editor.ScriptLanguage;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

/**
 * Presents the JSON format specific settings
 */
public class JsonExportPage extends ExportUnitTab {
    /**
     * The JSON export settings edited by this page
     */
    JsonExportOptions settings;

    /*
     * Radio buttons for the specific formats and checkboxes for the other options
     */
    Button shellButton;
    Button mongoexportButton;
    Button commaButton;
    Button arrayButton;

    /**
     * Create the page for json options
     */
    public JsonExportPage(Composite parent, JsonExportOptions settings, String title, Runnable onBack, Runnable onNext, Function onAction, String helpText) {
        super(parent, SWT.NONE, title, onBack, onNext, onAction, helpText, ScriptLanguage.JAVA_JSON);
        this.settings = settings;
        initContents();
    }

    @Override
    protected void createContent(Composite parent) {
        // Sections are added in display order with a separator between each; addTargetSection
        // receives the same settings object that the listeners later modify.
        addTargetSection(parent, settings);
        addSeparator(parent);
        addFormatOptions(parent);
        addSeparator(parent);
        addCommonOptions(parent);
        addSeparator(parent);
        addOtherOptions(parent);
    }

    /**
     * Create the layout containing format options
     */
    private void addFormatOptions(Composite parent) {
        // Each radio below gets its own two-column composite so its help toolbar can sit at the
        // right of the row.
        Composite formatGroup = new Composite(parent, SWT.NONE);
        formatGroup.setLayout(LayoutBuilder.create().margins(0, 0).build());
        formatGroup.setLayoutData(LayoutDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());

        // Format options
        Label label = new Label(formatGroup, SWT.NONE);
        label.setText("Format options");
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        // JSON - mongo shell
        Composite shellGroup = new Composite(formatGroup, SWT.NONE);
        shellGroup.setLayout(LayoutBuilder.create().margins(0, 0).numColumns(2).build());
        shellGroup.setLayoutData(LayoutDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());
        shellButton = new Button(shellGroup, SWT.RADIO);
        shellButton.setText("JSON - mongo shell / Acme Explorer");
        SwtHelper.createToolBar(shellGroup,  "This produces the rich, type-conserving JSON format that the MongoDB shell uses. You can paste this format directly into the shell.\n\n" +
                "Note: the shell currently cannot insert code-with-scope values. Until this changes, we mark such values with a place-holder CodeWScope() function.\n\n" +
                "This format is lossless for imports into Acme Explorer.")
            .setLayoutData(LayoutDataBuilder.create().align(SWT.RIGHT, SWT.CENTER).build());

        // JSON - mongoexport
        Composite mongoexportGroup = new Composite(formatGroup, SWT.NONE);
        mongoexportGroup.setLayout(LayoutBuilder.create().margins(0, 0).numColumns(2).build());
        mongoexportGroup.setLayoutData(LayoutDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());
        mongoexportButton = new Button(mongoexportGroup, SWT.RADIO);
        mongoexportButton.setText("JSON - mongoexport");
        SwtHelper.createToolBar(mongoexportGroup,  "This produces the JSON format that the mongoexport tool generates.\n\n" +
                "Note that this format is not completely type-preserving e.g. complex types like code or symbols will be converted to simple string values.")
            .setLayoutData(LayoutDataBuilder.create().align(SWT.RIGHT, SWT.CENTER).build());

        // Because each radio has a different parent, SWT does not make them mutually exclusive;
        // each listener sets the other radio itself.
        mongoexportButton.addSelectionListener(new JsonMongoExportListener(this));
        shellButton.addSelectionListener(new JsonMongoShellListener(this));
    }

    /**
     * Create the layout containing other options
     */
    private void addOtherOptions(Composite parent) {
        Label label = new Label(parent, SWT.NONE);
        label.setText("Other options");
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        commaButton = new Button(parent, SWT.CHECK);
        commaButton.setText("Export with commas between documents");
        commaButton.setLayoutData(LayoutDataBuilder.create().build());

        arrayButton = new Button(parent, SWT.CHECK);
        arrayButton.setText("Export as document array");
        arrayButton.setLayoutData(LayoutDataBuilder.create().build());

        // These listeners keep the two checkboxes exclusive: selecting one unchecks the other and
        // clears its setting.
        commaButton.addSelectionListener(new CommaSeparatedListener(this));
        arrayButton.addSelectionListener(new DocumentArrayListener(this));
    }


    /**
     * Returns a preview of the contents if it could be generated
     */
    @Override
    protected String formatPreview(List previewDocs) {
        // No previewDocs ?
        if (previewDocs.isEmpty()) {
            // Returning early also avoids an array preview of "[\n\n]" when there are no
            // documents.
            return "";
        }
        // Build the content
        final StringBuilder buf = new StringBuilder();
        final boolean isDocumentArray = settings.isExportAsArray();
        final boolean isCommaSeparated = settings.isCommasBetweenDocuments();
        // With two documents A and B: array mode gives "[\nA,\nB\n]", comma mode gives "A,\nB",
        // and neither gives "A\nB", with no trailing separator in any case.
        if (isDocumentArray) {
            buf.append("[\n");
        }

        // previewDocs is a raw List, so the collected strings are cast to Iterable for
        // String.join.
        buf.append(
            String.join(
                isDocumentArray || isCommaSeparated? ",\n": "\n",
                (Iterable) previewDocs.stream().map(
                    d -> {
                        // A new DocumentFactory converts each document with the format held in
                        // settings at call time, so a radio change shows up in the next preview.
                        return new DocumentFactory()
                            .withFormat(settings.getJsonFormat())
                            .convert(d)
                            .text;
                    }
                ).collect(Collectors.toList())
            )
		);
        if (isDocumentArray) {
            buf.append("\n]");
        }
        return buf.toString();
    }

    @Override
    protected ExportUnit getExportUnit() {
        // Returns the same settings object the listeners mutate, not a copy.
        return settings;
    }

    @Override
    protected void createTypeSpecificUi() {
        // Refresh
        shellButton.setSelection(settings.getJsonFormat().equals(ExportFormat.JSON_MONGO_SHELL));
        // setSelection fires no selection event, so the listeners don't run during this refresh; a
        // format that is neither shell nor mongoexport leaves both radios unselected.
        mongoexportButton.setSelection(settings.getJsonFormat().equals(ExportFormat.JSON_MONGOEXPORT));
        commaButton.setSelection(settings.isCommasBetweenDocuments());
        arrayButton.setSelection(settings.isExportAsArray());
    }
}
