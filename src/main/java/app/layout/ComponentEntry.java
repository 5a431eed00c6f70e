package app.layout;

import java.awt.Component;

/**
 * Stores a reference to a component along with its spanning attributes.
 */

final class ComponentEntry {
    /** The component that belong to this span */
    public Component component;
    /** The component's name*/
    public String name;

    /** The span attribute to be used */
    public CellSpan span;

    /** The component's alignment within the cell */
    public CellConstraints alignment;

    private TableLayout layout;

    /**
     * Creates a new instance of <code>ComponentEntry</code>.
     *      @param layout The associated layout manager.
     *      @param component The component to keep track of
     *      @param span The span attribute of the component
     *      @param alignment Alignment information of the component to be added.
     */
    public ComponentEntry(TableLayout layout, Component component, CellSpan span, CellConstraints alignment) {
        this.layout = layout;
        this.component = null;
        this.name = null;
        this.span = null;
        this.alignment = null;
        this.component = component;
        this.span = span;
        this.alignment = alignment;
    }
}
