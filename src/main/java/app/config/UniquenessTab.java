/*
 * Swing panel that lists the optimizations of a run and, for the selected one, charts every
 * result's first scalar against a weighted parameter distance to that optimization's best result.
 * Coordinator messages arrive through accept: run and project messages replace resultSet and
 * refill the list, selection messages keep the list and selectedResult in step, and the
 * run-finished message computes per-optimization axis ranges and writes each result's distance
 * into trailer[0]. Both refreshChart paths rely on arrays that only exist after that computation.
 * List changes go through invokeLater, and the fields shared across those threads are volatile.
 */
package app.config;

import com.cynolia.data.LockedList;
import com.cynolia.math.MwHistogram;

import app.coordinator.InfoCoordinator;
import app.coordinator.MessageBuilder;
import app.coordinator.ModulusKeys;
import app.coordinator.PairCallback;
import app.cuda.TaskChain;
import app.chart.HeatMapPanel;
import app.curve.M3Optimization;
import app.curve.RunResults;
import app.curve2.LasUtils;
import app.memory.MathUtil;
import app.model.ParameterBlock;
import app.model.ScanSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;


/**
 * Results panel that charts, for each result of an optimization, its fitness against its distance to the best result.
 */
public final class UniquenessTab extends BasePanel implements PairCallback, ListSelectionListener
{
/* Fields */

    private volatile RunResults     resultSet = null;
    /**
     * Last optimization this panel selected or was told about; comparing against it stops a
     * selection from being re-broadcast or re-applied.
     */
    private volatile M3Optimization selectedResult = null;

    /**
     * Maps a result block to its chart point (distance to the best result, fitness).
     */
    private Function     pointMapper = null;
    /**
     * One entry per optimization, at the same position as in resultSet.getOptimizations(); null
     * until a run-finished message with a non-empty list has been handled.
     */
    private double[]     maxFitness  = null;
    private double[]     maxValue    = null;
    private double[]     minValue    = null;

/* Components */

    private JList result_list = null;
    private JLabel title_label = null;

    private HeatMapPanel chart = null;

/* Constructors */

    /**
     * Builds the result list and the chart and registers for run and result messages.
     */
    public UniquenessTab()
    {
        super("g5_Grp_Results ... t55_Tab_Uniqueness");
        setLayout(new BorderLayout(8, 8));
        setBorder(new EmptyBorder(8, 8, 8, 8));

        final JPanel result_view = new JPanel();
        result_view.setLayout(new BorderLayout(8, 8));
        result_view.setBorder(BorderFactory.createEmptyBorder(64, 4, 48, 16));
        this.result_list = new JList();
        result_view.add("Center", new JScrollPane(result_list));

        final JPanel content = new JPanel();
        content.setLayout(new BorderLayout(8, 8));

        this.title_label = new JLabel(" ");

        this.chart = new HeatMapPanel(true);
        content.add("North", title_label);
        content.add("Center", chart);

        add("West", result_view);
        add("Center", content);

        title_label.setHorizontalAlignment(JLabel.CENTER);
        title_label.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));

        final ResultCellRenderer renderer = new ResultCellRenderer(this);
        renderer.setPreferredSize(null);
        result_list.setCellRenderer(renderer);
        result_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        result_list.addListSelectionListener(this);

        chart.setMargin(4);
        chart.setColorRange(1, Color.red, Color.green, true);
        chart.setZValues(new double[]{3.0, 8.0});
        chart.setIndices(0, 1);
        chart.setLine(null, Double.NaN);

        setHelpText(this.translateSimple("t55_MiniHelp"));

        this.pointMapper = new PointMapper(this);

        // The panel registers for 506, the selection message it sends itself, so it hears other
        // senders' selections and also any echo of its own.
        InfoCoordinator.register("325_Data_Run_Prepared", this);
        InfoCoordinator.register("501_Update_Optimization_Start", this);
        InfoCoordinator.register("506_Select_Result_Optimization", this);
        InfoCoordinator.register("507_Active_Result_Optimization", this);
        InfoCoordinator.register("999_Project_Ready", this);

        InfoCoordinator.register("328_Data_Run_Cancelled", this);
        InfoCoordinator.register("329_Data_Run_Finished", this);
    }


