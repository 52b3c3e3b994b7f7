/*
 * Builds the general preferences form as a two-column grid of labels and inputs, loads it from the
 * AppProperties singleton and writes edits back on OK. createControl must run first: it creates
 * every widget and presets the combos and checkboxes, while refresh fills the numeric text fields,
 * the child-node combo and the tab-width spinner. performOk runs the four numeric validators in
 * turn and returns the first ApplyResult error. Each validator stores its own value as soon as it
 * passes, so values checked before a failure are already saved. Only when all four pass are the
 * combos, checkboxes, font and tab width written and null returned.
 */
package t3.utils.gui.preferences;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import t3.utils.Platform;
import t3.utils.TriState;
import t3.utils.appprops.AppProperties;
import t3.utils.appprops.TabType;
import t3.utils.appprops.DateDisplayFormat;
import t3.utils.appprops.IdType;
import t3.utils.appprops.ScanSink;
import app.utils.gui.ColorUtils;
import app.utils.gui.ContentViewer;
import app.utils.gui.FontKey;
import app.utils.gui.SystemFonts;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.TriStateCheckBox;
import t3.utils.widgets.WidgetFactory;

class GeneralPreferencesPage implements PreferencePage {

    /**
     * Time-zone choices in combo order; index 0 is the fallback when the stored zone is not
     * listed. The chosen string itself is saved, not its index, so a stored value must match an
     * entry exactly to be reselected.
     */
    private static final String[] timeZoneOptions = {
        "Local Time Zone",
        "-12:00",
        "-11:00",
        "-10:00",
        "-09:30",
        "-09:00",
        "-08:00",
        "-07:00",
        "-06:00",
        "-05:00",
        "-04:30",
        "-04:00",
        "-03:30",
        "-03:00",
        "-02:00",
        "-01:00",
        "UTC",
        "+01:00",
        "+02:00",
        "+03:00",
        "+03:30",
        "+04:00",
        "+04:30",
        "+05:00",
        "+05:30",
        "+05:45",
        "+06:00",
        "+06:30",
        "+07:00",
        "+08:00",
        "+08:45",
        "+09:00",
        "+09:30",
        "+10:00",
        "+10:30",
        "+11:00",
        "+11:30",
        "+12:00",
        "+12:45",
        "+13:00",
        "+14:00",
    };


    /**
     * Offers every ScanSink value; performOk casts its selected item back to ScanSink.
     */
    private ContentViewer schemaScanCombo;
    private Combo defaultViewCombo;
    private Combo timeZoneCombo;
    private Combo dateFormatCombo;
    private Combo idTypeCombo;
    /**
     * Applied in performOk only when non-null; createControl keeps the current editor font in a
     * local variable of the same name, which it hands, with this page, to FontButtonListener.
     */
    FontData editorFontData;
    private Spinner tabWidthSpinner;
    private Text historySizeText;
    private Text initialPageSizeText;
    private Text maxColumnsText;
    private Combo initialChildNodesCombo;
    /**
     * Combo entry that stands for the stored value -1 (load all children); refresh and
     * validateChildNodes map between the two by exact text match.
     */
    private static final String ALWAYS_LOAD_ALL_LABEL = "Always load all child nodes";

    /**
     * Checkbox fields start as null and are set only in createControl; performOk skips any that
     * are still null.
     */
    private Button autoExpandFirstCheck = null;
    private Button showEmbeddedFieldsCheck = null;
    private Button multipleTabsCheck = null;
    private Button showDatabaseTabsCheck = null;
    private TriStateCheckBox sessionRestoreCheck = null;
    /**
     * Read once when the page object is built; used as the restart label's background on custom
     * themes.
     */
    Color primaryBackground = Theme.getColor("primary-background");


