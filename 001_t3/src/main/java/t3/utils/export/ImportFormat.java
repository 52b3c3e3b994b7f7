package t3.utils.export;

/**
 * Import format that can be offered in the import dialog.
 *
 */
public interface ImportFormat {
	/**
	 * Gets the format title description for the dialog
	 * @return Title for the dialog box
	 */
	public String getDescriptionTitle();
	
	/**
	 * Gets a description of the format for the dialog
	 * @return Extra description of the dialog
	 */
	public String getDescriptionExtra();
}
