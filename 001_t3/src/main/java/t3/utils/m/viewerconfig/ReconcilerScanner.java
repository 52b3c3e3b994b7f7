/*
 * Scanner with no rules that returns each scanned range as one token with the given attribute, and
 * keeps a reference to the configuration that created it.
 */
package t3.utils.m.viewerconfig;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.Token;

class ReconcilerScanner extends BufferedRuleBasedScanner {

  final SourceConfiguration owner;

  public ReconcilerScanner(SourceConfiguration owner, TextAttribute t) {
    this.owner = owner;

    setDefaultReturnToken(new Token(t));
  }

}
