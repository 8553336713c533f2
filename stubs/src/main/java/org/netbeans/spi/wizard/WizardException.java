// Stand-in for the wizard library's WizardException (no registry serves that library).
package org.netbeans.spi.wizard;

public class WizardException extends Exception {
}
