/*
 * Walks two parsed document trees side by side, marks differing nodes with DiffStatus flags, links
 * each visited pair as counterparts, and returns whether any difference was found. compare starts
 * the recursion in compareElements, which picks a strategy by node kind. compareObjects matches
 * children by name and compareArrays matches them by index, and both recurse back into
 * compareElements. Byte arrays and regex Patterns get their own checks. Other leaves are compared
 * by name, then optionally by type, then by value, with BsonComparator and the ignore-rules config
 * deciding when plain equality fails.
 */
package t3.compare;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.bson.Document;

import t3.compare.model.ComparisonConfig;
import t3.compare.model.FieldSet;
import t3.utils.bson2.compare.BsonComparator;
import app.utils.document.ArrayValue;
import app.utils.document.CollectionItem;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import app.utils.document.DiffStatus;
import app.utils.document.FieldType;

public class DocumentComparator {

  /**
   * Passed to BsonComparator for leaf values; it is null when the object is built through the
   * boolean-only or no-argument constructors.
   */
  private final ComparisonConfig ignoreRules;
  /**
   * When true, two leaves with equal names but different FieldType count as differing, even if
   * their values would compare equal.
   */
  private final boolean typeSensitive;

  public DocumentComparator(ComparisonConfig config) {
    this(config, false);
  }

  public DocumentComparator(boolean typeSensitive) {
    this(null, typeSensitive);
  }

  public DocumentComparator(ComparisonConfig ignoreRules, boolean typeSensitive) {
    this.ignoreRules = ignoreRules;
    this.typeSensitive = typeSensitive;
  }

  public DocumentComparator() {
    this(false);
  }

  public boolean compare(RootDocument leftRoot, RootDocument rightRoot) {
    // Starts with a fresh FieldSet rather than null, because compareObjects and compareArrays call
    // isIgnored on it without a null check.
    return compare(leftRoot, rightRoot, new FieldSet());
  }

  public boolean compare(RootDocument leftRoot, RootDocument rightRoot, FieldSet ignoredFields) {
    return compareElements(leftRoot, rightRoot, ignoredFields);
  }

  private boolean matchesRule(DocumentField elem, FieldSet ignoredFields) {
    // A null set ignores nothing.
    if (ignoredFields == null) {
      return false;
    }
    return ignoredFields.matches(elem.getRuleKey());
  }

  private boolean compareElements(DocumentField leftRoot, DocumentField rightRoot, FieldSet ignoredFields) {

    boolean differences = false;

    // An ignored node is not compared and yields false, but it still gets its counterpart linked
    // below.
    if (!matchesRule(leftRoot, ignoredFields)) {

      if ((leftRoot instanceof CollectionItem) && (rightRoot instanceof CollectionItem)) {
        differences = compareObjects((CollectionItem) leftRoot, (CollectionItem) rightRoot, ignoredFields);
        if (differences) {
          leftRoot.addStatus(DiffStatus.DIFFERING_SOURCE_SIDE);
          rightRoot.addStatus(DiffStatus.DIFFERING_TARGET_SIDE);
        }
      } else if ((leftRoot instanceof ArrayValue) && (rightRoot instanceof ArrayValue)) {
        differences = compareArrays((ArrayValue) leftRoot, (ArrayValue) rightRoot, ignoredFields);
        if (differences) {
          leftRoot.addStatus(DiffStatus.DIFFERING_SOURCE_SIDE);
          rightRoot.addStatus(DiffStatus.DIFFERING_TARGET_SIDE);
        }
      } else if ((leftRoot.getValue() instanceof byte[]) && (rightRoot.getValue() instanceof byte[])) {
        differences = differBytes((byte[]) leftRoot.getValue(), (byte[]) rightRoot.getValue());
        if (differences) {
          leftRoot.addStatus(DiffStatus.DIFFERING_SOURCE_SIDE);
          rightRoot.addStatus(DiffStatus.DIFFERING_TARGET_SIDE);
        }
      } else if ((leftRoot.getValue() instanceof Pattern) && (rightRoot.getValue() instanceof Pattern)) {
        differences = differPatterns((Pattern) leftRoot.getValue(), (Pattern) rightRoot.getValue());
        if (differences) {
          leftRoot.addStatus(DiffStatus.DIFFERING_SOURCE_SIDE);
          rightRoot.addStatus(DiffStatus.DIFFERING_TARGET_SIDE);
        }
      } else if (Objects.equals(leftRoot.getName(), rightRoot.getName())) {
        FieldType rightType = rightRoot.getFieldType();
        FieldType leftType = leftRoot.getFieldType();
        if (typeSensitive && !leftType.equals(rightType)) {
          differences = true;
          leftRoot.addStatus(DiffStatus.DIFFERING_SOURCE_SIDE);
          rightRoot.addStatus(DiffStatus.DIFFERING_TARGET_SIDE);
        } else if (!Objects.equals(leftRoot.getValue(), rightRoot.getValue())) {
          // Reached only when plain equals fails. Each value is wrapped in a one-field document
          // under its own name, so BsonComparator, given the ignore rules, has the final say.
          differences = !BsonComparator.equalDocuments(
                  new Document(leftRoot.getName(), leftRoot.getValue()),
                  new Document(rightRoot.getName(), rightRoot.getValue()),
                  ignoreRules);
          if (differences) {
            leftRoot.addStatus(DiffStatus.DIFFERING_SOURCE_SIDE);
            rightRoot.addStatus(DiffStatus.DIFFERING_TARGET_SIDE);
          }
        }
      }
    }

    // Linking happens for every visited pair, including ignored and equal ones.
    leftRoot.setCounterpart(rightRoot);
    rightRoot.setCounterpart(leftRoot);

    return differences;
  }

