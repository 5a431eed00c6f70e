/*
 * Depth values come from the parent well; they are NaN, or -1 for the step count, while there is
 * no parent. Versions live in a synchronized list, and code that walks it locks it first. Style
 * getters use the curve's own value when one is set and otherwise ask the project's CommonCurve of
 * the same name. Most style setters call refresh, which marks every version dirty. readFrom
 * restores the overrides and versions. The parent is then resolved in isValid from the reference
 * that writeTo stores.
 */
package app.curve;

import app.chart.Series;
import app.curve2.LasUtils;
import app.ini.IniFile;
import markup.parse.XmlNode;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

//***************************************************************************************************************************
// One named log of one Well (a LasFileWell or a MergedWell), holding its versions: the LAS input and the run results.
// Style values set here override those of the well curve's CommonCurve (isVisible = log scale, isHighlighted = reversed).
public final class WellCurve extends NamedObject implements Series {

  /**
   * Null for curves built by fromRecord until isValid resolves the reference; attachParent only
   * fills it while it is still null.
   */
  private Well parent = null;
  /**
   * Single calls are locked by the list, but iteration is not, so every loop below holds
   * synchronized (versions). getCurves hands out this same list.
   */
  private final List versions = Collections.synchronizedList(new ArrayList());

  /**
   * Color, logarithmic, reversed and range are overrides, where null means the CommonCurve's value
   * is used.
   */
  private Color color = null;
  private Boolean logarithmic = null;
  private Boolean reversed = null;
  private double[] range = null;
  private boolean displayed = false;
  private double value = Double.NaN;      // tolerance

  //-------------------------------------------------------------------------------
  public WellCurve(Well parent, String name) {
    this.parent = parent;
    setName(name);
  }

  //-------------------------------------------------------------------------------
  public final Well getParent() {
    return parent;
  }

  //-------------------------------------------------------------------------------
  public final boolean attachParent(Well well) {
    // Never replaces a parent that is already set, and rejects null.
    if (parent != null || well == null)
      return false;
    parent = well;
    return true;
  }

  //-------------------------------------------------------------------------------
  public final boolean isUsable() {
    return parent != null && LasUtils.hasText(getName());
  }

  //-------------------------------------------------------------------------------
  public final boolean isWell() {      // holds an input log of a LAS file
    return findInput() != null;
  }

  //-------------------------------------------------------------------------------
  public final boolean isSameWell(WellCurve that) {
    // The curve names are compared without regard to case; the wells are compared by the parent's
    // isSameWell.
    return that != null && parent != null && parent.isSameWell(that.parent)
        && getName() != null && getName().equalsIgnoreCase(that.getName());
  }

  //-------------------------------------------------------------------------------
  public final double getNullValue() {
    return parent == null ? Double.NaN : parent.getNullValue();
  }

  public final double getStartDepth() {
    return parent == null ? Double.NaN : parent.getStartDepth();
  }

  public final double getStopDepth() {
    return parent == null ? Double.NaN : parent.getStopDepth();
  }

  public final double getDepthStep() {
    return parent == null ? Double.NaN : parent.getDepthStep();
  }

  public final int stepCount() {
    return parent == null ? -1 : parent.stepCount();
  }

  //-------------------------------------------------------------------------------
  public final int getParentIndex() {   // points to reserve for a version
    // Returns the same count as stepCount, which is -1 when there is no parent.
    return stepCount();
  }

  //-------------------------------------------------------------------------------
  public final List getCurves() {
    return versions;
  }

  //-------------------------------------------------------------------------------
  public final CurveVersion getCurve(String versionName) {
    // The first version whose name matches without regard to case; a blank name gives null without
    // searching.
    if (LasUtils.hasText(versionName))
      synchronized (versions) {
        for (CurveVersion version : (List<CurveVersion>) versions)
          if (versionName.equalsIgnoreCase(version.getVersionName()))
            return version;
      }
    return null;
  }

