/*
 * Dialog that lists connections for export and sends their formatted text either to the clipboard
 * or to a chosen file. The list is kept in connections: addConnections and removeSelected change
 * it, and refreshViewer pushes it to the table and keeps the seedlist-conversion checkbox in step.
 * Both export paths go through collectConnections, which runs on a background thread. When
 * conversion is ticked, it replaces SRV-format entries with standard-format copies built from
 * replica-set discovery, then hands the result, or null on failure, to a callback.
 * serializeConnections formats that list on the UI thread using the two include checkboxes.
 */
package app.utils.connman;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.connman.model.ReplicaSetMember;
import t3.utils.connman.model.DBServerDescription;
import t3.utils.NamedThread;
import t3.utils.TextUtils;
import t3.utils.features.AppFeatures;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.swt.SwtUtils;

public class ExportConnectionsDialog extends BaseDialog {
    /**
     * Formats the exported text and is also passed to replica-set discovery.
     */
    private ConnectionManagerModel exporter;
    private Button includePasswordsButton;
    private Button includeExtensionsButton;
    private Button convertSeedlistButton;
    /**
     * Number of entries still to resolve during a conversion; it is decremented inside the lock on
     * the result list.
     */
    private int pendingCount;
    /**
     * Raw list of MongoConnectionInfo entries; it can hold duplicates because addConnections
     * appends without checking.
     */
    private List connections = new ArrayList();
    /**
     * Null until createDialogArea runs, and refreshViewer checks for that before touching any
     * widget.
     */
    protected ConnectionTableView connectionTreeViewer;

    protected ExportConnectionsDialog(Shell shell, ConnectionManagerModel connectionManagerModel) {
        super(shell);
        this.exporter = connectionManagerModel;
        setTitle("Export Connections");
    }

    @Override // org.eclipse.jface.dialogs.Dialog
    protected void buttonPressed(int i) {
        // OK_ID and CANCEL_ID are the standard ids, and 11 is the custom clipboard button id set
        // up in createButtonsForButtonBar.
        switch (i) {
            case IDialogConstants.OK_ID:
                exportToFile();
                return;
            case IDialogConstants.CANCEL_ID:
                cancelPressed();
                return;
            case 11:
                copyToClipboard();
                return;
            default:
                return;
        }
    }

    /**
     * The callback may run off the UI thread, so clipboard and message work is posted to the
     * display. On success the dialog closes; on a null result it stays open and shows an error.
     */
    public void copyToClipboard() {
        collectConnections((Consumer<List>) list -> {
            Display.getDefault().asyncExec(() -> {
                if (list != null) {
                    Clipboard clipboard = new Clipboard(Display.getCurrent());
                    clipboard.setContents(new Object[]{serializeConnections(list)}, new Transfer[]{TextTransfer.getInstance()});
                    // The clipboard holds native resources and is disposed right after the text is
                    // set.
                    clipboard.dispose();
                    MessageDialogs.showInformation(getShell(), "Export to Clipboard", "Successfully exported connection(s) to clipboard.");
                    close();
                    return;
                }
                MessageDialogs.showInformation(getShell(), "Export to Clipboard", "Error exporting connections:\n\nUnable to convert DNS Seedlist Connections to Standard format");
            });
        });
    }

    /**
     * The target path is requested first, so cancelling the file dialog returns before any
     * collection or discovery starts.
     */
    private void exportToFile() {
        Logger.debug("Export pressed");
        String saveFileDialog = SwtUtils.saveFileDialog(getShell(), "Export connections to...", true, ExportDialogDefaults.FILTER_EXTENSIONS, Optional.of(ExportDialogDefaults.FILTER_NAMES), Optional.of("Acme_Connection_URI_Export.uri"), Optional.empty());
        if (saveFileDialog == null) {
            return;
        }
        collectConnections((Consumer<List>) list -> {
            if (list != null) {
                // The text is formatted before the writer thread starts, because
                // serializeConnections reads checkbox state on the UI thread.
                String serializeConnections = serializeConnections(list);
                Logger.debug("Export to file: " + saveFileDialog);
                // File output runs on its own thread, and try-with-resources closes the stream
                // even when opening or printing fails.
                new NamedThread(() -> {
                    try (PrintStream printStream = new PrintStream(new FileOutputStream(saveFileDialog))) {
                        printStream.print(serializeConnections);
                        Display.getDefault().asyncExec(() -> {
                            // Results are reported on the parent shell, because the dialog is
                            // closed right after the writer thread starts and may already be gone.
                            Shell parentShell = getParentShell();
                            if (parentShell != null && !parentShell.isDisposed()) {
                                MessageDialog.openInformation(parentShell, "Export to File", "Successfully exported connection settings to:\n" + TextUtils.abbreviate(saveFileDialog, 120, "... "));
                            }
                        });
                    } catch (Exception e) {
                        Logger.error(e);
                        Display.getDefault().asyncExec(() -> {
                            Shell parentShell = getParentShell();
                            if (parentShell != null && !parentShell.isDisposed()) {
                                MessageDialog.openInformation(parentShell, "Export to File", "Error exporting connections:\n\n" + e.getMessage());
                            }
                        });
                    }
                }, "connectionExport").start();
                // Closes the dialog on the UI thread without waiting for the write to finish.
                SwtUtils.runSyncOnDefaultDisplay(this::close);
            } else {
                Display.getDefault().asyncExec(() -> MessageDialogs.showInformation(getShell(), "Export to Clipboard", "Error exporting connections:\n\nUnable to convert DNS Seedlist Connections to Standard format"));
            }
        });
    }

