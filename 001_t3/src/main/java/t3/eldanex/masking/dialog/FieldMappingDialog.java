/*
 * Builds the dialog for adding or editing the masking rule of one field in a masking tree: the
 * user picks a field name, a type and a masking technique, and that technique's settings panel
 * appears above a shared preview. Most listener classes in this package either call back into this
 * dialog or forward DialogEvent values to a MaskDialogHandler. One panel per MaskingMethod is kept
 * in a map, and a StackLayout shows one of them at a time; its height hint and the shell size are
 * derived from text measurements. On OK the input is checked, the current panel writes into a
 * fresh TransformationConfig, and callers read the outcome through the getters.
 */
package t3.eldanex.masking.dialog;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.document.FieldType;
import app.task.DataMaskingUi;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;
import t3.utils.widgets.WidgetFactory;
import t3.eldanex.editors.EditorLayouts;
import t3.eldanex.fieldtree.DialogEvent;
import t3.eldanex.fieldtree.MaskedValueEditor;
import t3.eldanex.fieldtree.MaskingMethod;
import t3.eldanex.fieldtree.MaskingNode;
import t3.eldanex.fieldtree.TransformationConfig;
import t3.utils.sqlexport.model.ColumnType;
import t3.utils.sqlexport.model.ColumnTypes;
import t3.utils.sqlexport.model.ExportField;
import t3.utils.sqlexport.model.ObjectColumnType;

public class FieldMappingDialog extends BaseDialog {

	private final MaskingNode maskingUnit;
	/**
	 * Type detected for the current field name, or DEFAULT_TYPE when there is none; typeNames
	 * marks it with a [DETECTED] suffix.
	 */
	private ColumnType detectedType;
	/**
	 * Starts empty and is filled by saveToConfig, which okPressed calls once every check has
	 * passed.
	 */
	private final TransformationConfig newConfig;
	/**
	 * Type the user has chosen; it starts as the node's field type and is replaced by
	 * TypeSelectionListener and okPressed.
	 */
	ColumnType selectedType;
	private String fieldName;
	Combo typeCombo;
	/**
	 * Types offered in typeCombo, in the same order as its items, so a combo index is also an
	 * index into this list.
	 */
	List<ColumnType> availableTypes;
	private Composite methodContainer;
	private StackLayout methodLayout;
    Combo maskingMethodCombo;

    /**
     * One settings panel per technique, filled by registerMethodPanels; a method missing from this
     * map has no panel to show.
     */
    private final Map<MaskingMethod, MaskingPanel> methodPanels = new HashMap<>();


	/**
	 * Technique the dialog treats as current; it starts from the node and changes only through
	 * setMaskingMethod.
	 */
	private MaskingMethod maskingMethod;
	private Combo fieldNameCombo;

	/**
	 * Config the node had when the dialog opened; it is replaced with a copy of newConfig once OK
	 * is accepted.
	 */
	protected TransformationConfig originalConfig;

	private MaskedValueEditor previewWidget;
	MaskDialogHandler controller;

	private Composite dialogComposite;
	private Button autoDetectButton;
	Button warnButton;
	/**
	 * Kept in step with warnButton by WarnSelectionListener.
	 */
	boolean warnWhenUnchanged;
	/**
	 * When true, okPressed refuses a mapping for the root-level '_id' field.
	 */
	private final boolean inPlace;

