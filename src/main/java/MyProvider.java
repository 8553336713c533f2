/*
 * Defines a five-step install wizard and builds each step's Swing panel when the wizard library
 * asks for its id. The steps share state only through the settings map and one field: the options
 * step writes wantMod and wantIco, the directory step writes nameTime and nameMod and stores the
 * code source path in classpath, and the installing step reads all of these and starts the copy
 * workers. The steps must therefore be created in order. finish turns the Wanted flag and the
 * directories into the summary.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.netbeans.spi.wizard.Summary;
import org.netbeans.spi.wizard.WizardController;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPanelProvider;

class MyProvider extends WizardPanelProvider{   
    
    /**
     * Localized texts, used by every panel and by finish; also the source of the action command
     * that the chooser buttons compare against.
     */
    Strings s;
    /**
     * Code source path set by the directory step; it is null until that panel is created, and the
     * installing step reads it.
     */
    private String classpath;

    public MyProvider(Strings strings){   
        // Step ids are fixed English strings that createPanel matches on; the displayed
        // descriptions come from getTitel in the same order.
        super("Install Wizard", new String[] { "Welcome", "License Agreement",  "Install Options", "Choose Directory","Installing"}, strings.getTitel());
        s = strings;                      
    }

    /**
     * Called with one of the five ids; an unknown id falls through to the bare check box at the
     * end.
     */
    protected JComponent createPanel(final WizardController controller,String id, final Map settings) {                
        if ("Welcome".equals(id)) {                                   
            JLabel welc = new JLabel();
            welc.setText(s.getWel());
            JLabel intro = new JLabel();
            intro.setText(s.getIntro());
            JLabel intro2 = new JLabel();
            intro2.setText(s.getIntro2());            
            JPanel panel = new JPanel();            
            panel.add(welc);
            panel.add(intro);
            panel.add(intro2);
            System.out.println(MyProvider.class.getResource("MyProvider.class"));
            return panel;
        } else if ("License Agreement".equals(id)) {      
            // A non-null problem keeps the user from moving on, so Next stays blocked until the
            // box is ticked.
            controller.setProblem(s.getAproblem());
            JTextArea area = new JTextArea();
            area.setEditable(false);
            area.setText(s.getAAgree());                     
            final JCheckBox status = new JCheckBox(s.getAname());
            ActionListener al = new ActionListener(){ 
                public void actionPerformed(ActionEvent ae){
                    settings.put("status", status.isSelected() ? Boolean.TRUE : Boolean.FALSE);
                    // Unticking sets a problem again and ticking clears it, so the agreement must
                    // be ticked when the user leaves this step.
                    if(!status.isSelected())  controller.setProblem("Accept agreement"); else controller.setProblem(null); 
                }
            };
            status.addActionListener(al);    
            JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout());
            panel.add("North", area);
            panel.add("South", status);
            return panel;
        } else   if ("Install Options".equals(id)) {   
            JLabel programLabel = new JLabel(s.getProgramOption());
            JLabel text = new JLabel(s.getModelsOption());
            JLabel text2 = new JLabel(s.getIconOption());
            final JCheckBox wantTime = new JCheckBox();           
            final JCheckBox wantIco = new JCheckBox();
            final JCheckBox wantextra = new JCheckBox();
            // Wanted becomes "true" only when the installing step starts the models copy; finish
            // reads it.
            settings.put("Wanted", "false");        
            // A new check box is unselected, so wantMod and wantIco both start as FALSE and stay
            // so unless a box is clicked.
            settings.put("wantMod", wantextra.isSelected() ? Boolean.TRUE : Boolean.FALSE);
            settings.put("wantIco", wantextra.isSelected() ? Boolean.TRUE : Boolean.FALSE);
            // Null layout: every component is placed with setBounds, with labels at x 10, boxes at
            // x 220 and rows 35 pixels apart.
            JPanel panel = new JPanel(null);                            
            panel.add(programLabel);
            programLabel.setBounds(10,10, 180, 10);                
            panel.add(wantTime);
            wantTime.setBounds(220,7,20,20);                                
            // The program row is fixed as ticked and disabled and stores no setting, since the
            // installing step starts the program copy in every case.
            wantTime.setEnabled(false);
            wantTime.setSelected(true);                
            panel.add(text);
            text.setBounds(10, 45,180,10);                                             
            panel.add(wantextra);
            wantextra.setBounds(220,42,20,20);        
            panel.add(text2);
            text2.setBounds(10,80,180,10);                
            panel.add(wantIco);
            wantIco.setBounds(220, 77, 20, 20);   
            // Item listeners keep the map in step with the boxes, also when the user comes back
            // with Back and changes them.
            wantIco.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent event) {
                    settings.put("wantIco", wantIco.isSelected() ? Boolean.TRUE : Boolean.FALSE);                    
                }
            });
            wantextra.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent event) {                                              
                    settings.put("wantMod", wantextra.isSelected() ? Boolean.TRUE : Boolean.FALSE);      
                    System.out.println(settings.get("wantMod").toString()); 
                }
            });                                                                                 
            
            return panel;
        } else  if ("Choose Directory".equals(id)) {         
            // Needs wantMod in the map, so the options step must already have been built; toString
            // with contains accepts both Boolean.TRUE and the string "false" that the installing
            // step writes.
            String h = settings.get("wantMod").toString();
            boolean model = h.contains("true");
            JLabel text1 = new JLabel(s.getDText());
            JLabel text2 = new JLabel(s.getDText2());
            final JLabel name = new JLabel();  
            final JLabel nameModel = new JLabel();
            System.out.println(System.getProperty("os.name"));
            // Default directories: off Windows the program goes to the working directory and the
            // models to the home folder; on Windows both go to home. For example, an os.name of
            // "Windows 10" contains "Window".
            if(System.getProperty("os.name").contains("Window") == false){
                name.setText(System.getProperty("user.dir").toString());  
                nameModel.setText(System.getProperty("user.home").toString());
            }else{                   
                name.setText(System.getProperty("user.home").toString()); 
                nameModel.setText(System.getProperty("user.home").toString());
            }
            // Defaults are stored at once, so the installing step has a directory even if no
            // chooser is opened.
            settings.put("nameTime", name.getText());        
            // Stored whether or not models are wanted now, because Back can tick them later.
            settings.put("nameMod", nameModel.getText());
            final JFileChooser chooser = new JFileChooser();    
            JButton cho = new JButton(s.getDBut());
            JButton chos = new JButton(s.getDBut());
            // Location of the jar or class folder this class was loaded from, as a URL string.
            String codeSource = this.getClass().getProtectionDomain().getCodeSource().getLocation().toString(); 
            // the code source URL as a file path, with escapes such as %20 decoded
            final String codeSourcePath = new File(java.net.URI.create(codeSource)).getPath();
            // Saved for the installing step, which has no code source lookup of its own.
            classpath = codeSourcePath;
            cho.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    // A JButton's action command defaults to its text, which is getDBut, so this
                    // check passes for a click on this button.
                    if (e.getActionCommand().equals(s.getDBut())) {                        
                        // The shared chooser restarts at the code source folder each time and
                        // allows only directories, with the accept-all filter removed.
                        chooser.setCurrentDirectory(new File(codeSourcePath));                        
                        chooser.setDialogTitle(s.getNChos());
                        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                        chooser.setAcceptAllFileFilterUsed(false);
                        // Modal dialog with no parent; a cancel leaves the label and nameTime at
                        // their previous values.
                        int result = chooser.showOpenDialog(null);                                                
                        if (result == JFileChooser.APPROVE_OPTION) {
                            System.out.println("getCurrentDirectory(): "  +  chooser.getCurrentDirectory());
                            System.out.println("getSelectedFile() : "  +  chooser.getSelectedFile() );
                            name.setText(chooser.getSelectedFile().toString());     
                            settings.put("nameTime", name.getText());                          
                        }
                        else {
                            System.out.println("No Selection ");
                        }
                    }   
                }
            });  
            // Same flow as the first button, but the choice goes to the models label and to
            // nameMod.
            chos.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    if (e.getActionCommand().equals(s.getDBut())) {                        
                        chooser.setCurrentDirectory(new File(codeSourcePath));                        
                        chooser.setDialogTitle(s.getNChos());
                        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                        chooser.setAcceptAllFileFilterUsed(false);
                        int result = chooser.showOpenDialog(null);                        
                        if (result == JFileChooser.APPROVE_OPTION) {
                            System.out.println("getCurrentDirectory(): "  +  chooser.getCurrentDirectory());
                            System.out.println("getSelectedFile() : "  +  chooser.getSelectedFile() );
                            nameModel.setText(chooser.getSelectedFile().toString());     
                            settings.put("nameMod", nameModel.getText());
                        }
                        else {
                            System.out.println("No Selection ");
                        }
                    }        
                }
            });   
            JPanel panel = new JPanel(null);
            panel.add(text1);
            panel.add(cho);
            panel.add(name);
            // Two rows: the program label and path sit at y 10 and 30 with their button at 25, and
            // the models row is 40 pixels lower.
            text1.setBounds(10, 10, 250, 12);
            name.setBounds(10,30,300,10);
            cho.setBounds(330,25,80,22);                                                                                                        
            panel.add(text2);
            panel.add(nameModel);
            panel.add(chos);            
            text2.setBounds(10, 50,250,12);
            nameModel.setBounds(10,70,300,10);
            chos.setBounds(330,65,80,22);                                                      
            // The options step may change wantMod after this panel exists, so the models row is
            // shown or hidden again each time the panel is shown.
            panel.addAncestorListener(new AncestorListener(){
                public void ancestorAdded(AncestorEvent event) {                
                String h = settings.get("wantMod").toString();
                boolean model = h.contains("true");
                text2.setVisible(model);
                nameModel.setVisible(model);
                chos.setVisible(model);
            
            }
                public void ancestorRemoved(AncestorEvent event) {
                    
                }
                public void ancestorMoved(AncestorEvent event) {
                    
                }
            });                     
            return panel;
        } else  if("Installing".equals(id)){
            // Blocks Finish from the start; only the progress listener clears the problem, once
            // all copying is done.
            controller.setProblem(s.getIM1());
            final JProgressBar pb = new JProgressBar();                        
            JPanel pan = new JPanel();
            pb.setValue(0);                                  
            String codeSourcePath = classpath;    
            // The first worker gets the code source path saved by the directory step, the program
            // directory and the shared progress bar.
            jarextract cp = new jarextract(codeSourcePath,settings.get("nameTime").toString(),pb,"Time");                                                                   
            // Runs on every progress change but acts only at 100, which happens once for the
            // program copy and, if models are wanted, once more for the models copy.
            ChangeListener cl = new ChangeListener() {
                public void stateChanged(ChangeEvent event) {                      
                    String h = settings.get("wantMod").toString();
                    boolean model = h.contains("true");
                    String h1 = settings.get("wantIco").toString();
                    boolean ico = h1.contains("true");
                    if(pb.getValue() == 100){
                        if(ico){                                                      
                            // Set to the string "false" before the launcher is created, so the
                            // second 100 does not create it again.
                            settings.put("wantIco", "false");
                            System.out.println("will ico");   
                            String sep = File.separator;
                            // The launcher target is a fixed subfolder and jar under the program
                            // directory, joined with the platform separator.
                            creatico.creat(settings.get("nameTime").toString()+sep+"TimeNET"+sep+"TimeNET.jar");
                        }
                        if(model){                                                                                    
                            // Clearing wantMod makes the models copy's own 100 take the else
                            // branch; Wanted records for finish that models were installed.
                            settings.put("wantMod", "false");
                            settings.put("Wanted", "true");  
                            // Reset so the bar shows the second copy starting from zero.
                            pb.setValue(0);
                            jarextract t = new jarextract(codeSourcePath,settings.get("nameMod").toString(),pb,"Model");
                            // Set before the start, so a quick copy's clearing is not overwritten.
                            controller.setProblem(s.getIM2());
                            t.start();
                        }else{  
                            // Reached after the last copy: on the second 100 when models are
                            // wanted, otherwise on the first; Finish is then allowed.
                            controller.setProblem(null);
                        }
                    }
                }
            };                                                                     
            pb.addChangeListener(cl);
            // Started only once the listener is in place, so a quick copy's 100 is not missed.
            cp.start();                     
            pan.add(pb);                                 
            return pan;
        }
        // Fallback for any id that is not among the five steps: a lone check box that stores its
        // state as status.
        JCheckBox status = new JCheckBox();
        ActionListener al = new ActionListener(){ 
            public void actionPerformed(ActionEvent ae){
                settings.put("status", status.isSelected() ? Boolean.TRUE : Boolean.FALSE);
            }
        };
        status.addActionListener(al);    
        return status;
    }               

    /**
     * Uses the models directory only when Wanted is "true", otherwise an empty string; the seven
     * summary lines come from getEnd.
     */
    protected Object finish(Map settings) throws WizardException {
        System.out.println("finish called");
        String tdir =   settings.get("nameTime").toString();
        String mdir = "";        
        String h = settings.get("Wanted").toString();
        boolean model = h.contains("true");
        if(model)
            mdir = settings.get("nameMod").toString();   
        return Summary.create(s.getEnd(model, tdir, mdir), null);
    }
}
