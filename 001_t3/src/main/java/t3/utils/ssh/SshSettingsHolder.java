package t3.utils.ssh;

/**
 * Something that connects through an SSH tunnel, configured by its SSH settings.
 */
public interface SshSettingsHolder {

	/**
	 * The settings read when this holder's SSH session is opened.
	 */
	SshSettingsView getSshSettingsView();
}
