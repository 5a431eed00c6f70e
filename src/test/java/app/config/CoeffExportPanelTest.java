package app.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.RunFixture;
import app.SetupFixture;
import app.coordinator.InfoCoordinator;
import app.curve.CoefficientModel;
import app.curve.Project;
import app.ui.table.CoefficientsExportTableModel;

class CoeffExportPanelTest
{
    /**
     * Shared by both tests; the second one resets the toggles and text fields it changes.
     */
    private static CoeffExportPanel panel;
    private static TableModel versions;

    /** Two runs of Model_1 (versions R1_i_TOP_A_TOP_B, R2_i_TOP_A_TOP_B) and a second model of the same curves and minerals with a version V1. */
    @BeforeAll
    static void twoRunsAndASecondModel() throws Exception
    {
        // Each run adds one version to Model_1, named "<resultsName>_i_TOP_A_TOP_B".
        RunFixture.run("R1");
        RunFixture.run("R2");
        CoefficientModel second = SetupFixture.buildModel("Model_2", SetupFixture.CURVES, SetupFixture.MINERALS);
        second.addCoefficientMatrix("V1");
        // Posted so the panel also lists Model_2's version V1.
        InfoCoordinator.post("309_Data_Coefficient_Models", null);
        panel = AppFixture.onEdt(() -> AppFixture.find(AppFixture.start().getContentPane(), CoeffExportPanel.class));
        versions = AppFixture.table(panel, CoefficientsExportTableModel.class).getModel();
        // Three rows: R1, R2 and V1.
        AppFixture.waitUntil("three coefficient versions", () -> versions.getRowCount() == 3);
    }

    @Test
    void exportsTheChosenVersionsAsCsv() throws Exception
    {
        List<String> lines = export("R1_i_TOP_A_TOP_B");
        // A limit of -1 keeps trailing empty fields, so header and rows can be compared by length.
        String[] header = lines.get(0).split(",", -1);
        assertEquals("Well ID,Well name,X,Y,GR_Quartz", String.join(",", List.of(header).subList(0, 5)));
        // The header and one row for each of the two wells.
        assertEquals(3, lines.size());
        double[][] coeffs = ((CoefficientModel) Project.getInstance().getCoeffModels().get(0)).getCoefficientArray("R1_i_TOP_A_TOP_B");
        for (int i = 1; i < 3; i++)
        {
            String[] row = lines.get(i).split(",", -1);
            assertEquals(header.length, row.length);
            assertEquals(i == 1 ? "100010001000" : "100020002000", row[0]);
            // Row 0 and column 0 of the matrix are GR and Quartz, the header's first coefficient
            // column.
            assertEquals(coeffs[0][0], Double.parseDouble(row[4]), 1e-5);
            // Each row ends with version, interval, run name and model.
            assertEquals("R1_i_TOP_A_TOP_B,i_TOP_A_TOP_B,R1,Model_1", String.join(",", List.of(row).subList(row.length - 4, row.length)));
        }

        // only the version and well id columns, the version column first and the rows sorted by version first
        JTable columns = AppFixture.table(panel, ExportCoeffsTableModel.class), sort = AppFixture.table(panel, DataCoeffsTableModel.class);
        AppFixture.onEdt(() -> {
            for (int r = 0; r < columns.getRowCount(); r++)
                columns.getModel().setValueAt(List.of("Well ID", "Version").contains(columns.getModel().getValueAt(r, 1)), r, 0);
            moveToTop(columns, 1, "col_up");
            moveToTop(sort, 0, "sort_up");
        });
        assertEquals(List.of("Version,Well ID", "R1_i_TOP_A_TOP_B,100010001000", "R1_i_TOP_A_TOP_B,100020002000",
            "R2_i_TOP_A_TOP_B,100010001000", "R2_i_TOP_A_TOP_B,100020002000"), export("R1_i_TOP_A_TOP_B", "R2_i_TOP_A_TOP_B"));
    }

