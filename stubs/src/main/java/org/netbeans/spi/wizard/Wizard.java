// Stand-in for the wizard library's Wizard (no registry serves that library): a modal dialog that
// runs the provider's steps in order with Back, Next, Finish on the last step and Cancel, the step
// titles in a side list, the current step's problem text, and a Summary's items on a final page.
package org.netbeans.spi.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public final class Wizard {
    private final WizardPanelProvider provider;
    private final Map settings = new HashMap();
    private final JComponent[] panels;
    private final String[] problems;
    private int step;
    private Object result;
    private JDialog dialog;
    private final JPanel center = new JPanel(new BorderLayout());
    private final JPanel side = new JPanel(new GridLayout(0, 1));
    private final JLabel heading = new JLabel();
    private final JLabel problem = new JLabel(" ");
    private final JButton back = new JButton("< Back");
    private final JButton next = new JButton("Next >");
    private final JButton cancel = new JButton("Cancel");

    Wizard(WizardPanelProvider provider) {
        this.provider = provider;
        panels = new JComponent[provider.steps.length];
        problems = new String[provider.steps.length];
    }

    /** Shows the wizard modally and blocks until it closes; see WizardDisplayer.showWizard. */
    public Object show(Rectangle bounds) {
        dialog = new JDialog((java.awt.Frame) null, provider.title, true);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setBounds(bounds);
        for (int i = 0; i < provider.descriptions.length; i++)
            side.add(new JLabel((i + 1) + ". " + provider.descriptions[i]));
        side.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        problem.setForeground(Color.RED);
        center.add(heading, BorderLayout.NORTH);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(back);
        buttons.add(next);
        buttons.add(cancel);
        JPanel south = new JPanel(new BorderLayout());
        south.add(problem, BorderLayout.NORTH);
        south.add(buttons, BorderLayout.SOUTH);
        JPanel west = new JPanel(new BorderLayout());
        west.add(side, BorderLayout.NORTH);
        dialog.add(west, BorderLayout.WEST);
        dialog.add(center, BorderLayout.CENTER);
        dialog.add(south, BorderLayout.SOUTH);
        back.addActionListener(e -> go(step - 1));
        next.addActionListener(e -> {
            if (step < panels.length - 1) go(step + 1); else finish();
        });
        cancel.addActionListener(e -> dialog.dispose());
        go(0);
        dialog.setVisible(true);
        return result;
    }

    void setProblem(int i, String text) {
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(() -> setProblem(i, text));
            return;
        }
        problems[i] = text;
        if (dialog != null && i == step) refresh();
    }

    private void go(int i) {
        step = i;
        if (panels[i] == null)
            panels[i] = provider.createPanel(new WizardController(this, i), provider.steps[i], settings);
        if (center.getComponentCount() > 1) center.remove(1);
        center.add(panels[i], BorderLayout.CENTER);
        heading.setText(provider.descriptions[i]);
        for (int k = 0; k < side.getComponentCount(); k++)
            ((JLabel) side.getComponent(k)).setForeground(k == i ? Color.BLUE : Color.GRAY);
        refresh();
        center.revalidate();
        center.repaint();
    }

    private void refresh() {
        problem.setText(problems[step] == null ? " " : problems[step]);
        back.setEnabled(step > 0);
        next.setText(step < panels.length - 1 ? "Next >" : "Finish");
        next.setEnabled(problems[step] == null);
    }

    private void finish() {
        Object done;
        try {
            done = provider.finish(settings);
        } catch (WizardException e) {
            // The dialog stays on the last step with the exception's message in the problem label.
            // This stub never changes step on failure, but the library's WizardException can name
            // a step to return to, and the wizard then goes back to that step.
            problem.setText(String.valueOf(e.getMessage()));
            return;
        }
        if (!(done instanceof Summary)) {
            result = done;
            dialog.dispose();
            return;
        }
        Summary summary = (Summary) done;
        result = summary.result;
        JTextArea text = new JTextArea(String.join("\n", summary.items));
        text.setEditable(false);
        center.remove(1);
        center.add(text, BorderLayout.CENTER);
        heading.setText("Summary");
        problem.setText(" ");
        back.setEnabled(false);
        next.setEnabled(false);
        cancel.setText("Close");
        center.revalidate();
        center.repaint();
    }
}
