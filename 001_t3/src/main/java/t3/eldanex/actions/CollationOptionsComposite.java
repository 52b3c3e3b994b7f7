/*
 * Builds an SWT panel that edits a BSON collation document. A checkbox turns custom collation on
 * or off, and one combo per collation field writes its chosen value into collationDocument. Each
 * combo owns a refresh runnable that selects the item matching the document, so
 * setCollationDocument can load a document, sanitize it and redraw every control. Edits go through
 * the listener classes in this package: they update the document or the flag and then call
 * notifyChangeListeners. That call hands each consumer either the validated document or an empty
 * Optional. saveState and the state constructor carry useCustomCollation across a save and a
 * restore.
 */
package t3.eldanex.actions;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;

public final class CollationOptionsComposite extends Composite implements ArchiveImportPage {

	/**
	 * Field names used both as keys in collationDocument and as state keys for the bound combos;
	 * validationMessage and sanitize read the same names as string literals, so a rename must
	 * touch both.
	 */
	private static final String LOCALE_KEY            = "locale";
	private static final String STRENGTH_KEY          = "strength";
	private static final String CASE_LEVEL_KEY        = "caseLevel";
	private static final String CASE_FIRST_KEY        = "caseFirst";
	private static final String NUMERIC_ORDERING_KEY  = "numericOrdering";
	private static final String ALTERNATE_KEY         = "alternate";
	private static final String MAX_VARIABLE_KEY      = "maxVariable";
	private static final String BACKWARDS_KEY         = "backwards";
	private static final String NORMALIZATION_KEY     = "normalization";

	/**
	 * Holds the label/combo pairs, two columns per row; the code that enables options walks its
	 * children and, except in the state constructor, changes only the Combos.
	 */
	Composite optionsComposite;

	Button useCollationButton;

	/**
	 * Run by runOverallFocus on focus or selection of the checkbox or a combo; null when built
	 * through the public two-argument constructor.
	 */
	private       Runnable               overallFocusRunnable;

	/**
	 * Mirrors the checkbox; while false, getValidatedDocument returns empty whatever
	 * collationDocument holds.
	 */
	boolean useCustomCollation = false;

	/**
	 * Live collation values, edited in place by OptionSelectionListener and setCollationDocument;
	 * a key is absent while its combo shows "(not set)". Being final, it is cleared and refilled
	 * rather than replaced.
	 */
	final Document collationDocument = new Document();

	/**
	 * Consumers of Optional documents; as a HashSet, a listener added twice is called once and the
	 * call order is not fixed.
	 */
	private final Set changeListeners = new HashSet();
	/**
	 * One runnable that syncs the checkbox plus one per combo, all rerun by refreshControls.
	 */
	private final Set                    refreshActions = new HashSet();

