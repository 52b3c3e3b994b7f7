/*
 * Formats a millisecond duration, rounding by adding half of the last unit shown: 42 gives 42ms,
 * 1234 gives 1.2s, 12499 gives 12s, and 61700 gives 1m02s.
 */
package t3.utils.n.a.labels;

import t3.utils.explain.render.Node;

public abstract class DurationLabel extends TextLabel
{

  protected DurationLabel(Node parent)
  { super(parent);
  }
  
  
  private long duration;

  public void setDuration(long n)
  { duration = n;
    
    String t_;
    
    if (n < 100)
    { t_ = String.format("%dms", n);
    }
    else if (n < 10000)
    { n += 50;
      t_ = String.format("%d.%ds", n/1000, (n % 1000)/100);      
    }
    else if (n < 60000)
    { n += 500;
      t_ = String.format("%ds", n/1000);      
    }
    else
    { n += 500;
      t_ = String.format("%dm%02ds", n/1000/60, ((n/1000) % 60));      
    }
    
    setText(t_);
  }

  protected long getDuration()
  { return duration;
  }

}
