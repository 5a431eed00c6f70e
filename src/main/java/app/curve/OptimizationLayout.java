/*
 * Holds the facies rules, marker intervals and optimizations of one optimization run, where each
 * optimization owns layout cells that point to an interval and a facies rule. The three lists are
 * synchronized and created in the constructor, and the adders recreate them if null. After loading
 * and in repairLinks, each cell's interval and facies are swapped for the equal instance held in
 * this layout, so cells share the layout's objects; repairLinks also drops cells that can't be
 * matched and optimizations left with no cells. It also hands out successive optimization colors
 * and unused names.
 */
package app.curve;

import app.curve2.LasUtils;
import app.ini.IniFile;
import app.model.LayoutCell;
import app.model.MarkerInterval;
import markup.parse.XmlNode;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Layout that owns optimizations, their cells, and the facies and intervals the
 * cells link to.
 * <p>
 * Holds facies, intervals, optimizations, and next color. Can relink cells, repair
 * links, and load records.
 */
public final class OptimizationLayout extends NamedObject {

	/** index of the next optimization color. */
	private int nextColor;

	/** the list of facies in the layout. */
	private List facies;

	/** the list of intervals in the layout. */
	private List intervals;

	/** the list of optimizations in the layout. */
	private List optimizations;

	/**
	 * Constructor
	 */
	public OptimizationLayout() {
		super();

		nextColor = 0;
		facies = null;
		intervals = null;
		optimizations = null;

		// A new layout starts with the fixed name, color counter 0 and three empty lists.
		setName("Optimization_Run_Layout");

		nextColor = 0;

		facies = Collections.synchronizedList(new ArrayList());
		intervals = Collections.synchronizedList(new ArrayList());
		optimizations = Collections.synchronizedList(new ArrayList());
	}

	/**
	 * Method getFaciesCount
	 *
	 *
	 * @return int
	 */
	public final int getFaciesCount() {
		if (facies == null) {
			return 0;
		}

		return facies.size();
	}

	/**
	 * Method getFacies
	 *
	 *
	 * @return List
	 */
	public final List getFacies() {
		return facies;
	}

	/**
	 * Method addFacies
	 *
	 *
	 * @param faciesRule
	 *
	 * @return boolean
	 */
	public final boolean addFacies(FaciesRule faciesRule) {
		// Unlike the other adders, the facies list is created only for a non-null rule; the add
		// itself is done by the inherited updateMembership.
		if (faciesRule != null && facies == null) {
			facies = Collections.synchronizedList(new ArrayList());
		}

		return updateMembership(faciesRule, facies, true);
	}

	/**
	 * Method getIntervalCount
	 *
	 *
	 * @return int
	 */
	public final int getIntervalCount() {
		if (intervals == null) {
			return 0;
		}

		return intervals.size();
	}

	/**
	 * Method getIntervals
	 *
	 *
	 * @return List
	 */
	public final List getIntervals() {
		return intervals;
	}

	/**
	 * Method addInterval
	 *
	 *
	 * @param markerInterval
	 *
	 * @return boolean
	 */
	public final boolean addInterval(MarkerInterval markerInterval) {
		if (intervals == null) {
			intervals = Collections.synchronizedList(new ArrayList());
		}

		return updateMembership(markerInterval, intervals, true);
	}

	/**
	 * Method removeIntervals
	 *
	 *
	 * @param list
	 *
	 * @return boolean
	 */
	public final boolean removeIntervals(List list) {
		// Returns false with no change when either list is missing; the removal itself is done by
		// the inherited transferItems.
		if (list == null || intervals == null) {
			return false;
		}

		return transferItems(list, intervals, false);
	}

