package org.seltetec.hospital.authorisation;

import org.seltetec.hospital.HATConstants;

/**
 * Holds details about the user, who then uses this class to retrieve the user role and related details
*/
public class HATUser implements HATConstants
{
 /**
  * Is access granted or not
  */
 private boolean _accessGranted = false; //The users access rights
 
 /**
  * The current user name
  */                                     
 private String _userName = "";
 
 /**
  * The access role of the current user: "HATUser", "HATManager",
  * "HATController", "HATAdmin" or "HATNone"
  */                     
 private String _userRole = "HATUser";  
 
 /**
  * Kept apart from _userRole, so a security holder may have role HATNone.
  */
 private boolean _hasSecurityRole = false;
 
 public boolean isAccessGranted() { return _accessGranted; }
 public void setAccessGranted(boolean bGranted) { this._accessGranted = bGranted; }
 public String getUserName() { return _userName; }
 public void setUserName(String sUserName) { this._userName = sUserName; }
 public String getUserRole() { return _userRole; }
 public void setUserRole(String sUserRole) { this._userRole = sUserRole; }
 public boolean hasSecurityRole() { return _hasSecurityRole; }
 public void setHasSecurityRole(boolean hasSecurityRole) { this._hasSecurityRole = hasSecurityRole; }
 
 //Constructors
 public HATUser() { super(); }   
 /**
  * A null role makes every isX check below throw NullPointerException.
  */
 public HATUser(boolean bAccessGranted, String sUserName, String sUserRole)
  {
   super();
   this._accessGranted = bAccessGranted;
   this._userRole = sUserRole;
   this._userName = sUserName; 
  } 

 /**
  * The checks nest: HATController gives true for isUser, isManager and isController but false for
  * isAdmin. HATNone or any other value gives false for all four.
  */
 public boolean isUser() //Check if this is the user role, this also includes managers, controllers and admins
  {
   return this._userRole.equals("HATUser") || this.isManager();
  }

 public boolean isManager() //Check if this is the manager role, this also includes controllers and admins
  {
   return this._userRole.equals("HATManager") || this.isController();
  }

 public boolean isController() //Check if this is the controller role, this also includes admins
  {
   return this._userRole.equals("HATController") || this.isAdmin();
  }

 public boolean isAdmin() //Check if this is the admin role, just what is asked really
  {
   return this._userRole.equals("HATAdmin");
  }

} //HATUser
