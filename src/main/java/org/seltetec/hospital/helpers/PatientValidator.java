package org.seltetec.hospital.helpers;

import org.seltetec.dataobjects.SimpleDataObject;

/**
 * The validator of the sample payload type Patient (property PatientValidator): a patient needs a
 * name and a ward.
 */
public class PatientValidator implements HATValidator
{
 private String _message = "";

 public boolean isValid(SimpleDataObject object)
  {
   _message = "";
   try
    {
     if(isEmpty(object.getAttributeValue("Name"))) _message = "The patient has no name";
     else if(isEmpty(object.getAttributeValue("Ward"))) _message = "The patient has no ward";
    }
   catch(Exception e)
    {
     _message = "Not a Patient: " + e.getMessage();
    }
   return _message.length() == 0;
  }

 public String getMessage()
  {
   return _message;
  }

 private static boolean isEmpty(Object value)
  {
   return value == null || value.toString().trim().length() == 0;
  }
}
