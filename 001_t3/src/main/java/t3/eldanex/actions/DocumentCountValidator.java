package t3.eldanex.actions;

import org.eclipse.jface.dialogs.IInputValidator;

/**
 * Accepts a page size only when it is a whole number greater than zero.
 */
class DocumentCountValidator implements IInputValidator {

   final AppWindow owner;

   DocumentCountValidator(AppWindow owner) {
      this.owner = owner;
      }

   @Override
   public String isValid(String newText) {
      try {
         // Zero, negatives, "10.5", empty text, null and values beyond Integer.MAX_VALUE all end
         // at the message.
         if (Integer.parseInt(newText) > 0) {
            // For a JFace input validator, null means the text is valid.
            return null;
            }
         }
      catch (NumberFormatException e) {
         // falls through to the message
         }
      return "Please enter a number greater than zero.";
      }
}
