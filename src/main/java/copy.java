/*
 * First walks the source tree into two parallel lists, liste with each file's path and desti with
 * its target directory at the same index. It then creates missing target directories and copies
 * the files one by one, advancing the bar. The constructor picks the separator style from os.name
 * and makes the destination end with a separator; the source must already end with one, since
 * entry names are appended to it directly.
 */
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JProgressBar;

/**
 * Thread that lists every file under source, then copies each file with an external cp or xcopy
 * while updating pb.
 */
public class copy extends Thread{
    private  JProgressBar pb;
    String source;
    String destDir;
    List<String> liste = new ArrayList<String>();
    List<String> desti = new ArrayList<String>();    
    boolean linux= true;
    int j;    
    public copy(JProgressBar pb, String source,String dest){
        this.pb = pb;
        this.source = source;
        this.destDir = dest;
        if(System.getProperty("os.name").contains("Window") == false){
            // An empty dest fails here with StringIndexOutOfBoundsException; otherwise a missing
            // trailing slash or backslash is added.
            if(destDir.charAt(dest.length()-1) != '/'){
                linux =true;
                this.destDir+= "/";
            }
        }else{
            linux = false;
            if(destDir.charAt(dest.length()-1) != '\\')         
                this.destDir+= "\\"; 
        }
    }    
    @Override
    public void run(){      
        File direct = new File(source);  
        // source must name an existing directory, since list returns null otherwise.
        String verz[] = direct.list();
        getAmount(verz,source, destDir); 
        copymain();
        pb.setValue(100);
    }   
    /**
     * Recurses into each subfolder, extending both paths by its name and a separator; for example,
     * source "/a/" with a file "b/c.txt" gives the liste entry "/a/b/c.txt" and the desti entry
     * dest plus "b/".
     */
    private void getAmount(String[] list, String source, String dest){
        for (int i = 0; i < list.length; i++) {                             
            System.out.println(list[i]);
            File test = new File(source + list[i]);   
            if(test.isFile()){      
                liste.add(source+(list[i]));                           
                desti.add(dest);
            }
            if(test.isDirectory()){     
                System.out.println(list[i]);
                File direct = new File(source+list[i]);
                String verz[] = direct.list();
                if(linux)
                    getAmount(verz, source+ list[i]+"/",dest+list[i]+ "/");
                else
                    getAmount(verz, source+ list[i]+"\\",dest+list[i]+ "\\");
            }
        }       
    }
    private void copymain(){
        for (int i = 0; i < liste.size(); i++){
            File test= new File(desti.get(i));
            if(test.exists()== false)
                test.mkdirs();
            copyOS(liste.get(i),desti.get(i));    
            // Set after each copy; with four files the bar reads 0, 25, 50 and 75, then run sets
            // 100.
            pb.setValue(i*100/liste.size());
        }
    } 
    private void copyOS(String src,String dest){
      Process p = null;
      if(linux)
            try {
                // The array form passes each path as one argument, so spaces need no quoting; if
                // exec fails, p stays null and the file is skipped.
                p = Runtime.getRuntime().exec(new String[] {"cp", src, dest});
            } catch (IOException e) {
                e.printStackTrace();
            }
        else
            try {
                p = Runtime.getRuntime().exec(new String[] {"xcopy", src, dest});
            } catch (IOException e) {
                e.printStackTrace();
            }    
      if(p != null)
            awaitProcess(p);
    }
    private void awaitProcess(Process p){
        try {
            // Stdin is closed and stdout drained before waiting, so the child cannot stall on a
            // full output pipe; an interrupt restores the thread's flag.
            p.getOutputStream().close();
            while (p.getInputStream().read() != -1) { }
            p.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            try { p.getInputStream().close(); } catch (IOException e) { }
            try { p.getErrorStream().close(); } catch (IOException e) { }
        }
    }
}
