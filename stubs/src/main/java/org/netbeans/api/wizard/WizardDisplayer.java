// Stand-in for the wizard library's WizardDisplayer (no registry serves that library): only the
// member the installer calls.
package org.netbeans.api.wizard;

import java.awt.Rectangle;

import org.netbeans.spi.wizard.Wizard;

public final class WizardDisplayer {
    private WizardDisplayer() {}

    /** Shows the wizard in a modal dialog with the given bounds; returns finish's result, or null on Cancel. */
    public static Object showWizard(Wizard wizard, Rectangle bounds) {
        return wizard.show(bounds);
    }
}