	public FieldMappingDialog(Shell shell, MaskingNode maskingUnit, boolean isEdit, boolean inPlace) {
		super(shell);

		this.maskingUnit = maskingUnit;
		// Falls back to DEFAULT_TYPE when the node reports no detected type.
		detectedType = maskingUnit.getDetectedFieldType().orElse(ColumnTypes.DEFAULT_TYPE);
		selectedType = maskingUnit.getField().getType();
		maskingMethod = maskingUnit.getMaskingMethod();
		originalConfig = maskingUnit.getTransformation();
		newConfig = new TransformationConfig();
		warnWhenUnchanged = maskingUnit.isWarnWhenUnmasked();
		this.inPlace = inPlace;

		if (isEdit) {
			setTitle("Edit Field Mapping");
		} else {
			setTitle("Add Field Mapping");
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent = (Composite) super.createDialogArea(parent);

		dialogComposite = new Composite(parent, SWT.NONE);
		// Two-column grid with labels on the left and controls on the right; rows without a label
		// get an empty Label in the left column as a spacer.
		dialogComposite.setLayout(LayoutBuilder.defaults().numColumns(2).equalWidth(false).spacing(10, 10).margins(0, 0).create());
		dialogComposite.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());

		EditorLayouts.createSectionLabel(dialogComposite, "Field Properties");

		final Label nameLabel = new Label(dialogComposite, SWT.WRAP);
		EditorLayouts.fillHorizontal(nameLabel);
		nameLabel.setText("Name: ");
		fieldNameCombo = (Combo) WidgetFactory.EDITABLE_COMBO.create(dialogComposite);
		fieldNameCombo.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
		EditorLayouts.fillHorizontalGrab(fieldNameCombo);
		fieldNameCombo.addSelectionListener(new FieldNameSelectionListener(this));
		fieldNameCombo.addKeyListener(new NavigationKeyFilter(this));

		populateFieldNames();

		// Empty spacer label, so the checkbox lines up under the name combo.
		EditorLayouts.fillHorizontal(new Label(dialogComposite, SWT.WRAP));
		autoDetectButton = new Button(dialogComposite, SWT.CHECK);
		EditorLayouts.fillHorizontalGrab(autoDetectButton);
		autoDetectButton.setText("Automatically set type of known fields");
		// Checked by default; while it is unchecked, updateTypeList returns at once and leaves the
		// type combo unchanged.
		autoDetectButton.setSelection(true);
		autoDetectButton.addSelectionListener(new AutoDetectSelectionListener(this));

		final Label typeLabel = new Label(dialogComposite, SWT.WRAP);
		EditorLayouts.fillHorizontal(typeLabel);
		typeLabel.setText("Type: ");
		typeCombo = new Combo(dialogComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		typeCombo.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
		EditorLayouts.fillHorizontalGrab(typeCombo);
		typeCombo.addSelectionListener(new TypeSelectionListener(this));
		typeCombo.addKeyListener(new TypeKeyFilter(this));

		EditorLayouts.fillHorizontal(new Label(dialogComposite, SWT.WRAP));
		warnButton = new Button(dialogComposite, SWT.CHECK);
		EditorLayouts.fillHorizontalGrab(warnButton);
		warnButton.setText("Warn when field value was not changed");
		warnButton.setSelection(true);
		warnButton.addSelectionListener(new WarnSelectionListener(this));
		// The final state comes from the node's warn flag and overrides the true set two lines
		// above.
		warnButton.setSelection(warnWhenUnchanged);

		// editor area
		EditorLayouts.createSectionLabel(dialogComposite, "Data Masking Technique");

		final Label maskingTypesLabel = new Label(dialogComposite, SWT.LEFT);
		maskingTypesLabel.setText("Data masking technique:");
		maskingTypesLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(false, false).create());

		maskingMethodCombo = (Combo) WidgetFactory.READ_ONLY_COMBO.create(dialogComposite);
		maskingMethodCombo.setLayoutData(LayoutDataBuilder.defaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		maskingMethodCombo.addSelectionListener(new MaskingMethodSelectionListener(this));
		maskingMethodCombo.addKeyListener(new MethodKeyFilter(this));

		// All panels share methodContainer, and the StackLayout shows only its topControl; the
		// container spans both grid columns.
		methodLayout = new StackLayout();
		methodContainer = new Composite(dialogComposite, SWT.NONE);
		methodContainer.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());
		methodContainer.setLayout(methodLayout);

		// The handler must exist before registerMethodPanels runs, because every panel is
		// constructed with it.
		controller = new MaskDialogHandler(this);
		registerMethodPanels();

		// The button is created before previewWidget, so the label supplier checks for a null or
		// disposed preview; the toggle action expects the preview to be set by the time it is
		// clicked.
		DataMaskingUi.createLabeledButton(dialogComposite, "Data Masking Preview",
				() -> SwtHelper.isWidgetNullOrDisposed(previewWidget)
					   ? "Customize preview text"
					   : (previewWidget.isEditable() ? "Disable preview customization" : "Customize preview text"),
				() -> previewWidget.toggleEditable());
		previewWidget = createMaskPreview(dialogComposite, controller);
		previewWidget.setLayoutData(LayoutDataBuilder.fillDefaults().span(2, 1).grab(true, false).create());

		// The preview can only be registered with the handler after it has been created.
		controller.setExampleRunner(previewWidget);

		// Invisible filler that grabs the leftover vertical space in the grid.
		final Label filler = new Label(dialogComposite, SWT.NONE);
		filler.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
		filler.setVisible(false);

		// Sent after every widget above exists, so the handler receives a fully built dialog
		// together with the node.
		controller.handleEvent(DialogEvent.CREATE_DIALOG, maskingUnit);

		// Stretches the technique combo over the rest of its row: a 500-pixel client area, a
		// 160-pixel label text and 10 unscaled pixels give a widthHint of 330.
		dialogComposite.addListener(SWT.Resize, event -> {
			GC gc = new GC(maskingTypesLabel);
			try {
				((GridData) maskingMethodCombo.getLayoutData()).widthHint =
					dialogComposite.getClientArea().width -
						gc.textExtent(maskingTypesLabel.getText()).x - SwtHelper.unscaleX(10);
			} finally {
				// GC holds a native resource, so it is disposed even if the measurement throws.
				gc.dispose();
			}
			relayout();
		});

		return parent;
	}

