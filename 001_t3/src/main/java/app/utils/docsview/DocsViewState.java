/*
 * Holds which document-view actions are enabled, as a set of DocFeature flags, together with a
 * read-only callback and an optional selected field. Each setter adds or removes one flag through
 * setFeature. Most getters test the set returned by getFeatures(), which drops the modifying flags
 * whenever isEditable() is false, so read-only status is applied when flags are read rather than
 * by clearing them. The read-only callback is chosen by a constructor and can be replaced by
 * setEditable. The embedded-fields mode is kept as at most one of two mutually exclusive flags.
 */
package app.utils.docsview;

import com.google.common.collect.Sets;

import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;

public class DocsViewState implements ReadOnlyAware {

	/**
	 * The two mutually exclusive embedded-field modes; setEmbeddedFieldsMode clears both before
	 * adding one, and getEmbeddedFieldsMode intersects with this set to find the current one.
	 */
	public static final EnumSet embeddedFieldFeatures = EnumSet.of(DocFeature.COLLECTION_SHOW_EMBEDDED_FIELDS,
			DocFeature.COLLECTION_HIDE_EMBEDDED_FIELDS);

	/**
	 * Asked on every isReadOnly() call rather than read once, so a supplied callback can change
	 * its answer later, until setEditable replaces it.
	 */
	private ReadOnlyAware readOnlyFlag;
	/**
	 * Only stored and wrapped in an Optional; this class never inspects it.
	 */
	private Object selectedField;
	/**
	 * Starting flags; all four are among the modifying flags that getFeatures() drops, so while
	 * isEditable() is false a fresh state reports none of them.
	 */
	private EnumSet features = EnumSet.of( 
			DocFeature.COLLECTION_IMPORT,
			DocFeature.UPDATE_REMOVE_DIALOG,
			DocFeature.PASTE_DOCUMENT,
			DocFeature.COLLECTION_ADD_DOC);

	/**
	 * When editable, returns an EnumSet copy, so callers can change it without touching this state
	 * and later setter calls do not show in it; otherwise returns Guava's unmodifiable difference
	 * view, which does reflect later changes to features. Example: with the default flags plus
	 * COLLECTION_VIEW_JSON and not editable, the result holds only COLLECTION_VIEW_JSON.
	 */
	public Set getFeatures() {
		// when not editable, all modifying features are masked out
		return (isEditable() ? EnumSet.copyOf(features)
				: Sets.difference(features, EnumSet.of(DocFeature.COLLECTION_EDIT_JSON, DocFeature.COLLECTION_ADD_DOC, DocFeature.COLLECTION_DELETE_DOC,
						DocFeature.COLLECTION_ADD_KEY, DocFeature.COLLECTION_ADD_COLUMN,
						DocFeature.COLLECTION_ADD_ELEMENT, DocFeature.COLLECTION_REMOVE_FIELD,
						DocFeature.COLLECTION_REMOVE_ELEMENT, DocFeature.COLLECTION_REMOVE_MULTIPLE,
						DocFeature.COLLECTION_RENAME_KEY, DocFeature.COLLECTION_EDIT_VALUE,
						DocFeature.COLLECTION_ADD_NEW_VALUE, DocFeature.COLLECTION_IMPORT,
						DocFeature.UPDATE_REMOVE_DIALOG,
						DocFeature.PASTE_DOCUMENT)));
	}

	/**
	 * Reads the raw set instead of getFeatures(); COLLECTION_REFRESH is not among the masked
	 * flags, so the answer is the same either way.
	 */
	public boolean isRefresh() {
		return features.contains(DocFeature.COLLECTION_REFRESH);
	}

	public DocsViewState(ReadOnlyAware readOnlyFlag) {
		// A null callback becomes one that always answers true, so a state built without a source
		// reports itself read-only.
		this.readOnlyFlag = readOnlyFlag == null ? () -> true : readOnlyFlag;
	}

	public DocsViewState(boolean readOnlyFlag) {
		// The boolean is captured once; only setEditable can change the answer afterwards.
		this.readOnlyFlag = () -> readOnlyFlag;
	}

	@Override
	public boolean isReadOnly() {
		// Delegates on every call, so the answer follows whatever callback is current.
		return readOnlyFlag.isReadOnly();
	}

	public void setRefresh(boolean refresh) {
		setFeature(DocFeature.COLLECTION_REFRESH, refresh);
	}

	/**
	 * The column (table view) or field the state was built for; empty when none is focused.
	 */
	public Optional getSelectedField() {
		// Optional.ofNullable maps the null default, or an explicit null from setSelectedField, to
		// Optional.empty().
		return Optional.ofNullable(selectedField);
	}

