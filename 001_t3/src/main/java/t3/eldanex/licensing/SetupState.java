/*
 * Holds the choices that the setup pages write. The constructor preselects the most valuable
 * edition offered by the import state, or null when getMostValuableOf returns an empty Optional.
 */
package t3.eldanex.licensing;

import java.io.Serializable;

import t3.utils.Edition;
import t3.utils.appprops.TabType;
import t3.utils.keystore.KeyStoreType;

/**
 * The state saved between wizard pages.
 */
class SetupState implements Serializable {
  public boolean eulaAccepted = false;
  public Edition selectedEdition;
  public KeyStoreType encryptionMode;
  public TabType view = null;
  public char[] password;

  public SetupState(final ImportState importState) {
    selectedEdition = (Edition) Edition.getMostValuableOf(importState.availableEditions).orElse(null);
  }
}