	/**
	 * The handler is passed to the preview as its MaskEventListener.
	 */
	private static MaskedValueEditor createMaskPreview(Composite parent, MaskEventListener listener) {
		return MaskedValueEditor.create(parent, listener);
	}

	/**
	 * Maps 18 techniques to panels: the simple ones share DestructivePanel with a MaskOption, and
	 * the others get their own editor. Every panel is a child of methodContainer, so the
	 * StackLayout can switch between them.
	 */
	private void registerMethodPanels() {
	     this.methodPanels.put(MaskingMethod.NOT_MASKED, new DestructivePanel(methodContainer, MaskOption.NOT_MASKED, controller));
	     this.methodPanels.put(MaskingMethod.NULL_OUT, new DestructivePanel(methodContainer, MaskOption.NULL_OUT, controller));
	     this.methodPanels.put(MaskingMethod.EXCLUDE_FIELD, new DestructivePanel(methodContainer, MaskOption.REMOVE_FIELD, controller));
	     this.methodPanels.put(MaskingMethod.SHOW_ONLY_FIRST_CHARACTERS, new ShowFirstCharsEditor(methodContainer, controller));
	     this.methodPanels.put(MaskingMethod.SHOW_ONLY_LAST_CHARACTERS, new LastCharactersEditor(methodContainer, controller));
	     this.methodPanels.put(MaskingMethod.SCRAMBLE_CHARACTERS, new DestructivePanel(methodContainer, MaskOption.SCRAMBLE_CHARACTERS, controller));
	     this.methodPanels.put(MaskingMethod.MASK_ENTIRE_STRING, new DestructivePanel(methodContainer, MaskOption.MASK_ENTIRE_STRING, controller));
	     this.methodPanels.put(MaskingMethod.MASK_STRING_BY_REGEX, new RegexMaskEditor(methodContainer, controller));
	     this.methodPanels.put(MaskingMethod.MASK_ENTIRE_STRING_BY_FIXED_VALUE, new FixedStringEditor(methodContainer, controller));
	     this.methodPanels.put(MaskingMethod.SUBSTITUTE_ENTIRE_NUMERIC_VALUE, new FixedNumberEditor(methodContainer, controller));
	     this.methodPanels.put(MaskingMethod.ADD_PERCENTAGE_TO_NUMBER, new PercentagePanel(methodContainer, controller));
	     this.methodPanels.put(MaskingMethod.SUBTRACT_PERCENTAGE_FROM_NUMBER, new SubtractPercentageEditor(methodContainer, controller));
	     this.methodPanels.put(MaskingMethod.RANDOM_DATE, new RandomDateEditor(methodContainer, controller));
	     this.methodPanels.put(MaskingMethod.FIXED_DATE, new FixedDatePanel(methodContainer, controller));
	     this.methodPanels.put(MaskingMethod.NEGATE_BOOLEAN_VALUE, new NegateBooleanEditor(methodContainer, controller));
	     this.methodPanels.put(MaskingMethod.SUBSTITUTE_ENTIRE_BOOLEAN_VALUE, new BooleanSubstituteEditor(methodContainer, controller));
	     this.methodPanels.put(MaskingMethod.EMPTY_ARRAY, new DestructivePanel(methodContainer, MaskOption.EMPTY_ARRAY, controller));
	     this.methodPanels.put(MaskingMethod.GENERATE_NEW_OBJECT_ID, new DestructivePanel(methodContainer, MaskOption.GENERATE_NEW_OBJECT_ID, controller));
	}

