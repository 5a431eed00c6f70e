/*
 * Shows the curves of a well in five columns: source well, curve name, a display checkbox, a keep
 * checkbox and the kept copy's name. setCurves loads the rows and rebuilds the selection of file
 * curves from the curves' displayed flags, falling back to the names that were selected before the
 * switch. setWell supplies the merged well that kept copies are added to and removed from. Until a
 * well is set, the keep and name columns are read-only and show no copy. Every read and write
 * resolves the row's file curve and its matching copy again, so cells follow the curve objects at
 * the time of the call.
 */
package app.ui.table;

import app.coordinator.ModulusKeys;
import app.curve.CommonCurve;
import app.curve.CurveVersion;
import app.curve.LasCurve;
import app.curve.LasFileWell;
import app.curve.MergedWell;
import app.curve.Project;
import app.curve.Well;
import app.curve.WellCurve;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.ini.IniFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public final class WellCurvesTableModel extends BaseTableModel implements ModulusKeys {

    /**
     *  Table model behavior
     */

    //  Members
    private List      selectedCurves = null;
    /**
     * Target for kept copies. While it is null, columns 3 and 4 read false and empty and refuse
     * edits.
     */
    private MergedWell   well           = null;
    /**
     * Row source; each entry is cast to WellCurve.
     */
    private List      curves         = null;

    /*
     *  Methods
     */

    public
    WellCurvesTableModel(){
        super();

        //  container for selected curve references

        this.selectedCurves = Collections.synchronizedList(new ArrayList());

        //  construct named columns
        this.columnNames = new String[]{
            LasUtils.translate("t12_TblCol_Well")     , 
            LasUtils.translate("t12_TblCol_Curve")    , 
            LasUtils.translate("t12_TblCol_Display")  , 
            LasUtils.translate("t12_TblCol_Keep")     , 
            LasUtils.translate("t12_TblCol_Name")
        };
    }

    /*
     *  Contract
     */

    public final int getViewCount(){
        // Number of file curves currently selected for display.
        return this.selectedCurves==null ? 0 : this.selectedCurves.size();
    }

    public final List getSelectedCurves(){
        return this.selectedCurves;
    }

    public final MergedWell getWell(){
        return this.well;
    }

    public final boolean setWell(
        final MergedWell well ) 
    {
        boolean modelChanged = false;

        // Identity comparison: setting the same well again fires nothing and returns false.
        if (well != this.well){

            this.well = well;

            //  rebuild view

            this.fireTableDataChanged();

            modelChanged = true;
        }

        return modelChanged;
    }

    public final boolean setCurves(
        final List curves )
    {  
        boolean modelChanged = false;

        // Uses the same identity rule as setWell; any different list, including null, clears and
        // rebuilds the selection.
        if (curves != this.curves) {
            //  remove selected curves, remembering their names

            Set tempHistory = this.selectedCurves==null || this.selectedCurves.isEmpty() ? null :
                (Set)((List<LasCurve>)this.selectedCurves).stream().filter( lCurve -> 

                lCurve == null || lCurve.getWellCurve()==null || lCurve.getWellCurve().getName()==null ? false : true

                ).map(lCurve -> lCurve.getWellCurve().getName()).collect(Collectors.toCollection( HashSet::new ));

            // The names of the previous selection are captured first so the fallback below can
            // restore it. Null entries and curves without a name are skipped.
            this.selectedCurves.clear();

            //  store list for this well and file
        
            this.curves = curves;

            if (this.curves!=null && !this.curves.isEmpty()) {
                for (final Iterator iterator=this.curves.iterator(); iterator.hasNext();) {
                    final WellCurve wellCurve = (WellCurve)iterator.next();
                    final Well homeWell;

                    //  only displayed curves of a LasFileWell
                    //  are looked up and selected

                    LasCurve fileCurve;
                    // A row is selected only when its curve is flagged as displayed, belongs to a
                    // LasFileWell and that file has a curve of the same name. The file curve, not
                    // the row, goes into the selection.
                    if (wellCurve.isDisplayed()
                        && (homeWell = wellCurve.getParent()) instanceof LasFileWell
                        && (fileCurve = wellCurve.findCurve(
                                (LasFileWell)homeWell,
                                wellCurve.getName())) != null )
                    {
                        this.selectedCurves.add(fileCurve);
                    }
                }
            }

            // The fallback runs only when no row was flagged as displayed and an earlier selection
            // existed. For example, if GR was shown for one file and another file's curves have no
            // displayed flags, that file's GR is selected. The displayed flags are not changed
            // here.
            if (    (this.selectedCurves == null || this.selectedCurves.isEmpty())
                 && this.curves!=null && !this.curves.isEmpty() && tempHistory!=null ) 
            {
                /*
                 * no displayed curves found:
                 * restore the selection by the remembered names
                 */
                WellCurve wCurve;
                Well homeWell;
                for (final Iterator iterator=this.curves.iterator(); iterator.hasNext();) {
                    LasCurve lCurve = null;
                    if (    tempHistory.contains((wCurve = (WellCurve)iterator.next()).getName())
                         && (homeWell = wCurve.getParent()) instanceof LasFileWell
                         && (lCurve = wCurve.findCurve((LasFileWell)homeWell, wCurve.getName())) != null )
                    {
                        this.selectedCurves.add(lCurve);
                    }
                }
            }

            this.fireTableDataChanged();

            modelChanged = true;
        }

        return modelChanged;
    }

    /**
     * The bounds check goes through getRowCount, which is zero for a null list, so any row then
     * returns null.
     */
    public final WellCurve getCurve(
        final int row ) 
    {
        if (    row >= 0 
            && row < this.getRowCount() ){

            return (WellCurve)this.curves.get(row);
        }

        return null;
    }

    /**
     * Scans column 3 for a row whose keep state equals the argument: true asks whether any copy
     * exists, false whether some row has none. Rows with a null entry give null and are skipped.
     */
    public final boolean hasKept(
        final boolean containDuplicate)
    {
        //  is at least one curve in the requested "kept" state?

        final int rows = this.getRowCount();
        boolean hasItem = false;

        if (rows > 0) {
            Object value;

            for (int row = 0; row < rows; row++) {
                if ((value = this.getValueAt(row, 3)) instanceof Boolean) {
                    if ((boolean)value == containDuplicate) {
                        hasItem = true;
                        break;
                    }
                }
            }
        }

        return hasItem;
    }


    //  Model behavior
    
    @Override
    public final int getColumnCount(){
        return 5;
    }

    @Override
    public final Class getColumnClass(
        final int column )
    {
        // Columns 2 and 3 render as checkboxes.
        return column==2 || column==3 ? Boolean.class : String.class;
    }

    @Override
    public final int getRowCount(){
        return this.curves == null ? 0 : this.curves.size();
    }

    /**
     * The display column is editable whenever the model is enabled; the keep and name columns also
     * need a well to be set.
     */
    @Override
    public final boolean isCellEditable(
        final int row, 
        final int column)
    {
        /*
         *  return editing rights 
         *  according to case demand
         */
        if (    this.isEnabled() 
            && (column == 2
                || (this.well != null && (column == 3 || column == 4)) ) ){

            return true;
        }

        return false;
    }

    @Override
    public final Object getValueAt(
        final int  row,
        final int  column )
    {
        try {
            if (    this.curves == null
                 || row < 0 || row >= this.getRowCount()
                 || column < 0 || column >= this.getColumnCount() )
            {
                return null;
            }

            //  get curve value

            final WellCurve milkedCurve = (WellCurve)this.curves.get(row);

            final Well parent;
            final LasFileWell logWell;
            final LasCurve fileCurve;
            final WellCurve matchingCurve;

            parent = milkedCurve == null ? null : milkedCurve.getParent();

            if (milkedCurve == null) {
                return null;
            }
            else if (parent instanceof LasFileWell) {
                logWell = (LasFileWell)parent;
                fileCurve = milkedCurve.findCurve(logWell, milkedCurve.getName());

                // The copy is looked up only when a merged well is set, so without one columns 3
                // and 4 read false and an empty name.
                matchingCurve = this.well==null ? null : milkedCurve.findMatchingCurve();
            }
            else {
                logWell = null;
                fileCurve = null;
                matchingCurve = null;
            }

            /*
             *  dispatch return by column demand
             */
            if (column == 0) {
                // Column 0 falls back from the file name to the parent's display name, and then to
                // an empty string when there is no parent.
                return logWell==null ? parent==null ? "" : parent.getDisplayName() : logWell.getFileDisplayName();
            }
            else if (column == 1) {
                return milkedCurve.getName();
            }
            else if (column == 2) {
                // Rows outside a LasFileWell have a null file curve and read unchecked, because
                // every add to the selection list passes a non-null file curve.
                return this.selectedCurves.contains(fileCurve) ? Boolean.TRUE : Boolean.FALSE;
            }
            else if (column == 3) {
                return matchingCurve!=null ? Boolean.TRUE : Boolean.FALSE;
            }
            else if (column == 4) {
                return matchingCurve!=null ? matchingCurve.getName() : "";
            }
        }
        catch (final Exception e){
            AppLog.logException("_YT.o0UAg4hq7b6m&<^rIRA#k EU81*GK;\\-", e);
        }

        return null;
    }

    @Override
    public final void setValueAt(
        final Object  value,
        final int     row,
        final int     column )
    {
        try {
            // Display edits work without a well, but keep and rename edits need one; columns
            // outside 2 to 4 are ignored.
            if (    this.curves != null
                 && (this.well != null || column == 2)
                 && row >= 0 && row < this.getRowCount()
                 && 2 <= column && column <= 4 )
            {
                //  set selection box values

                final WellCurve milkedCurve = (WellCurve)this.curves.get(row);

                final Well parent;
                final LasCurve fileCurve;
                final WellCurve matchingCurve;

                parent = milkedCurve == null ? null : milkedCurve.getParent();

                // Curves without a parent are ignored. Curves whose parent is not a LasFileWell
                // get no file curve, so none of the branches below runs for them.
                if (milkedCurve == null || parent == null) {
                    return;
                }
                else if (parent instanceof LasFileWell) {
                    fileCurve = milkedCurve.findCurve((LasFileWell)parent, milkedCurve.getName());
                    matchingCurve = this.well==null ? null : milkedCurve.findMatchingCurve();
                }
                else {
                    fileCurve = null;
                    matchingCurve = null;
                }

                if (fileCurve != null) { 
                    if (column == 2) {
                        final boolean isChecked;
                        //  manage inputData 
                        if ((isChecked = IniFile.toBoolean(value)) != this.selectedCurves.contains(fileCurve)) {
                            //  new state or reselection
                            milkedCurve.setDisplayed(isChecked);

                            // The curve's displayed flag is updated together with the selection,
                            // so a later setCurves with a new list selects the same curves again.
                            if (isChecked) {
                                this.selectedCurves.add(fileCurve);
                            }
                            else {
                                this.selectedCurves.remove(fileCurve);
                            }

                            this.fireTableCellUpdated(row, column);
                        }
                    }
                    else if (column == 3) {
                        // Checking creates a copy only when none exists, and unchecking removes
                        // one only when one is present; repeating the current value does nothing
                        // and fires no update.
                        final boolean isChecked;
                        if ((isChecked = IniFile.toBoolean(value)) 
                                && (matchingCurve==null) )
                        {
                            //  create "kept" duplicate
                            this.well.addCurveCopy(milkedCurve);

                            // Column 4 shows the copy's name, so both cells are refreshed.
                            this.fireTableCellUpdated(row, column);
                            this.fireTableCellUpdated(row, column+1);
                        }
                        else if (!isChecked && matchingCurve!=null) 
                        {   //  remove "kept" duplicate
                            // The copy is removed from the merged well, then from its common curve
                            // when resolveCommonCurve(false) finds one, and then through the
                            // project's removeWellCurve.
                            this.well.removeCurve(matchingCurve);

                            final CommonCurve parentCurve;
                            if ((parentCurve = matchingCurve.resolveCommonCurve(false)) != null){
                                parentCurve.removeCurve(matchingCurve);
                            }

                            Project.getInstance().removeWellCurve(matchingCurve);

                            this.fireTableCellUpdated(row, column);
                            this.fireTableCellUpdated(row, column+1);  
                        }
                    }
                    else if (column == 4) {
                        //  duplicate is to be renamed

                        String newName = value==null ? milkedCurve.getName() : value.toString().trim();
                        // The name comparison ignores case, so changing only the case counts as no
                        // change. A null value falls back to the row's own name.
                        if (newName.equalsIgnoreCase(matchingCurve.getName())) {
                            return;
                        }
                        else if (!this.well.hasCurveNamed(newName)) {
                            // After the rename, the copy is added to the common curve resolved
                            // with argument true for its new name. An "{Input}" version that is a
                            // LAS curve is renamed as well.
                            matchingCurve.setName(newName);
                            matchingCurve.resolveCommonCurve(true).addCurve(matchingCurve);
                            final CurveVersion inputCurve;
                            if ((inputCurve = matchingCurve.getCurve("{Input}")) instanceof LasCurve) {
                                ((LasCurve)inputCurve).applyRename(newName);
                            }

                            this.fireTableCellUpdated(row, column);
                        }
                        else {
                            // A name already used in the well is refused with an error message,
                            // and the copy keeps its old name.
                            AppLog.sendError(new StringBuilder(
                                "Curve ")           .append(newName)
                                .append(" is already defined in well ")         
                                .append(this.well.getDisplayName()).append(";\n")
                                .append("Curve ")   .append(matchingCurve.getName())
                                .append(" was not renamed.").toString());
                        }
                    }
                }
            }
        }
        catch (final Exception e){
            // Any failure during an edit is logged and the edit is dropped; update events that
            // were already fired stay sent.
            AppLog.logException("GA<uWw=)O{PY~J}Um$FZ1:)jSM-= xq/3#Dt", e);
        }
    }

}   //  end of class WellCurvesTableModel