	/**
	 * Display label to locale code, in insertion order, which is also the combo item order. Unlike
	 * the other option maps it has no "(not set)" entry, so index 0 is en_US.
	 */
	@SuppressWarnings("SpellCheckingInspection")
	public static final Map LOCALE_OPTIONS = ImmutableMap
			.builder()
			.put("en_US - English (United States)", "en_US")
			.put("en_US_POSIX - English (United States, Computer)", "en_US_POSIX")
			.put("en - English", "en")
			.put("af - Afrikaans", "af")
			.put("sq - Albanian", "sq")
			.put("am - Amharic", "am")
			.put("ar - Arabic", "ar")
			.put("ar@collation=compat - Arabic", "ar@collation=compat")
			.put("hy - Armenian", "hy")
			.put("as - Assamese", "as")
			.put("az - Azeri", "az")
			.put("az@collation=search - Azeri", "az@collation=search")
			.put("bn - Bengali", "bn")
			.put("be - Belarusian", "be")
			.put("bn@collation=traditional- Bengali", "bn@collation=traditional")
			.put("bs - Bosnian", "bs")
			.put("bs@collation=search - Bosnian", "bs@collation=search")
			.put("bs_Cyrl - Bosnian (Cyrillic)", "bs_Cyrl")
			.put("bg - Bulgarian", "bg")
			.put("my - Burmese", "my")
			.put("ca - Catalan", "ca")
			.put("ca@collation=search - Catalan", "ca@collation=search")
			.put("chr - Cherokee", "chr")
			.put("zh - Chinese", "zh")
			.put("zh@collation=big5han - Chinese", "zh@collation=big5han")
			.put("zh@collation=gb2312han - Chinese", "zh@collation=gb2312han")
			.put("zh@collation=pinyin - Chinese", "zh@collation=pinyin")
			.put("zh@collation=unihan - Chinese", "zh@collation=unihan")
			.put("zh@collation=zhuyin - Chinese", "zh@collation=zhuyin")
			.put("zh_Hant - Chinese (Traditional)", "zh_Hant")
			.put("zh_Hant@collation=stroke - Chinese (Traditional)", "zh_Hant@collation=stroke")
			.put("hr - Croatian", "hr")
			.put("hr@collation=search - Croatian", "hr@collation=search")
			.put("cs - Czech", "cs")
			.put("cs@collation=search - Czech", "cs@collation=search")
			.put("da - Danish", "da")
			.put("da@collation=search - Danish", "da@collation=search")
			.put("nl - Dutch", "nl")
			.put("dz - Dzongkha", "dz")
			.put("eo - Esperanto", "eo")
			.put("et - Estonian", "et")
			.put("ee - Ewe", "ee")
			.put("fo - Faroese", "fo")
			.put("fil - Filipino", "fil")
			.put("fi_FI - Finnish", "fi_FI")
			.put("fi_FI@collation=search - Finnish", "fi_FI@collation=search")
			.put("fi_FI@collation=traditional - Finnish", "fi_FI@collation=traditional")
			.put("fr - French", "fr")
			.put("fr_CA - French (Canada)", "fr_CA")
			.put("gl - Galician", "gl")
			.put("gl@collation=search - Galician", "gl@collation=search")
			.put("ka - Georgian", "ka")
			.put("de - German", "de")
			.put("de@collation=search - German", "de@collation=search")
			.put("de@collation=eor - German", "de@collation=eor")
			.put("de@collation=phonebook - German", "de@collation=phonebook")
			.put("de_AT - German (Austria)", "de_AT")
			.put("de_AT@collation=phonebook - German (Austria)", "de_AT@collation=phonebook")
			.put("el - Greek", "el")
			.put("gu - Gujarati", "gu")
			.put("ha - Hausa", "ha")
			.put("haw - Hawaiian", "haw")
			.put("he - Hebrew", "he")
			.put("he@collation=search - Hebrew" , "he@collation=search")
			.put("hi - Hindi" , "hi")
			.put("hu - Hungarian", "hu")
			.put("is - Icelandic" , "is")
			.put("is@collation=search - Icelandic", "is@collation=search")
			.put("ig - Igbo", "ig")
			.put("smn - Inari Sami", "smn")
			.put("smn@collation=search - Inari Sami", "smn@collation=search")
			.put("id - Indonesian", "id")
			.put("ga - Irish", "ga")
			.put("it - Italian", "it")
			.put("ja - Japanese", "ja")
			.put("ja@collation=unihan - Japanese", "ja@collation=unihan")
			.put("kl - Kalaallisut", "kl")
			.put("kl@collation=search - Kalaallisut", "kl@collation=search")
			.put("kn - Kannada", "kn")
			.put("kn@collation=traditional - Kannada", "kn@collation=traditional")
			.put("kk - Kazakh", "kk")
			.put("km - Khmer", "km")
			.put("kok - Konkani", "kok")
			.put("ko - Korean", "ko")
			.put("ko@collation=search - Korean", "ko@collation=search")
			.put("ko@collation=searchjl - Korean", "ko@collation=searchjl")
			.put("ko@collation=unihan - Korean", "ko@collation=unihan")
			.put("ky - Kyrgyz", "ky")
			.put("lkt - Lakota", "lkt")
			.put("lo - Lao", "lo")
			.put("lv - Latvian", "lv")
			.put("ln - Lingala", "ln")
			.put("ln@collation=phonetic - Lingala", "ln@collation=phonetic")
			.put("lt - Lithuanian", "lt")
			.put("dsb - Lower Sorbian", "dsb")
			.put("lb - Luxembourgish", "lb")
			.put("mk - Macedonian", "mk")
			.put("ms - Malay", "ms")
			.put("ml - Malayalam", "ml")
			.put("mt - Maltese", "mt")
			.put("mr - Marathi", "mr")
			.put("mn - Mongolian", "mn")
			.put("ne - Nepali", "ne")
			.put("se - Northern Sami", "se")
			.put("se@collation=search - Northern Sami", "se@collation=search")
			.put("nb - Norwegian Bokmål", "nb")
			.put("nb@collation=search - Norwegian Bokmål", "nb@collation=search")
			.put("nn - Norwegian Nynorsk" , "nn")
			.put("nn@collation=search - Norwegian Nynorsk" , "nn@collation=search")
			.put("or - Oriya", "or")
			.put("om - Oromo", "om")
			.put("ps - Pashto", "ps")
			.put("fa - Persian", "fa")
			.put("fa_AF - Persian (Afghanistan)", "fa_AF")
			.put("pl - Polish", "pl")
			.put("pt - Portuguese", "pt")
			.put("pa - Punjabi", "pa")
			.put("ro - Romanian", "ro")
			.put("ru - Russian", "ru")
			.put("sr - Serbian", "sr")
			.put("sr_Latn - Serbian (Latin)", "sr_Latn")
			.put("sr_Latn@collation=search - Serbian (Latin)", "sr_Latn@collation=search")
			.put("si - Sinhala", "si")
			.put("si@collation=dictionary - Sinhala", "si@collation=dictionary")
			.put("sk - Slovak", "sk")
			.put("sk@collation=search - Slovak", "sk@collation=search")
			.put("sl - Slovenian", "sl")
			.put("es - Spanish", "es")
			.put("es@collation=search - Spanish", "es@collation=search")
			.put("es@collation=traditional - Spanish", "es@collation=traditional")
			.put("sw - Swahili", "sw")
			.put("sv - Swedish", "sv")
			.put("sv@collation=search - Swedish", "sv@collation=search")
			.put("ta - Tamil", "ta")
			.put("te - Telugu", "te")
			.put("th - Thai", "th")
			.put("bo - Tibetan", "bo")
			.put("to - Tongan", "to")
			.put("tr - Turkish", "tr")
			.put("tr@collation=search - Turkish", "tr@collation=search")
			.put("uk - Ukrainian", "uk")
			.put("hsb - Upper Sorbian", "hsb")
			.put("ur - Urdu", "ur")
			.put("ug - Uyghur", "ug")
			.put("vi - Vietnamese", "vi")
			.put("vi@collation=traditional - Vietnamese", "vi@collation=traditional")
			.put("wae - Walser", "wae")
			.put("cy - Welsh", "cy")
			.put("yi - Yiddish", "yi")
			.put("yi@collation=search - Yiddish", "yi@collation=search")
			.put("yo - Yoruba", "yo")
			.put("zu - Zulu", "zu")
			.build();


