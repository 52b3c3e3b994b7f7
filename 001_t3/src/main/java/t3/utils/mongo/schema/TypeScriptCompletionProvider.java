/*
 * Produces code completions from a TypeScript language session. The text up to the caret is
 * written to the session, completion entries are read at the target position, and uncached
 * callable entries get details fetched. With those details, callables are shown as calls with
 * parameter names and a JSON help document. Details of globally declared entries are cached per
 * instance, so later requests only fetch details for new callable names. The session is created
 * lazily and reused, and dispose closes it.
 */
package t3.utils.mongo.schema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.typescript.CompletionEntry;
import app.utils.typescript.CompletionEntryDetails;
import app.utils.typescript.CompletionInfo;
import app.utils.typescript.ScriptSession;
import app.utils.typescript.SymbolDisplayPart;
import app.utils.typescript.TypeScriptEngine;
import app.utils.typescript.TypeScriptException;
import t3.utils.m.console.HelpPopup;

public class TypeScriptCompletionProvider {

    /**
     * Null until getLanguageService succeeds, and it stays null while session creation keeps
     * failing.
     */
    private ScriptSession languageService;
    /**
     * Maps entry name to details. It only gets entries from global completions whose kind
     * modifiers contain "declare", and a value may be null when no details were returned.
     */
    private Map<String, CompletionEntryDetails> declarationCache;

    public TypeScriptCompletionProvider() {
        // Creating the session here moves its start-up cost out of the first completion request; a
        // failure is not reported, and creation is tried again on the next request.
        getLanguageService(); // warm up engine
        this.declarationCache = new HashMap<>();
    }

    public void dispose() {
        // A failure to close is logged at info level instead of being thrown.
        if (languageService != null) {
            try {
                languageService.close();
            } catch (TypeScriptException e) {
                Logger.info(e, "Could not release file language service");
            }
        }
    }

    public List<CompletionElement> getCompletions(String prefix, int targetPosition) throws TypeScriptException {
        // Without a session, the request yields an empty list instead of an error.
        ScriptSession service = getLanguageService();
        if (service == null)
            return Collections.emptyList();
        List<CompletionElement> result = new ArrayList<>();
        // The session's script is replaced by the prefix plus one trailing space before the target
        // position is queried.
        service.updateScript(prefix + " ");
        CompletionInfo completionInfo = service.getCompletionInfo(targetPosition);
        if (completionInfo != null) {
            // Fetch details for callable entries that are not cached yet
            String[] entriesToGetDetails = completionInfo.getEntries().stream()
                    .filter(ce -> !declarationCache.containsKey(ce.getName()))
                    .filter(ce -> CompletionKinds.callableKinds.contains(ce.getKind()))
                    .map(CompletionEntry::getName)
                    .toArray(String[]::new);

            Logger.info("fetching typescript completion details for " + entriesToGetDetails.length + " entries");
            // Details for the selected names are requested through getCodeFixes at the target
            // position; the returned map is looked up by entry name below.
            Map<String, CompletionEntryDetails> completionDetailsMap =
                    service.getCodeFixes(targetPosition, entriesToGetDetails);

            // Build autocomplete elements
            List<CompletionEntry> completionEntries = completionInfo.getEntries();
            for (CompletionEntry entry : completionEntries) {
                // Prepare completion elements
                String entryName = entry.getName();
                String displayValue = entryName;
                // Non-callable entries keep an empty insert value and a cursor offset of 0.
                String value = "";
                String type = entry.getKind();

                // Get details from cache, or from codeFixes
                CompletionEntryDetails details = declarationCache.get(entryName);
                if (details == null) {
                    details = completionDetailsMap.get(entryName);
                }

                // If it's a static code declaration, cache the details
                String kindModifiers = entry.getKindModifiers();
                // Caching needs both the global-completion flag and a "declare" modifier; details
                // of other entries are looked up again on each request.
                if (completionInfo.isGlobalCompletion() && kindModifiers != null && kindModifiers.contains("declare")) {
                    declarationCache.put(entryName, details);
                }

                int cursorOffset = 0;
                // A function foo with parameters a and optional b is inserted as "foo(a, b?)" with
                // offset -1, while bar without parameters or details becomes "bar()" with offset
                // 0; both display with "()".
                if (CompletionKinds.callableKinds.contains(type)) {
                    displayValue += "()"; // display value
                    // Value to insert: make cursor jump inside parens if params exists
                    List<String> parameterList = Collections.emptyList();
                    if (details != null) {
                        parameterList = parameterNamesOf(details);
                    }
                    if (parameterList.isEmpty()) {
                        value = entryName + "()";
                        cursorOffset = 0;
                    }
                    else {
                        value = entryName + "(" + String.join(", ", parameterList) + ")";
                        cursorOffset = -1;
                    }
                }

                // Description
                String description = null;
                if (details != null) {
                    // The help document pairs the signature text, starting at the method name,
                    // with the full documentation text and is serialized as JSON.
                    description = HelpPopup.createHelpDocument(signatureText(details), fullText(details.getDocumentation()))
                            .toJson();
                }

                // Build element and add to list
                CompletionElement element = new CompletionElement(entryName,
                        type,
                        value,
                        description,
                        displayValue,
                        0,
                        cursorOffset);
                result.add(element);
            }
        }
        return result;
    }

    private ScriptSession getLanguageService() {
        // The session is created on first use; a TypeScriptException leaves the field null, so the
        // caller returns no completions.
        if (languageService == null) {
            TypeScriptEngine e = TypeScriptEngine.getInstance();
            try {
                languageService = e.createSession();
            } catch (TypeScriptException ex) {
                // ignore Exception
            }
        }
        return languageService;
    }

    /**
     * Null parts give null; otherwise the texts of the parts from index start onward are joined
     * with no separator.
     */
    private static String textFrom(SymbolDisplayPart[] sdp, int start) {
        if (sdp == null)
            return null;
        return Arrays.stream(sdp).skip(start).map(SymbolDisplayPart::getText).collect(Collectors.joining());
    }

    /**
     * Starts at the first "methodName" part; when there is none, the display text is used from its
     * first part.
     */
    private static String signatureText(CompletionEntryDetails details) {
        int start = 0;
        SymbolDisplayPart[] sdp = details.getDisplayParts();
        for (int i = 0; i < sdp.length; i++) {
            if ("methodName".equals(sdp[i].getKind())) {
                start = i;
                break;
            }
        }
        return textFrom(sdp, start);
    }

    private static String fullText(SymbolDisplayPart[] sdp) {
        return textFrom(sdp, 0);
    }

    private List<String> parameterNamesOf(CompletionEntryDetails details) {
        return collectParameterNames(details.getDisplayParts());
    }

    /**
     * Collects the text of each "parameterName" part in order, and a "?" punctuation part appends
     * "?" to the last collected name, so parts x, ?, :, number give "x?"; a "?" before any
     * parameter is ignored.
     */
    private List<String> collectParameterNames(SymbolDisplayPart[] sdp) {
        List<String> paramNames = new ArrayList<>();
        for (int i = 0; i < sdp.length; i++) {
            String kind = sdp[i].getKind();
            String text = sdp[i].getText();
            if ("parameterName".equals(kind)) {
                paramNames.add(text);
            } else if (!paramNames.isEmpty() && "punctuation".equals(kind) && "?".equals(text)) {
                paramNames.set(paramNames.size() - 1, paramNames.get(paramNames.size() - 1) + "?");
            }
        }
        return paramNames;
    }

}