	/**
	 * Method nextColor
	 *
	 *
	 * @return Color
	 */
	public final Color nextColor() {
		// Hue advances 43/360 per call and wraps, since Color uses only its fractional part;
		// saturation is fixed at 0.8; brightness is 1 minus a term that is 0.1 at counter 0 and
		// falls as the counter grows, floored at 0. Example: counter 0 gives hue 0 and brightness
		// 0.9, counter 100 gives brightness 0.99.
		Color color = Color.getHSBColor((float) nextColor * 43.0F / 360.0F, 0.8F, (float) Math.max(0.0, 1.0 - 0.09999999999999998 * Math.exp((double) nextColor * Math.log(0.10000000000000012) / 100.0)));
		// The counter rises on every call and is saved by writeTo, so colors continue from where
		// they stopped after a reload.
		nextColor++;
		return color;
	}

	/**
	 * Method getOptimizationCount
	 *
	 *
	 * @return int
	 */
	public final int getOptimizationCount() {
		if (optimizations == null) {
			return 0;
		}

		return optimizations.size();
	}

	/**
	 * Method findOptimizationByName
	 *
	 *
	 * @param s
	 *
	 * @return M3Optimization
	 */
	public final M3Optimization findOptimizationByName(String s) {
		M3Optimization m3Optimization;
		if (optimizations == null || optimizations.isEmpty()) {
			return null;
		}

		// The name is trimmed and matched case-insensitively; the first match in list order wins.
		s = IniFile.trimOrDefault(s, "");
		for (int i = 0; i < optimizations.size(); i++) {
			m3Optimization = (M3Optimization) optimizations.get(i);
			if (s.equalsIgnoreCase(m3Optimization.getName())) {
				return m3Optimization;
			}
		}

		return null;
	}

	/**
	 * Method compareWith
	 *
	 *
	 * @param layoutCell
	 *
	 * @return M3Optimization
	 */
	public final M3Optimization compareWith(LayoutCell layoutCell) {
		M3Optimization optimization;
		if (layoutCell == null || optimizations == null) {
			return null;
		}

		for (int i = 0; i < optimizations.size(); i++) {
			optimization = (M3Optimization) optimizations.get(i);

			// Returns the first optimization, in list order, whose cells contain the given cell,
			// or null.
			if (optimization.containsLayoutCell(layoutCell)) {
				return optimization;
			}
		}

		return null;
	}

	/**
	 * Method getOptimizations
	 *
	 *
	 * @return List
	 */
	public final List getOptimizations() {
		return optimizations;
	}

	/**
	 * Method addOptimization
	 *
	 *
	 * @param m3Optimization
	 *
	 * @return boolean
	 */
	public final boolean addOptimization(M3Optimization m3Optimization) {
		if (optimizations == null) {
			optimizations = Collections.synchronizedList(new ArrayList());
		}

		return updateMembership(m3Optimization, optimizations, true);
	}

	/**
	 * Method removeOptimizations
	 *
	 *
	 * @param list
	 *
	 * @return boolean
	 */
	public final boolean removeOptimizations(List list) {
		if (list == null || optimizations == null) {
			return false;
		}

		return transferItems(list, optimizations, false);
	}

	/**
	 * Method uniqueName
	 *
	 *
	 * @param s
	 *
	 * @return String
	 */
	public final String uniqueName(String s) {
		String s1;
		int num2, num0;
		// An empty name falls back to "Optimization".
		if (LasUtils.isEmpty(s)) {
			s1 = "Optimization";
		} else {
			s1 = IniFile.trimOrDefault(s, "");
		}

		int num1 = 0;
		String s3 = s1, s4;
		boolean bool;
		bool = false;

		// bool means an underscore must be added before the number: true unless the name already
		// ends in "_".
		num2 = s3.lastIndexOf('_');
		if (num2 < s3.length() - 1) {
			bool = true;
		}

		// a trailing "_<number>" is continued from that number
		if (num2 > 0 && num2 < s3.length() - 1) {
			// Example: "Run_3" gives base "Run_" and counter 3, so the next tries are "Run_4",
			// "Run_5"; a suffix that is not a non-negative integer, as in "Run_x", keeps the whole
			// name as base and gives "Run_x_1". An underscore at index 0 is not treated as a
			// suffix.
			s4 = s3.substring(num2 + 1).trim();
			num0 = IniFile.toInt(s4, -1);
			if (num0 >= 0) {
				num1 = num0;
				s3 = s3.substring(0, num2 + 1);
				bool = false;
			}
		}

		// the name itself is tried first, then numbered variants
		for (int i = 0; i < 10000 && hasName(s1); i++, s1 = s3 + (bool ? "_" : "") + num1) {
			// num1 is raised before the next name is built, so a taken "Opt" is next tried as
			// "Opt_1"; at most 10000 variants are tried.
			num1++;
		}

		// Returns null when every tried name is taken.
		if (hasName(s1)) {
			s1 = null;
		}

		return s1;
	}

