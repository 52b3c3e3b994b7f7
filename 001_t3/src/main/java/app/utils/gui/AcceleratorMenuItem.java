/*
 * Gives menu items a readable shortcut in their label on Windows and Linux, and sets up push items
 * with a selection listener through the two factories. The bare label and the accelerator are kept
 * in fields. Both setText and setAccelerator rebuild the visible label from them, so they can be
 * called in either order. On other platforms the label is left as given and only the native
 * accelerator is set.
 */
package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.Platform;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

/**
 * Menu item that shows its accelerator as part of the item text on Windows and Linux.
 */
public class AcceleratorMenuItem extends MenuItem
{
  public static AcceleratorMenuItem createWithIcon(String labelText, Menu parent, Listener listener)
  {
    AcceleratorMenuItem result = new AcceleratorMenuItem(parent,SWT.PUSH);
    result.setText(labelText);
    result.applyBlankIcon();
    result.addListener(SWT.Selection,listener);
    return result;
  }

  public static AcceleratorMenuItem createPlain(String labelText, Menu parent, Listener listener)
  {
    AcceleratorMenuItem result = new AcceleratorMenuItem(parent,SWT.PUSH);
    result.setText(labelText);
    result.addListener(SWT.Selection,listener);
    return result;
  }

  /**
   * Label without any key suffix. Each rebuild starts from it, so repeated calls never stack
   * suffixes.
   */
  private String text = "";
  /**
   * Zero means no accelerator. setText re-renders the suffix only when this is nonzero.
   */
  private int accelerator = 0;

  public AcceleratorMenuItem(Menu parent, int style)
  {
    super(parent,style);
  }

  public AcceleratorMenuItem(Menu parent, int style, boolean index)
  {
    super(parent,style);
  }

  public AcceleratorMenuItem(Menu parent, int style, int index)
  {
    super(parent,style,index);
  }

  /**
   * SWT throws ERROR_INVALID_SUBCLASS for subclasses of its widgets unless checkSubclass is
   * overridden, so this empty override is what allows the class to exist.
   */
  @Override
  protected void checkSubclass()
  {
    // allow subclass
  }

  /**
   * Sets the blank registry image on every platform except Windows; on Windows the item keeps no
   * image.
   */
  public void applyBlankIcon()
  {
    if(!Platform.isWindows())
    {
      Image icon = IconRegistry.getIcon(IconKey.Blank);
      setImage(icon);
    }
  }

  @Override
  public void setAccelerator(int accelerator)
  {
    // Never forces the native accelerator on Linux, so on Linux an accelerator set this way shows
    // only as text.
    this.applyAcceleratorText(accelerator,false);
  }

  public void applyAcceleratorText(int accelerator, boolean forceOnLinux)
  {
    this.accelerator = accelerator;
    // On Linux the native accelerator is only set when forced; the key text is shown instead.
    if(forceOnLinux || !Platform.isLinux()) super.setAccelerator(accelerator);

    // A zero accelerator returns after the native call and leaves the label as it is.
    if(accelerator == 0) return;
    if(Platform.isWindows() || Platform.isLinux())
    {
      StringBuilder sb = new StringBuilder(text);
      // Windows separates label and key with a tab; Linux appends five spaces and an opening
      // parenthesis. Text "Save" with SWT.CTRL|'S' becomes "Save\tCtrl+S" on Windows and "Save
      // (Ctrl+S)" on Linux.
      if(Platform.isWindows()) sb.append('\t');
      else if(Platform.isLinux()) sb.append("     (");
      
      // Modifiers are always written in the order Ctrl, Shift, Alt, Cmd, whatever order the mask
      // was built in.
      if((accelerator & SWT.CTRL) != 0) sb.append("Ctrl+");
      if((accelerator & SWT.SHIFT) != 0) sb.append("Shift+");
      if((accelerator & SWT.ALT) != 0) sb.append("Alt+");
      if((accelerator & SWT.COMMAND) != 0) sb.append("Cmd+");

      // Keeps the low 16 key bits plus SWT.KEYCODE_BIT (0x1000000) and drops the modifier bits.
      // For example, SWT.CTRL|SWT.F5 leaves code equal to SWT.F5.
      int code = accelerator & (0x100FFFF);
      // Keycode branch: only the listed keys get a name, and any other keycode adds nothing after
      // the modifiers.
      if((code & 0x1000000) != 0)
      {
        if(code == SWT.F1) sb.append("F1");
        else if(code == SWT.F2) sb.append("F2");
        else if(code == SWT.F3) sb.append("F3");
        else if(code == SWT.F4) sb.append("F4");
        else if(code == SWT.F5) sb.append("F5");
        else if(code == SWT.F6) sb.append("F6");
        else if(code == SWT.F7) sb.append("F7");
        else if(code == SWT.F8) sb.append("F8");
        else if(code == SWT.F9) sb.append("F9");
        else if(code == SWT.F10) sb.append("F10");
        else if(code == SWT.F11) sb.append("F11");
        else if(code == SWT.F12) sb.append("F12");
        else if(code == SWT.PAGE_DOWN) sb.append("PgDn");
        else if(code == SWT.PAGE_UP) sb.append("PgUp");
        else if(code == SWT.ARROW_RIGHT) sb.append("Right");
        else if(code == SWT.ARROW_LEFT) sb.append("Left");
      }
      else
      {
        // Character branch: the listed control characters and space get names, and any other key
        // is written as its low byte.
        if(code == SWT.BS)
          sb.append("Backspace");
        else if(code == SWT.DEL)
          sb.append("Del");
        else if(code == SWT.ESC)
          sb.append("Esc");
        else if(code == ' ')
          sb.append("Space");
        else if(code == SWT.TAB)
          sb.append("Tab");
        else if(code == SWT.CR)
          sb.append("Enter");
        else sb.append((char)(code & 0xFF));
      }
      // Closes the parenthesis opened for Linux.
      if(Platform.isLinux()) sb.append(')');
      // Calls super.setText, not this.setText, so the text field keeps the bare label and the
      // rebuild does not loop back into setAccelerator.
      super.setText(sb.toString());
    }
  }

  @Override
  public void setText(String string)
  {
    super.setText(string);
    text = string;
    // Re-applies a stored accelerator so the new label gets its key suffix again.
    if(accelerator != 0) setAccelerator(accelerator);
  }

}
