/*
 * Restriction state for setups with no connection limit. It reports nothing selected, zero counts,
 * no group allowed and no import or export, and ignores every setter. ConnectionManagerDialog
 * therefore skips the limit wizard and all notices. INSTANCE is a shared, stateless singleton.
 */
package app.utils.connman;

import java.util.List;

import t3.common.license.License;

public class NoConnectionLimit extends RestrictionState {
	public static final RestrictionState INSTANCE = new NoConnectionLimit();

	@Override
	public int getSelectedCount() {
		return 0;
	}

	@Override
	public boolean isAllSelected() {
		return false;
	}

	@Override
	public boolean isAnySelected() {
		return false;
	}

	@Override
	public void setRestricted(boolean restricted) {
	}

	@Override
	public boolean isGroupAllowed(ConnectionNode group) {
		return false;
	}

	@Override
	public int countForGroup(ConnectionNode group) {
		return 0;
	}

	@Override
	public boolean canImport() {
		return false;
	}

	@Override
	public boolean canExport() {
		return false;
	}

	@Override
	public void applyLicense(License license) {
	}

	@Override
	public void setConnections(List connections) {
	}
}
