/*
 * Mutable static defaults that option classes such as FixedValueMask and
 * SubtractPercentageTransformation copy when they are constructed, plus dates and a time zone name
 * captured once when the class is initialised.
 */
package t3.eldanex.fieldtree;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DefaultValues {

    public static int defaultCount = 0;
    public static int defaultIndex = 0;

    public static String defaultSubstitutionValue = "";
    public static String defaultPrefix = "";
    public static String defaultSuffix = "";
    public static double defaultRate = 0.0;

    public static boolean defaultFlagOne = false;
    public static boolean defaultFlagTwo = false;
    public static int defaultOffset = 0;

    public static int defaultPercentageOne = 100;
    public static int defaultPercentageTwo = 100;
    
    public static boolean defaultUseSubtractFixedPercentage = false;
    public static int defaultSubtractRandomPercentageMin = 0;
    public static int defaultSubtractRandomPercentageMax = 100;
    public static int defaultSubtractFixedPercentage = 100;

    public static boolean defaultEnabled = true;

    public static final int MAX_PERCENTAGE = 100;

    /**
     * Must stay declared before expirationDate: static fields initialise in order and
     * oneYearFromNow reads creationDate, so swapping them would hand null to Calendar.setTime.
     */
    public static Date creationDate = currentDate();
    public static Date expirationDate = oneYearFromNow();

    public static String defaultTimeZoneName = TimeZone.getDefault().getDisplayName();

    /**
     * A separate Date taken after the others, so it may differ slightly from creationDate.
     */
    public static Date lastModifiedDate = currentDate();

    private static Date currentDate() {
        return new Date();
    }

    private static Date oneYearFromNow() {
        Calendar c = Calendar.getInstance();
        c.setTime(creationDate);
        c.add(Calendar.YEAR, 1);
        return c.getTime();
    }

}
