/*
 * Shows the project's markers as a three-column table: a display checkbox, the marker name and its
 * mean depth value. The constructor takes the marker list from the Project singleton once, so if
 * the project later switches to a different list, this model does not see it. Only the checkbox
 * column is editable, and only while the model is enabled. setValueAt converts the incoming value
 * with IniFile.toBoolean and writes it to the marker only when it differs from the current state.
 */
package app.ui.table;

import app.curve.Marker;
import app.curve.Project;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.ini.IniFile;
import java.util.List;

public final class TopsTableModel extends BaseTableModel {

    /**
     *  TopsTableModel Table behavior, data exchange
     */

    /*
     *  Members
     */
    private boolean modified = false;

    private List tops = null;

    /*
     *  Methods
     */

    public
    TopsTableModel(){
        super();

        // The list reference is read once here, but getRowCount follows its current size on each
        // call.
        this.tops = Project.getInstance().getMarkers();

        //  construct named columns
        this.columnNames = new String[] {
            LasUtils.translate("t15_TblCol_Tops_Display"),
            LasUtils.translate("t15_TblCol_Tops_Marker"),
            LasUtils.translate("t15_TblCol_Tops_Depth")
        };
    }


    /*
     *  Contract
     */

    public final Marker getTop(
        final int id)
    {
        // An invalid id yields null instead of an index exception.
        if (id >= 0 && id < this.getRowCount()) {
            return (Marker)this.tops.get(id);
        }

        return null;
    }

    //  AbstractTableModel members

    @Override
    public final int getColumnCount(){
        // Fixed at three to match the three column names built in the constructor.
        return 3;
    }

    @Override
    public final Class getColumnClass(
        final int column)
    {
        // Column 0 reports Boolean so the table renders a checkbox, and column 2 reports Double
        // for numeric display; any other column is treated as name text.
        return column == 0 ? Boolean.class : 
            (column == 2 ? Double.class : 
            /* marker name */ String.class);
    }

    @Override
    public final int getRowCount(){
        return this.tops==null ? 0 : this.tops.size();
    }

    @Override
    public final boolean isCellEditable(
        final int  row,
        final int  column)
    {
        return this.isEnabled() && column == 0;
    }

    @Override
    public final Object getValueAt(
        final int  row,
        final int  column)
    {
        try {
            if (    this.tops    == null
                 || row < 0 || row >= this.getRowCount()
                 || column < 0|| column >= this.getColumnCount() )
            {
                return null;
            }

            //  read top value

            final Marker marker = this.getTop(row);

            if (column == 0) return marker.isDisplay() ? Boolean.TRUE : Boolean.FALSE;
            if (column == 1) return marker.getName();
            if (column == 2) return marker.getMeanValue();
        }
        catch (final Exception e){
            // Any failure while reading a marker is logged and the cell shows empty.
            AppLog.logException("C=8qSs9%//:q[d13)wBV-6%fOc)9{tm+/~@p", e);
        }

        return null;
    }

    @Override
    public final void setValueAt(
        final Object  value,
        final int     row,  
        final int     column)
    {
        try {
            if (    row >= 0 && row < this.getRowCount()
                 && column == 0 )   //  only the display column
            {   
                //  set tops display value
                boolean selected;

                // The marker is written only on a real change, so sending the same state again
                // (for example true for a marker already displayed) fires no update and leaves
                // modified unchanged.
                final Marker marker = this.getTop(row);

                //  set box checked

                if (    column == 0
                     && (selected = IniFile.toBoolean(value)) != marker.isDisplay() )
                {
                    marker.setDisplay(selected);

                    // Only the edited checkbox cell is refreshed, not the whole table.
                    this.fireTableCellUpdated(row, column);

                    this.modified = true;
                }
            }
        }
        catch (final Exception e){
            AppLog.logException("0*%^@`&q{{'^HQ} ud/Cy#qS<6u&haZw{k-]", e);
        }
    }

}   //  end of class TopsTableModel