    /**
     * Entries added before the dialog area exists are shown once createDialogArea calls
     * refreshViewer.
     */
    public void addConnections(Collection collection) {
        this.connections.addAll(collection);
        refreshViewer();
    }

    /**
     * Does nothing until the table exists. Once no SRV-format entry remains, the conversion
     * checkbox is cleared and disabled, so conversion stays off when there is nothing to convert.
     */
    protected void refreshViewer() {
        if (this.connectionTreeViewer != null) {
            this.connectionTreeViewer.getViewer().setInput(this.connections);
            if (this.convertSeedlistButton.getSelection()) {
                this.convertSeedlistButton.setSelection(hasSeedlistConnections());
            }
            this.convertSeedlistButton.setEnabled(hasSeedlistConnections());
        }
    }

    // Seedlist (SRV) connections are resolved asynchronously; the consumer gets null if any resolution fails
    private void collectConnections(Consumer consumer) {
        // The checkbox is read here on the calling UI thread, because SWT widgets cannot be read
        // from the worker thread started below.
        boolean selection = this.convertSeedlistButton.getSelection();
        new NamedThread(() -> {
            if (!selection) {
                // Without conversion, the live connections list itself is passed on, not a copy.
                consumer.accept(this.connections);
                return;
            }
            List arrayList = new ArrayList();
            // Counts down once per entry, and whichever thread brings it to zero delivers the
            // result. For example, with two standard entries followed by one SRV entry, it goes
            // from 3 to 2 to 1 on this thread and reaches 0 in the discovery callback.
            this.pendingCount = this.connections.size();
            Iterator it = this.connections.iterator();
            while (it.hasNext()) {
                MongoConnectionInfo mongoConnectionInfo = (MongoConnectionInfo) it.next();
                // Entries that are not in SRV format are kept as they are.
                if (mongoConnectionInfo.getConnectionStringFormat() != ConnectionStringFormat.SRV) {
                    boolean done;
                    synchronized (arrayList) {
                        arrayList.add(mongoConnectionInfo);
                        done = --this.pendingCount == 0;
                    }
                    if (done) {
                        // The size check confirms that every entry made it into the result;
                        // otherwise null is delivered.
                        consumer.accept(arrayList.size() == this.connections.size() ? arrayList : null);
                        return;
                    }
                } else {
                    // Discovery reports back through the callback, so this loop moves on without
                    // waiting for it.
                    mongoConnectionInfo.discoverReplicaSet(getShell(), this.exporter, (Consumer<ConnectResult>) connectResult -> {
                        if (connectResult.isDirect()) {
                            // A direct result produces the object returned by copyOf, marked
                            // REPLICA_SET and STANDARD format, with its servers set to each
                            // discovered member's host and port.
                            MongoConnectionInfo copyOf = MongoConnectionInfo.copyOf(mongoConnectionInfo);
                            copyOf.setConnectionType(ConnectionType.REPLICA_SET);
                            copyOf.setConnectionStringFormat(ConnectionStringFormat.STANDARD);
                            List servers = new ArrayList();
                            for (ReplicaSetMember replicaSetMember : (List<ReplicaSetMember>) connectResult.getSettings().getReplicaSetMembers()) {
                                servers.add(new DBServerDescription(replicaSetMember.getHost(), replicaSetMember.getPort()));
                            }
                            DBServerDescription[] serverDescription2Arr = new DBServerDescription[servers.size()];
                            servers.toArray(serverDescription2Arr);
                            copyOf.setServers(serverDescription2Arr);
                            boolean finished;
                            synchronized (arrayList) {
                                // Converted copies are appended in callback order, so the exported
                                // order can differ from the order shown in the table.
                                arrayList.add(copyOf);
                                finished = --this.pendingCount == 0;
                            }
                            if (finished) {
                                consumer.accept(arrayList.size() == this.connections.size() ? arrayList : null);
                            }
                        } else {
                            // Any discovery result that is not direct fails the whole export by
                            // delivering null.
                            consumer.accept(null);
                        }
                    });
                }
            }
        }, "Connection Manager: Get Connection Info to Export").start();
    }

