/*
 * Wraps a license certificate and its certification path, reads the license terms from the
 * certificate's custom parameters, and checks the chain against trusted roots. verify first has
 * the chain verifier accept the server certificate together with the path certificates. It then
 * requires the subject to carry a 40-hex-digit fingerprint that equals both the CryptoUtils.sha1
 * value of the certificate's public key and the server id parameter. Getters fall back to fixed
 * defaults when a parameter is absent, and isExpired and isRefreshDue compare those values with
 * the current clock. toMap and fromMap carry the two fields under the keys "certificate" and
 * "certificationPath" for ServerLicenseConverter.
 */
package t3.utils.server3t;

import com.google.common.collect.ImmutableMap;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.common.lic2.CertParameter;
import t3.common.lic2.Certificate3T;
import t3.common.lic2.CertificateChainVerifier;
import t3.common.lic2.CryptoUtils;
import t3.utils.time.TimeUtils;

public final class ServerLicense {

  private final Certificate3T certificate;
  /**
   * Raw list; verify casts it to a list of Certificate3T, so other element types fail there.
   */
  private final List certificationPath;

  /**
   * The anchors mean the whole subject name must be exactly this one CN: an extra attribute or
   * uppercase hex digits fail the match.
   */
  private static final Pattern SUBJECT_PATTERN = Pattern.compile(
      "^CN=Server3T (?<publicKeyFingerprint>[0-9a-f]{40})$");

  public ServerLicense(Certificate3T certificate, List certificationPath) {
    this.certificate = certificate;
    this.certificationPath = certificationPath;
  }

  public String getFingerprint() {
    return certificate.getFingerprint();
  }

  public boolean verify(Set trustedRoots) {
    X509Certificate serverCertificate = certificate.getInner();

    // The path certificates and the server certificate go into one set for the verifier, so the
    // server certificate is included even when the path omits it.
    Set chain = new HashSet<>();
    chain.addAll((Collection) ((List<Certificate3T>) certificationPath).stream()
        .map(Certificate3T::getInner)
        .collect(Collectors.toList()));
    chain.add(serverCertificate);

    try {
      // A failed chain check only logs at debug level and returns false, while the subject checks
      // below throw SecurityException, so callers must handle both outcomes.
      CertificateChainVerifier.verifyChain(trustedRoots, chain, serverCertificate);
    } catch (GeneralSecurityException e) {
      Logger.debug(e);
      return false;
    }

    String name = serverCertificate.getSubjectDN().getName();
    Matcher matcher = SUBJECT_PATTERN.matcher(name);
    if (!matcher.matches()) {
      throw new SecurityException("invalid subject");
    }

    String fingerprint = matcher.group("publicKeyFingerprint");
    // Ties the name in the subject to the certificate's own key, so a subject copied onto a
    // different key is rejected.
    if (!fingerprint.equals(CryptoUtils.sha1(serverCertificate.getPublicKey().getEncoded()))) {
      throw new SecurityException("public key mismatch");
    }

    // A missing server id parameter reads as "", which never equals a 40-digit fingerprint, so
    // such a certificate always throws here.
    if (!fingerprint.equals(getServerId())) {
      throw new SecurityException("server id mismatch");
    }

    return true;
  }

  /**
   * A missing timestamp falls back to the epoch, while a malformed one throws from Instant.parse.
   */
  public Instant getTimestamp() {
    return certificate.getCustomParameterAsOptional(CertParameter.TIMESTAMP)
        .map(Instant::parse)
        .orElse(Instant.ofEpochSecond(0));
  }

  public String getLicenseId() {
    return certificate.getCustomParameterAsOptional(CertParameter.LICENSE_ID)
        .orElse("");
  }

  public Instant getTokenExpires() {
    return certificate.getCustomParameterAsOptional(CertParameter.TOKEN_EXPIRES)
        .map(Instant::parse)
        .orElse(Instant.ofEpochSecond(0));
  }

