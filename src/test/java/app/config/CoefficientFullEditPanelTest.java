/*
 * Drives the coefficient model editor panel inside the running main frame. In the first test, a
 * model built by SetupFixture is applied and must reach the project and the interval editor's
 * model combo, then survive a save and reopen of the project file. The second test covers the
 * model list's add, rename and remove rules, the cell bound editor and row scaling. The last test
 * selects a finished run's coefficient matrix and reads it back from the grid. Buttons are matched
 * by their localized text through MainFrame.getString, and UI changes go through AppFixture.onEdt.
 */
package app.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.RunFixture;
import app.SetupFixture;
import app.coordinator.InfoCoordinator;
import app.coordinator.MainFrame;
import app.curve.CoefficientModel;
import app.curve.Project;
import app.model.ScaleSettings;
import app.ui.table.DataTableModel;
import app.ui.table.MatrixListTableModel;
import app.ui.table.ModelListTableModel;
import app.ui.table.ScaleTableModel;

class CoefficientFullEditPanelTest
{
    /**
     * CURVES are the model's rows and MINERALS its columns in this order, so getMinimum(1, 0) is
     * RHOB against Quartz.
     */
    private static final String[] CURVES = { "GR", "RHOB", "NPHI" }, MINERALS = { "Quartz", "Water" };

    /**
     * Looks the label up by resource key, because AppFixture.button matches the visible text and
     * not a command.
     */
    private static void press(String key)
    {
        MainFrame frame = AppFixture.start();
        AppFixture.onEdt(() -> AppFixture.button(AppFixture.find(frame.getContentPane(), CoefficientFullEditPanel.class),
            frame.getString(key)).doClick());
    }

    /** A model made in the grid reaches the project and t222's model choice on Apply, and is kept in the project file. */
    @Test
    void aModelMadeInTheGridIsAppliedAndKeptInTheProjectFile() throws Exception
    {
        Project project = AppFixture.loadWells();
        CoefficientModel model = SetupFixture.buildModel("Sands", CURVES, MINERALS);
        assertTrue(model.isValidForSolve());
        assertArrayEquals(CURVES, model.getIncludedRowNames());
        assertArrayEquals(MINERALS, model.getIncludedColumnNames());
        // The flags follow MINERALS: Quartz is solid, Water is not.
        assertArrayEquals(new boolean[] { false, true }, model.getIncludedNonSolidFlags());
        assertEquals(Color.cyan, model.getColumnColor(1));
        assertEquals(2.62, model.getMinimum(1, 0), 1e-9);
        assertEquals(2.68, model.getMaximum(1, 0), 1e-9);

        press("t20_Btn_Apply");
        // Apply hands its results to InfoCoordinator; waiting until nothing is pending lets the
        // project and the interval panel receive them before the asserts read them.
        AppFixture.waitUntil("the posted models", () -> !InfoCoordinator.hasPending());
        assertEquals(List.of(model), project.getCoeffModels());
        JTable intervals = AppFixture.find(AppFixture.find(AppFixture.start().getContentPane(), IntervalEditPanel.class), JTable.class);
        // The interval table edits CoefficientModel cells through a combo box; after Apply it must
        // hold exactly the applied model, compared by identity.
        JComboBox<?> choice = (JComboBox<?>) ((DefaultCellEditor) intervals.getDefaultEditor(CoefficientModel.class)).getComponent();
        AppFixture.waitUntil("t222's model choice", () -> choice.getItemCount() == 1 && choice.getItemAt(0) == model);

        File file = new File(Files.createTempDirectory("m3project").toFile(), "sands.m3p");
        project.setProjectFile(file);
        // saveChanges writes to the file set just above, which the open command then reads back
        // through the chooser answer.
        project.saveChanges();
        // A synchronized list, because the listener adds to it while the test thread polls its
        // size.
        List<Object> ready = Collections.synchronizedList(new ArrayList<>());
        InfoCoordinator.register("999_Project_Ready", (k, v) -> ready.add(k));
        AppFixture.chooserFiles = new File[] { file };
        AppFixture.onEdt(() -> AppFixture.button(AppFixture.start().getContentPane(), AppFixture.start().getString("m0_Tool_OpenProject")).doClick());
        // The models are read only after two 999_Project_Ready posts have arrived.
        AppFixture.waitUntil("the opened project", () -> ready.size() == 2);
        // Read from the same Project instance, now filled from the file, so name, rows, colour and
        // a bound are checked as round-tripped.
        CoefficientModel opened = (CoefficientModel) project.getCoeffModels().get(0);
        assertEquals("Sands", opened.getName());
        assertArrayEquals(CURVES, opened.getIncludedRowNames());
        assertEquals(Color.cyan, opened.getColumnColor(1));
        assertEquals(2.68, opened.getMaximum(1, 0), 1e-9);
    }

