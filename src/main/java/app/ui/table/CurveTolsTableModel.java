/*
 * Backs a four-column table of curve versions in which only the selection checkbox and the
 * tolerance value can be edited. setCurves installs the rows and, when none of the new rows is
 * already selected, picks a default selection. getSelectedCurves then reports the selected rows in
 * row order. The selection set is shared by getValueAt, setValueAt and getSelectedCurves, while
 * tolerance edits are written straight to each version's well curve. Registering with the
 * coordinator at construction lets the project-ready message clear the rows and the selection.
 */
package app.ui.table;

import app.coordinator.InfoCoordinator;
import app.coordinator.MessageBuilder;
import app.coordinator.ModulusKeys;
import app.coordinator.PairCallback;
import app.curve.CurveVersion;
import app.curve.LasCurve;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.ini.IniFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class CurveTolsTableModel extends BaseTableModel implements ModulusKeys, PairCallback {

    /**
     *  Table behavior, provision of defaults
     */

    /*
     *  Members
     */
    private List curves = null;
    /**
     * Keeps selected versions across calls to setCurves, so switching back to a list that holds
     * the same objects keeps their selection. Membership here decides the checkbox in column 2.
     */
    private Collection selectedSet = null;
    /**
     * Reused buffer that getSelectedCurves fills and returns. Callers get this same list, so its
     * content changes on the next call or on a checkbox edit.
     */
    private List selectedList =null;

    /*
     *  Methods
     */

    public
    CurveTolsTableModel(){
        super();

        selectedSet = new HashSet();

        selectedList = new ArrayList();

        //  construct named columns
        this.columnNames = new String[] {
            LasUtils.translate("t21_TblCol_Well"),
            LasUtils.translate("t21_TblCol_Curve"),
            LasUtils.translate("t21_TblCol_Display"),
            LasUtils.translate("t21_TblCol_Tol")
        };

        // Subscribes to the project-ready message, which arrives through accept and purges all
        // state.
        InfoCoordinator.register("999_Project_Ready",this);
    }

    /*
     *  Contract
     */

    public final void setCurves(
        final List curves )
    {
        // Identity check: passing the same list instance again does nothing, not even a table
        // refresh, so changes made inside that list need their own fire.
        if (curves!=this.curves){

            this.curves = curves;

            // A default is chosen only when the new list is non-empty and none of its entries is
            // already in the selection set; otherwise earlier choices stand. Selections belonging
            // to other lists stay in the set.
            if (    this.curves != null && !this.curves.isEmpty()
                 && !(this.curves.stream().anyMatch(version -> this.selectedSet.contains(version)))) 
            {
                //  select a default curve: first one with a value, else a selected one
                
                CurveVersion curveVersion;

                // A version whose well curve has a value wins over one flagged as selected, and
                // findAny gives no promise of picking the first match. If neither kind exists,
                // nothing is selected.
                if (null != (curveVersion = (CurveVersion)((List<CurveVersion>)this.curves).stream()
                        .filter(version -> version.getWellCurve().hasValue())
                        .findAny().orElse(null)) )
                {
                    this.selectedSet.add(curveVersion);
                }
                else if (null != (curveVersion = (CurveVersion)((List<CurveVersion>)this.curves).stream()
                        .filter(version -> version.isSelected())
                        .findAny().orElse(null)) )
                {
                    this.selectedSet.add(curveVersion);
                }
            }

            //  update table

            this.fireTableDataChanged();
        }
    }

    /**
     * Walks the rows in order and keeps those found in the selection set, so the result follows
     * row order and leaves out selections that belong to other lists.
     */
    public final List getSelectedCurves(){
        this.selectedList.clear();
        
        if (this.curves != null ) {
            Iterator iterator = this.curves.iterator();
            CurveVersion curveVersion;
            while (iterator.hasNext()) {
                if (this.selectedSet.contains(curveVersion = (CurveVersion)iterator.next()) ) {
                    this.selectedList.add(curveVersion);
                }
            }
        }
        return this.selectedList;
    }

    /*
     *  model behavior
     */

    @Override
    public final int getColumnCount(){
        return 4;
    }

    @Override
    public final Class getColumnClass(
        final int column)
    {
        // Boolean makes the display column render as a checkbox, and Double lets the tolerance
        // column be edited and shown as a number.
        return column == 2 ? Boolean.class : 
            (column == 3 ? Double.class : 
            /* well and curve columns */ String.class );
    }

    @Override
    public final int getRowCount(){
        return this.curves == null ? 0 : this.curves.size();
    }

    @Override
    public final boolean isCellEditable(
            final int row,
            final int column)
    {
        //  only selection and tolerance are editable
        boolean isModifiable = column==2 || column==3 ? true : false;
        // A column counts as editable only while the model is enabled; when it is disabled, every
        // cell is read-only.
        return  this.isEnabled() && isModifiable ? true : false;
    }

    @Override
    public final Object getValueAt(
        final int row,
        final int column)
    {
        try {
            if (    this.curves == null
                 || row < 0 || row >= this.getRowCount()
                 || column < 0 || column >= this.getColumnCount() )
            {
                return null;
            }

            //  get curve value

            final CurveVersion curveVersion = (CurveVersion)this.curves.get(row);
            // Column 0 shows the file's well name for LAS curves and the axis display name for any
            // other version.
            final LasCurve lasCurve = curveVersion instanceof LasCurve ? (LasCurve)curveVersion : null;

            if (curveVersion == null) {
                return null;
            }
            else if (column == 0 ){
                //  set the row header
                return lasCurve==null 
                    ? curveVersion.getAxis().getDisplayName() 
                    : lasCurve.getWell2().getFileDisplayName();
            }
            else if (column == 1 ) {
                //  set the curve name
                return curveVersion.getWellCurve().getName();
            }
            else if (column == 2) {
                //  set the cell checkbox
                return this.selectedSet.contains(curveVersion);
            }
            else if (column == 3) {
                //  set the tolerance value
                double tol;
                // A non-finite tolerance, such as the NaN stored after an unparsable edit, shows
                // as an empty cell instead of a number.
                return LasUtils.isFiniteValue(tol = curveVersion.getWellCurve().getValue()) ? tol : null;
            }

        }
        catch (final Exception e){
            // Any failure while reading a cell is logged, and the cell then shows null.
            AppLog.logException("YSN(8T(_w.D:qSg>G6w`t:J-&~<@0Q'", e);
        }

        return null;
    }

    @Override
    public final void setValueAt(
        final Object aValue,
        final int row,
        final int column)
    {
        try {
            //  set a change and update the matrix display

            CurveVersion curveVersion;

            // Only columns 2 and 3 accept writes; an out-of-range row or a null entry is ignored
            // without notice.
            if (    this.curves == null
                 || row < 0 || row >= this.getRowCount()
                 || 2 > column || column > 3
                 || (curveVersion = (CurveVersion)this.curves.get(row)) == null )
            {
                return;
            }

            if (column == 2) {
                //  set the cell content
                final boolean selected;
                // The set and the list change only when the new state differs from the current
                // one; for example, checking a row that is already selected just refreshes the
                // cell.
                if ((selected = IniFile.toBoolean(aValue)) != this.selectedSet.contains(curveVersion)) {
                    // change select state
                    if (selected) {
                        this.selectedSet.add(curveVersion);
                        this.selectedList.add(curveVersion);
                    }
                    else {
                        this.selectedSet.remove(curveVersion);
                        this.selectedList.remove(curveVersion);
                    }
                }
                this.fireTableCellUpdated(row, column);
            }
            else if (column == 3) {
                //  set the tolerance
                final double tolVal = IniFile.toDouble(aValue, Double.NaN);

                // Text that does not parse is stored as NaN, which getValueAt then shows as empty.
                curveVersion.getWellCurve().setValue(tolVal );

                this.fireTableCellUpdated(row, column);
            }
        }
        catch (final Exception e){
            AppLog.logException("b\\W1A]1h!7MCz\\pGP?!icCS6/(EI9Z0", e);
        }
    }

    @Override
    public final void accept(
        final Object                data,
        final Object                blob )
    {
        // Every message received is reported asynchronously on the context channel before it is
        // handled, including messages other than project-ready.
        MessageBuilder.of("005_Context", new StringBuilder("M3SetCurveTolsModel: ")
            .append(data).toString()).setRetries(-3).setSync(false).send();

        try {
            // A project reload drops the rows and both selection containers. No table event is
            // fired here, so the view keeps its old rows until the next setCurves call.
            if ("999_Project_Ready".equals(data)) {
                //  purge all settings
                this.curves = null;
                this.selectedSet.clear();
                this.selectedList.clear();
            }
        }
        catch (final Exception e){
            //  currently ignored
        }
    }

}   //  end of class CurveTolsTableModel
