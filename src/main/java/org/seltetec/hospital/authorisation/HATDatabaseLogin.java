/*
 * Works out a user's access from the database and which data-object attributes each role may edit.
 * authenticateUser builds a HATUser by calling hasUserRole once per role name, keeping the last
 * role that matches, plus a separate security flag. getEditableAttributes gets the editable
 * attribute lists for all four roles through getEditableAttributesForRole, then uses joinArray to
 * merge the requested role's list with those of the roles below it. Both paths use the shared
 * database from HATFrame.getDB().
 */
package org.seltetec.hospital.authorisation;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.seltetec.hospital.HAT;
import org.seltetec.hospital.HATConstants;
import org.seltetec.hospital.gui.HATFrame;
import org.seltetec.hospital.helpers.HATDatabase;

public class HATDatabaseLogin implements HATConstants
{
 static Logger log = Logger.getLogger(org.seltetec.hospital.HAT.class.getName());

 static String sClass = "HATDatabaseLogin";
 
 public static HATUser authenticateUser(String sUserName)
  {
   String sMethod = sClass + ".login(): ";
   log.info(sMethod + "Authenticating user: " + sUserName);
   HATUser hatUser = new HATUser();  
   HATDatabase db = HATFrame.getDB();
   try
    {
     // A failed connection check goes to the same catch block as a user with no roles, so both are
     // reported through statusMessage and stopApplication.
     if(!db.checkForConnection()) throw new Exception("Unable to connect to the database: " + db.getError());
     hatUser.setUserName(sUserName);
     hatUser.setUserRole("HATNone"); //Start with no access rights                                                          
     // The role checks run from lowest to highest and each match overwrites the previous one, so
     // the highest role wins; a user in both HATUser and HATManager ends up as HATManager.
     if(hasUserRole(db,sUserName,"HATUser")) hatUser.setUserRole("HATUser");
     if(hasUserRole(db,sUserName,"HATManager")) hatUser.setUserRole("HATManager");
     if(hasUserRole(db,sUserName,"HATController")) hatUser.setUserRole("HATController");
     if(hasUserRole(db,sUserName,"HATAdmin")) hatUser.setUserRole("HATAdmin");
     // Security is a separate flag, not a step in the role ladder, so a user can hold it with any
     // role, including HATNone.
     hatUser.setHasSecurityRole(hasUserRole(db, sUserName, "HATSecurity"));
     // A user with only HATSecurity passes this check and keeps the role HATNone.
     if(hatUser.getUserRole().equals("HATNone") && !hatUser.hasSecurityRole()) throw new Exception("No user role is defined for the user [" + hatUser.getUserName() + "]");
     // This is reached only when the user has a role or the security flag; on the failure path the
     // returned user keeps the default of false.
     hatUser.setAccessGranted(true);
     log.info(sMethod + "User role: " + hatUser.getUserRole());
    }
   catch(Exception ex)
    {
     HATFrame.statusMessage("Failed to authenticate the user: " + ex.getMessage(), 4, sMethod);
     HAT.stopApplication(-1);
    }
   return hatUser;
  }
 
 public static boolean hasUserRole(HATDatabase db, String sUserName, String sUserRole)
  {
   String sMethod = sClass + ".hasUserRole(): ";
   boolean bResult = false;
   try
    {
     PreparedStatement stmt = db.getPrepStmt("DBusMH_IsInUserRole @roleName=?, @userName=?");
     stmt.setString(1, sUserRole);
     stmt.setString(2, sUserName);
     ResultSet rs = db.sqlQuery(stmt);
     // The stored procedure returns a count, and any value above zero means the user is a member
     // of the role.
     if(rs != null && rs.getInt("cnt") > 0) bResult = true; //If the query result is > 0 then the user does have a role
    }
   catch(Exception ex)
    {
     log.fatal(sMethod + "Failed to get user role [" + sUserRole + "] details: " + ex.getMessage());
     // Any query error gives false, so a database fault looks the same to the caller as not having
     // the role.
     bResult = false;
    }
   log.debug(sMethod + "Checking role: " + sUserRole + "=" + bResult);
   return bResult;
  }
 
