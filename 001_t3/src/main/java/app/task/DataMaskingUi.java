/*
 * Static helpers for the data masking screens and tasks. They cover license gating through
 * isUnrestricted and the document-limit dialog, the execution confirmation text and the execution
 * report (both of which treat identity-mapped units as overwriting their source), validation and
 * path lookup over MaskingNode trees, blocking collection sampling, the command registry, and SWT
 * builders for the labeled link-style button and the technique section. DOCUMENT_LIMIT is the only
 * field and no other state is kept between calls.
 */
package app.task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.common.license.DatedLicense;
import t3.common.license.License;
import t3.eldanex.editors.DocumentSampler;
import t3.eldanex.editors.EditorLayouts;
import t3.eldanex.masking.dialog.NodeRef;
import t3.eldanex.fieldtree.ColumnInput;
import t3.eldanex.fieldtree.CommandController;
import t3.eldanex.fieldtree.MaskingMethod;
import t3.eldanex.fieldtree.MaskingNode;
import t3.eldanex.fieldtree.MaskingUnit;
import t3.eldanex.fieldtree.action.AddChildAction;
import t3.eldanex.fieldtree.action.AddSiblingAction;
import t3.eldanex.fieldtree.action.CreateConfigAction;
import t3.eldanex.fieldtree.action.InPlaceMaskAction;
import t3.eldanex.fieldtree.action.MaskChangeAction;
import t3.eldanex.fieldtree.action.MoveDownAction;
import t3.eldanex.fieldtree.action.MoveUpAction;
import t3.eldanex.fieldtree.action.RemoveMappingsAction;
import t3.eldanex.fieldtree.action.SourceChangeAction;
import t3.eldanex.fieldtree.action.TargetChangeAction;
import t3.utils.AppLicense;
import t3.utils.Contacts;
import t3.utils.TextUtils;
import app.utils.connman.MongoConnection;
import app.utils.document.RootDocument;
import app.utils.gui.ColorUtils;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.theming.Theme;
import t3.utils.sqlexport.model.ColumnType;
import t3.utils.sqlexport.model.ColumnTypes;
import t3.utils.sqlexport.model.ExportField;
import t3.utils.sqlexport.model.ExportFieldCatalog;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

public class DataMaskingUi {

	/**
	 * Per-collection document cap named in the title of the limit warning dialog.
	 */
	public static int DOCUMENT_LIMIT = 1000;

	public static boolean isUnrestricted() {
		License license = AppLicense.getDefaultLicense();

		// False only for a DatedLicense that is a trial and not a proof of concept; a non-dated
		// license, a paid dated one, or a proof-of-concept trial each give true.
		return !(license instanceof DatedLicense) || !license.isTrial() || license.isProofOfConcept();
	}

	public static void showDocumentLimitWarning(Shell shell) {

		License license = AppLicense.getDefaultLicense();
		// Only a license that is both proof-of-concept and trial is named as such; every other
		// license is called "free trial" in the text.
		String planName = license.isProofOfConcept() && license.isTrial()
				? "proof-of-concept license"
				: "free trial";

		MessageDialogs.showFunctionOptionDialogWithDefault(shell,
				"This data masking is limited to " + DOCUMENT_LIMIT + " per collection/view",
				(Function<Composite, Control>) (Composite composite) -> {
					// The body is a wrapping Link whose single anchor is a mailto address for the
					// sales contact.
					Link link = new Link(composite, SWT.WRAP);
					link.setText(
							"Your " + planName + " grants you access to all Enterprise features, "
									+ "including Data Masking with a limit of 1,000 documents per collection/view.\n"
									+ "\n"
									+ "To mask collections of unlimited size, learn more about our Enterprise license or "
									+ "get in touch with our Sales team at "
									+ "<a href=\"mailto:" + Contacts.SALES.getEmail() + "\">"
									+ Contacts.SALES.getEmail() + "</a>.");
					SwtHelper.addLinkListener(link);
					link.setLayoutData(
							LayoutDataBuilder.fillDefaults()
									.align(4, 1)
									.grab(true, false)
									.create());
					return link;
				},
				5,
				"data_masking_documents_limit", new String[]{IDialogConstants.OK_LABEL},
				0, 1);
	}

	public static List<MaskingUnit> filterOverwriteUnits(Collection<MaskingUnit> maskingJob) {
		// Identity-mapped units are the ones the confirmation and report count as overwriting
		// their source; the result is unmodifiable.
		return maskingJob.stream()
				.filter(MaskingUnit::isIdentityMapping)
				.collect(Collectors.toUnmodifiableList());
	}


