/*
 * Tests the run input panel. Proceed first fails without an executable, showing a message and
 * posting nothing on 325_Data_Run_Prepared. After a stub is placed in the working directory, it
 * posts on 324_Data_Run_Pre_Notes and 325_Data_Run_Prepared, and the prepared run is checked for
 * its name, optimisation, wells, scan settings and notes. A second test checks that applying the
 * layout panel clears an interval's chosen initial coefficient version once the interval is
 * unticked.
 */
package app.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.RunFixture;
import app.coordinator.InfoCoordinator;
import app.coordinator.MainApp;
import app.curve.M3Optimization;
import app.curve.RunResults;
import app.model.ScanSettings;
import app.model.StatusMessage;
import app.ui.table.IntervalsTableModel;
import app.ui.table.WellsTableModel;

/** t30a: wells, optimisation and results name chosen, Proceed prepares the run (PrepareRunTask: 324, 325). */
class RunInputPanelTest
{
    @Test
    void proceedPreparesTheRun() throws Exception
    {
        M3Optimization opt = RunFixture.setup();
        RunInputPanel panel = AppFixture.find(AppFixture.start().getContentPane(), RunInputPanel.class);
        // Keyed by post key with the last value posted, so a size of 2 means both keys arrived.
        Map<Object, Object> posted = new ConcurrentHashMap<>();
        InfoCoordinator.register("324_Data_Run_Pre_Notes", posted::put);
        InfoCoordinator.register("325_Data_Run_Prepared", posted::put);
        AbstractButton proceed = AppFixture.button(panel, "proceed_optimize");
        AppFixture.onEdt(() -> proceed.doClick());
        // lastDialogMessage holds the text of the last dialog the fixture met, here the localized
        // no-executable message.
        assertEquals(MainApp.getInstance().getMainFrame().getString("t30a_Msg_NoExecutable"), AppFixture.lastDialogMessage);
        assertFalse(posted.containsKey("325_Data_Run_Prepared"));

        RunFixture.stubInWorkingDir();
        // ticked just before Proceed: a late 302 or 311 from the setup clears them
        AppFixture.onEdt(() -> {
            JTable wells = AppFixture.table(panel, WellsTableModel.class);
            for (int r = 0; r < wells.getModel().getRowCount(); r++)
                wells.getModel().setValueAt(Boolean.TRUE, r, 0);
            AppFixture.table(panel, IntervalsTableModel.class).getModel().setValueAt(Boolean.TRUE, 0, 0);
            // The editable combo is the run name field.
            AppFixture.find(panel, JComboBox.class, JComboBox::isEditable).setSelectedItem("T30a");
            proceed.doClick();
        });
        AppFixture.waitUntil("324 and 325", () -> posted.size() == 2);
        RunResults job = (RunResults) posted.get("325_Data_Run_Prepared");
        assertEquals("T30a", job.getRunName());
        assertEquals(List.of(opt), job.getOptimizations());
        assertEquals(2, job.getWells().size());
        assertTrue(job.hasUsableData());
        ScanSettings si = job.getOptimizationInfo(opt);
        assertEquals(2, si.frameStep);
        assertEquals(4, si.width);
        // Cuts the localized note at its first "{", keeping the fixed prefix before any
        // placeholder, so the check holds whatever the placeholders become.
        String samples = MainApp.getInstance().getMainFrame().getString("t30a_Note_Samples").replaceAll("\\{.*", "");
        // The value posted on 324_Data_Run_Pre_Notes is cast to a list of StatusMessage.
        assertTrue(((List<StatusMessage>) posted.get("324_Data_Run_Pre_Notes")).stream().anyMatch(n -> n.text.startsWith(samples + opt.getName())));
    }

    @Test
    void layoutApplyDropsChosenInitialCoefficients() throws Exception
    {
        M3Optimization opt = RunFixture.setup();
        RunInputPanel panel = AppFixture.find(AppFixture.start().getContentPane(), RunInputPanel.class);
        JTable intervals = AppFixture.table(panel, IntervalsTableModel.class);
        // a version of the model's coefficients, made as the project reader makes it
        String version = opt.getCoefficientModel().addCoefficientMatrix("V0").getLabel();
        // chosen as the interval's initial coefficients, then the interval unticked
        AppFixture.onEdt(() -> {
            // Column 3 holds the interval's initial coefficient version, column 0 its tick.
            intervals.getModel().setValueAt(version, 0, 3);
            intervals.getModel().setValueAt(Boolean.FALSE, 0, 0);
        });
        // The version stays chosen after the untick; only the layout Apply clears it.
        assertEquals(version, intervals.getModel().getValueAt(0, 3));
        LayoutEditPanel layout = AppFixture.find(AppFixture.start().getContentPane(), LayoutEditPanel.class);
        AppFixture.onEdt(() -> AppFixture.button(layout, AppFixture.start().getString("t22_Btn_Apply")).doClick());
        // Waits until the interval's version cell is null.
        AppFixture.waitUntil("t22's layout dropping the chosen version", () -> intervals.getModel().getValueAt(0, 3) == null);
    }
}