	/**
	 * Starts from the current shell size and adds the extra lines the widest description would
	 * wrap into. A 900-pixel text in a 300-pixel label gives 900 / 300 = 3 lines, which adds 3 *
	 * (text height - 1). With no panels the size is returned unchanged. A zero label width throws
	 * ArithmeticException, which is logged, and the size stays as it was.
	 */
	private Point computeShellSize() {
		final GC gc = new GC(dialogComposite);
		Point point = getShell().getSize();
		try {
			final Optional<Label> longest = methodPanels.values().stream()
					.map(panel -> panel.descriptionLabel)
					.max(Comparator.comparing(label -> gc.textExtent(label.getText()).x));

			if (longest.isEmpty()) {
				return point;
			}

			// grow the shell by the extra lines the longest description wraps into
			final Label longestLabel = longest.get();
			int lWidth = gc.textExtent(longestLabel.getText()).x;
			int lHeight = gc.textExtent(longestLabel.getText()).y;
			int width = longestLabel.getBounds().width;
			int lines = lWidth / width;
			point.y += lines * (lHeight - 1);
		} catch (Exception ex) {
			Logger.error(ex);
		} finally {
			gc.dispose();
		}
		return point;
	}

	@Override
	protected void afterCreate() {
		controller.handleEvent(DialogEvent.UPDATE_DIALOG, null);

		dialogComposite.addListener(SWT.Resize, event -> {
			final GC gc = new GC(methodContainer);
			try {
				((GridData) methodContainer.getLayoutData()).heightHint = computeHeightHint(gc);
			} finally {
				gc.dispose();
			}
			relayout();
		});

		// false keeps the node's current type selected instead of the detected one.
		updateTypeList(false);
		refreshMethodPanel();

		getShell().setSize(computeShellSize());
	}

	// height of the visible panel's children plus the ratio terms of its description (and NULL_OUT warning)
	private int computeHeightHint(GC gc) {
		int heightHint = 0;
		// Expects a panel as topControl; refreshMethodPanel and applyMethodSelection set one
		// before they fire Resize.
		final MaskingPanel methodPanel = (MaskingPanel) methodLayout.topControl;

		Stream<Control> children = Arrays.stream(methodPanel.getChildren());

		heightHint += children.mapToInt(control -> control.getBounds().height).sum();

		int w = gc.textExtent(methodPanel.descriptionLabel.getText()).x;
		int h = gc.textExtent(methodPanel.descriptionLabel.getText()).y;

		if ((methodPanel instanceof DestructivePanel)
				&& ((((DestructivePanel) methodPanel).maskType == MaskOption.NULL_OUT))) {
			DestructivePanel destructivePanel = (DestructivePanel) methodPanel;

			final int textWidth = gc.textExtent(destructivePanel.warningLabel.getText()).x;
			final int textHeight = gc.textExtent(destructivePanel.warningLabel.getText()).y;

			heightHint += textWidth / textHeight;
		}

		// Integer width/height terms: a 600 by 15 description text adds 600 / 15 = 40.
		heightHint += w / h;
		return heightHint;
	}

