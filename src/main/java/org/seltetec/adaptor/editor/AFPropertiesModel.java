package org.seltetec.adaptor.editor;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * JTable model that links to an editable FrameworkComponent.
 */
public class AFPropertiesModel extends AbstractTableModel implements TableModelListener {

  private String[] titles;
  private AFEditor editor;
  
  private FrameworkComponent fc;
  private Adaptor adaptor;
  
  /** Standard Adaptor components have Name and Number as first rows. */
  public static final int RESERVED_ROWS_STANDARD = 2;
  /** AdaptorProperties and other components just have Name. */
  public static final int RESERVED_ROWS_OTHER = 1;
  
  /** First reserved row. */
  public static final int COMPONENT_NAME = 0;
  /** Second reserved row. */
  public static final int COMPONENT_NUMBER = 1;
  
  /** Property Name column */
  public static final int PROPERTY_NAME = 0;
  /** Property Value column */
  public static final int PROPERTY_VALUE = 1;
  /** Property Comment column */
  public static final int PROPERTY_COMMENT = 2; 

  /**
   * Construct AFPropertyModel.
   * 
   * @param ed   associated editor.
   * @param a    associated adaptor.
   * @param fc   associated FrameworkComponent.
   */
  public AFPropertiesModel(AFEditor ed, Adaptor a, FrameworkComponent fc) {
    editor = ed;
    adaptor = a;
    this.fc = fc;
    this.titles =
      new String[]{editor.resources.getString("Property"),
                   editor.resources.getString("Value"),
                   editor.resources.getString("Comment")};
    // The model listens to its own events, so every fireTable call also refreshes the adaptor's
    // property edit buttons.
    addTableModelListener(this);
  }

  /**
   * Get the number of reserved rows (depends on component type).
   * 
   * @return the number of reserved rows
   */
  public int getReservedRowCount() {
    // A StandardComponent shows name and number rows, and other components show only a name row.
    // Property index is table row minus this count, so table row 5 of a StandardComponent is
    // property 3.
    return (fc instanceof StandardComponent) ?
            RESERVED_ROWS_STANDARD : RESERVED_ROWS_OTHER;
  }

  /**
   * Get number of table columns.
   * optional comment column if enabled as a preference.
   * @return the column count
   */
  public int getColumnCount() {
    // Hiding comments reports one fewer column. The titles array stays intact, so column indexes 0
    // and 1 remain valid.
    return (Preferences.current.enableUserComments) ?
            titles.length : titles.length - 1;
  }

  /**
   * Get table row count.
   * @return table row count
   */
  public int getRowCount() {
    // The row count always includes the reserved rows, so a component with no properties still
    // shows one or two rows.
    return fc.getPropertiesCount() + getReservedRowCount();
  }

  /**
   * Get a column name.
   * @param column column number
   * @return column name as a string
   */
  public String getColumnName(int column) {
    return titles[column];
  }

  /**
   * Get a cell value.
   * @param row the row index (0-based)
   * @param column the column index (0-based)
   * @return Object the value at (row, column)
   */
  public Object getValueAt(int row, int column) {
    Object value = null;
    int reservedRowCount = getReservedRowCount();
    if (row < reservedRowCount) {
      // get the relevant reserved row (name, value)
      switch (row) {
        case COMPONENT_NAME:
          switch (column) {
            case PROPERTY_NAME:value = editor.resources.getString("Name");break;
            case PROPERTY_VALUE:value = fc.getName();break;
            case PROPERTY_COMMENT:value = fc.getComment();break;
          }
          break;
        case COMPONENT_NUMBER:
          switch (column) {
            case PROPERTY_NAME:value = editor.resources.getString("Number");break;
            case PROPERTY_VALUE:
              value = (fc instanceof StandardComponent) ? "" +
                      ((StandardComponent) fc).getComponentNumber() : "";
              break;
            case PROPERTY_COMMENT:value = "";break;
          }
          break;
      }
    }
    else {
      // Converts the table row to the index of the component's property.
      row -= reservedRowCount;
      switch (column) {
        case PROPERTY_NAME:value = fc.getPropertyAt(row, PROPERTY_NAME);break;
        case PROPERTY_VALUE:value = fc.getPropertyAt(row, PROPERTY_VALUE);break;
        case PROPERTY_COMMENT:value = fc.getPropertyAt(row, PROPERTY_COMMENT);break;
      }
    }
    return value;
  }

