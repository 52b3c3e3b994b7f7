package t3.eldanex.gridfs;

/**
 * What the search input of the GridFS tab looks for, in the order of the search type combo.
 */
enum SearchType
{
	/**
	 * Order matters: the combo's selection index picks the constant by its position.
	 */
	FILE_NAME, ID, TYPE, UPLOADED_BEFORE, UPLOADED_AFTER, SMALLER, LARGER, MD5
}