	/**
	 * Method hasName
	 *
	 *
	 * @param s
	 *
	 * @return boolean
	 */
	private boolean hasName(String s) {
		boolean bool;
		M3Optimization m3Optimization;
		if (optimizations == null || optimizations.isEmpty()) {
			return false;
		}

		// Same trimmed, case-insensitive match as findOptimizationByName, reduced to a yes or no.
		s = IniFile.trimOrDefault(s, "");
		bool = false;
		for (int i = 0; i < optimizations.size(); i++) {
			m3Optimization = (M3Optimization) optimizations.get(i);
			if (s.equalsIgnoreCase(m3Optimization.getName())) {
				bool = true;
				break;
			}
		}

		return bool;
	}

	/**
	 * Method sortOptimizations
	 *
	 */
	public final void sortOptimizations() {
		if (this.optimizations != null) {
			if (this.optimizations.size() > 1) {
				// Uses the optimizations' natural ordering, so they must be Comparable or the sort
				// throws ClassCastException.
				Collections.sort(this.optimizations);
			}
		}
	}

	/**
	 * Method isEmpty
	 *
	 *
	 * @return boolean
	 */
	public final boolean isEmpty() {
		// True only when each of the three lists is null or empty.
		if ((facies == null || facies.isEmpty()) && (intervals == null || intervals.isEmpty()) && (optimizations == null || optimizations.isEmpty())) {
			return true;
		}

		return false;
	}

	/**
	 * Method clear
	 *
	 *
	 * @return boolean
	 */
	public final boolean clear() {
		boolean changed = false;

		// Reports true if any list held items; lists are emptied in place, so lists returned
		// earlier by the getters are emptied too.
		if (facies != null && !facies.isEmpty()) {
			facies.clear();
			changed = true;
		}

		if (intervals != null && !intervals.isEmpty()) {
			intervals.clear();
			changed = true;
		}

		if (optimizations != null && !optimizations.isEmpty()) {
			optimizations.clear();
			changed = true;
		}

		return changed;
	}

