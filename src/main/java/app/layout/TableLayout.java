package app.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.util.Vector;

/**
 * <code>TableLayout</code> is a layout manager that arranges components
 * in a grid of rows and columns, where a component can span <br>
 * across multiple grid cells. <br> <br>
 * 
 * Rows and columns are either a fixed size in pixels (int values) or a
 * share of the remaining free space (double values).<br>
 * <blockquote><pre>
 *      TableLayout layout = new TableLayout(container, null);
 *      layout.addRow(0.5);
 *      layout.addRow(0.5);
 *      layout.addColumn(0.3);
 *      layout.addColumn(0.7);
 *      layout.addComponent(componentA, 0, 0, 1, 2, -2, -2);
 * </pre></blockquote>
 * In this case, we are creating a grid layout of 2 rows and 2 columns.<br>
 * A negative width or height of a component is a flag, limited by the cell size:<br> 
 * <ul>
 * <li>-1 : minimum width/height
 * <li>-2 : preferred width/height
 * <li>-3 : maximum width/height
 * </ul>
 */

public final class TableLayout implements LayoutManager, LayoutManager2 {
    // instance counter
    private static int instanceCount = -1;
    /**
     * Zero-based creation order of this layout, copied from instanceCount in the constructor.
     */
    private int index = -1;

    /** The margin space around the columns and rows. */
    private Insets margin = null;

    /** The vertical gap between rows. */
    private int vGap = 0;

    /** The horizontal gap between columns. */
    private int hGap = 0;

    /** The X alignment. */
    private float alignmentX = 0.5f;

    /** The Y alignment. */
    private float alignmentY = 0.5f;

    /**
     * May stay null until the first layoutContainer call adopts the container passed there; once
     * set, the container arguments of the other layout methods are ignored.
     */
    private Container container = null;

    /** The rows. */
    Vector rows = null;

    /** The columns. */
    Vector columns = null;

    /** The components and their locations. */
    private Vector entries = null;

    /** The size of the container the last time it was layed out. */
    private Dimension lastSize = null;
    /**
     * The three cached sizes are filled together by computeSizes and cleared together by
     * invalidateLayout.
     */
    private Dimension minimumSize = null;
    private Dimension preferredSize = null;
    private Dimension maximumSize = null;

    /**
     * Creates a new instance of <code>TableLayout</code>. <br>
     * This layout will be associated with <code>container</code>, and <code>margin</code> 
     * is the top, left, bottom, and right margins. Setting the margin to <code>null</code>
     * has the same effect as setting <code>margin</code> to <code>
     * new Insets(0, 0, 0, 0)</code>.
     *   @param container The container. Set this to <code>null</code> if you to just use the layout.
     *                    If <code>container</code> is not <code>null</code>, this method will also 
     *                    set the <code>container</code>'s layout to this layout.
     *  @param margin Calculation margin. <code>null</code> to use default values (0).
     */
    public TableLayout(Container container, Insets margin) {
        // The first instance gets index 0, because the counter starts at -1.
        TableLayout.instanceCount++;

        index = TableLayout.instanceCount;

        this.container = container;

        if (this.container != null) {
            // Any callback that setLayout triggers must not rely on rows, columns or entries,
            // which are created only after this call.
            this.container.setLayout(this);
        }

        rows = new Vector();
        columns = new Vector();
        entries = new Vector();
        this.margin = margin;
    }

    /**
     * Alter the vertical and horizontal gaps between components.
     * Gap affects <b>each</b> vertical and horizontal grid.
     *    @param vGap The vertical gap.
     *    @param hGap The horizontal gap.
     */
    public final void setGap(int vGap, int hGap) {
        this.vGap = Math.max(0, vGap);
        this.hGap = Math.max(0, hGap);
    }

    /**
     * Add a row of the specified height in pixels.
     *      @param height The row height in pixels.
     */
    public final void addRow(int height) {
        // The boxed type decides the track kind: Integer is a fixed pixel size, Float a share of
        // the free space.
        rows.addElement(new Track(this, new Integer(height)));
    }

