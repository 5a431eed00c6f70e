package app.ui.table;

import app.coordinator.InfoCoordinator;
import app.coordinator.ModulusKeys;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.List;

// NOTE: mouseDragged, mouseReleased and mousePressed take coordinates relative to the listened component (only its height is used)
public final class RangeSelectionModel extends BaseTableModel implements ModulusKeys,
						MouseListener, MouseMotionListener {

	/**
	 * Holds double[2] {low, high} in data units. addRange expects the list sorted ascending and
	 * free of overlaps.
	 */
	private List ranges = null;
	private Component component = null;		// range selection canvas or panel component to listen on mouse-over/drag and to get the height from
	private double selectionStart = Double.NaN,		// data value at the top of the component
				   selectionEnd = Double.NaN;  		// data value at the bottom of the component
	private double unitsPerPixel = Double.NaN;

	private double[] dragBounds = new double[2];	// return 2 element temp array only to avoid garbage creation while dragging
	private double pressY = 0,				// to track begin of drag
					dragY = 0, 				// and end of this selection
					releaseY = 0;
	private boolean dragging = false;		// flag: true while dragging
	private boolean removeMode = false,		// to see if is in remove mode
					addMode = false;		// and add mode

	public RangeSelectionModel(List ranges, Component component) {
		super();
		this.ranges = null;			// the passed list is not used; ranges come from setRanges()
		this.component = component;
		if (this.component != null) {
			this.component.addMouseListener(this);
			this.component.addMouseMotionListener(this);
		}
		unitsPerPixel = 1;			// until the plotting bounds are set
		String[] cols = new String[2];

		cols[0] = LasUtils.translate("t15_TblCol_DepthRange_From");
		cols[1] = LasUtils.translate("t15_TblCol_DepthRange_To");

		columnNames = cols;
	}

	/**
	 * The same array is refilled on every call.
	 */
	public final double[] getDragBounds() {		// pixel positions of drag start and current drag end
		dragBounds[0] = pressY;
		dragBounds[1] = dragY;

		return (dragBounds);
	}

	public final boolean isDragging() {
		return (dragging);
	}

	public final boolean isRemoving() {
		if (dragging && removeMode)
			return (true);
		return (false);
	}

	public final boolean isAdding() {
		if (dragging && addMode)
			return (true);
		return (false);
	}

	/**
	 * Rejects spans under one pixel. Touching ranges are not joined because the overlap test is
	 * strict. Example: adding [5,25] to [0,10], [20,30], [40,50] yields [0,30], [40,50].
	 */
	public final boolean addRange(double val0, double val1) {			// add, joining intersecting ranges
		double min = Math.min(val0, val1);				// sort by smaller, bigger
		val1 = Math.max(val0, val1);
		val0 = min;
		double[] range = null;
		int idx0 = -1,
			idx1 = -1,
			predIdx = -1;	// last range lying before the added one
		double[] addRange = new double[] {val0, val1};

		if (val1 - val0 < unitsPerPixel)
			return (false);
		if (ranges.size() <= 0) {				// add to 0. place;
			setRange(val0, val1);
			return (true);
		}
		for (int i = 0; i < ranges.size(); i++) {
			range = (double[]) ranges.get(i);
			if (range[0] < addRange[1] && addRange[0] < range[1]) {			// if intersects
				if (range[0] <= addRange[0] && addRange[1] <= range[1])		// if contained by, return false cause no changes
					return (false);
				if (idx0 < 0)
					idx0 = i;
				idx1 = i;
			} else if (range[0] <= addRange[0])
				predIdx = i;
		}
		// In a sorted list the intersecting ranges form the run idx0..idx1. The run is merged into
		// idx0 and removed from the top down so lower indices stay valid.
		if (idx0 >= 0 && idx1 >= idx0) {		// if intersects, join ranges
			range = (double[]) ranges.get(idx0);
			range[0] = Math.min(range[0], addRange[0]);
			range[1] = Math.max(range[1], addRange[1]);
			for (int i = idx1; i > idx0; i--) {
				double[] r = (double[]) ranges.get(i);

				range[0] = Math.min(range[0], r[0]);
				range[1] = Math.max(range[1], r[1]);
				ranges.remove(i);
			}
		} else {		// not any intersection, add after the last one before or first one
			// predIdx is the last range starting at or below the new one. Example: adding [20,30]
			// to [0,10], [40,50] inserts at index 1.
			ranges.add(predIdx + 1, addRange);		// list insert or append at the end
		}
		return (true);
	}

	// replaces all ranges by one; returns false if the only range already matched within a pixel
	private boolean setRange(double val0, double val1) {
		double min = Math.min(val0, val1);				// sort by smaller, bigger
		val1 = Math.max(val0, val1);
		val0 = min;
		double[] range = null;

		if (val1 - val0 < unitsPerPixel)
			return (false);
		if (ranges.size() == 1) {									// do nothing if already set selection
			range = (double[]) ranges.get(0);
			// A match within one pixel only snaps the stored bounds and reports no change, so no
			// notification follows.
			if (Math.abs(val0 - range[0]) < unitsPerPixel && Math.abs(val1 - range[1]) < unitsPerPixel) {
				range[0] = val0;
				range[1] = val1;
				return (false);
			}
		}
		ranges.clear();
		ranges.add(new double[] {val0, val1});			// add as only range
		return (true);
	}

	public final boolean removeRange(double val0, double val1) {			// if is intersected, remove intersection
		double min = Math.min(val0, val1);				// sort by smaller, bigger
		val1 = Math.max(val0, val1);
		val0 = min;
		double[] range = null;
		double[] tmp = null;
		boolean modified = false;

		if (val1 - val0 < unitsPerPixel)
			return (false);
		if (ranges.size() <= 0)
			return (false);
		// Iterating from the end keeps inserts at i + 1 and removals from shifting ranges not yet
		// visited.
		for (int i = ranges.size() - 1; i >= 0; i--) {		// start removing from the end
			range = (double[]) ranges.get(i);
			if (range[0] < val1 && val0 < range[1]) {
				if (val0 <= range[0] && range[1] <= val1) {		// remove totally
					ranges.remove(i);
					modified = true;
					continue;
				} else if (range[0] <= val0 && val1 <= range[1]) {			// remove inside
					// Removing [40,60] from [0,100] leaves [0,40] and [60,100]. The upper piece is
					// dropped if it is under one pixel wide.
					tmp = new double[] {val1, range[1]};
					range[1] = val0;							// before removed part
					if (tmp[1] - tmp[0] >= unitsPerPixel)
						ranges.add(i + 1, tmp);			// add after removed part
					modified = true;
				} else if (range[0] <= val0 && range[1] <= val1) {			// remove upper
					range[1] = val0;
					modified = true;
				} else if (val0 <= range[0] && val1 <= range[1]) {			// remove lower
					range[0] = val1;
					modified = true;
				}
			}
			// Runs for every range, touched or not, so any range narrower than one pixel is
			// removed.
			if (range[1] - range[0] < unitsPerPixel) {
				ranges.remove(i);
				modified = true;
			}
		}
		return (modified);
	}

	/**
	 * Only removes, swaps and joins; the remaining ranges keep their order. Touching ranges count
	 * as overlapping here.
	 */
	public final boolean normalizeRanges() {				// validate ranges: remove invalid ranges, order bounds, join overlapping ones
		boolean modified = false;
		double[] range = null, r = null;

		if (ranges == null || ranges.isEmpty())
			return (modified);
		for (int i = ranges.size() - 1; i >= 0; i--) {		// remove invalid ranges
			range = (double[]) ranges.get(i);
			if (null == range || range.length < 2 || !LasUtils.allFinite(range) || Math.abs(range[1] - range[0]) < ULP_TOLERANCE) {
				ranges.remove(i);
				modified = true;
			} else if (range[0] > range[1]) {			// exchange values
				double tmp = range[0];

				range[0] = range[1];
				range[1] = tmp;
				modified = true;
			}
		}
		for (int i = ranges.size() - 1; i > 0; i--) {		// descending for easier removal
			range = (double[]) ranges.get(i);
			for (int j = i - 1; j >= 0; j--) {		// test for intersection with list beginning
				double min = 0, max = 0;

				r = (double[]) ranges.get(j);
				// A later range is merged into the first earlier range it overlaps, then removed.
				if (r[0] <= range[1] && r[1] >= range[0]) {		// overlap: join into the earlier range
					min = Math.min(r[0], range[0]);
					max = Math.max(r[1], range[1]);
					r[0] = min;
					r[1] = max;
					ranges.remove(i);				// no need to look any further
					modified = true;
					break;
				}
			}
		}
		if (modified)
			fireTableDataChanged();
		return (modified);
	}

	/**
	 * The list is adopted by reference, so edits change the caller's list. No event is fired and
	 * the result is always false.
	 */
	public final boolean setRanges(List r) {
		if (r != ranges)
			ranges = r;
		return (false);
	}

	/**
	 * Example: 1000 to 1500 on a 250 pixel high component gives 2 units per pixel. A zero height
	 * counts as 1. Uses the height at call time.
	 */
	public final void setValueBounds(double start, double end) {
		selectionStart = Math.min(start, end);
		selectionEnd = Math.max(start, end);
		unitsPerPixel = (selectionEnd - selectionStart) / Math.max(1, component.getHeight());
	}

	private boolean isInsideHeight(double y) {		// y should be reference to the plotting bounds
		if (0 <= y && y < component.getHeight())
			return (true);
		return (false);
	}

	/**
	 * With start 1000 and 2 units per pixel, y = 50 maps to 1100. Returns NaN until setValueBounds
	 * has run.
	 */
	private double toValue(double y) {		// coordinate should be related to the plotting bounds
		if (LasUtils.isFiniteValue(selectionStart) && LasUtils.isFiniteValue(selectionEnd))
			return (selectionStart + y * unitsPerPixel);
		return (Double.NaN);
	}

	/**
	 * An index past the list yields a fresh NaN pair, which backs the blank entry row.
	 */
	private double[] getRange(int idx) {
		if (ranges != null) {
			if (idx >= 0 && idx < ranges.size())
				return ((double[]) ranges.get(idx));
			return (new double[] { Double.NaN, Double.NaN });
		}
		return (null);
	}

	// *** implements MouseListener, MouseMotionListener interfaces
	@Override
	public final void mouseEntered(MouseEvent e) {
	}

	@Override
	public final void mouseExited(MouseEvent e) {
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		try {
			boolean valid = dragging;			// copy before it is reset here

			dragging = false;
			releaseY = e.getY();
			// A press without a drag, a release outside the height or a disabled model only
			// repaints.
			if (!valid || !isInsideHeight(releaseY) || !isEnabled()) {
				component.repaint();		// to remove lines
				return;
			}
			double v0 = toValue(pressY);
			double v1 = toValue(releaseY);
			double min = Math.min(v0, v1);			// sort by smaller, bigger

			v1 = Math.max(v0, v1);
			v0 = min;
			// Requires strictly more than one pixel, while the range methods accept exactly one.
			if (v1 - v0 > unitsPerPixel) {
				if (addMode)
					valid = addRange(v0, v1);
				else if (removeMode)
					valid = removeRange(v0, v1);
				else
					valid = setRange(v0, v1);
			} else
				valid = false;
			if (valid)
				InfoCoordinator.dispatch("307_Data_Selection_Ranges", this, this, 0, true, false);		// notify about changed ranges
			component.repaint();
		} catch (Exception x) {
			AppLog.logException("tnZC<TonH*Jo[b7&1Q']fU7 'cW|\\7^@`J$cvB", x);
		}
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		try {
			// Only the start is recorded; dragging begins with the first drag event inside the
			// height.
			pressY = e.getY();
		} catch (Exception x) {
			AppLog.logException("lfR;4Lgf@\"BgSZ/})I~U^M/w~[OtTS*WyzZm:", x);
		}
	}

	@Override
	public final void mouseMoved(MouseEvent e) {
	}

	@Override
	public final void mouseDragged(MouseEvent e) {
		try {
			// Events outside the height are ignored. Shift and Control both add, Alt removes, and
			// no modifier replaces all ranges; the last inside event sets the mode.
			if (isInsideHeight(e.getY())) {
				dragging = true;
				if (e.isShiftDown()) {
					removeMode = false;
					addMode = true;
				} else if (e.isControlDown()) {
					removeMode = false;
					addMode = true;
				} else if (e.isAltDown()) {
					removeMode = true;
					addMode = false;
				} else {
					removeMode = false;
					addMode = false;
				}

				dragY = e.getY();
			}
		} catch (Exception x) {
			AppLog.logException("e_K4-E`_9z;`LS(v\"BwNWF(pwTHmMf#9-.Sf3", x);
		}
	}
// *** implements MouseListener, MouseMotionListener interfaces

	// ** BaseTableModel abstract methods overridden
	@Override
	public final int getColumnCount() {
		return (2);
	}

	@Override
	public final Class getColumnClass(int col) {
		return (Double.class);
	}

	@Override
	public final int getRowCount() {
		// With ranges present, a blank row follows a fully finite last range so a new one can be
		// typed.
		if (ranges == null)
			return (0);
		else if (ranges.size() <= 0)
			return (1);
		double[] lastRow = (double[]) ranges.get(ranges.size() - 1);

		if (lastRow != null && lastRow.length >= 2 && LasUtils.allFinite(lastRow))
			return (ranges.size() + 1);
		return (ranges.size());
	}

	@Override
	public final boolean isCellEditable(int row, int col) {		// is enabled and has ranges
		if (!isEnabled())
			return (false);
		if (ranges != null)
			return (true);
		return (false);
	}

	@Override
	public final Object getValueAt(int row, int col) {
		double[] range = null;

		try {
			if (ranges == null || row < 0 || row >= getRowCount() || col < 0 || col >= getColumnCount())
				return (null);
			range = getRange(row);
			if (range == null)
				return (null);
			// Non-finite bounds show as empty cells.
			if (!LasUtils.isFiniteValue(range[col]))
				return (null);
			return (range[col]);
		} catch (Exception x) {
			AppLog.logException("}wcLE]xwQ3Sxdk@/:Z0fo^@)=brUNGdhXyK", x);
			return (null);
		}
	}

	@Override
	public final void setValueAt(Object aValue, int row, int col) {
		double[] range = null;
		boolean lastRow = false,
			gradeChanged = false;

		try {
			if (ranges == null || row < 0 || row >= getRowCount() || col < 0 || col >= getColumnCount())
				return;
			range = getRange(row);
			if (range == null)
				return;
			// Covers the last stored range and the blank row; a full refresh updates the row
			// count.
			lastRow = row >= ranges.size() - 1;
			double dpth = aValue instanceof Number ? ((Number) aValue).doubleValue() : Double.NaN;

			// Notifies when either value is not finite or the bound moved at least one pixel's
			// worth.
			gradeChanged =
					!LasUtils.isFiniteValue(dpth) ||
					!LasUtils.isFiniteValue(range[col]) ||
					Math.abs(dpth - range[col]) >= unitsPerPixel;	// changed more than selection quantum
			if (row < ranges.size())
				range[col] = dpth;
			else {
				// The blank row's NaN pair joins the list only once a finite bound is typed. Its
				// other bound stays NaN, so no new blank row appears until that bound is filled.
				if (LasUtils.isFiniteValue(dpth)) {
					range[col] = dpth;			// row == ranges.size
					ranges.add(range);			// added valid bound
				}
			}
			if (lastRow)
				fireTableDataChanged();
			if (component != null)
				component.repaint();
			if (gradeChanged)
				InfoCoordinator.dispatch("307_Data_Selection_Ranges", this, this, 0, true, false);		// notify about changed ranges
		} catch (Exception x) {
			AppLog.logException(" yeNG_zyS5UzfmB1<\\2hq`B+%dtWPIfjZ{M", x);
		}
	}
	// ** BaseTableModel abstract methods overridden
}
