package app;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import app.config.CoefficientFullEditPanel;
import app.config.IntervalEditPanel;
import app.config.LayoutEditPanel;
import app.coordinator.MainFrame;
import app.curve.CoefficientModel;
import app.curve.M3Optimization;
import app.curve.Project;
import app.ui.table.DataTableModel;

/**
 * Test support for the g2 Setup analysis jobs: the two test wells, a coefficient model and a layout of one interval
 * TOP_A-TOP_B whose optimisation uses that model, made the way the program's screens make them.
 */
public final class SetupFixture
{
    /**
     * Order gives the grid rows, one curve per row.
     */
    public static final String[] CURVES = { "GR", "RHOB", "NPHI", "DT" };
    public static final String[] MINERALS = { "Quartz", "Calcite", "Shale", "Water" };
    /**
     * Mineral column c gets COLORS[c % 4], so a fifth mineral would repeat yellow.
     */
    private static final Color[] COLORS = { Color.yellow, Color.cyan, Color.gray, Color.blue };

    private SetupFixture()
    {
    }

    /**
     * A model of the curves (rows) and minerals (columns) made in the t20 tab as a user makes it: Add model, then in
     * its grid the size, each curve row (included, tolerance 1) and each mineral column (included, its colour; the
     * lithology table sets solid or water), then Fit bounds on the top left cell; not applied yet.
     */
    public static CoefficientModel buildModel(String name, String[] curves, String[] minerals)
    {
        MainFrame frame = AppFixture.start();
        CoefficientFullEditPanel panel = AppFixture.find(frame.getContentPane(), CoefficientFullEditPanel.class);
        // Set before Add model is pressed on the EDT, which reads it.
        AppFixture.input = name;
        AppFixture.onEdt(() -> {
            frame.showTab("g2_Grp_SetupAnalysis", "t20_Tab_CoefficientModels");
            AppFixture.button(panel, frame.getString("t20_Btn_AddModel")).doClick();
        });
        JTable table = AppFixture.table(panel, DataTableModel.class);
        // Cell (0,0) takes the size: its first field is the mineral count, the second the curve
        // count.
        edit(table, 0, 0, editor -> {
            List<JTextField> fields = AppFixture.findAll(editor, JTextField.class);
            fields.get(0).setText(String.valueOf(minerals.length));
            fields.get(1).setText(String.valueOf(curves.length));
        });
        for (int r = 0; r < curves.length; r++)
        {
            String curve = curves[r];
            // Curve rows start at row 1 and mineral columns at column 1, because row and column 0
            // hold the size cell and the headers.
            edit(table, r + 1, 0, editor -> {
                AppFixture.find(editor, JCheckBox.class).setSelected(true);
                AppFixture.find(editor, JComboBox.class).setSelectedItem(curve);
                List<JTextField> fields = AppFixture.findAll(editor, JTextField.class);
                // The last text field of a row editor is the tolerance.
                fields.get(fields.size() - 1).setText("1");
            });
        }
        for (int c = 0; c < minerals.length; c++)
        {
            String mineral = minerals[c];
            // Set before the colour button below is pressed, which uses it.
            AppFixture.color = COLORS[c % COLORS.length];
            edit(table, 0, c + 1, editor -> {
                AppFixture.find(editor, JCheckBox.class).setSelected(true);
                AppFixture.find(editor, JComboBox.class).setSelectedItem(mineral);
                AppFixture.button(editor, " ").doClick();
            });
        }
        AppFixture.onEdt(() -> {
            // Fit bounds acts on the selected cell, so the top left cell is selected first.
            table.changeSelection(0, 0, false, false);
            AppFixture.button(panel, frame.getString("t20_Btn_FitBounds")).doClick();
        });
        // The model is returned before Apply; setup() presses Apply.
        return ((DataTableModel) table.getModel()).getMatrix();
    }

    /** Opens the grid cell's editor, fills it in and presses its Save button. */
    private static void edit(JTable table, int row, int col, Consumer<Container> fill)
    {
        AppFixture.onEdt(() -> {
            // Open, fill and Save all run in one EDT task, so nothing else can touch the editor
            // between them.
            table.editCellAt(row, col);
            Container editor = (Container) table.getEditorComponent();
            fill.accept(editor);
            AppFixture.button(editor, AppFixture.start().getString("t20_Btn_Edtr_Save")).doClick();
        });
    }

    /**
     * loadWells, then the model "Model_1" (GR/RHOB/NPHI/DT x Quartz/Calcite/Shale/Water) made and applied in t20, and
     * the t222 default interval (which IntervalEditPanel makes once the markers arrive) set to TOP_A-TOP_B with that
     * model, its optimisation renamed i_TOP_A_TOP_B; then the t22 Apply (posts 309 and 311). Returns the optimisation.
     */
    public static M3Optimization setup() throws IOException
    {
        Project project = AppFixture.loadWells();
        CoefficientModel model = buildModel("Model_1", CURVES, MINERALS);
        AppFixture.onEdt(() -> AppFixture.button(AppFixture.find(AppFixture.start().getContentPane(),
            CoefficientFullEditPanel.class), AppFixture.start().getString("t20_Btn_Apply")).doClick());
        // The default interval comes later, once the markers arrive, so this waits for it.
        AppFixture.waitUntil("the default interval of t222", () -> project.getLayout().getIntervalCount() > 0
            && project.getLayout().getOptimizationCount() > 0);
        IntervalEditPanel intervals = AppFixture.find(AppFixture.start().getContentPane(), IntervalEditPanel.class);
        LayoutEditPanel layout = AppFixture.find(AppFixture.start().getContentPane(), LayoutEditPanel.class);
        AppFixture.onEdt(() -> {
            JTable table = AppFixture.find(intervals, JTable.class);
            table.getModel().setValueAt(project.findMarker("TOP_A", false), 0, 0);
            table.getModel().setValueAt(project.findMarker("TOP_B", false), 0, 1);
            // Columns 0 and 1 take the top and base markers, 3 the model and 2 the optimisation
            // name.
            table.getModel().setValueAt(model, 0, 3);
            table.getModel().setValueAt("i_TOP_A_TOP_B", 0, 2);
            layout.actionPerformed(new ActionEvent(layout, ActionEvent.ACTION_PERFORMED, "mlep_apply"));
        });
        // The layout's first optimisation, the one renamed above.
        return (M3Optimization) project.getLayout().getOptimizations().get(0);
    }
}
