package t3.utils.gui.icons;

/**
 * Supplies icon paths for the dark theme from its own resource folder. It lets the base registry
 * register its entries first and then overwrites the 16x16 entries for auto-suggest, the
 * document-attribute toggles and several other toggled states. Here the toggled keys point at
 * dedicated toggled-color files and AutoSuggest uses an alternative-color file, so toggled and
 * untoggled states can be told apart.
 */
public class DarkIconTheme extends BaseIconRegistry
{
	@Override
	protected String getBasePath()
	{
		// Every path registered below starts with this folder, read through getBasePath.
		return "/t3/utils/Icons8/dark/";
	}

	@Override
	protected void registerIcons()
	{
		// The base registration must run first; putting these entries after it lets them replace
		// any the base registers for the same keys.
		super.registerIcons();
		// AutoSuggest gets the alternative-color file here, while the light theme maps it to the
		// plain color file.
		iconPaths.put(IconKey.AutoSuggest, getBasePath() + "16x16/Autosuggest-alt-color.png");
		iconPaths.put(IconKey.AutoSuggestToggled, getBasePath() + "16x16/Autosuggest-alt-toggled-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeGToggled, getBasePath() + "16x16/Document-attribute-g-toggled-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeIToggled, getBasePath() + "16x16/Document-attribute-i-toggled-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeKToggled, getBasePath() + "16x16/Document-attribute-k-toggled-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeNToggled, getBasePath() + "16x16/Document-attribute-n-toggled-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeQToggled, getBasePath() + "16x16/Document-attribute-q-toggled-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeRToggled, getBasePath() + "16x16/Document-attribute-r-toggled-color.png");
		iconPaths.put(IconKey.CurrOpDocumentAttributeUToggled, getBasePath() + "16x16/Document-attribute-u-toggled-color.png");
		iconPaths.put(IconKey.DocumentToggled, getBasePath() + "16x16/Document-toggled-color.png");
		iconPaths.put(IconKey.DocumentsToggled, getBasePath() + "16x16/Documents-toggled-color.png");
		iconPaths.put(IconKey.IncludeMappingToggled, getBasePath() + "16x16/Include-mapping-toggled-color.png");
		iconPaths.put(IconKey.LinkToggled, getBasePath() + "16x16/Link-toggled-color.png");
		iconPaths.put(IconKey.RawShellModeToggled, getBasePath() + "16x16/Raw-shell-toggled-color.png");
		iconPaths.put(IconKey.RetainTabsToggled, getBasePath() + "16x16/Show-tabs-toggled-color.png");
	}
}
