/*
 * Reads the full text of each certificate source, keeps only the lines inside PEM BEGIN/END
 * blocks, and parses those blocks into certificates with Bouncy Castle's X.509 certificate
 * factory. getCertificates() goes through the sources in list order and stops at the first one
 * that fails. If certificates were already collected by then, the failure is logged and the
 * partial list is returned; otherwise it is thrown with the source's toString() appended.
 */
package t3.utils.tls.certs;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.pmw.tinylog.Logger;

import t3.utils.ExceptionFormatter;

/**
 * {@link CertificateProvider} implementation which reads PEM encoded certificates
 * from a list of {@link CertificateSource} objects.
 */
final class CompositeCertificateProvider implements CertificateProvider {

  protected final List<CertificateSource> providers = new ArrayList<>();

  public CompositeCertificateProvider(List<CertificateSource> providers) {
    // The list is copied, so later changes to the caller's list have no effect.
    this.providers.addAll(providers);
  }

  private List<Certificate> readCertificates(CertificateSource source) throws Exception {
    // Read the source file as text.
    String fileAsText;
    try (InputStream rawInput = source.openStream()) {
      // The entire source is read before parsing, and the try-with-resources closes the stream as
      // CertificateSource requires.
      fileAsText = IOUtils.toString(rawInput, StandardCharsets.UTF_8);
    }
    String pemBlock = extractPemBlocks(fileAsText);

	// Read the PEM blocks and convert them to certificates using Bouncy Castle.
	List<Certificate> result = new ArrayList<>();
	try (InputStream pemBlockStream = IOUtils.toInputStream(pemBlock, StandardCharsets.UTF_8)) {
	  BufferedInputStream pemBlockBufferedStream = new BufferedInputStream(pemBlockStream);
	  org.bouncycastle.jcajce.provider.asymmetric.x509.CertificateFactory cf = new org.bouncycastle.jcajce.provider.asymmetric.x509.CertificateFactory();
	  // Parses one certificate per pass until the buffered PEM text is used up; a null result is
	  // skipped rather than added.
	  while (pemBlockBufferedStream.available() > 0) {
	    Certificate cert = cf.engineGenerateCertificate(pemBlockBufferedStream);
	    if (cert != null) {
	      result.add(cert);
	    }
	  }
	}
	return result;
  }

  /**
   * Given the content of a text file, returns the content of the PEM blocks
   * in such file.
   */
  private String extractPemBlocks(String fileAsText) {
    boolean inPemBlock = false;
    List<String> pemLines = new ArrayList<>();
    // Splitting on an optional carriage return handles both LF and CRLF files.
    for (String line: fileAsText.split("\\r?\\n")) {
      if (line.startsWith("-----BEGIN ")) {
        // The flag is set before the add and cleared after it, so both marker lines are kept. For
        // "junk / BEGIN / base64 / END / trailer", the three middle lines are returned.
        inPemBlock = true;
      }
      if (inPemBlock) {
        pemLines.add(line);
      }
      if (line.startsWith("-----END ")) {
        inPemBlock = false;
      }
    }
    return String.join("\n", pemLines);
  }

  @Override
  public List<Certificate> getCertificates() throws CertificateProviderException {
    List<Certificate> certificates = new ArrayList<>();
    try {
      for (CertificateSource provider: providers) {
        try {
          certificates.addAll(readCertificates(provider));
        } catch (Exception ex) {
          // The source's toString() (a path or resource name) is appended so the message shows
          // which source failed.
          throw new CertificateProviderException(
            String.format("%s (%s)", ExceptionFormatter.format(ex), provider.toString()), ex);
        }
      }
    } catch (CertificateProviderException ex) {
      // The first failing source ends the loop; e.g. with sources A (3 certs), B failing and C,
      // the 3 certs from A are returned and C is never read.
      if (certificates.isEmpty()) {
        throw ex;
      }
      Logger.warn(
        ex,
        "Error reading certificates. Will be choked because {0} certificate(s) have already been found",
        certificates.size());
    }
    Logger.debug("Found {0} certificates", certificates.size());
    return certificates;
  }
}
