/*
 * Holds a UsageReport together with the content string and signature that come with it, and
 * forwards most getters to the wrapped report. equals and hashCode cover all three fields, while
 * sameAs compares only the wrapped reports through UsageReport.sameAs. registerConverters aliases
 * the type and installs SignedUsageReportConverter, which round-trips instances through toMap and
 * fromMap using the keys usageReport, content and signature.
 */
package t3.utils.server3t;

import com.google.common.collect.ImmutableMap;
import com.thoughtworks.xstream.XStream;

import java.time.Instant;
import java.util.Map;
import java.util.Objects;

public final class SignedUsageReport {

  private final UsageReport usageReport;
  private final String content;
  private final String signature;

  public SignedUsageReport(UsageReport usageReport, String content, String signature) {
    this.usageReport = usageReport;
    this.content = content;
    this.signature = signature;
  }
  
  /**
   * Package-private for the converter. A missing key leaves that field null, and an entry of
   * another type fails the cast with ClassCastException.
   */
  static SignedUsageReport fromMap(Map map) {
    return new SignedUsageReport(
        (UsageReport) map.get("usageReport"),
        (String) map.get("content"),
        (String) map.get("signature")
    );
  }

  public Instant getTimestamp() {
    return usageReport.getTimestamp();
  }

  public String getServerId() {
    return usageReport.getServerId();
  }

  public String getInstallationId() {
    return usageReport.getInstallationId();
  }

  public String getIntegrityId() {
    return usageReport.getIntegrityId();
  }

  public String getInitializationId() {
    return usageReport.getInitializationId();
  }

  public String getServerTokenFingerprint() {
    return usageReport.getServerTokenFingerprint();
  }
  
  public String getServerVersion() {
    return usageReport.getServerVersion();
  }

  public String getServerBuildCommit() {
    return usageReport.getServerBuildCommit();
  }
  
  public Instant getServerTokenTimestamp() {
    return usageReport.getServerTokenTimestamp();
  }

  public long getTotalBytes() {
    return usageReport.getTotalBytes();
  }

  public long getQuotaBytes() {
    return usageReport.getQuotaBytes();
  }

  public boolean isQuotaInfinite() {
    return usageReport.isQuotaInfinite();
  }

  /**
   * Unlike equals, this ignores content and signature, so two reports with different signatures
   * can still count as the same.
   */
  public boolean sameAs(SignedUsageReport report) {
    return this.usageReport.sameAs(report.usageReport);
  }

  public String getContent() {
    return content;
  }

  public String getSignature() {
    return signature;
  }

  // equals and hashCode

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SignedUsageReport that = (SignedUsageReport) o;
    return usageReport.equals(that.usageReport) &&
           content.equals(that.content) &&
           signature.equals(that.signature);
  }

  @Override
  public int hashCode() {
    return Objects.hash(usageReport, content, signature);
  }

  @Override
  public String toString() {
    // Prints only the wrapped report, leaving out content and signature.
    return usageReport.toString();
  }

  // serialization

  public static void registerConverters(XStream xStream) {
    // With the alias, XStream writes the element name SignedUsageReport instead of the fully
    // qualified class name.
    xStream.aliasType("SignedUsageReport", SignedUsageReport.class);
    // The converter is built with this stream's mapper, so nested values such as the UsageReport
    // use the same aliases.
    xStream.registerConverter(new SignedUsageReportConverter(xStream.getMapper()));
  }

  /**
   * ImmutableMap.of rejects nulls, so all three fields must be set before marshalling.
   */
  final Map toMap() {
    return ImmutableMap.of(
        "usageReport", usageReport,
        "content", content,
        "signature", signature
    );
  }
}