    /**
     * Add refuses an empty name; Remove asks first; a name is changed in the list; a cell's bounds are typed in its
     * editor; Scale rows multiplies a row's bounds.
     */
    @Test
    void modelListRulesAndBoundEdits() throws Exception
    {
        Project project = AppFixture.loadWells();
        CoefficientModel model = SetupFixture.buildModel("M", CURVES, MINERALS);
        CoefficientFullEditPanel panel = AppFixture.find(AppFixture.start().getContentPane(), CoefficientFullEditPanel.class);
        // input is the answer the fixture gives to the name prompt; a blank name is refused, so
        // the model count stays at 1.
        AppFixture.input = " ";
        press("t20_Btn_AddModel");
        assertEquals(1, project.getCoeffModels().size());

        // Renaming through the list's table model writes into the model itself and leaves the
        // panel unapplied.
        AppFixture.onEdt(() -> AppFixture.table(panel, ModelListTableModel.class).setValueAt("Renamed", 0, 0));
        assertEquals("Renamed", model.getName());
        assertFalse(panel.isApplied());

        JTable grid = AppFixture.table(panel, DataTableModel.class);
        AppFixture.onEdt(() -> {
            // Grid cells are offset by one row and one column from the model: grid (1, 2) is model
            // (0, 1), GR against Water.
            grid.editCellAt(1, 2);
            Container editor = (Container) grid.getEditorComponent();
            // The editor's first line is the maximum and the second the minimum: "3\n1" gives
            // maximum 3.0 and minimum 1.0.
            AppFixture.find(editor, JTextArea.class).setText("3\n1");
            AppFixture.button(editor, AppFixture.start().getString("t20_Btn_Edtr_Save")).doClick();
        });
        assertEquals(3.0, model.getMaximum(0, 1));
        assertEquals(1.0, model.getMinimum(0, 1));

        // A factor of 2.0 for scale row 1 (RHOB) doubles Quartz's maximum from 2.68 to 5.36, and
        // the factor resets to 1.0 afterwards.
        AppFixture.onEdt(() -> AppFixture.table(panel, ScaleTableModel.class).setValueAt(2.0, 1, 1));
        press("t20_Btn_ScaleRows");
        assertEquals(5.36, model.getMaximum(1, 0), 1e-9);
        assertEquals(1.0, AppFixture.table(panel, ScaleTableModel.class).getValueAt(1, 1));

        // answer is what the confirm dialog returns: NO keeps the model, YES removes it.
        AppFixture.answer = JOptionPane.NO_OPTION;
        press("t20_Btn_RemoveModel");
        assertEquals(List.of(model), project.getCoeffModels());
        AppFixture.answer = JOptionPane.YES_OPTION;
        press("t20_Btn_RemoveModel");
        assertTrue(project.getCoeffModels().isEmpty());
    }

    /** A run's coefficients are listed as a matrix of its model; chosen, they show in the grid within the bounds. */
    @Test
    void aRunsMatrixShowsItsCoefficientsInTheGrid() throws Exception
    {
        RunFixture.run("R1");
        // The wait lets the posts made by the run reach the panel before its tables are read.
        AppFixture.waitUntil("329 handed out", () -> !InfoCoordinator.hasPending());
        CoefficientFullEditPanel panel = AppFixture.find(AppFixture.start().getContentPane(), CoefficientFullEditPanel.class);
        JTable models = AppFixture.table(panel, ModelListTableModel.class), matrices = AppFixture.table(panel, MatrixListTableModel.class);
        // Selecting the first model lists its matrices: the model name in column 0, the matrix
        // label in column 1.
        AppFixture.onEdt(() -> models.changeSelection(0, 0, false, false));
        assertEquals("Model_1", matrices.getValueAt(0, 0));
        assertEquals("R1_i_TOP_A_TOP_B", matrices.getValueAt(0, 1));
        AppFixture.onEdt(() -> matrices.changeSelection(0, 1, false, false));
        CoefficientModel model = (CoefficientModel) Project.getInstance().getCoeffModels().get(0);
        // Grid (2, 1) is model (1, 0), RHOB against Quartz; in this cell maxScale carries the
        // run's coefficient, which lies between step and minScale.
        ScaleSettings cell = (ScaleSettings) AppFixture.table(panel, DataTableModel.class).getValueAt(2, 1);
        assertEquals(model.getCoefficientArray("R1_i_TOP_A_TOP_B")[1][0], cell.maxScale, 1e-9);
        assertTrue(cell.step <= cell.maxScale && cell.maxScale <= cell.minScale);
        // bounds typed in the cell are kept as typed, also when the run's coefficient lies outside them
        double coefficient = cell.maxScale;
        JTable grid = AppFixture.table(panel, DataTableModel.class);
        AppFixture.onEdt(() -> {
            grid.editCellAt(2, 1);
            Container editor = (Container) grid.getEditorComponent();
            // Both typed bounds lie below the coefficient, so the coefficient ends up outside
            // them.
            AppFixture.find(editor, JTextArea.class).setText((coefficient - 1) + "\n" + (coefficient - 2));
            AppFixture.button(editor, AppFixture.start().getString("t20_Btn_Edtr_Save")).doClick();
        });
        assertEquals(coefficient - 1, model.getMaximum(1, 0), 1e-9);
        assertEquals(coefficient - 2, model.getMinimum(1, 0), 1e-9);
        // The run's stored coefficient is unchanged by the bound edit.
        assertEquals(coefficient, model.getCoefficientArray("R1_i_TOP_A_TOP_B")[1][0], 1e-9);
    }
}