	public void setSelectedField(Object selectedField) {
		this.selectedField = selectedField;
	}

	/**
	 * Alias of setRefresh; both toggle COLLECTION_REFRESH.
	 */
	public void setRefreshable(boolean refreshable) {
		setRefresh(refreshable);
	}

	/**
	 * Replaces the read-only flag with a fixed one, so the modifying features follow it from now on.
	 */
	public void setEditable(boolean editable) {
		// Captures editable by value and drops the previous callback, so a source given to the
		// constructor no longer affects this state; setEditable(true) makes isReadOnly() return
		// false from now on.
		this.readOnlyFlag = () -> !editable;
	}

	public Optional getEmbeddedFieldsMode() {
		// Reads the raw set, so read-only masking does not apply; since only setEmbeddedFieldsMode
		// adds these flags and it keeps at most one, the result is empty or that single mode.
		return Sets.intersection(features, embeddedFieldFeatures).stream().findFirst();
	}

	public void setEmbeddedFieldsMode(DocFeature mode) {
		// Clears first, so null leaves no mode set, and an invalid mode throws only after the old
		// mode has already been removed.
		features.removeAll(embeddedFieldFeatures);
		if (mode == null) {
			return;
		}
		// Any DocFeature other than the two embedded-field flags is rejected, e.g. COLLECTION_FIND
		// throws IllegalArgumentException.
		if (!embeddedFieldFeatures.contains(mode)) {
			throw new IllegalArgumentException();
		}
		features.add(mode);
	}

	/** Same as {@link #isAddDoc()}. */
	public boolean isDocumentInsertable() {
		return isAddDoc();
	}

	/** Same as {@link #isEditJson()}. */
	public boolean isDocumentModifiable() {
		return isEditJson();
	}

	/** Same as {@link #isEditValue()}. */
	public boolean isFieldEditable() {
		return isEditValue();
	}

	/**
	 * Masked while not editable; COLLECTION_ADD_DOC is a default, so an editable new state answers
	 * true without any setter call.
	 */
	public boolean isAddDoc() {
		return getFeatures().contains(DocFeature.COLLECTION_ADD_DOC);
	}

	public void setAddDoc(boolean addDoc) {
		setFeature(DocFeature.COLLECTION_ADD_DOC, addDoc);
	}

	/**
	 * COLLECTION_REFRESH_DOC is not masked, so this follows the flag alone even when read-only; it
	 * starts off.
	 */
	public boolean isRefreshDoc() {
		return getFeatures().contains(DocFeature.COLLECTION_REFRESH_DOC);
	}

	public void setRefreshDoc(boolean refreshDoc) {
		setFeature(DocFeature.COLLECTION_REFRESH_DOC, refreshDoc);
	}

	/**
	 * Masked while not editable and off by default, so it needs both setEditJson(true) and
	 * isEditable() true.
	 */
	public boolean isEditJson() {
		return getFeatures().contains(DocFeature.COLLECTION_EDIT_JSON);
	}

	public void setEditJson(boolean editJson) {
		setFeature(DocFeature.COLLECTION_EDIT_JSON, editJson);
	}

	/**
	 * Not in the masked set, so viewing JSON stays reported in read-only states.
	 */
	public boolean isViewJson() {
		return getFeatures().contains(DocFeature.COLLECTION_VIEW_JSON);
	}

	public void setViewJson(boolean viewJson) {
		setFeature(DocFeature.COLLECTION_VIEW_JSON, viewJson);
	}

	/**
	 * Masked while not editable; stays false until setDeleteDoc(true).
	 */
	public boolean isDeleteDoc() {
		return getFeatures().contains(DocFeature.COLLECTION_DELETE_DOC);
	}

	public void setDeleteDoc(boolean deleteDoc) {
		setFeature(DocFeature.COLLECTION_DELETE_DOC, deleteDoc);
	}

	/**
	 * The add-key, add-column, add-element, remove-field, remove-element and remove-multiple flags
	 * that follow are all masked while not editable and all start off.
	 */
	public boolean isAddKey() {
		return getFeatures().contains(DocFeature.COLLECTION_ADD_KEY);
	}

	public void setAddKey(boolean addKey) {
		setFeature(DocFeature.COLLECTION_ADD_KEY, addKey);
	}

	public boolean isAddColumn() {
		return getFeatures().contains(DocFeature.COLLECTION_ADD_COLUMN);
	}

