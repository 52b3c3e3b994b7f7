/*
 * Configures a JFace source viewer with a fixed tab width, the default content type plus the three
 * string and comment types of PartitionScanner, and, when a processor is given, a content
 * assistant for default content. The console model is only stored and handed out by getConsole;
 * nothing in this class reads it.
 */
package t3.utils.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

import t3.utils.m.console.ConsoleModel;

/**
 * Viewer configuration shared by the editors: a fixed tab width, the editor it configures and an
 * optional content assist processor for the default content type.
 */
public class BaseSourceConfiguration extends SourceViewerConfiguration {

	protected final IContentAssistProcessor processor;
	protected final ConsoleModel console;
	private final int tabWidth;

	public BaseSourceConfiguration(IContentAssistProcessor processor, ConsoleModel console, int tabWidth) {
		this.processor = processor;
		this.console = console;
		this.tabWidth = tabWidth;
	}

	public ConsoleModel getConsole() {
		return console;
	}

	@Override
	public int getTabWidth(ISourceViewer sourceViewer) {
		return tabWidth;
	}

	@Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		// One slot more than the scanner's types, with the default content type first; the three
		// scanner types give an array of four.
		String[] types = new String[PartitionScanner.DEFAULT_CONTENT_TYPES.length + 1];

		types[0] = IDocument.DEFAULT_CONTENT_TYPE;
		System.arraycopy(PartitionScanner.DEFAULT_CONTENT_TYPES, 0, types, 1, PartitionScanner.DEFAULT_CONTENT_TYPES.length);
		return types;
	}

	// Without a processor the viewer offers no content assist.
	@Override
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		if (processor == null) {
			return null;
		}

		ContentAssistant assistant = new ContentAssistant();

		// Only default content gets proposals; strings and comments have no processor.
		assistant.setContentAssistProcessor(processor, IDocument.DEFAULT_CONTENT_TYPE);
		assistant.enableAutoActivation(true);
		// Auto activation waits 200 milliseconds after a trigger character named by the processor;
		// the proposal list overlays the text and context hints show above it.
		assistant.setAutoActivationDelay(200);
		assistant.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);
		assistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);
		return assistant;
	}
}
