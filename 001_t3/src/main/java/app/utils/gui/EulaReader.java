package app.utils.gui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.utils.widgets.LayoutDataBuilder;

/**
 * Puts the bundled EULA text into a read-only text area. A single instance is created on the first
 * call and reused afterwards.
 */
public class EulaReader {

	private static EulaReader instance;

	private EulaReader() {
	}

	/**
	 * Singleton implementation
	 *
	 * @return EULA reader.
	 */
	public static EulaReader getInstance() {
		if (instance == null) {
			instance = new EulaReader();
		}
		return instance;
	}

	/**
	 * Creates a read-only text area in the given parent and fills it with the EULA text.
	 *
	 * @param parent : the parent to attach the EULA view to.
	 */
	public void createEulaText(Composite parent) {
		Text eulaTextArea = new Text(parent, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		eulaTextArea.setLayoutData(LayoutDataBuilder.fill().grab(true, true).build());
		eulaTextArea.setEditable(false);

		// The resource is read as UTF-8. If it is missing or reading fails, the error is logged and
		// the text area stays empty.
		InputStream eula = getClass().getResourceAsStream("/t3/utils/gui/3T-EULA.txt");
		if (eula == null) {
			Logger.error("The EULA file is not bundled.");
			return;
		}
		try (BufferedReader br = new BufferedReader(new InputStreamReader(eula,
				Charset.forName("UTF-8")))) {
			StringBuilder eulaText = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				// readLine strips line endings, so a '\n' is added back. Every line, the last
				// included, ends with '\n'.
				eulaText.append(line).append('\n');
			}
			eulaTextArea.setText(eulaText.toString());
		} catch (IOException e) {
			Logger.error(e, "Unable to read Nimbus EULA file.");
		}
	}
}
