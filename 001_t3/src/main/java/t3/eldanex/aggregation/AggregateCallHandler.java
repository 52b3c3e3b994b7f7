/*
 * Turns aggregate calls found in a parsed script into requests on the parent parser. visitCall
 * skips db.runCommand calls, resolves the target collection and accepts three argument shapes: no
 * arguments, an array of stage objects with an optional options object, or a run of stage objects.
 * Each stage becomes a triple of operator key, normalized body text and enabled flag. Disabled
 * stages read from a script variable are spliced into that list before parent.addRequest receives
 * it. Any exception raised while handling one call is wrapped in an AggregationParseException and
 * passed to parent.addError, so the other calls are still visited.
 */
package t3.eldanex.aggregation;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.antlr.v4.runtime.ParserRuleContext;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.tuple.Triple;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.CollationOptionsComposite;
import t3.utils.TextUtils;
import t3.utils.bson2.parser.tree.ArrayLiteral;
import t3.utils.bson2.parser.tree.CallNode;
import t3.utils.bson2.parser.tree.LiteralExpression;
import t3.utils.bson2.parser.tree.ObjectLiteral;
import t3.utils.bson2.parser.tree.ParseTreeUtils;
import t3.utils.bson2.parser.tree.PropertyEntry;
import t3.utils.bson2.script.parser.StatementVisitorBase;

public class AggregateCallHandler extends StatementVisitorBase {
  final AggregationScriptParser parent;
  
  AggregateCallHandler(AggregationScriptParser parent) {
    super(parent.script);
    this.parent = parent; 
  }
  
  @Override protected void visitCall(CallNode node) {
    if(node.callee().getText().equals("db.runCommand")) {
      Logger.warn("found a db.runCommand call(.) ignoring...");
      return;
    } 
    // A null result from collectionOf becomes empty here, and an empty name ends the visit without
    // recording an error.
    String collection = TextUtils.orEmpty(collectionOf(node, "aggregate"));
    if(collection.isEmpty()) return;

    try {
      // Arguments are unwrapped before the instanceof tests below, so those tests see the inner
      // literal node.
      List<ParserRuleContext> args = ParseTreeUtils.arguments(node).stream()
          .map(this::unwrap).collect(Collectors.toList());
      
      List<ObjectLiteral> stages = null;
      Map<?, ?> options = Collections.emptyMap();
      
      if(args.isEmpty()) {
        Logger.debug("empty aggregate command");
        stages = Collections.emptyList();
      }
      else if(args.get(0) instanceof ArrayLiteral) {
        Logger.debug("db.{0}.aggregate( [array], <possible options>)", collection);
        if(args.size() > 1) {
          try {
            // Options are decoded and their collation is checked before any stage is parsed, so
            // collation errors are recorded even if stage parsing fails later.
            options = decodeMap(objectToMap((ObjectLiteral) args.get(1)));
            checkCollationOptions(options, collection);
            Logger.debug("aggregate options found");
          } catch(ClassCastException e) {
            throw new IllegalArgumentException(
                "2nd argument (options) should be an object literal", e);
          }
        }
        
        // A non-object element makes the cast inside the stream throw ClassCastException during
        // collect, which is caught just below.
        List<ParserRuleContext> stagesExpr = ParseTreeUtils.elements((ArrayLiteral) args.get(0)).stream()
            .map(this::unwrap)
            .collect(Collectors.toList());
        try {
          stages = stagesExpr.stream()
              .map(ObjectLiteral.class::cast)
              .collect(Collectors.toList());
        } catch(ClassCastException e) {
          throw new IllegalArgumentException("all stages must be object literals", e);
        }
        // Only the first two arguments are read; any further ones are logged and dropped.
        if(args.size() > 2) {
          Logger.warn("db.{0}.aggregate([stages], {options}, more args): extra args ignored",
              collection);
        }
      }
      else if(args.stream().allMatch(ObjectLiteral.class::isInstance)) {
        Logger.debug("db.{0}.aggregate({stage 1 obj}, {stage 2 obj}...", collection);
        stages = args.stream().map(ObjectLiteral.class::cast).collect(Collectors.toList());
      } else throw new IllegalArgumentException("invalid aggregate call signature, wrong arguments");
      
      if(stages == null) throw new NullPointerException("no stages found");
      
      // Stages written directly in the call are always marked enabled.
      List<Triple<String, String, Boolean>> ds = stages.stream()
          .map(o -> toStage(o, true))
          .collect(Collectors.toList());
      // Disabled stages are inserted before the request is built, so their recorded positions
      // apply to the full list.
      addDisabledStages(ds);

      parent.addRequest(collection, ds, normalizeMap(options));
    } catch(Exception e) {
      parent.addError(new AggregationParseException(parent, collection, e));
    }
  }

