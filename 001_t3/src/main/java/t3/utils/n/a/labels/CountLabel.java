/*
 * Keeps a count and renders it as short text with a K, M or G suffix chosen by its decimal
 * magnitude.
 */
package t3.utils.n.a.labels;

import t3.utils.explain.render.Node;

public abstract class CountLabel extends TextLabel
{
  protected CountLabel(Node parent)
  { super(parent);
  }

  private long count;

  public void setCount(long n)
  { count = n;
    
    String t_;
    
    // For example, 1234 has magnitude 3 and shows 1.2K, while 45678 shows 45K because integer
    // division truncates. 9999 rounds to 10.0K, and a magnitude of 12 or more shows ∞.
    switch(magnitude(n))
    { case 0:
      case 1:
      case 2:
        t_ = String.format("%d", n);
        break;
      case 3:
        t_ = String.format("%.1fK", n/1e3D);
        break;
      case 4:
      case 5:        
        t_ = String.format("%dK", n/1000L);
        break;
      case 6:
        t_ = String.format("%.1fM", n/1e6D);
        break;
      case 7:
      case 8:
        t_ = String.format("%dM", n/1000000L);
        break;
      case 9:
        t_ = String.format("%.1fG", n/1e9D);
        break;
      case 10:
      case 11:
        t_ = String.format("%dG", n/1000000000L);
        break;
      default:
        t_ = "∞";
        break;
      
    }
    
    setText(t_);
  }

  protected long getValue()
  { return count;
  }
  
  /**
   * Zero and negative numbers count as magnitude 0, while 999 gives 2.
   */
  public static int magnitude(long n)
  { return n > 0 ? (int)Math.floor(Math.log10(n)) : 0;
  }
  
}
