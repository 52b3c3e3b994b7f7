/*
 * Replaces a masking unit's column mapping with a new configuration chosen in a reset dialog, and
 * supports undo and redo of that replacement. The host composite is cast to ItemProvider,
 * UiExecutor, ResultProvider and MappingSource, so it must implement all four. Execute, undo and
 * redo each run their work through the host's UiExecutor. Execute pushes a pair onto this action's
 * own UndoHistory: a copy of the old mapping, plus a reference that the sampling callback later
 * fills with the new ColumnInput. Undo restores the copy, redo restores whatever the reference
 * holds, and both then refresh the tree viewer on the default display.
 */
package t3.eldanex.fieldtree.action;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.task.DataMaskingUi;
import t3.utils.widgets.SwtHelper;
import t3.eldanex.actions.observer.MappingSource;
import t3.eldanex.fieldtree.ActionLog;
import t3.eldanex.fieldtree.ColumnInput;
import t3.eldanex.fieldtree.FieldTreePanel;
import t3.eldanex.fieldtree.ItemProvider;
import t3.eldanex.fieldtree.MaskingUnit;
import t3.eldanex.fieldtree.ResultProvider;
import t3.eldanex.fieldtree.UiExecutor;
import t3.eldanex.fieldtree.UndoHistory;
import t3.eldanex.masking.dialog.ResetConfigurationDialog;
import t3.utils.sqlexport.model.ExportField;

public class CreateConfigAction implements UndoableAction{
    private final Composite host;
    private final UndoHistory history;
    private final MaskingUnit configContext;
    /**
     * Reassigned on every createConfiguration, so each history entry keeps its own reference even
     * when the action is executed again.
     */
    private AtomicReference<ColumnInput> sampledConfig;

    /**
     * One UUID per class, generated when the class loads; it is shared by all instances and
     * differs from run to run.
     */
    public static final UUID instanceId = UUID.randomUUID();

    public static CreateConfigAction create(Composite host) {
        return new CreateConfigAction(host);
    }

    private CreateConfigAction(Composite host) {
        this.history = new UndoHistory();
        this.host = host;
        // The masking unit is fixed at construction, and every later read or replacement of the
        // mapping goes through it.
        this.configContext = ((ItemProvider) host).getItem();
    }

    @Override
    public boolean execute() {
        // The flag is read only after syncExec returns, and its starting value is replaced by the
        // result of createConfiguration once the body has run.
        AtomicBoolean canExecute = new AtomicBoolean(true);
        UiExecutor uiExecutor = (UiExecutor) host;
        uiExecutor.syncExec(() ->  canExecute.set(createConfiguration()));
        return canExecute.get();
    }

    private boolean createConfiguration() {
        // A copy is taken before the dialog opens because the non-default branch of
        // promptNewConfiguration resets the live mapping in place, and undo must bring back the
        // state from before that reset.
        ColumnInput previousConfig = configContext.getMapping().copy();
        // Until the sampling callback runs, this reference points at the live mapping object
        // itself, not at a copy.
        sampledConfig = new AtomicReference<>(configContext.getMapping());
        if (promptNewConfiguration()) {
            // The second element holds the input current at push time; onDone runs after sampling
            // and stores the new ColumnInput in it, so redo restores the sampled input.
            history.push(Pair.create(previousConfig, sampledConfig));
            ActionLog.log("New configuration");
            return true;
        }
        return false;
    }

    private boolean promptNewConfiguration() {
        Shell shell = configContext.getParentJob().getRootConfig().getShell();
        ResetConfigurationDialog resetDialog = new ResetConfigurationDialog(shell,configContext.getParentJob().getRootConfig().getConnection() != null);
        // Only Window.OK accepts; any other result, including closing the dialog, leaves
        // everything unchanged.
        boolean createNew = resetDialog.open() == Window.OK;
        if (!createNew) {
            return false;
        }
        // The limit stays 0 when the user keeps the current fields; with the default option it is
        // the dialog's document count if rescan is enabled, otherwise 50.
        int limit = 0;
        if (resetDialog.isCreateDefaultSelected()) {
            limit = resetDialog.isRescanEnabled() ? resetDialog.getDocumentCount() : 50;
        }
        else {
            try {
                // A failed reset is only logged; sampling still starts with the mapping in
                // whatever state the reset left it.
                configContext.getMapping().reset();
            }
            catch (Exception e) {
                Logger.error(e);
            }
        }
        FieldTreePanel table = ((ResultProvider) host).getResult();
        // Captured locally so that the callback fills this execution's reference even if a later
        // execute replaces the field.
        AtomicReference<ColumnInput> sampled = sampledConfig;
        BiConsumer<ExportField, List> onDone = (exportField, sampleData) -> {
            ColumnInput input = new ColumnInput(exportField);
            // The host is taken off the observer list while setMapping runs and is added back
            // straight after.
            configContext.removeObserver((MappingSource) host);
            configContext.setMapping(input);
            sampled.set(input);
            configContext.addObserver((MappingSource) host);
            // The viewer update is posted to the default display instead of running inline in the
            // callback.
            SwtHelper.runAsyncOnDefaultDisplay(() -> table.getTreeViewer().setInput(new ColumnInput[] { input } ));
            // For identity mappings, the new input is reset for in-place use after it has been
            // installed and stored for redo, so the stored object carries that reset too.
            if (configContext.isIdentityMapping()) {
                input.resetForInPlace();
            }
        };

        DataMaskingUi.sampleCollectionWithLimit(limit,
                host,
                configContext.getParentJob().getRootConfig().getConnection(),
                configContext.getSourceDatabase(),
                configContext.getSourceCollection(),
                onDone);
        // Returning true means only that the dialog was accepted and sampling was started; the new
        // mapping arrives later through onDone.
        return true;
    }
    @Override
    public void undo() {
        UiExecutor uiExecutor = (UiExecutor) host;
        uiExecutor.syncExec(this::undoCreateConfiguration);
    }
    private void undoCreateConfiguration() {
        var result = history.undo();
        // An empty result means there is no entry to undo, so the mapping and the viewer are left
        // as they are.
        if (result.isEmpty()) {
            // no operation to undo
            return;
        }
        // The first element is the copy taken before the dialog opened.
        configContext.setMapping((ColumnInput) ((Pair) result.get()).getFirst());
        SwtHelper.runAsyncOnDefaultDisplay(() -> ((ResultProvider) host).getResult().getTreeViewer().setInput(new ColumnInput[] { configContext.getMapping() }));
        ActionLog.log("Undo: New configuration");
    }

    @Override
    public void redo() {
        UiExecutor uiExecutor = (UiExecutor) host;
        uiExecutor.syncExec(this::redoCreateConfiguration);
    }

    private void redoCreateConfiguration() {
        var result = history.redo();
        if (result.isEmpty()) {
            // no operation to redo
            return;
        }
        // Redo reads whatever the sampling callback last stored, or the original mapping object if
        // the callback never ran.
        configContext.setMapping(((AtomicReference<ColumnInput>) ((Pair) result.get()).getSecond()).get());
        SwtHelper.runAsyncOnDefaultDisplay(() -> ((ResultProvider) host).getResult().getTreeViewer().setInput(new ColumnInput[] { configContext.getMapping() }));
        ActionLog.log("Redo: New configuration");
    }
}
