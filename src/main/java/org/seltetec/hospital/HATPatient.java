package org.seltetec.hospital;

import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;
import org.seltetec.dataobjects.SimpleDataObject;
import org.seltetec.doxml.GenericXMLReader;
import org.seltetec.doxml.GenericXMLWriter;
import org.seltetec.hospital.gui.HATFrame;
import org.seltetec.hospital.helpers.HATDatabase;

/**
 * A patient of the hospital: one row of DBusMH_Patient and its payload, an array of DataObjects
 * stored as DataObject XML. A patient loaded "fast" keeps the XML and decodes it when the payload
 * is first asked for.
 */
public class HATPatient implements HATConstants
{
 static Logger log = Logger.getLogger(HATPatient.class.getName());
 static String sClass = "HATPatient";

 private int _patientID = -1;
 private Timestamp _timestamp;
 private String _status = "";
 private String _application = "";
 private String _subject = "";
 private String _rejectReason = "";
 /** The payload as read from the database, until it is decoded */
 private String _payloadXML = null;
 private SimpleDataObject[] _sdoArray;

 public HATPatient(Timestamp timestamp, SimpleDataObject[] sdoArray)
  {
   _timestamp = timestamp;
   _sdoArray = sdoArray;
  }

 /**
  * Reads the patient on the current row of a DBusMH_GetPatient result.
  *
  * @param bSlow true to decode the payload now
  * @param filter the patients to keep, null for all
  * @return the patient, or null if the filter rejects it
  */
 public static HATPatient loadPatient(ResultSet rs, boolean bSlow, HATPatientFilter filter) throws SQLException
  {
   HATPatient patient = new HATPatient(rs.getTimestamp("Timestamp"), null);
   patient._patientID = rs.getInt("PatientID");
   patient._status = rs.getString("Status");
   patient._application = rs.getString("Application");
   patient._subject = rs.getString("Subject");
   patient._rejectReason = rs.getString("RejectReason");
   patient._payloadXML = rs.getString("Payload");
   if(bSlow) patient.getSimpleDataObjectArray();
   return (filter == null || filter.accept(patient)) ? patient : null;
  }

 public int getPatientID() { return _patientID; }
 public Timestamp getTimestamp() { return _timestamp; }
 public String getStatus() { return _status; }
 public String getApplication() { return _application; }
 public String getSubject() { return _subject; }
 public String getRejectReason() { return _rejectReason; }

 /**
  * @return the payload, decoded on first use; empty if it cannot be read
  */
 public synchronized SimpleDataObject[] getSimpleDataObjectArray()
  {
   if(_sdoArray == null)
    {
     _sdoArray = new SimpleDataObject[0];
     if(_payloadXML != null && _payloadXML.length() > 0)
      {
       try
        {
         _sdoArray = HATFrame.convDOArray(new GenericXMLReader().fromReader(new StringReader(_payloadXML)));
        }
       catch(Exception e)
        {
         log.error(sClass + ".getSimpleDataObjectArray(): Unable to read the payload of patient " + _patientID + ": " + e.getMessage());
        }
      }
     _payloadXML = null;
    }
   return _sdoArray;
  }

 public synchronized void setSimpleDataObjectArray(SimpleDataObject[] sdoArray)
  {
   _sdoArray = sdoArray;
   _payloadXML = null;
  }

 /**
  * @return the payload as DataObject XML
  */
 public String getDOXML()
  {
   return new GenericXMLWriter().toXML(getSimpleDataObjectArray());
  }

 /** Marks the patient for discharge: its status becomes "Discharge" */
 public static boolean markPatientForDischarge(HATPatient patient, HATDatabase db)
  {
   return callForPatient("DBusMH_DischargePatient @patientID=?", patient, db);
  }

 /** Resets the patient's status: it becomes "Admitted" */
 public static boolean admitPatient(HATPatient patient, HATDatabase db)
  {
   return callForPatient("DBusMH_AdmitPatient @patientID=?", patient, db);
  }

 /** Marks the patient for re-admission: its status becomes "Re-Admit" */
 public static boolean reAdmitPatient(HATPatient patient, HATDatabase db)
  {
   return callForPatient("DBusMH_ReAdmitPatient @patientID=?", patient, db);
  }

 public static boolean deletePatient(HATPatient patient, HATDatabase db)
  {
   return callForPatient("DBusMH_DeletePatient @patientID=?", patient, db);
  }

 /**
  * Deletes every patient whose timestamp lies between the two, in either order, both included.
  */
 public static boolean deletePatients(Timestamp from, Timestamp to, HATDatabase db)
  {
   String sMethod = sClass + ".deletePatients(): ";
   try
    {
     PreparedStatement stmt = db.getPrepStmt("DBusMH_DeletePatients @fromTime=?, @toTime=?");
     stmt.setTimestamp(1, from);
     stmt.setTimestamp(2, to);
     if(db.sqlUpdate(stmt, true)) return true;
    }
   catch(Exception e)
    {
     log.error(sMethod + e.getMessage());
    }
   HATFrame.statusMessage("Unable to delete the patients: " + db.getError(), 4, sMethod);
   return false;
  }

 private static boolean callForPatient(String sql, HATPatient patient, HATDatabase db)
  {
   String sMethod = sClass + ".callForPatient(): ";
   try
    {
     PreparedStatement stmt = db.getPrepStmt(sql);
     stmt.setInt(1, patient.getPatientID());
     if(db.sqlUpdate(stmt, true)) return true;
    }
   catch(Exception e)
    {
     log.error(sMethod + e.getMessage());
    }
   HATFrame.statusMessage("Unable to update patient " + patient.getPatientID() + " (" + sql + "): " + db.getError(), 4, sMethod);
   return false;
  }
}
