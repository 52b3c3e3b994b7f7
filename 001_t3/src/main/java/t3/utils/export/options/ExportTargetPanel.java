/*
 * Shows and edits where an export unit writes. A collection target is chosen through a popup tree
 * picker; any other target is chosen through a file or folder chooser, optionally preceded by
 * Clipboard and File/Folder radio buttons. Chosen targets are written straight into the unit as
 * new ExportTarget objects and reported through onChange. The constructing flag lets the chooser
 * callback tell set-up apart from a real pick. refresh and refreshPath resync the title, chooser
 * and buttons after the unit changes elsewhere.
 */
package t3.utils.export.options;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.Platform;
import t3.utils.export.ClipboardSource;
import t3.utils.export.DataSource;
import t3.utils.export.ExportFileLocation;
import t3.utils.export.formats.ExportUnit;
import t3.utils.export.nodes.CollectionNode;
import t3.utils.export.target.CollectionRef;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.tab.ExportPaths;
import app.utils.gui.FileChooser;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.picker.PopupBox;
import t3.utils.tree.CollectionItemNode;
import t3.utils.tree.SourceItem;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

public class ExportTargetPanel extends Composite {

  private Label titleLabel;
  private Composite targetComposite;
  /**
   * The radio buttons exist only when clipboardEnabled is true and the target is not a collection;
   * refresh checks fileButton for null for this reason.
   */
  Button fileButton;
  Button clipboardButton;

  /**
   * This exists only for non-collection targets and is replaced on each refresh; it is null for a
   * collection target.
   */
  FileChooser pathChooser;
  private String outputPath;
  Runnable onChange;
  private String defaultFileName;
  private boolean clipboardEnabled;
  Function labelFunction;
  ExportUnit exportUnit;
  private Cursor handCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
  /**
   * This is true only while the constructor runs buildUi.
   */
  private boolean constructing;
  /**
   * This is set only for a collection target and is used by showCollectionTarget.
   */
  private ExportPageAction targetSelector;

  public ExportTargetPanel(Composite composite, int style, ExportUnit exportUnit, String outputPath,
      Runnable onChange, String defaultFileName, Function labelFunction, boolean clipboardEnabled) {
    super(composite, style);
    this.onChange = onChange;
    this.labelFunction = labelFunction;
    this.outputPath = outputPath;
    this.defaultFileName = defaultFileName;
    this.clipboardEnabled = clipboardEnabled;
    this.exportUnit = exportUnit;
    this.constructing = true;
    // constructing is cleared only after buildUi returns, so any chooser callback during set-up
    // sees it set.
    buildUi();
    constructing = false;
  }

