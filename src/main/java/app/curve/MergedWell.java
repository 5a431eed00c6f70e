/*
 * Merges several LasFileWell records into one well. The included wells are held in samples and
 * their curves are gathered into curves2. Header IDs, depth statistics, averaged location, markers
 * and depth ranges are all derived from the included wells. addSample and removeSample keep each
 * well's merged-into link in step, clear the cached name and position strings, and recompute the
 * location. syncCurves, pruneCurves and addCurveCopy maintain the curve sets. For XML, readFrom
 * stores the strings and source record, and isValid must run after it to resolve the stored
 * reference lists and recompute the location.
 */
package app.curve;

import app.curve2.CurveUtils;
import app.curve2.LasUtils;
import app.memory.MathUtil;
import app.model.WellCurveRef;
import markup.parse.XmlNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//***************************************************************************************************************************
public class MergedWell extends Well {

  private String displayName = null;
  /**
   * Cached text restored from and written to XML unchanged; add and remove set it to null.
   */
  private String includedWellNames = null;
  private String includedWellPositions = null;

  private List samples = null;   // IncludedLasWells: the merged LasFileWells
  private List curves2 = null;   // AllLasWellCurves: the WellCurves of the included wells


  //-------------------------------------------------------------------------------
  public MergedWell(LasFileWell well) {
    // The list is created before the null check, so an instance built from null, as fromRecord
    // does, still has an empty list.
    samples = Collections.synchronizedList(new ArrayList<>());
    if (well == null)
      return;

    samples.add(well);
    // setIdType may call updateHeaderFields, which reads samples, so the well is added before the
    // type is set.
    setIdType(well.idType);

    well.setMergedIntoWell(this);
  }

  //-------------------------------------------------------------------------------
  public final void recomputeAverages() {
    // X and Y are averaged independently, skipping non-finite values per axis: wells at X 10, 20
    // and NaN give X 15.
    double sumX = 0, sumY = 0;
    int nX = 0, nY = 0;
    double cx, cy;

    if (samples != null && !samples.isEmpty())
      for (LasFileWell well : (List<LasFileWell>) samples) {
        if (MathUtil.isFiniteValue(cx = well.getX())) {
          sumX += cx;
          nX ++;
        }
        if (MathUtil.isFiniteValue(cy = well.getY())) {
          sumY += cy;
          nY ++;
        }
      }

    // An axis with no finite value gets NaN.
    setLocationX((nX > 0)? (sumX /= nX) : Double.NaN);
    setLocationY((nY > 0)? (sumY /= nY) : Double.NaN);
  }

  //-------------------------------------------------------------------------------
  public final boolean isEmpty() {
    // Relies on samples being non-null, which the constructor guarantees.
    return samples.isEmpty();
  }

  //-------------------------------------------------------------------------------
  public final boolean hasSingleSample() {
    return (samples != null && samples.size() == 1);
  }

  //-------------------------------------------------------------------------------
  public final boolean containsSample(LasFileWell sample) {
    return samples.contains(sample);
  }

  //-------------------------------------------------------------------------------
  public final List getSamples() {
    // Returns the live synchronized list, not a copy.
    return samples;
  }

  //-------------------------------------------------------------------------------
  public final boolean addSample(LasFileWell sample) {
    boolean result = false;
    if (sample == null)
      return result;

    // A well already present makes updateMembership return false, so no back-link, ID or location
    // update happens.
    if ((result = updateMembership(sample, samples, true)))
      sample.setMergedIntoWell(this);

    if (result) {
      // The id type follows the most recently added well.
      setIdType(sample.idType);
      includedWellNames = null;
      includedWellPositions = null;
      recomputeAverages();
    }
    return result;
  }

  //-------------------------------------------------------------------------------
  public final boolean removeSample(LasFileWell sample) {
    boolean result = false;
    if (sample == null)
      return result;

    if ((result = updateMembership(sample, samples, false)))
      sample.setMergedIntoWell((MergedWell) null);

    if (result) {
      includedWellNames = null;
      includedWellPositions = null;
      recomputeAverages();
    }
    return result;
  }