	/**
	 * Strength levels 1 to 5 stored as Integers; "(not set)" maps to the empty string, which
	 * OptionSelectionListener treats as removing the key.
	 */
	private static final Map STRENGTH_OPTIONS = ImmutableMap
			.builder()
			.put("(not set)", "")
			.put("1 - Comparisons of the base characters only.", 1)
			.put("2 - Comparisons up to secondary differences such as diacritics.", 2)
			.put("3 - Comparisons up to tertiary differences, such as case and letter variants.", 3)
			.put("4 - Limited for specific use case to consider punctuation.", 4)
			.put("5 - Identical Level. Limited for specific use case of tie breaker.", 5)
			.build();


	/**
	 * The empty string for "(not set)" keeps caseFirst out of the document; the other values are
	 * stored as given.
	 */
	private static final Map CASE_FIRST_OPTIONS = ImmutableMap
			.builder()
			.put("(not set)", "")
			.put("upper - Uppercase sorts before lowercase.", "upper")
			.put("lower - Lowercase sorts before uppercase.", "lower")
			.put("off - Default value.", "off")
			.build();


	/**
	 * Same pattern: "(not set)" maps to the empty string, and the other two values are stored as
	 * strings.
	 */
	private static final Map ALTERNATE_OPTIONS = ImmutableMap
			.builder()
			.put("(not set)", "")
			.put("non-ignorable - Whitespace and punctuation are considered base characters.", "non-ignorable")
			.put("shifted - Whitespace and punctuation are not considered base characters.", "shifted")
			.build();