  //-------------------------------------------------------------------------------
  public final boolean hasCurveNamed(String versionName) {
    return getCurve(versionName) != null;
  }

  //-------------------------------------------------------------------------------
  public final int countChildrenCount() {
    return versions.size();
  }

  //-------------------------------------------------------------------------------
  public final boolean addCurveVersion(CurveVersion version) {
    if (version == null)
      return false;
    // attachWell runs for every non-null version, before updateMembership decides the return
    // value.
    version.attachWell(this);
    return updateMembership(version, versions, true);
  }

  //-------------------------------------------------------------------------------
  public final boolean removeCurveVersion(LasCurve version) {
    return updateMembership(version, versions, false);
  }

  //-------------------------------------------------------------------------------
  public final boolean clearCurves() {
    // Returns whether anything was removed.
    if (versions.isEmpty())
      return false;
    versions.clear();
    return true;
  }

  //-------------------------------------------------------------------------------
  public final LasCurve findCurve(LasFileWell well, String curveName) {
    if (well == null || !LasUtils.hasText(curveName))
      return null;
    synchronized (versions) {
      // A version matches when it is a LasCurve of the given well and either its curve name or its
      // display name equals curveName without regard to case.
      for (Object version : versions)
        if (version instanceof LasCurve && well.equals(((LasCurve) version).getWell2())
            && (curveName.equalsIgnoreCase(((LasCurve) version).getCurveName())
                || curveName.equalsIgnoreCase(((LasCurve) version).getDisplayName2())))
          return (LasCurve) version;
    }
    return null;
  }

  //-------------------------------------------------------------------------------
  public final boolean hasCurve(LasFileWell well, String curveName) {
    return findCurve(well, curveName) != null;
  }

  //-------------------------------------------------------------------------------
  private LasCurve findInput() {
    // The first LasCurve in list order; null when the list has none.
    synchronized (versions) {
      for (Object version : versions)
        if (version instanceof LasCurve)
          return (LasCurve) version;
    }
    return null;
  }

  //-------------------------------------------------------------------------------
  // The counterpart reading the same LAS column: in the merged well of a LAS well, or in the LAS well of a merged curve.
  public final WellCurve findMatchingCurve() {
    LasCurve input = findInput();
    // For a curve of a LAS well, it searches the merged well it went into; otherwise it searches
    // the LAS well of its own input curve.
    Well other = (parent instanceof LasFileWell) ? ((LasFileWell) parent).getMergedIntoWell()
        : (input == null) ? null : input.getWell2();
    List list = (other == null) ? null : other.getCurves();
    if (input == null || list == null)
      return null;
    // Returns the first other curve in that well with a LasCurve that isSameCurve reports as the
    // same as this curve's input.
    synchronized (list) {
      for (WellCurve curve : (List<WellCurve>) list)
        if (curve != this)
          for (Object version : curve.getCurves())
            if (version instanceof LasCurve && input.isSameCurve((LasCurve) version))
              return curve;
    }
    return null;
  }

  //-------------------------------------------------------------------------------
  public final void refresh() {
    synchronized (versions) {
      // Called by the style setters and copyFrom so that every version is recomputed with the new
      // style.
      for (CurveVersion version : (List<CurveVersion>) versions)
        version.markDirty();
    }
  }

  //-------------------------------------------------------------------------------
  public final CommonCurve resolveCommonCurve(boolean create) {
    // The lookup also registers this curve with the common curve when it is not yet listed, so it
    // changes the common curve as well as reading it.
    CommonCurve common = Project.getInstance().getCommonCurve(getName(), create);
    if (common != null && !common.containsCurve(this))
      common.addCurve(this);
    return common;
  }

  //-------------------------------------------------------------------------------
  // Style: own values override the common curve's
  public final Color getColor() {
    if (color != null)
      return color;
    // Passing false means a missing common curve is not created here, and the color is then null.
    CommonCurve common = Project.getInstance().getCommonCurve(getName(), false);
    return (common == null) ? null : common.getColor();
  }

