package app.icon;

import java.awt.Point;

import javax.swing.JTable;

/**
 * {@code TableCell} pairs a table with a point.
 */
public final class TableCell {

    public JTable table = null;
    public Point point = null;
    
    /**
     * @param table
     * @param point
     */
    public TableCell(JTable table, Point point) {
    
        this.table = table;
        this.point = point;
        
    }
    
}
