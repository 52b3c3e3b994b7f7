/*
 * Holds the lower bound, upper bound and time zone name for random dates, and copies them to and
 * from a map. saveToMap writes each bound as Date.toString() together with the zone name.
 * loadFromMap parses the bounds back with a US-locale pattern of that shape, after setting the
 * formatter to the stored zone.
 */
package t3.eldanex.fieldtree;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.pmw.tinylog.Logger;

public class RandomDateOption  implements MapSerializable
{
  Date randomInfDate =DefaultValues.creationDate;
  Date randomSupDate =DefaultValues.expirationDate;
  /**
   * TimeZone.getTimeZone maps an unknown zone name to GMT, so a bad name changes how dates are
   * parsed without raising an error.
   */
  String timezoneRandomDate = DefaultValues.defaultTimeZoneName;

  public Date getRandomInfDate()
  {
    return randomInfDate;
  }

  public void setRandomInfDate(Date randomInfDate)
  {
    this.randomInfDate = randomInfDate;
  }

  public Date getRandomSupDate()
  {
    return randomSupDate;
  }

  public void setRandomSupDate(Date randomSupDate)
  {
    this.randomSupDate = randomSupDate;
  }

  public String getTimezoneRandomDate()
  {
    return timezoneRandomDate;
  }

  public void setTimezoneRandomDate(String timezoneRandomDate)
  {
    this.timezoneRandomDate = timezoneRandomDate;
  }

  @Override
  public void loadFromMap(Map map)
  {
    Object randomInfDateObj= map.get("randomInfDate") ;
    Object randomSupDateObj= map.get("randomSupDate");
    Object timezoneRandomDateObj= map.get("timezoneRandomDate");
    SimpleDateFormat formatter=new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.US);
    if(timezoneRandomDateObj!=null)
    {
      formatter.setTimeZone(TimeZone.getTimeZone((String) timezoneRandomDateObj));
    }
    if(randomInfDateObj!=null)
    {
      // Each bound is parsed separately. A bound that fails to parse is logged and keeps its
      // current value, while the other bound can still load.
      try
      {
        setRandomInfDate(formatter.parse((String) randomInfDateObj));
      } catch (ParseException e)
      {
        Logger.error(e);
      }
    }
    if(randomSupDateObj!=null)
    {
      try
      {
        setRandomSupDate(formatter.parse((String) randomSupDateObj));
      } catch (ParseException e)
      {
        Logger.error(e);
      }
    }
  }

  @Override
  public void saveToMap(Map map)
  {
    map.put("randomInfDate",getRandomInfDate().toString());
    map.put("randomSupDate",getRandomSupDate().toString());
    map.put("timezoneRandomDate",getTimezoneRandomDate());
  }
}