  public final void setColor(Color color) {
    this.color = color;
  }

  public final boolean isVisible() {
    if (logarithmic != null)
      return logarithmic;
    CommonCurve common = Project.getInstance().getCommonCurve(getName(), false);
    return common != null && common.isVisible();
  }

  public final void setVisible(boolean logarithmic) {
    this.logarithmic = logarithmic;
    refresh();
  }

  public final boolean isHighlighted() {
    if (reversed != null)
      return reversed;
    CommonCurve common = Project.getInstance().getCommonCurve(getName(), false);
    return common != null && common.isHighlighted();
  }

  public final void setHighlighted(boolean reversed) {
    this.reversed = reversed;
    refresh();
  }

  public final double[] getValues() {
    // A stored range is used only when all its bounds are finite; the array is returned itself,
    // not a copy.
    if (LasUtils.allFinite(range))
      return range;
    CommonCurve common = Project.getInstance().getCommonCurve(getName(), false);
    return (common == null) ? null : common.getValues();
  }

  public final boolean isInRange(double[] values) {     // sets the own [min, max]
    // Stores the bounds in order, so [5, 2] becomes [2, 5]; a null, short or non-finite input
    // gives null, which clears the override.
    double[] newRange = (values == null || values.length < 2 || !LasUtils.allFinite(values)) ? null
        : new double[] { Math.min(values[0], values[1]), Math.max(values[0], values[1]) };
    // Returns false without a refresh when the new range equals the stored one.
    if (Arrays.equals(newRange, range))
      return false;
    range = newRange;
    refresh();
    return true;
  }

  public final boolean isLogX() {
    return isVisible();
  }

  public final boolean isReversed() {
    return isHighlighted();
  }

  public final boolean hasOverrides() {
    // True when any style value is set on this curve instead of coming from the CommonCurve.
    return color != null || logarithmic != null || reversed != null || range != null;
  }

  public final boolean copyFrom(WellCurve that) {
    if (that == null || that == this)
      return false;
    // The change is checked before copying, so refresh runs only when something differs.
    boolean changed = !Objects.equals(color, that.color) || !Objects.equals(logarithmic, that.logarithmic)
        || !Objects.equals(reversed, that.reversed) || !Arrays.equals(range, that.range);
    color = that.color;
    logarithmic = that.logarithmic;
    reversed = that.reversed;
    // Cloned so the two curves do not share one range array.
    range = (that.range == null) ? null : that.range.clone();
    if (changed)
      refresh();
    return changed;
  }

  //-------------------------------------------------------------------------------
  public final boolean isDisplayed() {
    return displayed;
  }

  public final void setDisplayed(boolean displayed) {
    this.displayed = displayed;
  }

  public final boolean isSelected() {     // included in the analysis
    // Uses contains, so membership follows equals: same name without regard to case and an equal
    // parent.
    return Project.getInstance().getIncludedWellCurves().contains(this);
  }

  //-------------------------------------------------------------------------------
  // Tolerance
  public final boolean hasValue() {
    return LasUtils.isFiniteValue(value);
  }

  public final double getValue() {
    return value;
  }

  public final void setValue(double value) {
    this.value = value;
  }

