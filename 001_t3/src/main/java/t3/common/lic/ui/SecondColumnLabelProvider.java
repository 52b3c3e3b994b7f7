/*
 * Supplies the second column's text in the license details table by casting each row element to a
 * Pair and returning its second value.
 */
package t3.common.lic.ui;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.ColumnLabelProvider;

class SecondColumnLabelProvider extends ColumnLabelProvider {

    final LicenseStatusPanel panel;

    SecondColumnLabelProvider(LicenseStatusPanel licenseStatusPanel) {
        this.panel = licenseStatusPanel;
    }

    public String getText(Object obj) {
        return (String) ((Pair) obj).getSecond();
    }

}
