/*
 * Supplies every user-visible text of the installer in German or English, with the language picked
 * once in the constructor from the default locale. Each getter tests isDE and returns the matching
 * literal; getTitel and getEnd build fresh arrays for the step descriptions and the summary lines.
 * getDBut also serves as the button action command that the directory step compares against, so
 * both sides must use the same instance.
 */
import java.util.Locale;

public class Strings{
/**
 * Fixed after construction; every getter branches on it.
 */
boolean isDE;

    public Strings(){      
        // Matches on the locale's string form: for example, "de_DE" gives German and "en_US" gives
        // English.
        if(Locale.getDefault().toString().contains("de"))
            isDE=true;        
        else
            isDE=false;
        // Prints the chosen flag to standard output.
        System.out.println(isDE);
    }
    
    /**
     * Five descriptions whose order must match the five step ids given to the wizard, with index 0
     * for the first step; a new array is built on every call.
     */
    public String[] getTitel(){
        String[] titles = new String[5];
        if(isDE){
        titles[0] = "Willkommen";
        titles[1] = "Lizenz Vereinbarungen";      
        titles[2] = "Install Optionen";
        titles[3] =  "W\u00e4hle Verzeichnis";
        titles[4] = "Installieren";
        }else{
        titles[0] = "Welcome";
        titles[1] = "License Agreement";      
        titles[2] = "Install Options";
        titles[3] =  "Choose Directory";
        titles[4] = "Installing";
        }
        return titles;
    }
    /**
     * Heading line of the welcome step, followed on that panel by the two intro lines.
     */
    public String getWel(){
        if(isDE)
            return "Herzlich Willkommen zum TimeNET Installationsprogramm.";      
        else
            return "Welcome to the TimeNET software tool.";      
    }

    public String getIntro(){
        if(isDE)
            return "Dieses wird Ihnen helfen, TimeNet auf ihrem Computer zu installieren.";
        else
            return "This program will install TimeNET on your computer.";        
    }
    /**
     * Second intro line, ending in the tool's web address.
     */
    public String getIntro2(){
        if(isDE)
            return "Homepage der Software: http://timenet.example";
        else
            return "Tool home page: http://timenet.example";
    }

