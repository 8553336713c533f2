package de.sytato.core;

import de.sytato.Syslog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Loads classes from .class files in one directory. When a file is missing it defers to the given
 * parent loader.
 */
public class ClassSlurper extends ClassLoader {

    private String directory;
    private Package pack;
    private ClassLoader myparent;

    /** {@inheritDoc} */
    public Class findClass(String name) throws ClassNotFoundException {
        // Returns an already defined class, because defining the same name twice in one loader
        // throws LinkageError.
        Class result;
        result = findLoadedClass(name);
        if (result != null) {
            return result;
        }
        StringBuffer filename;
        filename = new StringBuffer();
        // No separator is added when the directory ends in "/". For example, dir "plugins" and
        // name "a.B" give plugins/a/B.class on Unix.
        filename.append(directory);
        filename.append(directory.endsWith("/") ? "" : File.separator);
        filename.append(name.replace('.', File.separatorChar));
        filename.append(".class");
        
        try {
            File f = new File(filename.toString());
            FileInputStream fis = new FileInputStream(f);
            byte[] data;
            try {
                data = new byte[fis.available()];
                fis.read(data);
            } finally {
                fis.close();
            }
            result = defineClass(name, data, 0, data.length);
            return result;
        } catch (FileNotFoundException fnfe) {
            // A missing file falls back to the parent. Any other failure, including in
            // defineClass, is logged and becomes a ClassNotFoundException with its cause.
            return (myparent.loadClass(name));
        } catch (Throwable x) {
            Syslog.println(0, name);
            Syslog.dump(x);
            throw new ClassNotFoundException(name, x);
        }
    }

    /**
    * Reads all files in the specified directory.
    * Parses those files that end with <code>".class"</code>.
    * For all those <code>*.class</code>-files
    * we spot all classes that implement the specified interface.
    *
    * @param directoryString The directory to read from.
    * @param interfaceString The interface name to look for in all <code>*.class</code>-files.
    * @return An Object-array that contains all successfully instantiated
    * classes that implement <code>interfaceString</code>,
    * ie the class can be cast into interfaceString.
    * @exception CoreException Thrown if no <code>Class.forName(interfaceString)</code>
    * fails for this name (possibly because the <code>interfaceString</code> has been specified
    * incorrectly or because of <code>classpath</code> problems).
    */
    public static final Object[] loadClasses(
        String directoryString,
        String interfaceString
    )
    throws CoreException
    {
        return loadClasses(directoryString, interfaceString, null);
    }

    /**
    * Same as {@link #loadClasses(String,String)},
    * but allowing for packages to be used.
    * If specified, classes are loaded as <code>&lt;package>.&lt;class></code>
    * from the package's subfolder of the directory.
    */
    public static final Object[] loadClasses(
        String directoryString,
        String interfaceString,
        String packageString /*may be null*/
    )
    throws CoreException
    {
        ArrayList result = new ArrayList();

        // The interface's own loader is the parent, so loaded classes see the same interface
        // Class. Without that, isAssignableFrom would be false.
        ClassLoader parent = null;
        Class baseInterface = null;
        try {
            // check if all preconditions are met (ie interfaceString is a legal name)
            parent = Class.forName(interfaceString).getClassLoader();
            baseInterface = Class.forName(interfaceString);
        } catch (ClassNotFoundException x) {
            throw new CoreException(x, "Can't get class for '" + interfaceString + '\'');
        }

        ClassLoader classSlurper;
        if (packageString == null)
            classSlurper = new ClassSlurper(directoryString, parent);
        else {
            // definePackage throws IllegalArgumentException when the package is already defined in
            // this loader or an ancestor. Loading then goes through the interface's loader
            // instead.
            try {
                classSlurper = new ClassSlurper(directoryString, parent, packageString);
            } catch (IllegalArgumentException exc) {
                classSlurper = parent;
            }
        }

        // second, check if we can find files in the config dir
        // With a package the class files lie in its subfolder, where findClass() looks for them.
        String[] files = (packageString == null ? new File(directoryString)
            : new File(directoryString, packageString.replace('.', File.separatorChar))).list();
        // list() returns null when the path is not a readable directory. An empty directory
        // instead ends at the "none of type" exception below.
        if(files == null)
            throw new CoreException("No class files found (no files in '" + directoryString + "')");

        for (int i = 0;i < files.length;i++) {
            if (files[i].endsWith(".class")) {
                try {
                    // For example, "Foo.class" gives "Foo".
                    int index = files[i].indexOf(".class");
                    String s = files[i].substring(0,index);
                    Class clazz = null;
                    try {
                        if (packageString != null)
                            clazz = classSlurper.loadClass(packageString + '.' + s);
                        else
                            clazz = classSlurper.loadClass(s);
                    } catch (ClassNotFoundException x) {
                        continue;
                    }
                    // Only assignable classes are instantiated, through their no-arg constructor.
                    // Failures, such as the interface itself or an abstract class, are logged and
                    // skipped.
                    if (baseInterface.isAssignableFrom(clazz)) {
                        Object object = clazz.newInstance();
                        result.add(object);
                    }
                } catch (Throwable e) {
                    // Just the wrong .class-file: we ignore it.
                    Syslog.println(0,files[i]);
                    Syslog.dump(e);
                }
            }
        }
        // Finding no match is an error, never an empty array.
        if (result.isEmpty())
            throw new CoreException("No class files found (none of type '"+interfaceString+"' in '"+directoryString+"')");

        return result.toArray();
    }

    /**
    * Create a {@link de.sytato.core.ClassSlurper}
    * and specify the directory to read from.
    * @param dir The directory with <code>.class</code>-files.
    */
    public ClassSlurper(String dir, ClassLoader parent) {
        super();
        myparent= parent;
        directory = dir;
    }

    /**
    * Create a {@link de.sytato.core.ClassSlurper}
    * and specify the directory to read from.
    * @param dir The directory with <code>.class</code>-files.
    */
    public ClassSlurper(String dir, ClassLoader parent, String p) {
        super();
        myparent= parent;
        directory = dir;
        // Defines package p in this loader so that classes can be loaded as p.<name>.
        pack = definePackage(p,
            "specTitle",
            "specVersion",
            "specVendor",
            "implTitle",
            "implVersion",
            "implVendor",
            null);
    }
}
