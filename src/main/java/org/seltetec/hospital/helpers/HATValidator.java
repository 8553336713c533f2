package org.seltetec.hospital.helpers;

import org.seltetec.dataobjects.SimpleDataObject;

/**
 * Checks the DataObjects of one type. The class for a type is named by the property
 * "&lt;TypeName&gt;Validator" and is created through its no-argument constructor.
 */
public interface HATValidator
{
 /**
  * @return true if the object is valid
  */
 public boolean isValid(SimpleDataObject object);

 /**
  * @return why the last object checked was not valid
  */
 public String getMessage();
}