    public final void addRow(double height) {
        // The share is narrowed from double to float.
        rows.addElement(new Track(this, new Float(height)));
    }

    /**
     * Add a column of the specified width in pixels.
     *      @param width The column width in pixels.
     */
    public final void addColumn(int width) {
        columns.addElement(new Track(this, new Integer(width)));
    }

    public final void addColumn(double width) {
        columns.addElement(new Track(this, new Float(width)));
    }

    /** Clear all the columns from the table. */
    public final void clearColumns() {
        columns.removeAllElements();
    }

    /** Compute the number of columns in the table.
     *    @return The current number of columns.
     */
    public final int getColumnCount() {
        return columns.size();
    }

    /** Retrieve the computed height of the first row.
     *    @return The height, or -1 if there are no rows.
     */
    public final int getRowHeight(int row) {
        int returnValue = -1;

        if (0 < rows.size()) {
            returnValue = ((Track) rows.elementAt(0)).getSize();
        }

        return returnValue;
    }

    public final void setRowValue(int row, int value) {
        Integer integer = new Integer(value);

        // An out-of-range row is ignored without error; the Integer makes the row fixed in pixels.
        if ((row >= 0) && (row < rows.size())) {
            ((Track) rows.elementAt(row)).setValue(integer);
        }
    }

    public final void setColumnValue(int column, double value) {
        setColumnValue(column, new Float((float) value));
    }

    public final void setColumnValue(int column, int value) {
        setColumnValue(column, new Integer(value));
    }

    private void setColumnValue(int column, Number value) {
        // An out-of-range column is ignored. This does not clear lastSize, so the change shows
        // only after invalidateLayout or a size change.
        if ((column >= 0) && (column < columns.size())) {
            ((Track) columns.elementAt(column)).setValue(value);
        }
    }

    /**
     * Find the index of the entry for a specified component.
     *    @param component The component to look for.
     *    @return The index of the entry, or -1 if there is none.
     */
    private int indexOfEntry(Component component) {
        int returnValue = -1;

        for (int i = 0; i < entries.size(); i++) {
            ComponentEntry entry = (ComponentEntry) entries.elementAt(i);

            // Matches by identity, not equals, and stops at the first match.
            if (entry.component == component) {
                returnValue = i;

                break;
            }
        }

        return returnValue;
    }

    /**
     * Add a component into to the layout, centered within its cell.<br> 
     * If the layout has a container, the component is also added to it.
     *   @param component The component to add.
     *   @param column The column to place it in (>= 0).
     *   @param row The row to place it in (>= 0).
     *   @param columnSpan Number of columns to span across (> 0).
     *   @param rowSpan Number of rows to span across (> 0).
     *   @param height_value The component height in pixels, or a negative size flag.
     *   @param width_value The component width in pixels, or a negative size flag.
     */
    public final void addComponent(Component component, int column, int row, int columnSpan, int rowSpan, int height_value, int width_value) {
        // -65537 centers the component in both directions
        this.addComponent(component, column, row, columnSpan, rowSpan, height_value, width_value, -65537, -65537);
    }

    /**
     * Add a component into to the layout.<br> 
     * If the layout has a container, the component is also added to it.
     *   @param component The component to add.
     *   @param column The column to place it in (>= 0).
     *   @param row The row to place it in (>= 0).
     *   @param columnSpan Number of columns to span across (> 0).
     *   @param rowSpan Number of rows to span across (> 0).
     *   @param height_value The component height in pixels, or a negative size flag.
     *   @param width_value The component width in pixels, or a negative size flag.
     *   @param vertical_value The vertical offset in pixels, or an anchor flag
     *                         (-65536 top, -65538 bottom, other negative values center).
     *   @param horizontal_value The horizontal offset in pixels, or an anchor flag
     *                           (-65536 left, -65538 right, other negative values center).
     */
    public final void addComponent(Component component, int column, int row, int columnSpan, int rowSpan,
                                   int height_value, int width_value, int vertical_value, int horizontal_value) {
        // A null component is ignored, so nothing is stored or added to the container.
        if (component == null) {
            return;
        }

        this.putEntry(component, new CellSpan(this, column, row, columnSpan, rowSpan),
                      new CellConstraints(this, new Integer(height_value), new Integer(width_value), new Integer(vertical_value), new Integer(horizontal_value)));
    }

