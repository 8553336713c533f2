// Stand-in for the wizard library's WizardController (no registry serves that library): one per
// step, handed to createPanel.
package org.netbeans.spi.wizard;

public final class WizardController {
    private final Wizard wizard;
    private final int step;

    WizardController(Wizard wizard, int step) {
        this.wizard = wizard;
        this.step = step;
    }

    /** A non-null problem is shown and blocks Next/Finish on this step; null clears it. Any thread. */
    public void setProblem(String problem) {
        wizard.setProblem(step, problem);
    }
}
