/*
 * Shows the optimizations of a run result in a list on the left and, for the chosen one, its
 * values in a table under a colored title. Run and project messages from InfoCoordinator replace
 * resultSet and the list contents. A selection in the list goes through valueChanged, which
 * refills the title and table and broadcasts the choice as a 506 message. 506 and 507 messages
 * from elsewhere select the matching entry later on the Swing event thread. selectedResult is
 * shared by both paths and keeps a selection from being echoed back and forth.
 */
package app.config;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import app.coordinator.InfoCoordinator;
import app.coordinator.MessageBuilder;
import app.coordinator.PairCallback;
import app.curve.CoefficientModel;
import app.curve.CommonCurve;
import app.curve.M3Optimization;
import app.curve.RunResults;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.curve2.ScaleType;
import app.icon.MarkupTableCellRenderer;
import app.model.LabelStyle;
import app.model.PlotRange;
import app.table.editor.CellRenderer;
import app.table.editor.NumberRenderer;
import app.ui.table.RunTable;

/**
 * Zeigt die Werte der Resultate einer Optimierung in einer Tabelle.
 */
public final class FitnessTab extends BasePanel implements PairCallback, ListSelectionListener
{
/* Fields */

    private volatile RunResults resultSet = null;

    /**
     * Last optimization recorded as selected, either from the list or from a message; valueChanged
     * compares it by reference, accept by equals.
     */
    private M3Optimization selectedResult = null;


/* ===========================
   Components
   =========================== */

    private JList                 resultList = null;
    private JLabel              titleLabel = null;
    private JTable                     table = null;
    private RunTable     tableModel = null;

/* Constructors */

