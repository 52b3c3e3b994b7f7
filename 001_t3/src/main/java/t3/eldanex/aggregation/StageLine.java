/*
 * One line of a stage's specification text, together with the stage it belongs to.
 */
package t3.eldanex.aggregation;

public class StageLine {
   public Stage stage;
   public String text;
   final Stage owner;

   public StageLine(Stage owner, Stage stage, String text) {
      this.owner = owner;
      this.stage = stage;
      this.text = text;
   }
}
