/*
 * Holds the document count, which JsonValidationTask writes directly after a successful
 * validation.
 */
package t3.utils.jsonio;

				/// CountingValidationResult ///
class CountingValidationResult implements JsonValidationResult {

	int validatedCount = 0;
	@Override public int getValidatedCount() {
		return validatedCount;
	}

}