    /**
     * Internal method to add a component to the entries list.
     *    @param component The component to wrap.
     *    @param span The span of this component.
     *    @param constraint The cell constraints.
     */
    private void putEntry(Component component, CellSpan span, CellConstraints constraint) {
        int index = indexOfEntry(component);

        // A component already in the layout loses its old entry, and the new one goes to the end,
        // so it is laid out after all others.
        if ((index >= 0) && (index < entries.size())) {
            entries.removeElementAt(index);
        }

        // The entry must be stored before the container add below, because that add calls back
        // into addLayoutComponent, which only names entries it can find.
        entries.addElement(new ComponentEntry(this, component, span, constraint));

        if (this.container != null) {
            // With a LayoutManager2, Container.add passes "" as the constraint, which ends up as
            // an empty name on this entry.
            this.container.add("", component);
        }

        invalidateLayout(this.container);
    }

    /**
     * Sets the name of an entry already added to the layout.
     * @param name the name of the component
     * @param component the component
     */
    @Override
    public final void addLayoutComponent(String name, Component component) {
        ComponentEntry entry = null;

        for (int i = 0; i < this.entries.size(); i++) {
            ComponentEntry temporaryEntry = (ComponentEntry) this.entries.elementAt(i);

            if (temporaryEntry.component == component) {
                entry = temporaryEntry;

                break;
            }
        }

        // A component added to the container without addComponent has no entry and is left
        // untouched here.
        if (entry != null) {
            invalidateLayout(this.container);
            // A null name becomes "" and others are trimmed. A non-null name is what makes
            // computeSizes count the entry.
            entry.name = (name == null) ? "" : name.trim();
        }
    }

    /**
     * Removes the specified component from the layout.
     * @param component the component to be removed
     */
    @Override
    public final void removeLayoutComponent(Component component) {
        int index = indexOfEntry(component);

        if ((index >= 0) && (index < entries.size())) {
            entries.removeElementAt(index);
        }
    }

    /**
     * Determines the minimum size of the <code>container</code>
     * argument using this grid layout manager.
     * @param container the component which needs to be laid out 
     * @see java.awt.Container#doLayout
     */
    @Override
    public final Dimension minimumLayoutSize(Container container) {
        // A cached size with zero or negative area is treated as missing, so a layout that really
        // is empty recomputes on every call.
        if ((this.minimumSize == null) || ((this.minimumSize.width * this.minimumSize.height) <= 0)) {
            computeSizes();
        }

        return this.minimumSize;
    }

    /**
     * Determines the preferred size of the <code>container</code> argument
     * using this grid layout manager.
     * @param container the component which needs to be laid out 
     * @see java.awt.Container#doLayout
     */
    @Override
    public final Dimension preferredLayoutSize(Container container) {
        if ((this.preferredSize == null) || ((this.preferredSize.width * this.preferredSize.height) <= 0)) {
            computeSizes();
        }

        return this.preferredSize;
    }

