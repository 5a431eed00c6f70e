package app.curve;

import app.curve2.AppLog;
import app.curve2.CurveUtils;
import app.curve2.LasUtils;
import app.curve2.LithologyTable;
import app.ini.IniFile;
import app.memory.MathUtil;
import app.model.GraphMarker;
import app.model.LabelStyle;
import app.model.ScaleSettings;
import markup.parse.XmlNode;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 *  This class is the solver model.
 *  
 *  It processes and stores all data by rows (curves) and columns (substances),
 *  as well as all the matrices generated when the model runs.
 */
public final class CoefficientModel extends NamedObject {
    
    
    /**
     * Matrix of maximum values.
     */
    private ValueGrid maximumMatrix = null;
    /**
     * Matrix of minimum values.
     */
    private ValueGrid minimumMatrix = null;
    /**
     * Matrix of the number of steps.
     */
    private IntTable stepsMatrix = null;
    /**
     * Matrix of link usage.
     */
    private BooleanGrid linkUseMatrix = null;
    /**
     * Matrix of link row part.
     */
    private GridData linkRowMatrix = null;
    /**
     * Matrix of link column part.
     */
    private GridData linkColumnMatrix = null;
    /**
     * Matrix of link factor.
     */
    private ValueGrid linkFactorMatrix = null;
    
    /**
     * Number of rows or curves included in the solver model.
     */
    private int rowCount = 0;
    /**
     * Number of columns or substances included in the solver model.
     */
    private int columnCount = 0;
    /**
     * List of markers defining curves used in the model.
     */
    private List rows = null;
    /**
     * List of labels defining substances used in the model.
     */
    private List columns = null;
    /**
     * List of names only of curves used in the model.
     */
    private List curveNameList = null;
    /**
     * List of names only of substances used in the model.
     */
    private List substanceNameList = null;
    /**
     * Collection of all matrices associated with the model.
     */
    private List matrices = null;
    
    /**
     * List of solution matrices.
     */
    private List coefficientMatrices = null;
    /**
     * This holds the static values of the model.
     */
    private ComponentTable staticMatrix = null;

    public CoefficientModel(String n, int nrow, int ncol) {
        this.setName(n);
        this.maximumMatrix = new ValueGrid(nrow, ncol);
        this.minimumMatrix = new ValueGrid(nrow, ncol);
        this.stepsMatrix = new IntTable(nrow, ncol);
        this.linkUseMatrix = new BooleanGrid(nrow, ncol);
        this.linkRowMatrix = new GridData(nrow, ncol);
        this.linkColumnMatrix = new GridData(nrow, ncol);
        this.linkFactorMatrix = new ValueGrid(nrow, ncol);
        this.matrices = Collections.synchronizedList(new ArrayList());
        this.matrices.add(this.maximumMatrix);
        this.matrices.add(this.minimumMatrix);
        this.matrices.add(this.stepsMatrix);
        this.matrices.add(this.linkUseMatrix);
        this.matrices.add(this.linkRowMatrix);
        this.matrices.add(this.linkColumnMatrix);
        this.matrices.add(this.linkFactorMatrix);
        this.setRowCount(nrow);
        this.setColumnCount(ncol);
    }
    
    /**
     * Reset to empty.
     */
    private void reset() {
        if (this.rows != null) {
            this.rows.clear();
        }
        if (this.columns != null) {
            this.columns.clear();
        }
        if (this.coefficientMatrices != null) {
            this.coefficientMatrices.clear();
        }
        if (this.matrices != null) {
            for (int i = 0; i < this.matrices.size(); i++) {
                ((Track) this.matrices.get(i)).reset();
            }
            this.matrices.clear();
        }
        this.matrices.add(this.maximumMatrix);
        this.matrices.add(this.minimumMatrix);
        this.matrices.add(this.stepsMatrix);
        this.matrices.add(this.linkUseMatrix);
        this.matrices.add(this.linkRowMatrix);
        this.matrices.add(this.linkColumnMatrix);
        this.matrices.add(this.linkFactorMatrix);
        if (this.staticMatrix != null) {
            this.staticMatrix.clear();
        }
        this.setRowCount(0);
        this.setColumnCount(0);
    }

    /**
     * @return the rowCount
     */
    public final int getRowCount() {
        return rowCount;
    }

    /**
     * Sets row count.
     *
     * @param nrow The new row count.
     *
     * @return The new row count.
     */
    public final int setRowCount(int nrow) {
        nrow = Math.max(0, nrow);
        nrow = Math.min(nrow, 200);

        if (nrow != this.rowCount) {
            if (nrow > 0 && this.rows == null) {
                this.rows = Collections.synchronizedList(new ArrayList());
            }
            if (nrow > this.rowCount) {
                int count = nrow - this.rows.size();
                for (int i = 0; i < count; i++) {
                    this.rows.add(new GraphMarker());
                }
            }
            if (this.matrices != null) {
                for (int i = 0; i < this.matrices.size(); i++) {
                    ((Track) this.matrices.get(i)).getValueAt(nrow);
                }
            }
            this.rowCount = nrow;
        }
        return this.rowCount;
    }

    /**
     * @return the Column Count.
     */
    public final int getColumnCount() {
        return columnCount;
    }

    /**
     * Sets column count.
     *
     * @param ncol The new column count.
     *
     * @return The new column count.
     */
    public final int setColumnCount(int ncol) {
        ncol = Math.max(0, ncol);
        ncol = Math.min(ncol, 200);

        if (ncol != this.columnCount) {
            if (ncol > 0 && this.columns == null) {
                this.columns = Collections.synchronizedList(new ArrayList());
            }
            if (ncol > this.columnCount) {
                int count = ncol - this.columns.size();
                for (int i = 0; i < count; i++) {
                    this.columns.add(new LabelStyle());
                }
            }
            if (this.matrices != null) {
                for (int i = 0; i < this.matrices.size(); i++) {
                    ((Track) this.matrices.get(i)).getOffsetAt(ncol);
                }
            }
            if (this.staticMatrix != null) {
                this.staticMatrix.getOffsetAt(ncol);
            }
            this.columnCount = ncol;
        }
        return this.columnCount;
    }

    /**
     * Getting the static matrix.
     *
     * @param create true or false.
     *
     * @return the static matrix definition component.
     */
    public final ComponentTable getStaticMatrix(boolean create) {
        if (create && this.staticMatrix == null) {
            this.staticMatrix = new ComponentTable(this, this.getName() + "_Static");
            this.staticMatrix.getOffsetAt(this.columnCount);
        }
        return this.staticMatrix;
    }

    public final int getCoefficientMatrixCount() {
        if (this.coefficientMatrices == null) {
            return 0;
        } else {
            return this.coefficientMatrices.size();
        }
    }

    public final List getCoefficientMatrices() {
        return this.coefficientMatrices;
    }
    
    /**
     *  Checks coefficient matrix name in use.
     * @param name The name of the coefficient.
     * @return True or false.
     */
    
    public final boolean hasCoefficientMatrix(String name) {
        
        if (this.findCoefficientMatrix(name) != null) {
            return true;
        }
        return false;
    }
    
    public final CurveData findCoefficientMatrix(String name) {
        if (this.coefficientMatrices != null && !this.coefficientMatrices.isEmpty()) {
            if (LasUtils.hasText(name)) {
                for (int i = 0; i < this.coefficientMatrices.size(); i++) {
                    CurveData m = (CurveData) this.coefficientMatrices.get(i);
                    if (name.equalsIgnoreCase(m.getLabel())) {
                        return m;
                    }
                }
            }
        }
        return null;
    }

    public final CurveData addCoefficientMatrix(String name) {
        CurveData result = null;
        if (LasUtils.hasText(name)) {
            result = this.findCoefficientMatrix(name);
            if (result == null) {
                result = new CurveData(this, name);
                this.matrices.add(result);

                if (this.coefficientMatrices == null) {
                    this.coefficientMatrices = Collections.synchronizedList(new ArrayList());
                }
                this.coefficientMatrices.add(result);
            }
        }
        return result;
    }
    
      /**
     * To apply the import namelist.
     * 
     * @param names The importing name list to be applied.
     * @return true or false.
     */
    public final boolean applyFromList(List names) {
        return this.transferItems(names, this.coefficientMatrices, false);
    }

    /**
     * To get value
     *
     * @param currentRow The current row available.
     * @param currentColumn The current column available.
     */
    public final double getValueByIndex(int currentRow, int currentColumn) {
        double v = Double.NaN;

        int[] rowIndex = this.getIncludedRowIndices();
        int[] columnIndex = this.getIncludedColumnIndices();

        if (currentRow >= 0 && rowIndex != null && 0 < rowIndex.length && currentRow < rowIndex.length
            && currentColumn >= 0 && columnIndex != null && 0 < columnIndex.length && currentColumn < columnIndex.length) {
            v = this.getRange(rowIndex[currentRow], columnIndex[currentColumn]);
        }

        return v;
    }

    /**
     * Getting the range.
     *
     * @param row The row available.
     * @param column The column available.
     */
    public final double getRange(int row, int column) {
        double max = this.getMaximum(row, column);
        double min = this.getMinimum(row, column);
        int steps = this.getSteps(row, column);

        if (LasUtils.isFiniteValue(max) && LasUtils.isFiniteValue(min)) {
            if (steps < 2) {
                return 0.0f;
            } else {
                return Math.abs(max - min);
            }
        } else {
            return Double.NaN;
        }
    }

    public final double getMaximum(int row, int column) {
        return this.maximumMatrix.getValue(row, column);
    }

    private void setMaximum(int row, int column, double vMaxim) {
        this.maximumMatrix.setValue(row, column, vMaxim);
    }

    public final double getMinimum(int row, int column) {
        return this.minimumMatrix.getValue(row, column);
    }

    private void setMinimum(int row, int column, double vMin) {
        this.minimumMatrix.setValue(row, column, vMin);
    }

    private int getSteps(int row, int column) {
        return this.stepsMatrix.get(row, column);
    }

    private void setSteps(int row, int column, int vStep) {
        this.stepsMatrix.set(row, column, vStep);
    }

    public final boolean isLinkUsed(int row, int column) {
        return this.linkUseMatrix.getCell(row, column);
    }

    private void setLinkUsed(int row, int column, boolean vLogLink) {
        this.linkUseMatrix.setCell(row, column, vLogLink);
    }