  /**
   * Copies entries in their original order. String keys are decoded, nested maps are decoded
   * recursively, and string literal values become plain decoded strings. All other values are kept
   * as they are.
   */
  private Map<?, ?> decodeMap(Map<?, ?> entries) {
    Map<Object, Object> result = new LinkedHashMap<>();
    for(Map.Entry<?, ?> entry : entries.entrySet()) {
      Object key = entry.getKey(), value = entry.getValue();
      if(key instanceof String) key = decodeString((String) key);
      if(value instanceof Map) value = decodeMap((Map<?, ?>) value);
      else if(value instanceof LiteralExpression) {
        LiteralExpression expr = (LiteralExpression) value;
        if(expr.literal().stringLiteral() != null) {
          value = decodeString(expr.literal().stringLiteral().getText());
        }
      }
      result.put(key, value);
    }
    return result;
  }

  /**
   * Unescapes only when unquote returned shorter text. For example, a five-character input of a
   * quoted a\nb becomes a\nb, which is then unescaped to a, newline, b. Text that unquote leaves
   * the same length is returned unchanged.
   */
  private String decodeString(String value) {
    final String nkey = unquote(value);
    if(nkey.length() < value.length()) {
      value = StringEscapeUtils.unescapeEcmaScript(nkey);
    } else value = nkey;
    return value;
  }
  
  /**
   * A stage must hold exactly one property. For example, {$match: {a: 1}} gives key $match, the
   * normalized value text {a: 1} and the given flag. Zero or two keys throw IllegalStateException,
   * which visitCall reports as a parse error.
   */
  protected Triple<String, String, Boolean> toStage(ObjectLiteral stage, boolean enabled) {
    List<PropertyEntry> entries = ParseTreeUtils.properties(stage, script);
    if(entries.size() != 1) throw new IllegalStateException("all stages should have exactly one element");
    PropertyEntry o = entries.get(0);
    return Triple.of(
        unquote(o.key),
        AggregationScriptParser.normalizeIndent(o.valueText),
        enabled);
  }
  
