/*
 * Checks the result tabs after two finished runs, T4 and T5, using one shared setup. The
 * @BeforeAll method sets GR's row relation in the coefficient grid and applies it. It then makes
 * the rock physics panel enforce its constraint and runs T4 and T5, keeping T5's first
 * optimisation for every test. Tests wait through AppFixture.waitUntil for a tab to show what the
 * run posted, reading Swing state on the EDT. The helpers find panels in the main frame, read an
 * editor pane's text, gather visible labels and open modal dialogs. projectReadyClears carries the
 * highest order, so JUnit runs it after the unannotated tests, since it empties the tabs they
 * read.
 */
package app.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import app.AppFixture;
import app.RunFixture;
import app.chart.MatrixPanel;
import app.coordinator.InfoCoordinator;
import app.curve.CoefficientModel;
import app.curve.M3Optimization;
import app.curve.Project;
import app.curve.RunResults;
import app.curve.Well;
import app.model.ParameterBlock;
import app.ui.table.DataTableModel;

/** g5 Results: the result tabs after a finished run (325, 501, 329 as the run posts them). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ResultsPanelsTest
{
    /**
     * Set once in run() and read by every test: job is the T5 run, opt its first optimisation.
     */
    private static RunResults job;
    private static M3Optimization opt;

    /** Before the runs: GR's row gets the relation >= in the t20 grid's row editor, and t231
     *  enforces the Reuss bound of M. */
    @BeforeAll
    static void run() throws Exception
    {
        RunFixture.setup();
        CoefficientFullEditPanel coeffs = panel(CoefficientFullEditPanel.class);
        JTable grid = AppFixture.table(coeffs, DataTableModel.class);
        AppFixture.onEdt(() -> {
            // Grid (1, 0) is GR's row cell, whose editor offers the row relation; Save and Apply
            // follow in the same EDT task.
            grid.editCellAt(1, 0);
            Container editor = (Container) grid.getEditorComponent();
            AppFixture.button(editor, AppFixture.start().getString("t20_Radio_Edtr_Row_GE")).doClick();
            AppFixture.button(editor, AppFixture.start().getString("t20_Btn_Edtr_Save")).doClick();
            AppFixture.button(coeffs, AppFixture.start().getString("t20_Btn_Apply")).doClick();
        });
        RockPhysicsPanel rock = panel(RockPhysicsPanel.class);
        // Reposts the project's common curves so the rock physics panel can pick its curves; the
        // wait confirms DT became the sonic curve before the constraint is toggled.
        InfoCoordinator.postWithPriority("304_Data_Common_Curves", Project.getInstance().getCommonCurves(), -1, false);
        AppFixture.waitUntil("RHOB and DT chosen", () -> "DT".equals(Project.getInstance().getSpecialCurves().sonic));
        // The toggle runs in its own EDT task, before check_constraint and opt_apply, which run
        // together in the next one.
        AppFixture.onEdt(() -> AppFixture.button(rock, "toggle_enforce").doClick());
        AppFixture.onEdt(() -> {
            AppFixture.button(rock, "check_constraint").doClick();
            AppFixture.button(rock, "opt_apply").doClick();
        });
        // T4's result is not kept; it runs first so that curveCompare has an earlier run to
        // compare with.
        RunFixture.run("T4");
        job = RunFixture.run("T5");
        opt = job.getOptimizations().get(0);
    }

    /** The fittest individual, read afresh from the run's store (each read makes new blocks). */
    private static ParameterBlock best()
    {
        List<ParameterBlock> blocks = job.getCachedList(opt, false);
        // The block with the highest scalars[0] counts as fittest; get() throws if the stored list
        // is empty.
        return blocks.stream().max(Comparator.comparingDouble(b -> b.scalars[0])).get();
    }

    private static <T> T panel(Class<T> type)
    {
        return AppFixture.find(AppFixture.start().getContentPane(), type);
    }

    private static String text(Class<? extends Container> type) throws Exception
    {
        JEditorPane html = AppFixture.find(panel(type), JEditorPane.class);
        // The text is read from the document, so the tests' regexes match plain content and not
        // markup.
        return html.getDocument().getText(0, html.getDocument().getLength());
    }

    /**
     * Depth-first over the component tree in component order; visibility is checked on each label
     * only, so a visible label inside a hidden container is still collected.
     */
    private static List<String> labels(Container root)
    {
        List<String> texts = new ArrayList<>();
        for (Component c : root.getComponents())
        {
            if (c instanceof JLabel && c.isVisible())
                texts.add(((JLabel) c).getText());
            if (c instanceof Container)
                texts.addAll(labels((Container) c));
        }
        return texts;
    }

    /** Clicks the button of the command (later: it opens a modal dialog) and returns the dialog. */
    private static JDialog open(Container panel, String command)
    {
        // invokeLater keeps the modal dialog from blocking the test thread; the predicate accepts
        // the first dialog that appears.
        EventQueue.invokeLater(() -> AppFixture.button(panel, command).doClick());
        return AppFixture.waitForDialog(command, d -> true);
    }

    /** t51: a track per displayed curve; the composition's minerals in their columns' colours; Format curves offers
     *  the run's curves (the minerals among them) and sets their colours; Select curves: unticking a curve removes its
     *  track, an earlier run (T4) can be compared, a ticked inequality adds its range bar. */
    @Test
    void curveCompare()
    {
        CurveComparePanel panel = panel(CurveComparePanel.class);
        JComboBox<?> wells = AppFixture.find(panel, JComboBox.class);
        AppFixture.waitUntil("both wells, three tracks of T5 (GR has a relation)", () -> wells.getItemCount() == 2
            && panel.curveRows.size() == 3 && "T5".equals(panel.resultKey));
        CoefficientModel model = opt.getCoefficientModel();
        String[] minerals = model.getIncludedColumnNames();
        // Each mineral's curve series for the first well and T5 must take the model's colour of
        // that mineral's column.
        for (int c = 0; c < minerals.length; c++)
            assertEquals(model.getIncludedColors()[c], Project.getInstance().getCommonCurve(minerals[c], false)
                .getSeries((Well) wells.getItemAt(0), "T5").getColor(), minerals[c]);

        JDialog format = open(panel, "format_curves");
        JTable formats = AppFixture.find(format.getContentPane(), JTable.class);
        // Column 0 of the format table holds the curve names.
        List<String> names = IntStream.range(0, formats.getRowCount()).mapToObj(r -> formats.getValueAt(r, 0).toString())
            .collect(Collectors.toList());
        AppFixture.onEdt(() -> {
            // A colour set in column 1 of QUARTZ's row goes to the project's common curve, checked
            // once the dialog is hidden.
            formats.setValueAt(Color.orange, names.indexOf("QUARTZ"), 1);
            format.setVisible(false);
        });
        assertTrue(names.containsAll(List.of("GR", "DT", "QUARTZ", "WATER", "VIOL")), names::toString);
        assertEquals(Color.orange, Project.getInstance().getCommonCurve("QUARTZ", false).getColor());

        JDialog setup = open(panel, "select_display");
        Container form = (Container) setup.getContentPane().getComponent(0);
        JComboBox<?> runs = AppFixture.find(form, JComboBox.class);
        // The run choice lists both runs and then the input data.
        assertEquals(List.of("T4", "T5", "{Input}"), IntStream.range(0, runs.getItemCount()).mapToObj(runs::getItemAt)
            .collect(Collectors.toList()));
        JTabbedPane tabs = AppFixture.find(form, JTabbedPane.class);
        TableModel curves = AppFixture.find((Container) tabs.getComponentAt(0), JTable.class).getModel();
        TableModel inequalities = AppFixture.find((Container) tabs.getComponentAt(1), JTable.class).getModel();
        assertTrue(tabs.isEnabledAt(1));
        // Rows of the inequality table hold HTML; the tags are stripped before comparing. The
        // first row comes from the enforced constraint, the second from GR's relation.
        assertEquals(List.of("M_REUSS_MIN&nbsp;&nbsp; &le; &nbsp;&nbsp;M_ROCK_IM",
            "Inequality curve input: GR&nbsp;&nbsp; &le; &nbsp;&nbsp;Inequality curve result: GR"),
            IntStream.range(0, inequalities.getRowCount()).mapToObj(r -> inequalities.getValueAt(r, 1).toString()
                .replaceAll("</?(html|boody|body)>", "")).collect(Collectors.toList()));
        // Ticks every inequality and every check box of the form, unticks DT's track and picks T4
        // to compare, all before the dialog is hidden.
        AppFixture.onEdt(() -> {
            for (int r = 0; r < inequalities.getRowCount(); r++)
                inequalities.setValueAt(true, r, 0);
            for (int r = 0; r < curves.getRowCount(); r++)
                if ("DT".equals(curves.getValueAt(r, 1).toString()))
                    curves.setValueAt(false, r, 0);
            for (Component c : form.getComponents())
                if (c instanceof JCheckBox)
                    ((JCheckBox) c).setSelected(true);
            runs.setSelectedItem("T4");
            setup.setVisible(false);
        });
        // Unticking DT takes the tracks from three to two.
        AppFixture.waitUntil("two tracks, T4 compared, GR's range bar", () -> panel.curveRows.size() == 2
            && "T4".equals(panel.compareWell) && panel.inequalityRows.size() == 1);
    }

    /** t53: the final, initial and changed coefficients of the interval. */
    @Test
    void finalCoefficients()
    {
        // Each poll reads the text on the EDT; (?s) lets .* cross line breaks, so only the order
        // Final, Initial, Change, Quartz matters.
        AppFixture.waitUntil("the coefficients", () -> AppFixture.onEdt(() -> text(FinalCoeffsPanel.class))
            .matches("(?s).*Final T5_i_TOP_A_TOP_B.*Initial.*Change.*Quartz.*"));
    }

    /** t54: the run notes: results matrix, model and generations of the interval. */
    @Test
    void optimisationNotes()
    {
        // The matrix name must come before the model name in the notes.
        AppFixture.waitUntil("the notes", () -> AppFixture.onEdt(() -> text(OptimNotesPanel.class))
            .matches("(?s).*T5_i_TOP_A_TOP_B.*Model_1.*"));
    }

    /** t55: the optimisation selected (501, 506) and each result's distance to the best one computed. */
    @Test
    void uniqueness()
    {
        JList<?> list = AppFixture.find(panel(UniquenessTab.class), JList.class);
        List<ParameterBlock> blocks = job.getCachedList(opt, false);
        // The wait ends once opt is the list's selection and every block's trailer[0], its
        // distance to the best, is no longer negative.
        AppFixture.waitUntil("the distances", () -> opt.equals(list.getSelectedValue()) && blocks.stream().allMatch(b -> b.trailer[0] >= 0));
        // best() reads fresh blocks from the store, so this checks the stored distance of the best
        // one: zero to itself.
        assertEquals(0.0, best().trailer[0]);
        assertTrue(blocks.stream().anyMatch(b -> b.trailer[0] > 0));
    }

    /** t56: the selected optimisation's values: a row per curve, a column per mineral. */
    @Test
    void valueFitness()
    {
        JTable table = AppFixture.find(panel(FitnessTab.class), JTable.class);
        AppFixture.waitUntil("the value table", () -> table.getRowCount() == 4 && table.getColumnCount() == 5);
        // Column 0 is not a mineral, so the first mineral, Quartz, is at column 1.
        assertEquals("Quartz", table.getColumnName(1));
    }

    /** t57: the optimisation listed at 329, its best individual shown first. */
    @Test
    void individuals()
    {
        IndividualListPanel panel = panel(IndividualListPanel.class);
        JList<?> list = AppFixture.find(panel, JList.class);
        ParameterBlock best = best();
        // The first Generation and Individual labels must show best's count and size, proving the
        // best individual is listed first.
        List<String> expected = List.of("Generation: " + best.count, "Individual: " + best.size);
        AppFixture.waitUntil("the best individual first", () -> list.getModel().getSize() == 1 && labels(panel).stream()
            .filter(t -> t.startsWith("Generation") || t.startsWith("Individual")).limit(2).collect(Collectors.toList()).equals(expected));
        // its coefficients drawn as a grid: a column a mineral, a row a curve
        MatrixPanel matrix = AppFixture.find(panel, MatrixPanel.class);
        // A missing panel compares null against the expected size, so the assert fails with a
        // message instead of throwing.
        assertEquals(new Dimension(3 + 16 * 4, 3 + 32 * 4), matrix == null ? null : matrix.getPreferredSize());
    }

    /** 999 (a project opened) empties the result tabs. */
    @Test
    @Order(Integer.MAX_VALUE)
    void projectReadyClears()
    {
        // Each tab is polled until empty, and the two HTML panes must both read blank.
        InfoCoordinator.postWithPriority("999_Project_Ready", Project.getInstance(), -1, false);
        CurveComparePanel curves = panel(CurveComparePanel.class);
        JComboBox<?> wells = AppFixture.find(curves, JComboBox.class);
        JList<?> fitness = AppFixture.find(panel(FitnessTab.class), JList.class);
        JList<?> unique = AppFixture.find(panel(UniquenessTab.class), JList.class);
        AppFixture.waitUntil("the tabs emptied", () -> wells.getItemCount() == 0 && curves.curveRows.isEmpty()
            && fitness.getModel().getSize() == 0 && unique.getModel().getSize() == 0
            && AppFixture.onEdt(() -> text(FinalCoeffsPanel.class) + text(OptimNotesPanel.class)).isBlank());
    }
}
