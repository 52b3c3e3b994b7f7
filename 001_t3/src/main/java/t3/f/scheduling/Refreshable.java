/*
 * Declares a one-method contract: a no-argument refresh call.
 */
package t3.f.scheduling;

public interface Refreshable
{
	void refresh();
}
