-- The database of the Hospital Administration Tool (HAT), for PostgreSQL.
-- The tool calls stored procedures in SQL Server's form, "DBusMH_Name @param=value, ...". The
-- stand-in driver tsql.ProcedureCallDriver (stubs/) turns each call into
-- "SELECT * FROM DBusMH_Name(param => value, ...)", so each procedure is a function with named
-- parameters; the parameters a call may leave out have defaults.

-- The patients: each payload is an array of DataObjects as DataObject XML
CREATE TABLE DBusMH_Patient (
  PatientID serial PRIMARY KEY,
  Timestamp timestamp NOT NULL DEFAULT now(),
  Status text NOT NULL DEFAULT 'Admitted',
  Application text,
  Subject text,
  RejectReason text,
  Payload text
);

-- The HAT roles of the database users: HATUser, HATManager, HATController, HATAdmin, HATSecurity
CREATE TABLE DBusMH_UserRole (
  UserName text NOT NULL,
  RoleName text NOT NULL,
  PRIMARY KEY (UserName, RoleName)
);

-- The attributes of a DataObject type that a role may edit (EDIT_ALL_ATTRIBUTES: all of them)
CREATE TABLE DBusMH_EditableAtts (
  DOType text NOT NULL,
  UserRole text NOT NULL,
  AttributeName text NOT NULL
);

-- returnAll=1: every patient; patientID: that patient
CREATE FUNCTION DBusMH_GetPatient(returnAll integer DEFAULT 0, patientID integer DEFAULT NULL)
  RETURNS SETOF DBusMH_Patient LANGUAGE sql AS
  $$ SELECT * FROM DBusMH_Patient p WHERE $1 = 1 OR p.PatientID = $2 ORDER BY p.Timestamp, p.PatientID $$;

CREATE FUNCTION DBusMH_UpdatePatient(patientID integer, payload text) RETURNS void LANGUAGE sql AS
  $$ UPDATE DBusMH_Patient SET Payload = $2 WHERE PatientID = $1 $$;

CREATE FUNCTION DBusMH_DischargePatient(patientID integer) RETURNS void LANGUAGE sql AS
  $$ UPDATE DBusMH_Patient SET Status = 'Discharge' WHERE PatientID = $1 $$;

CREATE FUNCTION DBusMH_AdmitPatient(patientID integer) RETURNS void LANGUAGE sql AS
  $$ UPDATE DBusMH_Patient SET Status = 'Admitted' WHERE PatientID = $1 $$;

CREATE FUNCTION DBusMH_ReAdmitPatient(patientID integer) RETURNS void LANGUAGE sql AS
  $$ UPDATE DBusMH_Patient SET Status = 'Re-Admit' WHERE PatientID = $1 $$;

CREATE FUNCTION DBusMH_DeletePatient(patientID integer) RETURNS void LANGUAGE sql AS
  $$ DELETE FROM DBusMH_Patient WHERE PatientID = $1 $$;

-- Deletes the patients whose timestamps lie between the two, given in either order
CREATE FUNCTION DBusMH_DeletePatients(fromTime timestamp, toTime timestamp) RETURNS void LANGUAGE sql AS
  $$ DELETE FROM DBusMH_Patient WHERE Timestamp BETWEEN LEAST($1, $2) AND GREATEST($1, $2) $$;

CREATE FUNCTION DBusMH_IsInUserRole(roleName text, userName text) RETURNS TABLE (cnt bigint) LANGUAGE sql AS
  $$ SELECT count(*) FROM DBusMH_UserRole r WHERE r.RoleName = $1 AND r.UserName = $2 $$;

-- The database users that can log in
CREATE FUNCTION DBusMH_GETDBUsers() RETURNS TABLE (UserName text) LANGUAGE sql AS
  $$ SELECT rolname::text FROM pg_roles WHERE rolcanlogin ORDER BY 1 $$;

-- username='ALL': the roles of every user
CREATE FUNCTION DBusMH_DeleteUser(username text) RETURNS void LANGUAGE sql AS
  $$ DELETE FROM DBusMH_UserRole r WHERE $1 = 'ALL' OR r.UserName = $1 $$;

CREATE FUNCTION DBusMH_UpdUserRole(userName text, isUser integer DEFAULT 0, isManager integer DEFAULT 0,
  isController integer DEFAULT 0, isAdmin integer DEFAULT 0, isSecurity integer DEFAULT 0) RETURNS void LANGUAGE sql AS
  $$ INSERT INTO DBusMH_UserRole
     SELECT $1, r.role FROM (VALUES ('HATUser', $2), ('HATManager', $3), ('HATController', $4),
       ('HATAdmin', $5), ('HATSecurity', $6)) AS r(role, flag) WHERE r.flag = 1
     ON CONFLICT DO NOTHING $$;

-- returnAll=1: every row; else the rows of the type and role
CREATE FUNCTION DBusMH_GetEditableAtts(doType text DEFAULT NULL, userRole text DEFAULT NULL, returnAll integer DEFAULT 0)
  RETURNS TABLE (DOType text, UserRole text, AttributeName text) LANGUAGE sql AS
  $$ SELECT a.DOType, a.UserRole, a.AttributeName FROM DBusMH_EditableAtts a
     WHERE $3 = 1 OR (a.DOType = $1 AND a.UserRole = $2) ORDER BY 1, 2, 3 $$;

CREATE FUNCTION DBusMH_DelEditableAtts(deleteAll integer DEFAULT 0) RETURNS void LANGUAGE sql AS
  $$ DELETE FROM DBusMH_EditableAtts WHERE $1 = 1 $$;

CREATE FUNCTION DBusMH_UpdEditableAtts(doType text, userRole text, attribute text) RETURNS void LANGUAGE sql AS
  $$ INSERT INTO DBusMH_EditableAtts VALUES ($1, $2, $3) $$;
