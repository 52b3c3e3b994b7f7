/*
 * Holds an integer random factor, 100 by default, and stores it in a map under randomFactor.
 * Loading keeps the current value when the key is absent and expects an Integer there.
 */
package t3.eldanex.fieldtree;

import java.util.Map;

public class RandomFactorOption implements MapSerializable
{
  int randomFactor = 100;

  public int getRandomFactor()
  {
    return randomFactor;
  }

  public RandomFactorOption setRandomFactor(int randomFactor)
  {
    this.randomFactor = randomFactor;
    return this;
  }

  @Override
  public void saveToMap(Map map)
  {
    map.put("randomFactor",getRandomFactor());
  }

  @Override
  public void loadFromMap(Map map)
  {
    Object randomObj= map.get("randomFactor");
    if(randomObj!=null)
    {
      setRandomFactor((Integer) randomObj);
    }
  }
}
