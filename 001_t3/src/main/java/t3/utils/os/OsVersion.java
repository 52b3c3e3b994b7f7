package t3.utils.os;

/**
 * Interface for the different operating systems
 */
public interface OsVersion {

    /**
     *
     * @return the version string
     */
    String getVersion();

    /**
     *
     * @return displays the operating system info e.g. Windows 10, Ubuntu 18.04, MacOS Big Sur etc
     */
    String getOSInfo();
}
