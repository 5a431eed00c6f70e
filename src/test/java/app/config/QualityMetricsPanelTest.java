/*
 * Watches the quality metrics table through a prepared run and a solved one. After preparation the
 * table gets one row for the run's optimisation. A 327 post then selects that row. Solving the run
 * fills the fitness summary in column 1 one generation at a time. The final check collects every
 * plotted value that falls outside the drawn scale, so that a failure lists all of them.
 */
package app.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.RunFixture;
import app.coordinator.InfoCoordinator;
import app.curve.RunResults;
import app.model.TrendSummary;

/** t32: the metrics table follows the prepared run and the individuals (504) of each generation, their fitness
 *  (average, lowest, best) within the scale it draws. */
class QualityMetricsPanelTest
{
    @Test
    void metricsFollowTheRun() throws Exception
    {
        // The loop below waits for three generations, the second argument given to prepare.
        RunResults job = RunFixture.prepare("T32", 3, 4);
        QualityMetricsPanel panel = AppFixture.find(AppFixture.start().getContentPane(), QualityMetricsPanel.class);
        JTable table = AppFixture.find(panel, JTable.class);
        AppFixture.waitUntil("325 handled", () -> table.getModel().getRowCount() == 1);
        assertEquals(job.getOptimizations().get(0), table.getModel().getValueAt(0, 0));
        InfoCoordinator.postWithPriority("327_Data_Run_Started", job, -1, true);
        AppFixture.waitUntil("the first row selected", () -> AppFixture.onEdt(table::getSelectedRow) == 0);

        RunFixture.solve(RunFixture.jobRun(job), RunFixture.writeJob(job));
        for (int g = 0; g < 3; g++)
        {
            int generation = g;
            // A copy of the counter is needed because the lambda can only capture a variable that
            // never changes. The wait ends when index 3 of that generation reaches 4.0, the last
            // argument given to prepare.
            AppFixture.waitUntil("generation " + (g + 1), () -> ((TrendSummary) table.getModel().getValueAt(0, 1)).points[generation][3] == 4.0);
        }
        // Each of the first three values of a generation that lies outside the scale adds a
        // message, so an empty string means all of them lie inside it.
        String outside = AppFixture.onEdt(() -> {
            TrendSummary fitness = (TrendSummary) table.getModel().getValueAt(0, 1);
            String found = "";
            for (double[] generation : fitness.points)
                for (int i = 0; i < 3; i++)
                    if (!(fitness.xMax <= generation[i] && generation[i] <= fitness.xMin))
                        found += " " + generation[i] + " not in " + fitness.xMax + ".." + fitness.xMin;
            return found;
        });
        assertEquals("", outside);
    }
}