/* Internal methods */

    /**
     * Shows the result chart.
     */
    private void refreshChart()
    {
        // The selected index is used as a position into the range arrays, which holds because the
        // list is filled from getOptimizations in the same order.
        final M3Optimization optimization = (M3Optimization) result_list.getSelectedValue();
        final int selected = result_list.getSelectedIndex();

        // All three arrays must exist and the index must fit them, so before the run-finished
        // computation the chart is only repainted and gets no data.
        if (resultSet != null && optimization != null && MathUtil.isValid(maxFitness) && MathUtil.isValid(minValue) && MathUtil.isValid(maxValue)
            && selected >= 0 && selected < maxFitness.length)
        {
            final List data = resultSet.getCachedList(optimization, false);
            chart.setData(data, pointMapper);
            chart.updateRanges();

            // The x axis spans zero to the largest distance found, which is at least 1.0; the y
            // axis spans the clamped range of first scalars.
            chart.setXValues(new double[]{0.0, maxFitness[selected]});
            chart.setYValues(new double[]{minValue[selected], maxValue[selected]});
        }

        chart.revalidate();
        chart.repaint();
    }


    /**
     * Select a single result.
     */
    @Override
    public final void valueChanged(ListSelectionEvent event)
    {
        try
        {
            final M3Optimization series = (M3Optimization) result_list.getSelectedValue();
            final int selected = result_list.getSelectedIndex();

            if (series != null)
            {
                title_label.setOpaque(series.getColor() != null);
                title_label.setBackground(series.getColor());

                title_label.setText(series.getName());
                title_label.setHorizontalAlignment(JLabel.CENTER);

                // selectedResult is set before the message goes out, so an echoed 506 arriving in
                // accept compares equal and does nothing.
                if (!series.equals(selectedResult))
                {
                    selectedResult = series;

                    // The selection is broadcast only while the panel is on screen; a hidden tab
                    // still updates its own chart.
                    final boolean visible = isShowing();
                    if (visible)
                    {
                        MessageBuilder.of("506_Select_Result_Optimization", selectedResult).setBody(this).setRetries(0).setSync(true).send();
                    }

                    refreshChart();
                }
            }
        }
        catch (final Exception ignored) { }
    }


    /**
     * Dispatches coordinator messages by id; any exception inside is swallowed, so a bad message
     * leaves earlier state in place.
     */
    @Override
    public final void accept(Object id, Object object)
    {
        super.accept(id, object);
        try
        {
            if ("325_Data_Run_Prepared".equals(id) || "999_Project_Ready".equals(id))
            {
                // Any payload that is not RunResults clears the run rather than failing the cast.
                if (object == null || (object instanceof RunResults))
                    resultSet = (RunResults) object;
                else
                    resultSet = null;

                // Clearing the selection lets the next optimization-start message pick a default
                // selection.
                selectedResult = null;

                SwingUtilities.invokeLater(() ->
                {
                    if (resultSet != null && resultSet.countOptimizations() > 0)
                    {
                        result_list.setListData(resultSet.getOptimizations().toArray(new M3Optimization[0]));
                    }
                    else
                    {
                        result_list.setListData(new M3Optimization[0]);
                    }
                });
            }
            else if ("501_Update_Optimization_Start".equals(id))
            {
                // Only when nothing is selected yet: the first optimization that starts becomes
                // the selection, announced with a 506 message.
                if ((object instanceof M3Optimization) && (selectedResult == null))
                {
                    MessageBuilder.of("506_Select_Result_Optimization", object).setBody(null).setRetries(0).setSync(true).send();
                }
            }
            else if ("506_Select_Result_Optimization".equals(id) || "507_Active_Result_Optimization".equals(id))
            {
                // The equality check ends the loop where selecting the list item fires
                // valueChanged, which would otherwise send 506 again.
                if ((object instanceof M3Optimization) && (! object.equals(selectedResult)))
                {
                    selectedResult = (M3Optimization) object;
                    // The list selection is applied on the event thread and refreshChart runs
                    // after it, so the chart reads the new selected index.
                    SwingUtilities.invokeLater(new TaskChain(new SelectItemTask(result_list, selectedResult, true, null), () -> refreshChart()));
                }
            }
            else if ("328_Data_Run_Cancelled".equals(id))
            {
            }
            else if ("329_Data_Run_Finished".equals(id))
            {
                final List<M3Optimization> list = (resultSet == null) ? null : resultSet.getOptimizations();
                if (list != null && ! list.isEmpty())
                {
                    // Starting ranges per optimization.
                    maxFitness = new double[list.size()];
                    maxValue = new double[list.size()];
                    minValue = new double[list.size()];

                    for (int i = 0; i < maxFitness.length; i++)
                    {
                        maxFitness[i] = 1.0;
                        maxValue[i] = 0.01;
                        minValue[i] = 10.0;
                    }

                    for (int index = 0; index < list.size(); index++)
                    {
                        final M3Optimization optimization = list.get(index);
                        final List data = resultSet.getCachedList(optimization, false);
                        final ScanSettings info = resultSet.getOptimizationInfo(optimization);

                        if (info != null && data != null && ! data.isEmpty())
                        {
                            // Repeat each row's scale value across all columns of that row.
                            final double[] pmo_values = new double[info.depth * info.width];
                            int current = -1;
                            for (int d = 0; d < info.depth; d++)
                            {
                                for (int w = 0; w < info.width; w++)
                                {
                                    current++;
                                    pmo_values[current] = info.vector[d];
                                }
                            }

                            // The read lock is taken before iterating and released in the finally
                            // block, so an exception in the computation cannot leave the list
                            // locked.
                            if (data instanceof LockedList)
                                try { ((LockedList) data).lockRead(); } catch (final UncheckedIOException ignore) { }

                            try
                            {


                            ParameterBlock best = null;
                            final MwHistogram histogram = new MwHistogram(200).expand(1.0, 3.0);
                            for (final Object item : data)
                            {
                                final ParameterBlock block = (ParameterBlock) item;

                                // The best result is the one with the largest first scalar; on
                                // ties the earliest one is kept.
                                if (best == null || best.scalars[0] < block.scalars[0])
                                {
                                    best = block;
                                }

                                maxValue[index] = Math.max(maxValue[index], block.scalars[0]);
                                minValue[index] = Math.min(minValue[index], block.scalars[0]);

                                histogram.accept(block.scalars[0]);
                            }


                            // Average weights over the results at or above the histogram threshold, or over all results if none.
                            final double threshold = histogram.getPercentile(10.0);

                            double mineral_count = 0.0;
                            final double[] mineral_sum = new double[info.width];
                            for (int i = 0; i < mineral_sum.length; i++)
                            {
                                mineral_sum[i] = 0.0;
                            }
                            for (final Object item : data)
                            {
                                final ParameterBlock block = (ParameterBlock) item;
                                if (block.scalars[0] >= threshold)
                                {
                                    mineral_count += 1.0;
                                    for (int i = 0; i < mineral_sum.length; i++)
                                    {
                                        mineral_sum[i] += block.minerals[i];
                                    }
                                }
                            }
                            // The count only grows in whole steps, so below 0.9 means no result
                            // reached the threshold, and all results are averaged instead.
                            if (mineral_count < 0.9)
                            {
                                for (final Object item : data)
                                {
                                    final ParameterBlock block = (ParameterBlock) item;
                                    mineral_count += 1.0;
                                    for (int i = 0; i < mineral_sum.length; i++)
                                    {
                                        mineral_sum[i] += block.minerals[i];
                                    }
                                }
                            }
                            for (int i = 0; i < mineral_sum.length; i++)
                            {
                                // Dividing by at least 1.0 keeps an empty count from producing
                                // NaN.
                                mineral_sum[i] /= Math.max(1.0, mineral_count);
                            }


                            // Weighted distance of each result to the best result.
                            for (int i = 0; i < data.size(); i++)
                            {
                                final ParameterBlock block = (ParameterBlock) data.get(i);

                                // A distance of -1.0 marks a result with no usable parameters
                                // (null, or fewer than two values, on either side). It is still
                                // stored, but it cannot raise maxFitness above its starting 1.0.
                                double sum = -1.0;
                                final double[] p1 = block.parameters;
                                final double[] p2 = best.parameters;
                                if (p1 != null && p1.length >= 2 && p2 != null && p2.length >= 2 && pmo_values.length >= 2)
                                {
                                    sum = 0.0;
                                    // Only indices present in both parameter arrays and in the
                                    // scale layout are compared; non-finite parameter pairs are
                                    // skipped.
                                    final int count = Math.min(Math.min(p1.length, p2.length), pmo_values.length);
                                    for (int j = 0; j < count; j++)
                                    {
                                        if (LasUtils.isFiniteValue(p1[j]) && LasUtils.isFiniteValue(p2[j]))
                                        {
                                            double value = Math.abs(p1[j] - p2[j]);

                                            // The difference is divided by the scale only when the
                                            // scale is finite and above ModulusKeys.ULP_TOLERANCE,
                                            // which avoids dividing by zero or near zero.
                                            if (LasUtils.isFiniteValue(pmo_values[j]))
                                                if (pmo_values[j] > ModulusKeys.ULP_TOLERANCE)
                                                    value = value / pmo_values[j];

                                            double weight = 1.0;
                                            // Weights repeat every width entries, so with width 3,
                                            // parameter 4 uses averaged weight 1. Example with two
                                            // parameters: differences 0.4 and 0.3, scale 2.0 and
                                            // weight 1.0 give sqrt(0.2² + 0.15²) = 0.25.
                                            if (mineral_sum.length > 0)
                                                weight = mineral_sum[j % mineral_sum.length];

                                            value *= weight;
                                            sum += value * value;
                                        }
                                    }
                                    sum = Math.sqrt(sum);
                                }

                                // The distance is kept in the block's trailer so that pointMapper
                                // can read it when the chart is drawn.
                                block.trailer[0] = sum;
                                maxFitness[index] = Math.max(maxFitness[index], block.trailer[0]);

                                // The block is written back into the cached list so that the list
                                // holds the updated block.
                                data.set(i, block);
                            }

                            }
                            finally
                            {
                            if (data instanceof LockedList)
                                try { ((LockedList) data).unlockRead(); } catch (final UncheckedIOException ignore) { }
                            }
                        }
                    }
                }
                // Runs for every finished run, even when no ranges were computed, so the chart is
                // always redrawn.
                refreshChart();
            }
        }
        catch (final Exception ignored) { }
    }
}