	public void setAddColumn(boolean addColumn) {
		setFeature(DocFeature.COLLECTION_ADD_COLUMN, addColumn);
	}

	public boolean isAddElement() {
		return getFeatures().contains(DocFeature.COLLECTION_ADD_ELEMENT);
	}

	public void setAddElement(boolean addElement) {
		setFeature(DocFeature.COLLECTION_ADD_ELEMENT, addElement);
	}

	public boolean isRemoveField() {
		return getFeatures().contains(DocFeature.COLLECTION_REMOVE_FIELD);
	}

	public void setRemoveField(boolean removeField) {
		setFeature(DocFeature.COLLECTION_REMOVE_FIELD, removeField);
	}

	public boolean isRemoveElement() {
		return getFeatures().contains(DocFeature.COLLECTION_REMOVE_ELEMENT);
	}

	public void setRemoveElement(boolean removeElement) {
		setFeature(DocFeature.COLLECTION_REMOVE_ELEMENT, removeElement);
	}

	public boolean isRemoveMultiple() {
		return getFeatures().contains(DocFeature.COLLECTION_REMOVE_MULTIPLE);
	}

	public void setRemoveMultiple(boolean removeMultiple) {
		setFeature(DocFeature.COLLECTION_REMOVE_MULTIPLE, removeMultiple);
	}

	/**
	 * Not masked; like every SYNC_* flag here, it is reported whatever isEditable() says, and it
	 * starts off.
	 */
	public boolean isSyncAdditionalElementsToTarget() {
		return getFeatures().contains(DocFeature.SYNC_ADDITIONAL_ELEMENTS_TO_TARGET);
	}

	public void setSyncAdditionalElementsToTarget(boolean removeMultiple) {
		setFeature(DocFeature.SYNC_ADDITIONAL_ELEMENTS_TO_TARGET, removeMultiple);
	}

	/**
	 * Rename-key, edit-value and add-new-value are masked while not editable and start off;
	 * edit-value also backs isFieldEditable().
	 */
	public boolean isRenameKey() {
		return getFeatures().contains(DocFeature.COLLECTION_RENAME_KEY);
	}

	public void setRenameKey(boolean renameKey) {
		setFeature(DocFeature.COLLECTION_RENAME_KEY, renameKey);
	}

	public boolean isEditValue() {
		return getFeatures().contains(DocFeature.COLLECTION_EDIT_VALUE);
	}

	public void setEditValue(boolean editValue) {
		setFeature(DocFeature.COLLECTION_EDIT_VALUE, editValue);
	}

	public boolean isAddNewValue() {
		return getFeatures().contains(DocFeature.COLLECTION_ADD_NEW_VALUE);
	}

	public void setAddNewValue(boolean addNewValue) {
		setFeature(DocFeature.COLLECTION_ADD_NEW_VALUE, addNewValue);
	}

	/**
	 * The step-into, step-out, copy, find and export flags that follow are not masked and start
	 * off, so they depend only on their setters.
	 */
	public boolean isStepInto() {
		return getFeatures().contains(DocFeature.COLLECTION_STEP_INTO);
	}

	public void setStepInto(boolean stepInto) {
		setFeature(DocFeature.COLLECTION_STEP_INTO, stepInto);
	}

	public boolean isStepIntoIndividually() {
		return getFeatures().contains(DocFeature.COLLECTION_STEP_INTO_INDIVIDUALLY);
	}

	public void setStepIntoIndividually(boolean stepInto) {
		setFeature(DocFeature.COLLECTION_STEP_INTO_INDIVIDUALLY, stepInto);
	}

	public boolean isStepOut() {
		return getFeatures().contains(DocFeature.COLLECTION_STEP_OUT);
	}

	public void setStepOut(boolean stepOut) {
		setFeature(DocFeature.COLLECTION_STEP_OUT, stepOut);
	}

	public boolean isCopyDoc() {
		return getFeatures().contains(DocFeature.COLLECTION_COPY_DOC);
	}

	public void setCopyDoc(boolean copyDoc) {
		setFeature(DocFeature.COLLECTION_COPY_DOC, copyDoc);
	}

	public boolean isCopyDocCsv() {
		return getFeatures().contains(DocFeature.COLLECTION_COPY_DOC_CSV);
	}

	public void setCopyDocCsv(boolean copyDocCsv) {
		setFeature(DocFeature.COLLECTION_COPY_DOC_CSV, copyDocCsv);
	}

	public boolean isCopyMultipleDocs() {
		return getFeatures().contains(DocFeature.COLLECTION_COPY_MULTIPLE_DOCS);
	}

