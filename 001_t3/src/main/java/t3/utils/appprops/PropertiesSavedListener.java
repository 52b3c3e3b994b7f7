package t3.utils.appprops;

import java.util.List;

/**
 * Notified when some, or any, properties have been saved.
 */
@FunctionalInterface
public interface PropertiesSavedListener {

	/**
	 * The properties were saved.
	 *
	 * @param keys which properties were saved
	 */
	void onPropertiesSaved(List keys);
}
