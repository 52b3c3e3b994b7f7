/*
 * Collects menu entries in sections for MenuUtils.buildMenu: the constructor opens the first
 * section, addItem and addAction append to the current one, and startSection opens a new one.
 * Sections left empty are allowed and skipped when the menu is built.
 */
package t3.eldanex.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Title: MenuBuilder<br>
 * Description: Populates the sequence of menu items for a menu object<br>
 */
public class MenuBuilder {

   final List<List<MenuEntry>> sections = new ArrayList<>();

   private List<MenuEntry> currentSection = new ArrayList<>();

   public MenuBuilder() {
      sections.add(currentSection);
      }

   public void addItem(String text, boolean enabled, Integer accelerator, Runnable action) {
      currentSection.add(new ItemMenuEntry(text, enabled, accelerator, action));
      }

   /**
    * Enabled, with no accelerator.
    */
   public void addItem(String text, Runnable action) {
      addItem(text, true, null, action);
      }

   public void addItem(String text, boolean enabled, Runnable action) {
      addItem(text, enabled, null, action);
      }

   /**
    * The int accelerator is boxed, and the item is enabled.
    */
   public void addItem(String text, int accelerator, Runnable action) {
      addItem(text, true, accelerator, action);
      }

   public void addAction(Consumer<org.eclipse.swt.widgets.Menu> action) {
      currentSection.add(new ConsumerMenuEntry(action));
      }

   public void startSection() {
      currentSection = new ArrayList<>();
      sections.add(currentSection);
      }

   }
