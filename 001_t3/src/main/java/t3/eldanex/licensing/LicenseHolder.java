package t3.eldanex.licensing;

import java.io.Serializable;

import t3.common.license.UserDetails;

/**
 * Any object that is capable of storing a {@link UserDetails} instance.
 */
public interface LicenseHolder extends Serializable {

  /**
   * Retrieves user's stored license, or null if not saved in this object.
   */
  UserDetails getLicense();

  /**
   * Saves user's license in this object.
   */
  void setLicense(UserDetails data);

}
