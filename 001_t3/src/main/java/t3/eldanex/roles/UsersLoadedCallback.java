package t3.eldanex.roles;

import com.google.common.base.Function;

import t3.utils.access.model.UserDirectory;

/**
 * Receives the fetched directory on the UI thread and restores the widgets disabled during
 * loading.
 */
class UsersLoadedCallback implements Function<UserDirectory,Void> {

	final UserManagementTab userTab;
	UsersLoadedCallback(UserManagementTab tab) {
		this.userTab = tab;
	}
	
	// callback
	public Void onLoaded(UserDirectory userAccess) {
		// restore
		userTab.userTree.setEnabled(true);
		userTab.addButton.setEnabled(true);
		// The buttons are briefly enabled here; reloadTree then sets them from the selection.
		userTab.editButton.setEnabled(true);
		userTab.dropButton.setEnabled(true);
		userTab.userDirectory = userAccess;
		// The filter options are rebuilt first, since refreshFilterOptions may reset roleFilter to
		// blank; the tree then loads with the filter the combo shows.
		userTab.refreshFilterOptions();
		userTab.reloadTree();
		return null;
	}

	@Override
	public Void apply(UserDirectory userAccess) {
		return onLoaded(userAccess);
	}
}
