// Stand-in for the wizard library's Summary (no registry serves that library): the items are shown
// on the wizard's final page, and result is what showWizard returns.
package org.netbeans.spi.wizard;

public final class Summary {
    final String[] items;
    final Object result;

    private Summary(String[] items, Object result) {
        this.items = items;
        this.result = result;
    }

    public static Summary create(String[] items, Object result) {
        return new Summary(items, result);
    }
}