    /**
     * Lays out the specified container using this grid layout manager.
     * @param con The component which needs to be laid out 
     */
    @Override
    public final void layoutContainer(Container con) {
        // Without a container here or in the constructor, there is nothing to lay out.
        if ((con == null) && (this.container == null)) {
            return;
        }

        Container targetContainer = this.container;

        if (targetContainer == null) {
            targetContainer = con;
            this.container = targetContainer;
        }

        Dimension bounds = targetContainer.getSize();

        // An unchanged size skips the whole layout. Callers must go through invalidateLayout,
        // which clears lastSize, to force a new pass.
        if (bounds.equals(this.lastSize)) {
            return;
        } else {
            this.lastSize = bounds;
        }

        Dimension dimension = bounds;
        TableLayout layout = this;
        Insets tableMargin = (layout.margin == null) ? new Insets(0, 0, 0, 0) : layout.margin;
        Insets padding = layout.container.getInsets();
        // Gaps are counted only between tracks: for example, margins 5 + 5, no insets, 3 columns
        // and hGap 4 give 10 + 2 * 4 = 18.
        int margin_width = tableMargin.left + tableMargin.right + padding.left + padding.right + ((layout.columns.size() - 1) * layout.hGap);
        int margin_height = tableMargin.top + tableMargin.bottom + padding.top + padding.bottom + ((layout.rows.size() - 1) * layout.vGap);
        int width = dimension.width;
        int height = dimension.height;
        int fixed_child_width = 0;
        int fixed_child_height = 0;

        for (int i = 0; i < layout.columns.size(); i++) {
            fixed_child_width = fixed_child_width + ((Track) layout.columns.elementAt(i)).getFixedSize();
        }

        for (int i = 0; i < layout.rows.size(); i++) {
            fixed_child_height = fixed_child_height + ((Track) layout.rows.elementAt(i)).getFixedSize();
        }

        // For example, width 400 minus margin_width 18 and fixed columns of 100 leaves 282 for the
        // weighted columns. This can go negative when the container is smaller than the fixed
        // parts.
        int available_width = width - margin_width - fixed_child_width;
        int available_height = height - margin_height - fixed_child_height;

        // All track sizes must be computed before any entry is placed, because computeBounds reads
        // them.
        for (int i = 0; i < layout.columns.size(); i++) {
            Track column = null;
            column = (Track) layout.columns.elementAt(i);
            column.computeSize(available_width);
        }

        for (int i = 0; i < layout.rows.size(); i++) {
            Track row = null;
            row = (Track) layout.rows.elementAt(i);
            row.computeSize(available_height);
        }

        padding = this.container.getInsets();

        for (int i = 0; i < this.entries.size(); i++) {
            ComponentEntry entry = (ComponentEntry) this.entries.elementAt(i);

            // Cell coordinates start inside both the table margin and the container insets.
            entry.span.computeBounds(this.rows, this.columns, tableMargin.top + padding.top, tableMargin.left + padding.left, this.vGap, this.hGap);
            entry.alignment.applyBounds(entry.component, entry.span);
        }
    }

    /**
     * Determines the maximum size of the <code>container</code>
     * argument using this grid layout manager.
     * @param container the container that needs to be laid out
     */
    @Override
    public final Dimension maximumLayoutSize(Container container) {
        if ((this.maximumSize == null) || ((this.maximumSize.width * this.maximumSize.height) <= 0)) {
            computeSizes();
        }

        return this.maximumSize;
    }

    /**
     * Sets the name of an entry already added to the layout
     * to the string form of the constraint object.
     * @param component the component
     * @param object the constraint object
     */
    @Override
    public final void addLayoutComponent(Component component, Object object) {
        addLayoutComponent((object == null) ? null : object.toString(), component);
    }

    /**
     * Invoke this method to recompute the layout.
     */
    @Override
    public final void invalidateLayout(Container container) {
        // The argument is ignored. Clearing lastSize also forces the next layoutContainer call to
        // run in full.
        lastSize = null;
        minimumSize = null;
        preferredSize = null;
        maximumSize = null;
    }

    /**
     * Returns the alignment along the x axis.  This specifies how
     * the component would like to be aligned relative to other 
     * components.  The value should be a number between 0 and 1
     * where 0 represents alignment along the origin, 1 is aligned
     * the furthest away from the origin, 0.5 is centered, etc.
     */
    @Override
    public final float getLayoutAlignmentX(Container target) {
        return this.alignmentX;
    }

    /**
     * Returns the alignment along the y axis.  This specifies how
     * the component would like to be aligned relative to other 
     * components.  The value should be a number between 0 and 1
     * where 0 represents alignment along the origin, 1 is aligned
     * the furthest away from the origin, 0.5 is centered, etc.
     */
    @Override
    public final float getLayoutAlignmentY(Container target) {
        return this.alignmentY;
    }