	private void refreshMethodPanel() {
		// Reads the node's method, not the maskingMethod field.
		maskingMethodCombo.setText(maskingUnit.getMaskingMethod().getDescription());

		final var methodPanel = methodPanels.get(maskingUnit.getMaskingMethod());
		if (methodPanel == null) {
			return;
		}
		// The panel's example wiring is set up only when the node already had a config.
		if (this.originalConfig != null) {
			methodPanel.setupExample();
		}

		methodLayout.topControl = methodPanel;
		// Resize is fired by hand so that both Resize listeners recompute the combo width and the
		// panel height hint before the layout runs.
		dialogComposite.notifyListeners(SWT.Resize, null);
		methodContainer.getParent().layout(true);
	}

	private void populateFieldNames() {
        // Offers the names of sibling fields, taken from the parent's type, which is cast to
        // ObjectColumnType; when the parent has no field or no type, the combo stays empty.
        ExportField field = maskingUnit.getParent().getField();

        if (field == null || field.getType() == null) {
            return;
        }

        List<String> fieldNames = ((ObjectColumnType) field.getType()).getFields().stream()
                .map(ExportField::getName)
                .collect(Collectors.toList());
        fieldNameCombo.removeAll();
        fieldNames.forEach(s -> fieldNameCombo.add(s));
        // The current name is shown even if it is missing from the list, because the combo is
        // editable.
        fieldNameCombo.setText(maskingUnit.getField().getName());
    }

	protected void updateTypeList(boolean preselectDetected) {
		if (!autoDetectButton.getSelection()) {
			return;
		}
		// Detected type of the first sibling whose name equals the typed name; no match, or a
		// match without detection, gives DEFAULT_TYPE.
		detectedType = maskingUnit.getParent().getChildren().stream()
				   .filter(c -> c.getField().getName().equals(fieldNameCombo.getText()))
				   .map(MaskingNode::getDetectedFieldType)
				   .map(opt -> opt.orElse(ColumnTypes.DEFAULT_TYPE))
				   .findFirst()
				   .orElse(ColumnTypes.DEFAULT_TYPE);
		// The list and the combo items are rebuilt together, so their indexes stay aligned.
		availableTypes = DataMaskingUi.getExportFieldKinds();
		typeCombo.setItems(typeNames());
		if (detectedType == null) {
			return;
		}
		int detectedTypeIndex = availableTypes.indexOf(detectedType);
		// preselectDetected is true from the name and auto-detect listeners and false from
		// afterCreate. Otherwise the user's type is kept; if it is not in the list, indexOf gives
		// -1, Combo.select ignores it, and okPressed later asks for a type.
		if (preselectDetected && detectedTypeIndex != -1) {
			typeCombo.select(detectedTypeIndex);
		} else {
			int selectedTypeIndex = availableTypes.indexOf(selectedType);
			typeCombo.select(selectedTypeIndex);
		}
	}

	/**
	 * Item labels in availableTypes order: with types A, B and C and B detected, the items read
	 * "A", "B [DETECTED]", "C".
	 */
	private String[] typeNames() {
		String[] names = availableTypes.stream().map(ColumnType::getFieldType).map(FieldType::toString).toArray(String[]::new);
		int detectedTypeIndex = availableTypes.indexOf(detectedType);
		if (detectedTypeIndex != -1) {
			names[detectedTypeIndex] = names[detectedTypeIndex] + " [DETECTED]";
		}
		return names;
	}