	/**
	 * Same pattern: "(not set)" maps to the empty string, and the other two values are stored as
	 * strings.
	 */
	private static final Map MAX_VARIABLE_OPTIONS = ImmutableMap
			.builder()
			.put("(not set)", "")
			.put("punct - Both whitespaces and punctuation are \"ignorable\".", "punct")
			.put("space - Whitespace is \"ignorable\".", "space")
			.build();


	private static final String COMPOSITE_NAME = "CollationOptionsComposite";


	/**
	 * Returns the instance found by ArchiveImportPage.restore for this class, or else builds a
	 * fresh one and calls initialize on it. The params keys parent, style and overallFocus are the
	 * ones the state constructor reads back, so a rename here needs the same change there.
	 */
	public static CollationOptionsComposite create(final Composite parent, final int style, final Runnable overallFocusRunnable) {
		final StateParams params = new StateParams("parent", parent, "style", style, "overallFocus", overallFocusRunnable);

		CollationOptionsComposite composite = ArchiveImportPage.restore(CollationOptionsComposite.class, params);
		if (composite == null) {
			composite = new CollationOptionsComposite(parent, style, overallFocusRunnable);
			composite.initialize();
		}

		return composite;
	}


	/**
	 * Without a focus callback, runOverallFocus does nothing for instances made this way.
	 */
	public CollationOptionsComposite(Composite parent, int style) {
		this(parent, style, null);
	}

