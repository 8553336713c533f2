/*
 * Runs the hospital tool end to end against a test database started by HospitalDatabase, driving
 * it through login, menu actions and table edits, and checking both the screen and the database
 * rows. Static helpers poll Window.getWindows for the login dialog, frames and option panes and
 * answer them, and GUI work is sent to the event thread. The order matters. frame and payload are
 * set by the login test and used later, and each test sees the rows left by earlier ones. For
 * example, deleting patient 2 in test 6 leaves two patients for the failed-statement test.
 */
package org.seltetec.hospital.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.security.Permission;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;
import org.seltetec.hospital.authorisation.HATDatabaseLogin;
import org.seltetec.hospital.helpers.HATDatabase;

/**
 * The tool against a private PostgreSQL holding the sample hospital, under Xvfb: logged in through
 * its login dialog with the shipped sample settings, then each job run through its menu action.
 * The tests share the one frame and run in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@Timeout(60)
class HATFrameTest {

	/**
	 * Set by the login test (order 2); null before it runs.
	 */
	static HATFrame frame;
	/**
	 * The payload attribute table, taken from the panel after login.
	 */
	static JTable payload;

	/** Starts the tool, types the login user into the login dialog and presses OK */
	static Thread login(String user, HATFrame[] built) throws Exception {
		Properties props = new Properties();
		props.load(HATFrameTest.class.getResourceAsStream("/org/seltetec/hospital/hat.properties"));
		// Points the Sample connection at the freshly started database instead of the shipped URL.
		props.setProperty("HAT.dbURL.Sample", HospitalDatabase.start());
		// The frame is built on a thread of its own so the test thread can wait for the login
		// dialog and fill it in; callers join the returned thread.
		Thread t = new Thread(() -> built[0] = new HATFrame(props));
		t.start();
		HATLoginDialog d = (HATLoginDialog) waitFor(HATLoginDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			d.GUI_TEXTFIELD_USER.setText(user);
			d.GUI_BUTTON_OK.doClick();
		});
		return t;
	}

	static Window waitFor(Class<?> type) throws Exception {
		while (true) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && type.isInstance(w))
					return w;
			Thread.sleep(50);
		}
	}

	static <T> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			// A non-null text is read through AbstractButton, so text may only be given with
			// button types; a null text matches any component of the type.
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
				return type.cast(child);
			T found = child instanceof Container ? find((Container) child, type, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** Answers the message or confirmation dialog that is showing, and returns its message */
	static String answer(int option) throws Exception {
		while (true) {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w.isShowing() && w instanceof JDialog ? find((JDialog) w, JOptionPane.class, null) : null;
				if (pane != null) {
					// Setting the pane's value closes the dialog with that option; waiting until
					// the window is hidden keeps the next call from finding the same dialog again.
					SwingUtilities.invokeLater(() -> pane.setValue(option));
					while (w.isShowing())
						Thread.sleep(20);
					return String.valueOf(pane.getMessage());
				}
			}
			Thread.sleep(50);
		}
	}

	static void waitLoaded() throws Exception {
		// After loading ends, the empty invokeAndWait waits for the events queued so far, so the
		// screen shows the loaded data.
		while (HATFrame.isDBLoadingInProgress(false))
			Thread.sleep(20);
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	static void select(int index) throws Exception {
		SwingUtilities.invokeAndWait(() -> HATFrame.GUI_PATIENT_PANEL.setPatientListFocus(index));
	}

	static void run(Action action) throws Exception {
		// The action runs on the event thread and the call waits for it; actions that open a modal
		// dialog are instead started with invokeLater, because waiting would block until the
		// dialog closed.
		SwingUtilities.invokeAndWait(() -> action.actionPerformed(null));
	}

	@Test
	@Order(1)
	@SuppressWarnings("removal")
	void aUserWithoutRoleIsRefusedAndTheToolStops() throws Exception {
		List<Integer> exits = new ArrayList<>();
		// Allows every permission but turns System.exit into a recorded SecurityException, so the
		// tool's exit neither ends the test JVM nor goes unnoticed.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit " + status);
			}
		});
		try {
			Thread t = login("nobody", new HATFrame[1]);
			assertTrue(answer(JOptionPane.OK_OPTION).contains("No user role is defined for the user [nobody]"));
			// The frame thread ends once its exit call has been refused.
			t.join();
		} finally {
			// Restored in finally so that later tests run without the manager.
			System.setSecurityManager(null);
		}
		assertEquals(-1, exits.get(0));
		assertFalse(HATFrame.isRunning());
	}

	@Test
	@Order(2)
	void loginLoadsTheSamplePatients() throws Exception {
		HATFrame[] built = new HATFrame[1];
		// User hat logs in with role HATAdmin.
		login("hat", built).join();
		frame = built[0];
		waitLoaded();
		assertTrue(HATFrame.isRunning());
		assertEquals("HATAdmin", frame.getUser().getUserRole());
		assertTrue(frame.getUser().hasSecurityRole());
		assertEquals(3, HATPatientPanel.getPatientListSize());
		assertEquals(3, HATFrame.GUI_PATIENT_PANEL.GUI_PATIENT_LIST.getModel().getSize());
		// The patient list is zero-based: index 2 is the third sample patient.
		assertEquals("Cy Brown", HATFrame.getPatient(2).getSubject());
		payload = HATPayloadPanel.GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE;
	}

	@Test
	@Order(3)
	void selectingAPatientShowsItsDetailsAndPayload() throws Exception {
		select(0);
		assertEquals("Admitted", HATPatientDetailsPanel.GUI_TEXTFIELD_STATUS.getText());
		assertEquals("Admissions", HATPatientDetailsPanel.GUI_TEXTFIELD_APPLICATIONNAME.getText());
		assertEquals("Ann Smith", HATPatientDetailsPanel.GUI_TEXTFIELD_SUBJECT.getText());
		assertEquals("Ward full", HATPatientDetailsPanel.GUI_TEXTAREA_REJECTIONREASON.getText());
		// Payload rows hold the attribute name in column 0, the value in column 1 and the type in
		// column 2.
		assertEquals(3, payload.getRowCount());
		assertEquals("Ward", payload.getValueAt(1, 0));
		assertEquals("Ward 3", payload.getValueAt(1, 1));
		assertEquals("Int32", payload.getValueAt(2, 2));
		// A HATUser may edit only the attributes listed for the role
		HATTableModel user = new HATTableModel(null, HATPayloadPanel.getSdo(),
				HATDatabaseLogin.getEditableAttributes("HATUser", "Patient"));
		// For Patient only row 1, Ward, is listed for HATUser.
		assertEquals(List.of(false, true, false), List.of(user.isAbleToEdit(0), user.isAbleToEdit(1), user.isAbleToEdit(2)));
	}

	@Test
	@Order(4)
	void anAttributeEditIsSavedAndThereAfterAReload() throws Exception {
		select(0);
		// The edit marks the panel dirty; saving clears that and writes the new value into the
		// Payload XML of PatientID 1.
		SwingUtilities.invokeAndWait(() -> payload.setValueAt("Ward 9", 1, 1));
		assertTrue(HATPayloadPanel.isDirty());
		run(HATPayloadPanel.GUI_MENU_PAYLOAD_SAVE);
		assertFalse(HATPayloadPanel.isDirty());
		assertTrue(((String) HospitalDatabase.value("SELECT Payload FROM DBusMH_Patient WHERE PatientID = 1")).contains(">Ward 9<"));
		// After a reload the edit is still there, and the Int32 value 42 in the next row is
		// unchanged.
		run(HATFrame.GUI_MENU_FILE_REFRESHPATIENTLIST);
		waitLoaded();
		select(0);
		assertEquals("Ward 9", payload.getValueAt(1, 1));
		assertEquals(42, payload.getValueAt(2, 1));
	}

	@Test
	@Order(5)
	void validatePassesAValidPayloadAndReportsAnInvalidOne() throws Exception {
		select(0);
		assertTrue(HATFrame.GUI_MENU_PATIENT_VALIDATE.isEnabled());
		// invokeLater because validation shows a modal message, which answer reads and closes.
		SwingUtilities.invokeLater(() -> HATFrame.GUI_MENU_PATIENT_VALIDATE.actionPerformed(null));
		assertEquals("All DataObjects of the selected hospital entry are valid", answer(JOptionPane.OK_OPTION));
		select(2);
		SwingUtilities.invokeLater(() -> HATFrame.GUI_MENU_PATIENT_VALIDATE.actionPerformed(null));
		// The patient at list index 2 has no ward, so validation reports it.
		assertEquals("Validation error: The patient has no ward", answer(JOptionPane.OK_OPTION));
	}

	@Test
	@Order(6)
	void dischargeAdmitReadmitAndDeleteChangeTheDatabase() throws Exception {
		// Each job sets the status of PatientID 2 (list index 1) in the database; waitLoaded lets
		// the reloaded list show the same status.
		Object[][] jobs = { { HATFrame.GUI_MENU_PATIENT_DISCHARGE, "Discharge" },
				{ HATFrame.GUI_MENU_PATIENT_ADMIT, "Admitted" }, { HATFrame.GUI_MENU_PATIENT_READMIT, "Re-Admit" } };
		for (Object[] job : jobs) {
			select(1);
			run((Action) job[0]);
			assertEquals(job[1], HospitalDatabase.value("SELECT Status FROM DBusMH_Patient WHERE PatientID = 2"));
			waitLoaded();
			assertEquals(job[1], HATFrame.getPatient(1).getStatus());
		}
		select(1);
		SwingUtilities.invokeLater(() -> HATFrame.GUI_MENU_PATIENT_DELETEFROMHOSPITAL.actionPerformed(null));
		// The first dialog asks for confirmation and the second reports how many patients were
		// removed.
		answer(JOptionPane.YES_OPTION);
		assertEquals("Patients removed/deleted: 1", answer(JOptionPane.OK_OPTION));
		assertEquals(0L, HospitalDatabase.value("SELECT count(*) FROM DBusMH_Patient WHERE PatientID = 2"));
		assertEquals(2, HATPatientPanel.getPatientListSize());
	}

	@Test
	@Order(7)
	void theUserRolesFrameLoadsAndSaves() throws Exception {
		run(HATFrame.GUI_MENU_ADMIN_ROLES);
		HATUserRolesFrame roles = (HATUserRolesFrame) waitFor(HATUserRolesFrame.class);
		assertEquals("hat", roles._tbl.getValueAt(0, 0));
		assertEquals(true, roles._tbl.getValueAt(0, 2));
		// Unchecking column 2 of hat's first row and saving removes its HATManager rows, leaving 4
		// rows for hat.
		SwingUtilities.invokeAndWait(() -> roles._tbl.setValueAt(false, 0, 2));
		SwingUtilities.invokeLater(find(roles, AbstractButton.class, "Save")::doClick);
		assertEquals("User Role details saved to the database", answer(JOptionPane.OK_OPTION));
		assertEquals(0L, HospitalDatabase.value("SELECT count(*) FROM DBusMH_UserRole WHERE RoleName = 'HATManager'"));
		assertEquals(4L, HospitalDatabase.value("SELECT count(*) FROM DBusMH_UserRole WHERE UserName = 'hat'"));
		roles.dispose();
	}

	@Test
	@Order(8)
	void theEditableAttributesFrameLoadsAndSaves() throws Exception {
		run(HATFrame.GUI_MENU_ADMIN_ATTRIBUTES);
		HATEditableAttributesFrame atts = (HATEditableAttributesFrame) waitFor(HATEditableAttributesFrame.class);
		assertEquals(2, atts._tbl.getRowCount());
		assertEquals("EDIT_ALL_ATTRIBUTES", atts._tbl.getValueAt(0, 2));
		SwingUtilities.invokeAndWait(() -> {
			// New adds row 2, which is filled in before saving, so the table grows from 2 to 3
			// rows.
			find(atts, AbstractButton.class, "New").doClick();
			atts._tbl.setValueAt("Patient", 2, 0);
			atts._tbl.setValueAt("HATManager", 2, 1);
			atts._tbl.setValueAt("Name", 2, 2);
		});
		SwingUtilities.invokeLater(find(atts, AbstractButton.class, "Save")::doClick);
		assertEquals("Editable attribute details saved to the database", answer(JOptionPane.OK_OPTION));
		assertEquals(3L, HospitalDatabase.value("SELECT count(*) FROM DBusMH_EditableAtts"));
		assertEquals("Name", HospitalDatabase.value("SELECT AttributeName FROM DBusMH_EditableAtts WHERE UserRole = 'HATManager'"));
		atts.dispose();
	}

	@Test
	@Order(9)
	void aFailedStatementIsReportedAndTheConnectionStaysUsable() throws Exception {
		HATDatabase db = HATFrame.getDB();
		// An unknown procedure fails, and the error text carries its name in lower case as the
		// database reports it.
		assertFalse(db.sqlUpdate(db.getStmt(), "DBusMH_NoSuchProcedure @patientID=1", true));
		assertTrue(db.getError().contains("dbusmh_nosuchprocedure"));
		// PatientID 2 was deleted in test 6, so the query returns null.
		assertNull(db.sqlQuery(db.getStmt(), "DBusMH_GetPatient @patientID=2"));
		// The same connection still answers, and two patients remain.
		assertEquals(2, db.sqlQuery(db.getStmt(), "select count(*) as cnt from DBusMH_Patient").getInt("cnt"));
	}

	@Test
	@Order(10)
	void anUnsavedEditOfADeletedPatientIsNotSavedToAnother() throws Exception {
		select(0);
		// Leaves an unsaved edit on the patient at index 0 and then deletes that patient.
		SwingUtilities.invokeAndWait(() -> payload.setValueAt("Ward X", 1, 1));
		SwingUtilities.invokeLater(() -> HATFrame.GUI_MENU_PATIENT_DELETEFROMHOSPITAL.actionPerformed(null));
		answer(JOptionPane.YES_OPTION);
		assertEquals("Patients removed/deleted: 1", answer(JOptionPane.OK_OPTION));
		Object other = HospitalDatabase.value("SELECT Payload FROM DBusMH_Patient WHERE PatientID = 3");
		// After the delete PatientID 3 is at index 0; moving the focus there must not write the
		// deleted patient's edit into its payload.
		SwingUtilities.invokeLater(() -> HATFrame.GUI_PATIENT_PANEL.setPatientListFocus(0));
		// The empty invokeAndWait waits until the focus change has run.
		SwingUtilities.invokeAndWait(() -> {
		});
		// Yes, if asked whether to save the previous patient's payload
		if (HATPayloadPanel.isDirty())
			answer(JOptionPane.YES_OPTION);
		assertEquals(other, HospitalDatabase.value("SELECT Payload FROM DBusMH_Patient WHERE PatientID = 3"));
	}

	@Test
	@Order(11)
	void anEditedAttributeCellMakesCloseAskToSave() throws Exception {
		run(HATFrame.GUI_MENU_ADMIN_ATTRIBUTES);
		HATEditableAttributesFrame atts = (HATEditableAttributesFrame) waitFor(HATEditableAttributesFrame.class);
		// Editing a cell makes Close ask whether to save; answering No discards the change.
		SwingUtilities.invokeAndWait(() -> atts._tbl.setValueAt("Age", 0, 2));
		SwingUtilities.invokeLater(find(atts, AbstractButton.class, "Close")::doClick);
		assertEquals("Do you want to save the changes?", answer(JOptionPane.NO_OPTION));
	}

	@Test
	@Order(12)
	void aDoubleAttributeValueIsShownFormatted() throws Exception {
		select(0);
		// The renderer shows the double 2.0 as "2".
		Component cell = payload.getDefaultRenderer(Object.class).getTableCellRendererComponent(payload, 2.0, false, false, 0, 1);
		assertEquals("2", ((JLabel) cell).getText());
	}

	@Test
	@Order(13)
	void saveKeepsTheValueOfTheAttributeCellBeingEdited() throws Exception {
		run(HATFrame.GUI_MENU_ADMIN_ATTRIBUTES);
		HATEditableAttributesFrame atts = (HATEditableAttributesFrame) waitFor(HATEditableAttributesFrame.class);
		SwingUtilities.invokeAndWait(() -> {
			// Text typed into an open cell editor, but not yet committed, must still be saved.
			atts._tbl.editCellAt(0, 2);
			((JTextField) atts._tbl.getEditorComponent()).setText("Age");
		});
		SwingUtilities.invokeLater(find(atts, AbstractButton.class, "Save")::doClick);
		assertEquals("Editable attribute details saved to the database", answer(JOptionPane.OK_OPTION));
		assertEquals(1L, HospitalDatabase.value("SELECT count(*) FROM DBusMH_EditableAtts WHERE AttributeName = 'Age'"));
		atts.dispose();
	}

	@Test
	@Order(14)
	void theFirstDataObjectIsAddedToAnEmptyPayload() throws Exception {
		// With the hospital cleared the payload is empty, so the add creates the first DataObject.
		SwingUtilities.invokeAndWait(frame::clearHospital);
		run(HATPayloadPanel.GUI_MENU_DATAOBJECT_ADD);
		assertEquals(1, HATPayloadPanel.getSdoArray().length);
	}

	@Test
	@Order(15)
	void aFailedSaveKeepsTheStoredEditableAttributesAndRoles() throws Exception {
		try (Connection c = DriverManager.getConnection(HospitalDatabase.pgUrl, "hat", "")) {
			// The triggers refuse inserts into DBusMH_EditableAtts only for AttributeName 'Bad',
			// and any insert into DBusMH_UserRole.
			c.createStatement().execute("CREATE FUNCTION refuse() RETURNS trigger LANGUAGE plpgsql AS $$ BEGIN RAISE EXCEPTION 'refused'; END $$;"
					+ "CREATE TRIGGER refuse BEFORE INSERT ON DBusMH_EditableAtts FOR EACH ROW WHEN (NEW.AttributeName = 'Bad') EXECUTE FUNCTION refuse();"
					+ "CREATE TRIGGER refuse BEFORE INSERT ON DBusMH_UserRole FOR EACH ROW EXECUTE FUNCTION refuse()");
		}
		// Snapshot of all stored attribute names, taken before the save attempt.
		String all = "SELECT string_agg(AttributeName, ',' ORDER BY AttributeName) FROM DBusMH_EditableAtts";
		Object stored = HospitalDatabase.value(all);
		run(HATFrame.GUI_MENU_ADMIN_ATTRIBUTES);
		HATEditableAttributesFrame atts = (HATEditableAttributesFrame) waitFor(HATEditableAttributesFrame.class);
		SwingUtilities.invokeAndWait(() -> atts._tbl.setValueAt("Bad", atts._tbl.getRowCount() - 1, 2));
		SwingUtilities.invokeLater(find(atts, AbstractButton.class, "Save")::doClick);
		assertTrue(answer(JOptionPane.OK_OPTION).contains("refused"));
		// The failed save must leave the stored rows exactly as they were.
		assertEquals(stored, HospitalDatabase.value(all));
		atts.dispose();

		run(HATFrame.GUI_MENU_ADMIN_ROLES);
		HATUserRolesFrame roles = (HATUserRolesFrame) waitFor(HATUserRolesFrame.class);
		SwingUtilities.invokeLater(find(roles, AbstractButton.class, "Save")::doClick);
		assertTrue(answer(JOptionPane.OK_OPTION).contains("refused"));
		// The refused role save leaves hat's 4 rows in place.
		assertEquals(4L, HospitalDatabase.value("SELECT count(*) FROM DBusMH_UserRole WHERE UserName = 'hat'"));
		roles.dispose();
	}
}
