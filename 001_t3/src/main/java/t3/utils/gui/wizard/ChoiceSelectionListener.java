package t3.utils.gui.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.widgets.SwtHelper;

/**
 * Refreshes the page's description whenever a choice button is selected.
 */
class ChoiceSelectionListener extends SelectionAdapter
{
   final ChoiceWizardPage page;

   ChoiceSelectionListener(final ChoiceWizardPage page)
   {
      this.page = page;
   }

   @Override
   public void widgetSelected(final SelectionEvent e)
   {
      // If description label is still null or disposed,
      // we cannot call onShow()
      if(!SwtHelper.isWidgetNullOrDisposed(page.choiceDescriptionLabel))
      {
         page.onShow();
      }
   }
}
