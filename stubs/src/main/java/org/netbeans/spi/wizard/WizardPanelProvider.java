// Stand-in for the wizard library's WizardPanelProvider (no registry serves that library): only the
// members the installer calls.
package org.netbeans.spi.wizard;

import java.util.Map;

import javax.swing.JComponent;

public abstract class WizardPanelProvider {
    final String title;
    final String[] steps;
    final String[] descriptions;

    protected WizardPanelProvider(String title, String[] steps, String[] descriptions) {
        this.title = title;
        this.steps = steps;
        this.descriptions = descriptions;
    }

    /** Called once per step, when the step is first shown; settings is shared by all steps. */
    protected abstract JComponent createPanel(WizardController controller, String id, Map settings);

    /** Called by Finish on the last step with the shared settings. */
    protected Object finish(Map settings) throws WizardException {
        return settings;
    }

    public final Wizard createWizard() {
        return new Wizard(this);
    }
}