	/**
	 * Method repairLinks
	 *
	 *
	 * @return boolean
	 */
	public final boolean repairLinks() {
		M3Optimization optimization;
		List optimizationList;
		List layoutCellList, layoutCellListToRemove;
		LayoutCell layoutCell;
		boolean changed = false, changed1, noCellsLeft, keepCell;
		int i0, i1, index;
		// drop cells whose interval or facies is not in this layout, then optimizations left without cells.
		if (this.optimizations == null || this.optimizations.isEmpty()) {
			return false;
		}

		optimizationList = null;
		for (i0 = 0; i0 < this.optimizations.size(); i0++) {
			optimization = (M3Optimization) this.optimizations.get(i0);

			layoutCellList = optimization.getLayoutCells();

			changed1 = false;
			layoutCellListToRemove = null;

			if (layoutCellList != null && !layoutCellList.isEmpty()) {
				for (i1 = 0; i1 < layoutCellList.size(); i1++) {
					layoutCell = (LayoutCell) layoutCellList.get(i1);

					keepCell = true;
					index = -1;

					// indexOf uses equals, so the cell's interval is swapped for the equal
					// instance owned by this layout; a null interval or one not in the list marks
					// the cell for removal.
					if (layoutCell.interval != null && intervals != null) {
						index = intervals.indexOf(layoutCell.interval);
					}

					if (index >= 0) {
						layoutCell.interval = (MarkerInterval) intervals.get(index);
					} else {
						keepCell = false;
					}

					index = -1;

					// The facies is checked only while the cell is still kept, under the same
					// swap-or-remove rule.
					if (keepCell && layoutCell.facies != null && facies != null) {
						index = facies.indexOf(layoutCell.facies);
					}

					if (index >= 0) {
						layoutCell.facies = (FaciesRule) facies.get(index);
					} else {
						keepCell = false;
					}

					if (!keepCell) {
						// Removals are gathered first and applied after this optimization's cells
						// have all been scanned.
						if (layoutCellListToRemove == null) {
							layoutCellListToRemove = new ArrayList();
						}

						layoutCellListToRemove.add(layoutCell);
					}
				}

				if (layoutCellListToRemove != null && !layoutCellListToRemove.isEmpty()) {
					for (i1 = 0; i1 < layoutCellListToRemove.size(); i1++) {
						layoutCell = (LayoutCell) layoutCellListToRemove.get(i1);
						changed1 |= optimization.removeLayoutCell(layoutCell);
					}
				}
			}

			changed |= changed1;

			// Cells are read again after removal; an optimization with none left is queued,
			// including one that had no cells to begin with.
			layoutCellList = optimization.getLayoutCells();
			noCellsLeft = (layoutCellList == null || layoutCellList.isEmpty());

			if (noCellsLeft) {
				if (optimizationList == null) {
					optimizationList = new ArrayList();
				}

				optimizationList.add(optimization);
			}
		}

		if (optimizationList == null || optimizationList.isEmpty()) {
		} else {
			// Empty optimizations are removed only after the outer loop, so the loop over
			// this.optimizations runs on an unchanged list.
			changed |= removeOptimizations(optimizationList);
		}

		return changed;
	}

	/**
	 * Method relinkSegment
	 *
	 *
	 * @param layoutCell
	 */
	private void relinkSegment(LayoutCell layoutCell) {
		if (layoutCell == null) {
			return;
		}

		// Same swap as repairLinks, but an interval or facies not found is left as it is and the
		// cell is never dropped.
		int num = -1;

		if (layoutCell.interval != null && intervals != null) {
			num = intervals.indexOf(layoutCell.interval);
			if (num >= 0) {
				layoutCell.interval = (MarkerInterval) intervals.get(num);
			}
		}

		if (layoutCell.facies != null && facies != null) {
			num = facies.indexOf(layoutCell.facies);

			if (num >= 0) {
				layoutCell.facies = (FaciesRule) facies.get(num);
			}
		}
	}

	/**
	 * Method getTypeName
	 *
	 *
	 * @return String
	 */
	@Override
	public final String getTypeName() {
		return "M3Layout";
	}

	/**
	 * Method getTypeKey
	 *
	 *
	 * @return String
	 */
	public static String getTypeKey() {
		return "M3Layout";
	}

	/**
	 * Method fromRecord
	 *
	 *
	 * @param xNode
	 *
	 * @return NamedObject
	 */
	public static NamedObject fromRecord(XmlNode xNode) {
		NamedObject namedObject = new OptimizationLayout();

		namedObject.readFrom(xNode);

		return namedObject;
	}

