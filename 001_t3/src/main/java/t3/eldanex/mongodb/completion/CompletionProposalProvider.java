/*
 * Turns the candidates found by a query analyzer into sorted JFace completion proposals.
 * computeProposals hands the text from the query offset on to the analyzer. createProposals then
 * keeps only candidates whose names match the typed prefix in camel-case fashion, and builds an
 * entry for each with a replacement range, icon, highlighted label, category and score. The
 * comparator orders the entries by category, then score, then label. Icons, colors and stylers are
 * held in static fields that are filled lazily by the first call that asks for icons and are then
 * shared by all instances.
 */
package t3.eldanex.mongodb.completion;

import com.google.common.base.Strings;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.pmw.tinylog.Logger;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.LightIconTheme;
import t3.utils.gui.theming.Theme;
import t3.utils.mongo.schema.CompletionElement;
import t3.utils.mongo.schema.PrefixResult;
import t3.utils.mongo.schema.QueryAnalyzer;
import t3.utils.mongo.schema.ShellMetadataSource;

public class CompletionProposalProvider  {

    /**
     * Set in the constructor and cleared by dispose; setContext, getContext and computeProposals
     * dereference it, so they must not be called after dispose.
     */
    private QueryAnalyzer engine;

    /**
     * Hands the metadata source to the analyzer before any proposals are computed.
     */
    public CompletionProposalProvider(ShellMetadataSource sc, QueryAnalyzer shellEngine)  {
        engine = shellEngine;
        engine.setContext(sc);
    }

    /**
     * A second call does nothing because engine is already null.
     */
    public void dispose()  {
        if (engine != null)  {
            engine.dispose();
            engine = null;
        }
    }

    public void setContext(ShellMetadataSource context) {
        engine.setContext(context);
    }

    public ShellMetadataSource getContext() {
        return engine.getContext();
    }

    /**
     * Loads icons, colors and additional info by default; length is passed on as the cursor
     * position within text.
     */
    public ICompletionProposal[] getCompletionProposals(
            String text,
            int offset,
            int length
    )  {
        return getCompletionProposals(text, offset, length, true);
    }


    /**
     * No range text is prepended, so rangeLength is 0 and proposal offsets are plain positions in
     * text.
     */
    public ICompletionProposal[] getCompletionProposals(
            String text,
            int offset,
            int length,
            boolean shouldLoadIcons
    )  {
        return computeProposals("", text, offset, length, shouldLoadIcons);
    }

    /**
     * Compute completion proposals.
     *
     * @param range text put in front of the query text
     * @param text the query text
     * @param offset start of the query within {@code text}
     * @param prefixLength cursor position within {@code text}
     * @param shouldLoadIcons {@code true} if icons should be loaded, {@code false} otherwise
     * @return an array with proposals; might be empty, never null.
     */
    protected ICompletionProposal[] computeProposals(
            String range,
            String text,
            int offset,
            int prefixLength,
            boolean shouldLoadIcons
    ) {
        // Elapsed time is logged on every call, including calls that find no prefix.
        long beginTime = System.currentTimeMillis();
        List proposals = new ArrayList();
        // The analyzer sees range followed by the text from offset on, so the cursor is shifted
        // into that string: e.g. range "", text "db.foo.fi", offset 3 and cursor 9 give "foo.fi"
        // with cursor 6.
        PrefixResult prefix = engine.computePrefix(range + text.substring(offset), range.length() + prefixLength - offset);
        // A null prefix result yields an empty array.
        if(prefix != null)  {
            proposals.addAll(createProposals(prefix, offset, range.length(), shouldLoadIcons));
            // The list holds only CompletionProposalEntry objects, which the comparator casts to.
            proposals.sort(proposalComparator());
        }
        Logger.info("computeCompletionProposals() took " + (System.currentTimeMillis() - beginTime) + "ms");
        return (ICompletionProposal[]) proposals.toArray(new ICompletionProposal[proposals.size()]);
    }

    /**
     * No context information is offered: the arguments are ignored and an empty array is returned
     * each time.
     */
    public IContextInformation[] getContextInformation(String text, int offset, int length)  {
        return new IContextInformation[0];
    }

