/*
 * Thrown from BaseWizardPage.validate so that a callback, given the parent shell, decides whether
 * navigation goes ahead; canGoNext returns its answer. The page-only constructor's callback always
 * answers false.
 */
package t3.utils.gui.wizard;

import java.util.Objects;
import java.util.function.Function;

import org.eclipse.swt.widgets.Shell;

public class PageValidationException extends RuntimeException
{
	protected final Function validator;
	final BaseWizardPage page;

	public PageValidationException(final BaseWizardPage page, final Function validator)
	{
		this.page = page;
		this.validator = Objects.requireNonNull(validator);
	}

	public PageValidationException(final BaseWizardPage page)
	{
		this(page, parent -> false);
	}

	public boolean shouldProceed(final Shell parent)
	{
		return (boolean) validator.apply(parent);
	}
}