	/**
	 * Builds the checkbox and nine option combos, then disables the combos because
	 * useCustomCollation starts false. The checkbox gets two selection listeners: one runs the
	 * focus callback, the other toggles the flag and notifies listeners.
	 */
	private CollationOptionsComposite(Composite parent, int style, Runnable overallFocusRunnable) {
		super(parent, style);

		this.overallFocusRunnable = overallFocusRunnable;

		setLayout(LayoutBuilder.builder().margins(0,0).numColumns(2).build());

		this.useCollationButton = SwtHelper.createButton(this);
		this.useCollationButton.setText("Use custom collation");
		this.useCollationButton.setLayoutData(LayoutDataBuilder.builder().grab(true, false).span(2, 1).build());
		this.useCollationButton.addFocusListener(new CollationFocusGainedListener(this));
		this.useCollationButton.addSelectionListener(new CollationSelectionListener(this));

		this.optionsComposite = new Composite(this, SWT.NONE);

		this.useCollationButton.addSelectionListener(new CustomCollationToggleListener(this));

		bindStateKey(this.useCollationButton, "useCollation");

		// Re-syncs the checkbox and the combos' enabled state from useCustomCollation;
		// setCollationDocument depends on this after it changes the flag without touching the
		// widgets.
		refreshActions.add((Runnable)() -> {
			final Button useCollationButton = this.useCollationButton;
			useCollationButton.setSelection(this.useCustomCollation);

			for (final Control grandchild : this.optionsComposite.getChildren()) {
				if (grandchild instanceof Combo) {
					grandchild.setEnabled(this.useCustomCollation);
				}
			}
		});

		this.optionsComposite.setLayoutData(LayoutDataBuilder.builder().grab(true, false).span(2, 1).build());

		this.optionsComposite.setLayout(LayoutBuilder.builder().margins(20, 5).numColumns(2).build());

		// Each addCombo call runs its refresh at once against the still-empty document. Every
		// combo therefore starts on "(not set)" except locale, which selects en_US and writes
		// locale=en_US into collationDocument.
		final Combo localeCombo = addCombo(this.optionsComposite,                "Locale:",            LOCALE_KEY,           LOCALE_OPTIONS);
		final Combo strengthCombo = addCombo(this.optionsComposite,              "Strength:",          STRENGTH_KEY,         STRENGTH_OPTIONS);
		final Combo caseLevelCombo = addBooleanCombo(this.optionsComposite,   "Use Case-Level",     CASE_LEVEL_KEY);
		final Combo caseFirstCombo = addCombo(this.optionsComposite,             "Case-First:",        CASE_FIRST_KEY,       CASE_FIRST_OPTIONS);
		final Combo numericOrderingCombo = addBooleanCombo(this.optionsComposite,    "Numeric Ordering",    NUMERIC_ORDERING_KEY);
		final Combo alternateCombo = addCombo(this.optionsComposite,             "Alternate:",         ALTERNATE_KEY,        ALTERNATE_OPTIONS);
		final Combo maxVariableCombo = addCombo(this.optionsComposite,           "Max-Variable:",      MAX_VARIABLE_KEY,     MAX_VARIABLE_OPTIONS);
		final Combo backwardsCombo = addBooleanCombo(this.optionsComposite,                             "Backwards",          BACKWARDS_KEY);
		final Combo normalizationCombo = addBooleanCombo(this.optionsComposite, "Normalization",                NORMALIZATION_KEY);

		// Each combo is bound under the same key it writes into collationDocument.
		bindStateKey(localeCombo,            LOCALE_KEY);
		bindStateKey(strengthCombo,          STRENGTH_KEY);
		bindStateKey(caseLevelCombo,         CASE_LEVEL_KEY);
		bindStateKey(caseFirstCombo,         CASE_FIRST_KEY);
		bindStateKey(numericOrderingCombo,   NUMERIC_ORDERING_KEY);
		bindStateKey(alternateCombo,         ALTERNATE_KEY);
		bindStateKey(maxVariableCombo,       MAX_VARIABLE_KEY);
		bindStateKey(backwardsCombo,         BACKWARDS_KEY);
		bindStateKey(normalizationCombo,     NORMALIZATION_KEY);

		// Combos start disabled since useCustomCollation is false here; labels stay enabled.
		for (final Control grandchild : this.optionsComposite.getChildren()) {
			if (grandchild instanceof Combo) {
				grandchild.setEnabled(this.useCustomCollation);
			}
		}
	}
	

	/**
	 * Restore path: rebuilds the widgets from params, calls restoreBaseState, then reapplies the
	 * saved flag; a missing useCustomCollation entry leaves it false.
	 */
	CollationOptionsComposite(StateMap state, StateParams params) {
		this((Composite)params.get("parent"), (int)params.get("style"), (Runnable)params.get("overallFocus"));
		restoreBaseState();


		if (state.get("useCustomCollation") != null) {
			this.useCustomCollation = (boolean) state.get("useCustomCollation");
    	}
		// The flag is set directly rather than through the toggle listener, so the checkbox and
		// the children are synced by hand; this loop changes every child, labels included.
		useCollationButton.setSelection(this.useCustomCollation);

		Control[] grandchildren = optionsComposite.getChildren();
		for (Control grandchild : grandchildren) {
			grandchild.setEnabled(this.useCustomCollation);
		}
	}

	/**
	 * A null callback makes this a no-op.
	 */
	final void runOverallFocus() {
		if (this.overallFocusRunnable != null)
			this.overallFocusRunnable.run();
	}

	/**
	 * Gives a three-way choice: "(not set)" removes the key, and otherwise a real Boolean is
	 * stored, never the text "true" or "false".
	 */
	private Combo addBooleanCombo(final Composite parent, final String labelText, final String key) {
		return addCombo(parent, labelText, key, ImmutableMap.builder().put("(not set)", "").put("false", Boolean.FALSE).put("true", Boolean.TRUE).build());
	}