    private List createProposals(PrefixResult prefix, int documentOffset, int rangeLength, boolean include_icons)  {
        List proposals = new ArrayList();
        String exactPrefix = prefix.getPrefix();
        int envPrefixOffset = prefix.getPrefixOffset();
        List elements = prefix.getElements();
        // The immutable empty list is only copied into the caller's list and never modified.
        if (elements.isEmpty()) {
            Logger.info("no environment elements found for prefix component '" + exactPrefix + "'.");
            return Collections.emptyList(); // empty proposals list = no autocompletion possible
        }


        // Without icons, every entry gets a null image and no additional info, and the color
        // registry is left untouched, so the stylers stay null until some call loads icons.
        Function iconFunction = (it -> null);
        if (include_icons)  {
            initIcons();
            initColorRegistry();
            iconFunction = (Function<String, Image>) this::getIcon;
        }

        for (CompletionElement element : (List<CompletionElement>) elements)  {
            String name = element.getName();
            String type = element.getType();
            // An empty prefix gives an empty match array, so every element passes; otherwise an
            // element passes only if every prefix character was placed.
            int[] matchIndices = matchPositions(exactPrefix, name);
            if (matchIndices.length != exactPrefix.length()) {
                continue; // skip this element
            }

            Image icon = (Image) iconFunction.apply(type);
            String info = null;
            // Additional info is fetched only on calls that also load icons.
            if (include_icons)  {
                info = element.getAdditionalInfo();
            }


            String replacementString = element.getReplacementString();
            int typeOffsetInElement = element.getReplacementStart();
            int newCursorOffset = element.getCursorOffset();
            // The replaced span starts typeOffsetInElement characters into the typed prefix and
            // ends where the prefix ends: e.g. documentOffset 3, prefix offset 6, prefix "fi" and
            // replacement start 0 give offset 7 and length 2, which is the "fi" in "db.foo.fi".
            int displayOffset = documentOffset + envPrefixOffset - exactPrefix.length() + typeOffsetInElement;
            int displayLength = exactPrefix.length() - typeOffsetInElement;
            // This is the cursor position after applying, measured from the replacement start: the
            // end of the replacement string moved by the element's cursor offset, e.g. "find()"
            // with -1 leaves the cursor between the parentheses.
            int replacementOffset = replacementString.length() + newCursorOffset;
            String signatureString = "";
            String signature = element.getSignature();
            // Only the part of the signature beyond the name's length is shown after the name,
            // e.g. name "find" with signature "find(query)" adds "(query)"; a signature no longer
            // than the name adds nothing.
            if (signature != null && signature.length() > name.length()) {
                signatureString = signature.substring(name.length());
            }

            // The index in typeOrder becomes the category, so field keys come first; unlisted
            // types, including null, get typeOrder.size() and sort after all listed ones.
            int proposalCategory =  typeOrder.lastIndexOf(type);
            if(proposalCategory < 0) {
                proposalCategory = typeOrder.size();
            }
            // The score is the sum of matched positions, so matches nearer the start of the name
            // sort first: "fO" in "findOne" scores 0+4=4.
            int proposalScore = Arrays.stream(matchIndices).sum();
            StyledString styledDisplayString = createStyledDisplayString(name, signatureString, matchIndices);
            // Offsets were computed in range-plus-text coordinates, so rangeLength is subtracted
            // to map the replacement offset back into text.
            proposals.add( new CompletionProposalEntry(
                    styledDisplayString,
                    proposalCategory,
                    proposalScore,
                    new CompletionProposal(
                            replacementString,
                            displayOffset - rangeLength,
                            displayLength,
                            replacementOffset,
                            icon,
                            name + signatureString,
                            null,
                            info
                    )
            ));
        }
        return proposals;
    }

    /**
     * Name and signature each get their own styler, then each matched character of the name is
     * restyled; indices outside the name are ignored, so the signature is never highlighted.
     */
    private static StyledString createStyledDisplayString(String displayString, String signature, int[] matchIndices)  {
        StyledString result = new StyledString();
        result.append(displayString, identifierStyler);
        result.append(signature, signatureStyler);
        for (int matchIndex : matchIndices)  {
            if (0 <= matchIndex && matchIndex < displayString.length())  {
                result.setStyle(matchIndex, 1, matchStyler);
            }
        }
        return result;
    }

