/*
 * Arranges AWT components on a grid whose columns and rows are fixed pixel sizes, fractions of
 * leftover space, or sized from the components they hold. Components register with a
 * GridConstraints or with a text string that parseConstraints turns into one. layoutContainer
 * sizes each axis inside the margins, then calls layoutComponents to place each component in its
 * cell span, applying insets, alignment and mirroring on reversed axes. When an axis has
 * component-sized extents, calculateSizes builds LowerBound rows and repeatedly runs
 * solveConstraints, keeping the cheapest result. The extent lists, the cached rows in
 * componentLimits and the reused Dimension objects are state shared by these calls.
 */
package app.icon;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Implements both LayoutManager and LayoutManager2, so a container can add components with either
 * a name string or a constraints object; both routes end in the same constraints map.
 */
public class CellLayout implements LayoutManager, LayoutManager2 {
    /**
     * Per-axis direction mode, index 0 for columns and 1 for rows; AUTO lets isLeftToRight decide
     * from orientation, and any other value counts as forward only when it equals FORWARD.
     */
    private int[] sizeTypes = null;
    /**
     * Direction of each axis, recomputed at the start of every layoutContainer call and read by
     * layoutComponents to mirror positions on a reversed axis.
     */
    private boolean[] forward = null;

    /**
     * Space kept around the whole grid; it is subtracted from the container size before the axes
     * are sized, and its left and top parts become the grid's origin in buildLayoutInfo.
     */
    private Insets margin = null;
    /**
     * Default component insets, used on any side where a component's own inset is negative.
     */
    private Insets padding = null;

    /**
     * Column extents in order; getAxisList returns this list for axis 0 and rows for axis 1. Each
     * ExtentSpec also carries a cached LowerBound in its parent field, built by
     * buildConstraintRows.
     */
    private List columns = null;
    private List rows = null;

    /**
     * Maps each component to its GridConstraints; layout and size queries iterate over it, and
     * while it is empty layoutContainer does nothing.
     */
    private Map constraints = null;
    /**
     * Created lazily by applyMinimumSizes; maps a component to a two-element LowerBound array, one
     * lower-bound row per axis, and loses its entry when the component is removed.
     */
    private Map componentLimits = null;

    /**
     * Cached results of the three size queries; each query overwrites its Dimension in place and
     * returns that same object again.
     */
    private Dimension minimumSize = null;
    private Dimension preferredSize = null;
    private Dimension maximumSize = null;

    /**
     * Scratch Dimension returned by getComponentSize for out-of-range sizes, so its contents
     * change on the next such call.
     */
    private Dimension clampedSize = null;

    /**
     * Accepts fixed sizes from 0 to 1073741823 inclusive; for example -1 or 1073741824 throws
     * IllegalArgumentException naming the axis.
     */
    private static void checkFixedValue(String name, int value) {
        assert name != null;
        if (0 > value || 1073741823 < value) {
            throw new IllegalArgumentException(new StringBuilder("Fixed ").append(name).append(" value out of bounds: ").append(value).toString());
        }
    }

    /**
     * Fractions must be finite and inside [0,1]; 0 and 1 pass, while 1.5 or NaN throws
     * IllegalArgumentException.
     */
    private static void checkFractionValue(String name, double value) {
        assert name != null;
        if (Double.isNaN(value) || Double.isInfinite(value) || 0. > value || 1. < value) {
            throw new IllegalArgumentException(new StringBuilder("Fraction ").append(name).append(" value must be in [0,1]: ").append(value).toString());
        }
    }

    /**
     * Starts with both axes in AUTO direction, zero margin and padding, and no rows, columns or
     * components; componentLimits stays null until a component limit row is needed.
     */
    public CellLayout() {
        sizeTypes = new int[]{Constants.AUTO, Constants.AUTO};
        forward = new boolean[]{true, true};
        margin = new Insets(0, 0, 0, 0);
        padding = new Insets(0, 0, 0, 0);
        columns = new ArrayList();
        rows = new ArrayList();
        constraints = new HashMap();
        componentLimits = null;
    }

    /**
     * Applies x to left and right and y to top and bottom, returning this so calls can be chained.
     */
    public final CellLayout setMargin(int x, int y) { return setMargin(x, y, x, y); }

    public final CellLayout setMargin(int left, int top, int right, int bottom) {
        return setInsets(margin, left, top, right, bottom);
    }

    /**
     * Same two-value shorthand as setMargin; here the four-value form is private.
     */
    public final CellLayout setPadding(int x, int y) { return setPadding(x, y, x, y); }

    private CellLayout setPadding(int left, int top, int right, int bottom) {
        return setInsets(padding, left, top, right, bottom);
    }

    /**
     * Negative values become 0 before storing. Insets.set takes top, left, bottom, right, so the
     * arguments are reordered; setMargin(-3, 5) stores top 5, left 0, bottom 5, right 0.
     */
    private CellLayout setInsets(Insets insets, int left, int top, int right, int bottom) {
        assert insets != null;
        left = Math.max(0, left);
        top = Math.max(0, top);
        right = Math.max(0, right);
        bottom = Math.max(0, bottom);
        insets.set(top, left, bottom, right);
        return this;
    }

    /**
     * Adds a row of fixed pixel height, range-checked by checkFixedValue.
     */
    public final CellLayout addRow(int intValue) { return addFixedSize("row", rows, intValue); }

    /**
     * Adds a row that receives a share of the height left after fixed and component-sized rows, as
     * distributeRemaining computes it.
     */
    public final CellLayout addRowFraction(double floatValue) { return addFractionSize("row", rows, floatValue); }

    /**
     * Adds a row whose size comes from a SizeConstraint rather than from pixels or a fraction; a
     * null argument throws instead of being stored.
     */
    public final CellLayout addRowSize(SizeConstraint sizeType) {
        assert rows != null;
        if (sizeType == null) {
            throw new IllegalArgumentException(new StringBuilder("Null ").append("row").append(" not allowed").toString());
        }
        rows.add(new ExtentSpec(sizeType, (byte) 0));
        return this;
    }

    /**
     * Column counterpart of addRow, with the same range check and error message naming the axis.
     */
    public final CellLayout addColumn(int intValue) { return addFixedSize("column", columns, intValue); }

    public final CellLayout addColumnFraction(double floatValue) { return addFractionSize("column", columns, floatValue); }

    /**
     * Shared by rows and columns; the name only feeds the error message.
     */
    private CellLayout addFixedSize(String name, List axis, int value) {
        assert axis != null;
        checkFixedValue(name, value);
        axis.add(new ExtentSpec(value, (byte) 0));
        return this;
    }

    private CellLayout addFractionSize(String name, List axis, double fraction) {
        assert axis != null;
        checkFractionValue(name, fraction);
        axis.add(new ExtentSpec(fraction, (byte) 0));
        return this;
    }

    /**
     * The name string is passed on as the constraints object, so it is parsed exactly like a
     * constraint string given to the two-argument form; a null component is ignored.
     */
    @Override
    public void addLayoutComponent(String name, Component component) {
        if (component != null) { addLayoutComponent(component, name); }
    }

    /**
     * Drops the component's constraints and any cached limit rows so later solves no longer
     * include them; null is ignored.
     */
    @Override
    public void removeLayoutComponent(Component component) {
        if (component != null) {
            constraints.remove(component);
            if (componentLimits != null) { componentLimits.remove(component); }
        }
    }