 public static String[] getEditableAttributes(String sUserRole, String sDataObjectType) //Get the editable attributes of this data object for the given role and the roles below it
  {
   String sMethod = sClass + ".getEditableAttributes(): ";
   log.debug(sMethod + "Checking for editable attributes");
   String[] saEditableAttributes = null;
   // Null or empty input returns null before any query runs; an unrecognised role name also falls
   // through the branches below and returns null.
   if(sUserRole == null || sUserRole.length() < 1 || sDataObjectType == null || sDataObjectType.length() < 1) return null;
   try
    {
     // All four lists are fetched whatever role is asked for, so every call makes four queries.
     String[] saUserAtts = getEditableAttributesForRole(sDataObjectType,"HATUser");
     String[] saManagerAtts = getEditableAttributesForRole(sDataObjectType,"HATManager");
     String[] saControllerAtts = getEditableAttributesForRole(sDataObjectType,"HATController");
     String[] saAdminAtts = getEditableAttributesForRole(sDataObjectType,"HATAdmin");
     if(sUserRole.equals("HATUser"))  
      {
       saEditableAttributes = saUserAtts;      
      }
     else if(sUserRole.equals("HATManager")) 
      {
       // Lists are merged from the lowest role upward. For example, User {A,B} joined with Manager
       // {C} gives {A,B,C}. Duplicate names are kept.
       saEditableAttributes = joinArray(saEditableAttributes,saUserAtts); 
       saEditableAttributes = joinArray(saEditableAttributes,saManagerAtts); 
      }
     else if(sUserRole.equals("HATController"))
      {
       saEditableAttributes = joinArray(saEditableAttributes,saUserAtts); 
       saEditableAttributes = joinArray(saEditableAttributes,saManagerAtts); 
       saEditableAttributes = joinArray(saEditableAttributes,saControllerAtts); 
      }
     else if(sUserRole.equals("HATAdmin"))
      {
       saEditableAttributes = joinArray(saEditableAttributes,saUserAtts); 
       saEditableAttributes = joinArray(saEditableAttributes,saManagerAtts); 
       saEditableAttributes = joinArray(saEditableAttributes,saControllerAtts); 
       saEditableAttributes = joinArray(saEditableAttributes,saAdminAtts); 
      }
    }
   catch(Exception ex)
    {
     log.fatal(sMethod + "Failed to get user role [" + sUserRole + "] details: " + ex.getMessage()); 
     saEditableAttributes = null;
    }
   return saEditableAttributes;
  }
 
 private static String[] getEditableAttributesForRole(String sDataObjectType, String sUserRole)
  {
   String sMethod = sClass + ".getUserEditableAttributes(): ";
   String[] saUserEditableAtts = null;
   HATDatabase db = HATFrame.getDB();
   try
    {
     PreparedStatement stmt = db.getPrepStmt("DBusMH_GetEditableAtts @doType=?,  @userRole=?");
     stmt.setString(1, sDataObjectType);
     stmt.setString(2, sUserRole);
     ResultSet rs = db.sqlQuery(stmt);
     // A null result or a null first AttributeName means no rows, and the method returns null
     // rather than an empty array.
     if(rs == null || rs.getString("AttributeName") == null) //Check if nothing has been returned
      {
       log.debug(sMethod + "No details found for the role: " + sUserRole); 
       return null; //No data found
      }
     Vector vAtts = new Vector();
     boolean bAllAttributes = false;
     // The loop uses do-while because the first row was already read by the check above, and that
     // row must also be collected.
     do //Loop and retrieve the rows returned. These will be the attributes that are editable                                     
      {
       String sAtt = rs.getString("AttributeName");
       if(sAtt.equals("EDIT_ALL_ATTRIBUTES"))
        {
         log.debug(sMethod + "ALL atributes are editable");
         bAllAttributes = true;
         // Finding EDIT_ALL_ATTRIBUTES drops anything collected so far, and the result becomes
         // that single entry.
         break; //The special 'all' attribute was found, so break the loop
        }
       vAtts.add(sAtt);
       log.debug(sMethod + "[" + sAtt + "] is editable");
      }
     while(rs.next());
     if(bAllAttributes) //Just set the one attribute, ALL, if all attributes are editable
      {
       saUserEditableAtts = new String[1];
       saUserEditableAtts[0] = "EDIT_ALL_ATTRIBUTES";
      }
     else //Create the list of attributes that are editable
      {
       saUserEditableAtts = new String[vAtts.size()];
       vAtts.copyInto(saUserEditableAtts); //Copy the attribute names Vector into a String[] array                              
       log.debug(sMethod + saUserEditableAtts.length + " attribute(s) decoded");
      }
    }
   catch(Exception ex)
    {
     // After an exception the method returns null, the same as when no rows are found.
     log.fatal(sMethod + "Failed to get editable attributes for: " + sUserRole);
    }
   return saUserEditableAtts;
  } 

 private static String[] joinArray(String[] saArray1, String[] saArray2)
  {
   // When one side is null or empty, the other array is returned as it is, not copied.
   if(saArray1 == null || saArray1.length == 0) return saArray2;
   if(saArray2 == null || saArray2.length == 0) return saArray1;
   // Only index 0 is checked, which is enough for lists from getEditableAttributesForRole because
   // EDIT_ALL_ATTRIBUTES is always the only entry when present.
   if(saArray1[0].equals("EDIT_ALL_ATTRIBUTES") || saArray2[0].equals("EDIT_ALL_ATTRIBUTES")) //If all attributes then just return a ref with the one entry
    {
     String[] saArray = new String[1];
     saArray[0] = "EDIT_ALL_ATTRIBUTES";
     return saArray;
    }
   int x = 0;
   // The result is sized to hold both arrays, and x fills it in order: first all of saArray1, then
   // all of saArray2.
   String[] saArray = new String[saArray1.length + saArray2.length];
   for(int i = 0; i < saArray1.length; i++) saArray[x++] = saArray1[i];
   for(int i = 0; i < saArray2.length; i++) saArray[x++] = saArray2[i];
   return saArray;
  }

}
