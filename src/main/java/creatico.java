/*
 * Writes a desktop launcher that starts the given jar with java, using a 32 MB initial and 512 MB
 * maximum heap. On Windows it is a batch file and elsewhere a freedesktop entry, in both cases in
 * the Desktop folder under user.home. Any existing launcher is deleted first and the file is
 * created anew.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class creatico {
    
/**
 * No instances; only the static method is used.
 */
private creatico(){}    
    public static void creat(String startfile){
        if(System.getProperty("os.name").contains("Win"))
        {     
            String help = System.getProperty("user.home").toString()+"\\Desktop\\";
            File io = new File(help+"TimeNET.bat");
            try {
                if(io.exists())
                    io.delete();
                // createNewFile throws if the Desktop folder does not exist; that is caught below
                // and printed, so the caller gets no error and no launcher.
                if(io.createNewFile()){
                    BufferedWriter buf = new BufferedWriter(new FileWriter(io));                            
                    try {
                    // The path is quoted so a directory name with spaces stays one argument.
                    buf.write("java -Xms32m -Xmx512m -jar "+"\""+startfile+"\""+"\n");          
                    buf.write("popd");                        
                    buf.flush();
                    } finally {
                    buf.close();
                    }
                    buf = null;                                                                 
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
        else{
            String help = System.getProperty("user.home").toString()+"/Desktop/";
            File io = new File(help+"TimeNET.desktop");
            try {
                if(io.exists())  
                    io.delete();
                // Same delete-and-create steps as the Windows branch; Exec carries the same quoted
                // java command.
                if(io.createNewFile()){
                    BufferedWriter buf = new BufferedWriter(new FileWriter(io));     
                    try {
                    buf.write("[Desktop Entry]\n");   
                    buf.write("Version=1.0\n");
                    buf.write("Name=TimeNET\n");
                    buf.write("Type=Application\n");
                    buf.write("Terminal=false\n");        
                    buf.write("Icon[de_DE]=gnome-panel-launcher\n");
                    buf.write("Name[de_DE]=TimeNET\n");
                    buf.write("Exec=java -Xms32m -Xmx512m -jar "+"\""+startfile+"\""+"\n");
                    buf.write("Icon=gnome-panel-launcher\n");
                    buf.write("GenericName[de_DE]=\n");  
                    buf.flush();
                    } finally {
                    buf.close();
                    }
                    buf = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }   
    }
    
}
