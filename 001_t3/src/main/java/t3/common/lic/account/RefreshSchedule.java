/*
 * Immutable pair of an on/off flag and a Duration, both fixed by the constructor and returned
 * unchanged by the getters.
 */
package t3.common.lic.account;

import java.time.Duration;

public class RefreshSchedule {
    private final boolean enabled;
    private final Duration interval;

    public RefreshSchedule(boolean enabled, Duration interval) {
        this.enabled = enabled;
        this.interval = interval;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public Duration getInterval() {
        return interval;
    }
}
