package app.icon;

/**
 * {@code Group} is a subinterface of {@link RegionPainter}.
 */
public interface Group extends RegionPainter { }
