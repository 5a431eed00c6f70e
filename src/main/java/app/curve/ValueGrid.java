package app.curve;

import app.curve2.LasUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Dense table of numeric values with at most 200 rows and 200 columns
 */
public class ValueGrid extends Track{

    // number of rows at most 200
    private int rowCount = 0;

    // number of columns at most 200
    private int columnCount = 0;

    // values[row][column]
    private List rows = null;

    /**
     * Create a grid with the given number of rows and columns
     */
    public ValueGrid(int numberOfRowsArg, int numberOfColumnsArg){
        super();

        getValueAt(numberOfRowsArg);
        getOffsetAt(numberOfColumnsArg);
    }

    /** Remove all rows, columns, and stored values */
    @Override
    public final void reset(){
        // reset to 0/0
        if (rows != null && !rows.isEmpty()){
            rows.clear();
        }
        getValueAt(0);
        getOffsetAt(0);
    }

    /** Return the number of rows */
    public final int getRowCount(){
        return rowCount;
    }

    /** Set the number of rows, limited to 0..200, and return the new number */
    @Override
    public int getValueAt(int index){
        int max = 200;
        int numberOfRows = Math.min(Math.max(0, index), max);
        if (numberOfRows != rowCount){
            if (numberOfRows > 0 && rows == null){
                rows = Collections.synchronizedList(new ArrayList(numberOfRows));
            }
            if (numberOfRows > rowCount){
                int nRowsToAdd = numberOfRows - rows.size();
                for (int row = 0; row < nRowsToAdd; row++){
                    double[] values = new double[max];
                    for (int col = 0; col < max; col++){
                        values[col] = Double.NaN;
                    }
                    rows.add(values);
                }
            }
            rowCount = numberOfRows;
            // clear values of rows which are not used
            for (int row = rowCount; row < rows.size(); row++){
                double[] values = (double[])rows.get(row);
                for (int col = 0; col < values.length; col++){
                    values[col] = Double.NaN;
                }
            }
        }
        return rowCount;
    }

    /** Return the number of columns */
    public final int getColumnCount(){
        return columnCount;
    }

    /** Set the number of columns, limited to 0..200, and return the new number */
    @Override
    public int getOffsetAt(int index){
        int max = 200;
        columnCount = Math.min(Math.max(0, index), max);
        return columnCount;
    }

    /** Return the stored value at a row and column intersection */
    public final double getValue(int row, int column){
        if (row >= 0 && row < rowCount && column >= 0 && column < columnCount){
            double[] values;
            if ((values = getRow(row)) != null){
                return values[column];
            }
        }
        return Double.NaN;
    }

    /** Store one value at a row and column intersection */
    public final void setValue(int row, int column, double value){
        if (row >= 0 && row < rowCount && column >= 0 && column < columnCount){
            double[] values;
            if ((values = getRow(row)) != null){
                values[column] = value;
            }
        }
    }

    /** Return true when at least one stored grid value is finite */
    public final boolean hasFiniteValues(){
        boolean valid = false;
        if (rows != null && !rows.isEmpty()){
            try{
                Iterator rowValues = rows.iterator();
                while (rowValues        .hasNext()){
                    double[] values;
                    if ((values = ((double[])rowValues.next())) != null){
                        int max = Math.min(columnCount, values.length);
                        for (int column = 0; column < max; column++){
                            if (Double.isFinite(values[column])){
                                valid = true;
                                break;
                            }
                        }
                        if (valid){
                            break;
                        }
                    }
                }
            }
            catch (Exception e){
            }
        }
        return valid;
    }

    /** Return the entire grid as a new row-major numeric array */
    public final double[][] toArray(){
        double[][] values = new double[rowCount][columnCount];
        for (int row = 0; row < rowCount; row++){
            for (int column = 0; column < columnCount; column++){
                values[row][column] = getValue(row, column);
            }
        }
        return values;
    }

    /** Return values for selected row and column indexes */
    public final double[][] getValues(int[] rowsToInclude, int[] colsToInclude){
        double[][] values = null;
        if (rowsToInclude != null && rowsToInclude.length > 0 && colsToInclude != null && colsToInclude.length > 0){
            int shownRows = rowsToInclude.length;
            int shownCols = colsToInclude.length;
            values = new double[shownRows][shownCols];
            for (int row = 0; row < shownRows; row++){
                for (int column = 0; column < shownCols; column++){
                    values[row][column] = getValue(rowsToInclude[row], colsToInclude[column]);
                }
            }
        }
        return values;
    }

    /** Move one row and its stored values to another row position */
    @Override
    public void setRange(int index, int mappedIndex){
        int numberOfRows = rowCount;
        int newIndex = Math.min(Math.max(0, mappedIndex), numberOfRows - 1);
        if (index >= 0 && index < rowCount && index != newIndex){
            double[] values = (double[])rows.remove(index);
            if (newIndex < rows.size()){
                rows.add(newIndex, values);
            }
            else{
                rows.add(values);
            }
        }
    }

    /** Move one column's stored values to another column position in every row */
    @Override
    public void swap(int index, int mappedIndex){
        int numberOfColumns = columnCount;
        int newIndex = Math.min(Math.max(0, mappedIndex), numberOfColumns - 1);
        if (index >= 0 && index < columnCount && index != newIndex){
            for (int row = 0; row < rowCount; row++){
                double[] values = getRow(row);
                double tmpValue = values[index];
                if (index < newIndex){
                    for (int column = index; column < newIndex; column++){
                        values[column] = values[column + 1];
                    }
                }
                else{
                    for (int column = index; column > newIndex; column--){
                        values[column] = values[column - 1];
                    }
                }
                values[newIndex] = tmpValue;
            }
        }
    }

    /** Return true when every row and column intersection contains a finite value */
    public boolean isComplete(){
        boolean complete = true;
        outer: if (rowCount > 0 && columnCount > 0){
            for (int row = 0; row < rowCount; row++){
                for (int column = 0; column < columnCount; column++){
                    if (!LasUtils.isFiniteValue(getValue(row, column))){
                        complete = false;
                        break outer;
                    }
                }
            }
        }
        else{
            complete = false;
        }
        return complete;
    }

    /** Replace the size and stored values with those of another grid */
    public void copyFrom(ValueGrid grid){
        // skip when the grids are equal
        if (!this.equals(grid)){
            reset();
            if (grid != null){
                // copy the size
                getValueAt(grid.rowCount);
                getOffsetAt(grid.columnCount);
                // copy values
                for (int row = 0; row < rowCount; row++){
                    for (int column = 0; column < columnCount; column++){
                        setValue(row, column, grid.getValue(row, column));
                    }
                }
            }
        }
    }

    private double[] getRow(int index){
        if (index >= 0 && index < rowCount){
            return (double[])rows.get(index);
        }
        return null;
    }

}
