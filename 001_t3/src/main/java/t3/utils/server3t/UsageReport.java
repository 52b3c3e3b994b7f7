/*
 * Immutable, unsigned snapshot of a server's usage: identity strings, version, the server token it
 * holds, and byte totals against a quota. A report is built either from fields, stamped with the
 * current time, or from the flat map that UsageReportConverter reads for XStream. JSON goes
 * through the shared Gson, whose Instant adapter keeps only milliseconds. sign serializes the
 * report, signs those exact bytes, and wraps a re-parsed copy with the base64 payload and
 * signature.
 */
package t3.utils.server3t;

import com.google.common.collect.ImmutableMap;
import com.thoughtworks.xstream.XStream;

import java.security.interfaces.RSAPrivateKey;
import java.time.Instant;
import java.util.Map;
import java.util.Objects;

import t3.common.lic2.CryptoUtils;
import t3.utils.ConnectionConvertible;
import t3.utils.json2.GsonFactory;
import t3.utils.time.NamingUtils;

/**
 * Unsigned usage report of a server.
 */
public final class UsageReport implements ConnectionConvertible {

    /**
     * Holds the creation time, or the value read from the map or JSON.
     */
    private final Instant timestamp;
    private final String serverId;
    private final String installationId;
    private final String integrityId;
    private final String initializationId;
    private final String serverTokenFingerprint;
    private final String serverVersion;
    private final String serverBuildCommit;
    private final Instant serverTokenTimestamp;
    private final long totalBytes;
    /**
     * A quotaBytes of Long.MAX_VALUE means no quota; see isQuotaInfinite.
     */
    private final long quotaBytes;

    public UsageReport(String serverId,
                       String installationId, String integrityId, String initializationId,
                       String serverTokenFingerprint, String serverVersion, String serverBuildCommit, Instant serverTokenTimestamp,
                       long totalBytes, long quotaBytes) {
        // The clock may give sub-millisecond precision that the JSON and map forms drop. A copy
        // made with copy, or with fromMap of toMap, can therefore fail equals while still passing
        // sameAs.
        this.timestamp = Instant.now();
        this.serverId = serverId;
        this.installationId = installationId;
        this.integrityId = integrityId;
        this.initializationId = initializationId;
        this.serverTokenFingerprint = serverTokenFingerprint;
        this.serverVersion = serverVersion;
        this.serverBuildCommit = serverBuildCommit;
        this.serverTokenTimestamp = serverTokenTimestamp;
        this.totalBytes = totalBytes;
        this.quotaBytes = quotaBytes;
    }
    
    /**
     * Every numeric entry must be a Long: casting an Integer to long throws ClassCastException,
     * and a missing entry throws NullPointerException on unboxing.
     */
    public UsageReport(Map map) {
        this.timestamp = Instant.ofEpochMilli((long) map.get("timestamp"));
        this.serverId = (String) map.get("serverId");
        this.installationId = (String) map.get("installationId");
        this.integrityId = (String) map.get("integrityId");
        this.initializationId = (String) map.get("initializationId");
        this.serverTokenFingerprint = (String) map.get("serverTokenFingerprint");
        this.serverVersion = (String) map.get("serverVersion");
        this.serverBuildCommit = (String) map.get("serverBuildCommit");
        this.serverTokenTimestamp = Instant.ofEpochMilli((long) map.get("serverTokenTimestamp"));
        this.totalBytes = (long) map.get("totalBytes");
        this.quotaBytes = (long) map.get("quotaBytes");
    }
    
    public Instant getTimestamp() {
        return timestamp;
    }

    public String getServerId() {
        return serverId;
    }

    public String getInstallationId() {
        return installationId;
    }

    public String getIntegrityId() {
        return integrityId;
    }

    public String getInitializationId() {
        return initializationId;
    }

