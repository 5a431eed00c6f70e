/*
 * Keeps a map from curve name to fill value, with names compared without regard to case. readFrom
 * rebuilds the map from the node's "Absent_Curve" children, each holding a Name and a Value.
 * writeTo writes the entries back in the same form, in the map's sorted order. fromRecord builds a
 * new instance and fills it through readFrom.
 */
package app.curve;

import app.curve2.LasUtils;
import app.ini.IniFile;
import markup.parse.XmlNode;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

//***************************************************************************************************************************
// The values that fill curves absent from a well ("Fill Absent Curves"), by curve name.
public final class AbsentCurveValues extends NamedObject {

  /**
   * With CASE_INSENSITIVE_ORDER, "GR" and "gr" are one key; a later put replaces the value but
   * keeps the key's first spelling.
   */
  private final Map values = new TreeMap(String.CASE_INSENSITIVE_ORDER);

  //-------------------------------------------------------------------------------
  public final boolean clear() {
    // Returns whether anything was removed.
    boolean result = !values.isEmpty();
    values.clear();
    return result;
  }

  //-------------------------------------------------------------------------------
  public final boolean isEmpty() {
    return values.isEmpty();
  }

  //-------------------------------------------------------------------------------
  @Override
  public final String getTypeName() {
    return typeName();
  }

  public static String typeName() {
    return "M3AbsentCurveValues";
  }

  //-------------------------------------------------------------------------------
  public static NamedObject fromRecord(XmlNode node) {
    AbsentCurveValues result = new AbsentCurveValues();
    result.readFrom(node);
    return result;
  }

  //-------------------------------------------------------------------------------
  @Override
  protected final void readFrom(XmlNode node) {
    // The map is cleared before the null check, so a null node leaves it empty and skips
    // super.readFrom.
    values.clear();
    if (node == null)
      return;
    super.readFrom(node);
    List items = node.getChildrenNamed("Absent_Curve");
    for (Object item : (items == null) ? List.of() : items) {
      String name = LasUtils.childString((XmlNode) item, "Name");
      if (LasUtils.hasText(name))
        values.put(name, IniFile.toDouble(LasUtils.childString((XmlNode) item, "Value"), Double.NaN));
    }
  }

  //-------------------------------------------------------------------------------
  @Override
  protected final void writeTo(XmlNode node) {
    if (node == null)
      return;
    super.writeTo(node);
    for (Map.Entry entry : (Iterable<Map.Entry>) values.entrySet()) {
      XmlNode item = new XmlNode("Absent_Curve");
      item.addChild(new XmlNode("Name", (String) entry.getKey()));
      // String.valueOf writes a NaN value as "NaN".
      item.addChild(new XmlNode("Value", String.valueOf(entry.getValue())));
      node.addChild(item);
    }
  }
}
//***************************************************************************************************************************