	/**
	 * Method readFrom
	 *
	 *
	 * @param xNode
	 *
	 * @see app.curve.NamedObject#readFrom(XmlNode)
	 *
	 */
	@Override
	protected final void readFrom(XmlNode xNode) {
		super.readFrom(xNode);
		if (xNode == null) {
			return;
		}

		XmlNode xNodeChild;
		List xNodeList;
		int i;
		// A missing color node reads as 0.
		nextColor = IniFile.toInt(IniFile.valueOrDefault(xNode.getChildNamed("Next_Optimization_Color"), "0"), 0);
		xNodeChild = xNode.getChildNamed("M3_Layout_List_Facies");
		if (xNodeChild != null) {
			if (facies == null) {
				facies = Collections.synchronizedList(new ArrayList());
			}

			// Facies and optimizations are resolved into the existing lists by LasUtils.resolveAll
			// under their type keys.
			LasUtils.resolveAll(xNodeChild, facies, "M3Facies", FaciesRule.class);
		}

		xNodeChild = xNode.getChildNamed("M3_Layout_List_Optimizations");
		if (xNodeChild != null) {
			if (this.optimizations == null) {
				this.optimizations = Collections.synchronizedList(new ArrayList());
			}

			LasUtils.resolveAll(xNodeChild, this.optimizations, "M3Optimization", M3Optimization.class);
		}

		xNodeChild = xNode.getChildNamed("M3_Layout_List_Intervals");
		if (xNodeChild != null) {
			// Intervals are built directly from M3_Interval children; children with other names
			// are ignored.
			xNodeList = xNodeChild.getChildrenNamed("M3_Interval");
			if (xNodeList != null) {
				if (intervals == null) {
					intervals = Collections.synchronizedList(new ArrayList());
				}

				for (i = 0; i < xNodeList.size(); i++) {
					this.intervals.add(MarkerInterval.fromNode((XmlNode) xNodeList.get(i)));
				}
			}
		}
		// ensure all layoutCells have valid links.
		if (optimizations != null) {
			// Runs after all three lists are loaded, because relinkSegment looks up intervals and
			// facies in them; a cell whose links are not found keeps its own objects.
			List layoutCellList;
			M3Optimization optimization;
			for (i = 0; i < this.optimizations.size(); i++) {
				optimization = (M3Optimization) this.optimizations.get(i);
				layoutCellList = optimization.getLayoutCells();
				if (layoutCellList != null) {
					for (int i2 = 0; i2 < layoutCellList.size(); i2++) {
						relinkSegment((LayoutCell) layoutCellList.get(i2));
					}
				}
			}
		}

		releaseTypeCount();
	}

	/**
	 * Method isValid
	 *
	 *
	 * @return boolean
	 *
	 * @see app.curve.NamedObject#isValid()
	 */
	@Override
	protected final boolean isValid() {
		boolean valid = super.isValid();
		releaseTypeCount();
		return valid;
	}

	/**
	 * Method writeTo
	 *
	 *
	 * @param xNode
	 *
	 * @see app.curve.NamedObject#writeTo(XmlNode)
	 *
	 */
	@Override
	protected final void writeTo(XmlNode xNode) {
		if (xNode == null) {
			return;
		}

		super.writeTo(xNode);

		xNode.addChild(new XmlNode("Next_Optimization_Color", nextColor + ""));

		// Tag names mirror readFrom; an empty list writes no node, which readFrom reads back as
		// nothing added.
		if (facies != null && !this.facies.isEmpty()) {
			xNode.addChild(LasUtils.toNodeList("M3_Layout_List_Facies", facies));
		}

		if (optimizations != null && !this.optimizations.isEmpty()) {
			xNode.addChild(LasUtils.toNodeList("M3_Layout_List_Optimizations", optimizations));
		}
		if (intervals != null && !intervals.isEmpty()) {
			XmlNode xNodeIntervalList = new XmlNode("M3_Layout_List_Intervals");
			for (int i = 0; i < intervals.size(); i++) {
				xNodeIntervalList.addChild(((MarkerInterval) intervals.get(i)).toNode());
			}
			xNode.addChild(xNodeIntervalList);
		}
	}

}