    public final String getLinkRow(int row, int column) {
        return this.linkRowMatrix.getString(row, column);
    }

    private void setLinkRow(int row, int column, String vLogRow) {
        this.linkRowMatrix.setString(row, column, vLogRow);
    }

    public final String getLinkColumn(int row, int column) {
        return this.linkColumnMatrix.getString(row, column);
    }

    private void setLinkColumn(int row, int column, String vLogCol) {
        this.linkColumnMatrix.setString(row, column, vLogCol);
    }

    public final double getLinkFactor(int row, int column) {
        return this.linkFactorMatrix.getValue(row, column);
    }

    private void setLinkFactor(int row, int column, double vOffset) {
        this.linkFactorMatrix.setValue(row, column, vOffset);
    }

    private double getCoefficientValue(String name, int row, int column) {
        double result = Double.NaN;
        CurveData matrix = this.findCoefficientMatrix(name);
        if (matrix != null) {
            result = matrix.getValue(row, column);
        }
        return result;
    }

    public final void setCoefficientValue(String name, int row, int column, double value) {
        CurveData matrix = this.findCoefficientMatrix(name);
        if (matrix != null) {
            matrix.setValue(row, column, value);
        }
    }

    public final double[][] getCoefficientArray(String name) {
        double[][] result = null;
        CurveData matrix = this.findCoefficientMatrix(name);
        if (matrix != null) {
            result = matrix.toArray();
        }
        return result;
    }
    
     /**
     * Fit method for each row.
     *
     * @param currentRow The current row chosen.
     * @param renew Renewal activated.
     * @param vPorosity The current average porosity Fitted if possible.
     * @param vWaterSat The current average water saturation Fitted if possible.
     *
     * @return true or false.
     */
    public final boolean fitRow(int currentRow, boolean renew, double vPorosity, double vWaterSat) {
        boolean b1 = false;
        GraphMarker vRow = this.getRow(currentRow);
        if (vRow != null) { //If the row exists then fit each cell.
            for (int i = 0; i < this.columnCount; i++) {
                b1 = b1 | this.fitCell(currentRow, i, renew, vPorosity, vWaterSat);
            }
        }
        return b1;
    }

    /**
     * 
     * @param name The name of fitted row.
     * @param currentRow The current row used for fitting.
     * @param renew Renewal activated.
     * @param vPorosity The current average porosity Fitted if possible.
     * @param vWaterSat The current average water saturation Fitted if possible.
     * @return true or false.
     */
    public final boolean fitRowFor(String name, int currentRow, boolean renew, double vPorosity, double vWaterSat) {
        boolean b1 = false;
        GraphMarker vRow = this.getRow(currentRow);
        if (vRow != null) { //If the row exists then fit each cell.
            for (int i = 0; i < this.columnCount; i++) {
                b1 = b1 | this.fitCellFor(name, currentRow, i, renew, vPorosity, vWaterSat);
            }
        }
        return b1;
    }

    /**
     * Fits cell - data grid.
     *
     * @param currentRow The current row to use.
     * @param currentColumn The current column to use.
     * @param renew Renews cell.
     * @param vPorosity The current average porosity Fitted if possible.
     * @param vWaterSat The current average water saturation Fitted if possible.
     * @return Fitted if possible true or false .
     */
    public final boolean fitCell(int currentRow, int currentColumn, boolean renew, double vPorosity, double vWaterSat) {

        double[] range = null;
        boolean b = false;
        GraphMarker gMark = this.getRow(currentRow);
        LabelStyle mineralLabel = this.getColumn(currentColumn);

        if (gMark != null && mineralLabel != null) { //Then begin fitting, if current running cell is not empty.
            String fromNameGraphMark = gMark.label;
            String fromNameMineralLabel = mineralLabel.text;
            range = computeCurveValues(fromNameMineralLabel, fromNameGraphMark, vPorosity, vWaterSat);

            if (range != null && range.length > 2) {
                double max = this.getMaximum(currentRow, currentColumn);
                if (renew || (!LasUtils.isFiniteValue(max))) { //If renewed or max is not finite
                    if (!LasUtils.doublesEqual(max, range[2])) {
                        b = !LasUtils.doublesEqual(max, range[2]);
                        this.setMaximum(currentRow, currentColumn, range[2]); //Set max to current range.
                    }
                }
                double min = this.getMinimum(currentRow, currentColumn);
                if (renew || (!LasUtils.isFiniteValue(min))) { //If renewed or min is not finite
                    if (!LasUtils.doublesEqual(min, range[0])) {
                        b = !LasUtils.doublesEqual(min, range[0]);
                        this.setMinimum(currentRow, currentColumn, range[0]); //Set min, to current range.
                    }
                }
            }
            if (this.getMaximum(currentRow, currentColumn) > this.getMinimum(currentRow, currentColumn) + ULP_TOLERANCE) {
                //If maximum is greater than minimum+ tolerance have max and min as valid values
                //and steps as valid
                if (this.getSteps(currentRow, currentColumn) < 2) {
                    this.setSteps(currentRow, currentColumn, 1024);
                    b = true;
                }
            } else if (this.getSteps(currentRow, currentColumn) > 1) {
                this.setSteps(currentRow, currentColumn, 1);
                b = true;
            }
        } //Ends fitting.
        return b;
    }

    /**
     * All fit.
     *
     * @param name name of interval to fit.
     * @param currentRow current row being fitted.
     * @param currentColumn current column being fitted.
     * @param renew new entries of max and min.
     * @param vPorosity The current average porosity Fitted if possible.
     * @param vWaterSat The current average water saturation Fitted if possible.
     * @return true if the coefficient value changed.
     *
     */
    public final boolean fitCellFor(String name, int currentRow, int currentColumn, boolean renew, double vPorosity, double vWaterSat) {

        boolean b = false;
        GraphMarker gMark = this.getRow(currentRow);
        LabelStyle mineralLabel = this.getColumn(currentColumn);
        if (gMark != null && mineralLabel != null && this.hasCoefficientMatrix(name)) {
            String fitName = gMark.label;
            String mineralName = mineralLabel.text;
            double[] rockProp = computeCurveValues(mineralName, fitName, vPorosity, vWaterSat);
            double value = this.getCoefficientValue(name, currentRow, currentColumn);
            double max = this.getMaximum(currentRow, currentColumn);
            double min = this.getMinimum(currentRow, currentColumn);
            double v = Double.NaN;
            if (!LasUtils.isFiniteValue(v) && rockProp != null && rockProp.length > 2) {
                if (renew || (!LasUtils.isFiniteValue(value))) {
                    v = rockProp[1]; //Initial or mid range is picked.
                }
            }
            if (!LasUtils.isFiniteValue(v) && rockProp != null && rockProp.length > 0) {
                if (renew || (!LasUtils.isFiniteValue(value))) {
                    v = MathUtil.meanOf(rockProp);
                }
            }
            if (!LasUtils.isFiniteValue(v) && !LasUtils.isFiniteValue(value)) {
                v = MathUtil.meanOf(new double[]{min, max});
                //Average is used when none is initial
            }
            if (LasUtils.isFiniteValue(v)) {
                if (LasUtils.isFiniteValue(max)) {
                    v = Math.min(v, max);
                }
                if (LasUtils.isFiniteValue(min)) {
                    v = Math.max(min, v);
                }
                b = !LasUtils.doublesEqual(value, v);
                this.setCoefficientValue(name, currentRow, currentColumn, v);

            }//Ends fitting.
        }
        return b;
    }
    
    protected final double computeFitValue(String name, String curve, double vPor, double vSat) {
        double[] rock = CoefficientModel.computeCurveValues(name, curve, vPor, vSat);
        return LasUtils.meanOf(rock);
    }

