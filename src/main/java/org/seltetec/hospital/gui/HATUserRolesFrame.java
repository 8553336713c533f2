package org.seltetec.hospital.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.seltetec.hospital.HATConstants;
import org.seltetec.hospital.authorisation.HATDatabaseLogin;
import org.seltetec.hospital.helpers.HATDatabase;

/**
 * <p>
 * Title: Hospital Audit Tool (HAT)
 * </p>
 * This class provides the form on which the roles for each user can be viewed/modified.
 */
public class HATUserRolesFrame extends JFrame implements HATConstants
{
	/**
	 * Class-wide logger; every message is prefixed with sClass and the method name.
	 */
	static Logger log = Logger.getLogger(HATUserRolesFrame.class.getName());
	static String sClass = "HATUserRolesFrame";
	JTable _tbl = null;
	private HATDatabase _db = null;


	/**
	 * Constructor for the form. This brings up the list of users available for the database and allows them
	 * to modify their roles.
	 * @param db The database connection code
	 */
	public HATUserRolesFrame(HATDatabase db)
	{
		// The frame is built here in full, so the window is ready to show once the constructor
		// returns.
		String sFunction = sClass+"(): ";

		log.debug(sFunction+"Constructing the User Role administration frame");

		// Must be set before init(), which queries the database through _db when building the
		// table.
		this._db = db;

		init();
	}


	/**
	 * initialise the layout of the main application.
	 */
	private void init()
	{
		String sFunction = sClass+".init(): ";

		log.debug(sFunction+"Initialising the main GUI");

		this.setTitle("User Roles Administratioon");

		this.setIconImage(HATFrame._icon.getImage());

		this.setSize(new Dimension(550,250));

		// Closing this window frees only this frame and leaves the rest of the application
		// running.
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		final Container container = this.getContentPane();

		container.setLayout(new BorderLayout());

		container.add(this.getHeading(),BorderLayout.NORTH);

		container.add(this.getUserTable(),BorderLayout.CENTER);

		log.debug(sFunction+"Initalisation complete");
	}


	/**
	 * Get the JScrollPane containing the JTable etc. required to display all of the available users
	 * @return A reference to the JScrollPane object
	 */
	private JScrollPane getUserTable()
	{
		String sFunction = sClass+".getUserTable(): ";

		log.debug(sFunction+"Creating user table");

		JScrollPane pane = null;

		try
		{
			_tbl = new JTable();

			// setHATLookAndFeel returns the same component it was given, so the cast back to
			// JScrollPane holds.
			pane = (JScrollPane)setHATLookAndFeel(new JScrollPane(_tbl));

			// With no horizontal bar, the columns are squeezed into the 550-pixel frame width.
			pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

			pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

			pane.getViewport().setBackground(HAT_COLOUR_APPLICATION);

			// get user details (all of them, including the roles for each users)
			this.getUserData();
		}
		catch (Exception e)
		{
			log.error(sFunction+"Failed to create the user table: "+e.getMessage());
		}

		// Returns null if the scroll pane could not be built.
		return pane;
	}


	/**
	 * Extract the user data for the current database
	 */
	private void getUserData()
	{
		String sFunction = sClass+".getUserData(); ";

		// retrieve all database users
		Vector user = new Vector();

		try
		{
			ResultSet rs = _db.sqlQuery(_db.getStmt(), "DBusMH_GETDBUsers");

			// A null result returns before any model is set, so the table keeps its default empty
			// model and no header renderers.
			if (rs==null)
			{
				return;
			}

			// the result set is read from its current row before advancing
			do
			{
				user.addElement(rs.getString(1));
			}
			while (rs.next());
		}
		catch (Exception e)
		{
			log.fatal(sFunction+"Failed to get user details: "+e.getMessage());
		}

		// If the query threw, the vector is empty and the table gets zero rows.
		int i, rows = user.size();

		// Column layout: 0 user name, 1 user flag, 2 manager, 3 controller, 4 admin, 5 security.
		Object obj[][] = new Object[rows][6];

		for (i=0; i<rows; i++)
		{
			String s = (String)user.elementAt(i);

			obj[i][0] = s;

			try
			{
				// Every listed database user is shown with the user flag ticked.
				obj[i][1] = new Boolean(true);
				obj[i][2] = new Boolean(HATDatabaseLogin.hasUserRole(_db, s, "HATManager"));
				obj[i][3] = new Boolean(HATDatabaseLogin.hasUserRole(_db, s, "HATController"));
				obj[i][4] = new Boolean(HATDatabaseLogin.hasUserRole(_db, s, "HATAdmin"));
				obj[i][5] = new Boolean(HATDatabaseLogin.hasUserRole(_db, s, "HATSecurity"));
			}
			catch (Exception e)
			{
				// A failure here leaves that row's remaining role cells null.
				log.fatal(sFunction+"Failed to retrieve user role details: "+e.getMessage());
			}

			log.debug(sFunction+"Retrieved user role details for: "+s);
		}

		_tbl.setModel(new HATUserAdminTableModel(obj));

		// Must follow setModel: a new model rebuilds the table's columns, which drops any renderer
		// set before it.
		this.setHeaderRenderer();
	}


	/**
	 * Set a HATHeaderRenderer on every column of the table
	 */
	public void setHeaderRenderer()
	{
		String sFunction = sClass+".setHeaderRenderer(): ";

		log.debug(sFunction+"Setting header renderer");

		TableColumnModel model = _tbl.getColumnModel();

		log.debug(sFunction+"column count: "+model.getColumnCount());

		Enumeration e = model.getColumns();

		while (e.hasMoreElements())
		{
			((TableColumn)e.nextElement()).setHeaderRenderer(new HATHeaderRenderer());
		}
	}


