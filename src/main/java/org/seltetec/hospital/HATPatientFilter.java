package org.seltetec.hospital;

/**
 * Decides which patients read from the hospital are put into the patient list.
 * The base filter accepts every patient; subclasses narrow it.
 */
public class HATPatientFilter
{
 /**
  * @return true if the patient should be loaded
  */
 public boolean accept(HATPatient patient)
  {
   return true;
  }
}
