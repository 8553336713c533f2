package org.seltetec.hospital.gui;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.seltetec.dataobjects.SimpleDataObject;
import org.seltetec.hospital.HATConstants;
import org.seltetec.hospital.HATPatient;
import org.seltetec.hospital.listeners.HATMouseListener;

/**
 * The list of the patients loaded from the hospital. Selecting one shows its details and its
 * payload; several may be selected for deletion.
 */
public class HATPatientPanel extends JPanel implements ListSelectionListener, HATConstants
{
 static Logger log = Logger.getLogger(HATPatientPanel.class.getName());
 static String sClass = "HATPatientPanel";

 /** The loaded patients, in list order */
 static Vector _patientList = new Vector();

 JList GUI_PATIENT_LIST = new JList();
 HATPopupMenu GUI_POPUP_MENU = null;
 HATFrame _frame = null;

 public HATPatientPanel(HATFrame frame)
  {
   _frame = frame;
   setLayout(new BorderLayout());
   GUI_PATIENT_LIST.setBackground(HAT_COLOUR_APPLICATION);
   GUI_PATIENT_LIST.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
   GUI_PATIENT_LIST.addListSelectionListener(this);
   GUI_POPUP_MENU = new HATPopupMenu(1);
   GUI_POPUP_MENU.setInvoker(GUI_PATIENT_LIST);
   GUI_PATIENT_LIST.addMouseListener(new HATMouseListener(GUI_POPUP_MENU));
   add(GUI_PATIENT_LIST, BorderLayout.CENTER);
  }

 /**
  * Shows the patient that was selected last: the payload panel first offers to save the payload
  * of the patient shown before.
  */
 public void valueChanged(ListSelectionEvent e)
  {
   if(e.getValueIsAdjusting()) return;
   HATPatient patient = getActivePatient();
   if(patient == null) return;
   log.debug(sClass + ".valueChanged(): Showing patient " + patient.getPatientID());
   _frame.GUI_PAYLOAD_DETAILS_PANEL.checkForSave();
   HATPayloadPanel.setRootPanelArray(patient.getSimpleDataObjectArray());
   HATPatientDetailsPanel.setStatus(patient.getStatus());
   HATPatientDetailsPanel.setApplication(patient.getApplication());
   HATPatientDetailsPanel.setSubject(patient.getSubject());
   HATPatientDetailsPanel.setRejectReason(patient.getRejectReason());
  }

 public void setPatientListFocus(int index)
  {
   if(index >= 0 && index < _patientList.size()) GUI_PATIENT_LIST.setSelectedIndex(index);
  }

 public HATPatient getActivePatient()
  {
   return getPatientFromList(getActivePatientIndex());
  }

 public int getActivePatientIndex()
  {
   int index = GUI_PATIENT_LIST.getLeadSelectionIndex();
   return GUI_PATIENT_LIST.isSelectedIndex(index) ? index : GUI_PATIENT_LIST.getSelectedIndex();
  }

 public HATPatient[] getActivePatients()
  {
   int[] indices = GUI_PATIENT_LIST.getSelectedIndices();
   HATPatient[] patients = new HATPatient[indices.length];
   for(int i = 0; i < indices.length; i++) patients[i] = getPatientFromList(indices[i]);
   return patients;
  }

 public HATPatient getPatientFromList(int index)
  {
   return (index >= 0 && index < _patientList.size()) ? (HATPatient)_patientList.elementAt(index) : null;
  }

 public static int getPatientListSize()
  {
   return _patientList.size();
  }

 /**
  * Adds a batch of patients (the loader reuses the Vector, so they are copied).
  */
 public void addPatients(Vector patients)
  {
   _patientList.addAll(patients);
   updatePatientsSelectionList();
  }

 public void addPatient(HATPatient patient)
  {
   _patientList.add(patient);
   updatePatientsSelectionList();
  }

 public void removePatient(HATPatient patient, boolean refresh)
  {
   _patientList.remove(patient);
   if(refresh) updatePatientsSelectionList();
  }

 /**
  * Sets the active patient's payload, after DataObjects were added to or removed from it.
  */
 public void modifyPatientList(SimpleDataObject[] sdoArray)
  {
   HATPatient patient = getActivePatient();
   if(patient != null) patient.setSimpleDataObjectArray(sdoArray);
  }

 /**
  * Shows the patient list again, on the event thread (loading runs in the background).
  */
 public void updatePatientsSelectionList()
  {
   final Vector labels = new Vector();
   synchronized(_patientList)
    {
     for(int i = 0; i < _patientList.size(); i++)
      {
       HATPatient p = (HATPatient)_patientList.elementAt(i);
       labels.add(p.getPatientID() + "  " + p.getTimestamp() + "  " + p.getStatus());
      }
    }
   Runnable update = new Runnable()
    {
     public void run()
      {
       GUI_PATIENT_LIST.setListData(labels);
      }
    };
   if(SwingUtilities.isEventDispatchThread()) update.run();
   else SwingUtilities.invokeLater(update);
  }

 /** Empties the list, before a new load */
 public void clear()
  {
   _patientList.clear();
   updatePatientsSelectionList();
  }

 /** Empties the list, when the hospital is cleared */
 public void clearPatientList()
  {
   clear();
  }
}
