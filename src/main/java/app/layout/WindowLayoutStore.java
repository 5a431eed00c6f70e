package app.layout;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JPasswordField;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.table.TableColumn;

import app.ini.IniFile;

/**
 * This class allows to set and get values from an associated {@link ValueStore} object and to store the location,
 * state and content of windows, JInternalFrame objects and other components.
 * The class automatically monitors component changes and writes them to the value store. It is also
 * capable of storing the column widths of <code>JTable</code> components.
 */
public final class WindowLayoutStore implements ValueStore, ComponentListener, WindowListener,
                                                PropertyChangeListener {
  /**
   * Every call is delegated to this store; this class only adds the component bookkeeping.
   */
  private ValueStore store = null;      // Pointer to storage device
  /**
   * Keys are the Window objects and also their trimmed, lowercased names; both map to {section,
   * key}.
   */
  private Hashtable windows = null;     // Window key -> section, value tokens
  /**
   * Values are {section, key, "false"}.
   */
  private Hashtable components = null;  // Component key -> section, value tokens
  private Hashtable tables = null;      // JTable key -> section, value tokens
  /**
   * Values are Object[]{section, key, int[]{key column, value column}}.
   */
  private Hashtable tableColumns = null;// JTable key -> section, valuekey, int[] columns
  /**
   * Tables listed here still await their one-time resize in componentResized.
   */
  private Vector tableList = null;      // List of JTables that are currently adjusted to the viewport size
  private Constants listener = null;
  private Object lock = null;
  
  // ---------------------------------------1---------------------------------------
  
  /** Constructor initializes the store with an associated value store that will store the data later. */
  public WindowLayoutStore(ValueStore store) {
    this.store = store;
    this.windows = new Hashtable();
    this.components = new Hashtable();
    this.tables = new Hashtable();
    this.tableColumns = new Hashtable();
    this.tableList = new Vector();
  }

  // ---------------------------------------2---------------------------------------
  
  /** This method simply reloads the associated storage device. The method does nothing else. */
  public final void reload() {
    this.store.load();
  }

  // ---------------------------------------3---------------------------------------
  
  /** Restores all window and component states from the storage device. */
  public final void restoreState() {
    // The windows map also holds name strings, which are skipped here.
    for (Enumeration e = this.windows.keys(); e.hasMoreElements();) {
      Object o = e.nextElement();
      if (o instanceof Window) this.restoreWindowBounds((Window) o);
    }
    for (Enumeration e = this.components.keys(); e.hasMoreElements();) {
      Component c = (Component) e.nextElement();
      String[] s = (String[])this.components.get(c);
      String val = this.store.getValue(s[0], s[1]);

      // Without a stored value a split pane gets 120 px first and then 40% of its current size.
      if (val == null || val.length() <= 0) {
        if (c instanceof JSplitPane) {
          ((JSplitPane)c).setDividerLocation(120);
          ((JSplitPane)c).setDividerLocation(0.4);
        }
        continue;
      }

      if (c instanceof JTextField) ((JTextField)c).setText(val);
      else if (c instanceof JComboBox) {
        if (val != null) ((JComboBox)c).setSelectedItem(val);
      } else if (c instanceof JToggleButton) {
        ((JToggleButton)c).setSelected("true".equalsIgnoreCase(val));
      } else if (c instanceof JSplitPane) {
        ((JSplitPane)c).setDividerLocation(Math.max(80, IniFile.toInt((Object)val, 80)));
      } else if (c instanceof JInternalFrame) {
        // The value is "width,height", e.g. "640,480"; both parts must be non-empty and sizes of
        // 10 or less are ignored.
        int p = val.indexOf(",");
        if (p > 0 && p < val.length() - 1) {
          int i1 = IniFile.toInt((Object)val.substring(0, p), 0);
          int i2 = IniFile.toInt((Object)val.substring(p+1), 0);
          if (i1 > 10 && i2 > 10) ((JInternalFrame)c).setSize(i1, i2);
        }
      }
    }
    for (Enumeration e = this.tables.keys(); e.hasMoreElements();) {
      this.restoreTable((JTable)e.nextElement());
    }
    for (Enumeration e = this.tableColumns.keys(); e.hasMoreElements();) {
      JTable table = (JTable)e.nextElement();
      Object[] o = (Object[])this.tableColumns.get(table);
      String section = (String)o[0];
      String key = (String)o[1];
      int[] cols = (int[])o[2];
      String val = this.store.getValue(section, key);
      if (val == null || val.length() <= 0) continue;

      // Erase the current contents
      for (int i = 0; i < table.getRowCount(); i++) table.setValueAt("", i, cols[1]);
      // The value is "key|value|key|value|"; an odd trailing key makes nextToken throw and ends
      // the loop.
      StringTokenizer st = new StringTokenizer(val, "|", false);
      while (st.hasMoreTokens()) {
        String key2;
        String val2;
        try {
          key2 = st.nextToken();
          val2 = st.nextToken();
        } catch (Exception ex) {
          break;
        }
        // Each value goes to the first row whose key-column text matches; keys without a matching
        // row are dropped.
        for (int i = 0; i < table.getRowCount(); i++) {
          if (key2.equals(table.getValueAt(i, cols[0]).toString())) {
            table.setValueAt(val2, i, cols[1]);
            break;
          }
        }
      }
      table.revalidate();
      table.repaint();
    }
  }
  
  // ---------------------------------------4---------------------------------------
  
  /** Writes all window and component states to the storage device. */
  public final void saveState() {
    // Window bounds are written first, then components and tables, and the store is persisted once
    // at the end.
    this.saveWindowBounds();
    for (Enumeration e = this.components.keys(); e.hasMoreElements();) {
      this.saveComponent((Component)e.nextElement());
    }
    for (Enumeration e = this.tables.keys(); e.hasMoreElements();) {
      this.saveTable((JTable)e.nextElement());
    }
    for (Enumeration e = this.tableColumns.keys(); e.hasMoreElements();) {
      // Write the current two columns to the one value entry
      JTable table = (JTable)e.nextElement();
      Object[] o = (Object[])this.tableColumns.get(table);
      String section = (String)o[0];
      String key = (String)o[1];
      int[] cols = (int[])o[2];
      String val = "";
      for (int i = 0; i < table.getRowCount(); i++) {
        String s1 = (String)table.getValueAt(i, cols[0]);
        String s2 = (String)table.getValueAt(i, cols[1]);
        // Rows with a blank key or value are not written; neither part may contain "|", which
        // restoreState splits on.
        if (s1 == null || s1.trim().length() <= 0 || s2 == null || s2.trim().length() <= 0) continue;
        val += s1.trim() + "|" + s2.trim() + "|";
      }
      // If no row qualifies, the previously stored value is left in place.
      if (val.length() > 0) this.setValue(section, key, val);
    }
    this.store.save();
  }
  
  // ---------------------------------------3---------------------------------------
  
  /** Reads the value of the key in the section from the store. */
  @Override
  public final String getValue(String section, String name) {
    return this.store.getValue(section, name);
  }
  
  /**
   * This method tries to read the value from the section or uses the default value if no such
   * value could been read.
   */
  public final String findValue(String section, String name, String _default) {
    return this.store.getValueOrDefault(section, name, _default);
  }

  /** Stores the value in the store. */
  @Override
  public final void setValue(String section, String name, String value) {
    this.store.setValue(section, name, value);
  }

  // ---------------------------------------4---------------------------------------
  
  /** The given window (JFrame, JDialog) will have its origin restored and saved in the given section. */
  public final void registerWindow(Window w, String section, String name) {
    // Windows with a null or empty name are not registered.
    if (name == null || name.length() <= 0) return;
    this.windows.put(w, new String[]{section, name});
    w.addComponentListener(this);
    w.addWindowListener(this);
    // The name key lets restoreWindowBounds find the bounds for a new Window instance with the
    // same name; the first registration of a name keeps it.
    if (w.getName() != null && this.windows.get(w.getName().trim().toLowerCase()) == null) {
      this.windows.put(w.getName().trim().toLowerCase(), new String[]{section, name});
    }
  }
  
  /** Stores location and size of all showing registered windows. */
  private void saveWindowBounds() {
    for (Enumeration e = this.windows.keys(); e.hasMoreElements();) {
      Object o = e.nextElement();
      if (!(o instanceof Window)) continue;
      Window w = (Window)o;
      // Hidden windows keep whatever bounds were stored last.
      if (!w.isShowing()) continue;   // Do not store windows that are not showing

      // Store the window location and size
      String[] s = (String[])this.windows.get(w);
      Point p = w.getLocation();
      Dimension d = w.getSize();
      // Skips a window whose position sums to 0 and whose area is 0, i.e. one with no bounds yet.
      if (p.x + p.y == 0 && d.width*d.height <= 0) continue;

      // Format "x,y,width,height", e.g. "100,50,800,600".
      String val = "" + p.x + "," + p.y + "," + d.width + "," + d.height;
      this.setValue(s[0], s[1], val);
    }
  }

  /**
   * This method restores the saved bounds of the window from the store and retrieves default values
   * using reasonable estimates.
   * This method resets X and Y to 4 pixels if they lie outside the screen and shrinks W and H to fit
   * the screen. Default sizes are derived from the preferred size of the window.
   */
  public final void restoreWindowBounds(Window w) {
    String[] s = null;
    final int defX = 32, defY = 24, max = 4;
    int[] bounds = new int[]{0, 0, 0, 0};
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension pref = w.getPreferredSize();
    // For a 1920x1080 screen and a preferred size of 700x500, the default is 832x599; a preferred
    // width below 600 gives 1440.
    Dimension max_default = new Dimension(
      (pref == null || pref.width < 600) ? 3*screen.width/4 : Math.min(screen.width-128, Math.max(600, pref.width + 132)),
      (pref == null || pref.height < 135) ? 3*screen.height/4 : Math.min(screen.height-96, Math.max(450, pref.height + 99)));

    // The lookup by name comes first, so a recreated window with the same name reuses the stored
    // bounds.
    if (w.getName() != null) s = (String[])this.windows.get(w.getName().trim().toLowerCase());
    if (s == null) s = (String[])this.windows.get(w);
    if (s == null) return;  // Not an instance in the map of registered components

    String val = this.findValue(s[0], s[1], defX + "," + defY + "," + max_default.width + "," + max_default.height);

    StringTokenizer st = new StringTokenizer(val, ",", false);
    // Missing tokens stay 0 and tokens beyond the fourth are ignored.
    for (int i = 0; st.hasMoreTokens() && i < 4; i++) {
      bounds[i] = IniFile.toInt((Object)st.nextToken(), 0);
    }

    // Ensure that the border is visible
    try{
      screen = Toolkit.getDefaultToolkit().getScreenSize();
      // For a 1920-wide screen, x=1500 and width 800 give width 1920-1500-4=416.
      if (bounds[0] < 0 || screen.width < bounds[0]) bounds[0] = max;
      if (bounds[1] < 0 || screen.height < bounds[1]) bounds[1] = max;
      if (bounds[0]+bounds[2] > screen.width) bounds[2] = screen.width - bounds[0] - max;
      if (bounds[1]+bounds[3] > screen.height) bounds[3] = screen.height - bounds[1] - max;
    } catch(Exception e) { }

    // Set the window position and size
    w.setLocation(bounds[0], bounds[1]);
    w.setSize(bounds[2], bounds[3]);
  }

  // ---------------------------------------4---------------------------------------

  /**
   * The given component will be monitored as well as its selection state and content.
   * JInternalFrames are monitored as window components.
   * @param o The component that shall be monitored
   * @param section The section this component is associated to
   * @param key The key element this component is stored to
   */
  public final void registerComponent(Component o, String section, String key) {
    if (o == null || key == null || key.length() <= 0) return;
    this.components.put(o, new String[]{section, key, "" + false});
    if (o instanceof JSplitPane) {
      ((JSplitPane)o).addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, this);
    } else if (o instanceof JInternalFrame) o.addComponentListener(this);
  }

  /** Method stores the state of the registered component in the value store. */
  private void saveComponent(Component o) {
    String val = null;
    String[] s = null;
    if ((s = (String[])this.components.get(o)) == null) return;

    if (o instanceof JTextField) {
      // Password text is never persisted; an empty string is written instead.
      if (o instanceof JPasswordField) val = "";
      else val = ((JTextField)o).getText();
    } else if (o instanceof JComboBox) {
      Object sobj = ((JComboBox)o).getSelectedItem();
      // With no selection, or for an unhandled component type, null is passed to the store.
      val = (sobj == null) ? null : sobj.toString();
    } else if (o instanceof JToggleButton) {
      val = "" + ((JToggleButton)o).isSelected();
    } else if (o instanceof JSplitPane) {
      val = "" + ((JSplitPane)o).getDividerLocation();
    } else if (o instanceof JInternalFrame) {
      val = ((JInternalFrame)o).getWidth() + "," + ((JInternalFrame)o).getHeight();
    }
    this.setValue(s[0], s[1], val);
  }

  // ---------------------------------------4---------------------------------------

  /**
   * Adds the given component of class JTable as a table to this <code>WindowLayoutStore</code>.
   * Saves the layout to the given section and key along with the size state of the table.
   */
  public final void registerTable(JTable table, String section, String key) {
    if (table == null || key.length() <= 0) return;
    // Reordering is disabled because widths are stored and restored by column index.
    table.getTableHeader().setReorderingAllowed(false);
    this.tableList.addElement(table);
    table.addComponentListener(this);
    this.tables.put(table, new String[]{section, key});
  }
  
  /**
   * Restores the column widths of the table from the store, or spreads the table width evenly
   * between all columns if nothing is stored.
   */
  private void restoreTable(JTable table) {
    String[] s = (String[])this.tables.get(table);
    String value = this.getValue(s[0], s[1]);
    if (value == null || value.length() <= 0) {
      // No valid settings present -> divide up the formerly maximized column width between all columns
      if (table.getColumnCount() <= 0 || table.getWidth() < 32) return;
      value = "";
      // A 600 px table with 4 columns gives "150|150|150|150|".
      int w = table.getWidth() / table.getColumnCount();
      if (w < 32) return;
      for(int i = 0; i < table.getColumnCount(); i++) value += w + "|";
    }
    
    // The auto-resize mode is captured before the widths change and reapplied afterwards.
    int auto_mode = table.getAutoResizeMode();
    StringTokenizer st = new StringTokenizer(value, "|", false);
    // Widths beyond the column count are ignored; 60 is passed as the fallback for a token that
    // fails to parse.
    for (int i = -1; st.hasMoreTokens();) {
      i++;
      int val = IniFile.toInt((Object)st.nextToken(), 60);
      if (i < table.getColumnCount()) {
        table.getColumnModel().getColumn(i).setPreferredWidth(val);
        table.getColumnModel().getColumn(i).setWidth(val);
      }
    }
    table.revalidate();
    table.repaint();
    table.setAutoResizeMode(auto_mode);
  }

  /**
   * Saves the state of a table column - even if the table is in default column width mode which makes
   * it possible to resize the table properly in saved columns.
   */
  private void saveTable(JTable table) {
    String[] s = (String[])this.tables.get(table);
    String val = "";

    for (int i = 0; i < table.getColumnCount(); i++) {
      TableColumn col = table.getColumnModel().getColumn(i);
      // Every column is written, e.g. three columns give "120|80|200|".
      val += col.getWidth() + "|";
    }
    if (val.length() > 0) this.setValue(s[0], s[1], val);
  }

  // ---------------------------------------5--------------------------------------

  // Following methods are event handlers for the registered components:

  @Override
  public final void componentShown(ComponentEvent e) { }

  /**
   * Hiding is handled like resizing, so the state is saved when the component disappears.
   */
  @Override
  public final void componentHidden(ComponentEvent e) { componentResized(e); }

  /**
   * Moving is handled like resizing.
   */
  @Override
  public final void componentMoved(ComponentEvent e) { componentResized(e); }
  
  /**
   * Handles moving, resizing and hiding of windows and components. Stores the state of the
   * component in <code>saveComponent()</code> and <code>saveWindowBounds()</code>.
   */
  @Override
  public final void componentResized(ComponentEvent e){
    Component o = e.getComponent();
    
    if (o instanceof Window) {
      Window w = (Window)o;
      // Any event from a registered window rewrites the bounds of all showing windows.
      if (this.windows.containsKey(w)) this.saveWindowBounds();
    } else if (o instanceof JInternalFrame) {
      this.saveComponent(o);
    } else if (o instanceof JTable) {
      // This concerning table column widths
      JTable table = (JTable)o;
      // While the table and its parent are at most 25 px in either dimension, only the column
      // widths are saved.
      if ((table.getWidth() <= 25 && table.getParent().getWidth() <= 25)
          || (table.getHeight() <= 25 && table.getParent().getHeight() <= 25)) {
        // Small sizes: just save the current column widths
        this.saveTable(table);
        return;
      }
      
      // Adjust sizes accordingly when maximized to show all table elements (only once)
      int loadedWidth = Math.max(table.getWidth(), table.getParent().getWidth());
      int loadedHeight = Math.max(table.getHeight(), table.getParent().getHeight());
      
      // Tables no longer in tableList already had their one-time adjustment.
      if (this.tableList.indexOf(table) < 0) {
        // Table was already adjusted - save table values
        this.saveTable(table);
        return;
      }
      
      // One time-cycle for this event: Succeed by changing the size, removing the table from the list
      // and reapplying its settings
      table.removeComponentListener(this);
      this.tableList.removeElement(table);
      table.setSize(loadedWidth, loadedHeight);
      table.addComponentListener(this);
      this.restoreTable(table);
    }
  }
  
  // ---------------------------------------6---------------------------------------
  
  /** Redirects the request to load the underlying value store. */
  @Override
  public final boolean load() { return this.store.load(); }
  
  /** Redirects the request to save the underlying value store. */
  @Override
  public final boolean save() { return this.store.save(); }

  /** Redirects the request to the underlying value store. */
  @Override
  public final String getValueOrDefault(String section, String name, String _default) {
    return this.store.getValueOrDefault(section, name, _default);
  }
  
  // ---------------------------------------6---------------------------------------

  /** Implementation of <code>PropertyChangeListener</code> interface. */
  @Override
  public final void propertyChange(PropertyChangeEvent e) {
    // Any exception from saving is swallowed so the property change itself proceeds.
    try {
      Object o = e.getSource();
      if (o instanceof Component) this.saveComponent((Component)o);
    } catch (Exception ex) { }
  }
  
  // ---------------------------------------7---------------------------------------
  
  // Implementation for the WindowListener Interface - we need this and do not want adapters here

  @Override
  public final void windowOpened(WindowEvent e){}

  /*
  * Stores bounds for closing windows.
  */
  @Override
  public final void windowClosing(WindowEvent e){
    Window w = e.getWindow();
    if (!this.windows.containsKey(w)) return;
    // Runs while the closing window is still showing, so its last bounds are captured.
    this.saveWindowBounds();     // Store the previous position of the window
    // Dialogs are unregistered on closing while frames stay registered; the name key stays in both
    // cases.
    if (w instanceof Dialog) this.windows.remove(w);
  }

  @Override
  public final void windowClosed(WindowEvent e){}

  @Override
  public final void windowIconified(WindowEvent e){}

  @Override
  public final void windowDeiconified(WindowEvent e){}

  @Override
  public final void windowActivated(WindowEvent e){}

  @Override
  public final void windowDeactivated(WindowEvent e){}

}