    // camel-case match: returns the positions in name matched by each pattern character
    private int[] matchPositions(String pattern, String name)  {
        // pidx counts the pattern characters placed so far, and idx is the name position of the
        // last match, starting at -1.
        int pidx = 0, idx = -1;
        int n = name.length();
        int[] result = new int[pattern.length()];
        for (int i = 0; i < n && pidx < pattern.length(); i++)  {
            char pc = pattern.charAt(pidx);
            char nc = name.charAt(i);
            // A name character can take the next pattern character only if it is the first pattern
            // character (anywhere in the name), an uppercase hump, or the character right after
            // the previous match; e.g. "fn" fails on "findOne" because 'i' follows 'f' but
            // differs, and 'n' is neither adjacent nor uppercase.
            boolean matchBegin = pidx == 0 || Character.isUpperCase(nc) || i == (idx + 1);
            if (!matchBegin) {
                continue;
            }
            if (pc == nc) {
                idx = i;
                result[pidx] = i;
                pidx++;
            } else if (pidx != 0 && pc == Character.toLowerCase(nc)) {
                idx = i;
                result[pidx] = i;
                pidx++;
            }
        }
        // Matching is greedy with no backtracking, and the length of the result tells the caller
        // how many pattern characters were placed.
        return Arrays.copyOfRange(result, 0, pidx);
    }

    /**
     * Sorts by ascending category, then ascending score, then the plain display string, compared
     * by a default-locale collator with null treated as empty.
     */
    private static Comparator<CompletionProposalEntry> proposalComparator()  {
        Collator collator = Collator.getInstance();
        return (l, r) -> {
            int result = Integer.compare(l.getCategory(), r.getCategory());
            if (result != 0) {
                return result;
            }
            result = Integer.compare(l.getScore(), r.getScore());
            if (result != 0) {
                return result;
            }
            return collator.compare(Strings.nullToEmpty(l.getDisplayString()), Strings.nullToEmpty(r.getDisplayString()));
        };
    }

    private Image getIcon(String completionType)  {
        // Types missing from the map, including null, get no icon.
        return (Image) iconsByType.get(completionType);
    }

    /**
     * Static and filled once, so all providers share one map of theme images; several types map to
     * the same icon.
     */
    private static Map iconsByType = null;