  private void buildUi() {
    setLayout(LayoutBuilder.create().margins(0, 0).build());
    setLayoutData(LayoutDataBuilder.create()
        .hint(SWT.FILL, 128)
        .grab(true, false)
        .build());

    titleLabel = new Label(this, SWT.NONE);
    titleLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
    updateTitle(exportUnit);

    targetComposite = new Composite(this, SWT.NONE);

    // The composite has two columns when the clipboard choice is enabled, otherwise one.
    targetComposite.setLayout(LayoutBuilder.create().margins(0, 0).
        columns(clipboardEnabled ? 2 : 1).build());
    targetComposite.setLayoutData(LayoutDataBuilder.create()
        .grab(true, false)
        .align(SWT.FILL, SWT.FILL)
        .build());

    // A collection target takes the picker branch; a null target or any other kind of target gets
    // the path chooser.
    if (this.exportUnit.getTarget() != null && exportUnit.getTarget().isCollection()) {
      Composite selectTargetComposite = new Composite(targetComposite, SWT.NONE);
      selectTargetComposite.setLayout(LayoutBuilder.create().margins(0, 0).build());
      selectTargetComposite.setLayoutData(LayoutDataBuilder.create()
          .grab(true, false)
          .align(SWT.FILL, SWT.FILL)
          .build());
      Consumer<List<SourceItem>> selectionConsumer = nodes -> {
        // Only a single collection tree node qualifies; any other count or node type shows the
        // must-be-a-collection error.
        if (nodes.size() == 1 && (nodes.get(0) instanceof CollectionItemNode)) {
          CollectionItemNode node = (CollectionItemNode) nodes.get(0);
          // A collection source equal to the picked collection is refused, and the unit's target
          // stays unchanged.
          if (exportUnit.getSource() instanceof CollectionNode &&
              ((CollectionNode) exportUnit.getSource())
                  .matchesSource(node.getConnection()
                          .getServerId(),
                      node.getParent().getDatabaseName(),
                      node.getName())) {
            MessageDialogs.showError(getShell(), "Invalid export target",
                "The target of a collection export cannot be the same as the source.");
          } else {
            CollectionRef collection = new CollectionRef(node.getConnection()
                .getServerId(),
                node.getParent().getDatabaseName(),
                node.getName());
            // The target is stored and onChange runs before the picker is moved to the new
            // collection.
            exportUnit.setTarget(new ExportTarget(collection));
            onChange.run();
            showCollectionTarget(collection);
          }
        } else {
          MessageDialogs.showError(getShell(), "Invalid export target",
              "The target of a collection export must be another collection.");
        }
      };
      CollectionRef collectionRef = exportUnit.getTarget().getCollection();
      targetSelector = new ExportPageAction(this,
          collectionRef.getConnectionId(),
          collectionRef.getDatabaseName(),
          collectionRef.getCollectionName(),
          selectionConsumer);
      new PopupBox(this, targetSelector);
    } else {
      Composite folderComposite = new Composite(targetComposite, SWT.NONE);
      folderComposite.setLayout(LayoutBuilder.create().margins(0, 2).columns(2)
          .spacing(Platform.isLinux() ? 10 : 0, 7).build());
      folderComposite.setLayoutData(LayoutDataBuilder.create()
          .grab(true, false)
          .align(SWT.FILL, SWT.FILL)
          .build());
      if (clipboardEnabled) {
        clipboardButton = new Button(folderComposite, SWT.RADIO);
        clipboardButton.setText("Clipboard");
        clipboardButton.addSelectionListener(new DisplaySelectionListener(this));
        clipboardButton.setLayoutData(LayoutDataBuilder.create()
            .span(2, 1)
            .build());
        // The clipboard choice is enabled only for archive units, whose second button reads
        // "File"; for other units that button reads "Folder".
        clipboardButton.setEnabled(exportUnit.isArchive());
        fileButton = new Button(folderComposite, SWT.RADIO);
        fileButton.setText(exportUnit.isArchive() ? "File" : "Folder");
        fileButton.addSelectionListener(new FileSelectionListener(this));

        // Clipboard starts selected only when the target's container is a ClipboardSource; the
        // file button always takes the opposite state.
        clipboardButton.setSelection(exportUnit.getTarget() != null &&
            exportUnit.getTarget().getContainer() instanceof ClipboardSource);
        fileButton.setSelection(!clipboardButton.getSelection());
      }
      createPathChooser(folderComposite, exportUnit);
    }
    // The hand cursor is an SWT resource created with the panel, so it is disposed together with
    // the panel.
    this.addDisposeListener(e -> {
      if (!handCursor.isDisposed()) {
        handCursor.dispose();
      }
    });
  }

  /**
   * Moves the picker to the given collection; this is valid only for a collection target, since
   * targetSelector is null otherwise.
   */
  final void showCollectionTarget(CollectionRef collection) {
    targetSelector.setConnectionId(collection.getConnectionId());
    targetSelector.setDatabaseAndCollection(collection.getDatabaseName(), collection.getCollectionName());
  }

  /**
   * This requires a non-collection panel whose unit target holds an ExportFileLocation; the cast
   * fails for a clipboard container, and pathChooser is null for a collection target.
   */
  public void refreshPath() {
    pathChooser.setPath(((ExportFileLocation) exportUnit.getTarget().getContainer())
        .getPath().toString());
  }

  /**
   * The new value takes effect only when a path is next built, by the chooser dialogs or a
   * refresh; the path on screen is not updated here.
   */
  public void setOutputPath(String outputPath) {
    this.outputPath = outputPath;
  }