    /**
     * Compute the minimum layout size, preferred layout size, and maximum layout size.
     */
    private void computeSizes() {
        int min_width = 0;
        int min_height = 0;
        int pref_width = 0;
        int pref_height = 0;
        int max_width = 0;
        int max_height = 0;
        int child_min_width = 0;
        int child_min_height = 0;
        int child_pref_width = 0;
        int child_pref_height = 0;
        int child_max_width = 0;
        int child_max_height = 0;
        int margin_width = 0;
        int margin_height = 0;

        if (this.margin != null) {
            margin_width = this.margin.left + this.margin.right;
            margin_height = this.margin.top + this.margin.bottom;
        }

        if (this.container != null) {
            Insets padding = this.container.getInsets();
            margin_width = margin_width + padding.left + padding.right;
            margin_height = margin_height + padding.top + padding.bottom;
        }

        // Starting point for all three sizes: margins plus insets plus one gap per track. The
        // largest per-component demand below can only raise it.
        min_width = margin_width + (this.hGap * ((this.columns == null) ? 0 : this.columns.size()));
        min_height = margin_height + (this.vGap * ((this.rows == null) ? 0 : this.rows.size()));
        pref_width = min_width;
        pref_height = min_height;
        max_width = min_width;
        max_height = min_height;

        for (int i = 0; i < this.entries.size(); i++) {
            ComponentEntry entry = (ComponentEntry) this.entries.elementAt(i);

            // Only entries named through addLayoutComponent contribute to the size.
            if (entry.name != null) {
                // Index 0 is the total width share of the spanned columns, and index 1 the total
                // height share of the spanned rows.
                float[] span = entry.span.getWeights();
                Dimension fixed_size = entry.span.getFixedSize();

                // Spans made only of fixed tracks have no share, and skipping them avoids dividing
                // by zero or near zero.
                if (span[0] > 0.00001) {
                    // The part of the component not covered by its fixed tracks must fit in its
                    // share of the free width. For example, (200 - 50) / 0.5 means 300 pixels of
                    // free width in total. The cast truncates, and a negative result loses to the
                    // max below.
                    child_min_width = (int) ((entry.component.getMinimumSize().width - fixed_size.width) / span[0]);
                    child_pref_width = (int) ((entry.component.getPreferredSize().width - fixed_size.width) / span[0]);
                    child_max_width = (int) ((entry.component.getMaximumSize().width - fixed_size.width) / span[0]);
                    min_width = Math.max(min_width, child_min_width);
                    pref_width = Math.max(pref_width, child_pref_width);
                    max_width = Math.max(max_width, child_max_width);
                }

                if (span[1] > 0.00001) {
                    child_min_height = (int) ((entry.component.getMinimumSize().height - fixed_size.height) / span[1]);
                    child_pref_height = (int) ((entry.component.getPreferredSize().height - fixed_size.height) / span[1]);
                    child_max_height = (int) ((entry.component.getMaximumSize().height - fixed_size.height) / span[1]);
                    min_height = Math.max(min_height, child_min_height);
                    pref_height = Math.max(pref_height, child_pref_height);
                    max_height = Math.max(max_height, child_max_height);
                }
            }
        }

        // Fixed tracks are added after taking the maximum, because the per-component values above
        // count free space only.
        for (int i = 0; i < this.columns.size(); i++) {
            Track column = null;
            column = (Track) this.columns.elementAt(i);
            min_width = min_width + column.getFixedSize();
            pref_width = pref_width + column.getFixedSize();
            max_width = max_width + column.getFixedSize();
        }

        for (int i = 0; i < this.rows.size(); i++) {
            Track row = null;
            row = (Track) this.rows.elementAt(i);
            min_height = min_height + row.getFixedSize();
            pref_height = pref_height + row.getFixedSize();
            max_height = max_height + row.getFixedSize();
        }

        // Callers receive these cached objects directly, so changing a returned Dimension changes
        // the cache until the next invalidateLayout.
        this.minimumSize = new Dimension(min_width, min_height);
        this.preferredSize = new Dimension(pref_width, pref_height);
        this.maximumSize = new Dimension(max_width, max_height);
    }
}