	/**
	 * Adds a label and a combo listing the map's keys in iteration order. It also registers a
	 * refresh runnable that selects the item for the document's current value and writes that
	 * value back. The combo is returned so the constructor can bind it.
	 */
	private Combo addCombo(final Composite parent, final String labelText, final String key, final Map options) {
		final Label label = new Label(parent, SWT.NONE);
		label.setText(labelText);
		
		final Combo combo = (Combo)WidgetFactory.combo.createWidget(parent);
        combo.setLayoutData(LayoutDataBuilder.builder().grab(true, false).build());

		options.forEach((optionLabel, value) -> {
			combo.add((String)optionLabel);
		});

		final OptionSelectionListener optionListener = new OptionSelectionListener(this, combo, options, key);
		combo.addSelectionListener(optionListener);
		combo.addFocusListener(new ComboFocusListener(this));

		// Selects the combo item whose value matches the document's current value, or the first item
		Runnable runnable = () -> {
			final Object currentDocumentValue = this.collationDocument.get(key);
			// Example: strength 3 matches the entry with value 3, whose label was added fourth and
			// so sits at item index 3. An absent key yields null, which no entry's value equals,
			// so index 0 is chosen.
			final int selectIndex = (int)(((Map<?, ?>) options)
					.entrySet()
					.stream()
					.filter(e ->
							Objects.equals(e.getValue(), currentDocumentValue)
					)
					.map(Map.Entry::getKey)
					.findFirst()
					.map(documentKey -> {
						return Lists.newArrayList(combo.getItems()).indexOf(documentKey);
					})
					.orElse(0)
			);

			combo.select(selectIndex);

			// A null event stores the selected value without notifying change listeners, so a full
			// refresh sends no notifications; setCollationDocument notifies once after all
			// refreshes.
			optionListener.widgetSelected(null);
		};

		// Kept so refreshControls can redo this selection, and run now to set the combo's first
		// selection.
		refreshActions.add(runnable);

		runnable.run();

		return combo;
	}


	/**
	 * Returns a separate copy made by a JSON round trip, but only if that copy survives sanitize
	 * unchanged; anything sanitize would drop or alter gives an empty Optional and a logged error.
	 * Example: a stored locale "'fr'" sanitizes to "fr", the two documents differ, and empty is
	 * returned.
	 */
	public Optional getValidatedDocument() {
		if (this.useCustomCollation) {
			final Document document = Document.parse(this.collationDocument.toJson());

			if (!document.equals(Document.parse(sanitize(document).toJson()))) {
				Logger.error("Integrity test for collation document serialization failed.");
				return Optional.empty();
			}

			return Optional.of(document);
		} else {
			return Optional.empty();
		}
	}

	/**
	 * Runs in HashSet order, so no refresh runnable may depend on another having run first.
	 */
	private void refreshControls() {
		this.refreshActions.forEach(e -> ((Runnable)e).run());
	}

	/**
	 * Validates once and hands the same Optional to every listener; it is empty when custom
	 * collation is off or the integrity check fails.
	 */
	final void notifyChangeListeners() {
		final Optional validatedDocument = getValidatedDocument();

		this.changeListeners.forEach(e -> ((Consumer)e).accept(validatedDocument));
	}

	public void addChangeListener(final Consumer changeListener) {
		this.changeListeners.add(changeListener);
	}

	/**
	 * For a non-null document, replaces the contents with its sanitized copy and turns custom
	 * collation on; for null, empties it and turns it off. The order is state fired, then every
	 * control refreshed from the new contents, then one notification. Example: after null, the
	 * locale refresh writes en_US back while the other keys stay absent.
	 */
	public void setCollationDocument(final Document document) {
		this.collationDocument.clear();

		if (document != null) {
			this.useCustomCollation = true;
			this.collationDocument.putAll(sanitize(document));
		} else {
			this.useCustomCollation = false;
		}

		fireStateChanged();

		refreshControls();
		notifyChangeListeners();
	}