  //-------------------------------------------------------------------------------
  public final List getCurves2() {
    // Created on first request so callers always receive a list.
    if (curves2 == null)
      curves2 = Collections.synchronizedList(new ArrayList());
    return curves2;
  }

  //-------------------------------------------------------------------------------
  public final WellCurve findCurve(String name) {
    // Returns the first gathered curve whose name matches ignoring case, or null for a blank name
    // or no curves.
    if (curves2 != null && !curves2.isEmpty() && LasUtils.hasText(name))
      for (WellCurve curve : (List<WellCurve>) curves2)
        if (name.equalsIgnoreCase(curve.getName()))
          return curve;
    return null;
  }

  //-------------------------------------------------------------------------------
  public final boolean syncCurves() {    // returns changed
    boolean result = false;
    // With no included wells, every gathered curve is dropped, and true is returned only if
    // something was removed.
    if (samples == null || samples.isEmpty()) {
      if (curves2 == null || curves2.isEmpty())
        return result;
      curves2.clear();
      result = true;
      return result;
    }

    if (curves2 == null)
      curves2 = Collections.synchronizedList(new ArrayList());

    Well well;
    WellCurve curve;

    // Walks backwards so removals do not shift unvisited indices; curves whose parent well is no
    // longer included are removed.
    for (int i = curves2.size() - 1; i >= 0; i--)
      if (!samples.contains((well = (curve = (WellCurve) curves2.get(i)).getParent()))) {
        curves2.remove(curve);
        result =  true;
      }

    // Each included well's curves are then added; transferItems skips curves already present, and
    // any change sets the result.
    for (int i = 0; i < samples.size(); i++)
      result |= transferItems(((LasFileWell) samples.get(i)).getCurves(), curves2, true);

    return result;
  }

  //-------------------------------------------------------------------------------
  public final boolean pruneCurves(boolean copyCommonGridCurves) {  // returns changed
    boolean result = false;

    // First phase works on this well's own curves: LasCurve versions whose well is no longer
    // included are dropped, and any WellCurve emptied by that is removed.
    if (curves != null && !curves.isEmpty()) {

      // Prune CurveVersions for samples no longer present, and WellCurves left with no versions

      List versions;
      WellCurve curve;
      CurveVersion version;

      // Backwards iteration keeps removeCurve from disturbing the remaining indices.
      for (int i = curves.size() - 1; i >= 0; i--) {
        versions = (curve = (WellCurve) curves.get(i)) == null? null : curve.getCurves();
        boolean emptied = false;

        if (versions != null && !versions.isEmpty()) {

          // Only LasCurve versions are checked; other CurveVersion kinds are kept.
          for (int j = versions.size() - 1; j >= 0; j--)
            if ((version = (CurveVersion) versions.get(j)) instanceof LasCurve)
              if (!samples.contains(((LasCurve) version).getWell2()))
                if (versions.remove(version))
                  result = true;

          emptied = versions.isEmpty();
        }

        // A curve that had no versions to begin with is not removed; only one emptied in this pass
        // is.
        if (emptied) {
          removeCurve(curve);
          result = true;
        }
      }
    }

    // The second phase runs only when requested and when curves have been gathered.
    if (!copyCommonGridCurves || curves2 == null || curves2.isEmpty())
      return result;

    // Copy the WellCurve with the widest depth range from each group sharing a mnemonic

    int totalCurves = curves2.size();
    WellCurve curve;
    Well well;

    Map commonItems = null;
    List list;

    String standardCurveName;
    boolean isStandardCurve;

    for (int i = 0; i < curves2.size(); i++) {
      curve = (WellCurve) curves2.get(i);
      standardCurveName = curve.getName();

      // With 12 or fewer gathered curves every name is grouped as given; above that, only names
      // that CurveUtils.findKnownMnemonic maps are grouped under that mnemonic and the rest are
      // skipped.
      if (totalCurves <= 12) {
        standardCurveName =  standardCurveName;   // Use the given mnemonics regardless of conformance to a standard
        isStandardCurve = true;
      }
      else
      isStandardCurve = (LasUtils.hasText(standardCurveName = CurveUtils.findKnownMnemonic(standardCurveName)));

      if (isStandardCurve && LasUtils.hasText(standardCurveName)) {
        // The map is created on the first grouped curve, sized at twice the curve count.
        if (commonItems == null) commonItems = new HashMap(2 * totalCurves);

        list = (List) commonItems.computeIfAbsent(standardCurveName, key -> new ArrayList());
        list.add(curve);
      }
    }

    if (commonItems != null && !commonItems.isEmpty())
      for (Object items : commonItems.values())
        if ((list = (List) items) != null && !list.isEmpty()) {

          double sampleRange, maxSampleRange = 0;
          WellCurve mostFrequent = null;

          // Keeps the curve whose parent well spans the widest finite depth range: parents
          // spanning 1000 to 1500 and 900 to 2000 give 500 and 1100, so the second wins. A range
          // of 0 never wins, because the comparison is strict against a start of 0.
          for (Object item : list) {
            if ((well = (curve = (WellCurve) item).getParent()) != null && MathUtil.isFiniteValue((sampleRange = Math.abs(well.getStopDepth() - well.getStartDepth())))
                && sampleRange > maxSampleRange) {
              maxSampleRange = sampleRange;
              mostFrequent = curve;
            }
          }

          // addCurveCopy may refuse the copy, leaving the result unchanged.
          if (mostFrequent != null && addCurveCopy(mostFrequent))
            result = true;
        }

    return result;
  }

