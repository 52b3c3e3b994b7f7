/*
 * Gives analysis result cells their text and icon. The text is the element's toString passed
 * through TextHelper.normalize, or empty for null, and the icon depends on whether the element is
 * a field or a typed field element.
 */
package app.analysis.ui;

import org.eclipse.swt.graphics.Image;

import app.utils.document.FieldType;

import t3.analysis.model.AnalysisField;
import t3.analysis.model.FieldElement;
import t3.analysis.ui.text.TextHelper;
import app.utils.docsview.StyledLabelProvider;

/**
 * Styled cell label provider for analysis results
 */
class DocumentLabelProvider extends StyledLabelProvider {

	DocumentLabelProvider(ResultsPanel outer) {
		this.outer = outer;
	}

	final ResultsPanel outer;

	private static final Image objectImage = objectIcon;
	private static final Image fieldImage = otherIcon;

	private static Image imageFor(FieldType type) {
		return iconFor(type);
	}


	@Override
	public String getText(Object element) {
		return element != null? TextHelper.normalize(element.toString()) : "";
	}

	@Override
	public Image getImage(Object element) {
		// Object fields share one image and all other fields share another; elements of any other
		// kind get no icon.
		if (element instanceof AnalysisField) {
			if (((AnalysisField)element).isObject()) {
				return objectImage;
			}
			
			return fieldImage;
		}
		
		if (element instanceof FieldElement) {
			return imageFor(((FieldElement)element).getType());
		}
		
		return null;
	}
}
