/*
 * Builds a wizard page with two radio buttons and a clickable image for each, to choose the
 * default view for opening a collection. When the host stores settings, the choice is written into
 * SetupState. The buttons sit in a two-column grid, and the image listeners set both radios by
 * hand. Collection View is selected when the page is created. readFrom does nothing, so loading
 * settings never changes the buttons. The controls are built in the constructor, so the button
 * fields exist before any store call.
 */
package t3.eldanex.licensing;

import t3.utils.appprops.TabType;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.eldanex.actions.wizard.PageHost;
import t3.eldanex.actions.wizard.WizardPage2;
import app.utils.gui.ImageCache;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Wizard page that lets the user decide between the Collection View mode and the IntelliShell mode as
 * their default setting. This decision can be changed later in the "General" tab of Studio 3T's preferences.
 */
public class CollectionViewPage implements WizardPage2 {
  Button collectionViewButton;
  Button intelliShellButton;

  public CollectionViewPage(final ImportState wizard, final Composite parent, final PageHost pageHost) {
    createControl(parent);
  }

  @Override
  public String getTitle() {
    return "Please select your preferred view when opening a collection";
  }

  public void readFrom(final SetupState data) {
    // no-op
  }

  /**
   * If neither radio is selected, the view still falls back to COLLECTION_VIEW, so this method
   * never leaves data.view null.
   */
  public void writeTo(final SetupState data) {
    if (intelliShellButton.getSelection()) {
      data.view = TabType.INTELLISHELL;

    } else if (collectionViewButton.getSelection()) {
      data.view = TabType.COLLECTION_VIEW;

    } else {
      // Default is Collection View
      data.view = TabType.COLLECTION_VIEW;
    }
  }

  private void createControl(final Composite parent) {
    final Composite container = new Composite(parent, SWT.NONE);
    container.setLayoutData(
      LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
    container.setLayout(LayoutBuilder.create().build());

    // Buttons layout
    final Composite buttons = new Composite(container, SWT.NULL);
    buttons.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
    // With two columns, the buttons fill the first row and the images the second, so each image
    // lands under its own button in creation order.
    final int numColumns = 2;
    buttons.setLayout(LayoutBuilder.create().columns(numColumns).build());

    // Buttons
    collectionViewButton = new Button(buttons, SWT.RADIO | SWT.WRAP);
    collectionViewButton.setText("Easy data access with visual query builder");
    collectionViewButton.setSelection(true);

    intelliShellButton = new Button(buttons, SWT.RADIO | SWT.WRAP);
    intelliShellButton.setText("Shell-centric (IntelliShell with powerful auto-completion)");

    // Images
    final Label collectionViewImage = new Label(buttons, SWT.NONE);
    collectionViewImage.setLayoutData(
      LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).offset(0,-20).build());
    collectionViewImage.setImage(ImageCache.getImage("/t3/utils/collection_view.png"));
    // Each image has a mouse listener because clicking a label does not select a radio button by
    // itself.
    collectionViewImage.addMouseListener(new CollectionViewLabelListener(this));

    final Label intellishellImage = new Label(buttons, SWT.NONE);
    intellishellImage.setLayoutData(
      LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).offset(0,-20).build());
    intellishellImage.setImage(ImageCache.getImage("/t3/utils/intellishell.png"));
    intellishellImage.addMouseListener(new IntelliShellLabelListener(this));

    Label disclaimer = new Label(container, SWT.NONE);
    disclaimer.setText("Your choice can always be changed later in the General tab in Preferences");
  }

  @Override
  public void storeSettings(Serializable data) {
    writeTo((SetupState)data);
  }

  @Override
  public void loadSettings(Serializable data) {
    readFrom((SetupState)data);
  }
}
