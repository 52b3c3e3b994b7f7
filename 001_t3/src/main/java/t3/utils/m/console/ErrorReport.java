/*
 * Wraps a raw list of error items; the no-argument constructor uses an immutable empty list.
 */
package t3.utils.m.console;

import java.util.Collections;
import java.util.List;

public class ErrorReport {
	private final List items;

	public ErrorReport() {
		this(Collections.emptyList());
	}

	public ErrorReport(List items) {
		this.items = items;
	}

	public List getItems() {
		return this.items;
	}
}