    /**
     * Builds the result list and the value table and registers for run and result messages.
     */
    public FitnessTab()
    {
        super("g5_Grp_Results ... t56_Tab_ValueFitness");

        setLayout(new BorderLayout(8, 8));
        setBorder(new EmptyBorder(8, 8, 8, 8));


        final JPanel result_view = new JPanel();
        result_view.setLayout(new BorderLayout(8, 8));
        result_view.setBorder(BorderFactory.createEmptyBorder(64, 4, 48, 4));
        this.resultList = new JList();
        result_view.add("Center", new JScrollPane(resultList));

        final JPanel content = new JPanel();
        content.setLayout(new BorderLayout(8, 8));

        this.titleLabel = styleLabel(new JLabel(), "t56_Lbl_Optimization", null, null);
        this.tableModel = new RunTable();
        this.table = new JTable(tableModel);

        content.add("North", titleLabel);
        content.add("Center", new JScrollPane(table));

        add("West", result_view);
        add("Center", content);

        titleLabel.setHorizontalAlignment(JLabel.LEFT);
        titleLabel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));

        {
            final FitnessCellRenderer renderer = new FitnessCellRenderer(this);
            // A null preferred size lets each label compute its size from its text and border
            // instead of using a fixed size.
            renderer.setPreferredSize(null);
            resultList.setCellRenderer(renderer);
            // Single selection keeps getSelectedValue and getSelectedIndex pointing at the same
            // entry, which valueChanged relies on.
            resultList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            resultList.addListSelectionListener(this);
        }

        // The header gets a CellRenderer so that valueChanged can later pass column styles to it
        // through setStyle; the JLabel check below only takes effect if that renderer is a label.
        table.getTableHeader().setDefaultRenderer(new CellRenderer());
        final TableCellRenderer header_renderer = table.getTableHeader().getDefaultRenderer();
        if (header_renderer instanceof JLabel)
        {
            ((JLabel) header_renderer).setHorizontalAlignment(SwingConstants.CENTER);
            ((JLabel) header_renderer).setPreferredSize(new Dimension(64, 36));
        }

        // PlotRange cells are drawn by this number renderer, and CommonCurve cells as HTML markup
        // built on a log scale.
        final NumberRenderer nr = new NumberRenderer(0);
        nr.setRanges(new double[]{3, 8});

        final MarkupTableCellRenderer curve_renderer = new MarkupTableCellRenderer(object -> LasUtils.formatCurveHtml((CommonCurve) object, ScaleType.LOG_SCALE));
        curve_renderer.setHorizontalAlignment(SwingConstants.CENTER);

        table.setDefaultRenderer(PlotRange.class, nr);
        table.setDefaultRenderer(CommonCurve.class, curve_renderer);
        table.setRowHeight(100);

        setHelpText(translateSimple("t56_MiniHelp"));

        // Registration comes last, after every component exists, so accept never runs against a
        // null list or table.
        InfoCoordinator.register("999_Project_Ready", this);
        InfoCoordinator.register("325_Data_Run_Prepared", this);
        InfoCoordinator.register("506_Select_Result_Optimization", this);
        InfoCoordinator.register("507_Active_Result_Optimization", this);
    }


    @Override
    public final void valueChanged(final ListSelectionEvent event)
    {
        // Exceptions are dropped silently; the rest of the update is then skipped.
        try
        {
            final M3Optimization optimization = (M3Optimization) resultList.getSelectedValue();
            // The index, not the object, is what setRun receives; selecting the third entry, for
            // example, passes 2.
            final int selected = resultList.getSelectedIndex();
            if (optimization != null)
            {
                // The title is painted opaque only when the optimization has a color, so a null
                // color lets the panel background show through.
                titleLabel.setOpaque(optimization.getColor() != null);
                titleLabel.setBackground(optimization.getColor());

                titleLabel.setText(optimization.getName());
                titleLabel.setHorizontalAlignment(JLabel.CENTER);
                tableModel.setRun(resultSet, selected);

                // Apply the column styles of the coefficient model to the table header.
                final JTableHeader header = table.getTableHeader();
                final TableCellRenderer rendeder = header.getDefaultRenderer();
                if (rendeder instanceof CellRenderer)
                {
                    final CellRenderer header_renderer = (CellRenderer) rendeder;
                    final CoefficientModel model = optimization.getCoefficientModel();
                    if (model != null)
                    {
                        // setStyle is called once for each column of the coefficient model, in
                        // column order, with that column's text and fill; a missing model leaves
                        // the header unchanged.
                        for (int i = 0; i < model.getColumnCount(); i++)
                        {
                            final LabelStyle style = model.getColumn(i);
                            header_renderer.setStyle(style.text, style.fill);
                        }
                    }
                }
            }
            else
            {
                // Without a selection, a non-empty list shows the translated prompt aligned left,
                // while an empty list shows a blank title; both cases pass -1 to setRun.
                if (resultList != null && resultList.getModel().getSize() > 0)
                {
                    titleLabel.setOpaque(false);
                    titleLabel.setBackground(null);
                    titleLabel.setText(translateRaw("t56_Lbl_Optimization_text"));
                    titleLabel.setHorizontalAlignment(JLabel.LEFT);
                    tableModel.setRun(resultSet, -1);
                }
                else
                {
                    titleLabel.setOpaque(false);
                    titleLabel.setBackground(null);
                    titleLabel.setText("");
                    tableModel.setRun(resultSet, -1);
                }
            }

            // This is a reference comparison, so a list event that lands on the object already
            // recorded, such as one caused by SelectItemTask, sends nothing.
            if (optimization != selectedResult)
            {
                // selectedResult is updated before the message goes out, so when this 506 message
                // comes back through accept it equals selectedResult and is ignored.
                selectedResult = optimization;

                final boolean visible = isShowing();
                // Only a tab that is showing broadcasts; a selection change while it is hidden is
                // recorded but not announced.
                if (visible)
                {
                    MessageBuilder.of("506_Select_Result_Optimization", optimization).setBody(this).setRetries(0).setSync(true).send();
                }
            }
        }
        catch (final Exception ignored) { }
    }


    @Override
    public final void accept(final Object id, final Object object)
    {
        // The base class handles every message before this tab does.
        super.accept(id, object);
        try
        {
            if ("325_Data_Run_Prepared".equals(id) || "999_Project_Ready".equals(id) )
            {
                // Anything other than a RunResults, including null, clears the stored result set.
                final RunResults set = ((object instanceof RunResults)) ? (RunResults) object : null;
                resultSet = set;

                // A result set with zero optimizations is shown the same way as none, as an empty
                // list; replacing the list data resets the selection, which can run valueChanged
                // and clear the title and table.
                if (resultSet != null && resultSet.countOptimizations() > 0)
                {
                    resultList.setListData(resultSet.getOptimizations().toArray(new M3Optimization[0]));
                }
                else
                {
                    resultList.setListData(new M3Optimization[0]);
                }
            }
            else if ("506_Select_Result_Optimization".equals(id) || "507_Active_Result_Optimization".equals(id))
            {
                // A null or non-optimization object is ignored, as is one equal to the current
                // choice, which stops this tab's own 506 message from reselecting the entry.
                if ((object instanceof M3Optimization) && (! object.equals(selectedResult)))
                {
                    // Recorded before the selection is applied so that valueChanged, when it finds
                    // this same instance, does not send 506 again; invokeLater moves the list
                    // change onto the Swing event thread.
                    selectedResult = (M3Optimization) object;
                    SwingUtilities.invokeLater(new SelectItemTask(resultList, selectedResult, true, null));
                }
            }
        }
        catch (final Exception e)
        {
            // Failures are logged together with the message id.
            AppLog.logException("<6v8x(z9yp_`g,%t`5y[DA()S39?l4&DDv4i", e, id);
        }
    }
}