  //-------------------------------------------------------------------------------
  public final boolean addCurveCopy(WellCurve source) {
    boolean result = false;

    Well well;
    LasFileWell lasWell = null;
    // Only a curve whose parent is a LasFileWell can be copied; anything else returns false.
    if ((lasWell = ((well = (source == null)? null : source.getParent()) instanceof LasFileWell)?
                   (LasFileWell) well : null) == null)
      return result;

    // Stops if this well already has a curve for that well and name, or if the source has no
    // matching LasCurve.
    WellCurve curve = findCurve(lasWell, source.getName());
    LasCurve sourceCurve = source.findCurve(lasWell, source.getName());
    if (curve != null || sourceCurve == null)
      return result;

    String baseName = (source.getName()).trim();
    String mustBeNew = baseName;
    // Picks a free name by trying the base, then base_2 up to base_999; if all are taken, it
    // returns false.
    for (int i = 2; i < 1000; i++) {
      if (!hasCurveNamed(mustBeNew)) break;
      mustBeNew = baseName + "_" + i;
    }

    if (hasCurveNamed(mustBeNew))
      return result;

    curve = new WellCurve(this, mustBeNew);
    if (!(result = addCurve(curve)))
      return result;

    if (sourceCurve != null) {
      // The new curve gets one {Input} LasCurve pointing at the same well, curve name and data
      // column as the source, renamed to the chosen name.
      LasCurve newInputLas = new LasCurve(curve, "{Input}", sourceCurve.getWell2(), sourceCurve.getCurveName(), sourceCurve.getDataColumn());
      newInputLas.applyRename(mustBeNew);
      curve.addCurveVersion(newInputLas);
    }

    // Add to the CommonCurve
    CommonCurve common;
    String standardName;

    // When the source is a well curve and the chosen name is not a known mnemonic, the source is
    // added to the new curve's CommonCurve.
    if (source.isWell() && MathUtil.isEmpty((standardName = CurveUtils.findKnownMnemonic(mustBeNew)))) {
      common = curve.resolveCommonCurve(true);
      common.addCurve(source);
    }

    return result;
  }

  //-------------------------------------------------------------------------------
  @Override
  public final boolean setIdType(int value) {
    // Header fields are refreshed only when the id type actually changed.
    boolean update = super.setIdType(value);
    if (update) updateHeaderFields();
    return update;
  }