  /**
   * called when a value in the JTable has been changed.
   */
  public void setValueAt(Object o, int row, int column) {
    // Blank or whitespace-only input becomes "". Both o and value are reset, so every setter below
    // receives the empty string.
    String value = o.toString();
    if (value == null || value.trim().equals("")) {
      o = value = "";
    }
    boolean updated = false;
    if (Preferences.current.debug) System.out.println("DEBUG: AFPropertiesModel.setValueAt - " +
                       "value=" + value +
                       " row=" + row +
                       " col=" + column);
    int reservedRowCount = getReservedRowCount();
    if (row < reservedRowCount) {
      switch (row) {
        case COMPONENT_NAME:
          switch (column) {
            case PROPERTY_NAME:break;
            case PROPERTY_VALUE:
              String testname = value.trim();
              if (fc instanceof AdaptorProperties) {
                if (testname.equals("")) {
                  adaptor.error(6, null);
                }
                else {
                  Adaptor f = adaptor.findAdaptorByName(testname);
                  // A name is free if no adaptor uses it or it already belongs to this component.
                  // Re-entering the current name is therefore accepted.
                  if (f == null || fc == f.getAdaptorProperties()) {
                    String origname = fc.getName();
                    fc.setName(testname);
                    adaptor.setAdaptorName((AdaptorProperties)fc,
                                            origname, testname);
                    updated = true;
                  }
                  else {
                    adaptor.error(7, testname);
                  }
                }
              }
              else {
                if (testname.equals("")) {
                  adaptor.error(0, null);
                }
                else {
                  // Component names may not contain a dot.
                  if (testname.indexOf(".") != -1) {
                    adaptor.error(10, testname);
                  }
                  else {
                    FrameworkComponent f = adaptor.findComponentByName(testname);
                    // The same uniqueness rule applies to components: the name must be unused or
                    // this component's own.
                    if (f == null || fc == f) {
                      String origname = fc.getName();
                      fc.setName(testname);
                      adaptor.setComponentName(fc, origname, testname);
                      // Link menus are rebuilt after a rename so they show the new name.
                      editor.buildLinkMenus(adaptor);
                      updated = true;
                    }
                    else {
                      adaptor.error(1, testname);
                    }
                  }
                }
              }
              break;
            case PROPERTY_COMMENT:
              fc.setComment(value);
              updated = true;
              break;
          }
          break;
        case COMPONENT_NUMBER:
          switch (column) {
            case PROPERTY_NAME:break;
            case PROPERTY_VALUE:
              String testname = value.trim();
              if (fc instanceof StandardComponent) {
                if (testname.equals("")) {
                  adaptor.error(11, null);
                }
                else {
                  int testnumber = 0;
                  try {
                    // Only plain digits reach parseInt, so signs, spaces and decimal points all
                    // give error 13. A value above Integer.MAX_VALUE throws from parseInt and ends
                    // up in the same catch.
                    for (int i=0; i<testname.length(); i++) {
                      if (!Character.isDigit(testname.charAt(i)))throw new NumberFormatException("");
                    }
                    testnumber = Integer.parseInt(testname);
                    // Zero is rejected here, since the digit check already excludes negatives.
                    if (testnumber <= 0) {
                      adaptor.error(13, testname);
                    }
                    else {
                      // Component numbers must be unique, except that a component may keep its own
                      // number.
                      FrameworkComponent f = adaptor.findComponentByNumber(testnumber);
                      if (f == null || fc == f) {
                        ((StandardComponent) fc).setComponentNumber(testnumber);
                        updated = true;
                      }
                      else {
                        adaptor.error(12, testname);
                      }
                    }
                  }
                  catch (NumberFormatException nfe) {
                    adaptor.error(13, testname);
                  }
                }
              }
              break;
            case PROPERTY_COMMENT:
              break;
          }
          break;
      }
    }
    else {
      // standard properties
      row -= reservedRowCount;
      String origKey = (String) fc.getPropertyAt(row, PROPERTY_NAME);
      // if property is within a sub-component, get it from that component
      FrameworkComponent c = fc.getPropertyComponent(origKey);
      if (c == null) c = fc;
      switch (column) {
        case PROPERTY_NAME:
          // property name
          if (c.isPropertyNameEditable(origKey)) {
            c.setPropertyName(origKey, o);
            updated = true;
          }
          break;
        case PROPERTY_VALUE:
          // new value
          String key = origKey;
          int status = 0;
          String comment = null;
          // Only String input is unescaped and compared with the current value. Any other object
          // is always stored.
          if (o instanceof String) {
            // if o is a string, map escapes
            o = mapCharEscapesInValue(value);
            // nothing to do if the value is unchanged
            if (o.equals(c.getProperty(origKey))) {
              // An unchanged value returns here. No script is recorded, the list is not rebuilt
              // and the adaptor is not marked changed.
              return;
            }
          }
          // record the script
          editor.recordScript(
                "property set" + " " +
                key + " " +
                editor.quoteString(o.toString()));
          // if key ends in ++ and we are setting a non-null value make a new key name
          if (origKey.endsWith("++") && !value.equals("")) {
            // Only a template key ending in "++" with a non-empty value creates a new numbered
            // property. The template row itself stays in place.
            key = findNextKey(c, origKey);
            // also if making a change on a template property restore comment and status
            comment = c.getPropertyToolTipText(origKey);
            status = c.getPropertyStatus(origKey);
          }
          // set the property (typically using the new key name)
          c.setProperty(key, o, status);
          // if property is a template restore its tooltip text
          if (comment != null) {
            c.setPropertyToolTipText(key, comment);
          }
          // also expand any property templates
          c.expandPropertyTemplates(fc, origKey, key, o);
          updated = true;
          // also expand any property templates
          c.expandPropertyTemplates(fc, origKey, key, o);
          updated = true;
          break;
        case PROPERTY_COMMENT:
          // comment field
          c.setComment(origKey, value);
          updated = true;
          break;
      }
    }
    // Refreshes only after a successful edit. The property list is rebuilt because rows may have
    // been added or renamed. A rejected edit leaves the table and the changed flag untouched.
    if (updated) {
      fc.createPropertiesList();
      fireTableDataChanged();
      adaptor.setChanged(fc);
    }
  }

