/*
 * Checks that a prepared run cannot start without a licence. The start button stays disabled once
 * the 325 post has been handled. Calling the panel's action directly still reaches the run start,
 * which ends with a 329 post for the same job. Along the way the main window's Cancel button is
 * enabled and then disabled, the history file records the refusal and no coefficient matrix is
 * stored for the run.
 */
package app.config;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.RunFixture;
import app.coordinator.InfoCoordinator;
import app.curve.M3Optimization;
import app.curve.Project;
import app.curve.RunResults;
import app.ui.table.IntervalTableModel;

/**
 * t30b unlicensed: Start stays disabled, and the start behind it (ModelRun, JobRun) is refused and logged; the main
 * window's Cancel run button is enabled by the run's start (327) and disabled by its end (329).
 */
class RunStartPanelTest
{
    @Test
    void startIsRefusedWithoutLicence() throws Exception
    {
        // The stub is placed before preparing, so that the refused start does not stop earlier at
        // a missing executable.
        RunFixture.stubInWorkingDir();
        List<Object> finished = new CopyOnWriteArrayList<>();
        InfoCoordinator.register("329_Data_Run_Finished", (k, v) -> finished.add(v));
        RunResults job = RunFixture.prepare("T30b", 3, 4);
        M3Optimization opt = job.getOptimizations().get(0);
        RunStartPanel panel = AppFixture.find(AppFixture.start().getContentPane(), RunStartPanel.class);
        AbstractButton start = AppFixture.button(panel, "start");
        AbstractButton cancel = AppFixture.button(AppFixture.start().getContentPane(), AppFixture.start().getString("m0_Tool_Cancel"));
        List<Object> cancelEnabled = new CopyOnWriteArrayList<>();
        // Records every change to Cancel's enabled state in order, so the exact sequence true then
        // false can be checked.
        cancel.addPropertyChangeListener("enabled", e -> cancelEnabled.add(e.getNewValue()));
        JTable intervals = AppFixture.table(panel, IntervalTableModel.class);
        AppFixture.waitUntil("325 handled", () -> intervals.getModel().getRowCount() == 1);
        // An empty task on the event thread lets updates already queued there finish before the
        // button state is read.
        AppFixture.onEdt(() -> { });
        assertFalse(AppFixture.onEdt(start::isEnabled));

        // A disabled button ignores doClick, so the panel's action handler is called directly with
        // the start command.
        AppFixture.onEdt(() -> panel.actionPerformed(new ActionEvent(start, ActionEvent.ACTION_PERFORMED, "start")));
        AppFixture.waitUntil("329", () -> !finished.isEmpty());
        assertSame(job, finished.get(0));
        AppFixture.waitUntil("Cancel run enabled, then disabled", () -> cancelEnabled.equals(List.of(true, false)));
        assertTrue(Files.readString(Project.getInstance().getHistoryFile().toPath()).contains("# No License Available"));
        // The matrix name would be the run name and the optimisation name joined by an underscore,
        // with spaces in the name turned into underscores.
        assertNull(opt.getCoefficientModel().findCoefficientMatrix("T30b_" + opt.getName().replace(' ', '_')));
    }
}