  //-------------------------------------------------------------------------------
  public final void updateHeaderFields() {
    // With no included wells, all eight ID fields are cleared.
    if (isEmpty()) {
      setApiId(null);
      setIdRecord(null);
      setIdLabel(null);
      setIdName(null);
      setIdNumber(null);
      setIdUwi(null);
      setIdWell(null);
      setIdWid(null);
      return;
    }

    boolean setApi = false;
    boolean setRecord = false;
    boolean setLabel = false;
    boolean setName = false;
    boolean setNumber = false;
    boolean setUwi = false;
    boolean setWell = false;
    boolean setWid = false;

    LasFileWell well;
    // Each ID field takes the first non-blank value in sample order, so a later well fills a field
    // only when every earlier one left it blank.
    for (int i = 0; i < samples.size(); i++) {
      well = (LasFileWell) samples.get(i);

      if (!setApi && LasUtils.hasText(well.apiId)) {
        setApiId(well.apiId);
        setApi = true;
      }
      if (!setRecord && LasUtils.hasText(well.idRecord)) {
        setIdRecord(well.idRecord);
        setRecord = true;
      }
      if (!setLabel && LasUtils.hasText(well.idLabel)) {
        setIdLabel(well.idLabel);
        setLabel = true;
      }
      if (!setName && LasUtils.hasText(well.idName)) {
        setIdName(well.idName);
        setName = true;
      }
      if (!setNumber && LasUtils.hasText(well.idNumber)) {
        setIdNumber(well.idNumber);
        setNumber = true;
      }
      if (!setUwi && LasUtils.hasText(well.idUwi)) {
        setIdUwi(well.idUwi);
        setUwi = true;
      }
      if (!setWell && LasUtils.hasText(well.idWell)) {
        setIdWell(well.idWell);
        setWell = true;
      }
      if (!setWid && LasUtils.hasText(well.idWid)) {
        setIdWid(well.idWid);
        setWid = true;
      }
    }

    // Defaults if still unset
    if (!setApi)
      setApiId(null);
    if (!setRecord)
      setIdRecord(null);
    if (!setLabel)
      setIdLabel(null);
    if (!setName)
      setIdName(null);
    if (!setNumber)
      setIdNumber(null);
    if (!setUwi)
      setIdUwi(null);
    if (!setWell)
      setIdWell(null);
    if (!setWid)
      setIdWid(null);
  }

  //-------------------------------------------------------------------------------
  public final void updateWellStats() {
    // With no wells, depths, step and null value become NaN, while the depth unit is left as it
    // was.
    if (isEmpty()) {
      setStartDepth(Double.NaN);
      setStopDepth(Double.NaN);
      setDepthStep(Double.NaN);
      setNullValue(Double.NaN);
      return;
    }

    boolean depthStart = false;
    boolean depthStop = false;
    boolean step = false;
    boolean unit = false;
    boolean nullValue = false;

    LasFileWell well;
    for (int i = 0; i < samples.size(); i++) {
      well = (LasFileWell) samples.get(i);

      // Takes the smallest finite start across wells: wells spanning 100 to 500 and 50 to 400 give
      // start 50 and, below, stop 500.
      if (LasUtils.isFiniteValue(well.getStartDepth())) {
        if (!depthStart)
          setStartDepth(well.getStartDepth());
        else
          setStartDepth(Math.min(getStartDepth(), well.getStartDepth()));

        depthStart = true;
      }

      if (LasUtils.isFiniteValue(well.getStopDepth())) {
        if (!depthStop)
          setStopDepth(well.getStopDepth());
        else
          setStopDepth(Math.max(getStopDepth(), well.getStopDepth()));

        depthStop = true;
      }

      // The finest (smallest) finite step across wells is kept.
      if (LasUtils.isFiniteValue(well.getDepthStep())) {
        if (!step)
          setDepthStep(well.getDepthStep());
        else
          setDepthStep(Math.min(getDepthStep(), well.getDepthStep()));

        step = true;
      }

      // The unit and null value come from the first well that has one.
      if (!unit && LasUtils.hasText(well.getDepthUnit())) {
        setDepthUnit(well.getDepthUnit());
        unit = true;
      }

      if (!nullValue && LasUtils.isFiniteValue(well.getNullValue())) {
        setNullValue(well.getNullValue());
        nullValue = true;
      }
    }

    if (!depthStart)
      setStartDepth(Double.NaN);
    if (!depthStop)
      setStopDepth(Double.NaN);
    if (!step)
      setDepthStep(Double.NaN);
    // When no well names a depth unit, M is used.
    if (!unit)
      setDepthUnit("M");
    if (!nullValue)
      setNullValue(Double.NaN);
  }

