package org.seltetec.adaptor.editor;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
   The AdaptorFramework Table's Cell Renderer
   Both the cell editor and the cell renderer are implemented by this single class.
   
   @see TableCellRenderer
   @see TableCellEditor
 */
public class AFTableCellRenderer implements TableCellRenderer, TableCellEditor, FocusListener, Runnable {

  /** This open adaptor component editor **/
  private AFEditor editor;

  /** The adaptor for this table **/
  private Adaptor adaptor;

  /** The default renderer **/ 
  private DefaultTableCellRenderer defaultRenderer;

  /** The combo box component renderer */
  private JComboBox choiceRenderer;

  /** The combo box component */
  private JComboBox choice;

  /** The combo box component model for the choice renderer */
  private DefaultComboBoxModel choiceRendererModel;
  
  /** The combo box component editor */
  private DefaultCellEditor choiceEditor;

  /** The default editor **/ 
  private DefaultCellEditor defaultEditor;

  /** The currently active editor **/ 
  private DefaultCellEditor selectedEditor;

  /** The AFTable model **/ 
  private AFPropertiesModel model;

  /** The list model for the combo box */
  private ListModel listModel;

  /** Cell border */
  private Border cellBorder;

  /** Cell focus border */
  private Border cellFocusBorder;

  /** The preferred height for rows */
  private int height = 0;

  /** The focus lost is temporary */
  private static final int TEMPORARY = 1;

  /** The focus lost is final */
  private static final int PERMANENT = 0;

  /** The focus lost has not yet occurred */
  private static final int NOT_SET = -1;

  /** For focus lost status use these values */
  private int focusLossStatus = NOT_SET;

  /**
     Create a cell renderer for the specifed table model
     in the specified adaptor.
  */
  public AFTableCellRenderer(AFEditor editor, Adaptor adaptor, AFPropertiesModel model) {
    this.editor = editor;
    this.adaptor = adaptor;
    
    // The row height below reads this border's insets, so the look and feel must define this key.
    cellFocusBorder = UIManager.getBorder("Table.focusCellHighlightBorder");
    cellBorder = null;
    
    // The ListModel keeps a reference back to this object so it can reach the editor, the adaptor
    // and the table model. It is built before the choice box, which uses it as its model.
    listModel = new ListModel(this);
    choiceRendererModel = new DefaultComboBoxModel();
    // The renderer combo box has its own model, which is refilled for each painted cell. Painting
    // therefore never alters the model of the combo box used for editing.
    choiceRenderer = new JComboBox(choiceRendererModel);

    JTextField textField = new JTextField();
    textField.setBorder(cellBorder);
    defaultEditor = new DefaultCellEditor(textField);

    choice = new JComboBox(listModel);
    choice.setEditable(false);
    choiceEditor = new DefaultCellEditor(choice);

    defaultRenderer = new DefaultTableCellRenderer();
    defaultRenderer.setOpaque(true);
    
    this.model = model;
    // calculate the preferred height for the row
    height = 2;
    // the comment height
    FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(Preferences.current.commentFont);
    // Max ascent plus max descent is the tallest line this font can draw. For example, 11 + 3 =
    // 14.
    int h1 = fm.getMaxAscent() + fm.getMaxDescent();
    // the property height
    fm = Toolkit.getDefaultToolkit().getFontMetrics(Preferences.current.propertyFont);
    int h2 = fm.getMaxAscent() + fm.getMaxDescent();
    // hopefully the largest of the two is representative
    height += (h2 > h1 ? h2 : h1);
    // The focus border's insets are added so a focused cell's border does not clip its text. For
    // example, 2 + max(14, 16) + 1 top + 1 bottom gives a row height of 20.
    Insets insets = cellFocusBorder.getBorderInsets(choiceRenderer);
    height += insets.bottom;
    height += insets.top;
  }

