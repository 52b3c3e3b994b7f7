/*
 * Certificate source that opens a classpath resource through Guava; a missing name makes
 * Resources.getResource throw, and CompositeCertificateProvider reports that failure under this
 * name.
 */
package t3.utils.tls.certs;

import com.google.common.io.Resources;

import java.io.InputStream;

class ResourceCertificateSource implements CertificateSource {

  final String resourceName;

  ResourceCertificateSource(String resourceName) {
    this.resourceName = resourceName;
  }

  @Override
  public InputStream openStream() throws Exception {
    return Resources.asByteSource(Resources.getResource(this.resourceName)).openStream();
  }

  @Override
  public String toString() {
    return resourceName;
  }
}