	/**
	 * Get the panel containing the heading information and the save and close buttons
	 * @return JPanel
	 */
	private JPanel getHeading()
	{
		// Panel holding the Save and Close buttons, placed to the right of the heading.
		JPanel button = (JPanel)this.setHATLookAndFeel(new JPanel());

		button.setBorder(BorderFactory.createEtchedBorder());

		JButton save = (JButton)this.setHATLookAndFeel(new JButton("Save"));

		JButton close = (JButton)this.setHATLookAndFeel(new JButton("Close"));

		save.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// save all of the user details
				saveUserDetails();
			}
		});

		close.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// close this frame
				dispose();
			}
		});

		button.add(save);
		button.add(close);

		JTextArea explain = (JTextArea)this.setHATLookAndFeel(new JTextArea());

		explain.setText("The User Roles administration tool allows you to modify the roles for any user already " +
		"defined in the current hospital database. To add a new user, you must contact the relevant Database Admin " +
		"(DBA) team and have a new SQL user account created/granted access to the database.");

		explain.setLineWrap(true);
		explain.setWrapStyleWord(true);
		explain.setBorder(BorderFactory.createEtchedBorder());

		JPanel heading = (JPanel)this.setHATLookAndFeel(new JPanel());

		heading.setLayout(new BorderLayout());

		heading.add(HATFrame.getHeading("User Administration",HATFrame._icon,
				  HAT_COLOUR_APPLICATION),BorderLayout.CENTER);

		heading.add(button,BorderLayout.EAST);

		heading.add(explain,BorderLayout.SOUTH);

		return heading;
	}


	/**
	 * Set some default parameters for a JComponent
	 * @param cmp JComponent
	 * @return JComponent
	 */
	private JComponent setHATLookAndFeel(JComponent cmp)
	{
		cmp.setOpaque(true);
		cmp.setBackground(HAT_COLOUR_APPLICATION);
		cmp.setFont(new Font("Arial",Font.PLAIN,10));

		return cmp;
	}


	/**
	 * Save all the details for all of the users contained within the table. The existing user roles
	 * are deleted and the roles of each user are then written back to the database.
	 */
	private void saveUserDetails()
	{
		String sFunction = sClass+".saveUserDetails(): ";

		log.debug(sFunction+"Saving user role details");

		HATUserAdminTableModel model = (HATUserAdminTableModel)this._tbl.getModel();

		Object userDetails[][] = model.getUserDetailsData();

		try
		{
			// The plain statement is taken before the delete, so the same statement runs every
			// per-user update below, all in one transaction.
			Statement stmt = _db.getStmt();

			PreparedStatement pst = _db.getPrepStmt("DBusMH_DeleteUser @username=?");

			// "ALL" is passed as the user name so that the existing roles are deleted before any
			// are written back.
			pst.setString(1, "ALL");

			boolean status = _db.sqlUpdate(pst, false);

			if (!status)
			{
				HATFrame.messageBox("An error occured: "+_db.getError(), 3);

				return;
			}

			// Rows are written one at a time. A failed row ends the loop and rolls back the delete
			// and the rows written so far.
			for (int i=0; i<userDetails.length; i++)
			{
				String sUsername = (String)userDetails[i][0];

				log.debug(sFunction+"Processing: "+sUsername);

				// escape single quotes so the name stays inside the SQL string literal
				String sSafeUsername = (sUsername==null ? null : sUsername.replace("'", "''"));

				// A null name gives the literal text 'null' here, because of string concatenation.
				String sDBCommand = "DBusMH_UpdUserRole @userName='"+sSafeUsername+"'";

				boolean isUser = ((Boolean)userDetails[i][1]).booleanValue();
				boolean isManager = ((Boolean)userDetails[i][2]).booleanValue();
				boolean isController = ((Boolean)userDetails[i][3]).booleanValue();
				boolean isAdmin = ((Boolean)userDetails[i][4]).booleanValue();
				boolean isSecurity = ((Boolean)userDetails[i][5]).booleanValue();

				// Only true flags are added, so a false role is left out of the call rather than
				// sent as 0. For example, user and admin ticked give "DBusMH_UpdUserRole
				// @userName='ab''c', @isUser=1, @isAdmin=1".
				if (isUser)
				{
					sDBCommand+=", @isUser=1";
				}

				if (isManager)
				{
					sDBCommand+=", @isManager=1";
				}

				if (isController)
				{
					sDBCommand+=", @isController=1";
				}

				if (isAdmin)
				{
					sDBCommand+=", @isAdmin=1";
				}

				if (isSecurity)
				{
					sDBCommand+=", @isSecurity=1";
				}

				log.debug(sFunction+"SQL: "+sDBCommand);

				// perform the update
				status = _db.sqlUpdate(stmt, sDBCommand, false);

				if (!status)
				{
					HATFrame.messageBox("An error occured: "+this._db.getError(), 3);

					return;
				}

				log.debug(sFunction+"Updated: "+sUsername);
			}

			if (!_db.commit())
			{
				HATFrame.messageBox("An error occured: "+_db.getError(), 3);

				return;
			}
		}
		catch (Exception e)
		{
			log.fatal(sFunction+"Failed to update user roles: "+e.getMessage());
			_db.rollback();

			// The database error text is shown even though the failure may have been thrown
			// outside the database calls.
			HATFrame.messageBox("Failed to update user roles: "+this._db.getError(), 3);

			return;
		}

		HATFrame.messageBox("User Role details saved to the database", 0);
	}
}
