package t3.eldanex.actions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.state.State;
import t3.utils.al.tabs.ComposablePanel;

/**
 * Title: DatabaseInfoBarPanel<br>
 * Description: Panel that reports the state it was created with
 */

public final class DatabaseInfoBarPanel extends ComposablePanel {

   /**
    * The state is stored as given at construction and returned unchanged.
    */
   private final State connection;

   public DatabaseInfoBarPanel(Composite parent, State connection) {
      super(parent, SWT.NONE);
      this.connection = connection;
      initialize();
      }

   @Override
   public final State getState() {
      return(connection);
      }

   }