  private boolean compareObjects(CollectionItem leftRoot, CollectionItem rightRoot, FieldSet ignoredFields) {
    
    boolean differences = false;
    // Pairs present on both sides are compared here; the second loop only flags children that are
    // missing from the left.
    for (DocumentField leftChild : (List<DocumentField>) leftRoot.getChildren()) {

      if (ignoredFields.isIgnored(leftChild)) {
        continue;
      }

      DocumentField rightChild = rightRoot.getChild(leftChild.getName());
      if (rightChild == null) {
        leftChild.setStatus(DiffStatus.SOURCE_ONLY_SOURCE_SIDE);
        differences = true;
      } else {
        if (compareElements(leftChild, rightChild, ignoredFields)) {
          differences = true;
        }
      }
    }
    for (DocumentField rightChild : (List<DocumentField>) rightRoot.getChildren()) {

      if (ignoredFields.isIgnored(rightChild)) {
        continue;
      }

      DocumentField leftChild = leftRoot.getChild(rightChild.getName());
      if (leftChild == null) {
        rightChild.setStatus(DiffStatus.TARGET_ONLY_TARGET_SIDE);
        differences = true;
      }
    }
    return differences;
  }

  private boolean compareArrays(ArrayValue leftArray, ArrayValue rightArray, FieldSet ignoredFields) {
    
    // A length mismatch alone counts as a difference, even when every extra element is ignored.
    // Example: with left size 3 and right size 2, left element 2 is marked source-only, the
    // right-tail loop does not run, and indices 0 and 1 are compared pairwise.
    boolean differences = (leftArray.size() != rightArray.size());
    for (int i = rightArray.size(); i < leftArray.size(); i++) {
      DocumentField elementOfLeftArray = leftArray.getElement(i);
      if (ignoredFields.isIgnored(elementOfLeftArray)) {
        continue;
      }
      elementOfLeftArray.setStatus(DiffStatus.SOURCE_ONLY_SOURCE_SIDE);
      differences = true;
    }
    for (int i = leftArray.size(); i < rightArray.size(); i++) {
      DocumentField elementOfRightArray = rightArray.getElement(i);
      if (ignoredFields.isIgnored(elementOfRightArray)) {
        continue;
      }
      elementOfRightArray.setStatus(DiffStatus.TARGET_ONLY_TARGET_SIDE);
      differences = true;
    }
    for (int i = 0; i < Math.min(leftArray.size(), rightArray.size()); i++) {
      DocumentField elementOfLeftArray = leftArray.getElement(i);
      // An index is skipped if the element on either side is ignored.
      if (ignoredFields.isIgnored(elementOfLeftArray)) {
        continue;
      }
      DocumentField elementOfRightArray = rightArray.getElement(i);
      if (ignoredFields.isIgnored(elementOfRightArray)) {
        continue;
      }
      if (compareElements(elementOfLeftArray, elementOfRightArray, ignoredFields)) {
        differences = true;
      }
    }
    return differences;
  }

  private boolean differBytes(byte[] bytes1, byte[] bytes2) {
    return !Arrays.equals(bytes1, bytes2);
  }

  private static boolean differPatterns(Pattern pattern1, Pattern pattern2) {
    // Example: "a" with CASE_INSENSITIVE against "a" with no flags differs on the flags alone.
    return !(pattern1.pattern().equals(pattern2.pattern())) || (pattern1.flags() != pattern2.flags());
  }
}