    private static double[] computeCurveValues(String name, String curve, double vPorosity, double vWaterSat) {
        double[] rock = null;   //Returned values as tuple of min, initial and max.
        if (!LasUtils.isEmpty(name) && !LasUtils.isEmpty(curve)) {
            if (LithologyTable.isKnownLithology(name)) {
                String mnemonic = CurveUtils.findMnemonic(curve, vPorosity, vWaterSat);
                double[] range = CurveUtils.rangeFor(mnemonic); //Returned Limits as couple, respectively min and max.
                double[] units = CurveUtils.unitFactorsFor(mnemonic);
                double best_factor = 1.0;
                if (MathUtil.allFinite(range) && MathUtil.allFinite(units)) {
                    best_factor = CurveUtils.bestFactor(vPorosity, vWaterSat, range[0], range[1], units);
                }
                if (!MathUtil.isFiniteValue(best_factor)) {
                    best_factor = 1.0;
                }
                rock = LithologyTable.getRockProperties(name, curve);
                //Returned value for rock properties: minimum, preferred, maximum.
                String tokens[];
                if (rock == null || rock.length <= 2) {
                    CommonCurve gc = (CommonCurve) Project.getInstance().getCommonCurve(curve, false);
                    if (gc != null) {
                        String aliases = gc.getAliasedNames();
                        if (LasUtils.hasText(aliases)) {
                            tokens = aliases.split("\\s+"); //Get the curve aliases.
                            if (tokens != null && tokens.length > 0) {
                                for (String s : tokens) {
                                    if (LasUtils.hasText(s)) {
                                        rock = LithologyTable.getRockProperties(name, s);
                                    }
                                    if (rock != null && rock.length > 2) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                if (rock == null || rock.length <= 2) {
                    CommonCurve gc = (CommonCurve) Project.getInstance().getCommonCurve(curve, false);
                    String hint = curve;
                    int ref = 0;
                    while (LasUtils.hasText(hint) && (rock == null || rock.length <= 2) && ++ref < 10) {
                        gc = (CommonCurve) Project.getInstance().getCommonCurve(hint, false);
                        if (gc != null) {
                            CommonCurve parent = gc.getAliasParent();
                            if (parent != null) {
                                hint = parent.getName();
                                rock = LithologyTable.getRockProperties(name, hint);
                            } else {
                                hint = null;
                            }
                        } else {
                            hint = null;
                        }
                    }
                }

                if (Math.abs(best_factor - 1.0) > 1.0E-7 && rock != null && rock.length > 2) {
                    rock = new double[]{best_factor * rock[0], best_factor * rock[1], best_factor * rock[2]};
                }
            }
        }
        return rock;
    }


    /**
     * @return the count of included Rows.
     */
    public final int countIncludedRows() {
        int icount = 0;
        if (this.rowCount > 0) {
            GraphMarker currentRow;
            for (int i = 0; i < this.rowCount; i++) {
                currentRow = this.getRow(i);
                if (currentRow != null && currentRow.visible) {
                    icount++;
                }
            }
        }
        return icount;
    }

    /**
     *
     * @return the count of Included Columns.
     */
    public final int countIncludedColumns() {
        int icount = 0;
        if (this.columnCount > 0) {
            LabelStyle currentColumn;
            for (int i = 0; i < this.columnCount; i++) {
                currentColumn = this.getColumn(i);
                if (currentColumn != null && currentColumn.drawBorder) {
                    icount++;
                }
            }
        }
        return icount;
    }

    /**
     *
     * @return an integer array of of Indices of rows selected as included.
     */
    public final int[] getIncludedRowIndices() {
        if (this.rowCount > 0) {
            ArrayList ilist = new ArrayList();
            GraphMarker currentRow;
            for (int i = 0; i < this.rowCount; i++) {
                currentRow = this.getRow(i);
                if (currentRow != null && currentRow.visible) {
                    ilist.add(Integer.valueOf(i));
                }
            }
            if (ilist.size() > 0) {
                int[] iarray; //Build integer array from generated indices list.
                iarray = new int[ilist.size()];
                for (int i = 0; i < iarray.length; i++) {
                    iarray[i] = ((Integer) ilist.get(i)).intValue();
                }
                return iarray;
            }
        }
        return null;
    }

    /**
     *
     * @return an integer array of of Indices of columns selected as included.
     */
    public final int[] getIncludedColumnIndices() {
        if (this.columnCount > 0) {
            ArrayList ilist = new ArrayList();
            LabelStyle currentColumn;
            for (int i = 0; i < this.columnCount; i++) {
                currentColumn = this.getColumn(i);
                if (currentColumn != null && currentColumn.drawBorder) { //If column is included, add its index.
                    ilist.add(Integer.valueOf(i));
                }
            }
            if (ilist.size() > 0) { //If list at least has one value then add to integer array.
                int[] iarray;
                iarray = new int[ilist.size()];
                for (int i = 0; i < iarray.length; i++) {
                    iarray[i] = ((Integer) ilist.get(i)).intValue();
                }
                return iarray;
            }
        }
        return null;
    }

    /**
     * @return a string array of of names of rows (markers)  selected as included.
     */
    public final String[] getIncludedRowNames() {
        if (this.rowCount > 0) {
            ArrayList vlist = new ArrayList();
            GraphMarker currentRow;
            for (int i = 0; i < this.rowCount; i++) {
                currentRow = this.getRow(i);
                if (currentRow != null && currentRow.visible) {
                    vlist.add("" + currentRow.label);
                }
            }
            return IniFile.listToArray(vlist); //Build string array from generated list. Via the IniFile formatter
        }
        return null;
    }

    /**
     * @return a string array of of names of text (columns)  selected as included.
     */
    public final String[] getIncludedColumnNames() {
        if (this.columnCount > 0) {
            ArrayList vlist = new ArrayList();
            LabelStyle currentColumn;
            for (int i = 0; i < this.columnCount; i++) {
                currentColumn = this.getColumn(i);
                if (currentColumn != null && currentColumn.drawBorder) { //If column is included, add its name.
                    vlist.add("" + currentColumn.text);
                }
            }
            return IniFile.listToArray(vlist); //Build string array from generated list.
        }
        return null;
    }

    /**
     * @return a java color array of of colors of text (columns)  selected as included.
     */
    public final Color[] getIncludedColors() {
        if (this.columnCount > 0) {
            ArrayList vlist = new ArrayList();
            LabelStyle currentColumn;
            for (int i = 0; i < this.columnCount; i++) {
                currentColumn = this.getColumn(i);
                if (currentColumn != null && currentColumn.drawBorder) {
                    vlist.add(currentColumn.fill);
                }
            }
            if (vlist.size() > 0) {
                Color[] carray = new Color[vlist.size()];
                for (int i = 0; i < carray.length; i++) {
                    carray[i] = (Color) vlist.get(i);
                }
                return carray;
            }
        }
        return null;
    }

    /**
     * @return a boolean array of of status for rows/columns  selected as included.
     */
    public final boolean[] getIncludedNonSolidFlags() {
        if (this.columnCount > 0) {
            ArrayList vlist = new ArrayList();
            LabelStyle currentColumn;
            for (int i = 0; i < this.columnCount; i++) {
                currentColumn = this.getColumn(i);
                if (currentColumn != null && currentColumn.drawBorder) {
                    vlist.add(!currentColumn.visible);
                }
            }
            if (vlist.size() > 0) {
                boolean[] barray = new boolean[vlist.size()];
                for (int i = 0; i < barray.length; i++) {
                    barray[i] = ((Boolean) vlist.get(i)).booleanValue();
                }
                return barray;
            }
        }
        return null;
    }

    /**
     * @return a boolean array of of water status for rows/columns  selected as included.
     */
    public final boolean[] getIncludedWaterFlags() {
        if (this.columnCount > 0) {
            ArrayList vlist = new ArrayList();
            LabelStyle currentColumn;
            for (int i = 0; i < this.columnCount; i++) {
                currentColumn = this.getColumn(i);
                if (currentColumn != null && currentColumn.drawBorder) {
                    vlist.add((currentColumn.bold && !currentColumn.visible)); //Is water and not solid
                }
            }
            if (vlist.size() > 0) { //Builds array from list
                boolean[] barray = new boolean[vlist.size()];
                for (int i = 0; i < barray.length; i++) {
                    barray[i] = ((Boolean) vlist.get(i)).booleanValue();
                }
                return barray;
            }
        }
        return null;
    }

    
    public final String[] getCurveNames(boolean allow, boolean sort, List aliases) {
        String[] result = collectCurveNames(allow, sort, true, aliases);
        return result;
    }

    public final String[] collectCurveNames(boolean allow, boolean sort, boolean names, List aliases) {

        ArrayList result = new ArrayList();
        GraphMarker gm;
        for (int i = 0; i < this.rowCount; i++) {
            gm = this.getRow(i);
            if (gm != null && gm.visible) {
                if (allow) { //If constants are allowed
                    if (!gm.selected) { //Row is not a constant
                        if (gm.label != null && gm.label.length() > 0) { //And label is valid
                            if (aliases == null || aliases.indexOf(gm.label) >= 0) {
                                if (result.indexOf(gm.label) < 0) {
                                    result.add(gm.label); //But not in result list then add.
                                }
                            }
                        }
                    } else { //Row is a constant.
                        if (sort || LasUtils.isFiniteValue(gm.lowerBound)) {
                            if (names) { //If using names.
                                result.add("" + gm.lowerBound); //Add constant values. Do not avoid duplicates
                            } else {
                                if (result.indexOf(gm.label) < 0) {
                                    result.add(gm.label);
                                } //Add gm label since names is not used
                            }
                        }
                    }
                } //End of allowing constants
                else { //Not allowing constants.
                    if (aliases == null || aliases.indexOf(gm.label) >= 0) { //For items with no alias list
                        if (!gm.selected) { //Only if not a constant
                            if (gm.label != null && gm.label.length() > 0) { //And label is not empty/null
                                if (result.indexOf(gm.label) < 0) { //Add only if not already present
                                    result.add(gm.label);
                                }
                            }
                        }
                    }
                }
            }
        }
        return IniFile.listToArray(result); //Organize result into array and return.
    }

    /**
     *Gets matrix of maximum values for all rows and columns.
     *
     * @return The matrix of maximum values for all rows and columns.
     */
    public final double[][] getMaximumValues() {
        return this.toDoubleArray(this.maximumMatrix);
    }

    /**
     * Gets matrix of values of the named coefficient matrix.
     *
     * @return the values of the named coefficient matrix.
     */
    public final double[][] getCoefficientValues(String name) {
        return this.toDoubleArray(this.findCoefficientMatrix(name));
    }

    /**
     * Gets matrix of minimum values for all rows and columns.
     *
     * @return The matrix of minimum values for all rows and columns.
     */
    public final double[][] getMinimumValues() {
        return this.toDoubleArray(this.minimumMatrix);
    }

    /**
     * Gets matrix of steps values for all rows and columns.
     *
     * @return The matrix of steps values for all rows and columns.
     */
    public final int[][] getStepsMatrix() {
        int[][] result = null;

        IntTable matrix = this.stepsMatrix;
        int[] rowIndex = this.getIncludedRowIndices();
        int[] columnIndex = this.getIncludedColumnIndices();

        if (matrix != null && rowIndex != null && rowIndex.length > 0
            && columnIndex != null && columnIndex.length > 0) {
            //Multiply with current index length orders.
            result = new int[rowIndex.length][columnIndex.length];
            for (int i = 0; i < rowIndex.length; i++) {
                for (int j = 0; j < columnIndex.length; j++) {
                    result[i][j] = matrix.get(rowIndex[i], columnIndex[j]);
                }
            }
        }

        return result;
    }

    private double[][] toDoubleArray(ValueGrid track) {
        double[][] result = null;

        if (track != null) {
            result = track.getValues(this.getIncludedRowIndices(), this.getIncludedColumnIndices());
        }

        return result;
    }

    /**
     * Get specified row.
     *
     * @param index The row index.
     *
     * @return The row specifications.
     */
    public final GraphMarker getRow(int index) {
        GraphMarker row;
        if (index >= 0 && index < this.rowCount) {
            if (this.rows != null) {
                if (index < this.rows.size()) { //If index is within size of the rows list
                    row = (GraphMarker) this.rows.get(index); //Return them as entries
                    return row;
                }
            }
        }
        return null;
    }
    
     /**
     * Checking whether row valid.
     *
     * @param currentRow The current row under checking.
     * @return true or false.
     */
    public final boolean isRowValid(int currentRow) {
        GraphMarker gm1 = this.getRow(currentRow);
        if (gm1 == null) {
            return false;
        } else if (!gm1.visible) {
            return true;
        } else if (!LasUtils.isFiniteValue(gm1.value)) {
            return false;
        } else if (gm1.selected) {
            return LasUtils.isFiniteValue(gm1.lowerBound);
        } else if (Project.getInstance().getCommonCurve(gm1.label, false) != null) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Getting the flag set for a row whose curve name matches an included substance name.
     *
     * @param currentRow The current row to available.
     *
     * @return true or false.
     */
    public final boolean isRowFlagged(int currentRow) {
        GraphMarker gm = this.getRow(currentRow);
        if (gm != null) {
            return gm.locked;
        } else {
            return false;
        }
    }

    public final String getRowCurveName(int index) {
        GraphMarker gm = this.getRow(index);
        if (gm != null) {
            return gm.label;
        } else {
            return null;
        }
    }

    public final boolean isRowConstant(int index) {
        GraphMarker gm = this.getRow(index);
        if (gm != null) {
            return gm.selected;
        } else {
            return false;
        }
    }

    public final double getRowTolerance(int index) {
        GraphMarker gm = this.getRow(index);
        if (gm != null) {
            return gm.value;
        } else {
            return Double.NaN;
        }
    }

    public final int getRowRelation(int index) {
        GraphMarker gm = this.getRow(index);
        if (gm != null) {
            return gm.order;
        } else {
            return 0;
        }
    }
    
     /**
     * Checks whether the row is included.
     * 
     * @param currentRow The current row available.
     * @return true or false.
     */
    public final boolean isRowIncluded(int currentRow) {
        GraphMarker gm = this.getRow(currentRow);
        if (gm != null) {
            return gm.visible;
        } else {
            return false;
        }
    }

    private void setRowCurveName(int index, String labelName) {
        GraphMarker gm = this.getRow(index);
        if (gm != null) {
            gm.label = labelName;
        }
    }

    private void setRowConstant(int index, boolean isooo) {
        GraphMarker gm = this.getRow(index);
        if (gm != null) {
            gm.selected = isooo;
        }
    }

    private void setRowConstantValue(int index, double vConst) {
        GraphMarker gm = this.getRow(index);
        if (gm != null) {
            gm.lowerBound = vConst;
        }
    }

    private void setRowTolerance(int index, double vErrorCurve) {
        GraphMarker gm = this.getRow(index);
        if (gm != null) {
            gm.value = vErrorCurve;
        }
    }

    private void setRowRelation(int index, int vRel) {
        GraphMarker gm = this.getRow(index);
        if (gm != null) {
            gm.order = vRel;
        }
    }

    private void setRowIncluded(int index, boolean include) {
        GraphMarker gm = this.getRow(index);
        if (gm != null) {
            gm.visible = include;
        }
    }

    /**
     * Get specified Column.
     *
     * @param index The column index.
     *
     * @return The column specifications.
     */
    public final LabelStyle getColumn(int index) {
        Object column; //Return currently selected column
        
        if (index >= 0 && index < this.columnCount) {
            if (this.columns != null) {
                column = this.columns.get(index);
                if (column instanceof LabelStyle) {
                    return (LabelStyle) column;
                }
            }
        }
        return null;
    }
    
     /**
     * Checking whether Column is valid.
     *
     * @param currentColumn The current column under check.
     * @return true or false.
     */
    public final boolean isColumnValid(int currentColumn) {
        LabelStyle gc1 = this.getColumn(currentColumn);
        if (gc1 == null) {
            return false;
        } else if (!gc1.drawBorder) {
            return true;
        } else if (!LasUtils.hasText(gc1.text)) {
            return false;
        } else if (gc1.fill == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Get flag.
     *
     * @param currentColumn The current column for flag to get.
     *
     * @return true or false.
     */
    public final boolean isColumnFlagged(int currentColumn) {
        LabelStyle gm = this.getColumn(currentColumn);
        if (gm != null) {
            return gm.italic;
        } else {
            return false;
        }
    }

    public final String getColumnSubstance(int index) {
        LabelStyle gc = this.getColumn(index);
        if (gc != null) {
            return gc.text;
        } else {
            return null;
        }
    }

    public final Color getColumnColor(int index) {
        LabelStyle gc = this.getColumn(index);
        if (gc != null) {
            return gc.fill;
        } else {
            return null;
        }
    }

    public final boolean isColumnSolid(int index) {
        LabelStyle gc = this.getColumn(index);
        if (gc != null) {
            return gc.visible;
        } else {
            return true;
        }
    }

    public final boolean isColumnIncluded(int index) {
        LabelStyle gc = this.getColumn(index);
        if (gc != null) {
            return gc.drawBorder;
        } else {
            return false;
        }
    }

    private void setColumnSubstance(int index, String labelText) {
        LabelStyle gc = this.getColumn(index);
        if (gc != null) {
            gc.text = labelText;
        }
    }

    private void setColumnColor(int index, Color c) {
        LabelStyle gc = this.getColumn(index);
        if (gc != null) {
            gc.fill = c;
        }
    }

    private void setColumnSolid(int index, boolean bIsSolid) {
        LabelStyle gc = this.getColumn(index);
        if (gc != null) {
            gc.visible = bIsSolid;
        }
    }

    private void setColumnWater(int index, boolean bIsBoundWater) {
        LabelStyle gc = this.getColumn(index);
        if (gc != null) {
            gc.bold = bIsBoundWater;
        }
    }

    private void setColumnIncluded(int index, boolean include) {
        LabelStyle gc = this.getColumn(index);
        if (gc != null) {
            gc.drawBorder = include;
        }
    }
    
     /**
     * To check cell valid.
     *
     * @param check The check.
     * 
     * @param currentRow The current row available.
     * @param currentColumn The current column available.
     * 
     * @return true or false.
     */
    public final boolean isCellValid(String check, int currentRow, int currentColumn) {
        if (LasUtils.isFiniteValue(this.getMaximum(currentRow, currentColumn))
            && LasUtils.isFiniteValue(this.getMinimum(currentRow, currentColumn))) {
            if (LasUtils.hasText(check)) {
                if (!LasUtils.isFiniteValue(this.getCoefficientValue(check, currentRow, currentColumn))) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * To fill object with cell data. 
     *
     * @param currentRow The current row to be filled.
     * @param currentColumn The current column to be filled.
     * @param data2Edit The data to fill.
     */
    public final void fillCellData(int currentRow, int currentColumn, ScaleSettings data2Edit) {
        if (data2Edit != null) {
            data2Edit.minScale = this.getMaximum(currentRow, currentColumn);
            data2Edit.maxScale = Double.NaN;
            data2Edit.step = this.getMinimum(currentRow, currentColumn);
            data2Edit.precision = this.getSteps(currentRow, currentColumn);
            data2Edit.autoScale = false;
            data2Edit.logarithmic = this.isLinkUsed(currentRow, currentColumn);
            data2Edit.unitLabel = this.getLinkRow(currentRow, currentColumn);
            data2Edit.titleText = this.getLinkColumn(currentRow, currentColumn);
            data2Edit.offset = this.getLinkFactor(currentRow, currentColumn);
        }
    }

    /**
     * To fill object with cell data. 
     *
     * @param name The coefficient matrix name.
     * @param currentRow The current row to be filled.
     * @param currentColumn The current column to be filled.
     * @param data2Edit The data to fill.
     */
    
    public final void fillCellDataFor(String name, int currentRow, int currentColumn, ScaleSettings data2Edit) {
        if (data2Edit != null) {
            data2Edit.minScale = this.getMaximum(currentRow, currentColumn);
            data2Edit.maxScale = this.getCoefficientValue(name, currentRow, currentColumn);
            data2Edit.step = this.getMinimum(currentRow, currentColumn);
            data2Edit.precision = this.getSteps(currentRow, currentColumn);
            data2Edit.autoScale = false;
            CurveData m = this.findCoefficientMatrix(name);
            if (m != null) {
                data2Edit.autoScale = m.isEnabled();
            }
            data2Edit.logarithmic = this.isLinkUsed(currentRow, currentColumn);
            data2Edit.unitLabel = this.getLinkRow(currentRow, currentColumn);
            data2Edit.titleText = this.getLinkColumn(currentRow, currentColumn);
            data2Edit.offset = this.getLinkFactor(currentRow, currentColumn);
        }
    }
    
     /**
     * To update data value at the appropriate table cell. 
     *
     * @param currentRow The current row to be filled.
     * @param currentColumn The current column to be filled.
     * @param fittingData The calculated value after fitting problem.
     */

    public final void applyCellData(int currentRow, int currentColumn, ScaleSettings fittingData) {
        if (fittingData != null) {
            this.setMaximum(currentRow, currentColumn, fittingData.minScale);
            this.setMinimum(currentRow, currentColumn, fittingData.step);
            this.setSteps(currentRow, currentColumn, fittingData.precision);
            this.setLinkUsed(currentRow, currentColumn, fittingData.logarithmic);
            this.setLinkRow(currentRow, currentColumn, fittingData.unitLabel);
            this.setLinkColumn(currentRow, currentColumn, fittingData.titleText);
            this.setLinkFactor(currentRow, currentColumn, fittingData.offset);
        }
    }
    
     /**
     * To update data value at the appropriate table cell. 
     *
     * @param name The coefficient matrix name.
     * @param currentRow The current row to be update.
     * @param currentColumn The current column to be update.
     * @param fittingData The calculated value after fitting problem.
     */
    
    public final void applyCellDataFor(String name, int currentRow, int currentColumn, ScaleSettings fittingData) {
        if (fittingData != null) {
            this.setMaximum(currentRow, currentColumn, fittingData.minScale);
            this.setCoefficientValue(name, currentRow, currentColumn, fittingData.maxScale);
            this.setMinimum(currentRow, currentColumn, fittingData.step);
            this.setSteps(currentRow, currentColumn, fittingData.precision);
            this.setLinkUsed(currentRow, currentColumn, fittingData.logarithmic);
            this.setLinkRow(currentRow, currentColumn, fittingData.unitLabel);
            this.setLinkColumn(currentRow, currentColumn, fittingData.titleText);
            this.setLinkFactor(currentRow, currentColumn, fittingData.offset);
        }
    }
    
    /**
     * To get the grid curve name List .
     *
     * @return the grid curve name List.
     */
    public final List getCurveNameList() {
        
        if ((this.curveNameList == null) || (this.curveNameList.isEmpty())) {
        } else {
            this.curveNameList.clear();
        }
        GraphMarker gMark;
        for (int i = 0; i < this.rowCount; i++) {
            gMark = this.getRow(i);
            if (gMark != null && gMark.label != null && gMark.label.length() > 0) {
                if (this.curveNameList == null) {
                    this.curveNameList = Collections.synchronizedList(new ArrayList());
                }
                if (!this.curveNameList.contains(gMark.label)) {
                    this.curveNameList.add(gMark.label);
                }
            }
        }
        return this.curveNameList;
    }
    
    /**
     * To get the mineral name List .
     *
     * @return mineral name List.
     */
    public final List getSubstanceNameList() {
        
        if ((this.substanceNameList == null) || (this.substanceNameList.isEmpty())) {
        } else {
            this.substanceNameList.clear();
        }
        LabelStyle gc;
        for (int i = 0; i < this.columnCount; i++) {
            gc = this.getColumn(i);
            if (gc != null && gc.text != null && gc.text.length() > 0) {
                if (this.substanceNameList == null) {
                    this.substanceNameList = Collections.synchronizedList(new ArrayList());
                }
                if (!this.substanceNameList.contains(gc.text)) {
                    this.substanceNameList.add(gc.text);
                }
            }
        }
        return this.substanceNameList;
    }

    /**
     * Gets free Rows Count.
     *
     * @return free rows count.
     */
    public final int countFreeRows() {
        int icount = 0;
        for (int i = 0; i < this.rowCount; i++) { //Loops through row count.
            if (this.getRowRelation(i) == 0 && !this.isRowConstant(i) && MathUtil.hasText(this.getRowCurveName(i))) {
                icount++; //Increment when the current row is free
            }
        }
        return icount;
    }

    /**
     *  @return free included rows
     */
    public final int countIncludedFreeRows() {
        int icount = 0;
        for (int i = 0; i < this.rowCount; i++) {
            if (this.isRowIncluded(i)) { //Only included rows
                if (this.getRowRelation(i) == 0 && !this.isRowConstant(i) && MathUtil.hasText(this.getRowCurveName(i))) { //Count if
                    icount++;
                }
            }
        }
        return icount;
    }

    /**
     *   @return count rows without predefined relation.
     */
    public final int countIncludedRowsWithoutRelation() {
        int icount = 0;
        for (int i = 0; i < this.rowCount; i++) {
            if (this.isRowIncluded(i)) { //Only included rows
                if (this.getRowRelation(i) == 0) {
                    icount++;
                }
            }
        }
        return icount;
    }

    /**
     * True if any linked row-column is found .
     * In fact the matching Curve name with its mineral is searched.
     */
    
    public final boolean linkMatchingNames() {

        int rows = this.rowCount;
        int cols = this.columnCount;

        for (int i = 0; i < rows; i++) { //If row is included then set flag for locked to false
            if (this.isRowIncluded(i)) {
                this.getRow(i).locked = false;
            }
        }

        for (int i = 0; i < cols; i++) { //If column is included then set flag for italic to false
            if (this.isColumnIncluded(i)) {
                this.getColumn(i).italic = false;
            }
        }

        boolean ret = false;
        //For all valid rows-columns check whether curve name is found on mineral name
        for (int i = 0; i < rows; i++) {
            if (this.isRowIncluded(i)) {
                for (int j = 0; j < cols; j++) {
                    if (this.isColumnIncluded(j)) {
                        if (this.getRowCurveName(i).trim().equalsIgnoreCase(this.getColumnSubstance(j).trim())) {
                            this.getRow(i).locked = true;
                            this.getColumn(j).italic = true;
                            ret = true; //If either is found then return true.
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Checking  whether row (given by row index) is solvable.
     *
     * @param currentRow The current row to check.
     *
     * @return true or false.
     */
    public final boolean isRowSolvable(int currentRow) {

        int rows = this.rowCount; //Compute rows and column count
        int cols = this.columnCount;

        if (currentRow < 0 || rows <= currentRow) {
            return false;
        }

        if (!this.isRowIncluded(currentRow) || !this.isRowValid(currentRow)) {
            return false;
        }

        for (int i = 0; i < cols; i++) {
            if (this.isColumnIncluded(i)) {
                if (!this.isCellValid(null, currentRow, i)) { //When any invalid cell is found then returns false.
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * To get the current GridModel name.
     * @return the current GridModel name.
     */
    @Override
    public final String getTypeName() {
        return "M3CoeffModel";
    }

    public static String defaultModelType() {
        return "M3CoeffModel";
    }
    
    /**
     * To save grid data to XML.
     *
     * @return the Data to be saved.
     */

    @Override
    public final XmlNode toRecord() {

        GraphMarker row;
        LabelStyle column;
        XmlNode match = new XmlNode("M3CoeffModel");
        String name = this.getName();
        match.addChild(new XmlNode("Model_Name", name));

        XmlNode temp = new XmlNode("Model_Size");
        temp.addChild(new XmlNode("Row_Count", "" + this.rowCount));
        temp.addChild(new XmlNode("Column_Count", "" + this.columnCount));
        match.addChild(temp);

        if (this.rowCount > 0) {
            XmlNode rowRoot = new XmlNode("Model_Rows");
            match.addChild(rowRoot);
            for (int i = 0; i < this.rowCount; i++) {
                row = this.getRow(i);
                if (row != null) {
                    XmlNode rowChild = new XmlNode("Row_Information");
                    rowRoot.addChild(rowChild);

                    rowChild.addChild(new XmlNode("Number", "" + i));
                    rowChild.addChild(new XmlNode("Curve", row.label));
                    rowChild.addChild(new XmlNode("IsConstant", (row.selected ? "True" : "False")));
                    if (row.selected) {
                        rowChild.addChild(new XmlNode("Constant", "" + row.lowerBound));
                    }
                    rowChild.addChild(new XmlNode("Tolerance", "" + row.value));
                    rowChild.addChild(new XmlNode("IsIncluded", (row.visible ? "True" : "False")));
                    rowChild.addChild(new XmlNode("Relation", "" + row.order));
                }
            }
        }

        if (this.columnCount > 0) {
            XmlNode colRoot = new XmlNode("Model_Columns");
            match.addChild(colRoot);
            for (int i = 0; i < this.columnCount; i++) {
                column = this.getColumn(i);
                if (column != null) {
                    XmlNode colChild = new XmlNode("Column_Information");
                    colRoot.addChild(colChild);

                    colChild.addChild(new XmlNode("Number", "" + i));
                    colChild.addChild(new XmlNode("Substance", column.text));
                    colChild.addChild(LasUtils.toColorNode(column.fill));
                    colChild.addChild(new XmlNode("IsSolid", (column.visible ? "True" : "False")));
                    colChild.addChild(new XmlNode("IsWater", (column.bold ? "True" : "False")));
                    colChild.addChild(new XmlNode("IsIncluded", (column.drawBorder ? "True" : "False")));
                }
            }
        }

        // All matrices are saved.
        match.addChild(matrixToXml(this.maximumMatrix, "Maximum_Matrix"));
        match.addChild(matrixToXml(this.minimumMatrix, "Minimum_Matrix"));
        match.addChild(intMatrixToXml(this.stepsMatrix, "Steps_Matrix"));
        match.addChild(boolMatrixToXml(this.linkUseMatrix, "Link_Use_Matrix"));
        match.addChild(stringMatrixToXml(this.linkRowMatrix, "Link_Row_Matrix"));
        match.addChild(stringMatrixToXml(this.linkColumnMatrix, "Link_Column_Matrix"));
        match.addChild(matrixToXml(this.linkFactorMatrix, "Link_Factor_Matrix"));

        XmlNode cXml = new XmlNode("Coefficient_Matrices");
        if (this.coefficientMatrices == null || this.coefficientMatrices.isEmpty()) {
        } else {
            match.addChild(cXml);
            for (int i = 0; i < this.coefficientMatrices.size(); i++) {
                CurveData matrix = (CurveData) this.coefficientMatrices.get(i);
                String mName = matrix.getLabel();
                XmlNode mXML = new XmlNode("Coefficient_Matrix");
                mXML.addChild(new XmlNode("Name", mName));
                mXML.addChild(matrixToXml(matrix, "Coefficients"));
                mXML.addChild(new XmlNode("Show_For_Initial", "" + matrix.isEnabled()));
                mXML.addChild(new XmlNode("Run_Name", MathUtil.nullToEmpty(matrix.getXTitle())));
                mXML.addChild(new XmlNode("Interval_Name", MathUtil.nullToEmpty(matrix.getYTitle())));
                addDoubleNode(mXML, "Average_Porosity", matrix.getMinValue());
                addDoubleNode(mXML, "Average_WaterSat", matrix.getMaxValue());
                addDoubleNode(mXML, "Average_GrainDensity", matrix.getStepSize());
                addDoubleArrayNode(mXML, "Average_Fractions", matrix.getAuxValues());
                addDoubleArrayNode(mXML, "Row_Errors", matrix.getValues());
                addStringArrayNode(mXML, "FromWellIDs", matrix.getRowNames());
                addStringArrayNode(mXML, "FromWellNames", matrix.getRowDescriptions());
                cXml.addChild(mXML);
            }
        }

        if (this.staticMatrix != null && this.staticMatrix.getRowCount() > 0 && this.staticMatrix.getColumnCount() > 0) {
            String str, csName;
            XmlNode rXml = new XmlNode("Static_Values");
            XmlNode deXml = new XmlNode("Static_Matrix");
            str = this.staticMatrix.getName();

            csName = (String) this.staticMatrix.getNames().stream().collect(Collectors.joining(","));
            match.addChild(rXml);
            deXml.addChild(new XmlNode("Name", str));
            deXml.addChild(new XmlNode("Curves", csName));
            deXml.addChild(matrixToXml(this.staticMatrix, "Values"));
            rXml.addChild(deXml);
        }
        return match;
    }

    /**
     * Adds a named child holding the value when the value is finite.
     *
     * @param node The parent node.
     *
     * @param name The child node name.
     *
     * @param value The value to store.
     */
    
    private static void addDoubleNode(XmlNode node, String name, double value) {
        if (MathUtil.hasText(name) && MathUtil.isFiniteValue(value)) {
            node.addChild(new XmlNode(name, "" + value));
        }
    }

    private static void addDoubleArrayNode(XmlNode node, String name, double[] value) {
        if (MathUtil.hasText(name) && value != null && value.length > 0) {
            XmlNode xm = new XmlNode(name);
            xm.addChild(LasUtils.toDoubleArrayNode(value));
            node.addChild(xm);
        }
    }

    private static void addStringArrayNode(XmlNode node, String name, String[] value) {
        if (MathUtil.hasText(name) && value != null && value.length > 0) {
            XmlNode xm = new XmlNode(name);
            xm.addChild(LasUtils.toStringArrayNode(value));
            node.addChild(xm);
        }
    }

    /**
     *To load from XML.
     * @param node
     * @return the model.
     */

    public static NamedObject fromRecord(XmlNode node) {
        String name = LasUtils.childString(node, "Model_Name"); //Adds grid data name.
        if (LasUtils.isEmpty(name)) {
            name = "Model_" + (System.currentTimeMillis() % 10000) + "_" + node.hashCode() % 10000;
        }
        CoefficientModel ret = new CoefficientModel(name, 2, 2); //Default dimension of two by two used here.
        XmlNode root = node;
        if (root != null) { //If root is valid node.
            ret.reset();
            if ("Matrix".equals(root.getName())) { //If root name is Matrix read the matrix format.
                ret.readMatrixXml(root);
            } else if ("Coefficient_Model".equals(root.getName()) || "M3CoeffModel".equals(root.getName())) {
                ret.readModelXml(root); //For the model format.
            } else { //Unknown format file.
                AppLog.sendError("Unknown format XML: " + root.getName());
            }
        }
        return ret;
    }

    /**
     * To read from XML.
     * @param root The file root.
     */
    private void readMatrixXml(XmlNode root) {
        XmlNode node, node1;
        int rcount, ccount;

        node1 = root.getChildNamed("MatrixSize");
        if (node1 != null) {
            node = node1.getChildNamed("Curve_Count");
            rcount = IniFile.toInt(IniFile.valueOrDefault(node, ""), 0);
            node = node1.getChildNamed("Mineral_Count");
            ccount = IniFile.toInt(IniFile.valueOrDefault(node, ""), 0);
            this.setRowCount(rcount);
            this.setColumnCount(ccount);
        }

        List nlist = root.getChildrenNamed("Column");
        if (nlist != null && nlist.size() > 0) { //If list is not empty. Read through all columns.
            for (int i = 0; i < nlist.size(); i++) {
                node1 = (XmlNode) nlist.get(i);
                XmlNode node2 = node1.getChildNamed("Mineral");
                String s = IniFile.trimOrDefault(IniFile.valueOrDefault(node1.getChildNamed("Mineral"), ""), "");
                this.setColumnSubstance(i, s);
                this.setColumnColor(i, LasUtils.fromColorNode(node2.getChildNamed("Color")));
                this.setColumnSolid(i, node2.getChildNamed("Solid") != null);
                this.setColumnIncluded(i, node2.getChildNamed("Selected") != null);
            }
        }

        List blist = root.getChildrenNamed("Row");
        if (blist != null && blist.size() > 0) {
            for (int i = 0; i < blist.size(); i++) {
                node1 = (XmlNode) blist.get(i);
                String s = IniFile.valueOrDefault(node1.getChildNamed("Curve"), "");
                this.setRowCurveName(i, s);
                this.setRowConstant(i, node1.getChildNamed("Constant_Value") != null);
                if (node1.getChildNamed("Constant_Value") != null) {
                    this.setRowConstantValue(i, IniFile.toDouble(IniFile.valueOrDefault(node1.getChildNamed("Constant_Value"), ""), Double.NaN));
                }
                this.setRowTolerance(i, IniFile.toDouble(IniFile.valueOrDefault(node1.getChildNamed("Error_Weight"), ""), Double.NaN));
                this.setRowIncluded(i, node1.getChildNamed("Selected") != null);
                
                this.addCoefficientMatrix("{Preset}");
              
                List clist = node1.getChildrenNamed("Coefficient");
                if (clist != null && clist.size() > 0) {
                    for (int j = 0; j < clist.size(); j++) {
                       XmlNode node3 = (XmlNode) clist.get(j);
                       this.setMaximum(i, j, IniFile.toDouble(IniFile.valueOrDefault(node3.getChildNamed("Value_Maximum"), ""), Double.NaN));
                       this.setMinimum(i, j, IniFile.toDouble(IniFile.valueOrDefault(node3.getChildNamed("Value_Minimum"), ""), Double.NaN));
                       s = IniFile.valueOrDefault(node3.getChildNamed("Value_Steps"), "");
                       this.setSteps(i, j, IniFile.toInt(s, 0));
                       this.setCoefficientValue("{Preset}", i, j, IniFile.toDouble(IniFile.valueOrDefault(node3.getChildNamed("Value_Initial"), ""), Double.NaN));

                        if (node3.getChildNamed("Value_Optimum") != null) {
                        this.addCoefficientMatrix("{Optimum}");
                       this.setCoefficientValue("{Optimum}", i, j, IniFile.toDouble(IniFile.valueOrDefault(node3.getChildNamed("Value_Optimum"), ""), Double.NaN));
                           }
                    }
                }
            }
        }
    }

    /**
     * Reads the model format.
     * @param root 
     */
    private void readModelXml(XmlNode root) {
        XmlNode child, child1;

        child1 = root.getChildNamed("Model_Size");
        if (child1 != null) {
            child = child1.getChildNamed("Row_Count");
            int rcount = IniFile.toInt(IniFile.valueOrDefault(child, ""), 0);
            this.setRowCount(rcount);
            child = child1.getChildNamed("Column_Count");
            int ccount = IniFile.toInt(IniFile.valueOrDefault(child, ""), 0);
            this.setColumnCount(ccount);
        }

        child1 = root.getChildNamed("Model_Rows");
        if (child1 != null) {
            List blist = child1.getChildrenNamed("Row_Information");
            if (blist != null) {
                int num;
                for (int i = 0; i < blist.size(); i++) {
                    XmlNode node2 = (XmlNode) blist.get(i);
                    child = node2.getChildNamed("Number");
                    num = IniFile.toInt(IniFile.valueOrDefault(child, ""), -1);
                    if (num >= 0 && num < this.rowCount) {
                        child = node2.getChildNamed("Curve");
                        String s = IniFile.valueOrDefault(child, "");
                        this.setRowCurveName(num, s);
                        child = node2.getChildNamed("IsConstant");
                        this.setRowConstant(num, IniFile.toBoolean(IniFile.valueOrDefault(child, "")));
                        child = node2.getChildNamed("Constant");
                        this.setRowConstantValue(num, IniFile.toDouble(IniFile.valueOrDefault(child, ""), Double.NaN));
                        child = node2.getChildNamed("Tolerance");
                        this.setRowTolerance(num, IniFile.toDouble(IniFile.valueOrDefault(child, ""), Double.NaN));
                        child = node2.getChildNamed("Relation");
                        this.setRowRelation(num, IniFile.toInt(IniFile.valueOrDefault(child, ""), 0));
                        child = node2.getChildNamed("IsIncluded");
                        this.setRowIncluded(num, IniFile.toBoolean(IniFile.valueOrDefault(child, "")));
                    }
                }
            }
        }

        child1 = root.getChildNamed("Model_Columns");
        if (child1 != null) {
            List blist = child1.getChildrenNamed("Column_Information");
            if (blist != null) {
                int num;
                for (int i = 0; i < blist.size(); i++) {
                    XmlNode node2 = (XmlNode) blist.get(i);
                    child = node2.getChildNamed("Number");
                    num = IniFile.toInt(IniFile.valueOrDefault(child, ""), -1);
                    if (num >= 0 && num < this.columnCount) {
                        child = node2.getChildNamed("Substance");
                        String s = IniFile.valueOrDefault(child, "");
                        this.setColumnSubstance(num, s);
                        this.setColumnColor(num, LasUtils.fromColorNode(node2.getChildNamed("Color")));
                        child = node2.getChildNamed("IsSolid");
                        this.setColumnSolid(num, IniFile.toBoolean(IniFile.valueOrDefault(child, "")));
                        child = node2.getChildNamed("IsWater");
                        this.setColumnWater(num, IniFile.toBoolean(IniFile.valueOrDefault(child, "")));
                        child = node2.getChildNamed("IsIncluded");
                        this.setColumnIncluded(num, IniFile.toBoolean(IniFile.valueOrDefault(child, "")));
                    }
                }
            }
        }

        // Read the matrices.
        matrixFromXml(root.getChildNamed("Maximum_Matrix"), this.maximumMatrix);
        matrixFromXml(root.getChildNamed("Minimum_Matrix"), this.minimumMatrix);
        intMatrixFromXml(root.getChildNamed("Steps_Matrix"), this.stepsMatrix);
        boolMatrixFromXml(root.getChildNamed("Link_Use_Matrix"), this.linkUseMatrix);
        stringMatrixFromXml(root.getChildNamed("Link_Row_Matrix"), this.linkRowMatrix);
        stringMatrixFromXml(root.getChildNamed("Link_Column_Matrix"), this.linkColumnMatrix);
        matrixFromXml(root.getChildNamed("Link_Factor_Matrix"), this.linkFactorMatrix);

        // Read the coefficient matrices.
        child1 = root.getChildNamed("Coefficient_Matrices");
        if (child1 != null) {
            List cList = child1.getChildrenNamed("Coefficient_Matrix");
            if (cList != null) {
                for (int i = 0; i < cList.size(); i++) {
                    XmlNode mNode = (XmlNode) cList.get(i);
                    String mName = IniFile.trimOrDefault(IniFile.valueOrDefault(mNode.getChildNamed("Name"), ""), "");
                    if (mName != null && mName.length() > 0) {
                        CurveData matrix = addCoefficientMatrix(mName);
                        matrixFromXml(mNode.getChildNamed("Coefficients"), matrix);
                        matrix.setEnabled(IniFile.toBoolean(IniFile.valueOrDefault(mNode.getChildNamed("Show_For_Initial"), "true")));
                        matrix.setXTitle(IniFile.valueOrDefault(mNode.getChildNamed("Run_Name"), ""));
                        matrix.setYTitle(IniFile.valueOrDefault(mNode.getChildNamed("Interval_Name"), ""));
                        matrix.setMinValue(IniFile.toDouble(LasUtils.childString(mNode, "Average_Porosity"), Double.NaN));
                        matrix.setMaxValue(IniFile.toDouble(LasUtils.childString(mNode, "Average_WaterSat"), Double.NaN));
                        matrix.setStepSize(IniFile.toDouble(LasUtils.childString(mNode, "Average_GrainDensity"), Double.NaN));
                        XmlNode dNode = mNode.selectPath("Average_Fractions/Double_Array");
                        if (dNode != null) {
                            matrix.setAuxValues(LasUtils.fromDoubleArrayNode(dNode));
                        }
                        dNode = mNode.selectPath("Row_Errors/Double_Array");
                        if (dNode != null) {
                            matrix.setValues(LasUtils.fromDoubleArrayNode(dNode));
                        }
                        dNode = mNode.selectPath("FromWellIDs/String_Array");
                        if (dNode != null) {
                            matrix.setRowNames(LasUtils.fromStringArrayNode(dNode));
                        }
                        dNode = mNode.selectPath("FromWellNames/String_Array");
                        if (dNode != null) {
                            matrix.setRowDescriptions(LasUtils.fromStringArrayNode(dNode));
                        }
                    }
                }
            }
        }

        child1 = root.getChildNamed("Static_Values");
        if (child1 != null) { //If static values are present.
            XmlNode node2 = child1.getChildNamed("Static_Matrix"); //Get its node.
            if (node2 != null) {
                String name = IniFile.trimOrDefault(IniFile.valueOrDefault(node2.getChildNamed("Name"), ""), "");
                String csName = IniFile.trimOrDefault(IniFile.valueOrDefault(node2.getChildNamed("Curves"), ""), "");
                String[] csArray = csName.split(","); //Curve names.
                this.staticMatrix = new ComponentTable(this, name);
                this.staticMatrix.getOffsetAt(this.columnCount); //Use the column count of the model.
                matrixFromXml(node2.getChildNamed("Values"), this.staticMatrix);
                this.staticMatrix.setNames(csArray);
            }
        }
    }

    /**
     * To save ValueGrid .
     *
     * @param track The values grid
     *
     * @param s The name of grid
     *
     * @return The Node.
     */
    private static XmlNode matrixToXml(ValueGrid track, String s) {

        XmlNode root = new XmlNode(s);

        int rcount = track.getRowCount();
        int ccount = track.getColumnCount();
        root.addChild(new XmlNode("Row_Count", "" + rcount));
        root.addChild(new XmlNode("Column_Count", "" + ccount));

        double v;
        for (int i = 0; i < rcount; i++) { //Loop through row and create xml node.
            for (int j = 0; j < ccount; j++) {
                XmlNode pNode = new XmlNode("Coefficient");
                pNode.addChild(new XmlNode("Row", "" + i));
                pNode.addChild(new XmlNode("Column", "" + j));
                v = track.getValue(i, j);
                String strV;
                if (Double.isInfinite(v)) {
                    if (v < 0.0) {
                        strV = "-Infinity";
                    } else {
                        strV = "Infinity";
                    }
                } else {
                    strV = "" + v;
                }
                pNode.addChild(new XmlNode("Value", strV));
                root.addChild(pNode);
            }
        }
        return root;
    }

    /**
     * Loading from XML data.
     * @param root
     * @param track
     * @return The new track matrix.
     */
    private static ValueGrid matrixFromXml(XmlNode root, ValueGrid track) {
        if (root != null) {
            int rcount, ccount;
            XmlNode node = root.getChildNamed("Row_Count");
            rcount = IniFile.toInt(IniFile.valueOrDefault(node, ""), 0);
            node = root.getChildNamed("Column_Count");
            ccount = IniFile.toInt(IniFile.valueOrDefault(node, ""), 0);
            if (track == null) {
                track = new ValueGrid(rcount, ccount);
            } else {
                track.getValueAt(rcount);
                track.getOffsetAt(ccount);
            }

            List clist = root.getChildrenNamed("Coefficient");
            if (clist != null) {
                int r, c;
                double v;
                String s;
                for (int i = 0; i < clist.size(); i++) {
                    XmlNode pNode = (XmlNode) clist.get(i);
                    node = pNode.getChildNamed("Row");
                    r = IniFile.toInt(IniFile.valueOrDefault(node, ""), -1);
                    node = pNode.getChildNamed("Column");
                    c = IniFile.toInt(IniFile.valueOrDefault(node, ""), -1);
                    node = pNode.getChildNamed("Value");
                    s = IniFile.trimOrDefault(IniFile.valueOrDefault(node, ""), "");

                    if ("-Infinity".equals(s)) {
                        v = Double.NEGATIVE_INFINITY;
                    } else if ("Infinity".equals(s)) {
                        v = Double.POSITIVE_INFINITY;
                    } else {
                        v = IniFile.toDouble(s, Double.NaN);
                    }
                    track.setValue(r, c, v);
                }
            }
        }

        return track;
    }

    /**
     * To create xml node from given int table.
     * 
     * @param track The ValueTrack.
     * @param name The name of track.
     * 
     * @return the xmlnode produced after the conversion.
     */
    private static XmlNode intMatrixToXml(IntTable track, String name) {

        XmlNode root = new XmlNode(name);

        int rcount = track.getRowCount();
        int ccount = track.getColumnCount();
        root.addChild(new XmlNode("Row_Count", "" + rcount));
        root.addChild(new XmlNode("Column_Count", "" + ccount));

        int v;
        for (int i = 0; i < rcount; i++) {
            for (int j = 0; j < ccount; j++) {
                XmlNode pNode = new XmlNode("Coefficient");
                pNode.addChild(new XmlNode("Row", "" + i));
                pNode.addChild(new XmlNode("Column", "" + j));
                v = track.get(i, j);
                pNode.addChild(new XmlNode("Value", "" + v));
                root.addChild(pNode);
            }
        }

        return root;
    }

    /**
     * To parse XML.
     * 
     * @param root The root to parse.
     * @param track The track to parse to.
     * 
     * @return the ints which parsed correctly from XML parsing.
     */
    private static IntTable intMatrixFromXml(XmlNode root, IntTable track) {
        if (root != null) {
            XmlNode node1, node2, node;
            node1 = root.getChildNamed("Row_Count");
            int rcount = IniFile.toInt(IniFile.valueOrDefault(node1, ""), 0);
            node1 = root.getChildNamed("Column_Count");
            int ccount = IniFile.toInt(IniFile.valueOrDefault(node1, ""), 0);
            if (track == null) {
                track = new IntTable(rcount, ccount);
            } else {
                track.getValueAt(rcount);
                track.getOffsetAt(ccount);
            }

            List clist = root.getChildrenNamed("Coefficient");
            if (clist != null) {
                int r, c, v;
                double d;
                for (int i = 0; i < clist.size(); i++) {
                    node2 = (XmlNode) clist.get(i);
                    node1 = node2.getChildNamed("Row");
                    r = IniFile.toInt(IniFile.valueOrDefault(node1, ""), -1);
                    node1 = node2.getChildNamed("Column");
                    c = IniFile.toInt(IniFile.valueOrDefault(node1, ""), -1);
                    node1 = node2.getChildNamed("Value");

                    v = IniFile.toInt(IniFile.valueOrDefault(node1, ""), -99999999);
                    if (v == -99999999) {
                        node = node2.getChildNamed("Value");
                        d = IniFile.toDouble(IniFile.valueOrDefault(node, ""), Double.NaN);
                        if (LasUtils.isFiniteValue(d)) {
                            v = (int) MathUtil.round(d);
                        }
                    }
                    track.set(r, c, v);
                }
            }
        }

        return track;
    }
    
     /**
     * To convert given boolean track to xml node.
     * 
     * @param track The ValueTrack.
     * @param name The name of track.
     * 
     * @return the xmlnode produced after the conversion.
     */
    private static XmlNode boolMatrixToXml(BooleanGrid track, String name) {
        XmlNode root = new XmlNode(name);

        int rcount = track.getRowCount();
        int ccount = track.getColumnCount();
        root.addChild(new XmlNode("Row_Count", "" + rcount));
        root.addChild(new XmlNode("Column_Count", "" + ccount));

        boolean v;
        for (int i = 0; i < rcount; i++) {
            for (int j = 0; j < ccount; j++) {
                XmlNode pNode = new XmlNode("Boolean");
                pNode.addChild(new XmlNode("Row", "" + i));
                pNode.addChild(new XmlNode("Column", "" + j));
                v = track.getCell(i, j);
                pNode.addChild(new XmlNode("Value", "" + v));
                root.addChild(pNode);
            }
        }
        return root;
    }

    /**
     * To parse XML to get boolean value.
     * 
     * @param root The root to parse.
     * @param track The track to parse to.
     * 
     * @return the bool which parsed correctly from XML parsing.
     */
    
    private static BooleanGrid boolMatrixFromXml(XmlNode root, BooleanGrid track) {
        if (root != null) {
            XmlNode node1, node2;
            node1 = root.getChildNamed("Row_Count");
            int rcount = IniFile.toInt(IniFile.valueOrDefault(node1, ""), 0);
            node1 = root.getChildNamed("Column_Count");
            int ccount = IniFile.toInt(IniFile.valueOrDefault(node1, ""), 0);
            if (track == null) {
                track = new BooleanGrid(rcount, ccount);
            } else {
                track.getValueAt(rcount);
                track.getOffsetAt(ccount);
            }

            List clist = root.getChildrenNamed("Boolean");
            if (clist != null) {
                int r, c;
                boolean v;
                for (int i = 0; i < clist.size(); i++) {
                    node2 = (XmlNode) clist.get(i);
                    node1 = node2.getChildNamed("Row");
                    r = IniFile.toInt(IniFile.valueOrDefault(node1, ""), -1);
                    node1 = node2.getChildNamed("Column");
                    c = IniFile.toInt(IniFile.valueOrDefault(node1, ""), -1);
                    node1 = node2.getChildNamed("Value");
                    v = IniFile.toBoolean(IniFile.valueOrDefault(node1, ""));
                    track.setCell(r, c, v);
                }
            }
        }
        return track;
    }
    
    /**
     * To convert given String track to xml node.
     * 
     * @param track The ValueTrack.
     * @param name The name of track.
     * 
     * @return the xmlnode produced after the conversion.
     */

    private static XmlNode stringMatrixToXml(GridData track, String name) {
        XmlNode root = new XmlNode(name);

        int rcount = track.getRowCount();
        int ccount = track.getColumnCount();
        root.addChild(new XmlNode("Row_Count", "" + rcount));
        root.addChild(new XmlNode("Column_Count", "" + ccount));

        String v;
        for (int i = 0; i < rcount; i++) {
            for (int j = 0; j < ccount; j++) {
                XmlNode pNode = new XmlNode("String");
                pNode.addChild(new XmlNode("Row", "" + i));
                pNode.addChild(new XmlNode("Column", "" + j));
                v = track.getString(i, j);
                pNode.addChild(new XmlNode("Value", "" + v));
                root.addChild(pNode);
            }
        }

        return root;
    }

    /**
     * To parse XML to get string value.
     * 
     * @param root The root to parse.
     * @param track The track to parse to.
     * 
     * @return the String value which parsed correctly from XML. 
     */
    private static GridData stringMatrixFromXml(XmlNode root, GridData track) {
        if (root != null) {
            XmlNode node1, node2;
            node1 = root.getChildNamed("Row_Count");
            int rcount = IniFile.toInt(IniFile.valueOrDefault(node1, ""), 0);
            node1 = root.getChildNamed("Column_Count");
            int ccount = IniFile.toInt(IniFile.valueOrDefault(node1, ""), 0);
            if (track == null) {
                track = new GridData(rcount, ccount);
            } else {
                track.getValueAt(rcount);
                track.getOffsetAt(ccount);
            }

            List clist = root.getChildrenNamed("String");
            if (clist != null) {
                int r, c;
                String v;
                for (int i = 0; i < clist.size(); i++) {
                    node2 = (XmlNode) clist.get(i);
                    node1 = node2.getChildNamed("Row");
                    r = IniFile.toInt(IniFile.valueOrDefault(node1, ""), -1);
                    node1 = node2.getChildNamed("Column");
                    c = IniFile.toInt(IniFile.valueOrDefault(node1, ""), -1);
                    node1 = node2.getChildNamed("Value");
                    v = IniFile.trimOrDefault(IniFile.valueOrDefault(node1, ""), "");
                    track.setString(r, c, v);
                }
            }
        }
        return track;
    }
    
    /**
     * To move the row to the specified index.
     *
     * @return true if the row was moved.
     *
     */
    
    public final boolean moveRow(int oldIndex, int newIndex) {
        
        int rest = this.rowCount;
        
        int index = Math.max(0, newIndex);
        
        index = Math.min(index, rest - 1);
        
        if ((oldIndex < 0) || (oldIndex >= rest) || (oldIndex == index)) {
            return false;
            
        }
        
        GraphMarker m = (GraphMarker) this.rows.remove(oldIndex);
        
        if (index < this.rows.size()) {
            this.rows.add(index, m);
        } else {
            this.rows.add(m);
        }
        
        // one place at a time: a version swaps its row values, so a longer move is made of adjacent steps
        int step = Integer.signum(index - oldIndex);
        for (int i = 0; i < this.matrices.size(); i++) {
            for (int at = oldIndex; at != index; at += step) {
                ((Track) this.matrices.get(i)).setRange(at, at + step);
            }

        }

        return true;
    }
    
    /**
     * Moving the current Column to the specified index.
     */
    public final boolean moveColumn(int oldIndex, int newIndex) {
        int rest = this.columnCount;
        int index = Math.max(0, newIndex);
        index = Math.min(index, rest - 1);
        if (oldIndex < 0 || oldIndex >= rest || oldIndex == index) {
            return false;
        }

        LabelStyle m = (LabelStyle) this.columns.remove(oldIndex);
        if (index < this.columns.size()) {
            this.columns.add(index, m);
        } else {
            this.columns.add(m);
        }

        // one place at a time: a version swaps its average fractions, so a longer move is made of adjacent steps
        int step = Integer.signum(index - oldIndex);
        for (int i = 0; i < this.matrices.size(); i++) {
            for (int at = oldIndex; at != index; at += step) {
                ((Track) this.matrices.get(i)).swap(at, at + step);
            }
        }
        if (this.staticMatrix != null) {
            this.staticMatrix.swap(oldIndex, index);
        }

        return true;
    }
    
    /**
     * To check whether the model has rows, columns and finite maximum values.
     *
     * @return true or false.
     *
     */
    public final boolean isSolvable() {
        if (this.rowCount > 0 && this.columnCount > 0) {
            if (this.maximumMatrix != null) {
                return this.maximumMatrix.hasFiniteValues();
            }
        }
        return false;
    }
    
    /**
     * Scales the finite values of the given row in all value matrices by the given factor.
     */
    public final boolean scaleRow(int currentRow, double factor) {
        boolean b = false;
        if (currentRow >= 0 && currentRow < this.rowCount) {
            if (!this.isRowConstant(currentRow)) {
                if (Double.isFinite(factor)) {
                    if (Math.abs(factor) > 1.0E-7 && Math.abs(factor - 1.0) > 1.0E-7) {
                        if (this.matrices != null) {
                            for (Track t : (List<Track>) this.matrices) {
                                if (t instanceof ValueGrid) {
                                    ValueGrid r = (ValueGrid) t;
                                    for (int i = 0; i < r.getColumnCount(); i++) {
                                        double d = r.getValue(currentRow, i);
                                        if (Double.isFinite(d)) {
                                            r.setValue(currentRow, i, d * factor);
                                            b = true;
                                        }
                                    }
                                }
                            }
                            //ends matrices scaling
                        }
                    }
                }
            }
        }
        return b;
    }
    
    /**
     * To check whether GridModel is empty.
     *
     * @return true or false.
     *
     */
    public final boolean isEmpty() {
        boolean b = true;
        GraphMarker r;
        for (int i = 0; i < this.rowCount; i++) {
            r = this.getRow(i);
            if (r != null && r.label != null && r.label.length() > 0) {
                b = false;
                break;
            }
        }
        if (b) {
            LabelStyle col;
            for (int i = 0; i < this.columnCount; i++) {
                col = this.getColumn(i);
                if (col != null && col.text != null && col.text.length() > 0) {
                    b = false;
                    break;
                }
            }
        }

        return b;
    }
    
    /**
     * To check whether GridModel is valid for solving.
     *
     * @return true or false.
     *
     */
    public final boolean isValidForSolve() {
        if (this.maximumMatrix == null || this.maximumMatrix.getRowCount() < 2 || this.maximumMatrix.getColumnCount() < 2) {
            return false;
        } else if (this.minimumMatrix == null || this.minimumMatrix.getRowCount() < 2 || this.minimumMatrix.getColumnCount() < 2) {
            return false;
        } else if (this.countIncludedRows() < 2) {
            return false;
        } else if (this.countIncludedColumns() < 2) {
            return false;
        } else {
            int rows = this.rowCount;
            int cols = this.columnCount;

            for (int i = 0; i < rows; i++) { //Check that all rows are valid
                if (this.isRowIncluded(i)) {
                    if (!this.isRowValid(i)) { //If any row is invalid return false.
                        return false;
                    }
                }
            }
            
            for (int i = 0; i < cols; i++) { //Check that all columns are valid
                if (this.isColumnIncluded(i)) {
                    if (!this.isColumnValid(i)) {//If any column is invalid return false.
                        return false;
                    }
                }
            }
            //For all valid rows-columns check that each cell is valid.
            for (int i = 0; i < rows; i++) {
                if (this.isRowIncluded(i)) {
                    for (int j = 0; j < cols; j++) {
                        if (this.isColumnIncluded(j)) {
                            if (!LasUtils.isFiniteValue(this.maximumMatrix.getValue(i, j))
                                || !LasUtils.isFiniteValue(this.minimumMatrix.getValue(i, j))) {
                                return false;
                            } else if (this.getRowCurveName(i).trim().equalsIgnoreCase(this.getColumnSubstance(j).trim())) {
                                return false; //A curve name equal to a substance name is not solvable.
                            }
                        }
                    }
                }
            }
            return true;
        }
    }

    /**
     * Copy from given template.
     * 
     * @param template the template.
     */
    public final void copyFrom(CoefficientModel template) {
        if (!this.equals(template)) {
            this.reset();
            if (template != null) {
                this.setRowCount(template.rowCount);
                this.setColumnCount(template.columnCount);

                GraphMarker gm;
                for (int i = 0; i < this.rowCount; i++) {
                    this.setRowCurveName(i, template.getRowCurveName(i));
                    this.setRowConstant(i, template.isRowConstant(i));
                    gm = template.getRow(i);
                    this.setRowConstantValue(i, (gm != null ? gm.lowerBound : Double.NaN));
                    this.setRowTolerance(i, template.getRowTolerance(i));
                    this.setRowIncluded(i, template.isRowIncluded(i));
                    this.setRowRelation(i, template.getRowRelation(i));
                }

                LabelStyle gc;
                for (int i = 0; i < this.columnCount; i++) {
                    this.setColumnSubstance(i, template.getColumnSubstance(i));
                    this.setColumnColor(i, template.getColumnColor(i));
                    this.setColumnSolid(i, template.isColumnSolid(i));
                    gc = template.getColumn(i);
                    this.setColumnWater(i, (gc != null ? gc.bold : true));
                    this.setColumnIncluded(i, template.isColumnIncluded(i));
                }

                this.maximumMatrix.copyFrom(template.maximumMatrix);
                this.minimumMatrix.copyFrom(template.minimumMatrix);
                this.stepsMatrix.copyFrom(template.stepsMatrix);
                this.linkUseMatrix.copyFrom(template.linkUseMatrix);
                this.linkRowMatrix.copyFrom(template.linkRowMatrix);
                this.linkColumnMatrix.copyFrom(template.linkColumnMatrix);
                this.linkFactorMatrix.copyFrom(template.linkFactorMatrix);
                
                CurveData m1,m2;
                List clist = template.coefficientMatrices;                
                if (clist != null && !clist.isEmpty()) {  
                    for (int i = 0; i < clist.size(); i++) {
                        m2 = (CurveData) clist.get(i);
                        m1 =  this.addCoefficientMatrix(m2.getLabel());
                        m1.copyFrom(m2);
                    }
                }
                
                if (template.getStaticMatrix(false) != null) {
                    ComponentTable t1;
                    t1 = this.getStaticMatrix(true);
                    t1.copyFrom(template.getStaticMatrix(false));
                }
                
            }
        }
    }
}