	/**
	 * @return The confirmation message, which also contains a warning if any unit overwrites its source,
	 * and the dialog kind to use, which differs when such a warning is present.
	 */
	public static Pair<String, Integer> buildExecutionConfirmation(List<MaskingUnit> maskingUnits) {

		StringBuilder confirmMessage = new StringBuilder();

		List<MaskingUnit> overwriteSourceUnits = filterOverwriteUnits(maskingUnits);

		// For 3 units of which 1 is identity-mapped the text reads "Data Masking will be executed
		// on 3 " plus the pluralized word, then ", 1 of which is set to overwrite their original
		// source. This operation could be destructive", then the closing question; with 2 such
		// units "is" becomes "are".
		confirmMessage.append(String.format("Data Masking will be executed on %d ",
				maskingUnits.size())).append(TextUtils.pluralize("unit", maskingUnits.size()));

		if (overwriteSourceUnits.size() > 0) {
			confirmMessage.append(
					String.format(", %d of which %s set to overwrite their original source. This operation could be destructive",
							overwriteSourceUnits.size(),
							overwriteSourceUnits.size() > 1 ? "are" : "is"));
		}

		confirmMessage.append(". Would you like to continue?");
		confirmMessage.append(System.lineSeparator()).append(System.lineSeparator());
		confirmMessage.append("Available units can be managed from the Overview tab.");

		// The dialog kind is 4 when at least one unit overwrites its source, otherwise 2.
		return Pair.create(confirmMessage.toString(), overwriteSourceUnits.size() > 0 ? 4 : 2);
	}

	/**
	 * Returns a fresh mutable list each call: the scalar column types in a fixed order, then the
	 * array type last.
	 */
	public static List<ColumnType> getExportFieldKinds() {
		List<ColumnType> root = new ArrayList<>();

		root.add(ColumnTypes.STRING);
		root.add(ColumnTypes.INT);
		root.add(ColumnTypes.LONG);
		root.add(ColumnTypes.DOUBLE);
		root.add(ColumnTypes.DECIMAL);
		root.add(ColumnTypes.DATE);
		root.add(ColumnTypes.BOOLEAN);
		root.add(ColumnTypes.OBJECT_ID);
		root.add(ColumnTypes.ANY);

		root.add(ExportFieldCatalog.arrayType());

		return root;
	}

	/* Validation */
	public static boolean isNameTaken(MaskingNode node, String name, ColumnType type) {
		// The node must have a parent, since its siblings are read from it. A sibling conflicts
		// only when both its column type and its name match, so the same name with another type is
		// allowed; the node itself is skipped by reference, not by equals.
		Objects.requireNonNull(node, "Node cannot be null");

		boolean nameTaken = node.getParent()
				.getChildren()
				.stream()
				// Exclude the node itself from the check
				.filter(x -> node != x)
				.anyMatch(x -> {
					ExportField field = x.getField();

					return field.getColumnType().equals(type) && field.getName().equals(name);
				});
		return nameTaken;
	}

	public static void sampleCollection(Composite parent, MongoConnection connection, String dbName, String collName, BiConsumer<ExportField, ? super List<RootDocument>> consumer) {
		// Fixed sample size of 50 documents.
		sampleCollectionWithLimit(50, parent, connection, dbName, collName, consumer);
	}

	public static void sampleCollectionWithLimit(int sampleSize, Composite parent,
	                                             MongoConnection connection,
	                                             String dbName,
	                                             String collName,
	                                             BiConsumer<ExportField, ? super List<RootDocument>> consumer) {

		DocumentSampler sampler = new DocumentSampler(parent);
		// A fresh monitor per call, shared only by this caller and the sampler's callback.
		Object lock = new Object();

		// Blocks until the sampler has delivered its result
		try {
			// The lock is held from before sample() until wait() releases it, so a callback on
			// another thread blocks at its synchronized block and cannot reach notifyAll before
			// this thread is waiting.
			synchronized (lock) {
				sampler.sample(connection, dbName, collName, sampleSize, (s, d) -> {
					// The consumer runs inside the callback, before the waiting caller is woken.
					consumer.accept(s, (List<RootDocument>) d);

					synchronized (lock) {
						lock.notifyAll();
					}
				});
				lock.wait();
			}
		} catch (InterruptedException e) {
			// On interruption the flag is restored and the method returns, possibly before the
			// consumer has run.
			Thread.currentThread().interrupt();
		}
	}