  /**
   * Inserts the stages listed in the script's disabled-stages variable, if present,
   * at their recorded positions.
   * @param stages the list of active stages
   */
  protected void addDisabledStages(List<Triple<String, String, Boolean>> stages) {
    // The first variable name in KNOWN_DISABLED_KEYS that findVariable resolves is used, and the
    // rest are not consulted. With none found, the list is left unchanged.
    Optional<ParserRuleContext> first = AggregationScriptParser.KNOWN_DISABLED_KEYS.stream()
        .map(this::findVariable)
        .filter(Objects::nonNull)
        .findAny();
    if(!first.isPresent()) return;
    ParserRuleContext disabled = first.get();
    if(!(disabled instanceof ArrayLiteral)) {
      Logger.debug("{0} is expected to be of type ArrayLiteralExpressionContext but is {1} "
          + "Ignoring...\n{2}",
          "__3tsoftwarelabs_disabled_aggregation_stages", disabled.getClass(),
          ParseTreeUtils.text(disabled, script));
      return;
    }
    // Elements that are not object literals are skipped. Collectors.toMap throws
    // IllegalStateException on a repeated key inside one entry, and that exception reaches
    // visitCall's catch.
    ParseTreeUtils.elements((ArrayLiteral) disabled).stream().map(this::unwrap)
    .filter(ObjectLiteral.class::isInstance).map(ObjectLiteral.class::cast)
    .map(obj -> {
      Map<String, ParserRuleContext> keys = ParseTreeUtils.properties(obj, script)
      .stream().collect(Collectors.toMap(e -> e.key, e -> e.value.expression())); 
      Logger.debug("Parsing disabled stage: {0}", ParseTreeUtils.text(keys.get("source"), script));
      return keys;
    })
    .filter(obj -> obj.containsKey("stage"))
    .filter(obj -> obj.get("source") instanceof ObjectLiteral)
    .forEach(o -> {
      try {
        // The stage number is 1-based and clamped to the list bounds. On a list of 2 stages, stage
        // 3 gives index 2, which appends; stage 0 goes to the front; stage 99 also appends. Each
        // insertion shifts the positions used by later entries.
        int index = Integer.parseInt(ParseTreeUtils.text(o.get("stage"), script)) - 1;
        index = Math.max(index, 0);
        stages.add(Math.min(stages.size(), index),
            toStage((ObjectLiteral) o.get("source"), false));
      } catch(NumberFormatException e) {
        // Only the entry with a non-numeric stage value is skipped; the remaining entries are
        // still inserted.
        Logger.debug("Error while parsing disabled stages, 'index' is not a parsable integer {0}", e);
      }
    });
  }
  
    
  /**
   * Each failed check adds its own error instead of throwing, so several problems in one collation
   * object are all reported.
   */
  private void checkCollationOptions(Map<?, ?> collationOptions, String collection) {
    if(collationOptions.containsKey("collation")) {
      @SuppressWarnings("unchecked")
      HashMap<String, Object> collation = (HashMap<String, Object>) normalizeMap(collationOptions).get("collation");
      
      // Each of these keys, when present, must hold a Boolean.
      Stream.of("normalization", "caseLevel",  "numericOrdering", "backwards")
      .forEach(key -> { 
          if(collation.containsKey(key) && !(collation.get(key) instanceof Boolean)) {
            parent.addError(new AggregationParseException(parent, collection, 
              new IllegalArgumentException("Wrong collation option type for `" + key 
                + "`. Was: " + collation.get(key).getClass().getSimpleName() + ", expected: Boolean.")));
          }
        });

      if(collation.containsKey("locale")) {
        // Quotes are stripped before the locale is looked up among the values of LOCALE_OPTIONS.
        final String locale = CollationOptionsComposite.stripQuotes(collation.get("locale").toString());
        if(!CollationOptionsComposite.LOCALE_OPTIONS.containsValue(locale)) {
          parent.addError(new AggregationParseException(parent, collection, 
            new IllegalArgumentException("Unsupported locale in collation options. ("
                + collation.get("locale"))));
        }
      }

      if(collation.containsKey("strength") && !(collation.get("strength") instanceof Integer)) {
       parent.addError(new AggregationParseException(parent, collection, 
          new IllegalArgumentException("Wrong collation option type. Was: " 
              + collation.get("strength").getClass().getSimpleName()
             + ", expected: Integer.")));
      }

      // The value is compared with equals against upper, lower and off, so any other value,
      // including one of a different type, is reported.
      if(collation.containsKey("caseFirst") 
          && !Stream.of("upper", "lower", "off").anyMatch(collation.get("caseFirst")::equals)) {
       parent.addError(new AggregationParseException(parent, collection, 
          new IllegalArgumentException("Illegal argument for caseFirst collation option. Was: " 
              + collation.get("caseFirst") + ", expected: upper|lower|off.")));
      }
    }
    
  }
  
}