  /*
   * Finds a new name for a property of form xx++ when adding new values.
   * Starting at xx1 checks for new names in sequence xx2, xx3, xx4... until it can be added.
   */
  private String findNextKey(FrameworkComponent c, String origKey) {
    // Drops the two-character "++" suffix and tries stem1, stem2 and so on, returning the first
    // key with no property. If "host1" and "host2" are set, "host++" gives "host3". The bare stem
    // itself is never tried.
    origKey = origKey.substring(0, origKey.length() - "++".length());
    String key = "";
    int i = 0;
    do {
      key = origKey + (++i);
    } while (c.getProperty(key) != null);
    return key;
  }
  
  /**
   * Checks if cell at (row, col) is editable.
   * @param row the row index (0-based)
   * @param column the column index (0-based)
   * @return return true if the cell if editable
   */
  public boolean isCellEditable(int row, int column) {
    boolean editable = false;
    int reservedRowCount = getReservedRowCount();
    if (row < reservedRowCount) {
      switch (row) {
        case COMPONENT_NAME:
          switch (column) {
            case PROPERTY_NAME:editable = false;break;
            case PROPERTY_VALUE:editable = true;break;
            case PROPERTY_COMMENT:editable = true;break;
          }
          break;
        case COMPONENT_NUMBER:
          switch (column) {
            case PROPERTY_NAME:editable = false;break;
            // The number is editable only for a StandardComponent, the only type with a number
            // row.
            case PROPERTY_VALUE:editable = fc instanceof StandardComponent;break;
            case PROPERTY_COMMENT:editable = false;break;
          }
          break;
      }
    }
    else {
      row -= reservedRowCount;
      switch (column) {
        case PROPERTY_NAME:
          String key = (String) fc.getPropertyAt(row, PROPERTY_NAME);
          editable = fc.isPropertyNameEditable(key);
          break;
        case PROPERTY_VALUE:
          editable = ! fc.isReadonly(row);
          break;
        case PROPERTY_COMMENT:editable = true;;break;
      }
    }
    return editable;
  }

  /**
   * gets associated FrameworkComponent
   * @return FrameworkComponent
   */
  public FrameworkComponent getComponent() {
    return fc;
  }

  /**
   * tests if row is mandatory or not
   * @param row the row number
   * @return boolean true if mandatory
   */
  public boolean isMandatory(int row) {
    boolean mandatory = false;
    int reservedRowCount = getReservedRowCount();
    if (row < reservedRowCount) {
      switch (row) {
        // Both reserved rows are always mandatory. The setters reject an empty name or number.
        case COMPONENT_NAME:mandatory = true;break;
        case COMPONENT_NUMBER:mandatory = true;break;
      }
    }
    else {
      row -= reservedRowCount;
      mandatory = fc.isMandatory(row);
    }
    return mandatory;
  }

  /**
   * tests if row is deprecated or not
   * @param row the row number
   * @return boolean true if deprecated
   */
  public boolean isDeprecated(int row) {
    boolean deprecated = false;
    int reservedRowCount = getReservedRowCount();
    if (row < reservedRowCount) {
      switch (row) {
        case COMPONENT_NAME:break;
        case COMPONENT_NUMBER:break;
      }
    }
    else {
      // correct row as needed
      row -= reservedRowCount;
      deprecated = fc.isDeprecated(row);
    }
    return deprecated;
  }

