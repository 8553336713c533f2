package org.seltetec.hospital;

import java.awt.Color;

/**
 * Colours and fixed values shared by the Hospital Administration Tool classes.
 */
public interface HATConstants
{
 /** Background of the frame, menus, dialogs and admin frames */
 public static final Color HAT_COLOUR_APPLICATION = new Color(222, 228, 240);
 /** Background of the patient details panel */
 public static final Color HAT_COLOUR_PATIENTDETAILS = new Color(204, 218, 240);
 /** Background of the payload panel */
 public static final Color HAT_COLOUR_PAYLOAD = new Color(214, 232, 214);
 public static final Color HAT_COLOUR_DARKBLUE = new Color(0, 0, 128);
 public static final Color HAT_COLOUR_CORNFLOWER = new Color(200, 214, 245);
 public static final Color HAT_COLOUR_PURPLE = new Color(214, 190, 240);

 /** The attribute types offered in the payload table's Type column: the names of the primitive SDOTypes */
 public static final String[] HAT_VALID_DO_TYPES = { "String", "Int16", "Int32", "Int64", "Double", "Float",
   "Boolean", "Date", "DateTime", "BigInt", "BigFloat", "Opaque" };
}