	public void setCopyMultipleDocs(boolean copyMultipleDocs) {
		setFeature(DocFeature.COLLECTION_COPY_MULTIPLE_DOCS, copyMultipleDocs);
	}

	public boolean isCopyMultipleDocsCsv() {
		return getFeatures().contains(DocFeature.COLLECTION_COPY_MULTIPLE_DOCS_CSV);
	}

	public void setCopyMultipleDocsCsv(boolean copyMultipleDocsCsv) {
		setFeature(DocFeature.COLLECTION_COPY_MULTIPLE_DOCS_CSV, copyMultipleDocsCsv);
	}

	public boolean isCopyValue() {
		return getFeatures().contains(DocFeature.COLLECTION_COPY_VALUE);
	}

	public void setCopyValue(boolean copyValue) {
		setFeature(DocFeature.COLLECTION_COPY_VALUE, copyValue);
	}

	public boolean isCopyMultipleValues() {
		return getFeatures().contains(DocFeature.COLLECTION_COPY_MULTIPLE_VALUES);
	}

	public void setCopyMultipleValues(boolean copyMultipleValues) {
		setFeature(DocFeature.COLLECTION_COPY_MULTIPLE_VALUES, copyMultipleValues);
	}

	public boolean isFind() {
		return getFeatures().contains(DocFeature.COLLECTION_FIND);
	}

	public void setFind(boolean find) {
		setFeature(DocFeature.COLLECTION_FIND, find);
	}

	public boolean isExportDocs() {
		return getFeatures().contains(DocFeature.COLLECTION_EXPORT_DOCS);
	}

	public void setExportDocs(boolean exportDocs) {
		setFeature(DocFeature.COLLECTION_EXPORT_DOCS, exportDocs);
	}

	/**
	 * Masked while not editable but on by default, so with no setImport(false) call it is true
	 * exactly when isEditable() is true.
	 */
	public boolean isImport() {
		return getFeatures().contains(DocFeature.COLLECTION_IMPORT);
	}

	public void setImport(boolean importDocs) {
		setFeature(DocFeature.COLLECTION_IMPORT, importDocs);
	}

	/**
	 * Follow-id, binary-field, expand, expand-recursive and collapse are not masked and start off.
	 */
	public boolean isFollowId() {
		return getFeatures().contains(DocFeature.COLLECTION_FOLLOW_ID);
	}

	public void setFollowId(boolean followId) {
		setFeature(DocFeature.COLLECTION_FOLLOW_ID, followId);
	}

	public boolean isBinaryField() {
		return getFeatures().contains(DocFeature.COLLECTION_BINARY_FIELD);
	}

	public void setBinaryField(boolean binaryField) {
		setFeature(DocFeature.COLLECTION_BINARY_FIELD, binaryField);
	}

	public boolean isExpand() {
		return getFeatures().contains(DocFeature.EXPAND);
	}

	public void setExpand(boolean expand) {
		setFeature(DocFeature.EXPAND, expand);
	}

	public boolean isExpandRecursive() {
		return getFeatures().contains(DocFeature.EXPAND_RECURSIVE);
	}

	public void setExpandRecursive(boolean expand) {
		setFeature(DocFeature.EXPAND_RECURSIVE, expand);
	}

	public boolean isCollapse() {
		return getFeatures().contains(DocFeature.COLLAPSE);
	}

	public void setCollapse(boolean collapse) {
		setFeature(DocFeature.COLLAPSE, collapse);
	}

	/**
	 * None of the SYNC_* flags from here on are masked, so every sync direction is reported even
	 * while read-only; all start off.
	 */
	public boolean isSyncDocumentToTarget() {
		return getFeatures().contains(DocFeature.SYNC_DOCUMENT_TO_TARGET);
	}

	public void setSyncDocumentToTarget(boolean collapse) {
		setFeature(DocFeature.SYNC_DOCUMENT_TO_TARGET, collapse);
	}

	public boolean isSyncDocumentFromTarget() {
		return getFeatures().contains(DocFeature.SYNC_DOCUMENT_FROM_TARGET);
	}

	public void setSyncDocumentFromTarget(boolean collapse) {
		setFeature(DocFeature.SYNC_DOCUMENT_FROM_TARGET, collapse);
	}

	public boolean isSyncDocumentToSource() {
		return getFeatures().contains(DocFeature.SYNC_DOCUMENT_TO_SOURCE);
	}

	public void setSyncDocumentToSource(boolean collapse) {
		setFeature(DocFeature.SYNC_DOCUMENT_TO_SOURCE, collapse);
	}