	public static CommandController createMaskingRegistry(Composite parent) {
		// Registers ten actions, each built for the same parent and keyed by its own id constant.
		CommandController commandRegistry = new CommandController();
		commandRegistry.register(MaskChangeAction.create(parent),
				MaskChangeAction.instanceId);
		commandRegistry.register(MoveUpAction.create(parent),
				MoveUpAction.instanceId);
		commandRegistry.register(MoveDownAction.create(parent),
				MoveDownAction.instanceId);
		commandRegistry.register(RemoveMappingsAction.create(parent),
				RemoveMappingsAction.instanceId);
		commandRegistry.register(AddChildAction.create(parent),
				AddChildAction.ID);
		commandRegistry.register(AddSiblingAction.create(parent),
				AddSiblingAction.ID);
		commandRegistry.register(CreateConfigAction.create(parent),
				CreateConfigAction.instanceId);
		commandRegistry.register(SourceChangeAction.create(parent),
				SourceChangeAction.instanceId);
		commandRegistry.register(TargetChangeAction.create(parent),
				TargetChangeAction.instanceId);
		commandRegistry.register(InPlaceMaskAction.create(parent),
				InPlaceMaskAction.instanceId);
		return commandRegistry;
	}

	public static Optional<Object> mostCommonItem(List<?> items) {

		// HashMap accepts a null key, so null items are counted too.
		Map<Object, Integer> occurences = new HashMap<>();

		for (Object item : items) {
			occurences.put(item, Optional.ofNullable(occurences.get(item))
					.map(x -> x + 1)
					.orElse(1));
		}

		// No repetitions (all distinct), or empty
		if (occurences.size() == items.size()) {
			return Optional.empty();
		}

		// Reached only when some item repeats: [a, b, a] gives {a=2, b=1} for 3 items and goes on
		// to pick a.
		Map.Entry<Object, Integer> mostCommon = null;

		// Calculate
		for (Map.Entry<Object, Integer> item : occurences.entrySet()) {

			// Only a strictly greater count replaces the pick, so on a tie the entry met first in
			// HashMap iteration order wins, which need not follow list order.
			if (mostCommon == null ||
					item.getValue() > mostCommon.getValue()) {
				mostCommon = item;
			}
		}

		if (mostCommon == null) {
			return Optional.empty();
		}

		Object item = mostCommon.getKey();

		// If null is the most common item the result is empty, the same as when nothing repeats.
		return Optional.ofNullable(item);
	}

	public static List<String> getNodePath(MaskingNode node) {
		List<String> path = new ArrayList<>();
		MaskingNode parent = node;

		// Walks up to the node without a parent, which adds no name; for root → a → b the path of
		// b is [a, b] after the reversal, and a root node gives an empty list.
		while (parent.getParent() != null) {
			path.add(parent.getField().getName());
			parent = parent.getParent();
		}

		Collections.reverse(path);

		return Collections.unmodifiableList(path);
	}

	/**
	 * Find value given the parent's path field in a document.
	 *
	 * @return The value of the field in the document, if found.
	 */
	public static Optional<Object> findByPath(RootDocument document, MaskingNode node) {
		Objects.requireNonNull(document);
		Objects.requireNonNull(node);

		// A null from getByPath, whatever its cause, becomes an empty Optional.
		return Optional.ofNullable(document.getByPath(getNodePath(node)));
	}

	public static boolean confirmOverwriteSource(Shell parent) {
		// True only when button 0, "Yes", is chosen.
		return MessageDialogs.showOptionDialogWithDefault(parent,
				"Warning: Overwriting Source Collection",
				"Overwriting the source collection can be destructive. When proceeding, Data Masking will be done in place and the original documents will be overwritten." +
						" Masking the \"_id\" field will also be disabled.\n\nWould you like to continue?",
				SWT.ICON_QUESTION, "DataMaskingUnitTab_inPlaceWarningDialog",
				new String[]{"Yes", "No"}, 0, 1) == 0;
	}

	public static boolean isOverwriteCancelled(Shell parent, NodeRef nodeRef, NodeRef nodeRef1) {
		// The dialog appears only when the two refs are equal; && short-circuits, so differing
		// refs return false without asking.
		return (nodeRef.equals(nodeRef1)) && !confirmOverwriteSource(parent);
	}

	/* Execution report */
	public static Document buildExecutionReport(List<MaskingUnit> maskingUnits) {
		// Per-unit lists follow the order of maskingUnits; nrUnitsMaskedInPlaceExecuted is a long
		// from count() while nrUnitsExecuted is an int.
		Document doc = new Document();

		doc.put("nrUnitsExecuted", maskingUnits.size());
		doc.put("nrUnitsMaskedInPlaceExecuted", maskingUnits
				.stream()
				.filter(MaskingUnit::isIdentityMapping)
				.count());
		doc.put("nrOfFieldsMaskedPerUnit", maskingUnits
				.stream()
				.map(MaskingUnit::getMapping)
				.map(ColumnInput::getMaskedFieldCount)
				.collect(Collectors.toUnmodifiableList()));
		// Each unit's mapping must yield a most common method, since getDescription is called on
		// it directly.
		doc.put("mostCommonMaskingMethodPerUnit", maskingUnits
				.stream()
				.map(MaskingUnit::getMapping)
				.map(ColumnInput::getMostCommonMethod)
				.map(MaskingMethod::getDescription)
				.collect(Collectors.toUnmodifiableList()));

		return doc;
	}