    @Override
    public void layoutContainer(Container target) {
        // Layout is skipped when the container has no area or the grid has no components, rows or
        // columns, leaving existing component bounds unchanged.
        if (target != null && 0 < target.getWidth() && 0 < target.getHeight() && !constraints.isEmpty() && !rows.isEmpty() && !columns.isEmpty()) {
            // Directions are settled before sizing so layoutComponents sees the container's
            // current orientation.
            forward[0] = isLeftToRight(0, target);
            forward[1] = isLeftToRight(1, target);
            // The axes must be sized first: layoutAxis ends by handing each size to setClamped,
            // and buildLayoutInfo and layoutComponents then read extent sizes back through
            // ExtentSpec.clamped.
            layoutContainer(target, this);
            LayoutBounds info = buildLayoutInfo(target, null);
            layoutComponents(info);
        }
    }

    @Override
    public Dimension minimumLayoutSize(Container target) {
        // The target is ignored; the size comes from this layout's rows, columns and components,
        // measured with component minimum sizes.
        minimumSize = computeLayoutSize(SizeConstraint.MINIMUM, minimumSize);
        return minimumSize;
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        // Computed like minimumLayoutSize but with component preferred sizes; the same Dimension
        // object is returned on every call.
        preferredSize = computeLayoutSize(SizeConstraint.PREFERRED, preferredSize);
        return preferredSize;
    }

    @Override
    public void addLayoutComponent(Component component, Object constraints) {
        if (component != null) {
            // A GridConstraints argument goes through the GridConstraints constructor before
            // storage; any other value is turned into text with StringBuilder.append, which writes
            // null as "null", and parsed.
            Object value = (constraints instanceof GridConstraints) ? new GridConstraints((GridConstraints) constraints) : parseConstraints(new StringBuilder().append(constraints).toString());
            // parseConstraints returns null only when no token was given a slot, as with an empty
            // string, and that case throws; adding a component again replaces its earlier
            // constraints.
            if (value instanceof GridConstraints) {
                this.constraints.put(component, (GridConstraints) value);
            } else {
                throw new IllegalArgumentException(new StringBuilder("Invalid constraints ").append(value).toString());
            }
        }
    }

    @Override
    public float getLayoutAlignmentX(Container target) { return 0.5F; }

    /**
     * Both axes report 0.5, the centred alignment value.
     */
    @Override
    public float getLayoutAlignmentY(Container target) { return 0.5F; }