	public boolean isSyncDocumentFromSource() {
		return getFeatures().contains(DocFeature.SYNC_DOCUMENT_FROM_SOURCE);
	}

	public void setSyncDocumentFromSource(boolean collapse) {
		setFeature(DocFeature.SYNC_DOCUMENT_FROM_SOURCE, collapse);
	}

	public boolean isSyncFieldToTarget() {
		return getFeatures().contains(DocFeature.SYNC_FIELD_TO_TARGET);
	}

	public void setSyncFieldToTarget(boolean collapse) {
		setFeature(DocFeature.SYNC_FIELD_TO_TARGET, collapse);
	}

	public boolean isSyncFieldFromTarget() {
		return getFeatures().contains(DocFeature.SYNC_FIELD_FROM_TARGET);
	}

	public void setSyncFieldFromTarget(boolean collapse) {
		setFeature(DocFeature.SYNC_FIELD_FROM_TARGET, collapse);
	}

	public boolean isSyncFieldToSource() {
		return getFeatures().contains(DocFeature.SYNC_FIELD_TO_SOURCE);
	}

	public void setSyncFieldToSource(boolean collapse) {
		setFeature(DocFeature.SYNC_FIELD_TO_SOURCE, collapse);
	}

	public boolean isSyncFieldFromSource() {
		return getFeatures().contains(DocFeature.SYNC_FIELD_FROM_SOURCE);
	}

	public void setSyncFieldFromSource(boolean collapse) {
		setFeature(DocFeature.SYNC_FIELD_FROM_SOURCE, collapse);
	}

	public boolean isSyncAdditionalElementsFromTarget() {
		return getFeatures().contains(DocFeature.SYNC_ADDITIONAL_ELEMENTS_FROM_TARGET);
	}

	public void setSyncAdditionalElementsFromTarget(boolean collapse) {
		setFeature(DocFeature.SYNC_ADDITIONAL_ELEMENTS_FROM_TARGET, collapse);
	}

	public boolean isSyncAdditionalElementsToSource() {
		return getFeatures().contains(DocFeature.SYNC_ADDITIONAL_ELEMENTS_TO_SOURCE);
	}

	public void setSyncAdditionalElementsToSource(boolean collapse) {
		setFeature(DocFeature.SYNC_ADDITIONAL_ELEMENTS_TO_SOURCE, collapse);
	}

	public boolean isSyncAdditionalElementsFromSource() {
		return getFeatures().contains(DocFeature.SYNC_ADDITIONAL_ELEMENTS_FROM_SOURCE);
	}

	public void setSyncAdditionalElementsFromSource(boolean collapse) {
		setFeature(DocFeature.SYNC_ADDITIONAL_ELEMENTS_FROM_SOURCE, collapse);
	}

	public boolean isSyncSelectedToTarget() {
		return getFeatures().contains(DocFeature.SYNC_SELECTED_TO_TARGET);
	}

	public void setSyncSelectedToTarget(boolean collapse) {
		setFeature(DocFeature.SYNC_SELECTED_TO_TARGET, collapse);
	}

	public boolean isSyncSelectedToSource() {
		return getFeatures().contains(DocFeature.SYNC_SELECTED_TO_SOURCE);
	}

	public void setSyncSelectedToSource(boolean collapse) {
		setFeature(DocFeature.SYNC_SELECTED_TO_SOURCE, collapse);
	}

	/**
	 * Masked while not editable and on by default, the same as isImport().
	 */
	public boolean isUpdateRemoveDialog() {
		return getFeatures().contains(DocFeature.UPDATE_REMOVE_DIALOG);
	}

	public void setUpdateRemoveDialog(boolean collapse) {
		setFeature(DocFeature.UPDATE_REMOVE_DIALOG, collapse);
	}

	/**
	 * Also masked and on by default; import, update-remove dialog and paste appear both in the
	 * default set and in the mask.
	 */
	public boolean isPasteDocument() {
		return getFeatures().contains(DocFeature.PASTE_DOCUMENT);
	}

	public void setPasteDocument(boolean collapse) {
		setFeature(DocFeature.PASTE_DOCUMENT, collapse);
	}

	/**
	 * Adding a flag already present or removing an absent one leaves the set unchanged, so setters
	 * are idempotent. Writes go to the raw set and masking happens only when getFeatures() is
	 * read, so a flag set while read-only shows once the state becomes editable.
	 */
	private void setFeature(DocFeature feature, boolean enable) {
		if (enable) {
			features.add(feature);
		} else {
			features.remove(feature);
		}
	}

}