	public static Label createLabeledButton(Composite parent,
	                                        String label,
	                                        Supplier title,
	                                        Runnable onSelected) {
		// Two equal-width columns: the bold label on the left, the link-style button on the right,
		// and a separator spanning both underneath.
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = LayoutBuilder.fillDefaults()
				.numColumns(2)
				.equalWidth(true)
				.spacing(0, 5)
				.extendedMargins(0, 0, 1, 0).create();

		composite.setLayout(layout);
		composite.setLayoutData(
				LayoutDataBuilder.swtDefaults()
						.span(2, 1)
						.grab(true, false)
						.align(SWT.FILL,
								SWT.BOTTOM)
						.create());

		Label theLabel = new Label(composite, SWT.HORIZONTAL);
		theLabel.setLayoutData(
				LayoutDataBuilder.swtDefaults()
						.grab(true, false)
						.align(SWT.FILL, SWT.BOTTOM)
						.create());
		theLabel.setText(label + " ");

		Button button = new Button(composite, SWT.FLAT);
		button.setLayoutData(
				LayoutDataBuilder.swtDefaults()
						.grab(true, false)
						.align(SWT.RIGHT,
								SWT.BOTTOM)
						.create());

		// The title supplier is read here, at every paint and after every click, so the shown text
		// follows its current value.
		button.setText((String) title.get());
		button.setBackground(composite.getBackground());
		// Draw the button like a link
		button.addPaintListener((e) -> {

			// Filling the damaged area with the composite background covers the native button look
			// before the text is drawn in the "links" theme colour.
			e.gc.setBackground(composite.getBackground());
			e.gc.fillRectangle(e.x, e.y, e.width, e.height);

			e.gc.setForeground(Theme.getColor("links", ColorUtils.rgb(68, 128, 234)));
			// The text starts at x 0 and is shifted down by half its own height.
			e.gc.drawText((String) title.get(), 0,
					e.gc.textExtent((String) title.get()).y / 2);
		});
		// The listener runs onSelected first, then resets the text from the title and re-lays out
		// the composite.
		button.addSelectionListener(new ButtonSelectionListener(onSelected, button, title, composite));

		Font font = theLabel.getFont();
		FontData[] fontData = font.getFontData();
		// Only the first FontData is used to derive a bold copy; this Font is created here, so it
		// is disposed together with the label.
		if (fontData.length > 0) {
			Font boldFont = new Font(font.getDevice(), fontData[0].getName(), fontData[0].getHeight(),
					fontData[0].getStyle() | SWT.BOLD);
			theLabel.addDisposeListener(e -> boldFont.dispose());
			theLabel.setFont(boldFont);
		}

		Label separator = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(
				LayoutDataBuilder.swtDefaults()
						.grab(true, false)
						.span(2, 1)
						.align(SWT.FILL, SWT.CENTER)
						.create());
		// The label is returned, not the surrounding composite.
		return theLabel;
	}

	public static Composite createTechniqueSection(Composite parent, String name, Function<Composite, ?> controlFactory) {
		// The factory receives the outer container, so its widget becomes the second child and
		// lands in the second column after sectionContainer.
		Objects.requireNonNull(controlFactory);

		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(LayoutBuilder.fillDefaults()
				.numColumns(2)
				.equalWidth(false)
				.spacing(0, 0)
				.margins(10, 10).create());
		container.setLayoutData(LayoutDataBuilder.fillDefaults()
				.grab(true, false)
				.create());

		// The stack shows only its topControl, set below to the label holding the technique name.
		StackLayout sectionLayout = new StackLayout();

		Composite sectionContainer = new Composite(container, SWT.NONE);
		sectionContainer.setLayout(sectionLayout);

		// Read-only technique info
		Label techniqueName = new Label(sectionContainer, SWT.LEFT);
		techniqueName.setText("Data Masking Technique:");
		EditorLayouts.fillHorizontal(techniqueName);

		Label techniqueLabel = new Label(sectionContainer, SWT.NONE);
		techniqueLabel.setText(name);
		EditorLayouts.fillHorizontal(techniqueLabel);

		// The factory result must be a Control, or this cast throws ClassCastException.
		Control configWidget = (Control) controlFactory.apply(container);
		EditorLayouts.fillHorizontalGrab(configWidget);

		sectionLayout.topControl = techniqueLabel;

		return container;
	}
}