	/**
	 * Removes any run of single or double quotes from both ends, so "\"de\"" and "'de'" both
	 * become de; StringUtils returns null for null.
	 */
	public static String stripQuotes(final String input) {
		return StringUtils.strip(input, "'\"");
	}

	/**
	 * Returns an empty string when every recognized key passes; otherwise it returns the message
	 * for the first failure in the order locale, strength, caseFirst, caseLevel, numericOrdering,
	 * alternate, maxVariable, backwards, normalization. Each message is built before its check, so
	 * a ClassCastException from a typed getter, caught below, returns the message for the key
	 * being read. Absent keys pass.
	 */
	public String validationMessage(final Document document) {
		StringBuilder ret = new StringBuilder();

		try {
			// Lists every option label except "(not set)" as the valid choices; the same
			// build-then-check pattern repeats for each enumerated key below.
			ret = new StringBuilder("The value of \"locale\" must be 'String'.\n\nPlease choose a valid value from the following:\n");
			for (final Object localeOption : LOCALE_OPTIONS.keySet()) {
				if (((String) localeOption).equals("(not set)")) {
					continue;
				}

				ret.append(localeOption).append("\n");
			}

			// A non-String locale makes getString throw, which ends in the catch with this
			// message; quotes are stripped before the lookup, so "'fr'" passes.
			if (Optional.ofNullable(document.getString("locale")).isPresent()) {
					final String locale = document.getString("locale");
					if (!LOCALE_OPTIONS.containsValue(stripQuotes(locale))) {
						return ret.toString();
					};
			}

			ret = new StringBuilder("The value of \"strength\" must be 'Integer'.\n\nPlease choose a valid value from the following:\n");
			for (final Object strengthOption : STRENGTH_OPTIONS.keySet()) {
				if (((String) strengthOption).equals("(not set)")) {
					continue;
				}

				ret.append(strengthOption).append("\n");
			}

			// Example: strength 0 is not among the values and returns this message; strength
			// stored as the String "2" makes getInteger throw and reaches the same message through
			// the catch.
			if (Optional.ofNullable(document.getInteger("strength")).isPresent() &&
					!STRENGTH_OPTIONS.containsValue(document.getInteger("strength"))) {
				return ret.toString();
			};

			ret = new StringBuilder("The value of \"caseFirst\" must be 'String'.\n\nPlease choose a valid value from the following:\n");
			for (final Object caseFirstOption : CASE_FIRST_OPTIONS.keySet()) {
				if (((String) caseFirstOption).equals("(not set)")) {
					continue;
				}

				ret.append(caseFirstOption).append("\n");
			}

			if (Optional.ofNullable(document.getString("caseFirst")).isPresent()) {
				final String caseFirst = document.getString("caseFirst");
				if (!CASE_FIRST_OPTIONS.containsValue(stripQuotes(caseFirst))) {
					return ret.toString();
				};
			}

			// Boolean keys have no value list: getBoolean throws only when the stored value is not
			// a Boolean, and the catch then returns the message set just before the call.
			ret = new StringBuilder("Value of " + "\"" + "caseLevel" + "\"" + " must be Boolean.");
			document.getBoolean("caseLevel");
			ret = new StringBuilder("Value of " + "\"" + "numericOrdering" + "\"" + " must be Boolean.");
			document.getBoolean("numericOrdering");


			ret = new StringBuilder("The value of \"alternate\" must be 'String'.\n\nPlease choose a valid value from the following:\n");
			for (final Object alternateOption : ALTERNATE_OPTIONS.keySet()) {
				if (((String) alternateOption).equals("(not set)")) {
					continue;
				}

				ret.append(alternateOption).append("\n");
			}
			if (Optional.ofNullable(document.getString("alternate")).isPresent()) {
				final String caseFirst = document.getString("alternate");
				if (!ALTERNATE_OPTIONS.containsValue(stripQuotes(caseFirst))) {
					return ret.toString();
				};
			}

			ret = new StringBuilder("The value of \"maxVariable\" must be 'String'.\n\nPlease choose a valid value from the following:\n");
			for (final Object maxVariableOption : MAX_VARIABLE_OPTIONS.keySet()) {
				if (((String) maxVariableOption).equals("(not set)")) {
					continue;
				}

				ret.append(maxVariableOption).append("\n");
			}
			if (Optional.ofNullable(document.getString("maxVariable")).isPresent()) {
				final String caseFirst = document.getString("maxVariable");
				if (!MAX_VARIABLE_OPTIONS.containsValue(stripQuotes(caseFirst))) {
					return ret.toString();
				};
			}

			ret = new StringBuilder("Value of " + "\"" + "backwards" + "\"" + " must be Boolean.");
			document.getBoolean("backwards");
			ret = new StringBuilder("Value of " + "\"" + "normalization" + "\"" + " must be Boolean.");
			document.getBoolean("normalization");
			// Reached only when no check returned early or threw.
			return "";
		} catch (Exception e) {
			return ret.toString();
		}
	}

