-- A sample hospital for HAT (load after hat-schema.sql, as the user that logs in to the tool):
-- three patients whose payload is one DataObject of type Patient (the third has no ward, so
-- PatientValidator finds it invalid), every HAT role for the loading user, and the attributes
-- each role may edit.
INSERT INTO DBusMH_Patient (Timestamp, Status, Application, Subject, RejectReason, Payload) VALUES
('2026-01-05 09:00:00', 'Admitted', 'Admissions', 'Ann Smith', 'Ward full', '<?xml version="1.0"?>
<dataobjects>
<object type="Patient">
<attribute name="Name" type="String">Ann Smith</attribute>
<attribute name="Ward" type="String">Ward 3</attribute>
<attribute name="Age" type="Int32">42</attribute>
</object>
</dataobjects>
'),
('2026-01-05 10:30:00', 'Admitted', 'Admissions', 'Bob Jones', 'Unknown doctor', '<?xml version="1.0"?>
<dataobjects>
<object type="Patient">
<attribute name="Name" type="String">Bob Jones</attribute>
<attribute name="Ward" type="String">Ward 1</attribute>
<attribute name="Age" type="Int32">67</attribute>
</object>
</dataobjects>
'),
('2026-01-06 08:15:00', 'Admitted', 'Transfers', 'Cy Brown', 'No ward given', '<?xml version="1.0"?>
<dataobjects>
<object type="Patient">
<attribute name="Name" type="String">Cy Brown</attribute>
<attribute name="Ward" type="String"/>
<attribute name="Age" type="Int32">9</attribute>
</object>
</dataobjects>
');

INSERT INTO DBusMH_UserRole
SELECT current_user, r FROM (VALUES ('HATUser'), ('HATManager'), ('HATController'), ('HATAdmin'), ('HATSecurity')) AS roles(r);

INSERT INTO DBusMH_EditableAtts VALUES
('Patient', 'HATUser', 'Ward'),
('Patient', 'HATAdmin', 'EDIT_ALL_ATTRIBUTES');
