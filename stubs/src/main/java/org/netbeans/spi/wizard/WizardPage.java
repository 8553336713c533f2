// Stand-in for the wizard library's WizardPage (no registry serves that library): the installer's
// Main only extends it.
package org.netbeans.spi.wizard;

public class WizardPage {
}
