/*
 * Holds the title, body and icon path for LicenseDialog. The two factories choose the icon, a
 * green tick for success and an exclamation mark for warning, so callers never pass a path.
 */
package t3.eldanex.licensing;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

class LicenseMessage 
{
    final String image;
    final String title;
    final String message;
    
    public static LicenseMessage success(String title, String message)
    {
        return new LicenseMessage(title, message, IconRegistry.getIconPath(IconKey.LargeTickGreen));
    }

    public static LicenseMessage warning(String title, String message)
    {
        return new LicenseMessage(title, message, IconRegistry.getIconPath(IconKey.LargeExclamation));
    }
    
    /**
     * Private, so every instance is created through success or warning.
     */
    private LicenseMessage(String title, String message, String image)
    {
        this.image = image;
        this.title = title;
        this.message = message;
    }
}
