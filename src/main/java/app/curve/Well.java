/*
 * Abstract base for a well record that holds its depth interval, surface location, up to eight
 * alternative identifier strings, attached curves, named depth markers and selected depth ranges.
 * The identifier fields feed getPreferredName, getBaseId and getNumericId, which drive well
 * matching and the display name, and every identifier setter clears the two cached ids and renames
 * the object. Curves and markers are also registered with the Project singleton, and setting
 * finite start or stop depths keeps the {Top} and {Bottom} markers in step. readFrom and writeTo
 * persist all of this as XML child elements, and isValid resolves curve references after reading.
 */
package app.curve;

import app.coordinator.ModulusKeys;
import app.curve2.LasUtils;
import app.ini.IniFile;
import app.memory.MathUtil;
import app.model.WellCurveRef;
import markup.parse.XmlNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Well extends NamedObject
	{
	/**
	 * Inclusion flag, persisted as "True"/"False"; readFrom replaces it with whatever the saved
	 * element parses to.
	 */
	private boolean include = true;
	/**
	 * NaN in these depth fields means not known; the range and marker methods below test
	 * finiteness before using them.
	 */
	private double startDepth = Double.NaN;
	private double stopDepth = Double.NaN;
	private double depthStep = Double.NaN;
	private String depthUnit = null;
	private double nullValue = Double.NaN;
	private double locationX = Double.NaN;
	private double locationY = Double.NaN;

	/**
	 * Alias index 0..7 used by getPreferredName through getIdByType; -1 or any value outside 0..7
	 * means the fixed fallback order is used.
	 */
	protected int idType = -1;
	protected String apiId = null;
	protected String idRecord = null;
	protected String idLabel = null;
	protected String idName = null;
	protected String idNumber = null;
	protected String idUwi = null;
	protected String idWell = null;
	protected String idWid = null;
	/**
	 * Lazily built by getNumericId and getDisplayName; every identifier setter and setIdType
	 * resets both to null so they are rebuilt from current values.
	 */
	private String cachedNumericId = null;
	private String cachedDisplayName = null;

	/**
	 * Created on first use as synchronized lists; they stay null until a curve or marker is added
	 * or curve references are resolved.
	 */
	protected List curves = null;
	protected List markers = null;
	/**
	 * Holds double[] pairs of {low, high} depths; volatile so a list created lazily on one thread
	 * is seen by others.
	 */
	private volatile List depthRanges = null;

	public final boolean isInclude()
		{
		return include;
		}

	public final void setInclude(boolean include)
		{
		this.include = include;
		}

	// ***********************************************
	// Depths

	public final void clearDepths()
		{
		// Resets the interval to the unknown state but leaves existing {Top}/{Bottom} markers and
		// depth ranges as they are.
		startDepth = Double.NaN;
		stopDepth = Double.NaN;
		depthStep = Double.NaN;
		depthUnit = null;
		nullValue = Double.NaN;
		}

	public final double getStartDepth()
		{
		return startDepth;
		}

	public final void setStartDepth(double startDepth)
		{
		// The value is stored even when it is NaN or infinite; only a finite depth moves or
		// creates the {Top} marker.
		this.startDepth = startDepth;
		if (!LasUtils.isFiniteValue(this.startDepth))
			return;

		// Updating the existing marker in place keeps it registered as the same sample; otherwise
		// addMarkerAt builds one, using stopDepth for its relative depth, so that is NaN if the
		// stop depth is not yet set.
		WellCurveRef top = getMarker("{Top}");
		if (top != null)
			{
			top.start = this.startDepth;
			}
		else
			{
			addMarkerAt("{Top}", this.startDepth);
			}
		}

	public final double getStopDepth()
		{
		return stopDepth;
		}

	public final void setStopDepth(double stopDepth)
		{
		// Mirrors setStartDepth with the {Bottom} marker.
		this.stopDepth = stopDepth;
		if (!LasUtils.isFiniteValue(this.stopDepth))
			return;

		WellCurveRef bottom = getMarker("{Bottom}");
		if (bottom != null)
			{
			bottom.start = this.stopDepth;
			}
		else
			{
			addMarkerAt("{Bottom}", this.stopDepth);
			}
		}

	public final double getDepthStep()
		{
		return depthStep;
		}

	public final void setDepthStep(double depthStep)
		{
		this.depthStep = depthStep;
		}

	public final String getDepthUnit()
		{
		return depthUnit;
		}

	public final void setDepthUnit(String unit)
		{
		// Blank input is ignored, so an earlier unit survives a later empty value, for example
		// from XML.
		if (LasUtils.hasText(unit))
			depthUnit = IniFile.trimOrDefault(unit, "");
		}

	public final double getNullValue()
		{
		return nullValue;
		}

	public final void setNullValue(double nullValue)
		{
		this.nullValue = nullValue;
		}

	/**
	 * Number of samples in the interval, counting both ends; -1 when any of the three values is
	 * not finite or the step is not above the tolerance (zero and negative steps included).
	 * Example: start 1000, stop 1100, step 0.5 gives 100 / 0.5 = 200, plus 1 = 201.
	 */
	public final int stepCount()
		{
		int count = -1;
		if (!MathUtil.allFinite(startDepth, stopDepth, depthStep))
			return count;

		if (depthStep > ModulusKeys.ULP_TOLERANCE)
			count = (int) ((1 + Math.round(Math.abs(stopDepth - startDepth) / depthStep)));

		return count;
		}

	// ***********************************************
	// Coordinates

	public final double getX()
		{
		return locationX;
		}

	public final double getY()
		{
		return locationY;
		}

	public final void setLocationX(double newX)
		{
		locationX = newX;
		}

	public final void setLocationY(double newY)
		{
		locationY = newY;
		}

	/**
	 * Tests run from strongest to weakest key. When both wells have a UWI, that comparison alone
	 * decides, even a mismatch; the API id then behaves the same way. WID and record ids only
	 * confirm a match, and a mismatch falls through to the weaker tests.
	 */
	public boolean isSameWell(Well candidate)
		{
		if (candidate == null)
			return false;

		if (LasUtils.hasText(idUwi) && LasUtils.hasText(candidate.idUwi))
			return idUwi.equalsIgnoreCase(candidate.idUwi);

		if (LasUtils.hasText(apiId) && LasUtils.hasText(candidate.apiId))
			return apiId.equalsIgnoreCase(candidate.apiId);

		if (LasUtils.hasText(idWid) && LasUtils.hasText(candidate.idWid)
				&& idWid.equalsIgnoreCase(candidate.idWid))
			return true;

		if (LasUtils.hasText(idRecord) && LasUtils.hasText(candidate.idRecord)
				&& idRecord.equalsIgnoreCase(candidate.idRecord))
			return true;

		// The candidate's numeric id may be null, which equalsIgnoreCase treats as no match.
		String numericId = getNumericId();
		if (LasUtils.hasText(numericId) && numericId.equalsIgnoreCase(candidate.getNumericId()))
			return true;

		String baseId = getBaseId();
		String candidateId = candidate.getBaseId();
		// A base id of six or more digits that is equal on both sides is taken as a match whatever
		// the names say.
		if (LasUtils.hasText(baseId) && baseId.matches("\\d{6,}") && baseId.equalsIgnoreCase(candidateId))
			return true;

		String preferredName = getPreferredName();
		String candidateName = candidate.getPreferredName();
		// Otherwise equal base ids need names that agree or are missing on one side, and the final
		// test is symmetric: equal names need base ids that agree or are missing on one side.
		if (LasUtils.hasText(baseId) && LasUtils.hasText(candidateId)
				&& baseId.equalsIgnoreCase(candidateId)
				&& (LasUtils.isEmpty(preferredName) || LasUtils.isEmpty(candidateName)
						|| preferredName.equalsIgnoreCase(candidateName)))
			return true;

		if (LasUtils.hasText(preferredName) && LasUtils.hasText(candidateName)
				&& preferredName.equalsIgnoreCase(candidateName)
				&& (LasUtils.isEmpty(baseId) || LasUtils.isEmpty(candidateId)
						|| baseId.equalsIgnoreCase(candidateId)))
			return true;

		return false;
		}

	/**
	 * Compares each non-blank argument, ignoring case, against all eight identifier fields; no
	 * arguments, or only blank ones, give false.
	 */
	public final boolean hasAnyIdentifier(String... identifiers)
		{
		if (identifiers.length <= 0)
			return false;

		for (String id : identifiers)
			{
			if (!LasUtils.hasText(id))
				continue;

			if (id.equalsIgnoreCase(apiId) || id.equalsIgnoreCase(idRecord)
					|| id.equalsIgnoreCase(idLabel) || id.equalsIgnoreCase(idName)
					|| id.equalsIgnoreCase(idNumber) || id.equalsIgnoreCase(idUwi)
					|| id.equalsIgnoreCase(idWell) || id.equalsIgnoreCase(idWid))
				return true;
			}
		return false;
		}

	/**
	 * Falls back from the numeric id to the base id and then to the preferred name, returning null
	 * when all three are empty.
	 */
	public final String getPrimaryId()
		{
		String result = null;
		if (MathUtil.isEmpty(result))
			result = getNumericId();
		if (MathUtil.isEmpty(result))
			result = getBaseId();
		if (MathUtil.isEmpty(result))
			result = getPreferredName();
		return result;
		}

	/**
	 * Picks the first identifier that consists entirely of six or more digits, checking base id,
	 * preferred name, UWI, API, WID, record, well, label, name and number in that order.
	 * "12345678" qualifies, "1234A678" does not. When none qualifies the cache stays null and the
	 * search repeats on every call.
	 */
	public final String getNumericId()
		{
		if (LasUtils.isEmpty(cachedNumericId))
			{
			String baseId = getBaseId();
			String name = getPreferredName();
			if (LasUtils.hasText(baseId) && baseId.matches("\\d{6,}"))
				cachedNumericId = baseId;
			else if (LasUtils.hasText(name) && name.matches("\\d{6,}"))
				cachedNumericId = name;
			else if (LasUtils.hasText(idUwi) && idUwi.matches("\\d{6,}"))
				cachedNumericId = idUwi;
			else if (LasUtils.hasText(apiId) && apiId.matches("\\d{6,}"))
				cachedNumericId = apiId;
			else if (LasUtils.hasText(idWid) && idWid.matches("\\d{6,}"))
				cachedNumericId = idWid;
			else if (LasUtils.hasText(idRecord) && idRecord.matches("\\d{6,}"))
				cachedNumericId = idRecord;
			else if (LasUtils.hasText(idWell) && idWell.matches("\\d{6,}"))
				cachedNumericId = idWell;
			else if (LasUtils.hasText(idLabel) && idLabel.matches("\\d{6,}"))
				cachedNumericId = idLabel;
			else if (LasUtils.hasText(idName) && idName.matches("\\d{6,}"))
				cachedNumericId = idName;
			else if (LasUtils.hasText(idNumber) && idNumber.matches("\\d{6,}"))
				cachedNumericId = idNumber;
			}
		return cachedNumericId;
		}

	/**
	 * Builds "numeric (name)" when a numeric id exists and the preferred name differs from it, so
	 * numeric "123456789" with preferred name "A-7" gives "123456789 (A-7)". Without a numeric id
	 * it uses the base id in the same pattern, and otherwise the preferred name alone, which can
	 * be null.
	 */
	public final String getDisplayName()
		{
		if (LasUtils.isEmpty(cachedDisplayName))
			{
			String baseId = getNumericId();
			String idName = getBaseId();
			String preferredName = getPreferredName();
			if (LasUtils.hasText(baseId))
				{
				if (LasUtils.hasText(preferredName) && !baseId.equalsIgnoreCase(preferredName))
					cachedDisplayName = baseId + " (" + preferredName + ")";
				else if (LasUtils.hasText(idName) && !baseId.equalsIgnoreCase(idName))
					cachedDisplayName = baseId + " (" + idName + ")";
				else
					cachedDisplayName = baseId;
				}
			else if (LasUtils.hasText(idName))
				{
				if (LasUtils.hasText(preferredName) && !idName.equalsIgnoreCase(preferredName))
					cachedDisplayName = idName + " (" + preferredName + ")";
				else
					cachedDisplayName = idName;
				}
			else
				{
				cachedDisplayName = preferredName;
				}
			}
		return cachedDisplayName;
		}

	public final int getIdType()
		{
		return idType;
		}

	/**
	 * Returns true only on a real change, after clearing the cached ids and renaming the object
	 * from the newly preferred alias.
	 */
	public boolean setIdType(int newIdType)
		{
		if (newIdType != idType)
			{
			idType = newIdType;
			cachedNumericId = null;
			cachedDisplayName = null;
			setName(getPreferredName());
			return true;
			}
		return false;
		}

	public final String getPreferredName()
		{
		String preferred;
		// A chosen alias type wins only when that alias has text; otherwise the fixed order below
		// applies, which never picks the API id.
		if (idType >= 0 && idType < 8)
			{
			preferred = getIdByType(idType);
			if (LasUtils.hasText(preferred))
				return preferred;
			}
		if (LasUtils.hasText(idWell))
			return idWell;
		if (LasUtils.hasText(idLabel))
			return idLabel;
		if (LasUtils.hasText(idName))
			return idName;
		if (LasUtils.hasText(idNumber))
			return idNumber;
		if (LasUtils.hasText(idRecord))
			return idRecord;
		if (LasUtils.hasText(idWid))
			return idWid;
		if (LasUtils.hasText(idUwi))
			return idUwi;
		return null;
		}

	/**
	 * Unlike getPreferredName, this order starts with the registry-style ids (UWI, API, WID) and
	 * ignores label, name and number.
	 */
	public final String getBaseId()
		{
		if (LasUtils.hasText(idUwi))
			return idUwi;
		if (LasUtils.hasText(apiId))
			return apiId;
		if (LasUtils.hasText(idWid))
			return idWid;
		if (LasUtils.hasText(idRecord))
			return idRecord;
		if (LasUtils.hasText(idWell))
			return idWell;
		return null;
		}

	/**
	 * Fixed index mapping used with idType: 0 well, 1 label, 2 name, 3 number, 4 record, 5 WID, 6
	 * API, 7 UWI; anything else gives null.
	 */
	public final String getIdByType(int aliasType)
		{
		if (aliasType < 0 || aliasType >= 8)
			return null;
		if (aliasType == 0)
			return idWell;
		if (aliasType == 1)
			return idLabel;
		if (aliasType == 2)
			return idName;
		if (aliasType == 3)
			return idNumber;
		if (aliasType == 4)
			return idRecord;
		if (aliasType == 5)
			return idWid;
		if (aliasType == 6)
			return apiId;
		if (aliasType == 7)
			return idUwi;
		return null;
		}

	public final String getApiId()
		{
		return apiId;
		}

	public final String getIdRecord()
		{
		return idRecord;
		}

	public final String getIdLabel()
		{
		return idLabel;
		}

	public final String getIdName()
		{
		return idName;
		}

	public final String getIdNumber()
		{
		return idNumber;
		}

	public final String getIdUwi()
		{
		return idUwi;
		}

	public final String getIdWell()
		{
		return idWell;
		}

	public final String getIdWid()
		{
		return idWid;
		}

	public final void setApiId(String apiId)
		{
		// Each identifier setter follows the same three steps: both cached ids are cleared so they
		// are rebuilt, and the object name is reset to the possibly different preferred name.
		this.apiId = apiId;
		cachedNumericId = null;
		cachedDisplayName = null;
		setName(getPreferredName());
		}

	public final void setIdRecord(String idRecord)
		{
		this.idRecord = idRecord;
		cachedNumericId = null;
		cachedDisplayName = null;
		setName(getPreferredName());
		}

	public final void setIdLabel(String idLabel)
		{
		this.idLabel = idLabel;
		cachedNumericId = null;
		cachedDisplayName = null;
		setName(getPreferredName());
		}

	public final void setIdName(String idName)
		{
		this.idName = idName;
		cachedNumericId = null;
		cachedDisplayName = null;
		setName(getPreferredName());
		}

	public final void setIdNumber(String idNumber)
		{
		this.idNumber = idNumber;
		cachedNumericId = null;
		cachedDisplayName = null;
		setName(getPreferredName());
		}

	public final void setIdUwi(String idUwi)
		{
		this.idUwi = idUwi;
		cachedNumericId = null;
		cachedDisplayName = null;
		setName(getPreferredName());
		}

	public final void setIdWell(String idWell)
		{
		this.idWell = idWell;
		cachedNumericId = null;
		cachedDisplayName = null;
		setName(getPreferredName());
		}

	public final void setIdWid(String idWid)
		{
		this.idWid = idWid;
		cachedNumericId = null;
		cachedDisplayName = null;
		setName(getPreferredName());
		}

	// ***********************************************
	// Curves

	public final List getCurves()
		{
		return curves;
		}

	public final boolean addCurve(WellCurve curve)
		{
		// Lazy creation is done under the object's lock so two first adds cannot each install
		// their own list.
		synchronized (this)
			{
			if (curves == null)
				curves = Collections.synchronizedList(new ArrayList());
			}
		boolean result = updateMembership(curve, curves, true);
		// The curve is registered with the project whatever updateMembership returned.
		Project.getInstance().addWellCurve(curve);
		return result;
		}

	public final boolean removeCurve(WellCurve curve)
		{
		boolean result = false;
		if (curve != null && curves != null)
			result = updateMembership(curve, curves, false);
		// The project is told to drop the curve even when this well held no curve list.
		Project.getInstance().removeWellCurve(curve);
		return result;
		}

	public final boolean hasCurve(WellCurve curve)
		{
		if (curve == null)
			return false;

		if (curves != null && curves.contains(curve))
			return true;

		return false;
		}

	public final boolean hasCurveNamed(String name)
		{
		if (getCurveByName(name) != null)
			return true;

		return false;
		}

	/**
	 * Case-insensitive match on curve name; the first match in list order is returned.
	 */
	public final WellCurve getCurveByName(String name)
		{
		WellCurve curve;
		if (curves == null || curves.isEmpty() || !LasUtils.hasText(name))
			return null;
		for (int count = 0; count < curves.size(); count++)
			{
			curve = (WellCurve) curves.get(count);
			if (name.equalsIgnoreCase(curve.getName()))
				return curve;
			}
		return null;
		}

	public final WellCurve findCurve(LasFileWell lasFile, String curveName)
		{
		if (lasFile == null || !LasUtils.hasText(curveName))
			return null;

		if (curves == null || curves.isEmpty())
			return null;

		for (int i = 0; i < curves.size(); i++)
			{
			WellCurve curve = (WellCurve) curves.get(i);
			// Each curve decides for itself whether it came from this LAS file and curve name; the
			// first that answers yes is returned.
			if (curve.hasCurve(lasFile, curveName))
				return curve;
			}
		return null;
		}

	/**
	 * Null or empty input is vacuously true; otherwise every marker must be present here by name
	 * and have a finite depth in its start field.
	 */
	public final boolean containsAllMarkers(List markersToFind)
		{
		if (markersToFind == null || markersToFind.isEmpty())
			return true;

		for (Object item : markersToFind)
			{
			Marker marker = (Marker) item;
			WellCurveRef pick = getMarker(marker.getName());
			if (pick == null || !MathUtil.isFinite(pick.start))
				return false;
			}
		return true;
		}

	public final List getMarkers()
		{
		if (markers == null)
			return null;
		return markers;
		}

	/**
	 * Name lookup ignores case and returns the first match, which mergeMarker relies on to keep
	 * one entry per name.
	 */
	public final WellCurveRef getMarker(String name)
		{
		WellCurveRef pick;
		if (!LasUtils.hasText(name) || markers == null || markers.isEmpty())
			return null;

		for (int i = 0; i < markers.size(); i++)
			{
			pick = (WellCurveRef) markers.get(i);
			if (name.equalsIgnoreCase(pick.name))
				return pick;
			}
		return null;
		}

	public final boolean addMarkerAt(String markerName, double depth)
		{
		boolean changed = false;
		if (LasUtils.hasText(markerName) && LasUtils.isFiniteValue(depth))
			{
			// Relative depth is the fraction of the well interval: start 1000, stop 2000 and depth
			// 1250 give (1250 - 1000) / 1000 = 0.25. It stays NaN when either end is not finite or
			// the interval is within tolerance of zero length, which avoids dividing by zero.
			double relativeDepth = Double.NaN;
			if (LasUtils.isFiniteValue(startDepth) && LasUtils.isFiniteValue(stopDepth)
					&& Math.abs(stopDepth - startDepth) > ModulusKeys.ULP_TOLERANCE)
				{
				relativeDepth = (depth - startDepth) / (stopDepth - startDepth);
				}
			WellCurveRef pick = new WellCurveRef(markerName, depth, relativeDepth, getBaseId(),
					getPreferredName());
			changed = addMarker(pick);
			}
		return changed;
		}

	public final synchronized boolean addMarker(WellCurveRef pick)
		{
		return mergeMarker(pick, true);
		}

	/**
	 * Rejects references without a name or a finite depth. Blank aliases are filled from this well
	 * first, the first alias preferring the base id and the second preferring the preferred name.
	 */
	public final synchronized boolean mergeMarker(WellCurveRef pick, boolean overwriteDepth)
		{
		if (pick == null || !LasUtils.hasText(pick.name) || !LasUtils.isFiniteValue(pick.start))
			return false;

		if (LasUtils.isEmpty(pick.alias1))
			{
			if (LasUtils.hasText(getBaseId()))
				pick.alias1 = getBaseId();
			else if (LasUtils.hasText(getPreferredName()))
				pick.alias1 = getPreferredName();
			}
		if (LasUtils.isEmpty(pick.alias2))
			{
			if (LasUtils.hasText(getPreferredName()))
				pick.alias2 = getPreferredName();
			else if (LasUtils.hasText(getBaseId()))
				pick.alias2 = getBaseId();
			}

		WellCurveRef existing = null;
		boolean found = false;
		synchronized (this)
			{
			if (markers == null)
				markers = Collections.synchronizedList(new ArrayList());
			}
		for (int i = 0; i < markers.size(); i++)
			{
			WellCurveRef candidate = (WellCurveRef) markers.get(i);
			// Names are matched ignoring case, so "top" merges into an existing "Top".
			if (pick.name.equalsIgnoreCase(candidate.name))
				{
				found = true;
				existing = candidate;
				break;
				}
			}

		boolean changed = false;
		if (!found)
			{
			markers.add(pick);
			existing = pick;
			changed = true;
			}
		else
			{
			// The incoming depth replaces the stored one when overwriting is asked for or the
			// stored depth is not finite; aliases are only filled if blank, while stop is always
			// copied over.
			if (LasUtils.isFiniteValue(pick.start)
					&& (overwriteDepth || !LasUtils.isFiniteValue(existing.start)))
				{
				existing.start = pick.start;
				changed = true;
				}
			if (LasUtils.isEmpty(existing.alias1))
				existing.alias1 = pick.alias1;
			if (LasUtils.isEmpty(existing.alias2))
				existing.alias2 = pick.alias2;
			existing.stop = pick.stop;
			}
		// Whether the marker was new or merged, the stored entry is offered to the project-wide
		// marker of that name, and a change reported there also counts as a change.
		Marker marker = Project.getInstance().findMarker(existing.name, true);
		if (marker != null)
			changed |= marker.addSample(existing);
		return changed;
		}

	public final boolean removeMarker(WellCurveRef pick)
		{
		if (pick == null || markers == null || markers.isEmpty())
			return false;

		boolean removed = false;
		// Locking the synchronized list itself keeps the size/get/remove sequence atomic against
		// other list calls. Walking backwards lets remove(i) run without skipping the next entry,
		// and every entry with a matching name is removed, not only the given object.
		synchronized (markers)
			{
			for (int i = markers.size() - 1; i >= 0; i--)
				{
				WellCurveRef marker = (WellCurveRef) markers.get(i);
				if (pick.name.equalsIgnoreCase(marker.name))
					{
					markers.remove(i);
					Marker m = Project.getInstance().findMarker(marker.name, false);
					if (m != null)
						m.removeSample(marker);
					removed = true;
					}
				}
			}
		return removed;
		}

	// ***********************************************
	// Ranges

	public boolean overlapsDepthRange()
		{
		if (depthRanges == null || depthRanges.isEmpty())
			return false;

		double minTarget = Math.min(startDepth, stopDepth);
		double maxTarget = Math.max(startDepth, stopDepth);
		double[] pair;
		for (Object item : depthRanges)
			{
			pair = (double[]) item;
			if (pair == null || pair.length <= 1 || !(pair[0] <= pair[1]))
				continue;
			if (pair[0] <= maxTarget && minTarget <= pair[1])
				return true;
			}
		return false;
		}

	// True when no ranges are set or some range does not span the whole well
	public boolean hasDepthGap()
		{
		if (depthRanges == null || depthRanges.isEmpty())
			return true;

		double minTarget = Math.min(startDepth, stopDepth);
		double maxTarget = Math.max(startDepth, stopDepth);
		double[] pair;
		for (int i = 0; i < depthRanges.size(); i++)
			{
			pair = (double[]) depthRanges.get(i);
			if (pair == null || pair.length <= 1 || !(pair[0] <= pair[1]))
				continue;
			if (minTarget + ModulusKeys.ULP_TOLERANCE < pair[0]
					|| pair[1] < maxTarget - ModulusKeys.ULP_TOLERANCE)
				return true;
			}
		return false;
		}

	/**
	 * True when the selection touches the well but leaves part of it out.
	 */
	public boolean isPartiallySelected()
		{
		if (overlapsDepthRange() && hasDepthGap())
			return true;
		return false;
		}

	public final List getOrCreateDepthRanges()
		{
		if (depthRanges == null)
			depthRanges = Collections.synchronizedList(new ArrayList());
		return depthRanges;
		}

	/**
	 * A depth is selected only inside the known well limits (a non-finite limit does not bound it)
	 * and inside some finite range, both ends inclusive; no ranges means nothing is selected.
	 */
	public final boolean isDepthSelected(Double depth)
		{
		if (!LasUtils.isFiniteValue(depth))
			return false;

		boolean selected = false;
		if (LasUtils.isFiniteValue(startDepth) && depth < startDepth)
			return selected;
		if (LasUtils.isFiniteValue(stopDepth) && depth > stopDepth)
			return selected;

		if (depthRanges == null || depthRanges.isEmpty())
			return selected;

		for (int j = 0; j < depthRanges.size(); j++)
			{
			double[] range = (double[]) depthRanges.get(j);
			if (range == null || range.length <= 1 || !LasUtils.allFinite(range))
				continue;

			if (range[0] <= depth.doubleValue() && depth.doubleValue() <= range[1])
				{
				selected = true;
				break;
				}
			}
		return selected;
		}

	/**
	 * Replaces any selection with one pair of the current start and stop, stored as they are even
	 * if NaN or reversed.
	 */
	public void selectFullRange()
		{
		getOrCreateDepthRanges();
		if (!depthRanges.isEmpty())
			depthRanges.clear();
		depthRanges.add(new double[] { startDepth, stopDepth });
		}

	public void clearDepthRanges()
		{
		if (depthRanges == null || depthRanges.isEmpty())
			return;

		depthRanges.clear();
		}

	/**
	 * Accepts only a finite pair with low strictly below high, lying within the well limits; NaN
	 * limits make the comparison false, so nothing is added then. The array is stored as passed,
	 * not copied.
	 */
	public final void addDepthRange(double[] range)
		{
		if (range == null || range.length != 2 || !LasUtils.allFinite(range))
			return;
		if (!(startDepth <= range[0] && range[0] < range[1] && range[1] <= stopDepth))
			return;

		getOrCreateDepthRanges();

		depthRanges.add(range);
		}

	// ***********************************************
	// Class methods

	@Override
	public String getTypeName()
		{
		// Same string as defaultKind, so instances report the kind the static method names.
		return "M3Well";
		}

	public static String defaultKind()
		{
		return "M3Well";
		}

	// ***********************************************
	// XML I/O methods

	@Override
	protected void readFrom(XmlNode node)
		{
		super.readFrom(node);

		// The start and stop depths go through their setters so {Top} and {Bottom} markers are
		// created or moved; that happens before the identifiers below are read, so those markers
		// take their aliases from whatever ids the object held then.
		include = IniFile.toBoolean(LasUtils.childString(node, "M3_Well_Include"));
		setStartDepth(IniFile.toDouble(LasUtils.childString(node, "M3_Well_Start_Depth"), 0d));
		setStopDepth(IniFile.toDouble(LasUtils.childString(node, "M3_Well_Stop_Depth"), 0d));
		depthStep = IniFile.toDouble(LasUtils.childString(node, "M3_Well_Depth_Step"), 0d);
		setDepthUnit(LasUtils.childString(node, "M3_Well_Depth_Unit"));
		nullValue = IniFile.toDouble(LasUtils.childString(node, "M3_Well_Null_Value"), 0d);

		locationX = IniFile.toDouble(LasUtils.childString(node, "M3_Well_Location_X"), Double.NaN);
		locationY = IniFile.toDouble(LasUtils.childString(node, "M3_Well_Location_Y"), Double.NaN);

		// Identifiers are assigned directly, so unlike the setters this neither clears the cached
		// ids nor calls setName.
		apiId = LasUtils.childString(node, "M3_Well_ID_API");
		idRecord = LasUtils.childString(node, "M3_Well_ID_ID");
		idLabel = LasUtils.childString(node, "M3_Well_ID_Label");
		idName = LasUtils.childString(node, "M3_Well_ID_Name");
		idNumber = LasUtils.childString(node, "M3_Well_ID_Number");
		idUwi = LasUtils.childString(node, "M3_Well_ID_UWI");
		idWell = LasUtils.childString(node, "M3_Well_ID_Well");
		idWid = LasUtils.childString(node, "M3_Well_ID_WID");

		XmlNode markerList = node.getChildNamed("M3_Well_List_WellMarkers");
		if (markerList != null)
			{
			List markerNodes = markerList.getChildrenNamed("M3_Well_Marker");
			if (markerNodes != null && !markerNodes.isEmpty())
				{
				for (int j = 0; j < markerNodes.size(); j++)
					{
					XmlNode markerNode = (XmlNode) markerNodes.get(j);
					String markerName = LasUtils.childString(markerNode, "Name");
					// NaN is the fallback here, so a marker whose depth cannot be read is refused
					// by mergeMarker; a saved {Top} or {Bottom} replaces the depth set above
					// because addMarker overwrites.
					double markerDepth = IniFile.toDouble(LasUtils.childString(markerNode, "Depth"),
							Double.NaN);
					double markerRelDepth = IniFile
							.toDouble(LasUtils.childString(markerNode, "Rel_Depth"), Double.NaN);
					String wellId1 = LasUtils.childString(markerNode, "Well_ID_1");
					String wellId2 = LasUtils.childString(markerNode, "Well_ID_2");
					WellCurveRef pick = new WellCurveRef(markerName, markerDepth, markerRelDepth, wellId1,
							wellId2);
					addMarker(pick);
					}
				}
			}

		XmlNode rangeList = node.getChildNamed("M3_Well_List_SelectedDepths");
		if (rangeList != null)
			{
			List rangeNodes = rangeList.getChildrenNamed("Double_Array");
			if (rangeNodes != null && !rangeNodes.isEmpty())
				{
				List targetList = getOrCreateDepthRanges();
				for (int j = 0; j < rangeNodes.size(); j++)
					{
					double[] values = LasUtils.fromDoubleArrayNode((XmlNode) rangeNodes.get(j));
					// Loaded pairs are checked only for length and finiteness, not against the
					// well limits that addDepthRange enforces.
					if (values != null && values.length > 1 && LasUtils.allFinite(values))
						targetList.add(values);
					}
				}
			}
		}

	@Override
	protected boolean isValid()
		{
		boolean result = super.isValid();

		// Curve references saved under this element are resolved into the curve list, and a
		// failure there makes the whole result false.
		XmlNode curveRefs = sourceRecord.getChildNamed("M3_Well_List_WellCurves");

		if (curveRefs != null)
			{
			if (curves == null)
				curves = Collections.synchronizedList(new ArrayList());
			result &= LasUtils.resolveReferences(curveRefs, curves, false, getTypeName());
			}
		if (markers != null && !markers.isEmpty())
			{
			// Each loaded marker is offered again to the project marker of the same name.
			for (int i = 0; i < markers.size(); i++)
				{
				WellCurveRef pick = (WellCurveRef) markers.get(i);
				Project.getInstance().findMarker(pick.name, true).addSample(pick);
				}
			}
		return result;
		}

	@Override
	protected void writeTo(XmlNode node)
		{
		if (node == null)
			return;

		super.writeTo(node);
		XmlNode child = null;
		node.addChild(new XmlNode("M3_Well_Include", include ? "True" : "False"));
		// Doubles are written with string concatenation, so unknown values appear as "NaN".
		node.addChild(new XmlNode("M3_Well_Start_Depth", "" + startDepth));
		node.addChild(new XmlNode("M3_Well_Stop_Depth", "" + stopDepth));
		node.addChild(new XmlNode("M3_Well_Depth_Step", "" + depthStep));
		node.addChild(new XmlNode("M3_Well_Depth_Unit", depthUnit));
		node.addChild(new XmlNode("M3_Well_Null_Value", "" + nullValue));
		node.addChild(new XmlNode("M3_Well_Location_X", "" + locationX));
		node.addChild(new XmlNode("M3_Well_Location_Y", "" + locationY));
		node.addChild(new XmlNode("M3_Well_ID_API", apiId));
		node.addChild(new XmlNode("M3_Well_ID_ID", idRecord));
		node.addChild(new XmlNode("M3_Well_ID_Label", idLabel));
		node.addChild(new XmlNode("M3_Well_ID_Name", idName));
		node.addChild(new XmlNode("M3_Well_ID_Number", idNumber));
		node.addChild(new XmlNode("M3_Well_ID_UWI", idUwi));
		node.addChild(new XmlNode("M3_Well_ID_Well", idWell));
		node.addChild(new XmlNode("M3_Well_ID_WID", idWid));

		if (curves != null && !curves.isEmpty())
			{
			XmlNode curveRefs = LasUtils.toListNode(curves, "M3_Well_List_WellCurves");
			if (curveRefs != null)
				node.addChild(curveRefs);
			}
		if (markers != null && !markers.isEmpty())
			{
			XmlNode markerList = new XmlNode("M3_Well_List_WellMarkers");
			for (int j = 0; j < markers.size(); j++)
				{
				WellCurveRef pick = (WellCurveRef) markers.get(j);
				XmlNode pickNode = new XmlNode("M3_Well_Marker");
				pickNode.addChild(new XmlNode("Name", pick.name));
				pickNode.addChild(new XmlNode("Depth", "" + pick.start));
				// The Rel_Depth element is written from the reference's stop field.
				pickNode.addChild(new XmlNode("Rel_Depth", "" + pick.stop));
				pickNode.addChild(new XmlNode("Well_ID_1", IniFile.trimOrDefault(pick.alias1, "")));
				pickNode.addChild(new XmlNode("Well_ID_2", IniFile.trimOrDefault(pick.alias2, "")));
				markerList.addChild(pickNode);
				}
			node.addChild(markerList);
			}
		// This call creates an empty range list as a side effect when none exists; the container
		// element is written even if every pair is skipped as malformed.
		List targetDepths = getOrCreateDepthRanges();
		if (targetDepths != null && !targetDepths.isEmpty())
			{
			child = new XmlNode("M3_Well_List_SelectedDepths");
			for (int i = 0; i < targetDepths.size(); i++)
				{
				double[] pair = (double[]) targetDepths.get(i);
				if (pair == null || pair.length <= 1 || !LasUtils.allFinite(pair))
					continue;
				XmlNode pairNode = LasUtils.toDoubleArrayNode(pair);
				child.addChild(pairNode);
				}
			node.addChild(child);
			}
		}
	}
