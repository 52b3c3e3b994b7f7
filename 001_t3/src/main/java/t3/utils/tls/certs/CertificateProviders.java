package t3.utils.tls.certs;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.utils.ExceptionFormatter;
import t3.utils.Platform;

/**
 * Factory methods for creating CertificateProvider instances.
 */
public class CertificateProviders {

  /**
   * Returns a {@link CertificateProvider} which gets all the certificates
   * from a list of files. Files must contain PEM encoded X.509 certificates.
   * @param fileNames A list of file names.
   */
  public static CertificateProvider fromFiles(String... fileNames) {
    // List.of throws NullPointerException for a null array or any null file name.
    return fromFileList(List.of(fileNames));
  }

  /**
   * Returns a {@link CertificateProvider} which gets all the certificates
   * from a list of files. Files must contain PEM encoded X.509 certificates.
   * @param fileNames A list of file names.
   */
  public static CertificateProvider fromFileList(List<String> fileNames) {
    // Files are not opened here; they are read again on every getCertificates call.
    final List<CertificateSource> sources =
      fileNames.stream().map(f -> new FileCertificateSource(f)).collect(Collectors.toList());
    return new CompositeCertificateProvider(sources);
  }

  /**
   * Returns a {@link CertificateProvider} which gets all the certificates
   * from a list of files. Files must contain PEM encoded X.509 certificates
   * and must be present on the classpath.
   * @param resourceNames A list of resource names.
   */
  public static CertificateProvider fromResources(String... resourceNames) {
    return fromResourceList(List.of(resourceNames));
  }

  /**
   * Returns a {@link CertificateProvider} which gets all the certificates
   * from a list of files. Files must contain PEM encoded X.509 certificates
   * and must be present on the classpath.
   * @param resourceNames A list of resource names.
   */
  public static CertificateProvider fromResourceList(List<String> resourceNames) {
    final List<CertificateSource> sources =
        resourceNames.stream().map(r -> new ResourceCertificateSource(r)).collect(Collectors.toList());
    return new CompositeCertificateProvider(sources);
  }

  /**
   * Returns a {@link CertificateProvider} which gets the certificates from
   * the default Java trust store and from the OS certificate store.
   * On Mac OS, the Apple keychain store will be used.
   * On Windows, the Windows-ROOT and Windows-MY stores will be used.
   * Elsewhere, the shared PEM bundle file will be used.
   */
  public static CertificateProvider defaultProviders() {
    // Default providers.
    List<CertificateProvider> providers;
    // The Java trust store always comes first, then the platform store.
    if (Platform.isMac()) {
      providers = List.of(
          DefaultTrustStoreProvider.instance,
          MacOsCertificateProvider.INSTANCE);
    } else if (Platform.isWindows()) {
      providers = List.of(
          DefaultTrustStoreProvider.instance,
          WindowsCertificateProvider.INSTANCE);
    } else {
      providers = List.of(
          DefaultTrustStoreProvider.instance,
          LinuxCertificateProvider.INSTANCE);
    }
    // The lambda defers fetching, so every getCertificates call queries all stores again.
    return () -> fetchAll(providers);
  }

  private static List<Certificate> fetchAll(List<CertificateProvider> providers) throws CertificateProviderException {
    List<Certificate> result = new ArrayList<>();
    List<CertificateProviderException> errors = new ArrayList<>();
    // A failing provider does not stop the others from being read.
    for (CertificateProvider provider: providers) {
      try {
        result.addAll(provider.getCertificates());
      } catch (CertificateProviderException ex) {
        Logger.warn(ex);
        errors.add(ex);
      } catch (Exception ex) {
        Logger.warn(ex);
        errors.add(new CertificateProviderException(ExceptionFormatter.format(ex), ex));
      }
    }
    // Errors are thrown only when nothing was found; with no errors and no certificates an empty
    // list is returned.
    if (result.isEmpty() && !errors.isEmpty()) {
      throw combineErrors(errors);
    }
    // Certificate.equals compares encoded forms, so a root present in both the Java and the OS
    // store appears once.
    return result.stream().distinct().collect(Collectors.toList());
  }

  private static CertificateProviderException combineErrors(List<CertificateProviderException> errors) {
    if (errors.isEmpty()) {
      // Callers only pass a non-empty list.
      throw new IllegalArgumentException("No errors");
    }
    if (errors.size() == 1) {
      // A single error is returned as it is, keeping its message and cause.
      return errors.get(0);
    }
    return new CertificateProviderException("no certificates found, multiple errors:\n" + errors.stream().map(e -> e.getMessage()).collect(Collectors.joining("\n\n")));
  }
}
