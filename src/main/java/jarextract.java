import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import javax.swing.JProgressBar;

/**
 * Thread that copies the payload tree named by part ("Time" for the program, "Model" for the
 * models) out of source, the installer's own jar or its classes folder when run unpacked, into
 * destDir: the entries under part/ land there with that prefix removed. It updates pb per file and
 * always ends with 100, even after an error, because the Installing step waits for that value.
 */
public class jarextract extends Thread{
    private  JProgressBar pb;
    String source;
    String destDir;
    String part;
    public jarextract(String source, String destDir, JProgressBar pb, String part){
        this.source = source;
        this.destDir = destDir;
        this.pb = pb;
        this.part = part;
    }
    @Override
    public void run(){
        try {
            File src = new File(source);
            if (src.isDirectory()) {
                Path root = src.toPath().resolve(part);
                List<Path> files = new ArrayList<Path>();
                try (Stream<Path> s = Files.walk(root)) {
                    s.filter(Files::isRegularFile).forEach(files::add);
                }
                for (int i = 0; i < files.size(); i++) {
                    try (InputStream in = Files.newInputStream(files.get(i))) {
                        extract(in, root.relativize(files.get(i)).toString(), i, files.size());
                    }
                }
            } else {
                try (JarFile jar = new JarFile(src)) {
                    List<JarEntry> files = new ArrayList<JarEntry>();
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                        JarEntry entry = e.nextElement();
                        if (!entry.isDirectory() && entry.getName().startsWith(part + "/"))
                            files.add(entry);
                    }
                    for (int i = 0; i < files.size(); i++) {
                        try (InputStream in = jar.getInputStream(files.get(i))) {
                            extract(in, files.get(i).getName().substring(part.length() + 1), i, files.size());
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            pb.setValue(100);
        }
    }
    private void extract(InputStream in, String name, int i, int count) throws IOException{
        Path target = new File(destDir, name).toPath();
        Files.createDirectories(target.getParent());
        Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        pb.setValue(i*100/count);
    }
}