    private void initIcons()  {
        // Already filled by an earlier call on any instance.
        if (iconsByType != null) {
            return;
        }
        LightIconTheme theme = new LightIconTheme();
        iconsByType = new HashMap();
        iconsByType.put("unknown", theme.getImage(IconKey.AutoCompletionAttributeA));
        iconsByType.put("warning", theme.getImage(IconKey.AutoCompletionWarning));
        iconsByType.put("keyword", theme.getImage(IconKey.AutoCompletionAttributeK));

        iconsByType.put("var", theme.getImage(IconKey.AutoCompletionAttributeV));
        iconsByType.put("local var", theme.getImage(IconKey.AutoCompletionAttributeV));
        iconsByType.put("let", theme.getImage(IconKey.AutoCompletionAttributeV));
        iconsByType.put("const", theme.getImage(IconKey.AutoCompletionAttributeV));

        iconsByType.put("function", theme.getImage(IconKey.AutoCompletionFunction));
        iconsByType.put("local function", theme.getImage(IconKey.AutoCompletionFunction));
        iconsByType.put("object", theme.getImage(IconKey.AutoCompletionScriptBlock));

        iconsByType.put("method", theme.getImage(IconKey.AutoCompletionFunction));
        iconsByType.put("getter", theme.getImage(IconKey.AutoCompletionAttributeM));
        iconsByType.put("setter", theme.getImage(IconKey.AutoCompletionAttributeM));
        iconsByType.put("property", theme.getImage(IconKey.AutoCompletionAttributeP));
        iconsByType.put("constructor", theme.getImage(IconKey.AutoCompletionNew));

        iconsByType.put("call", theme.getImage(IconKey.AutoCompletionGhost));
        iconsByType.put("construct", theme.getImage(IconKey.AutoCompletionNew));

        iconsByType.put("parameter", theme.getImage(IconKey.AutoCompletionAttributeA));

        iconsByType.put("type parameter", theme.getImage(IconKey.AutoCompletionAttributeA));
        iconsByType.put("primitive type", theme.getImage(IconKey.Code));
        iconsByType.put("label", theme.getImage(IconKey.AutoCompletionAttributeL));
        iconsByType.put("alias", theme.getImage(IconKey.AutoCompletionGhost));

        iconsByType.put("directory", theme.getImage(IconKey.OpenConnectionsTreeFolder));
        iconsByType.put("external module name", theme.getImage(IconKey.AutoCompletionGhost));
        iconsByType.put("script", theme.getImage(IconKey.AutoCompletionScriptGlobe));
        iconsByType.put("module", theme.getImage(IconKey.AutoCompletionScriptImport));

        iconsByType.put("class", theme.getImage(IconKey.AutoCompletionAttributeC));
        iconsByType.put("local class", theme.getImage(IconKey.AutoCompletionAttributeC));

        iconsByType.put("interface", theme.getImage(IconKey.AutoCompletionAttributeI));
        iconsByType.put("type", theme.getImage(IconKey.AutoCompletionAttributeT));

        iconsByType.put("enum", theme.getImage(IconKey.AutoCompletionAttributeE));
        iconsByType.put("enum member", theme.getImage(IconKey.AutoCompletionAttributeE));

        iconsByType.put("index", theme.getImage(IconKey.Script));

        iconsByType.put("database", theme.getImage(IconKey.OpenConnectionsTreeDatabase));
        iconsByType.put("database-name", theme.getImage(IconKey.OpenConnectionsTreeDatabase));
        iconsByType.put("collection", theme.getImage(IconKey.OpenConnectionsTreeCollection));
        iconsByType.put("collection-name", theme.getImage(IconKey.OpenConnectionsTreeCollection));
        iconsByType.put("operator", theme.getImage(IconKey.AutoCompletionAttributeO));
        iconsByType.put("field-key", theme.getImage(IconKey.AutoCompletionAttributeF));
        iconsByType.put("shell-helper", theme.getImage(IconKey.AutoCompletionShellHelper));
    }

    /**
     * Becomes non-null once initColorRegistry has run, and it also guards the three styler fields
     * below.
     */
    private static ColorRegistry colorRegistry = null;

    private static Styler identifierStyler;
    private static Styler signatureStyler;
    private static Styler matchStyler;
    private static final String IDENTIFIER_COLOR_KEY = "3T_COMPLETION_IDENTIFIER";
    private static final String SIGNATURE_COLOR_KEY = "3T_COMPLETION_SIGNATURE";
    private static final String MATCH_COLOR_KEY = "3T_COMPLETION_MATCH";

    /**
     * Registers the three completion colors in the global JFace color registry, using theme values
     * with the given RGB defaults, and builds stylers that look those colors up by key.
     */
    private void initColorRegistry()  {
        if (colorRegistry != null) {
            return;
        }

        colorRegistry = JFaceResources.getColorRegistry();
        colorRegistry.put(IDENTIFIER_COLOR_KEY, Theme.getColor("proposal.identifier", new RGB(0, 0, 0)).getRGB());
        colorRegistry.put(SIGNATURE_COLOR_KEY, Theme.getColor("proposal.signature", new RGB(128, 128, 128)).getRGB());
        colorRegistry.put(MATCH_COLOR_KEY, Theme.getColor("proposal.match", new RGB(16, 16, 196)).getRGB());
        identifierStyler = StyledString.createColorRegistryStyler(IDENTIFIER_COLOR_KEY, null);
        signatureStyler = StyledString.createColorRegistryStyler(SIGNATURE_COLOR_KEY, null);
        matchStyler = StyledString.createColorRegistryStyler(MATCH_COLOR_KEY, null);
    }

    /**
     * The index in this list is the category, so field keys rank before operators, then database
     * and collection names, then databases and collections.
     */
    private static final List typeOrder = Arrays.asList(
            "field-key",
            "operator",
            "database-name",
            "collection-name",
            "database",
            "collection"
    );

}
