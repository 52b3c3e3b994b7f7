/*
 * Holds one fixed date, starting from DefaultValues.lastModifiedDate, and copies it to and from a
 * map under fixedDate. The saved text is Date.toString(). Loading parses that text with a
 * US-locale pattern of the same shape, using the zone named under timezoneRandomDate when one is
 * present. A parse failure is logged and leaves the date unchanged.
 */
package t3.eldanex.fieldtree;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.pmw.tinylog.Logger;

public class FixedDateOption implements MapSerializable
{
  Date fixedDate= DefaultValues.lastModifiedDate;
  public Date getFixedDate()
  {
    return fixedDate;
  }

  public void setFixedDate(Date fixedDate)
  {
    this.fixedDate= fixedDate;
  }
  @Override
  public void loadFromMap(Map map)
  {
    Object fixedDateObj= map.get("fixedDate") ;
    Object timezoneRandomDateObj= map.get("timezoneRandomDate");
    SimpleDateFormat formatter=new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.US);
    if(timezoneRandomDateObj!=null) {
      formatter.setTimeZone(TimeZone.getTimeZone((String) timezoneRandomDateObj));
    }
    if(fixedDateObj!=null)
    {
      try
      {
        setFixedDate(formatter.parse((String) fixedDateObj));
      } catch (ParseException e)
      {
        Logger.error(e);
      }
    }
  }

  @Override
  public void saveToMap(Map map)
  {
    map.put("fixedDate",getFixedDate().toString());
  }
}
