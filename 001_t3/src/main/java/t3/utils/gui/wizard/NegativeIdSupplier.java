/*
 * Hands out decreasing negative Integer ids, -1024 first, then -1025 and so on; each get call uses
 * up one id.
 */
package t3.utils.gui.wizard;

import java.util.function.Supplier;

class NegativeIdSupplier implements Supplier
{
   private int nextId;
   final AppWizardDialog dialog;

   NegativeIdSupplier(final AppWizardDialog dialog)
   {
      this.dialog = dialog;
      // Ids count down from here
      nextId = -1024;
   }

   public Integer takeNextId()
   {
      return nextId--;
   }

   @Override
   public Object get()
   {
      return takeNextId();
   }
}