    /**
     * Does nothing; every layout and size query recomputes its result when called.
     */
    @Override
    public void invalidateLayout(Container target) { }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        maximumSize = computeLayoutSize(SizeConstraint.MAXIMUM, maximumSize);
        return maximumSize;
    }

    /**
     * Sizes columns from the container width and rows from its height, each minus the matching
     * margins and never below zero; width 300 with margins 10 and 20 leaves 270 for the columns.
     */
    private void layoutContainer(Container target, CellLayout layout) {
        assert target != null;
        for (int axis = 0; axis <= 1; axis++) {
            int actualSize = 0;
            int totalMargin = 0;
            if (axis == 0) {
                actualSize = target.getWidth();
                totalMargin = layout.margin.left + layout.margin.right;
            } else {
                actualSize = target.getHeight();
                totalMargin = layout.margin.top + layout.margin.bottom;
            }
            int availableSize = Math.max(0, actualSize - totalMargin);
            layout.layoutAxis(axis, availableSize);
        }
    }

    /**
     * Sizing pipeline for one axis: start from the extents' current sizes, set fixed extents to
     * their pixel value, zero component-sized extents, let fractional extents share what diff
     * leaves, and, only if component-sized extents exist, refine the result with calculateSizes
     * before storing it.
     */
    private void layoutAxis(int axis, int diff) {
        assert axis == 0 || axis == 1;
        assert diff >= 0;
        List extents = getAxisList(axis);
        int extentsSize = extents.size();
        // collectSizes returns a fresh array with one entry per extent, so the following steps
        // work on the array and the extents themselves change only in applySizes.
        int[] sizes = collectSizes(extents, null);
        applyFixedSizes(extents, sizes);
        zeroPreferredSizes(extents, sizes);
        distributeRemaining(extents, diff, sizes);
        // Only component-sized extents need the solver; an axis of fixed and fractional extents
        // keeps the direct result.
        boolean containsComponentExtents = false;
        for (Iterator iterator = extents.iterator(); iterator.hasNext(); ) {
            ExtentSpec extent = (ExtentSpec) iterator.next();
            if (extent != null && extent.getKind() == ValueKind.OBJECT_KIND) { containsComponentExtents = true; break; }
        }
        if (containsComponentExtents) {
            // Passing diff lets calculateSizes hand free space back to fractional extents after
            // each solver pass; its result is used only when it has one entry per extent.
            int[] results = calculateSizes(extents, axis, sizes, null, diff);
            if (results != null && results.length == extentsSize) { System.arraycopy(results, 0, sizes, 0, extentsSize); }
        }
        applySizes(extents, sizes);
    }

    /**
     * Builds a new array regardless of the sizes argument, each entry starting from
     * ExtentSpec.clamped for its extent; later steps override entries by kind.
     */
    private static int[] collectSizes(List extents, int[] sizes) {
        assert extents != null;
        sizes = new int[extents.size()];
        for (int i = 0; i < extents.size(); i++) { sizes[i] = ExtentSpec.clamped((ExtentSpec) extents.get(i)); }
        return sizes;
    }

    /**
     * Fixed extents take their pixel value, overriding whatever collectSizes read.
     */
    private static void applyFixedSizes(List extents, int[] sizes) {
        assert extents != null;
        assert sizes != null;
        assert extents.size() <= sizes.length;
        for (int i = 0; i < extents.size(); i++) {
            ExtentSpec extent = (ExtentSpec) extents.get(i);
            if (extent != null && extent.getKind() == ValueKind.INT_KIND) { sizes[i] = extent.getIntValue(); }
        }
    }

    /**
     * Component-sized extents start at zero, so only the solver in calculateSizes gives them space
     * and they take nothing from the fractional share in distributeRemaining.
     */
    private static void zeroPreferredSizes(List extents, int[] sizes) {
        assert extents != null;
        assert sizes != null;
        assert extents.size() <= sizes.length;
        for (int i = 0; i < extents.size(); i++) {
            ExtentSpec extent = (ExtentSpec) extents.get(i);
            if (extent != null && extent.getKind() == ValueKind.OBJECT_KIND) { sizes[i] = 0; }
        }
    }

    /**
     * Fractional extents are reset to zero, and diff minus every non-fractional size is passed to
     * ExtentSpec.scale for each of them. Example: diff 500 with a fixed column of 120 and a
     * component column at 80 leaves 300 for the fractional columns. When nothing remains,
     * fractional extents stay at zero.
     */
    private static void distributeRemaining(List extents, int diff, int[] sizes) {
        assert extents != null;
        assert sizes != null;
        assert extents.size() <= sizes.length;
        assert diff > 0;
        int floatExtentCount = 0;
        int remaining = diff;
        for (int i = 0; i < extents.size(); i++) {
            ExtentSpec extent = (ExtentSpec) extents.get(i);
            if (extent != null) {
                if (extent.getKind() == ValueKind.FLOAT_KIND) {
                    floatExtentCount++;
                    sizes[i] = 0;
                } else { remaining -= sizes[i]; }
            }
        }
        // fractional extents share whatever the other extents leave over
        if (0 < floatExtentCount && 0 < remaining) {
            for (int i = 0; i < extents.size(); i++) {
                ExtentSpec extent = (ExtentSpec) extents.get(i);
                if (extent != null && extent.getKind() == ValueKind.FLOAT_KIND) { sizes[i] = extent.scale(remaining); }
            }
        }
    }

    /**
     * Writes the final sizes back into the extents through setClamped; null extents are skipped.
     */
    private static void applySizes(List extents, int[] sizes) {
        assert extents != null;
        assert sizes != null;
        assert extents.size() <= sizes.length;
        for (int i = 0; i < extents.size(); i++) {
            ExtentSpec extent = (ExtentSpec) extents.get(i);
            if (extent != null) { extent.setClamped((i < sizes.length) ? sizes[i] : 0); }
        }
    }

    /**
     * Cuts each fractional size to three quarters with integer division, so 100 becomes 75 and a
     * later call turns 75 into 56.
     */
    private static void shrinkSizes(List extents, int axis, int diff, int[] sizes) {
        assert extents != null;
        assert extents.size() <= sizes.length;
        int extentsSize = Math.min(sizes.length, extents.size());
        for (int i = 0; i < extentsSize; i++) {
            ExtentSpec extent = (ExtentSpec) extents.get(i);
            if (extent != null && extent.getKind() == ValueKind.FLOAT_KIND) { sizes[i] = (3 * sizes[i]) / 4; }
        }
    }

    /**
     * Largest current size among fractional extents, 0 when there are none; calculateSizes uses it
     * to stop once shrinking has driven every fractional size to zero.
     */
    private static int maxGrowSize(List extents, int[] sizes) {
        assert extents != null;
        assert extents.size() <= sizes.length;
        int max = 0;
        for (int i = 0; i < extents.size(); i++) {
            ExtentSpec extent = (ExtentSpec) extents.get(i);
            if (extent != null && extent.getKind() == ValueKind.FLOAT_KIND) { max = Math.max(max, sizes[i]); }
        }
        return max;
    }

    /**
     * Fills a fresh LayoutBounds whatever info is passed: minSize holds the left and top margins
     * used as the grid origin, prefSize the container size used to mirror reversed axes, maxSize
     * the summed extent sizes per axis, and compSize those sums plus both margins.
     */
    private LayoutBounds buildLayoutInfo(Container target, LayoutBounds info) {
        assert target != null;
        assert margin != null;
        info = new LayoutBounds((byte) 0);
        info.minSize[0] = margin.left;
        info.minSize[1] = margin.top;
        info.prefSize[0] = target.getWidth();
        info.prefSize[1] = target.getHeight();
        for (int axis = 0; axis <= 1; axis++) {
            List extents = getAxisList(axis);
            info.maxSize[axis] = 0;
            for (Iterator iterator = extents.iterator(); iterator.hasNext();) {
                ExtentSpec extent = (ExtentSpec) iterator.next();
                // Null extents add nothing to the axis total.
                info.maxSize[axis] += (extent == null) ? 0 : ExtentSpec.clamped(extent);
            }
        }
        for (int axis = 0; axis <= 1; axis++) {
            int margin = (axis == 0) ? this.margin.left + this.margin.right : this.margin.top + this.margin.bottom;
            info.compSize[axis] = info.maxSize[axis] + margin;
        }
        return info;
    }

    /**
     * Places every component that has constraints: per axis it finds the space covered by its cell
     * span, removes insets, picks a size from the component and its row anchor, aligns it within
     * the span, and converts the result to a container coordinate.
     */
    private void layoutComponents(LayoutBounds info) {
        assert info != null;
        assert constraints != null;
        Set componentEntries = constraints.entrySet();
        if (componentEntries == null || componentEntries.isEmpty()) return;
        Insets insets = null;
        int[] positions = new int[2];
        int[] sizes = new int[2];
        for (Iterator iterator = componentEntries.iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (entry == null || entry.getKey() == null || entry.getValue() == null) continue;
            Component component = (Component) entry.getKey();
            GridConstraints componentConstraints = (GridConstraints) entry.getValue();
            Insets componentInsets = componentConstraints.insets;
            assert componentInsets != null;
            // One Insets object is reused for all components and overwritten for each.
            if (insets == null) { insets = new Insets(0, 0, 0, 0); }
            // negative component insets fall back to the layout's padding
            insets.top = (componentInsets.top < 0) ? padding.top : componentInsets.top;
            insets.left = (componentInsets.left < 0) ? padding.left : componentInsets.left;
            insets.bottom = (componentInsets.bottom < 0) ? padding.bottom : componentInsets.bottom;
            insets.right = (componentInsets.right < 0) ? padding.right : componentInsets.right;
            for (int axis = 0; axis <= 1; axis++) {
                // positionBefore is the summed size of all extents before the span's origin, and
                // sizeOfSpan the summed size of the extents the span covers.
                int positionBefore = sizeBeforeSpan(axis, componentConstraints.bounds);
                int sizeOfSpan = sizeOfSpan(axis, componentConstraints.bounds);
                // Insets are taken out of the span, never going below zero; a 100-pixel span with
                // insets 4 and 6 leaves 90.
                int sizeForAxis = Math.max(0, sizeOfSpan - ((axis == 0) ? insets.left + insets.right : insets.top + insets.bottom));
                CenterAnchor colAnchor = componentConstraints.columns[axis];
                assert colAnchor != null;
                int colAnchorInt = 0;
                // An int-valued column anchor also reserves that many pixels of the span, lowering
                // the largest size the component may take; negative values count as 0.
                if (colAnchor.getKind() == ValueKind.INT_KIND) { colAnchorInt = Math.max(0, colAnchor.getIntValue()); }
                int maxSize = Math.max(0, sizeForAxis - colAnchorInt);
                PreferredAnchor rowAnchor = componentConstraints.rows[axis];
                assert component != null && rowAnchor != null;
                SizeType rowSizeType = (SizeType) rowAnchor.getObject();
                assert rowSizeType != null;
                Dimension componentSize = getComponentSize(component, rowSizeType.ordinal());
                // The component is measured on this axis with the anchor's SizeType, using -1 when
                // getComponentSize returns null, and PreferredAnchor.extent turns that into a size
                // which is then kept between 0 and maxSize.
                int computedRowColSize = PreferredAnchor.extent(rowAnchor, sizeForAxis, componentSize == null ? -1 : (axis == 0) ? componentSize.width : componentSize.height);
                sizes[axis] = Math.min(Math.max(0, computedRowColSize), maxSize);
                // CenterAnchor.offset places the sized component inside the space left after
                // insets.
                int alignOffset = CenterAnchor.offset(componentConstraints.columns[axis], sizeForAxis, sizes[axis]);
                // The start adds the left or top margin, the extents before the span, the leading
                // inset and the alignment offset.
                int start = info.minSize[axis] + positionBefore + ((axis == 0) ? insets.left : insets.top) + alignOffset;
                boolean isForward = forward[axis];
                int length = sizes[axis];
                int containerSize = info.prefSize[axis];
                // a reversed axis is laid out from the far edge
                positions[axis] = isForward ? start : containerSize - 1 - (start + length);
            }
            // A component whose computed width or height is zero keeps its previous bounds instead
            // of being resized.
            if (Math.min(sizes[0], sizes[1]) > 0) {
                component.setBounds(positions[0], positions[1], sizes[0], sizes[1]);
            }
        }
    }

    /**
     * Sums extent sizes from index 0 up to the span's origin, stopping at the end of the list; an
     * origin of 0 or less gives 0.
     */
    private int sizeBeforeSpan(int axis, CellSpan bounds) {
        assert axis == 0 || axis == 1;
        assert bounds != null;
        List axisList = getAxisList(axis);
        int spanSize = 0;
        for (int i = 0, end = Math.min(bounds.origin[axis], axisList.size()); i < end; i++) {
            ExtentSpec extent = (ExtentSpec) axisList.get(i);
            if (extent != null) { spanSize += Math.max(0, ExtentSpec.clamped(extent)); }
        }
        return spanSize;
    }

    /**
     * The origin is clamped into the list and the span cut at its end: with 4 extents, origin 3
     * and span 5 count only extent 3, and a span of 0 or less gives 0.
     */
    private int sizeOfSpan(int axis, CellSpan bounds) {
        assert axis == 0 || axis == 1;
        assert bounds != null;
        List axisList = getAxisList(axis);
        int originInt = bounds.origin[axis];
        int spanInt = bounds.span[axis];
        int start = Math.min(Math.max(0, originInt), axisList.size() - 1);
        int count = Math.min(Math.max(0, spanInt), axisList.size() - start);
        int spanSize = 0;
        for (int i = start; i < start + count; i++) {
            ExtentSpec extent = (ExtentSpec) axisList.get(i);
            if (extent != null) { spanSize += Math.max(0, ExtentSpec.clamped(extent)); }
        }
        return spanSize;
    }

    /**
     * The result is the fractional space needed so every component fits, plus all fixed sizes on
     * the axis, plus the solver's sizes for component-sized extents.
     */
    private Dimension computeLayoutSize(SizeConstraint sizeType, Dimension size) {
        assert sizeType != null;
        if (size == null) { size = new Dimension(0, 0); }
        // space needed by the fractional extents so every component fits
        int[] extent = new int[2];
        Set entrySet = constraints.entrySet();
        if (!entrySet.isEmpty()) {
            for (Iterator iterator = entrySet.iterator(); iterator.hasNext();) {
                Map.Entry elementValue = (Map.Entry) iterator.next();
                Component component = (Component) elementValue.getKey();
                GridConstraints componentConstraints = (GridConstraints) elementValue.getValue();
                Dimension componentValue = getComponentSize(component, sizeType.ordinal());
                if (componentValue != null) {
                    for (int axis = 0; axis <= 1; axis++) {
                        int componentExtent = (axis == 0) ? componentValue.width : componentValue.height;
                        // A component's need beyond the fixed extents in its span is divided by
                        // the fractions it spans to get the total fractional space required.
                        // Example: width 250 over a fixed 50 and a fraction 0.5 needs (250 - 50) /
                        // 0.5 = 400; the largest such value over all components is kept per axis.
                        int fixedSize = sumFixedSizes(axis, CellSpan.start(componentConstraints.bounds, axis), CellSpan.end(componentConstraints.bounds, axis));
                        float fractionSize = sumFractions(axis, CellSpan.start(componentConstraints.bounds, axis), CellSpan.end(componentConstraints.bounds, axis));
                        // Components already covered by their fixed extents, or whose span holds
                        // no fraction above 1e-06, add nothing.
                        if (componentExtent > fixedSize && fractionSize > 1e-06) {
                            extent[axis] = Math.max(extent[axis], (int) ((componentExtent - fixedSize) / fractionSize));
                        }
                    }
                }
            }
        }
        int[] deltas = new int[2];
        for (int i = 0; i <= 1; i++) {
            // Total of all fixed extents on the axis; on an empty axis sumFixedSizes returns 0.
            deltas[i] = sumFixedSizes(i, 0, getAxisList(i).size() - 1);
        }
        int[] sizesValue = new int[2];
        for (int i = 0; i <= 1; i++) {
            List axisList = getAxisList(i);
            // Only axes with component-sized extents run the solver; the steps mirror layoutAxis
            // but share out extent[i] instead of a container size.
            boolean containsComponentExtents = false;
            for (Iterator iterator = axisList.iterator(); iterator.hasNext();) {
                ExtentSpec spec = (ExtentSpec) iterator.next();
                if (spec.getKind() == ValueKind.OBJECT_KIND) { containsComponentExtents = true; break; }
            }
            if (containsComponentExtents) {
                int[] sizes = collectSizes(axisList, null);
                applyFixedSizes(axisList, sizes);
                zeroPreferredSizes(axisList, sizes);
                distributeRemaining(axisList, extent[i], sizes);
                // availableSize -1 keeps calculateSizes from handing out free space during its
                // passes, and sizeType makes component limits use the queried kind of size.
                int[] results = calculateSizes(axisList, i, sizes, sizeType, -1);
                if (results != null && results.length == axisList.size()) {
                    for (int j = 0; j < axisList.size(); j++) {
                        ExtentSpec spec = (ExtentSpec) axisList.get(j);
                        if (spec != null && spec.getKind() == ValueKind.OBJECT_KIND) {
                            // Only component-sized extents are added here, since fixed sizes are
                            // already in deltas and fractional space is in extent.
                            sizesValue[i] += Math.max(0, results[j]);
                        }
                    }
                }
            }
        }
        size.width = extent[0] + deltas[0] + sizesValue[0];
        size.height = extent[1] + deltas[1] + sizesValue[1];
        return size;
    }

    /**
     * Returns sizes itself when no active limit row exists or the starting cost is already
     * minimal; otherwise returns a new array holding the lowest-cost trial. Fixed pins come from
     * buildConstraintRows and component limits from applyMinimumSizes, gathered by
     * collectConstraints.
     */
    private int[] calculateSizes(List extents, int axis, int[] sizes, SizeConstraint sizeType, int availableSize) {
        assert extents != null;
        assert sizes != null;
        assert extents.size() == sizes.length;
        assert axis == 0 || axis == 1;
        int size = extents.size();
        // Rows are refreshed before collecting: buildConstraintRows pins extents to the incoming
        // sizes, and applyMinimumSizes updates the component rows for this axis and extent count.
        buildConstraintRows(extents, sizes);
        applyMinimumSizes(axis, size, sizeType);
        List limitRows = collectConstraints(axis, null);
        // Because computeCost returns an int, the 1e-07 test passes only for a cost of zero or
        // less.
        if (limitRows == null || limitRows.isEmpty() || computeCost(limitRows, sizes) < 1e-07) return sizes;
        int[] optimalSizes = new int[size];
        int[] trialSizes = new int[size];
        System.arraycopy(sizes, 0, optimalSizes, 0, size);
        System.arraycopy(sizes, 0, trialSizes, 0, size);
        int cost = computeCost(limitRows, optimalSizes);
        int iterations = 0;
        int maxGrowSize = maxGrowSize(extents, trialSizes);
        boolean growSizeIsZero = false;
        // Buffers reused across passes; activeRows is refilled every pass because solveConstraints
        // removes rows from the list it is given.
        List activeRows = new ArrayList();
        boolean[] isStart = new boolean[size];
        boolean[] varAllocated = new boolean[size];
        List freeCols = new ArrayList();
        // repeatedly shrink the fractional extents and keep the cheapest solution
        while (++iterations <= 8 && cost >= 0 && (!growSizeIsZero || maxGrowSize > 0)) {
            activeRows.clear();
            activeRows.addAll(limitRows);
            // Each pass shrinks the fractional sizes left by the previous pass rather than the
            // original ones.
            shrinkSizes(extents, 3, 4, trialSizes);
            // Rebuilding rewrites the same row objects held in limitRows, so the pinned sizes of
            // fixed and fractional extents follow the shrunk trial values.
            buildConstraintRows(extents, trialSizes);
            // The solver starts from all-zero sizes, so trialSizes then reflects only the rows;
            // free space goes back to fractional extents only when a positive availableSize was
            // passed.
            solveConstraints(activeRows, trialSizes, isStart, varAllocated, freeCols);
            if (availableSize > 0) { distributeRemaining(extents, availableSize, trialSizes); }
            int trialCost = computeCost(limitRows, trialSizes);
            if (trialCost < cost) {
                System.arraycopy(trialSizes, 0, optimalSizes, 0, size);
                cost = trialCost;
            }
            if (maxGrowSize <= 0) { growSizeIsZero = true; }
            maxGrowSize = maxGrowSize(extents, trialSizes);
        }
        return optimalSizes;
    }

    /**
     * Adds each row's evaluate result and then the largest one again, so rows evaluating to 3 and
     * 5 cost 3 + 5 + 5 = 13; null rows are skipped and an empty list costs 0.
     */
    private static int computeCost(List constraints, int[] sizes) {
        assert constraints != null;
        assert sizes != null;
        assert sizes.length > 0;
        int cost = 0;
        int maxCost = 0;
        int constraintCount = 0;
        for (Iterator iterator = constraints.iterator(); iterator.hasNext();) {
            LowerBound row = (LowerBound) iterator.next();
            if (row == null) continue;
            int rowValue = row.evaluate(sizes);
            cost += rowValue;
            maxCost = Math.max(maxCost, rowValue);
            constraintCount++;
        }
        if (constraintCount > 0) { cost += maxCost; }
        return cost;
    }

    /**
     * Pins each fixed or fractional extent with an EQ row whose single coefficient 1 sits at its
     * own index and whose bound is its current size, creating the row on first use and caching it
     * in the extent's parent field. Component-sized extents never get a new row, and an existing
     * one becomes an invalid GE 0 row.
     */
    private static void buildConstraintRows(List extents, int[] sizes) {
        assert extents != null;
        assert sizes != null;
        assert extents.size() == sizes.length;
        int count = extents.size();
        for (int i = 0; i < extents.size(); i++) {
            ExtentSpec extent = (ExtentSpec) extents.get(i);
            if (extent == null) continue;
            boolean isForComponent = extent.getKind() == ValueKind.OBJECT_KIND;
            int minSize = isForComponent ? 0 : sizes[i];
            Relation relation = isForComponent ? Relation.GE : Relation.EQ;
            LowerBound row = extent.parent;
            if (extent.getKind() != ValueKind.OBJECT_KIND && row == null) {
                int[] coefficients = new int[count];
                row = new LowerBound(coefficients, Relation.EQ, minSize);
                extent.parent = row;
            }
            if (row != null) {
                // Rows are reallocated when the extent count changed since they were built, so
                // coefficients always line up with sizes.
                if (row.coefficients == null || row.coefficients.length != count) {
                    row.coefficients = new int[count];
                }
                Arrays.fill(row.coefficients, 0);
                row.coefficients[i] = 1;
                row.relation = relation;
                row.bound = minSize;
                row.valid = !isForComponent;
            }
        }
    }

    /**
     * Builds or refreshes one GE row per component for this axis, with coefficients of 1 across
     * the component's clamped span and a bound equal to the size it needs. Example: a component on
     * columns 1 to 2 of 4 gets coefficients 0, 1, 1, 0.
     */
    private void applyMinimumSizes(int axis, int size, SizeConstraint sizeType) {
        assert axis == 0 || axis == 1;
        Set entrySet = constraints.entrySet();
        if (!entrySet.isEmpty()) {
            for (Iterator iterator = entrySet.iterator(); iterator.hasNext();) {
                Map.Entry elementValue = (Map.Entry) iterator.next();
                if (elementValue == null || elementValue.getKey() == null || elementValue.getValue() == null) continue;
                Component component = (Component) elementValue.getKey();
                GridConstraints componentConstraints = (GridConstraints) elementValue.getValue();
                int originInt = CellSpan.start(componentConstraints.bounds, axis);
                int spanInt = CellSpan.end(componentConstraints.bounds, axis);
                int si = Math.max(0, originInt);
                // The span end is cut to the last extent; a span starting past the end leaves si
                // above spanInt and produces no row.
                spanInt = Math.min(size - 1, spanInt);
                if (si <= spanInt) {
                    SizeConstraint rangeSizeType = getSizeTypeInRange(axis, si, spanInt);
                    // When the span holds a component-sized extent and the caller asked for a
                    // specific SizeConstraint, the caller's kind replaces the one found in the
                    // span.
                    if (rangeSizeType != null && null != sizeType) { rangeSizeType = sizeType; }
                    int minimumSize = 0;
                    if (null != rangeSizeType) {
                        // An int-valued row anchor is the needed size itself; otherwise the
                        // component's measured size is used, divided by a float anchor, so 60
                        // pixels at 0.25 need 240.
                        if (componentConstraints.rows[axis].getKind() == ValueKind.INT_KIND) {
                            minimumSize = componentConstraints.rows[axis].getIntValue();
                        } else {
                            assert component != null;
                            Dimension componentSize = getComponentSize(component, rangeSizeType.ordinal());
                            minimumSize = (componentSize == null) ? 0 : (axis == 0) ? componentSize.width : componentSize.height;
                            if (componentConstraints.rows[axis].getKind() == ValueKind.FLOAT_KIND) {
                                float rowHeightFloat = componentConstraints.rows[axis].getFloatValue();
                                if (rowHeightFloat > 1e-07) {
                                    minimumSize = (int) (minimumSize / rowHeightFloat);
                                }
                            }
                        }
                    }
                    // look up, or create on demand, the component's limit row for this axis
                    LowerBound row = null;
                    // Rows are created only for spans that include component-sized extents; for
                    // other spans an existing row is still rewritten but marked invalid, so
                    // collectConstraints skips it.
                    boolean validCondition = null != rangeSizeType;
                    if (component != null) {
                        if (componentLimits == null && validCondition) { componentLimits = new HashMap(); }
                        LowerBound[] componentLimitRows = null;
                        if (componentLimits != null && (componentLimitRows = (LowerBound[]) componentLimits.get(component)) == null && validCondition) {
                            componentLimitRows = new LowerBound[2];
                            componentLimits.put(component, componentLimitRows);
                        }
                        if (componentLimitRows != null && (row = componentLimitRows[axis]) == null && validCondition) {
                            int[] coefficients = new int[size];
                            componentLimitRows[axis] = new LowerBound(coefficients, Relation.GE, 0);
                            row = componentLimitRows[axis];
                        }
                    }
                    if (row != null) {
                        if (row.coefficients == null || row.coefficients.length != size) {
                            row.coefficients = new int[size];
                        }
                        Arrays.fill(row.coefficients, 0);
                        // The end index of Arrays.fill is exclusive, hence spanInt + 1.
                        Arrays.fill(row.coefficients, si, spanInt + 1, 1);
                        row.relation = Relation.GE;
                        row.bound = minimumSize;
                        row.valid = rangeSizeType != null;
                    }
                }
            }
        }
    }

    /**
     * Collects active rows: the cached row of every extent on the axis, then each component's row
     * for that axis. The list stays null when no row is active, which calculateSizes treats as
     * nothing to solve.
     */
    private List collectConstraints(int axis, List limits) {
        assert axis == 0 || axis == 1;
        List axisList = getAxisList(axis);
        Iterator iterator = axisList.iterator();
        while (iterator.hasNext()) {
            ExtentSpec extent = (ExtentSpec) iterator.next();
            LowerBound row = extent.parent;
            limits = addIfActive(row, limits);
        }
        if (componentLimits != null) {
            Collection componentLimitValues = componentLimits.values();
            for (Iterator limitIterator = componentLimitValues.iterator(); limitIterator.hasNext();) {
                LowerBound[] componentLimitRows = (LowerBound[]) limitIterator.next();
                if (componentLimitRows != null && componentLimitRows.length > axis) {
                    limits = addIfActive(componentLimitRows[axis], limits);
                }
            }
        }
        return limits;
    }

    /**
     * A row counts only with a positive bound and its valid flag set; the list is created on the
     * first such row.
     */
    private static List addIfActive(LowerBound row, List limits) {
        if (row != null && row.bound > 0 && row.valid) {
            if (limits == null) { limits = new ArrayList(); }
            limits.add(row);
        }
        return limits;
    }

    /**
     * Greedy fill of sizes: after zeroing everything it repeatedly drops rows that need no more
     * work, then takes the most pressing remaining row and raises its variables by the shortfall.
     * Returns true only if every row was dropped within three times the larger of 100 and the row
     * count in passes. The list passed in is emptied as rows are dropped.
     */
    private static boolean solveConstraints(List constraints, int[] sizes, boolean[] isStart, boolean[] varAllocated, Collection deleted) {
        if (constraints.isEmpty()) return true;
        assert sizes.length >= ((LowerBound) constraints.get(0)).getVariableCount();
        assert sizes.length <= isStart.length;
        assert sizes.length <= varAllocated.length;
        Arrays.fill(sizes, 0);
        Arrays.fill(isStart, false);
        Arrays.fill(varAllocated, false);
        Collection delete = deleted;
        // deleted is a caller-owned scratch collection, cleared and reused here for every batch of
        // removals.
        if (false == deleted.isEmpty()) { delete.clear(); }
        // drop rows of the wrong width or without an active bound
        for (Iterator iterator = constraints.iterator(); iterator.hasNext();) {
            LowerBound row = (LowerBound) iterator.next();
            if (row.getVariableCount() == sizes.length && row.bound > 0 && row.valid) continue;
            delete.add(row);
        }
        if (!delete.isEmpty()) {
            constraints.removeAll(delete);
            delete.clear();
        }
        int size = sizes.length;
        int iterations = 0;
        // Example: 40 rows allow 300 passes and 250 rows allow 750.
        int iterationMax = 3 * Math.max(100, constraints.size());
        boolean ok = true;
        while (ok && false == constraints.isEmpty() && ++iterations <= iterationMax) {
            ok = false;
            delete.clear();
            if (delete.isEmpty()) {
                // satisfied or inactive rows are finished
                for (Iterator iterator2 = constraints.iterator(); iterator2.hasNext();) {
                    LowerBound row = (LowerBound) iterator2.next();
                    // Any removal in this scan sends the loop round again before a new row is
                    // chosen, so finished rows are always cleared first.
                    if (row.valid && row.bound > 0 && row.getNonZeroCount() > 0 && !row.isSatisfiedBy(sizes)) continue;
                    delete.add(row);
                    ok = true;
                }
            }
            if (!ok && delete.isEmpty()) {
                // pick the next row to satisfy: equalities first, then the smallest bound and fewest variables
                LowerBound best = null;
                int bestConstraint = -1;
                int bestPriority = -1;
                for (Iterator iterator3 = constraints.iterator(); iterator3.hasNext();) {
                    LowerBound row = (LowerBound) iterator3.next();
                    // An EQ row replaces a non-EQ best at once; among rows of the same kind a
                    // smaller bound wins, and on equal bounds fewer non-zero coefficients win, so
                    // on a full tie the first row in list order is kept.
                    if (best != null && best.relation == Relation.EQ && row.relation != Relation.EQ) continue;
                    if (best != null && (best.relation == Relation.EQ || row.relation != Relation.EQ)
                            && row.bound >= bestConstraint
                            && (row.bound != bestConstraint || row.getNonZeroCount() >= bestPriority)) continue;
                    best = row;
                    bestConstraint = row.bound;
                    bestPriority = row.getNonZeroCount();
                }
                if (best != null) {
                    int unsetCount = 0;
                    int unsetWeight = 0;
                    int unfixedCount = 0;
                    int unfixedWeight = 0;
                    int activeCount = 0;
                    int activeWeight = 0;
                    // The shortfall is the bound minus the weighted sum of current sizes;
                    // variables are grouped as never raised, raised but not yet fixed by an
                    // equality, and all variables of the row.
                    int remaining = best.bound;
                    for (int i = 0; i < size; i++) {
                        if (best.coefficients[i] != 0) {
                            if (false == isStart[i]) {
                                unsetCount++;
                                unsetWeight += best.coefficients[i];
                            } else if (false == varAllocated[i]) {
                                unfixedCount++;
                                unfixedWeight += best.coefficients[i];
                            }
                            activeCount++;
                            activeWeight += best.coefficients[i];
                            int product = best.coefficients[i] * sizes[i];
                            remaining -= product;
                        }
                    }
                    // A row whose shortfall is zero or less is removed without changing any size.
                    if (remaining > 0 && activeCount > 0) {
                        boolean allocate = best.relation == Relation.EQ;
                        boolean[] startVars = null;
                        int freeVars;
                        // Space goes first to variables no row has touched, then to ones no
                        // equality has fixed, and only then to all of the row's variables;
                        // startVars marks the ones to skip.
                        if (unsetCount > 0) {
                            startVars = isStart;
                            freeVars = unsetWeight;
                        } else if (unfixedCount > 0) {
                            startVars = varAllocated;
                            freeVars = unfixedWeight;
                        } else {
                            startVars = null;
                            freeVars = activeWeight;
                        }
                        // Each chosen variable gets the same share, at least 1, and the integer
                        // remainder goes to the last one raised. Example: an EQ row with bound 11
                        // over two untouched variables gives them 5 and 6.
                        int floor = Math.max(1, remaining / freeVars);
                        int ceil = Math.max(0, remaining - floor * freeVars);
                        int lastChanged = -1;
                        for (int i = 0; i < size; i++) {
                            if (best.coefficients[i] == 0 || startVars != null && startVars[i]) continue;
                            sizes[i] += floor;
                            isStart[i] = true;
                            // Equality rows mark their variables as allocated, so later rows
                            // prefer other variables.
                            varAllocated[i] |= allocate;
                            lastChanged = i;
                            ok = true;
                        }
                        if (ceil > 0 && lastChanged >= 0) { sizes[lastChanged] += ceil; }
                        // The chosen row is removed whether or not it needed space, so each row is
                        // acted on at most once.
                        delete.add(best);
                    } else {
                        delete.add(best);
                    }
                }
            }
            // ok stays true while rows keep being removed; a pass that removes nothing ends the
            // loop.
            if (false == delete.isEmpty() && constraints.removeAll(delete)) { ok = true; }
        }
        return constraints.isEmpty();
    }

    /**
     * Parses a constraint string into twelve slots of a GridConstraints. Tokens are split on
     * commas, semicolons or whitespace after upper-casing and turning ':' into '='; each is
     * key=value or a bare value. A bare value goes to the slot after the previous one, or else to
     * the first unset slot of a range suited to its type. Example: "1 2 3 4" sets column origin 1,
     * row origin 2, column span 3 and row span 4.
     */
    private GridConstraints parseConstraints(String constraintString) {
        GridConstraints constraints = null;
        if (constraintString != null && !constraintString.isEmpty()) {
            constraintString = constraintString.trim().toUpperCase().replace(':', '=');
            String[] constraintArray = constraintString.trim().toUpperCase().split("[,;\\s]+");
            // Records which of the twelve slots have been used, so bare values fill the next unset
            // one.
            boolean[] variableNameSet = new boolean[12];
            int lastAxisId = -1;
            for (String constraint : constraintArray) {
                constraint = constraint.trim();
                if (constraint.length() <= 0) continue;
                String name = null;
                String value = null;
                Object valueObject = null;
                int axis = -1;
                int dot = constraint.indexOf(61);
                if (dot >= 0) {
                    name = constraint.substring(0, dot);
                    value = constraint.substring(dot + 1);
                    axis = parseAxisKeyword(name);
                    valueObject = parseValue(value);
                } else {
                    valueObject = parseValue(constraint);
                    // A bare keyword such as ROW picks slot 1 without setting a value; it still
                    // marks that slot used and sends the next bare value to slot 2.
                    if (valueObject == null) { axis = parseAxisKeyword(constraint); }
                }
                // keys 0-3 are cell origin and span, 4-5 alignment, 6-7 size type, 8-11 insets
                if (axis < 0 || 12 <= axis) { axis = lastAxisId; }
                // An alignment outside slots 4-5 or a size type outside 6-7 is moved; the search
                // below then gives it the first unset slot of its own pair, and any other value
                // the first unset slot overall.
                if ((valueObject instanceof Alignment) && 4 != axis && 5 != axis
                        || (valueObject instanceof SizeType) && 6 != axis && 7 != axis) {
                    axis = -1;
                }
                if (axis < 0 || 12 <= axis) {
                    axis = -1;
                    int firstKey = 0;
                    int lastKey = 11;
                    if (valueObject instanceof Alignment) {
                        firstKey = 4;
                        lastKey = 5;
                    } else if (valueObject instanceof SizeType) {
                        firstKey = 6;
                        lastKey = 7;
                    }
                    // When every slot of the range is already used, axis stays -1 and the token is
                    // dropped.
                    for (int i = firstKey; i <= lastKey && axis < 0; i++) {
                        if (!variableNameSet[i]) { axis = i; }
                    }
                }
                if (axis >= 0 && axis < 12) {
                    if (constraints == null) { constraints = new GridConstraints(); }
                    // Doubles go to alignment and size slots as float anchor values; a Double on
                    // slots 0-3 or 8-11 reaches the Number branch and is truncated by intValue, so
                    // 2.7 becomes 2.
                    if (valueObject instanceof Double
                            && 4 <= axis && axis <= 7) {
                        double doubleValue = ((Double) valueObject).doubleValue();
                        switch (axis) {
                            case 4:
                                constraints.columns[0].setFloatValue((double) doubleValue);
                                break;
                            case 5:
                                constraints.columns[1].setFloatValue((double) doubleValue);
                                break;
                            case 6:
                                constraints.rows[0].setFloatValue((double) doubleValue);
                                break;
                            case 7:
                                constraints.rows[1].setFloatValue((double) doubleValue);
                                break;
                            default:
                                break;
                        }
                    } else if (valueObject instanceof Alignment && 4 <= axis && axis <= 5) {
                        Alignment valueObjectAlignment = (Alignment) valueObject;
                        switch (axis) {
                            case 4:
                                constraints.columns[0].setValue((Alignment) valueObjectAlignment);
                                break;
                            case 5:
                                constraints.columns[1].setValue((Alignment) valueObjectAlignment);
                                break;
                            default:
                                break;
                        }
                    } else if (valueObject instanceof SizeType && 6 <= axis && axis <= 7) {
                        SizeType valueObjectSizeType = (SizeType) valueObject;
                        switch (axis) {
                            case 6:
                                constraints.rows[0].setValue((SizeType) valueObjectSizeType);
                                break;
                            case 7:
                                constraints.rows[1].setValue((SizeType) valueObjectSizeType);
                                break;
                            default:
                                break;
                        }
                    } else if (valueObject instanceof Number) {
                        int numberValue = ((Number) valueObject).intValue();
                        switch (axis) {
                            case 0:
                                constraints.bounds.origin[0] = numberValue;
                                break;
                            case 1:
                                constraints.bounds.origin[1] = numberValue;
                                break;
                            case 2:
                                constraints.bounds.span[0] = numberValue;
                                break;
                            case 3:
                                constraints.bounds.span[1] = numberValue;
                                break;
                            case 4:
                                constraints.columns[0].setValue(numberValue);
                                break;
                            case 5:
                                constraints.columns[1].setValue(numberValue);
                                break;
                            case 6:
                                constraints.rows[0].setValue(numberValue);
                                break;
                            case 7:
                                constraints.rows[1].setValue(numberValue);
                                break;
                            case 8:
                                constraints.insets.left = numberValue;
                                break;
                            case 9:
                                constraints.insets.top = numberValue;
                                break;
                            case 10:
                                constraints.insets.right = numberValue;
                                break;
                            case 11:
                                constraints.insets.bottom = numberValue;
                                break;
                            default:
                                break;
                        }
                    }
                    variableNameSet[axis] = true;
                    // Only slots 0, 1, 2, 4, 6, 8, 9 and 10 have a follower for bare values; after
                    // slots 3, 5, 7 and 11 a bare value searches for an unset slot. Example: "A=C
                    // C" sets horizontal and then vertical CENTER.
                    lastAxisId = ((axis >= 0 && axis <= 2) || axis == 4 || axis == 6 || (axis >= 8 && axis <= 10)) ? (axis + 1) : -1;
                }
            }
        }
        return constraints;
    }

    /**
     * Maps a key to a slot by prefix: A alignment 4, F size type 6, M insets 8, or 10 when a T
     * follows the first letter, S, W or COLS span 2, H or ROWS span 3, C or anything with X origin
     * 0, R or anything with Y origin 1. A Y anywhere moves slots other than 1 and 3 to their
     * vertical partner, so YA gives 5 and MY gives 9; ALL and unknown keys give -1.
     */
    private static int parseAxisKeyword(String s) {
        int axis = -1;
        if (s != null && s.length() > 0) {
            int id = -2;
            if (s.startsWith("A") && !s.equals("ALL") || s.startsWith("XA") || s.startsWith("YA")) {
                id = 4;
            } else if (s.startsWith("F") || s.startsWith("XF") || s.startsWith("YF")) {
                id = 6;
            } else if (s.startsWith("M") && !s.startsWith("MAX") && !s.startsWith("MIN")) {
                if (s.indexOf("T") > 0) {
                    id = 10;
                } else {
                    id = 8;
                }
            } else if (s.startsWith("S")) {
                id = 2;
            } else if (s.startsWith("W") || "COLS".equals(s) || "COLUMNS".equals(s)) {
                id = 2;
            } else if (s.startsWith("H") || "ROWS".equals(s)) {
                id = 3;
            } else if (s.startsWith("C") || s.indexOf("X") >= 0 || "COL".equals(s) || "COLUMN".equals(s)) {
                id = 0;
            } else if (s.startsWith("R") || s.indexOf("Y") >= 0 || "ROW".equals(s)) {
                id = 1;
            }
            if (id >= 0) {
                axis = id;
                if (s.indexOf('Y') >= 0) {
                    if (id != 1 && id != 3) { axis++; }
                }
            }
        }
        return axis;
    }

    /**
     * Tries, in order, the prefixes L, C (except COL...), T, MIN, P and MAX, then an int, a finite
     * double, and the exact Alignment and SizeType constant names; returns null when nothing
     * matches, so "2" becomes an Integer and "0.5" a Double.
     */
    private static Object parseValue(String valueString) {
        Object value = null;
        if (valueString.startsWith("L")) {
            value = Alignment.LEADING;
        } else if (valueString.startsWith("C") && !valueString.startsWith("COL")) {
            value = Alignment.CENTER;
        } else if (valueString.startsWith("T")) {
            value = Alignment.TRAILING;
        } else if (valueString.startsWith("MIN")) {
            value = SizeType.MINIMUM;
        } else if (valueString.startsWith("P")) {
            value = SizeType.PREFERRED;
        } else if (valueString.startsWith("MAX")) {
            value = SizeType.MAXIMUM;
        }
        if (value == null) {
            try {
                value = Integer.parseInt(valueString);
            } catch (NumberFormatException ignored) {
                value = null;
            }
        }
        try {
            // parseDouble is reached only when the earlier steps found nothing; NaN and infinite
            // results are rejected so they never become values.
            if (value == null && (!Double.isNaN(Double.parseDouble(valueString)) && !Double.isInfinite(Double.parseDouble(valueString)))) {
                value = Double.parseDouble(valueString);
            }
        } catch (NumberFormatException ignored) {
            value = null;
        }
        if (value == null) {
            try {
                value = Alignment.valueOf(valueString);
            } catch (IllegalArgumentException | NullPointerException ignored) {
                value = null;
            }
        }
        if (value == null) {
            try {
                value = SizeType.valueOf(valueString);
            } catch (IllegalArgumentException | NullPointerException ignored) {
                value = null;
            }
        }
        return value;
    }

    /**
     * Axis 0 selects columns and axis 1 rows; every per-axis method here relies on this mapping.
     */
    private List getAxisList(int axis) {
        assert axis == 0 || axis == 1;
        List extents = (axis == 0) ? columns : rows;
        assert extents != null;
        return extents;
    }

    /**
     * In AUTO mode rows always run forward, while columns follow the container's orientation, then
     * its locale, then the default locale, and run left-to-right when none is known.
     */
    private boolean isLeftToRight(int axis, Container target) {
        assert axis == 0 || axis == 1;
        if (sizeTypes[axis] != Constants.AUTO) {
            return sizeTypes[axis] == Constants.FORWARD;
        }
        if (axis != 0) return true;
        ComponentOrientation orientation = null;
        Locale locale = null;
        if (target != null) {
            orientation = target.getComponentOrientation();
            if (orientation == null) {
                locale = target.getLocale();
                if (locale != null) { orientation = ComponentOrientation.getOrientation(locale); }
            }
        }
        if (orientation == null) {
            locale = Locale.getDefault();
            if (locale != null) { orientation = ComponentOrientation.getOrientation(locale); }
        }
        if (orientation == null) return true;
        return orientation.isLeftToRight();
    }

    /**
     * Returns the strongest SizeConstraint among component-sized extents in the range, MAXIMUM
     * over PREFERRED over MINIMUM, or null when the range has none; an empty axis returns MINIMUM.
     * Range ends may come in either order and are clamped into the list.
     */
    private SizeConstraint getSizeTypeInRange(int axis, int si, int ei) {
        assert axis == 0 || axis == 1;
        SizeConstraint sizeType = null;
        List extents = getAxisList(axis);
        if (extents == null || extents.isEmpty()) { sizeType = SizeConstraint.MINIMUM; }
        else {
            int start = Math.min(Math.max(0, Math.min(si, ei)), extents.size() - 1);
            int end = Math.min(Math.max(0, Math.max(si, ei)), extents.size() - 1);
            for (int i = start; i <= end; i++) {
                ExtentSpec extent = (ExtentSpec) extents.get(i);
                if (extent.getKind() == ValueKind.OBJECT_KIND) {
                    SizeConstraint extentSizeType = (SizeConstraint) extent.getObject();
                    sizeType = (sizeType == null) ? extentSizeType : (extentSizeType == SizeConstraint.MAXIMUM) ? extentSizeType : (extentSizeType == SizeConstraint.PREFERRED && sizeType == SizeConstraint.MINIMUM) ? extentSizeType : sizeType;
                }
            }
        }
        return sizeType;
    }

    /**
     * Indices are ordered and clamped, so with 4 extents a range of 5 to 2 covers indices 2 and 3;
     * an empty axis sums to 0.
     */
    private int sumFixedSizes(int axis, int si, int ei) {
        assert axis == 0 || axis == 1;
        int sumFixed = 0;
        List extents = getAxisList(axis);
        if (extents != null && !extents.isEmpty()) {
            int start = Math.min(Math.max(0, Math.min(si, ei)), extents.size() - 1);
            int end = Math.min(Math.max(0, Math.max(si, ei)), extents.size() - 1);
            for (int i = start; i <= end; i++) {
                ExtentSpec extent = (ExtentSpec) extents.get(i);
                if (extent != null && extent.getKind() == ValueKind.INT_KIND) { sumFixed += extent.getIntValue(); }
            }
        }
        return sumFixed;
    }

    /**
     * Same range handling as sumFixedSizes, adding the values of fractional extents in float
     * arithmetic.
     */
    private float sumFractions(int axis, int si, int ei) {
        assert axis == 0 || axis == 1;
        float sumFractions = 0.0F;
        List extents = getAxisList(axis);
        if (extents != null && !extents.isEmpty()) {
            int start = Math.min(Math.max(0, Math.min(si, ei)), extents.size() - 1);
            int end = Math.min(Math.max(0, Math.max(si, ei)), extents.size() - 1);
            for (int i = start; i <= end; i++) {
                ExtentSpec extent = (ExtentSpec) extents.get(i);
                if (extent != null && extent.getKind() == ValueKind.FLOAT_KIND) { sumFractions += extent.getFloatValue(); }
            }
        }
        return sumFractions;
    }

    /**
     * Ordinal 0 or less reads the minimum size, above 1 the maximum, and 1 the preferred size,
     * which also replaces a null minimum or maximum.
     */
    private Dimension getComponentSize(Component component, int sizeTypeOrdinal) {
        assert component != null;
        Object size = null;
        if (sizeTypeOrdinal <= 0) {
            size = component.getMinimumSize();
        } else if (sizeTypeOrdinal > 1) {
            size = component.getMaximumSize();
        }
        if (size == null) { size = component.getPreferredSize(); }
        if (size != null) {
            // Clamping starts when either side is negative or above 16383, and the result is the
            // shared clampedSize, so callers must read it before the next call.
            int minSize = Math.min(((Dimension) size).width, ((Dimension) size).height);
            int maxSize = Math.max(((Dimension) size).width, ((Dimension) size).height);
            // unreasonable sizes are clamped, preferably to half the screen
            if (minSize < 0 || maxSize > 16383) {
                if (clampedSize == null) { clampedSize = new Dimension(0, 0); }
                // When the screen is no wider than 480 or no taller than 60, that side keeps the
                // limit of 16383 wide or 12287 high; on a 1920 by 1080 screen a 32767 by 32767
                // size becomes 960 by 540.
                clampedSize.width = Math.min(Math.max(0, ((Dimension) size).width), 16383);
                clampedSize.height = Math.min(Math.max(0, ((Dimension) size).height), 12287);
                Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
                if (screen.width > 480) { clampedSize.width = Math.min(Math.max(0, ((Dimension) size).width), screen.width / 2); }
                if (screen.height > 60) { clampedSize.height = Math.min(Math.max(0, ((Dimension) size).height), screen.height / 2); }
                size = clampedSize;
            }
        }
        return (Dimension) size;
    }
}
