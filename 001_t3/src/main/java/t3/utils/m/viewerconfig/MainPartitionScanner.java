/*
 * Partition scanner whose rules are exactly the base-class defaults: the union with an empty list
 * copies them in the same order before they are set.
 */
package t3.utils.m.viewerconfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.ListUtils;
import org.eclipse.jface.text.rules.IPredicateRule;

import t3.utils.editor.PartitionScanner;

public class MainPartitionScanner extends PartitionScanner {
	public MainPartitionScanner() {
		List<IPredicateRule> shellRules = getDefaultRules();

		List<IPredicateRule> allRules = new ArrayList<>(ListUtils.union(shellRules, new ArrayList<>()));
		IPredicateRule[] rules = allRules.stream().toArray(IPredicateRule[]::new);

		setPredicateRules(rules);
	}
}