	@Override
	protected void okPressed() {
        fieldName = fieldNameCombo.getText();
        // A type must be selected before the mapping is accepted.
        int typeIndex = typeCombo.getSelectionIndex();
        if (typeIndex == -1) {
            MessageDialogs.showMessage(getShell(), "Data Masking", "Please select a type for the field");
            return;
        }
        // The combo index maps straight into availableTypes.
        selectedType = availableTypes.get(typeIndex);

        if (maskingUnit.getParent().isTreeRoot() && fieldName.equals("_id") && inPlace) {
            MessageDialogs.showMessage(getShell(), "In-Place Data Masking",
                    "Adding or editing a mask for the '_id' field is not allowed when "
                            + "data masking is done in-place");
            return;
        }

		if (DataMaskingUi.isNameTaken(maskingUnit, fieldName, selectedType)) {
            final String message = "[OPERATION FAILED] The unit already contains a mapping defined "
                    + "for field '%s' of type '%s'";
            MessageDialogs.showMessage(getShell(), "Data Masking",
            		String.format(message, fieldName, selectedType));
            return;
        }

        // Uses the maskingMethod field, so NOT_MASKED skips the confirmation.
        if (fieldName.equals("_id") && maskingMethod != MaskingMethod.NOT_MASKED) {
            final String message =
                    "Masking the '_id' field might result in an incomplete set of documents " +
                            "in the target collection. Do you wish to proceed?";
            if (!MessageDialogs.confirm(getShell(), "Data Masking", message, "Proceed")) {
                return;
            }
        }

		// The current panel writes into newConfig, and a copy of it becomes originalConfig before
		// super.okPressed closes the dialog.
		saveToConfig();
		originalConfig = newConfig.copy();
		super.okPressed();
	}

	@Override
	protected int getShellStyle() {
		return super.getShellStyle() & ~0xb;
	}

	void saveToConfig() {
		// Expects a registered panel for the current maskingMethod.
		final MaskingPanel maskingPanel = methodPanels.get(getMaskingMethod());
		maskingPanel.writeValue(newConfig);
	}

	public boolean isTypeChanged() {
		// Compares by reference with !=, not with equals.
		return detectedType != selectedType;
	}

	public ColumnType getSelectedType() {
		return selectedType;
	}

	public MaskingMethod getMaskingMethod() {
		return maskingMethod;
	}

	public TransformationConfig getOriginalConfig() {
		return originalConfig;
	}

	public String getFieldName() {
		return fieldName;
	}

	public TransformationConfig getConfig() {
		return newConfig;
	}

	protected Combo getMaskingMethodCombo() {
		return maskingMethodCombo;
	}

	public void setMaskingMethod(MaskingMethod maskingMethod) {
		this.maskingMethod = maskingMethod;
	}

	public ColumnType getDetectedType() {
		return detectedType;
	}

    public void applyMethodSelection() {
        // Like refreshMethodPanel, but driven by the maskingMethod field, and it lays out the
        // whole tree before firing Resize.
        final var methodPanel = methodPanels.get(maskingMethod);

        if (methodPanel == null) {
            return;
        }

        if (this.originalConfig != null) {
            methodPanel.setupExample();
        }

        methodLayout.topControl = methodPanel;
        methodContainer.getParent().layout(true, true);
        dialogComposite.notifyListeners(SWT.Resize, null);
    }

	/**
	 * Both Resize listeners call this after changing a size hint.
	 */
	public void relayout() {
		dialogComposite.layout(true);
	}

	public MaskingNode getUnit() {
		return maskingUnit;
	}

	public boolean isWarnWhenUnchanged() {
		return warnWhenUnchanged;
	}

	public void applyConfigToPanel(TransformationConfig config) {
		// Loads config into the panel of the current maskingMethod, which must have a registered
		// panel.
		this.methodPanels.get(maskingMethod).readValue(config);
	}

    /**
     * Returns the live map, not a copy.
     */
    public Map<MaskingMethod, MaskingPanel> getMethodPanels() {
        return this.methodPanels;
    }
}