  /**
   * The character that replaces those a file name cannot hold; used the next time a path is built.
   */
  public void setDefaultFileName(String defaultFileName) {
    this.defaultFileName = defaultFileName;
  }

  /**
   * Re-reads the unit after outside changes: it rebuilds the chooser from the current settings,
   * then matches the radio buttons to the container. The unit's target must not be null here.
   */
  public void refresh(ExportUnit exportUnit) {
    updateTitle(exportUnit);
    if (pathChooser != null) {
      // The chooser is rebuilt in the same parent, so any outputPath and defaultFileName set since
      // the last build are applied; constructing is false by now, so its callback replaces the
      // target.
      createPathChooser(pathChooser.getParent(), exportUnit);
    }
    DataSource container = exportUnit.getTarget().getContainer();
    if (clipboardEnabled && fileButton != null) {
      // A null container leaves the radio buttons as they were; a file location selects File, and
      // anything else selects Clipboard.
      if (container != null) {
        if (container instanceof ExportFileLocation) {
          fileButton.setSelection(true);
          clipboardButton.setSelection(false);
        } else {
          clipboardButton.setSelection(true);
          fileButton.setSelection(false);
        }
      }
    }
    this.layout();
  }


  /**
   * Collection targets read "Export target", panels with the clipboard choice read "Select
   * target", and all others read "Destination file" for archives and "Destination folder"
   * otherwise.
   */
  private void updateTitle(ExportUnit exportUnit) {
    if (exportUnit.getTarget() != null && exportUnit.getTarget().isCollection()) {
      titleLabel.setText("Export target");
    } else if (clipboardEnabled) {
      titleLabel.setText("Select target");
    } else {
      titleLabel.setText("Destination " + (exportUnit.isArchive() ? "file" : "folder"));
    }
  }

  /**
   * Disposes any previous chooser, creates a new one wired to the target and the browse dialogs,
   * and shows the path built from outputPath, the unit and defaultFileName.
   */
  private void createPathChooser(Composite parent, ExportUnit exportUnit) {
    if (pathChooser != null) {
      pathChooser.setVisible(false);
      pathChooser.dispose();
      pathChooser = null;
    }

    pathChooser = new FileChooser(parent, selectedPath -> {
      // While the panel is still being built, an existing target is kept
      if (constructing && exportUnit.getTarget() != null) {
        return;
      }
      // The picked path is split by ExportPaths with defaultFileName, and the parts are joined
      // with the platform separator before becoming a new file target.
      exportUnit.setTarget(new ExportTarget(
          ExportFileLocation.fromPath(Paths.get(
              String.join(File.separator, ExportPaths.splitPath(selectedPath,
                  defaultFileName))))));
      onChange.run();
    }, () -> {
      String currentDirectory;
      // Archive units get a save-file dialog that starts at the built path and proposes its last
      // element as the file name; the filters are "*" plus the unit's extension, and "*".
      if (exportUnit.isArchive()) {
        Path path = Paths.get(ExportPaths.buildExportPath(outputPath,
            exportUnit, defaultFileName));
        return SwtHelper.saveFileDialog(getShell(),
            "Select target file", true,
            new String[]{"*" + exportUnit.getFileExtension(), "*"},
            Optional.of(new String[]{
                exportUnit.getFormat() + " file (*" + exportUnit.getFileExtension() + ")",
                "All Files (*.*)"}),
            Optional.of(path.getFileName().toString()),
            Optional.of(path.toString()));
      }

      // Other units get a directory dialog that starts at the same built path.
      currentDirectory = ExportPaths.buildExportPath(outputPath, exportUnit, defaultFileName);
      return SwtHelper.chooseDirectoryDialog(getShell(),
          "Select Output Directory",
          Optional.of(currentDirectory));
    });
    // The built path is shown even when the unit already has a target.
    pathChooser.setPath(ExportPaths.buildExportPath(outputPath, exportUnit, defaultFileName));
    parent.layout(true, true);
  }
}
