package t3.eldanex.actions;

import java.util.ArrayList;
import java.util.List;

import t3.utils.TextUtils;
import t3.utils.tree.DatabaseNode;

/**
 * What the connections tree last copied: a database, or collections, system collections, views or
 * GridFS buckets of one database. A new copy replaces the whole buffer.
 */
public class CopyBuffer {

   DatabaseNode database;
   List collections = new ArrayList();
   List systemCollections = new ArrayList();
   List views = new ArrayList();
   List buckets = new ArrayList();

   public boolean hasDatabase() {
      return database != null;
      }

   public boolean hasCollections() {
      return !collections.isEmpty();
      }

   public boolean hasSystemCollections() {
      return !systemCollections.isEmpty();
      }

   public boolean hasViews() {
      return !views.isEmpty();
      }

   public boolean hasBuckets() {
      return !buckets.isEmpty();
      }

   /**
    * True only when all five parts are empty; a database alone already makes the buffer non-empty.
    */
   public boolean isEmpty() {
      return !hasDatabase() && !hasCollections() && !hasSystemCollections() && !hasViews() && !hasBuckets();
      }

   /**
    * Names what would be pasted, for the Paste menu items; empty when nothing is copied.
    */
   @Override
   public String toString() {
      // Checked in this order, so only the first filled kind is named. For example, a database
      // plus two collections reads "Database".
      if (hasDatabase()) {
         return "Database";
         }
      if (hasCollections()) {
         // Passes true only for exactly one item, so one collection and three collections get
         // different labels.
         return TextUtils.pluralize("Collection", collections.size() == 1);
         }
      if (hasSystemCollections()) {
         return TextUtils.pluralize("System Collection", systemCollections.size() == 1);
         }
      if (hasViews()) {
         return TextUtils.pluralize("View", views.size() == 1);
         }
      if (hasBuckets()) {
         return TextUtils.pluralize("GridFS Bucket", buckets.size() == 1);
         }
      return "";
      }
}
