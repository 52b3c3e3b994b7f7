/*
 * Exposes how many documents a validation run parsed successfully.
 */
package t3.utils.jsonio;

					/// JsonValidationResult ///
public interface JsonValidationResult {
	int getValidatedCount();
}