  //-------------------------------------------------------------------------------
  public final void refreshCurves() {
    List list;

    // An empty merged well clears its markers; otherwise existing markers are kept and each
    // included well's markers are passed to addMarker.
    if (isEmpty()) {
      if (markers != null && !markers.isEmpty())
        markers.clear();
      return;
    }

    for (int i = 0; i < samples.size(); i++)
      if ((list = ((LasFileWell) samples.get(i)).getMarkers()) != null && !list.isEmpty())
        for (int k = 0; k < list.size(); k++)
          addMarker((WellCurveRef) list.get(k));
  }

  //-------------------------------------------------------------------------------
  public final void collectLists() {
    if (samples == null || samples.isEmpty())
      return;

    List ranges;

    // Included entries
    for (LasFileWell item : (List<LasFileWell>) samples)
      if (item.isInclude() && (ranges = item.getOrCreateDepthRanges()) != null && !ranges.isEmpty())
        getOrCreateDepthRanges().addAll(ranges);
  }

  //-------------------------------------------------------------------------------
  @Override
  public final boolean isSameWell(Well that) {
    // True when any included well reports the same well.
    if (that == null || isEmpty())
      return false;

    for (int i = 0; i < samples.size(); i++)
      if (((LasFileWell) samples.get(i)).isSameWell(that))
        return true;
    return false;
  }

  //-------------------------------------------------------------------------------
  @Override
  public final String getTypeName() {
    return typeName();
  }

  //-------------------------------------------------------------------------------
  public static String typeName() {
    return "M3MergedWell";
  }

  //-------------------------------------------------------------------------------
  public static NamedObject fromRecord(XmlNode node) {
    // Starts with no wells; isValid fills samples from the stored references.
    MergedWell result = new MergedWell(null);
    result.readFrom(node);
    return result;
  }

  //-------------------------------------------------------------------------------
  @Override
  protected final void readFrom(XmlNode node) {
    super.readFrom(node);

    displayName = LasUtils.childString(node, "M3_MergedWell_DisplayName");
    includedWellNames = LasUtils.childString(node, "M3_MergedWell_IncludedWellNames");
    includedWellPositions = LasUtils.childString(node, "M3_MergedWell_IncludedWellFilePositions");
  }

  //-------------------------------------------------------------------------------
  @Override
  protected final boolean isValid() {
    // Uses the sourceRecord saved by readFrom, so it must run after readFrom; the result is false
    // if either reference list fails to resolve.
    boolean result = super.isValid();

    if (samples == null)
      samples = Collections.synchronizedList(new ArrayList());
    result &= LasUtils.resolveReferences(sourceRecord.getChildNamed("M3_MergedWell_List_IncludedLasWells"), samples, false, typeName());

    if (curves2 == null)
      curves2 = Collections.synchronizedList(new ArrayList());
    result &= LasUtils.resolveReferences(sourceRecord.getChildNamed("M3_MergedWell_List_AllLasWellCurves"), curves2, false, typeName());

    // The location is recomputed once the included wells are resolved.
    recomputeAverages();

    return result;
  }

  //-------------------------------------------------------------------------------
  @Override
  protected final void writeTo(XmlNode node) {
    if (node == null)
      return;

    super.writeTo(node);

    node.addChild(new XmlNode("M3_MergedWell_DisplayName", displayName));
    node.addChild(new XmlNode("M3_MergedWell_IncludedWellNames", includedWellNames));
    node.addChild(new XmlNode("M3_MergedWell_IncludedWellFilePositions", includedWellPositions));
    // Both lists are written under the same names isValid reads them from.
    node.addChild(LasUtils.toListNode(samples, "M3_MergedWell_List_IncludedLasWells"));
    node.addChild(LasUtils.toListNode(curves2, "M3_MergedWell_List_AllLasWellCurves"));
  }
}
//***************************************************************************************************************************
