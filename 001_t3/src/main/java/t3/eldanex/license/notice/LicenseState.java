/*
 * Fixed record of a free-access period: the total and remaining days, whether an update granted
 * it, and which version. The two factories differ only in grantedByUpdate, and createTrial leaves
 * updateVersion null.
 */
package t3.eldanex.license.notice;

import t3.utils.connman.version.Connection2;

public class LicenseState {

    final int totalDays;
    final int remainingDays;
    final boolean grantedByUpdate;
    /**
     * Null for trial states; the notice builders read it only when grantedByUpdate is true.
     */
    final Connection2 updateVersion;

    private LicenseState(int totalDays, int remainingDays, boolean isGrantedByUpdate, Connection2 updateVersion) {
        this.totalDays = totalDays;
        this.remainingDays = remainingDays;
        this.grantedByUpdate = isGrantedByUpdate;
        this.updateVersion = updateVersion;
    }

    public static LicenseState createTrial(int totalDays, int remainingDays) {
        return new LicenseState(totalDays, remainingDays, false, null);
    }

    public static LicenseState createUpdated(int totalDays, int remainingDays, Connection2 updateVersion) {
        return new LicenseState(totalDays, remainingDays, true, updateVersion);
    }
}
