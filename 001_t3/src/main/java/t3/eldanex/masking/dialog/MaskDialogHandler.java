/*
 * Handles the DialogEvent values sent to a MaskEventListener and drives the host field mapping
 * dialog and the example editor. handleEvent checks the event and the payload type, then
 * dispatches. CREATE_DIALOG fills the method combo and loads a node's settings. TYPE_CHANGE
 * refills the combo and resets the method to NOT_MASKED. METHOD_CHANGE selects a method.
 * UPDATE_DIALOG prepares the sample value and the panels' examples. EXAMPLE_UPDATE and
 * METHOD_UPDATE rerun the example. setExampleRunner must be called before any event is handled,
 * because handleEvent requires exampleRunner for every event.
 */
package t3.eldanex.masking.dialog;

import t3.eldanex.fieldtree.DialogEvent;
import t3.eldanex.fieldtree.MaskedValueEditor;
import t3.eldanex.fieldtree.MaskingMethod;
import t3.eldanex.fieldtree.MaskingNode;
import t3.eldanex.fieldtree.MaskingSupport;
import t3.utils.sqlexport.model.ColumnType;

public class MaskDialogHandler implements MaskEventListener {

    final FieldMappingDialog  host;
    /**
     * Set through setExampleRunner after construction; handleEvent throws NullPointerException
     * while it is null.
     */
    MaskedValueEditor exampleRunner;

    public MaskDialogHandler(FieldMappingDialog parent) {
        host = parent;
    }

    public void handleEvent(DialogEvent event, Object data) {
        // A null event, or a runner that was never set, fails here with NullPointerException
        // before any dispatch.
        java.util.Objects.requireNonNull(event, "event argument cannot be null"); // NON-NLS
        java.util.Objects.requireNonNull(exampleRunner, "exampleRunner must be set before notifying the DMDialogHandler"); // NON-NLS

        switch (event) {
            case CREATE_DIALOG:
                if (!(data instanceof MaskingNode))
                    throw new IllegalArgumentException(String.format("Invalid use of event %s with argument of type %s", event.toString(), data.getClass().toString())); // NON-NLS
                // The payload node supplies the current method and its transformation.
                populateDialog((MaskingNode)data);
                break;
            case UPDATE_DIALOG:
                onUpdateDialog();
                break;
            case TYPE_CHANGE:
                if (!(data instanceof ColumnType))
                    throw new IllegalArgumentException(String.format("Invalid use of event %s with argument of type %s", event.toString(), data.getClass().toString())); // NON-NLS
                onTypeChange((ColumnType)data);
                break;
            case METHOD_CHANGE:
                if (!(data instanceof MaskingMethod))
                    throw new IllegalArgumentException(String.format("Invalid use of event %s with argument of type %s", event.toString(), data.getClass().toString())); // NON-NLS
                onMethodChange((MaskingMethod)data);
                break;
            case EXAMPLE_UPDATE:
            case METHOD_UPDATE:
                refreshExample();
                break;
            // Any other event value is ignored.
            default:
                break;
        }
    }

    /**
     * Loads the sample value for the host's selected type, then lets each method panel attach its
     * update listeners and description through setupExample.
     */
    private void onUpdateDialog() {
        exampleRunner.setValueText(ExampleFactory.getExample(host.getSelectedType()));
        host.getMethodPanels().values().forEach(MaskingPanel::setupExample);
    }

    /**
     * saveToConfig runs before getConfig is read and the method is applied, and relayout comes
     * last, after the runner has produced its result.
     */
    private void refreshExample() {
        host.saveToConfig();

        final var config = host.getConfig();
        final var selectedMethod = host.getMaskingMethod();
        exampleRunner.applyMethod(selectedMethod, config);
        host.relayout();
    }

    /**
     * The method is recorded on the host before the combo text is set and applyMethodSelection
     * runs, and the example is rerun last.
     */
    private void onMethodChange(MaskingMethod method) {
        final var combo = host.getMaskingMethodCombo();
        host.setMaskingMethod(method);
        combo.setText(method.getDescription());
        host.applyMethodSelection();
        refreshExample();
    }

    private void onTypeChange(ColumnType type) {
        // methodsFor gives the methods allowed for the type. The combo shows their descriptions in
        // natural string order, so its order need not match this list.
        final java.util.List<MaskingMethod> allowedMethods = MaskingSupport.methodsFor(type);

        final var combo = host.getMaskingMethodCombo();
        combo.setItems(allowedMethods.stream().map(MaskingMethod::getDescription).sorted().toArray(String[]::new));

        // The sample value is reset for the new type before switching to NOT_MASKED, so the
        // example then reruns on that sample.
        exampleRunner.setValueText(ExampleFactory.getExample(type));
        onMethodChange(MaskingMethod.NOT_MASKED);
    }

    private void populateDialog(MaskingNode parent) {
        // The allowed methods come from the host's selected type and not from the node.
        final java.util.List<MaskingMethod> allowedMethods = MaskingSupport.methodsFor((host.getSelectedType()));

        final var combo = host.getMaskingMethodCombo();
        combo.setItems(allowedMethods.stream().map(MaskingMethod::getDescription).sorted().toArray(String[]::new));
        combo.setText(parent.getMaskingMethod().getDescription());
        // Unlike onMethodChange, this path does not call refreshExample.
        host.applyConfigToPanel(parent.getTransformation());
    }

    public void setExampleRunner(MaskedValueEditor exampleEditor) {
        this.exampleRunner = exampleEditor;
    }

    /**
     * Bridges the raw Enum signature of MaskEventListener; an event of any other enum type throws
     * ClassCastException at this cast.
     */
    @Override
    public void handleEvent(Enum event, Object data) {
        this.handleEvent((DialogEvent)event, data);
    }
}
