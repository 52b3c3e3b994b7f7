/*
 * Passes the index definition found in slot 0 of the shared array to a callback, or shows an
 * exception dialog when the task failed.
 */
package eldanex.mongodb.app;

import java.util.function.Function;

import t3.utils.bson2.task.TaskRunnable;
import t3.utils.index.IndexDefinition;
import t3.utils.gui.dialogs.MessageDialogs;

class ShowIndexInfoTask extends TaskRunnable {

  final IndexDefinition[] resultHolder;
  final Function callback;

  final AppController controller;


  ShowIndexInfoTask( AppController controller,
                     IndexDefinition[] resultHolder, Function callback
  ) {
    this.controller = controller;
    this.resultHolder = resultHolder;
    this.callback = callback;
  }


  @Override
  public void run() {

    IndexDefinition indexDef = resultHolder[0];
    // A null result is replaced by an empty IndexDefinition, so the callback never receives null.
    if ( indexDef == null ) {
      indexDef = new IndexDefinition();
    }

    if ( !isFailed() ) {
      callback.apply(indexDef);
    } else {
      MessageDialogs.showException( controller.appWindow.getShell(), "Obtain Index Information",
              "Could not obtain index information", getFailure() );
    }
  }

}