  /**
     Return a TableCellRenderer component for AFTables
  */
  public Component getTableCellRendererComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row,
                                                 int column) {
    // A single renderer component paints every cell, so the tooltip, font, colours, border and
    // text are set again on each call. Otherwise values from the previously painted cell would
    // carry over.
    int reservedRowCount = model.getReservedRowCount();
    defaultRenderer.setToolTipText(null);
    switch(column) {
    case 0:  // the property column
      defaultRenderer.setFont(Preferences.current.propertyFont);
      // Foreground precedence: mandatory, then user-added, then optional.
      if (model.isMandatory(row)) {
        defaultRenderer.setForeground(Preferences.current.propertyForegroundMandatory);
      } else if (model.isUserAdded(row)){
        defaultRenderer.setForeground(Preferences.current.propertyForegroundUserAdded);
      } else {
        defaultRenderer.setForeground(Preferences.current.propertyForegroundOptional);
      }
      // Background precedence, the same in every column: selected, then reserved (rows below the
      // reserved count), then deprecated, then default.
      if (isSelected) {
        defaultRenderer.setBackground(Preferences.current.propertyBackgroundSelected);
      } else if (row < reservedRowCount) {
        defaultRenderer.setBackground(Preferences.current.propertyBackgroundReserved);
      } else if (model.isDeprecated(row)) {
        defaultRenderer.setBackground(Preferences.current.propertyBackgroundDeprecated);
      } else {
        defaultRenderer.setBackground(Preferences.current.propertyBackgroundDefault);
      }
      defaultRenderer.setToolTipText(model.getPropertyToolTipText(row));
      break;
    case 1: // the component or value column
      // Component values are painted as a one-item combo box. Returning here skips the border and
      // text settings below, which only apply to defaultRenderer.
      if (value instanceof FrameworkComponent) {
        // The model is emptied first so the box always holds exactly the current value.
        if (choiceRendererModel.getSize() > 0) choiceRendererModel.removeAllElements();
        choiceRendererModel.addElement(value);
        return choiceRenderer;
      }
      defaultRenderer.setFont(Preferences.current.propertyFont);
      defaultRenderer.setForeground(Preferences.current.propertyForegroundUserAdded);
      if (isSelected) {
        defaultRenderer.setBackground(Preferences.current.propertyBackgroundSelected);
      } else if (row < reservedRowCount) {
        defaultRenderer.setBackground(Preferences.current.propertyBackgroundReserved);
      } else if (model.isDeprecated(row)) {
        defaultRenderer.setBackground(Preferences.current.propertyBackgroundDeprecated);
      } else {
        defaultRenderer.setBackground(Preferences.current.propertyBackgroundDefault);
      }
      break;
    case 2: // the comment column
      Object v = model.getValueAt(row, 1);
      if (row != 0 && (v instanceof FrameworkComponent)) {
      }
      defaultRenderer.setFont(Preferences.current.commentFont);
      defaultRenderer.setForeground(Preferences.current.commentForeground);
      if (isSelected) {
        defaultRenderer.setBackground(Preferences.current.propertyBackgroundSelected);
      } else if (row < reservedRowCount) {
        defaultRenderer.setBackground(Preferences.current.propertyBackgroundReserved);
      } else if (model.isDeprecated(row)) {
        defaultRenderer.setBackground(Preferences.current.propertyBackgroundDeprecated);
      } else {
        defaultRenderer.setBackground(Preferences.current.propertyBackgroundDefault);
      }
      break;
    default:
      break;
    }

    if (hasFocus) {
      defaultRenderer.setBorder(cellFocusBorder);
    } else {
      defaultRenderer.setBorder(cellBorder);
    }

    // A null value is shown as an empty cell.
    if (value == null) {
      defaultRenderer.setText("");
    } else {
      defaultRenderer.setText(AbstractComponent.toString(value));
    }
    return defaultRenderer;
  }

  /**
     The preferred height for rows in the table
  */
  public int getHeight() {
    return height;
  }

  /**
     Show the combo box popup menu of the choice.
     Used within a SwingUtilities.invokeLater so as to
     return immediately.
  */
  public void run() {
    // This runs later on the event thread. By then editing may have ended and the combo box may no
    // longer be shown.
    if (choice.isShowing()) {
      choice.showPopup();
    }
  }

  /**
     Return a TableCellEditor component for AFTables
  */
  public Component getTableCellEditorComponent(JTable table,
                                               Object value,
                                               boolean isSelected,
                                               int row,
                                               int column) {
    // Without a component in the model, no editor component is supplied.
    FrameworkComponent component = model.getComponent();
    if (component == null) return null;

    String string = (value == null ? "" :  AbstractComponent.toString(value));
    // Column 0 of each row holds the property key. The cast requires it to be a String.
    String key = (String)model.getValueAt(row, 0);
    
    // Get the correct component carrying properties for the row
    FrameworkComponent propertiesComponent = component.getPropertyComponent(key);
    // When no nested component carries the key's properties, the table's own component is used.
    if (propertiesComponent == null) propertiesComponent = component;
    switch(column) {
    case 0: // The property (i.e. key) column
      ((JTextField)defaultEditor.getComponent()).setText(string);
      selectedEditor = defaultEditor;
      break;
    case 1: // The component value column
      if (value instanceof FrameworkComponent) {
        FrameworkComponent[] choices = propertiesComponent.getDelegateProperties(key);
        String comment = propertiesComponent.getComment(key);
        String toolTip = propertiesComponent.getPropertyToolTipText(key);
        int status = propertiesComponent.getPropertyStatus(key);
        Property listProperty = new Property(propertiesComponent, key, choices, comment, status,toolTip);
        // The combo box is made non-editable and emptied before the model is refilled. Its final
        // editability is set only after the selected item has been resolved.
        choice.setEditable(false);  // make sure we are not editable
        choice.removeAllItems();
        listModel.removeAllElements();
        listModel.setListProperty(listProperty);
        // Resolving the selection may load a delegate, or create and register one, as a side
        // effect.
        listModel.setSelectedItem(value);
        listModel.fireContentChanged();
        selectedEditor = choiceEditor;
        // type 15 choices are not editable
        boolean isEnum = false;
        // The search stops at the first choice of type 15.
        for (int i = 0; i < choices.length && !isEnum; i++) {
          isEnum = (choices[i].getType() == 15);
        }
        choice.setSelectedItem(listModel.getSelectedItem());
        choice.setEditable( !((value instanceof Enum) || listProperty.isReadOnly() || isEnum) );
        // Deferred so the popup opens after this method returns and the table has placed the
        // editor. See run().
        SwingUtilities.invokeLater(this);
        break;
      }
      ((JTextField)defaultEditor.getComponent()).setText(string);
      selectedEditor = defaultEditor;
      break;
    case 2: // The comment (i.e. description) column
      Object v = model.getValueAt(row, 1);
      if (row == 0 || (v instanceof FrameworkComponent)) {
        // this is the top row (the component class, or a component).
        ((JTextField)defaultEditor.getComponent()).setText(string);
        selectedEditor = defaultEditor;
        break;      
      }
      ((JTextField)defaultEditor.getComponent()).setText(string);
      selectedEditor = defaultEditor;
      break;
    default:
    }

    ((JTextField)defaultEditor.getComponent()).setEditable(true);
    switch(row) {
    case 0: //class name
      // don't allow use to modify the class name
      switch(propertiesComponent.getType()) {
      case 4:
      case 5:
      case 6:
      case 16:
        ((JTextField)selectedEditor.getComponent()).setEditable(false);
        Component component1 = selectedEditor.getComponent();
        component1.removeFocusListener(this);
        component1.addFocusListener(this);
        return component1;
      default:
       Component component2 = selectedEditor.getComponent();
       component2.removeFocusListener(this);
       component2.addFocusListener(this);
       return component2;
      }
    default:
      break;
    }
    // Every returned editor component reports focus to this object, which drives focusLossStatus
    // for cancelCellEditing.
    Component component3 = selectedEditor.getComponent();
    component3.removeFocusListener(this);
    component3.addFocusListener(this);
    return component3;
  }

  /**
     Return the cell editor's new value
  */
  public Object getCellEditorValue() {
    // This is null until the first editor has been requested.
    if (selectedEditor != null) {
      return selectedEditor.getCellEditorValue();
    } else {
      return null;
    }
  }

  /**
     Ask the active editor if the cell is editable
  */
  public boolean isCellEditable(EventObject eventObject) {
    DefaultCellEditor cellEditor = selectedEditor;
    if (eventObject instanceof MouseEvent && eventObject.getSource() instanceof JTable) {
      JTable table = (JTable)eventObject.getSource();
      Point point = ((MouseEvent)eventObject).getPoint();
      int row = table.rowAtPoint(point);
      int column = table.columnAtPoint(point);
      if (row >= 0 && column >= 0) {
        boolean isChoice = (column == 1 && table.getValueAt(row, column) instanceof FrameworkComponent);
        cellEditor = (isChoice ? choiceEditor : defaultEditor);
      }
    }
    if (cellEditor != null) {
      return cellEditor.isCellEditable(eventObject);
    } else {
      return true;
    }
  }

  /**
     Ask the active editor if the cell should be selected
  */
  public boolean shouldSelectCell(EventObject eventObject) {
    if (selectedEditor != null) {
      return selectedEditor.shouldSelectCell(eventObject);
    } else {
      return true;
    }
  }

  /**
     Stop the active editor, if any.
  */
  public boolean stopCellEditing() {
    if (selectedEditor != null) {
      return selectedEditor.stopCellEditing();
    } else {
      return true;
    }
  }

  /**
     Delegate to the active editor
     If the focus has only been lost temporarily, then the
     editing is not cancelled.
  */
  public void cancelCellEditing() {
    // Cancel cell editing only if it has not been temporarily lost
    // "the focus lost is permanent" or "the focus has not yet been lost".
    // Did not do anything in the "focus is temporary" case.
    if (focusLossStatus != TEMPORARY) {
      // Requires an editor to have been requested already, since selectedEditor is only set by
      // getTableCellEditorComponent.
      selectedEditor.cancelCellEditing();
    }

    // reset status
    focusLossStatus = NOT_SET;
  }

  /**
     Delegate to the active editor
  */
  public void addCellEditorListener(CellEditorListener l) {
    // Listeners are attached to whichever editor is active now. A later switch of selectedEditor
    // leaves them on the previous editor.
    selectedEditor.addCellEditorListener(l);
  }

  /**
     Delegate to the active editor
  */
  public void removeCellEditorListener(CellEditorListener l) {
    selectedEditor.removeCellEditorListener(l);
  }

  public void focusGained(FocusEvent e) {
    // reset status
    focusLossStatus = NOT_SET;
  }

  /**
   * A temporary loss only records the status so that a following cancel is ignored. A permanent
   * loss commits the edit.
   */
  public void focusLost(FocusEvent e) {
    if (e.isTemporary()) {
        focusLossStatus = TEMPORARY;
    } else {
        focusLossStatus = PERMANENT;
        stopCellEditing();
    }
  }

  /**
     The list model for the list/choice components
  */
  static class ListModel extends DefaultComboBoxModel {

    /** The set of listeners */
    private Vector listeners;

    /** The list property */
    private Property listProperty;

    /** The list to choose from **/
    private FrameworkComponent[] choiceList;
    
    /** The selected object in the list **/
    private FrameworkComponent selectedChoice;

    /** The AFTableCellRenderer controlled by this model **/
    private final AFTableCellRenderer tableRenderer;
    
    ListModel(AFTableCellRenderer tableRenderer) {
      this.tableRenderer = tableRenderer;
      listeners = new Vector();
    }
    
    /** Set the list property */
    public void setListProperty(Property listProperty) {
      this.listProperty = listProperty;
      // The property's value must be a FrameworkComponent array. getSize and getElementAt read
      // this array directly.
      choiceList = (FrameworkComponent[])listProperty.getValue();
    }

    /** Set the selected object in the list */
    public void setSelectedItem(Object item) {
      selectedChoice = null;
      if (item != null) {
        String string = AbstractComponent.toString(item);
        // Matching uses menu names after trimming, so " X " selects the choice named "X".
        string = string.trim(); // strip surrounding spaces
        for (int i = 0, n = getSize(); i < n && selectedChoice == null; i++) {
          // search for the item in the known choice list
          Object obj = getElementAt(i);
          if (obj instanceof FrameworkComponent) {
            FrameworkComponent fc = (FrameworkComponent)obj;
            if (string.equals(fc.getMenuName())) {
              selectedChoice = fc;
            }
          }
        }
        // Unmatched, non-blank text is resolved through the owning delegate component. The
        // delegate is loaded if possible, otherwise wrapped as a user-specified component named by
        // the text. It is then registered so later lookups find it.
        if (selectedChoice == null && !string.equals("")) {
          // the item has not yet been loaded
          DelegateComponent delegateComponent = (DelegateComponent)listProperty.getComponent();
          String delegateKey = listProperty.getKey();
          selectedChoice = delegateComponent.loadDelegate(delegateKey, string);
          if (selectedChoice == null) {
            // Create a new component for the class that does not exist in the classpath
            selectedChoice = new UserSpecifiedComponent(tableRenderer.editor, tableRenderer.adaptor);
            selectedChoice.setMenuName(string);
            selectedChoice.setJavaClassName(string);
          }
          if (selectedChoice != null) {
            // register the delegate
            delegateComponent.addDelegate(delegateKey, selectedChoice);
          }
        }
      }
      // Null, blank or unresolved input selects a new NullComponent, so getSelectedItem never
      // returns null after this call.
      if (selectedChoice == null) {
        // Nothing specified, so use the 'none' component as the default
        selectedChoice = new NullComponent(tableRenderer.editor, tableRenderer.adaptor);
      }
      fireContentChanged();
    }
      
    /** Get the selected item */
    public Object getSelectedItem() {
      return selectedChoice;
    }

    /** Get the size of the choice list */
    public int getSize() {
      if (choiceList == null) return 0;
      return choiceList.length;
    }

    /** Get the element of the list at a given index **/
    public Object getElementAt(int index) {
      if (choiceList == null) return null;
      return choiceList[index];
    }

    /**
     * Listeners are kept in this model's own Vector, and fireContentChanged notifies only these.
     */
    public void addListDataListener(ListDataListener listener){
      listeners.addElement(listener);
    }

    public void removeListDataListener(ListDataListener listener){
      listeners.removeElement(listener);
    }

    /**
     * Does nothing until a list property has been set. After that it notifies the list listeners
     * and then the table model, so the table repaints as well.
     */
    public void fireContentChanged() {
      if (choiceList == null) return;
      ListDataEvent lde = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, choiceList.length);
      for (Enumeration en = listeners.elements(); en.hasMoreElements(); ) {
        ListDataListener listener = (ListDataListener)en.nextElement();
        listener.contentsChanged(lde);
      }
      tableRenderer.model.fireTableDataChanged();
    }
    
  } // helper class ListModel

} // AFTableCellRenderer
