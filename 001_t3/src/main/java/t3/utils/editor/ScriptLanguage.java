/*
 * Maps each supported language to two factories: one for the partition scanner that splits a
 * document into typed regions, and one for the viewer configuration that works with those regions.
 * Every constant returns fresh instances on each call and passes the console, processor and tab
 * width on unchanged. Several languages share classes: CSHARP and PHP both use the C-like scanner
 * and configuration, and PYTHON and RUBY both use the Python ones. Only MEGASHELL passes the
 * console to its scanner.
 */
package t3.utils.editor;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

import t3.utils.m.c.ClikeConfiguration;
import t3.utils.m.c.ClikePartitionScanner;
import t3.utils.m.console.CodePartitionScanner;
import t3.utils.m.console.ConsoleModel;
import t3.utils.m.console.ConsolePartitionScanner;
import t3.utils.m.console.EditorSourceConfiguration;
import t3.utils.m.console.ScriptConfiguration;
import t3.utils.m.d.PythonConfiguration;
import t3.utils.m.d.PythonPartitionScanner;
import t3.utils.m.viewerconfig.MainPartitionScanner;
import t3.utils.m.viewerconfig.SourceConfiguration;

/**
 * The languages an editor highlights; each gives the editor its partition scanner and its viewer
 * configuration.
 */
public enum ScriptLanguage {
	/** Plain text: one partition, no colouring. */
	NO_LANGUAGE {
		@Override
		public IPartitionTokenScanner newPartitionScannerInstance(ConsoleModel console) {
			return new PartitionScanner();
		}

		@Override
		public SourceViewerConfiguration newViewerConfigurationInstance(IContentAssistProcessor processor, ConsoleModel console, int tabWidth) {
			// Gets BaseSourceConfiguration, whose content assistant exists only when processor is
			// not null.
			return new BaseSourceConfiguration(processor, console, tabWidth);
		}
	},
	/** JavaScript and JSON. */
	JAVA_JSON {
		@Override
		public IPartitionTokenScanner newPartitionScannerInstance(ConsoleModel console) {
			// Ignores the console; CodePartitionScanner takes no arguments.
			return new CodePartitionScanner();
		}

		@Override
		public SourceViewerConfiguration newViewerConfigurationInstance(IContentAssistProcessor processor, ConsoleModel console, int tabWidth) {
			return new EditorSourceConfiguration(processor, console, tabWidth);
		}
	},
	/** Shell scripts, with prompt, remark and output lines of a console. */
	MEGASHELL {
		@Override
		public IPartitionTokenScanner newPartitionScannerInstance(ConsoleModel console) {
			// The only scanner that is given the console model.
			return new ConsolePartitionScanner(console);
		}

		@Override
		public SourceViewerConfiguration newViewerConfigurationInstance(IContentAssistProcessor processor, ConsoleModel console, int tabWidth) {
			return new ScriptConfiguration(processor, console, tabWidth);
		}
	},
	/**
	 * SQL uses the general scanner and configuration from the viewerconfig package rather than a
	 * pair made for one language.
	 */
	SQL {
		@Override
		public IPartitionTokenScanner newPartitionScannerInstance(ConsoleModel console) {
			return new MainPartitionScanner();
		}

		@Override
		public SourceViewerConfiguration newViewerConfigurationInstance(IContentAssistProcessor processor, ConsoleModel console, int tabWidth) {
			return new SourceConfiguration(processor, console, tabWidth);
		}
	},
	/**
	 * C# and PHP get the same C-like scanner and configuration, built with the same arguments, so
	 * they are highlighted alike.
	 */
	CSHARP {
		@Override
		public IPartitionTokenScanner newPartitionScannerInstance(ConsoleModel console) {
			return new ClikePartitionScanner();
		}

		@Override
		public SourceViewerConfiguration newViewerConfigurationInstance(IContentAssistProcessor processor, ConsoleModel console, int tabWidth) {
			return new ClikeConfiguration(processor, console, tabWidth);
		}
	},
	PHP {
		@Override
		public IPartitionTokenScanner newPartitionScannerInstance(ConsoleModel console) {
			return new ClikePartitionScanner();
		}

		@Override
		public SourceViewerConfiguration newViewerConfigurationInstance(IContentAssistProcessor processor, ConsoleModel console, int tabWidth) {
			return new ClikeConfiguration(processor, console, tabWidth);
		}
	},
	PYTHON {
		@Override
		public IPartitionTokenScanner newPartitionScannerInstance(ConsoleModel console) {
			return new PythonPartitionScanner();
		}

		@Override
		public SourceViewerConfiguration newViewerConfigurationInstance(IContentAssistProcessor processor, ConsoleModel console, int tabWidth) {
			return new PythonConfiguration(processor, console, tabWidth);
		}
	},
	/** Ruby shares the hash comments of Python. */
	RUBY {
		@Override
		public IPartitionTokenScanner newPartitionScannerInstance(ConsoleModel console) {
			return new PythonPartitionScanner();
		}

		@Override
		public SourceViewerConfiguration newViewerConfigurationInstance(IContentAssistProcessor processor, ConsoleModel console, int tabWidth) {
			return new PythonConfiguration(processor, console, tabWidth);
		}
	};

	/**
	 * Called for each editor; every constant returns a new scanner, so no scanner state is shared
	 * between documents.
	 */
	public abstract IPartitionTokenScanner newPartitionScannerInstance(ConsoleModel console);

	/**
	 * Returns a new configuration on each call, passing processor, console and tab width straight
	 * to the chosen class; a null processor is passed on as it is.
	 */
	public abstract SourceViewerConfiguration newViewerConfigurationInstance(IContentAssistProcessor processor, ConsoleModel console, int tabWidth);
}
