package app;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JTable;

import app.config.IntervalEditPanel;
import app.config.LayoutEditPanel;
import app.curve.CoefficientModel;
import app.curve.M3Optimization;
import app.curve.Project;
import app.model.GraphMarker;
import app.model.LabelStyle;
import app.model.Size;
import app.ui.table.DataTableModel;

/**
 * Test support for the g2 Setup analysis jobs: the two test wells, a coefficient model and a layout of one interval
 * TOP_A-TOP_B whose optimisation uses that model, made the way the program's screens make them.
 */
public final class SetupFixture
{
    public static final String[] CURVES = { "GR", "RHOB", "NPHI", "DT" };
    public static final String[] MINERALS = { "Quartz", "Calcite", "Shale", "Water" };
    private static final Color[] COLORS = { Color.yellow, Color.cyan, Color.gray, Color.blue };

    private SetupFixture()
    {
    }

    /**
     * A model of the curves (rows) and minerals (columns), edited as the t20 grid (DataTableModel) does: size, row and
     * column headers, then "fit" from the lithology table; the mineral flags are LithologyTable's (solid, water).
     */
    public static CoefficientModel buildModel(String name, String[] curves, String[] minerals)
    {
        CoefficientModel model = new CoefficientModel(name, 2, 2);
        DataTableModel grid = new DataTableModel();
        grid.setMatrix(model);
        Size size = (Size) grid.getValueAt(0, 0);
        size.width = curves.length + 1;
        size.height = minerals.length + 1;
        grid.setValueAt(size, 0, 0);
        for (int r = 0; r < curves.length; r++)
        {
            GraphMarker row = (GraphMarker) grid.getValueAt(r + 1, 0);
            row.label = curves[r];
            row.value = 1.0;
            grid.setValueAt(row, r + 1, 0);
        }
        for (int c = 0; c < minerals.length; c++)
        {
            LabelStyle column = (LabelStyle) grid.getValueAt(0, c + 1);
            boolean[] flags = app.curve2.LithologyTable.getRockFlags(minerals[c]);
            column.text = minerals[c];
            column.fill = COLORS[c % COLORS.length];
            column.visible = flags[0];
            column.bold = flags[1];
            grid.setValueAt(column, 0, c + 1);
        }
        grid.applyToAllRows(true);
        return model;
    }

    /**
     * loadWells, then the model "Model_1" (GR/RHOB/NPHI/DT x Quartz/Calcite/Shale/Water) added to the project, and
     * the t222 default interval (which IntervalEditPanel makes once the markers arrive) set to TOP_A-TOP_B with that
     * model, its optimisation renamed i_TOP_A_TOP_B; then the t22 Apply (posts 309 and 311). Returns the optimisation.
     */
    public static M3Optimization setup() throws IOException
    {
        Project project = AppFixture.loadWells();
        CoefficientModel model = buildModel("Model_1", CURVES, MINERALS);
        project.addCoeffModel(model);
        AppFixture.waitUntil("the default interval of t222", () -> project.getLayout().getIntervalCount() > 0
            && project.getLayout().getOptimizationCount() > 0);
        IntervalEditPanel intervals = AppFixture.find(AppFixture.start().getContentPane(), IntervalEditPanel.class);
        LayoutEditPanel layout = AppFixture.find(AppFixture.start().getContentPane(), LayoutEditPanel.class);
        AppFixture.onEdt(() -> {
            JTable table = AppFixture.find(intervals, JTable.class);
            table.getModel().setValueAt(project.findMarker("TOP_A", false), 0, 0);
            table.getModel().setValueAt(project.findMarker("TOP_B", false), 0, 1);
            table.getModel().setValueAt(model, 0, 3);
            table.getModel().setValueAt("i_TOP_A_TOP_B", 0, 2);
            layout.actionPerformed(new ActionEvent(layout, ActionEvent.ACTION_PERFORMED, "mlep_apply"));
        });
        return (M3Optimization) project.getLayout().getOptimizations().get(0);
    }
}