    public String getServerTokenFingerprint() {
        return serverTokenFingerprint;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public String getServerBuildCommit() {
        return serverBuildCommit;
    }

    public Instant getServerTokenTimestamp() { return serverTokenTimestamp; }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getQuotaBytes() {
        return quotaBytes;
    }

    public boolean isQuotaInfinite() {
        return quotaBytes == Long.MAX_VALUE;
    }

    /** Compares the report contents, ignoring the timestamps and the server token fingerprint. */
    public boolean sameAs(UsageReport that) {
        // This report's string fields must be non-null; a null one throws NullPointerException.
        return this.serverId.equals(that.serverId) &&
            this.installationId.equals(that.installationId) &&
            this.integrityId.equals(that.integrityId) &&
            this.initializationId.equals(that.initializationId) &&
            this.serverVersion.equals(that.serverVersion) &&
            this.serverBuildCommit.equals(that.serverBuildCommit) &&
            this.totalBytes == that.totalBytes &&
            this.quotaBytes == that.quotaBytes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UsageReport that = (UsageReport) o;
        // Unlike sameAs, every field counts here, including both timestamps down to the
        // nanosecond. The string fields must be non-null.
        return Objects.equals(timestamp, that.timestamp) &&
               serverId.equals(that.serverId) &&
               installationId.equals(that.installationId) &&
               integrityId.equals(that.integrityId) &&
               initializationId.equals(that.initializationId) &&
               serverTokenFingerprint.equals(that.serverTokenFingerprint) &&
               serverVersion.equals(that.serverVersion) &&
               serverBuildCommit.equals(that.serverBuildCommit) &&
               Objects.equals(serverTokenTimestamp, that.serverTokenTimestamp) &&
               totalBytes == that.totalBytes &&
               quotaBytes == that.quotaBytes;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, which keeps the equals and hashCode
        // contract.
        return Objects.hash(timestamp, serverId,
            installationId, integrityId, initializationId,
            serverTokenFingerprint, serverVersion, serverBuildCommit, serverTokenTimestamp,
            totalBytes, quotaBytes);
    }

    public static UsageReport parseFromJson(String json) {
        // Gson builds the object without running either constructor, so the timestamp comes from
        // the JSON and not from the clock.
        return GsonFactory.getGson().fromJson(json, UsageReport.class);
    }

    public String serializeToJson() {
        return GsonFactory.getGson().toJson(this);
    }
    
    public UsageReport copy() {
        // Round-trips through JSON, so the copy's timestamps are cut to milliseconds: a nano part
        // of 123456789 becomes 123000000 in the copy.
        return parseFromJson(serializeToJson());
    }

    public SignedUsageReport sign(RSAPrivateKey key) throws Exception {
        String json = serializeToJson();
        // getBytes uses the platform default charset. These same bytes are both signed and
        // base64-encoded, so the signature covers exactly the carried payload.
        byte[] jsonBytes = json.getBytes();
        byte[] signature = CryptoUtils.sign(jsonBytes, key);
        // The wrapped report is parsed from the signed JSON, so its fields, including the
        // millisecond timestamps, match the payload exactly.
        return new SignedUsageReport(parseFromJson(json),
            CryptoUtils.base64(jsonBytes),
            CryptoUtils.base64(signature));
    }

    @Override
    public String toString() {
        // Prints the quota as infinite when it equals Long.MAX_VALUE, and leaves out the
        // installation, integrity and initialization ids.
        return String.format("{ timestamp = %s UTC, serverId = \"%s\", serverTokenFingerprint = \"%s\", serverVersion = \"%s\", serverBuildCommit = \"%s\", serverTokenTimestamp = %s UTC, totalBytes = %d, quotaBytes = %s }",
                NamingUtils.format(getTimestamp()),
                serverId,
                getServerTokenFingerprint(), serverVersion, serverBuildCommit, NamingUtils.format(getServerTokenTimestamp()), totalBytes,
                isQuotaInfinite() ? "infinite" : String.valueOf(quotaBytes));
    }

    /**
     * Must run on an XStream before it reads or writes reports.
     */
    public static void registerConverters(XStream stream) {
        stream.aliasType("UsageReport", UsageReport.class);
        stream.registerConverter(new UsageReportConverter(stream.getMapper()));
    }

    public static UsageReport fromMap(Map map) {
        return new UsageReport(map);
    }

    final Map toMap() {
        // Keys mirror the Map constructor, and instants become epoch milliseconds. The builder
        // rejects null values, so any null string field throws NullPointerException.
        return ImmutableMap.builder()
            .put("timestamp", timestamp.toEpochMilli())
            .put("serverId", serverId)
            .put("installationId", installationId)
            .put("integrityId", integrityId)
            .put("initializationId", initializationId)
            .put("serverTokenFingerprint", serverTokenFingerprint)
            .put("serverVersion", serverVersion)
            .put("serverBuildCommit", serverBuildCommit)
            .put("serverTokenTimestamp", serverTokenTimestamp.toEpochMilli())
            .put("totalBytes", totalBytes)
            .put("quotaBytes", quotaBytes)
            .build();
    }
    
}