  /**
   * tests if property is a user added non-standard property
   * @param row the row number
   * @return boolean true if a user added property
   */
  public boolean isUserAdded(int row) {
    boolean userAdded = false;
    int reservedRowCount = getReservedRowCount();
    if (row < reservedRowCount) {
      switch (row) {
        case COMPONENT_NAME:break;
        case COMPONENT_NUMBER:break;
      }
    }
    else {
      row -= reservedRowCount;
      userAdded = fc.isUserAdded(row);
    }
    return userAdded;
  }

  /**
   * tests if property is readonly or not
   * @param row the row number
   * @return boolean true if readonly
   */
  public boolean isReadonly(int row) {
    boolean readonly = false;
    int reservedRowCount = getReservedRowCount();
    if (row < reservedRowCount) {
      switch (row) {
        case COMPONENT_NAME:break;
        case COMPONENT_NUMBER:break;
      }
    }
    else {
      row -= reservedRowCount;
      readonly = fc.isReadonly(row);
    }
    return readonly;
  }

  /**
   * gets the tooltip text of a property
   * @param row the row number
   * @return the tooltip text, or null for reserved rows
   */
  public String getPropertyToolTipText(int row) {
    String tip = null;
    int reservedRowCount = getReservedRowCount();
    if (row < reservedRowCount) {
      switch (row) {
        case COMPONENT_NAME:break;
        case COMPONENT_NUMBER:break;
      }
    }
    else {
      row -= reservedRowCount;
      tip = fc.getPropertyToolTipText(row);
    }
    return tip;
  }

  /**
   * Converts escaped character sequences to the represented character.
   * 
   * @param value the string to map
   * @return a string with escape sequences mapped
   */
  public String mapCharEscapesInValue(String value) {
    StringBuffer sb = new StringBuffer("");
    int valuelen = value.length();
    char c;
    boolean escape = false;
    int maxbytes = 4;
    for (int i = 0; i < valuelen; i++) {
      c = value.charAt(i);
      switch (c) {
        case '\\':
          if (escape) {
            sb.append('\\');
            sb.append(c);
          }
          // A backslash opens an escape and a second one closes it. A doubled backslash is written
          // out as both characters.
          escape = !escape;
          break;
        case 'f':
          if (escape) {
            sb.append('\f');
            escape = false;
          } else {
            sb.append(c);
          }
          break;
        case 'n':
          if (escape) {
            sb.append('\n');
            escape = false;
          } else {
            sb.append(c);
          }
          break;
        case 'r':
          if (escape) {
            sb.append('\r');
            escape = false;
          } else {
            sb.append(c);
          }
          break;
        case 't':
          if (escape) {
            sb.append('\t');
            escape = false;
          } else {
            sb.append(c);
          }
          break;
        case 'u':
          if (escape) {
            // read up to four hex digits
            int utf = 0;
            int j = 1;
            while (j <= maxbytes && i + j < valuelen) {
              char b = value.charAt(i + j);
              if (b >= '0' && b <= '9') {
                utf = (utf << 4) + b - '0';
              } else if (b >= 'a' && b <= 'f') {
                utf = (utf << 4) + 0xa + b - 'a';
              } else if (b >= 'A' && b <= 'F') {
                utf = (utf << 4) + 0xa + b - 'A';
              } else {
                break;
              }
              j++;
            }
            if (j <= maxbytes) {
              editor.showError(
                editor.resources.getString("Illegal_\\uxxxx_encoding:_") +
                "\\u" + ((j <= 1) ? "" : value.substring(i + 1, i + j)));
            }
            // Skips the consumed digits. With four digits, j is 5 and i advances by 4, and the
            // loop's i++ then moves past the last digit.
            i += j - 1;
            sb.append((char) utf);
            escape = false;
          } else {
            sb.append(c);
          }
          break;
        // An unrecognised escape keeps its backslash, so "\x" stays "\x".
        default:
          if (escape) {
            sb.append('\\');
          }
          sb.append(c);
          escape = false;
          break;
      }
    }
    // A lone backslash at the end of the value is kept.
    if (escape) {
      // keep a trailing unmapped backslash
      sb.append('\\');
    }
    return sb.toString();
  }
  
  /**
   * called when values in table change
   * @param e the table model event
   */
  public void tableChanged(TableModelEvent e) {
    adaptor.setPropertyEditButtons();
  }
  
}