  public String getServerId() {
    return certificate.getCustomParameterAsOptional(CertParameter.SERVER_3T_ID)
        .orElse("");
  }

  /**
   * An absent quota reads as 0, and Long.MAX_VALUE is the marker that isQuotaInfinite tests for.
   */
  public long getQuotaBytes() {
    return certificate.getCustomParameterAsOptional(CertParameter.SERVER_3T_QUOTA_BYTES)
        .map(Long::parseLong)
        .orElse(0L);
  }

  public boolean isQuotaInfinite() {
    return getQuotaBytes() == Long.MAX_VALUE;
  }

  /**
   * An absent usage value reads as Long.MAX_VALUE, the opposite default to the quota.
   */
  public long getTotalBytes() {
    return certificate.getCustomParameterAsOptional(CertParameter.SERVER_3T_USAGE_BYTES)
        .map(Long::parseLong)
        .orElse(Long.MAX_VALUE);
  }

  /**
   * An absent quota expiry defaults to 1970-01-01, so isExpired reports such a license as expired.
   */
  private LocalDate getQuotaExpires() {
    return certificate.getCustomParameterAsOptional(CertParameter.SERVER_3T_QUOTA_EXPIRES)
        .map(LocalDate::parse)
        .orElse(LocalDate.of(1970, 1, 1));
  }

  private Instant getRefreshAfter() {
    return certificate.getCustomParameterAsOptional(CertParameter.REFRESH_AFTER)
        .map(Instant::parse)
        .orElse(Instant.ofEpochSecond(0));
  }

  /**
   * parseUnsignedInt rejects a leading minus sign, and an absent value allows 1 core.
   */
  public int getMaxCores() {
    return certificate.getCustomParameterAsOptional(CertParameter.SERVER_3T_MAX_CORES)
        .map(Integer::parseUnsignedInt)
        .orElse(1);
  }

  public boolean isExpired() {
    // On the quota expiry date itself isAfter is false, so the license stays valid through that
    // whole UTC day and expires on the next one.
    return Instant.now().isAfter(getTokenExpires()) || LocalDate.now(java.time.ZoneOffset.UTC).isAfter(getQuotaExpires());
  }

  /**
   * With no refresh parameter the epoch default is always in the past, so a refresh is always due.
   */
  public boolean isRefreshDue() {
    return Instant.now().isAfter(getRefreshAfter());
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
    ServerLicense that = (ServerLicense) o;
    // Equality covers the certificate and the path list, not the values parsed from them.
    return certificate.equals(that.certificate) &&
            certificationPath.equals(that.certificationPath);
  }

  @Override
  public int hashCode() {
    return Objects.hash(certificate, certificationPath);
  }

  @Override
  public String toString() {
    // A quota of Long.MAX_VALUE prints as "infinite" rather than its numeric value.
    return String.format("{ fingerprint = \"%s\", timestamp = %s UTC, expires = %s, " +
            "licenseId = \"%s\", serverId = \"%s\", totalBytes = %d, quotaBytes = %s, " +
            "quotaExpires = %s, cores = %d }",
        getFingerprint(), TimeUtils.format(getTimestamp()), TimeUtils.format(getTokenExpires()),
        getLicenseId(), getServerId(), getTotalBytes(),
        isQuotaInfinite() ? "infinite" : String.valueOf(getQuotaBytes()),
        getQuotaExpires(), getMaxCores());
  }

  // serialization

  static public ServerLicense fromMap(Map map) {
    //noinspection unchecked
    return new ServerLicense(
        (Certificate3T) map.get("certificate"),
        (List) map.get("certificationPath")
    );
  }

  /**
   * ImmutableMap.of rejects null values, so both fields must be set for marshalling to succeed.
   */
  final Map toMap() {
    return ImmutableMap.of(
        "certificate", certificate,
        "certificationPath", certificationPath
    );
  }
}
