/*
 * Callbacks for the three ways a JSON validation run can end.
 */
package t3.utils.jsonio;

				/// JsonValidationListener ///
public interface JsonValidationListener {
	void onValidated(JsonValidationResult result);
	void onCancelled();
	void onError(Throwable err);
}