    /**
     * Labels for the three option rows (program, models and desktop launcher), in the order the
     * options panel places them.
     */
    public String getProgramOption(){
        if(isDE)
            return "TimeNET installieren";     
        else
            return "Install TimeNET program";     
    }
    public String getModelsOption(){
        if(isDE)
            return "TimeNET Models installieren";     
        else
            return "Install the TimeNET Models";     
    }
    public String getIconOption(){
        if(isDE)
            return "Verkn\u00fcpfung mit Desktop";     
        else
            return "Create a Desktop Icon";     
    }
    /**
     * Headings of the two directory rows; the models row is hidden while models are not wanted.
     */
    public String getDText(){
        if(isDE)
            return "TimeNET Installationsverzeichnis";     
        else
            return "TimeNET installation directory";     
    }
    public String getDText2(){
        if(isDE)
            return "Verzeichnis f\u00fcr TimeNET Modelle";     
        else
            return "Directory for TimeNET models";     
    }
    /**
     * Text of both chooser buttons and therefore their action command, which each listener
     * compares with a fresh call.
     */
    public String getDBut(){
        if(isDE)
            return "w\u00e4hle";     
        else
            return "choose";     
    }
    /**
     * Initial problem text on the license step, shown until the box is ticked.
     */
    public String getAproblem(){
        if(isDE)
            return "Vereinbarung annehmen";     
        else
            return "Accept agreement";     
    }
    public String getAname(){
        if(isDE)
            return "Akzeptieren";     
        else
            return "Accept";     
    }
    /**
     * Agreement text with embedded line breaks, which the non-editable text area shows as separate
     * lines.
     */
    public String getAAgree(){
        if(isDE)
        return "Lizenzvereinbarung\n"
                        +"Das TimeNET Softwarepaket wird  'wie es ist', ohne ausdr\u00fcckliche\n"
                            +"oder gesetzliche Gew\u00e4hrleistung angeboten. Die Hochschule\n"
                            +"Nordbruck lehnt alle Gew\u00e4hrleistungen im Bezug auf diese Software,\n"
                            +"inklusive der gesetzlichen Gew\u00e4hrleistung der allgemeinen\n"
                            +"Gebrauchstauglichkeit oder Eignung, ab. Auf keinen Fall haftet die\n"
                                +"Hochschule Nordbruck f\u00fcr irgendeinen besonderen, indirekten\n"
                                +"oder direkt daraus folgenden Schaden oder sonstige Sch\u00e4den, die aus\n"
                                +"Nutzungsausfall, Datenverlust oder Gewinnausfall resultieren, \n"
                                +"unabh\u00e4ngig davon, ob diese durch vertragsgem\u00e4\u00dfe, fahrl\u00e4ssige oder \n"
                                +"andere  unerlaubte Handlungen entstanden sind, die aus oder in\n"
                                +"Verbindung mit der Nutzung oder Ausf\u00fchrung dieser Software auftreten.\n"
                                +"TimeNET darf f\u00fcr nicht-kommerzielle Zwecke unentgeltlich benutzt werden.\n"
                                +"In allen anderen F\u00e4llen muss eine Lizenz erworben werden.Bitte\n"
                                +"aktivieren Sie das Kontrollk\u00e4stchen, wenn sie diesen Bedingungen zustimmen.";
        else
            return "License Agreement \n"
            +"The software package TimeNET is provided as it is without expressed or\n"
            +"implied warranty. The Hochschule Nordbruck disclaims all\n"
            +"warranties with regard to this software, including all implied\n"
            +"warranties of merchantability and fitness. In no event shall the\n"
            +"Hochschule Nordbruck be liable for any special, indirect or\n"
            +"consequential damages or any damages whatsoever resulting from loss of\n"
            +"use, data or profits, whether in action of contract, negligence or other\n"
            +"tortuous action, arising out of or in connection with the use or\n"
            +"performance of this software. TimeNET may be used for non-commercial\n"
            +"purposes free of charge. In any other case, a license has to be aquired.\n"
            +"Please select the check box to agree with these terms.";
    } 
    /**
     * Title of the directory chooser dialog for both buttons.
     */
    public  String getNChos(){
         if(isDE)
            return "W\u00e4hle Verzeichnis";     
        else
            return "Choose Directory";     
    }
    
    /**
     * Always returns seven lines: index 1 holds the program directory, and index 3 holds the
     * models directory only when model is true, otherwise a blank, so the length never changes.
     * For example, in English with model false and tdir "/opt/t", items[1] is "Program directory:
     * = /opt/t" and items[3] is " ".
     */
    public String[] getEnd(boolean model, String tdir,String mdir){
        String[] items = new String[7];
        if(isDE){
            items[0] =  "TimeNET wurde erfolgreich auf ihrem System installiert.";
            items[1] =  "Programmverzeichnis: "+tdir; 
            items[2] =  " ";
            if(model){
                items[3] =  "Modellverzeichnis: "+mdir;
                items[4] =  " ";
            }else{
                items[3] =  " "; 
                items[4] =  " "; 
            }
            items[5] =   "Besuchen sie die Homepage unter: ";
            items[6] =  "http://timenet.example f\u00fcr n\u00e4here Informationen";
        }else{
            items[0] =  "TimeNET has been successfully installed on your system.";
            items[1] =   "Program directory: = " + tdir; 
            items[2] =  " "; 
            if(model){
                items[3] =  "Models directory: = "+mdir;
                items[4] =  " ";
            }else{
                items[3] =  " "; 
                items[4] =  " "; 
            }
            items[5] =   "Check the tool home page at http://timenet.example";
            items[6] =  "for more information.";
        }
        return items;
    }               
    
    /**
     * Problem text while the program copy runs; it blocks Finish until cleared.
     */
    public String getIM1(){
        if(isDE)
            return "Kopiere TimeNET";     
        else
            return "copying TimeNET";     
    }     
    /**
     * Problem text set just before the models copy starts.
     */
    public String getIM2(){
        if(isDE)
            return "Kopiere TimeNET Models";     
        else
            return "copying TimeNET Models";     
    }  
}
