/*
 * Holds one aggregation pipeline stage: its one-based number, operator, specification text,
 * enabled and failed-restore flags, and whether the specification is a template. Each setter
 * stores its value and then calls fireStateChanged. setSpecification also splits the text into
 * StageLine objects and clears the template flag, so that flag has to be set after the
 * specification. toRecord writes the fields under the same keys the record constructor reads back,
 * which is how stages make the round trip through saved state.
 */
package t3.eldanex.aggregation;

import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.List;

import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

public final class Stage implements ArchiveImportPage {
   /**
    * One-based: getIndex and toIndex subtract one, so stage 1 is list index 0.
    */
   public int stageNum;
   private String operator;
   private boolean enabled;
   private boolean failedRestore;
   private String specification;
   /**
    * Rebuilt by every setSpecification call, with one StageLine per line of the trimmed text.
    */
   private List lines;
   private boolean specificationTemplate;
   private static final String TYPE = "StageEntry";

   /**
    * The only factory that calls initialize after construction.
    */
   public static Stage create(int stageNum, String operator, String specification, boolean specificationTemplate, boolean enabled, boolean failedRestore) {
      Stage stage = new Stage(stageNum, operator, specification, specificationTemplate, enabled, failedRestore);
      stage.initialize();
      return stage;
   }

   /**
    * A null specification becomes the empty string, because setSpecification trims its argument
    * and would throw on null. The template flag is set last because setSpecification clears it.
    */
   private Stage(int stageNum, String operator, String specification, boolean specificationTemplate, boolean enabled, boolean failedRestore) {
      this.stageNum = stageNum;
      this.operator = operator;
      this.failedRestore = failedRestore;
      this.enabled = enabled;
      if (specification == null) {
         this.setSpecification("");
      } else {
         this.setSpecification(specification);
      }

      this.setSpecificationTemplate(specificationTemplate);
   }

   public Stage(int stageNum, String operator, String specification, boolean specificationTemplate) {
      this(stageNum, operator, specification, specificationTemplate, true, false);
   }

   /**
    * stageNum, enabled and failedRestore are unboxed, so a record missing any of them throws
    * NullPointerException. specificationTemplate is optional: it starts false and is overwritten
    * only when present, with a direct field write that fires no state change.
    */
   Stage(StageRecord record, StateParams env) {
      this((Integer) record.get("stageNum"), (String) record.get("operator"), (String) record.get("specification"), false, (Boolean) record.get("enabled"), (Boolean) record.get("failedRestore"));
      if (record.get("specificationTemplate") != null) {
         this.specificationTemplate = (Boolean) record.get("specificationTemplate");
      }

   }

   /**
    * Stage 3, when disabled, gives "Stage 3 [disabled]" if qualified and "3" if not. The disabled
    * marker appears only in the qualified form.
    */
   public String formatLabel(boolean qualified) {
      StringBuilder label = new StringBuilder();
      if (qualified) {
         label.append("Stage ");
      }

      label.append(this.stageNum);
      if (!this.enabled && qualified) {
         label.append(" [disabled]");
      }

      return label.toString();
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (o != null && this.getClass() == o.getClass()) {
         Stage se = (Stage)o;
         if (this.enabled != se.enabled) {
            return false;
         } else if (this.stageNum != se.stageNum) {
            return false;
         } else {
            if (this.operator != null) {
               if (!this.operator.equals(se.operator)) {
                  return false;
               }
            } else if (se.operator != null) {
               return false;
            }

            return this.specification != null ? this.specification.equals(se.specification) : se.specification == null;
         }
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      int result = this.stageNum;
      result = 31 * result + (this.enabled ? 1 : 0);
      result = 31 * result + (this.operator != null ? this.operator.hashCode() : 0);
      result = 31 * result + (this.specification != null ? this.specification.hashCode() : 0);
      return result;
   }

   @Override
   public String toString() {
      return "StageEntry{stageNum=" + this.stageNum + ", operator='" + this.operator + "', specification='" + this.specification + "'}";
   }

   public String getSpecification() {
      return this.specification;
   }

   /**
    * Trims the text and collapses each run of whitespace, newlines included, into one space. For
    * example, "  {a:\n   1}  " becomes "{a: 1}".
    */
   public String getNormalizedSpecification() {
      return this.specification != null ? this.specification.trim().replaceAll("\\s+", " ") : null;
   }

   /**
    * A null argument throws at trim. Splitting is on \n only, so text with \r\n line ends keeps a
    * \r on each line. An empty specification yields one StageLine holding an empty string.
    */
   public void setSpecification(String specification) {
      this.specification = specification;
      this.lines = new ArrayList();
      this.specificationTemplate = false;
      Splitter.on("\n").split(specification.trim()).forEach(line -> {
         this.lines.add(new StageLine(this, this, line));
      });
      this.fireStateChanged();
   }

   /**
    * Returns the internal list itself. setSpecification replaces that list instead of changing it,
    * so a list obtained earlier goes stale.
    */
   public List<StageLine> getLines() {
      return this.lines;
   }

   public boolean isSpecificationTemplate() {
      return this.specificationTemplate;
   }

   public void setSpecificationTemplate(boolean specificationTemplate) {
      this.specificationTemplate = specificationTemplate;
      this.fireStateChanged();
   }

   public int getStageNum() {
      return this.stageNum;
   }

   public int getIndex() {
      return this.stageNum - 1;
   }

   public static int toIndex(int stageNum) {
      return stageNum - 1;
   }

   public String getOperator() {
      return this.operator;
   }

   public void setOperator(String operator) {
      this.operator = operator;
      this.fireStateChanged();
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
      this.fireStateChanged();
   }

   public boolean isFailedRestore() {
      return this.failedRestore;
   }

   public void setFailedRestore(boolean failedRestore) {
      this.failedRestore = failedRestore;
      this.fireStateChanged();
   }

   /**
    * The keys must match those read by the Stage(StageRecord, StateParams) constructor.
    */
   public StageRecord toRecord() {
      StageRecord record = new StageRecord();
      record.put("stageNum", this.stageNum);
      record.put("operator", this.operator);
      record.put("enabled", this.enabled);
      record.put("specification", this.specification);
      record.put("specificationTemplate", this.specificationTemplate);
      record.put("failedRestore", this.failedRestore);
      return record;
   }

   /**
    * Builds a new record from the current fields on each call.
    */
   @Override
   public State getState() {
      return this.toRecord();
   }
}
