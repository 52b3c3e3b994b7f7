/*
 * Builds a preferences page with one tab per JDBC driver type (Oracle, DB2, Sybase). Each tab is a
 * DriverFilePanel inside a TabContainer. On validate, the page installs every chosen driver file
 * through DriverRegistry. createControl must run before the select methods or validate, because it
 * creates the container and panels they use. Validation walks the panels in a fixed order and
 * stops at the first bad file, switching to that panel's tab and returning its error; a null
 * result means every selection was blank or got installed.
 */
package t3.utils.gui.preferences;

import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.veltavio.DriverRegistry;
import app.veltavio.DriverType;
import app.utils.gui.FileChooser;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.TabContainer;

public class DriverPreferencesPage implements PreferencePage {

  /**
   * Holds the three driver panels; selectControl on it switches the visible tab, both for the
   * select methods and for validate when it shows a failing panel.
   */
  private TabContainer driverTree;
  private DriverFilePanel oracleDriverItem;
  private DriverFilePanel db2DriverItem;
  private DriverFilePanel sybaseDriverItem;


  @Override
  public Composite createControl(Composite parent) {
    Composite driverArea = new Composite(parent, SWT.NONE);
    driverArea.setLayout(LayoutBuilder.swtDefaults().numColumns(1).equalWidth(false).margins(10, 10).spacing(10, 10).create());



    Label description = new org.eclipse.swt.widgets.Label(driverArea, SWT.WRAP);
    description.setLayoutData(LayoutDataBuilder.swtDefaults().create());
    description.setText("Select the driver to configure.");


    this.driverTree = new TabContainer(driverArea, true);
    driverTree.setLayoutData(LayoutDataBuilder.swtDefaults().span(4, 1).grab(true, false).align(SWT.FILL, SWT.FILL).create());

    // Panels are added in the same order that validate checks them in.
    oracleDriverItem = new DriverFilePanel(driverTree, DriverType.ORACLE_DRIVER);
    db2DriverItem = new DriverFilePanel(driverTree, DriverType.DB2_DRIVER);
    sybaseDriverItem = new DriverFilePanel(driverTree, DriverType.SYBASE);

    return driverArea;
  }


  public void selectOracle() {
    driverTree.selectControl(oracleDriverItem);
  }

  public void selectDb2() {
    driverTree.selectControl(db2DriverItem);
  }

  public void selectSybase() {
    driverTree.selectControl(sybaseDriverItem);
  }

  @Override
  public ApplyResult validate() {
    ApplyResult ret = null;
    try {
      // The order is fixed as Oracle, DB2, Sybase, and each driver is installed as soon as it
      // passes, so an earlier driver is already installed when a later one fails.
      for (DriverFilePanel selection : new DriverFilePanel[] {oracleDriverItem, db2DriverItem, sybaseDriverItem}) {
        ret = saveDriver(selection.getFileChooser(), selection.getDriverInfo());
        if (ret != null) {
          driverTree.selectControl(selection);
          return ret;
        }
      }
    } catch (IOException | SQLException e) {
      // I/O and SQL failures while checking or installing a driver are not turned into an
      // ApplyResult; they abort with an unchecked exception.
      throw new RuntimeException("Error while trying to save JDBC Driver", e);
    }
    return ret;

  }

  /**
   * Returns null both when the chooser is blank, leaving nothing to install, and after a
   * successful install. Returns an error result when the text is not a valid path or
   * DriverRegistry cannot load the file as the given driver type.
   */
  private ApplyResult saveDriver(FileChooser fileChooser, DriverType driverType) throws IOException, SQLException {
    String driverFile = fileChooser.getSelectedPath();
    if (StringUtils.isBlank(driverFile)) {
      return null;
    }
    Path newPath = null;
    try {
      newPath = Paths.get(driverFile);
    } catch (InvalidPathException e) {
      return invalidDriverError(driverFile, driverType, fileChooser);
    }
    // Loadability is checked before install, so a file that fails the check is never installed.
    if (DriverRegistry.getInstance().isLoadable(newPath, driverType)) {

      DriverRegistry.getInstance().install(driverType, newPath);
    } else {
      return invalidDriverError(driverFile, driverType, fileChooser);
    }
    return null;
  }

  /**
   * Builds the error shown to the user; its callback moves focus back to the file chooser so the
   * path can be corrected.
   */
  private ApplyResult invalidDriverError(String driverFile, DriverType driverInfo, FileChooser fileChooser) {
    return new ApplyResult("Invalid driver file",
        "The selected file, " + driverFile + " doesn't seem to be a valid driver for " + driverInfo.getDisplayName()+
            ". Please double-check your selection.", () -> fileChooser.focus());
  }


}
