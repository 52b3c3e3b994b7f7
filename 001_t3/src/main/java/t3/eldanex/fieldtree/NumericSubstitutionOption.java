/*
 * Holds one numeric substitution value, starting from DefaultValues.defaultRate, and stores it in
 * a map under numericSubstitutionValue.
 */
package t3.eldanex.fieldtree;

import java.util.Map;

public class NumericSubstitutionOption implements MapSerializable
{
  double numericSubstitutionValue= DefaultValues.defaultRate;

  public double getNumericSubstitutionValue()
  {
    return numericSubstitutionValue;
  }

  public void setNumericSubstitutionValue(double numericSubstitutionValue)
  {
    this.numericSubstitutionValue = numericSubstitutionValue;
  }

  @Override
  public void loadFromMap(Map map)
  {
    Object numericSubstitutionObj= map.get("numericSubstitutionValue");
    if(numericSubstitutionObj!=null)
    {
      // A missing key keeps the current value. A stored value that is not a Double, such as an
      // Integer, throws ClassCastException.
      setNumericSubstitutionValue((Double) numericSubstitutionObj);
    }
  }

  @Override
  public void saveToMap(Map map)
  {
    map.put("numericSubstitutionValue",getNumericSubstitutionValue());
  }
}
