package app.ui.table;

import app.coordinator.InfoCoordinator;
import app.coordinator.ModulusKeys;
import app.coordinator.PairCallback;
import app.curve.M3Optimization;
import app.curve.RunResults;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.memory.MathUtil;
import app.model.ParameterBlock;
import app.model.ScanSettings;
import app.model.TrendSummary;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Table model of optimization metrics, one row per optimization object in the project. */
public final class MetricsTableModel extends BaseTableModel implements ModulusKeys, PairCallback {

    // column holding the optimization object itself
    private static final int COLUMN_OPTIMIZATION = 0;


    private volatile RunResults project = null;
    /** Cached cell value handed out by getValueAt */
    private TrendSummary cellInfo = null;
    /** Collected statistics per generation of each optimization object */
    private List<double[][][]> histories = null;

    /** Create an empty metrics table model. */
    public MetricsTableModel() {
        super();
        // define columns with their names
        this.columnNames = new String[] {
                LasUtils.translate("t32_TblCol_Metrics_Optim"),
                LasUtils.translate("t32_TblCol_Metrics_Fitness"),
                LasUtils.translate("t32_TblCol_Metrics_LogErr"),
                LasUtils.translate("t32_TblCol_Metrics_Penalty"),
                LasUtils.translate("t32_TblCol_Metrics_CondNum")
        };

        histories =
            new ArrayList<double[][][]>(16);
        cellInfo = new TrendSummary();
        InfoCoordinator.register("999_Project_Ready", this);
        InfoCoordinator.register("325_Data_Run_Prepared", this);
        InfoCoordinator.register("504_Update_Optimization_Individual", this);
    }


    /**
     * Update the optimization trend table summary with the given data.
     * @param pUpdate new optimization values
     * @return the index of the optimization object being updated
     */
    private int updateStats(ParameterBlock pUpdate) {
        int col = pUpdate.count - 1; // in terms of column index, though here it is kind of a row
        int nOpt = pUpdate.kind;
        int rowIdx; // row index for indexing into histories
        double[][][] arTrends = histories.get(nOpt);
        boolean bUpdateBest = MathUtil.isFinite(pUpdate.scalars[0]) &&
        (!MathUtil.isFinite(arTrends[0][col][2]) || pUpdate.scalars[0] > arTrends[0][col][2]); // need update of best value too?

        // per metric: [0] running average, [1] min (first metric) or max, [2] value of the best, [3] count
        for (int iRow = 0; iRow < 4; iRow++) {
            rowIdx = iRow; // direct correspondence between chart row and index row
            if (MathUtil.isFinite(pUpdate.scalars[iRow])) {
                if (! MathUtil.isFinite(arTrends[rowIdx][col][3]) || arTrends[rowIdx][col][3] < 0.9999) {
                    // fresh generation, or just the single data point
                    arTrends[rowIdx][col][0] = pUpdate.scalars[iRow];
                    arTrends[rowIdx][col][1] = pUpdate.scalars[iRow];
                    arTrends[rowIdx][col][2] = pUpdate.scalars[iRow];
                    arTrends[rowIdx][col][3] = 1.0;
                } else {
                    // normal updating
                    arTrends[rowIdx][col][0] = (arTrends[rowIdx][col][3] * arTrends[rowIdx][col][0] +
                            pUpdate.scalars[iRow]) /
                            (arTrends[rowIdx][col][3] + 1.0);
                    if (0 == iRow) {
                        arTrends[rowIdx][col][1] = Math.min(arTrends[rowIdx][col][1], pUpdate.scalars[iRow]);
                    } else {
                        arTrends[rowIdx][col][1] = Math.max(arTrends[rowIdx][col][1], pUpdate.scalars[iRow]);
                    }
                    if (bUpdateBest) {
                        arTrends[rowIdx][col][2] = pUpdate.scalars[iRow];
                    }
                    arTrends[rowIdx][col][3] += 1.0;
                }
            }
        }

        return nOpt;
    }


    // implement PairCallback ////////////////////////////////////////////////////

