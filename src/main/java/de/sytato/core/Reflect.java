/*
 * Loads a class by name and runs its static main(String[]) through reflection, and offers a lookup
 * that yields null instead of throwing for unknown classes. invokeMain resolves the String[] class
 * once through loadClass and keeps it in a static field for later calls.
 */
package de.sytato.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class Reflect {
 
 /**
  * Left null until the first invokeMain call fills it; every later call reuses it.
  */
 static Class stringArrayClass = null;
 
 public static final void invokeMain(String classname, String[] args)
	throws ClassNotFoundException,
	NoSuchMethodException,
	IllegalAccessException,
	InvocationTargetException {
 
    Object invokeArgs[] = null;
    Method method = null;
    
    Class commandclass = Class.forName(classname);
    
    Class[] mainargstype;
    
    Class mainclass = Reflect.stringArrayClass;
    
    if (mainclass == null) {
      mainclass = Reflect.loadClass("[Ljava.lang.String;",
 	       true);
      Reflect.stringArrayClass = mainclass;
    }
    
    mainargstype = new Class[1];
    mainargstype[0] = mainclass;
    
    // getDeclaredMethod only finds a main declared in this class itself, not one inherited from a
    // superclass.
    method = commandclass.getDeclaredMethod("main", mainargstype);
    
    if (! Modifier.isStatic(method.getModifiers()))
	throw new NoSuchMethodException("main method of " + classname + " is not static");
    
    invokeArgs = new Object[1];
    invokeArgs[0] = args;
    
    // The target is null because main is static; anything main throws arrives wrapped in
    // InvocationTargetException.
    method.invoke(null, invokeArgs);
    
  }

 public static final Class ClassForName(String name) {

   Class cls = null;

   try {
     cls = Class.forName(name);
   } catch (ClassNotFoundException cnf) {
     cls = null;
   }

   return cls;
 }
   
  // used for converting names to classes
  static Class loadClass(String name, boolean componentType) {
       
       try {
            Class cl = Class.forName(name);
            // When false, the loaded class is replaced by its component type, so a String[] name
            // yields String.
            if (!componentType)
                 cl = cl.getComponentType();
            return cl;
       } catch (ClassNotFoundException e) {
           String error = e.getMessage();
                
           throw new NoClassDefFoundError(error);
       }
  }
}