    @Override
    public Composite createControl(Composite parent) {
        // Two columns: each setting below adds a label and then its control, which fill one row;
        // wider items span both columns.
        Composite generalArea = new Composite(parent, SWT.NONE);
        generalArea.setLayout(LayoutBuilder.swtDefaults().numColumns(2).equalWidth(false).margins(10, 10).spacing(10, 10).create());

        Shell shell = generalArea.getShell();


        /* History size */
        Label historySize = new Label(generalArea, SWT.NONE);
        historySize.setText("Maximum history size:");

        // Left empty here; refresh puts the stored history size, page size and column count into
        // these fields.
        historySizeText = (Text) WidgetFactory.TEXT.create(generalArea);
        historySizeText.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).create());


        /* Initial page size */
        Label initialPageSize = new Label(generalArea, SWT.NONE);
        initialPageSize.setText("Initial page size when showing\n"
                + "result documents:");

        initialPageSizeText = (Text) WidgetFactory.TEXT.create(generalArea);
        initialPageSizeText.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());


        /* Max columns */
        Label maxColumns = new Label(generalArea, SWT.NONE);
        maxColumns.setText("Maximum number of columns displayed at once:");

        maxColumnsText = (Text) WidgetFactory.TEXT.create(generalArea);
        maxColumnsText.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());


        /* Initial child nodes */
        Label initialChildNodes = new Label(generalArea, SWT.NONE);
        initialChildNodes.setText("Initial number of child nodes to load\n"
                + "when expanding a node in tree view:");

        // Editable so any number can be typed; the preset entries are only suggestions, and
        // validateChildNodes checks whatever text is left.
        initialChildNodesCombo = (Combo) WidgetFactory.EDITABLE_COMBO.create(generalArea);
        initialChildNodesCombo.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

        initialChildNodesCombo.add("50");
        initialChildNodesCombo.add("100");
        initialChildNodesCombo.add("500");
        initialChildNodesCombo.add("1000");
        initialChildNodesCombo.add(ALWAYS_LOAD_ALL_LABEL);

        /* Default collection view */
        Label defaultCollectionView = new Label(generalArea, SWT.NONE);
        defaultCollectionView.setText("Default view when opening a collection:");
        defaultViewCombo = (Combo) WidgetFactory.SELECTION_COMBO.create(generalArea);
        defaultViewCombo.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
        // Combo items are added in TabType.values() order, so the index of the matching
        // constant is also its combo index. If nothing matches, defaultIndex stays -1 and
        // select(-1) leaves the combo empty.
        int i = 0;
        int defaultIndex = -1;
        for (TabType dvt : TabType.values()) {
            defaultViewCombo.add(dvt.toString());
            if (dvt == AppProperties.getInstance().getDefaultCollectionViewType()) {
                defaultIndex = i;
            }
            i++;
        }
        defaultViewCombo.select(defaultIndex);

        /* timezone preference */
        Label timezoneLabel = new Label(generalArea, SWT.NONE);
        timezoneLabel.setText("Local time zone to display date values in:");
        timeZoneCombo = (Combo) WidgetFactory.SELECTION_COMBO.create(generalArea);
        timeZoneCombo.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).create());
        for (String tz : timeZoneOptions) {
            timeZoneCombo.add(tz);
        }
        // Preselects Local Time Zone so a stored zone missing from timeZoneOptions still leaves a
        // valid choice; the loop below moves the selection to an exact match, if there is one.
        timeZoneCombo.select(0);
        for (int tzIndex = 0; tzIndex < timeZoneOptions.length; tzIndex++) {
            // The comparison is exact string equality, so a stored value written differently from
            // its entry keeps the Local Time Zone selection.
            if (AppProperties.getInstance().getDateDisplayTimeZone().equals(timeZoneOptions[tzIndex])) {
                timeZoneCombo.select(tzIndex);
                break;
            }
        }

        /* Date format preference */
        Label dateFormatLabel = new Label(generalArea, SWT.NONE);
        dateFormatLabel.setText("Format to display date values in:");
        dateFormatCombo = (Combo) WidgetFactory.SELECTION_COMBO.create(generalArea);
        dateFormatCombo.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).create());
        dateFormatCombo.add("ISO Date Format");
        dateFormatCombo.add("Default Locale");
        // Only CURRENT_LOCALE maps to index 1; every other format shows as ISO, and performOk
        // saves index 0 as ISO.
        if (AppProperties.getInstance().getDateDisplayFormat() == DateDisplayFormat.CURRENT_LOCALE) {
            dateFormatCombo.select(1);
        } else {
            dateFormatCombo.select(0);
        }


        /* Default _id type */
        Label idTypeLabel = new Label(generalArea, SWT.NONE);
        idTypeLabel.setText("Default type for auto-generated document _id:");
        idTypeCombo = (Combo) WidgetFactory.SELECTION_COMBO.create(generalArea);
        idTypeCombo.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).create());
        // Entry order must stay in step with the switch below and with the one in performOk, which
        // maps the index back to an IdType.
        idTypeCombo.add("None/Empty Document (I will enter the _id myself)");
        idTypeCombo.add("ObjectID");
        idTypeCombo.add("UUID");
        idTypeCombo.add("String of ObjectID");
        idTypeCombo.add("String of UUID");
        switch (AppProperties.getInstance().getDefaultIdType()) {
            case NONE:
                idTypeCombo.select(0);
                break;
            case OBJECT_ID:
                idTypeCombo.select(1);
                break;
            case UUID:
                idTypeCombo.select(2);
                break;
            case STRING_OBJECT_ID:
                idTypeCombo.select(3);
                break;
            case STRING_UUID:
                idTypeCombo.select(4);
                break;
            // Unknown id types show as the first entry, which performOk then saves as NONE.
            default:
                idTypeCombo.select(0);
                break;
        }

        /* Schema scan order */
        Label schemaScanLabel = new Label(generalArea, SWT.NONE);
        schemaScanLabel.setText("Data for preliminary document set schema scan:");

        // A mutable list of every ScanSink value, given with the current default scan order and a
        // toString label function.
        ArrayList<ScanSink> scanSinkArrayList = new ArrayList<>(Arrays.asList(ScanSink.values()));
        schemaScanCombo = new ContentViewer(generalArea, scanSinkArrayList,
            AppProperties.getInstance().getDefaultSchemaScanOrder(), t -> t.toString());
        schemaScanCombo.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());


        /* Default font */
        Label font = new Label(generalArea, SWT.NONE);
        font.setText("Editor font:");
        Button fontButton = new Button(generalArea, SWT.PUSH);
        fontButton.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        // The first FontData entry describes the editor font; the button label is built from its
        // name, style and height.
        FontData editorFontData = SystemFonts.getFont(FontKey.EDITOR_FONT, shell.getDisplay()).getFontData()[0];
        updateFontButtonLabel(editorFontData, fontButton);

        fontButton.addSelectionListener(new FontButtonListener(this, shell, editorFontData, fontButton));

        /* Default tab width */
        Label tabWidthLabel = new Label(generalArea, SWT.NONE);
        tabWidthLabel.setText("Editor tab width:");
        tabWidthSpinner = new Spinner(generalArea, SWT.BORDER);
        tabWidthSpinner.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).create());

        // Range 1 to 100; the initial 1 is a placeholder that refresh replaces with the stored
        // width.
        tabWidthSpinner.setMinimum(1);
        tabWidthSpinner.setMaximum(100);
        tabWidthSpinner.setSelection(1);
        tabWidthSpinner.setIncrement(1);

        /* two columns of feature checkboxes */
        Composite newFeatures = new Composite(generalArea, SWT.NONE);
        // Spans both grid columns and splits into two equal-width columns; the supplier below
        // creates each column composite.
        newFeatures.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());
        newFeatures.setLayout(LayoutBuilder.fillDefaults().equalWidth(true).spacing(0, 0).extendedMargins(0, 0, 10, 0).numColumns(2).create());

        Supplier<Composite> compositeSupplier = () -> {
            // Each call adds one more column to newFeatures, filling horizontally with no spacing
            // or margins.
            Composite t = new Composite(newFeatures, SWT.NONE);
            t.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
            t.setLayout(LayoutBuilder.fillDefaults().spacing(0, 0).extendedMargins(0, 0, 0, 0).create());
            return t;
        };

        // The left column holds the database-tab, auto-expand and session-restore options; the
        // right column holds the table-view and multiple-tab options.
        Composite generalFeatures = compositeSupplier.get();
        Composite newGrid = compositeSupplier.get();

        /* showing databases on collections tab */
        showDatabaseTabsCheck = new Button(generalFeatures, SWT.CHECK);
        showDatabaseTabsCheck.setText("Show database in collection tabs");
        showDatabaseTabsCheck.setLayoutData(LayoutDataBuilder.swtDefaults().create());
        showDatabaseTabsCheck.setSelection(AppProperties.getInstance().isShowDbInCollectionsTab());

        /* understanding tree view: auto-expand first document */
        autoExpandFirstCheck = new Button(generalFeatures, SWT.CHECK);
        autoExpandFirstCheck.setText("Auto-expand first document in tree view");
        autoExpandFirstCheck.setLayoutData(LayoutDataBuilder.swtDefaults().create());
        autoExpandFirstCheck.setSelection(AppProperties.getInstance().isAutoExpandFirstDoc());

        // Separate composite for the session-restore box; the restart label is added to that box's
        // parent right after it.
        ZeroMarginComposite zeroMarginComposite = new ZeroMarginComposite(generalFeatures);

        // Seeded from the stored Boolean; performOk saves its value back through toBoolean.
        sessionRestoreCheck = new TriStateCheckBox(zeroMarginComposite);
        sessionRestoreCheck.setLayoutData(LayoutDataBuilder.fillDefaults().create());
        sessionRestoreCheck.setValue(TriState.fromBoolean(AppProperties.getInstance().getSaveApplicationState()));
        sessionRestoreCheck.getButton().setText("Enable session restore");
        sessionRestoreCheck.addValueListener(v -> {
            // toBoolean can return null, so it is checked before unboxing; the
            // experimental-feature notice appears only when the value becomes true.
            if (v.toBoolean() != null && v.toBoolean()) {
                MessageDialog.openInformation(sessionRestoreCheck.getShell(), "Please send feedback", "Session Restore is currently an experimental feature and may lead to some unexpected behavior. We welcome feedback and we look forward to hearing from you through the feedback toolbar button or via our support channels.");
            }
        });

        /* this feature needs a restart */
        addRestartLabel(sessionRestoreCheck.getParent(), sessionRestoreCheck.getButton());

        /* embedded fields are always expanded */
        showEmbeddedFieldsCheck = new Button(newGrid, SWT.CHECK);
        showEmbeddedFieldsCheck.setText("Show all embedded fields in table view");
        showEmbeddedFieldsCheck.setLayoutData(LayoutDataBuilder.swtDefaults().create());
        showEmbeddedFieldsCheck.setSelection(AppProperties.getInstance().isExpandEmbeddedFieldsTableView());
        // The listener only shows an explanatory dialog on each click; the new value is saved in
        // performOk.
        showEmbeddedFieldsCheck.addSelectionListener(new ExpandEmbeddedFieldsListener(this, shell));

        /* allows multiple instances of a collection to be opened simultaneously */
        multipleTabsCheck = new Button(newGrid, SWT.CHECK);
        multipleTabsCheck.setText("Allow multiple tabs per collection");
        multipleTabsCheck.setLayoutData(LayoutDataBuilder.swtDefaults().create());
        multipleTabsCheck.setSelection(AppProperties.getInstance().isAllowMultipleCollectionTabs());

        /* SPACER */
        Label spacer = new Label(generalArea, SWT.NONE);
        spacer.setLayoutData(LayoutDataBuilder.fillDefaults().span(2, 1).create());

        /* BEGIN: RESET DON'T ASK AGAIN SETTINGS */
        Composite resetArea = new Composite(generalArea, SWT.NONE);
        resetArea.setLayoutData(LayoutDataBuilder.fillDefaults().span(2, 1).grab(true, false).create());
        resetArea.setLayout(LayoutBuilder.fillDefaults().numColumns(1).extendedMargins(0, 0, 0, 10).create());
        // Takes effect as soon as it is pressed, independent of OK, by resetting remembered "don't
        // show again" choices.
        Button resetButton = new Button(resetArea, SWT.PUSH);
        resetButton.setText("Reset \"Don't show this message again\" dialogs && warnings");

        resetButton.addSelectionListener(new ResetDialogsListener(this));

        return generalArea;
    }

    @Override
    public void refresh() {
        // Reloads the free-text and spinner values from AppProperties, discarding unsaved edits in
        // those fields.
        historySizeText.setText(Integer.toString(AppProperties.getInstance().getMaxHistorySize()));
        initialPageSizeText.setText(String.valueOf(AppProperties.getInstance().getInitNumDocsInDocsView()));
        maxColumnsText.setText(String.valueOf(AppProperties.getInstance().getNumColsDocsView()));
        // The stored value -1 means load all and is shown as the ALWAYS_LOAD_ALL_LABEL entry
        // rather than as a number.
        if (AppProperties.getInstance().getNumChildrenTreeView() == -1) {
            initialChildNodesCombo.setText(ALWAYS_LOAD_ALL_LABEL);
        } else {
            initialChildNodesCombo.setText(String.valueOf(AppProperties.getInstance().getNumChildrenTreeView()));
        }
        tabWidthSpinner.setSelection(AppProperties.getInstance().getEditorTabWidth());
    }

    @Override
    public ApplyResult performOk() {
        ApplyResult result;
        // Validators run in this order; each returns null on success after storing its value, or
        // returns the error result, which skips the rest.
        if ((result = validateHistorySize()) != null) return result;
        if ((result = validateInitialPageSize()) != null) return result;
        if ((result = validateMaxColumns()) != null) return result;
        if ((result = validateChildNodes()) != null) return result;
        if (showEmbeddedFieldsCheck != null)
            AppProperties.getInstance().setExpandEmbeddedFieldsTableView(showEmbeddedFieldsCheck.getSelection());
        if (autoExpandFirstCheck != null)
            AppProperties.getInstance().setAutoExpandFirstDoc(autoExpandFirstCheck.getSelection());
        if (sessionRestoreCheck != null) {
            Boolean toBoolean = sessionRestoreCheck.getValue().toBoolean();
            // Stores the Boolean as returned, null included.
            AppProperties.getInstance().setSaveApplicationState(toBoolean);
        }
        if (multipleTabsCheck != null)
            AppProperties.getInstance().setAllowMultipleCollectionTabs(multipleTabsCheck.getSelection());

        if (showDatabaseTabsCheck != null)
            AppProperties.getInstance().setShowDbInCollectionsTab(showDatabaseTabsCheck.getSelection());

        // The displayed text, such as "+05:30" or "Local Time Zone", is saved as is.
        AppProperties.getInstance().setDateDisplayTimeZone(timeZoneCombo.getText());

        if (dateFormatCombo.getSelectionIndex() == 0) {
            AppProperties.getInstance().setDateDisplayFormat(DateDisplayFormat.ISO);
        } else {
            AppProperties.getInstance().setDateDisplayFormat(DateDisplayFormat.CURRENT_LOCALE);
        }
        // The index-to-IdType mapping mirrors the switch in createControl; any other index,
        // including -1 for no selection, saves NONE.
        switch (idTypeCombo.getSelectionIndex()) {
            case 0:
                AppProperties.getInstance().setDefaultIdType(IdType.NONE);
                break;
            case 1:
                AppProperties.getInstance().setDefaultIdType(IdType.OBJECT_ID);
                break;
            case 2:
                AppProperties.getInstance().setDefaultIdType(IdType.UUID);
                break;
            case 3:
                AppProperties.getInstance().setDefaultIdType(IdType.STRING_OBJECT_ID);
                break;
            case 4:
                AppProperties.getInstance().setDefaultIdType(IdType.STRING_UUID);
                break;
            default:
                AppProperties.getInstance().setDefaultIdType(IdType.NONE);
        }

        // Installs the font in SystemFonts and also stores its name, style and height as separate
        // properties.
        if (editorFontData != null) {
            SystemFonts.setFont(FontKey.EDITOR_FONT, editorFontData);
            AppProperties.getInstance().setEditorFontName(editorFontData.getName());
            AppProperties.getInstance().setEditorFontStyle(editorFontData.getStyle());
            AppProperties.getInstance().setEditorFontHeight(editorFontData.getHeight());
        }
        if (tabWidthSpinner != null) {
            AppProperties.getInstance().setEditorTabWidth(tabWidthSpinner.getSelection());
        }

        // Relies on TabType.fromString accepting the same toString text that was used
        // to fill the combo.
        TabType dvt = TabType.fromString(defaultViewCombo.getText());
        AppProperties.getInstance().setDefaultCollectionViewType(dvt);

        // The cast relies on the viewer holding only ScanSink items, as built in createControl.
        ScanSink scanSink = (ScanSink) schemaScanCombo.getSelectedItem();
        AppProperties.getInstance().setDefaultSchemaScanOrder(scanSink);

        // null signals that every value passed validation and was saved.
        return null;
    }

    /**
     * Accepts the load-all label (stored as -1) or an integer of 2 or more. The starting value
     * -100 marks unparsable text so it falls into the error branch. For example, "abc" stays -100
     * and "1" parses to 1, and both are rejected; " 500 " is trimmed and accepted as 500.
     */
    private ApplyResult validateChildNodes() {
        int childNodes = -100;
        String text = initialChildNodesCombo.getText().trim();
        if (text.equals(ALWAYS_LOAD_ALL_LABEL)) {
            childNodes = -1;
        } else {
            try {
                childNodes = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                // silently ignore
            }
        }


        if (childNodes <= 1 && childNodes != -1) {
            return new ApplyResult("Invalid Collection View Preference",
                    "The number of initially loaded child nodes in the tree view must be 2 or more. Currently, it is "
                            + (text.isEmpty() ? "empty" : "'" + text + "'"),
                    () -> initialChildNodesCombo.setFocus());
        }
        AppProperties.getInstance().setNumChildrenTreeView(childNodes);
        return null;
    }


    /**
     * Requires the raw, untrimmed text to be a canonical positive integer; on failure nothing is
     * stored and the error's callback focuses the field.
     */
    private ApplyResult validateHistorySize() {
        String text = historySizeText.getText();
        if (!isPositiveInteger(text)) {
            return new ApplyResult("Invalid History Size",
                    "History size must be an integer in the range: 0 < size \u2264 2147483647",
                    () -> historySizeText.setFocus());
        }
        AppProperties.getInstance().setMaxHistorySize(Integer.parseInt(text));
        return null;
    }

    /**
     * Parses s, using -1 when it is not a number, then requires the value to be positive and its
     * decimal form to equal s exactly. For example, "007" parses to 7 but prints as "7", so it is
     * rejected, as are "+5", " 5" and "0".
     */
    private boolean isPositiveInteger(String s) {
        int ssAsInt = -1;
        try {
            ssAsInt = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            //ignore
        }
        boolean isCanonical = Integer.toString(ssAsInt).equals(s);
        return (ssAsInt > 0 && isCanonical);
    }

    /**
     * Parses the untrimmed text, so surrounding spaces cause a parse failure; -1 then marks it
     * invalid, as does any value of 0 or less. The message quotes the trimmed text, or says empty.
     */
    private ApplyResult validateInitialPageSize() {
        int initialPageSize = -1;
        try {
            initialPageSize = Integer.parseInt(initialPageSizeText.getText());
        } catch (NumberFormatException e) {
            // silently ignore
        }
        if (initialPageSize <= 0) {
            String text = Strings.nullToEmpty(initialPageSizeText.getText()).trim();
            return new ApplyResult("Invalid Collection View Preference",
                    "The initial number of documents to load when opening a connection must be 1 or more. Currently, it is "
                            + (text.isEmpty() ? "empty" : "'" + text + "'"),
                    () -> initialPageSizeText.setFocus());
        }
        AppProperties.getInstance().setInitNumDocsInDocsView(initialPageSize);
        return null;
    }

    /**
     * Same rules as validateInitialPageSize: a whole number of 1 or more, parsed from untrimmed
     * text and stored only on success.
     */
    private ApplyResult validateMaxColumns() {
        int maxColumns = -1;
        try {
            maxColumns = Integer.parseInt(maxColumnsText.getText());
        } catch (NumberFormatException e) {
            // silently ignore
        }
        if (maxColumns <= 0) {
            String text = Strings.nullToEmpty(maxColumnsText.getText()).trim();
            return new ApplyResult("Invalid Collection View Preference",
                    "The maximum number of columns to display in a table must be 1 or more. Currently, it is "
                            + (text.isEmpty() ? "empty" : "'" + text + "'"),
                    () -> maxColumnsText.setFocus());
        }
        AppProperties.getInstance().setNumColsDocsView(maxColumns);
        return null;
    }


    /**
     * Produces text such as "Courier (Bold) - 12"; a style value outside the four handled
     * combinations leaves the style part empty.
     */
    void updateFontButtonLabel(FontData fontData, Button fontButton) {
        String styleString = "";

        switch (fontData.getStyle()) {
            case SWT.NORMAL:
                styleString = "(Regular)";
                break;
            case SWT.BOLD:
                styleString = "(Bold)";
                break;
            case SWT.ITALIC:
                styleString = "(Italic)";
                break;
            case SWT.BOLD | SWT.ITALIC:
                styleString = "(Bold Italic)";
                break;
            default:
                break;
        }

        fontButton.setText(fontData.getName() + " " + styleString + " - " + fontData.getHeight());
    }



    /**
     * Adds an italic "(requires restart)" label, in the given button's font face but two points
     * smaller, and makes clicks on the label toggle that button.
     */
    private void addRestartLabel(Composite parent, org.eclipse.swt.widgets.Button embeded) {
        Label restartLabel = new Label(parent, SWT.NONE);
        restartLabel.setLayoutData(LayoutDataBuilder.fillDefaults()
                .span(1, 1)
                .align(SWT.LEFT, SWT.CENTER)
                .grab(true, true)
                .create());
        restartLabel.setText("(requires restart)");
        restartLabel.setFont(new Font(embeded.getFont().getDevice(), embeded.getFont().getFontData()[0].getName(),
                embeded.getFont().getFontData()[0].getHeight() - 2, SWT.ITALIC));
        // Set after the label exists so contrastingTextColor can read the label's own background.
        restartLabel.setForeground(contrastingTextColor(restartLabel));

        // On custom themes outside macOS, the label takes the theme's primary background.
        if (ThemeManager.instance.isCustomTheme() && !Platform.isMac()) {
            restartLabel.setBackground(primaryBackground);
        }

        /* fake click the button if you click on the label */
        restartLabel.addMouseListener(new LabelClickListener(this, embeded));
    }


    /* dimmed text colour, shifted towards or away from the theme's text colour */
    private Color contrastingTextColor(Label label) {
        // Each channel is (background - m * text) / 3, with m = 1 on light themes and -1 on dark
        // ones. On a light theme, background 255 and text 0 give 255 / 3 = 85; on a dark theme,
        // background 30 and text 220 give (30 + 220) / 3 = 83 by integer division.
        Color themeTextColor = Theme.getColor("text");
        int colorMultiplier = ThemeManager.instance.isDarkTheme() ? -1 : 1;
        Color foreground = ColorUtils.rgb(
                (label.getBackground().getRed() - colorMultiplier * themeTextColor.getRed()) / 3,
                (label.getBackground().getGreen() - colorMultiplier * themeTextColor.getGreen()) / 3,
                (label.getBackground().getBlue() - colorMultiplier * themeTextColor.getBlue()) / 3);
        return foreground;
    }


}