  //-------------------------------------------------------------------------------
  @Override
  public final int hashCode() {
    // The name is upper-cased so that names equal without regard to case give the same hash,
    // matching equals; the parent is left out, which is allowed because equal curves still hash
    // alike.
    return (name == null) ? 0 : name.toUpperCase().hashCode();
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other)
      return true;
    if (!(other instanceof WellCurve))
      return false;
    WellCurve that = (WellCurve) other;
    return name != null && name.equalsIgnoreCase(that.name) && Objects.equals(parent, that.parent);
  }

  @Override
  public final String toString() {
    return getName();
  }

  //-------------------------------------------------------------------------------
  @Override
  public final String getTypeName() {
    return typeName();
  }

  public static String typeName() {
    return "M3WellCurve";
  }

  //-------------------------------------------------------------------------------
  public static NamedObject fromRecord(XmlNode node) {
    // Starts with no parent and no name; readFrom fills it, and isValid sets the parent later.
    WellCurve result = new WellCurve(null, null);
    result.readFrom(node);
    return result;
  }

  //-------------------------------------------------------------------------------
  @Override
  protected final void readFrom(XmlNode node) {
    super.readFrom(node);

    String text;
    // Missing or blank elements leave the overrides null, so the CommonCurve's values stay in use.
    if (LasUtils.hasText(text = LasUtils.childString(node, "M3_WellCurve_IsLogarithmic")))
      logarithmic = IniFile.toBoolean(text);
    if (LasUtils.hasText(text = LasUtils.childString(node, "M3_WellCurve_IsReversed")))
      reversed = IniFile.toBoolean(text);
    XmlNode child;
    if ((child = node.selectPath("M3_WellCurve_Range/Double_Array")) != null)
      range = LasUtils.fromDoubleArrayNode(child);
    if ((child = node.selectPath("M3_WellCurve_Color/Color")) != null)
      color = LasUtils.fromColorNode(child);
    displayed = IniFile.toBoolean(LasUtils.childString(node, "M3_WellCurve_Display"));
    value = IniFile.toDouble(LasUtils.childString(node, "M3_WellCurve_Tolerance"), Double.NaN);

    // Each child is resolved to an object; only CurveVersions are kept, and addCurveVersion
    // attaches each one to this curve.
    if ((child = node.getChildNamed("M3_WellCurve_List_Versions")) != null && child.getChildren() != null)
      for (Object item : child.getChildren()) {
        NamedObject version = LasUtils.resolveNode((XmlNode) item);
        if (version instanceof CurveVersion)
          addCurveVersion((CurveVersion) version);
      }
  }

  //-------------------------------------------------------------------------------
  @Override
  protected final boolean isValid() {
    boolean result = super.isValid();
    // sourceRecord is the node the object was read from; the parent is set only when its reference
    // resolves to a Well, and without a parent the curve is not valid.
    NamedObject well = LasUtils.fromReferenceNode(sourceRecord.selectPath("M3_WellCurve_Parent/M3_List_Reference"), typeName());
    if (well instanceof Well)
      parent = (Well) well;
    return result && parent != null;
  }

  //-------------------------------------------------------------------------------
  @Override
  protected final void writeTo(XmlNode node) {
    if (node == null)
      return;
    super.writeTo(node);

    // Overrides are written only when set, so reading them back leaves unset ones null; the
    // display flag and tolerance are always written.
    if (logarithmic != null)
      node.addChild(new XmlNode("M3_WellCurve_IsLogarithmic", logarithmic ? "True" : "False"));
    if (reversed != null)
      node.addChild(new XmlNode("M3_WellCurve_IsReversed", reversed ? "True" : "False"));
    XmlNode child;
    if (range != null) {
      node.addChild(child = new XmlNode("M3_WellCurve_Range"));
      child.addChild(LasUtils.toDoubleArrayNode(range));
    }
    if (color != null) {
      node.addChild(child = new XmlNode("M3_WellCurve_Color"));
      child.addChild(LasUtils.toColorNode(color));
    }
    node.addChild(new XmlNode("M3_WellCurve_Display", displayed ? "True" : "False"));
    node.addChild(new XmlNode("M3_WellCurve_Tolerance", String.valueOf(value)));
    if ((child = LasUtils.toNodeList("M3_WellCurve_List_Versions", versions)) != null)
      node.addChild(child);
    // The reference is wrapped in M3_WellCurve_Parent, the path isValid reads back.
    if ((child = LasUtils.toReferenceNode(parent)) != null) {
      XmlNode wrapper = new XmlNode("M3_WellCurve_Parent");
      wrapper.addChild(child);
      node.addChild(wrapper);
    }
  }
}
//***************************************************************************************************************************