	/**
	 * Builds a new document holding only the nine recognized keys with accepted values. Strings
	 * are quote-stripped and kept only if they are option values, strength is kept only for 1 to
	 * 5, and booleans are kept as given; unknown keys are dropped. The empty string passes for
	 * caseFirst, alternate and maxVariable because "(not set)" maps to it, and a later refresh
	 * shows "(not set)" and removes that key. Typed getters throw on mismatched types and nothing
	 * here catches that; validationMessage reports such values instead.
	 */
	private Document sanitize(final Document src) {
		final Document ret = new Document();

		Optional.ofNullable(src.getString("locale")).ifPresent(e -> {
			final String stripped = stripQuotes(e);

			if (LOCALE_OPTIONS.containsValue(stripped)) {
				ret.put(LOCALE_KEY, stripped);
			}
		});

		Optional.ofNullable(src.getInteger("strength")).ifPresent(e -> {
			if (STRENGTH_OPTIONS.containsValue(e)) {
				ret.put(STRENGTH_KEY, e);
			}
		});

		Optional.ofNullable(src.getString("caseFirst")).ifPresent(e -> {
			final String stripped = stripQuotes(e);

			if (CASE_FIRST_OPTIONS.containsValue(stripped)) {
				ret.put(CASE_FIRST_KEY, stripped);
			}
		});

		Optional.ofNullable(src.getBoolean("caseLevel")).ifPresent(e -> {
			ret.put(CASE_LEVEL_KEY, e);
		});

		Optional.ofNullable(src.getBoolean("numericOrdering")).ifPresent(e -> {
			ret.put(NUMERIC_ORDERING_KEY, e);
		});

		Optional.ofNullable(src.getString("alternate")).ifPresent(e -> {
			final String stripped = stripQuotes(e);

			if (ALTERNATE_OPTIONS.containsValue(stripped)) {
				ret.put(ALTERNATE_KEY, stripped);
			}
		});

		Optional.ofNullable(src.getString("maxVariable")).ifPresent(e -> {
			final String stripped = stripQuotes(e);

			if (MAX_VARIABLE_OPTIONS.containsValue(stripped)) {
				ret.put(MAX_VARIABLE_KEY, stripped);
			}
		});

		Optional.ofNullable(src.getBoolean("backwards")).ifPresent(e -> {
			ret.put(BACKWARDS_KEY, e);
		});

		Optional.ofNullable(src.getBoolean("normalization")).ifPresent(e -> {
			ret.put(NORMALIZATION_KEY, e);
		});

		return ret;
	}
	
	public static String getSubordinateStateKey() {
		return "collationOptionsComposite";
	}

	/**
	 * Base state comes from writeState, plus the flag under useCustomCollation, the key the state
	 * constructor reads.
	 */
	public final StateMap saveState() {
		final StateMap ret = new StateMap();

		writeState(ret);

		ret.put("useCustomCollation", this.useCustomCollation);

		return ret;
	}
	
	/**
	 * Delegates to saveState so both accessors return the same snapshot shape.
	 */
	@Override
	public State getState() {
		return saveState();
	}
}