    @Test
    void fileNamesFollowModelIntervalPrefixAndSuffix()
    {
        AppFixture.onEdt(() -> {
            for (int r = 0; r < versions.getRowCount(); r++)
                versions.setValueAt(true, r, 0);
        });
        // By default, one file per model, so R1 and R2 share Model_1.csv.
        assertEquals(List.of("Model_1.csv", "Model_1.csv", "Model_2.csv"), fileNames());
        AppFixture.onEdt(() -> AppFixture.button(panel, "by_intvl").doClick());
        assertEquals(List.of("Model_1_i_TOP_A_TOP_B.csv", "Model_1_i_TOP_A_TOP_B.csv", "Model_2_all.csv"), fileNames());
        // not by model: the models of the same curves and minerals share a name made of their sizes
        AppFixture.onEdt(() -> AppFixture.button(panel, "by_mdl").doClick());
        assertEquals(List.of("4x4_i_TOP_A_TOP_B.csv", "4x4_i_TOP_A_TOP_B.csv", "4x4_all.csv"), fileNames());
        AppFixture.onEdt(() -> {
            AppFixture.button(panel, "by_intvl").doClick();
            field(1).setText("Out");
            field(2).setText(".txt");
        });
        // With a prefix and a suffix set, all three versions share one name.
        assertEquals(List.of("Out_4x4.txt", "Out_4x4.txt", "Out_4x4.txt"), fileNames());
        // Restores the toggles and empties the fields, since the other test uses the same panel.
        AppFixture.onEdt(() -> {
            AppFixture.button(panel, "by_mdl").doClick();
            field(1).setText("");
            field(2).setText("");
        });
    }

    /** The export file names of the versions R1, R2, V1. */
    private static List<String> fileNames()
    {
        // Column 1 holds the version label and column 5 its file name; a missing label throws.
        return AppFixture.onEdt(() -> Stream.of("R1_i_TOP_A_TOP_B", "R2_i_TOP_A_TOP_B", "V1").map(label -> IntStream.range(0, 3)
            .filter(r -> label.equals(versions.getValueAt(r, 1))).mapToObj(r -> (String) versions.getValueAt(r, 5)).findAny().get()).toList());
    }

    /** The panel's n-th text field: 0 the output folder, 1 the file prefix, 2 the file suffix. */
    private static JTextField field(int n)
    {
        // Counted in the panel's component order.
        return Stream.of(panel.getComponents()).filter(c -> c instanceof JTextField).map(c -> (JTextField) c).toList().get(n);
    }

    /** Ticks the versions of the labels (and only those) and exports them into a new folder; the one file's lines. */
    private static List<String> export(String... labels) throws Exception
    {
        // A new folder for each export, so the check for a single file sees only this export.
        File dir = Files.createTempDirectory("m3coeffs").toFile();
        AppFixture.onEdt(() -> {
            field(0).setText(dir.getPath());
            for (int r = 0; r < versions.getRowCount(); r++)
                versions.setValueAt(List.of(labels).contains(versions.getValueAt(r, 1)), r, 0);
            panel.actionPerformed(new ActionEvent(panel, 0, "export"));
        });
        // On failure the message is the last dialog's text.
        assertEquals(1, dir.list().length, AppFixture.lastDialogMessage);
        return Files.readAllLines(dir.listFiles()[0].toPath());
    }

    /** Selects the "Version" row of the table and moves it up to the top with the panel's up button command. */
    private static void moveToTop(JTable table, int column, String command)
    {
        int r = IntStream.range(0, table.getRowCount()).filter(i -> "Version".equals(table.getValueAt(i, column))).findAny().getAsInt();
        // The up command moves the selected row.
        table.setRowSelectionInterval(r, r);
        // One press for each row above, so the row at index 3 takes three presses.
        for (; r > 0; r--)
            panel.actionPerformed(new ActionEvent(panel, 0, command));
    }
}