    /**
     * formatConnections is run synchronously on the UI thread because it needs the checkbox
     * selections; the one-element array carries its result out of the lambda.
     */
    private String serializeConnections(List list) {
        String[] strArr = new String[1];
        SwtUtils.runSyncOnDefaultDisplay(() -> {
            strArr[0] = this.exporter.formatConnections(list, this.includePasswordsButton.getSelection(), this.includeExtensionsButton.getSelection());
        });
        return strArr[0];
    }

    /**
     * Builds the option checkboxes above the connection table and wires removal to both a
     * context-menu item and the Delete and Backspace keys.
     */
    @Override
    protected Control createDialogArea(Composite composite) {
        Composite area = (Composite) super.createDialogArea(composite);
        area.setLayout(LayoutBuilder.create().columns(1).margins(10, 10).build());
        area.setLayoutData(ExportDialogDefaults.createDialogLayoutData().build());
        Composite optionsArea = new Composite(area, SWT.NONE);
        optionsArea.setLayout(LayoutBuilder.create().extendedMargins(0, 0, 0, 10).columns(1).build());
        this.includePasswordsButton = new Button(optionsArea, SWT.CHECK);
        this.includePasswordsButton.setText("Include &passwords");
        this.includePasswordsButton.setSelection(false);
        // Passwords start excluded and cannot be included at all while AppFeatures.isRestricted()
        // returns true.
        this.includePasswordsButton.setEnabled(!AppFeatures.isRestricted());
        this.includeExtensionsButton = new Button(optionsArea, SWT.CHECK);
        this.includeExtensionsButton.setText("Include Acme &extensions (e.g. SSH configuration)");
        this.includeExtensionsButton.setSelection(true);
        this.convertSeedlistButton = new Button(optionsArea, SWT.CHECK);
        this.convertSeedlistButton.setText("Convert DNS Seedlist Connections to Standard Format");
        this.convertSeedlistButton.setSelection(false);
        // Enabled only when at least one SRV-format entry is present.
        this.convertSeedlistButton.setEnabled(hasSeedlistConnections());
        Label label = new Label(area, SWT.NONE);
        label.setText("The following connection settings will be exported:");
        this.connectionTreeViewer = new ConnectionTableView(area);
        this.connectionTreeViewer.setLayoutData(LayoutDataBuilder.create().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
        Menu menu = new Menu(this.connectionTreeViewer.getTableControl());
        MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
        menuItem.setText("Remove from list");
        menuItem.addSelectionListener(new RemoveSelectionListener(this));
        this.connectionTreeViewer.getTableControl().setMenu(menu);
        this.connectionTreeViewer.getTableControl().addKeyListener(new DeleteKeyListener(this));
        refreshViewer();
        return area;
    }

    /**
     * Removes every selected entry, then selects the entry at the first selection's old index,
     * clamped to the new last index. For example, removing the last of five entries selects index
     * min(4, 3) = 3.
     */
    final void removeSelected() {
        IStructuredSelection selection = (IStructuredSelection) this.connectionTreeViewer.getViewer().getSelection();
        if (selection.isEmpty()) {
            return;
        }
        List<MongoConnectionInfo> list = selection.toList();
        int indexOf = this.connections.indexOf(selection.getFirstElement());
        list.forEach(this.connections::remove);
        refreshViewer();
        // When nothing is left, Export to File and the table are disabled and focus moves to
        // Cancel.
        if (this.connections.isEmpty()) {
            getButton(IDialogConstants.OK_ID).setEnabled(false);
            this.connectionTreeViewer.getTableControl().setEnabled(false);
            getButton(IDialogConstants.CANCEL_ID).setFocus();
        } else {
            this.connectionTreeViewer.getViewer().setSelection(new StructuredSelection(this.connections.get(Math.min(indexOf, this.connections.size() - 1))));
        }
    }

    @Override // org.eclipse.jface.dialogs.Dialog
    protected void createButtonsForButtonBar(Composite composite) {
        // Id 11 is the clipboard action and is the default button. Focus on Export to File is set
        // asynchronously, so it takes effect after the button bar has been built.
        createButton(composite, 11, "Export to Clipboard", true);
        createButton(composite, IDialogConstants.OK_ID, "Export to File", false);
        createButton(composite, IDialogConstants.CANCEL_ID, "Cancel", false);
        Display.getDefault().asyncExec(() -> {
            getButton(IDialogConstants.OK_ID).setFocus();
        });
    }

    /**
     * Returns true as soon as any entry uses the SRV connection string format.
     */
    private boolean hasSeedlistConnections() {
        Iterator it = this.connections.iterator();
        while (it.hasNext()) {
            if (((MongoConnectionInfo) it.next()).getConnectionStringFormat() == ConnectionStringFormat.SRV) {
                return true;
            }
        }
        return false;
    }
}
