/*
 * Base for named objects built from and written to XmlNode records. fromRecord creates an
 * instance, and readFrom fills name, description and persistent id while counting instances per
 * type name. toRecord builds a node named after getTypeName and fills it through writeTo.
 * Subclasses extend readFrom and writeTo after calling super, and isValid runs after reading to
 * resolve references through the stored sourceRecord. Membership helpers lock the target list,
 * ignore nulls and duplicates, and log rather than throw; default ordering is by name.
 */
package app.curve;

import app.coordinator.ModulusKeys;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.ini.IniFile;
import markup.parse.XmlNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiFunction;

//***************************************************************************************************************************
public class NamedObject implements ModulusKeys, Comparable {

  /**
   * Shared counter giving each instance a distinct serial, starting at 1.
   */
  private static final AtomicLong idCounter = new AtomicLong();
  private long serial = NamedObject.idCounter.incrementAndGet();

  /**
   * Counts records read per getTypeName value; releaseTypeCount decrements and removes the entry
   * at zero.
   */
  private static Map typeCounts = new HashMap(100);      // Instance counts per type name

  protected String name = null;

  private String description = null;
  private long puid = 0;
  protected XmlNode sourceRecord = null;

  static {
    (new String[1])[0] = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
  }

  //-------------------------------------------------------------------------------
  public String getName() {
    return name;
  }

  //-------------------------------------------------------------------------------
  public void setName(String value) {
    // Names are trimmed and defaulted through IniFile.trimOrDefault.
    name = IniFile.trimOrDefault(value, "");
  }

  //-------------------------------------------------------------------------------
  protected final boolean transferItems(List from, List to, boolean add) {
    return transferAll(from, to, add, false);
  }

  //-------------------------------------------------------------------------------
  private boolean transferAll(List from, List to, boolean add, boolean dontNotify) {
    boolean result = false;
    // Does nothing when either list is null, both are the same list, or the source is empty.
    if (from == null || to == null || from == to || from.isEmpty())
      return result;

    if (from == to) {
      if (!add)
        if (result = !to.isEmpty())
          to.clear();
    }

    else
      synchronized (from) {
        for (int i = 0; i < from.size(); i++)
          result |= setMembership(from.get(i), to, add, false);
      }

    return result;
  }

  //-------------------------------------------------------------------------------
  protected final boolean updateMembership(Object item, List list, boolean add) {
    return setMembership(item, list, add, false);
  }

  //-------------------------------------------------------------------------------
  private static boolean setMembership(Object item, List list, boolean add, boolean dontNotify) {
    boolean result = false;

    try {
      if (item == null || list == null)
        return result;

      // Checking and changing under the list's lock makes them atomic against other code locking
      // the same list, which is also the lock Collections.synchronizedList lists use internally.
      synchronized (list) {
        if (add && !list.contains(item)) result = list.add(item);
        else if (!add && list.contains(item)) result = list.remove(item);
      }
    }

    catch (Exception ex) {
      // Any exception is logged and the method returns false.
      AppLog.logException("F@$Kzv<(BI&/5l4g9D3B5'Vs", ex);
    }

    return result;
  }

  //-------------------------------------------------------------------------------
  public int compareWith(NamedObject that) {
    // A null argument returns -1; non-null names compare case-sensitively by String.compareTo, and
    // a null name sorts after a non-null one.
    if (that == null)
      return -1;
    if (this == that)
      return 0;

    if (name != null && that.name != null)
      return name.compareTo(that.name);

    return ((name == null) && (that.name == null))? 0 : ((name == null)? 1 : -1);
  }

  //-------------------------------------------------------------------------------
  public String getTypeName() {
    return null;
  }

  //-------------------------------------------------------------------------------
  public static NamedObject fromRecord(XmlNode node) {
    NamedObject result = new NamedObject();
    result.readFrom(node);
    return result;
  }

  //-------------------------------------------------------------------------------
  protected void readFrom(XmlNode node) {

    // Starts the type's count at 1 or increments the existing one-element array.
    typeCounts.compute(getTypeName(), (BiFunction<String, int[], int[]>) (key, count) -> {
        if (count == null) return new int[]{1};
        count[0]++;
        return count;
    });

    setName(LasUtils.childString(node, "M3_Object_Name"));
    description = IniFile.trimOrDefault(LasUtils.childString(node, "M3_Object_Description"), "");

    XmlNode pNode;
    if ((pNode = node.getChildNamed("M3_Object_PUID")) != null) {
      // The PUID text is parsed with Long.valueOf; a positive value also advances the project's
      // next PUID through adjustNextPuid.
      long uid = Long.valueOf(LasUtils.stringValueOf(pNode));

      if (uid > 0)
        Project.getInstance().adjustNextPuid(uid);

      puid = uid;
    }

    // Store the source record for local reference lookups
    sourceRecord = node;
  }

  //-------------------------------------------------------------------------------
  protected boolean isValid() {
    return true;
  }

  //-------------------------------------------------------------------------------
  public XmlNode toRecord() {
    // The node is named after getTypeName, which subclasses override.
    XmlNode result = new XmlNode(getTypeName());
    writeTo(result);
    return result;
  }

  //-------------------------------------------------------------------------------
  protected void writeTo(XmlNode node) {
    if (node == null)
      return;

    node.addChild(new XmlNode("M3_Object_Name", getName()));
    node.addChild(new XmlNode("M3_Object_Description", description));
    // A PUID is written only when positive, so a zero or negative value read in is not written
    // back.
    if (puid > 0)
      node.addChild(new XmlNode("M3_Object_PUID", "" + puid));
  }

  //-------------------------------------------------------------------------------
  protected final void releaseTypeCount() {
    // Decrements the type's count and drops the entry when it reaches zero or is absent, then
    // releases the stored source record.
    typeCounts.compute(getTypeName(), (BiFunction<String, int[], int[]>) (key, entries) -> {
        if (entries == null) return null;
        return (--entries[0] > 0)? entries : null;
    });
    sourceRecord = null;
  }

  //-------------------------------------------------------------------------------
  @Override
  public int compareTo(Object o) {
    // A non-NamedObject argument fails the cast with ClassCastException.
    return compareWith((NamedObject) o);
  }
}
//***************************************************************************************************************************
