/*
 * Models a named marker that collects WellCurveRef samples carrying the same name, ignoring case.
 * getMeanValue averages their finite start values and caches the result. compareWith uses that
 * mean to order markers, falling back to name order. addSample first detaches a sample from any
 * other marker it belonged to, and both addSample and removeSample clear the cached values so the
 * next getMeanValue recomputes. Display and model flags are read from and written to XML records
 * after the base NamedObject fields.
 */
package app.curve;

import app.curve2.LasUtils;
import app.ini.IniFile;
import app.model.WellCurveRef;
import markup.parse.XmlNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//***************************************************************************************************************************
public final class Marker extends NamedObject {

  /**
   * Created on the first accepted sample as a synchronized list; isEmpty treats null and empty
   * alike.
   */
  private List samples = null;           // WellCurveRefs

  /**
   * NaN means not computed yet, and it stays NaN after recomputation when no sample has a finite
   * start.
   */
  private double cachedMean = Double.NaN;
  /**
   * Reset to NaN together with cachedMean whenever membership changes.
   */
  private double cachedLevel = Double.NaN;

  private boolean display = false;
  private boolean model = false;


  //-------------------------------------------------------------------------------
  public Marker(String name) {
    setName(IniFile.trimOrDefault(name, ""));
    cachedMean = Double.NaN;
    cachedLevel = Double.NaN;
    display = false;
    model = false;
  }

  //-------------------------------------------------------------------------------
  public final boolean isDisplay() {
    return display;
  }

  //-------------------------------------------------------------------------------
  public final boolean setDisplay(boolean display) {
    // Returns true only when the flag actually flips, so a caller can tell whether anything
    // changed.
    boolean changed = (display != this.display);
    this.display = display;
    return changed;
  }

  //-------------------------------------------------------------------------------
  private boolean setModel(boolean model) {
    boolean changed = (model != this.model);
    this.model = model;
    return changed;
  }

  //-------------------------------------------------------------------------------
  public final double getMeanValue() {   // of curve samples
    // A finite cache is returned as is; an empty marker returns the cache, which any add or remove
    // has reset to NaN.
    if (LasUtils.isFiniteValue(cachedMean) || isEmpty())
      return cachedMean;

    WellCurveRef ref;
    double sum = 0, count = 0;

    // Non-finite starts are skipped, e.g. starts 100, NaN and 110 give sum 210, count 2, mean 105.
    for (int i = 0; i < samples.size(); i++)
      if (LasUtils.isFiniteValue((ref = (WellCurveRef) samples.get(i)).start)) {
        sum += ref.start;
        count ++;
      }

    // count is a double, so > 0.5 means at least one finite start; otherwise the cache stays NaN
    // and NaN is returned.
    if (count > 0.5) cachedMean = sum / count;
    return cachedMean;
  }

  //-------------------------------------------------------------------------------
  public final boolean isEmpty() {
    return (samples == null) || samples.isEmpty();
  }

  //-------------------------------------------------------------------------------
  public final boolean addSample(WellCurveRef sample) {
    boolean result = false;

    // A sample is accepted only when its name matches this marker ignoring case, its start is
    // finite and at least one alias has text; rejected samples still reset the caches below.
    if (sample != null && getName().equalsIgnoreCase(sample.name) &&
        LasUtils.isFiniteValue(sample.start) &&
        (LasUtils.hasText(sample.alias1) || LasUtils.hasText(sample.alias2))) {

      // Detaching from the previous marker first keeps each sample in at most one marker's list.
      if (sample.type != null && sample.type != this)
        sample.type.removeSample(sample);

      if (samples == null)
        samples = Collections.synchronizedList(new ArrayList());

      // updateMembership ignores duplicates, so re-adding a present sample returns false but still
      // sets its back-reference.
      result = updateMembership(sample, samples, true);
      sample.type = this;
    }

    // Caches are cleared even when nothing changed, forcing a recomputation on the next read.
    cachedMean = Double.NaN;
    cachedLevel = Double.NaN;
    return result;
  }

  //-------------------------------------------------------------------------------
  public final boolean removeSample(WellCurveRef sample) {
    boolean result = false;

    if (sample != null) {
      // The back-reference is cleared only when it points at this marker, leaving a sample owned
      // by another marker untouched.
      if (equals(sample.type))
        sample.type = null;
      // If samples was never created, setMembership sees a null list and returns false.
      result = updateMembership(sample, samples, false);
    }

    cachedMean = Double.NaN;
    cachedLevel = Double.NaN;
    return result;
  }


  //-------------------------------------------------------------------------------
  @Override
  public final int compareWith(NamedObject that) {
    // A null argument returns -1, placing this marker before null.
    if (that == null)
      return -1;
    if (this == that)
      return 0;

    int diff;

    // Markers sort by ascending mean; Double.compare ranks NaN above every finite value, so
    // markers without a finite mean come last, and equal means fall back to name order.
    if (that instanceof Marker)
      return ((diff = Double.compare(getMeanValue(),
                                     ((Marker) that).getMeanValue())) == 0)?
             super.compareWith(that) : diff;
    else
      return super.compareWith(that);
  }

  //-------------------------------------------------------------------------------
  @Override
  public final String getTypeName() {
    return typeName();
  }

  //-------------------------------------------------------------------------------
  public static String typeName() {
    return "M3Marker";
  }

  //-------------------------------------------------------------------------------
  public static NamedObject fromRecord(XmlNode node) {
    // The name comes from M3_Marker_Name, but super.readFrom then sets it again from
    // M3_Object_Name.
    Marker result = new Marker(LasUtils.childString(node, "M3_Marker_Name"));
    result.readFrom(node);
    return result;
  }

  //-------------------------------------------------------------------------------
  @Override
  protected final void readFrom(XmlNode node) {
    super.readFrom(node);

    setDisplay(IniFile.toBoolean(LasUtils.childString(node, "M3_Marker_Display")));
    setModel(IniFile.toBoolean(LasUtils.childString(node, "M3_Marker_Model")));
  }

  //-------------------------------------------------------------------------------
  @Override
  protected final boolean isValid() {
    return super.isValid();
  }

  //-------------------------------------------------------------------------------
  @Override
  protected final void writeTo(XmlNode node) {
    if (node == null)
      return;

    super.writeTo(node);

    node.addChild(new XmlNode("M3_Marker_Name", getName()));
    node.addChild(new XmlNode("M3_Marker_Display", isDisplay()? "True" : "False"));
    // Booleans are written as the strings True and False.
    node.addChild(new XmlNode("M3_Marker_Model", model? "True" : "False"));
  }

  //-------------------------------------------------------------------------------
  @Override
  public final int compareTo(Object o) {
    // A non-NamedObject argument fails the cast with ClassCastException.
    return compareWith((NamedObject) o);
  }
}
//***************************************************************************************************************************
