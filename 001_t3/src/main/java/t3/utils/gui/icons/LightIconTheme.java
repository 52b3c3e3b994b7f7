package t3.utils.gui.icons;

/**
 * Supplies icon paths for the light theme from its own resource folder. After the base registry
 * registers its entries, it overwrites the auto-suggest and toggled keys with 16x16 color files.
 * Unlike the dark theme, every toggled key here points at a file name without a toggled suffix,
 * and AutoSuggestToggled shares AutoSuggest's file.
 */
public class LightIconTheme extends BaseIconRegistry
{
    @Override
    protected String getBasePath()
    {
        return "/t3/utils/Icons8/light/";
    }

    @Override
    protected void registerIcons()
    {
        // The base registration must run first so the puts below replace any base entries for the
        // same keys.
        super.registerIcons();

        iconPaths.put(IconKey.AutoSuggest, getBasePath() + "16x16/Autosuggest-color.png");
        // Same file as AutoSuggest, so in this theme the toggled auto-suggest state shows the same
        // icon as the untoggled one.
        iconPaths.put(IconKey.AutoSuggestToggled, getBasePath() + "16x16/Autosuggest-color.png");
        iconPaths.put(IconKey.CurrOpDocumentAttributeGToggled, getBasePath() + "16x16/Document-attribute-g-color.png");
        iconPaths.put(IconKey.CurrOpDocumentAttributeIToggled, getBasePath() + "16x16/Document-attribute-i-color.png");
        iconPaths.put(IconKey.CurrOpDocumentAttributeKToggled, getBasePath() + "16x16/Document-attribute-k-color.png");
        iconPaths.put(IconKey.CurrOpDocumentAttributeNToggled, getBasePath() + "16x16/Document-attribute-n-color.png");
        iconPaths.put(IconKey.CurrOpDocumentAttributeQToggled, getBasePath() + "16x16/Document-attribute-q-color.png");
        iconPaths.put(IconKey.CurrOpDocumentAttributeRToggled, getBasePath() + "16x16/Document-attribute-r-color.png");
        iconPaths.put(IconKey.CurrOpDocumentAttributeUToggled, getBasePath() + "16x16/Document-attribute-u-color.png");
        iconPaths.put(IconKey.DocumentToggled, getBasePath() + "16x16/Document-color.png");
        iconPaths.put(IconKey.DocumentsToggled, getBasePath() + "16x16/Documents-color.png");
        iconPaths.put(IconKey.IncludeMappingToggled, getBasePath() + "16x16/Include-mapping-color.png");
        iconPaths.put(IconKey.LinkToggled, getBasePath() + "16x16/Link-color.png");
        iconPaths.put(IconKey.RawShellModeToggled, getBasePath() + "16x16/Raw-shell-color.png");
        iconPaths.put(IconKey.RetainTabsToggled, getBasePath() + "16x16/Show-tabs-color.png");
    }
}
