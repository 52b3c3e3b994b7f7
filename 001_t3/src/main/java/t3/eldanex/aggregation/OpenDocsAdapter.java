/*
 * Opens the aggregation operators reference URL from Feature2 with the desktop's default program
 * when the item is selected.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.Feature2;

class OpenDocsAdapter extends SelectionAdapter {
   final AggregationComposite controller;

   OpenDocsAdapter(AggregationComposite controller) {
      this.controller = controller;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      // Program.launch hands the URL to the operating system's associated application, usually the
      // browser.
      Program.launch(Feature2.aggregationOperatorsReference.getUrl());
   }
}