    /**
     * Handle events relevant to this table model.
     * <br> The "999_Project_Ready" and "325_Data_Run_Prepared" events
     * resize and reset the table data as needed for the number of optimization objects.
     * <br> The "504_Update_Optimization_Individual" event passes one ParameterBlock,
     * or a collection of them, with new data for an optimization object.
     * @param pEventID event key
     * @param pContent ParameterBlock, collection, RunResults object or <code>null</code>
     */
    @Override
    public final void accept(Object pEventID, Object pContent) {
        try {
            if ("999_Project_Ready".equals(pEventID) ||
                    "325_Data_Run_Prepared".equals(pEventID)) {
                RunResults newProject = (pContent instanceof RunResults)
                        ? (RunResults) pContent : null;
                if (newProject != this.project) {
                    int nOpts = null == newProject ? 0 : newProject.countOptimizations();
                    int nbrGens = null == newProject ? 0 : newProject.getGenerations();
                    // add more data slots for more optimizations, if needed;
                    // then expand the depth of the data storage for the number of generations,
                    // in each expanded or kept existing trend data slot
                    for (int n = histories.size(); n < nOpts; n++) {
                        // trend data: double[4 metrics][nbrGens generations][4 values]
                        histories.add(new double[4][nbrGens][4]);
                    }
                    for (int n = 0; n < nOpts; n++) {
                        double[][][] tmp = histories.get(n);
                        for (int i = 0; i < 4; i++) {
                            // enlarge slots that are too shallow for the current number of generations
                            if (tmp[i].length < nbrGens) {
                                tmp[i] = new double[nbrGens][4];
                            }
                        }
                    }
                    for (double[][][] arTmpHist : histories) {
                        if (null != arTmpHist) {
                            for (int nRow = 0; nRow < arTmpHist.length; nRow++) {
                                if (null != arTmpHist[nRow]) {
                                    for (int nCol = 0; nCol < arTmpHist[nRow].length; nCol++) {
                                        if (null != arTmpHist[nRow][nCol]) {
                                            for (int nTmp = 0; nTmp < arTmpHist[nRow][nCol].length;
                                                 nTmp++) {
                                                arTmpHist[nRow][nCol][nTmp] = Double.NaN;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    this.project = newProject;
                    this.fireTableDataChanged();
                }
            } else if ("504_Update_Optimization_Individual".equals(pEventID)) {
                if (pContent instanceof ParameterBlock) {
                    ParameterBlock pUpdate = (ParameterBlock) pContent;
                    int n = updateStats(pUpdate);
                    // send update event for the single updated row
                    fireTableRowsUpdated(n, n);
                } else if (pContent instanceof Collection) {
                    int rowMin, rowMax;
                    rowMin = this.getRowCount();
                    rowMax = 0;
                    for (Object obj : (Collection) pContent) {
                        if (obj instanceof ParameterBlock) {
                            ParameterBlock pUpdate = (ParameterBlock) obj;
                            int n = updateStats(pUpdate);
                            rowMin = Math.min(rowMin, n);
                            rowMax = Math.max(rowMax, n);
                        }
                    }
                    if (rowMin <= rowMax) {
                        // make sure that the values make sense, and send the update event
                        fireTableRowsUpdated(rowMin, rowMax);
                    }
                }
            }
        } catch (Exception e) {
            AppLog.logException(":4Ae&zc{%=Dp!F+97,`OZzP'0~`IF-.X8>Dq9+II{9g", e);
        }
    }


    // implement interface TableModel ////////////////////////////////////////////

    @Override
    public final int getRowCount() {
        if (null == this.project) {
            return 0;
        } else {
            return this.project.countOptimizations();
        }
    }

    @Override
    public final int getColumnCount() {
        return 5;
    }

    @Override
    public final Class<?> getColumnClass(int columnIndex) {
        if (columnIndex == this.COLUMN_OPTIMIZATION) {
            return M3Optimization.class;
        } else {
            return TrendSummary.class;
        }
    }

    @Override
    public final boolean isCellEditable(int rowIndex, int columnIndex) {
        // the table is read-only
        return false;
    }

    @Override
    public final Object getValueAt(int rowIndex, int colIndex) {
        try {

            if ( null == this.project ||
                    rowIndex < 0 || rowIndex >= getRowCount() ||
                    colIndex < 0 || colIndex >= getColumnCount() ) {
                return null;
            } else if (colIndex == this.COLUMN_OPTIMIZATION) {
                return this.project.getOptimizations().get(rowIndex);
            } else {
                M3Optimization pOpt = (M3Optimization) this.project.getOptimizations().get(rowIndex);
                ScanSettings pInfo = this.project.getOptimizationInfo(pOpt);
                cellInfo.mode = pInfo.minFrame;
                cellInfo.points = histories.get(rowIndex)[colIndex - 1];
                if (colIndex == 1) {
                    cellInfo.xMin = 10.0;
                    cellInfo.xMax = 0.66741 * (Math.log10(2.02e09)
                            - Math.log10(1000. * pInfo.height));
                    cellInfo.yMin = 0.66741 * (Math.log10(2.02e09)
                            - Math.log10(1.01 * pInfo.height));
                    cellInfo.yMax = 0.66741 * (Math.log10(2.02e09)
                            - Math.log10(5. * pInfo.height));
                } else if (colIndex == 2) {
                    double mx = 6 * pInfo.height;
                    for (int i = 0; i < cellInfo.points.length; i++) {
                        if (MathUtil.isFinite(cellInfo.points[i][1])) {
                            mx = Math.max(mx, cellInfo.points[i][1]);
                        }
                    }
                    cellInfo.xMin = mx;
                    cellInfo.xMax = 0.;
                    cellInfo.yMin = pInfo.height;
                    cellInfo.yMax = 5 * pInfo.height;
                } else if (colIndex == 3) {
                    cellInfo.xMin = 5.;
                    cellInfo.xMax = 0.;
                    cellInfo.yMin = 0.5;
                    cellInfo.yMax = 2.;
                } else if (colIndex == 4) {
                    double mx = 1e6;
                    for (int i = 0; i < cellInfo.points.length; i++) {
                        if (MathUtil.isFinite(cellInfo.points[i][1])) {
                            mx = Math.max(mx, cellInfo.points[i][1]);
                        }
                    }
                    cellInfo.xMin = Math.log10(mx);
                    cellInfo.xMax = 0.;
                    cellInfo.yMin = 100.;
                    cellInfo.yMax = 1e4;
                }
                return cellInfo;
            }
        } catch (Exception e) {
            AppLog.logException("~x&Jj_H`i\")Ue+o}{pE4?_5ktcE.BgwZSLim]~L", e);
            return null;
        }
    }

}
