/*
 * Starts the installer on the Swing event thread: builds the localized texts and the wizard from
 * them, shows it in a 655 by 390 window at 100,100, prints the result and then ends the JVM.
 */
import java.awt.EventQueue;
import java.awt.Rectangle;

import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;

public class Main extends WizardPage{
 public static void main (String[] args){
     Runnable r = new Runnable(){
         public void run(){	                           
             Strings s = new Strings();
             MyProvider mp = new MyProvider(s);
             Wizard wizard = mp.createWizard();
             Object result = WizardDisplayer.showWizard(wizard, new Rectangle(100, 100, 655, 390));
             System.out.println("Result = " + result);
             System.exit(0);
         }
     };
     EventQueue.invokeLater(r);
 }
}
