/*
 * Checks that the tested values panel fills in two stages. After preparation its list holds the
 * run's optimisation, and choosing it builds a table with four curve rows and five columns, with
 * Quartz in column 1. The histogram renderer has no data until the run is solved, and solving
 * fills it.
 */
package app.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import javax.swing.JList;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.RunFixture;
import app.curve.RunResults;
import app.model.TrackStyle;
import app.table.editor.HistogramRenderer;

/** t33: the values tested (504 individuals) for the optimisation chosen in the list. */
class TestedValuesPanelTest
{
    @Test
    void testedValuesOfTheChosenOptimisation() throws Exception
    {
        // The table size below is checked once this run's 325 post has been handled.
        RunResults job = RunFixture.prepare("T33", 3, 4);
        TestedValuesPanel panel = AppFixture.find(AppFixture.start().getContentPane(), TestedValuesPanel.class);
        JList list = AppFixture.find(panel, JList.class);
        JTable table = AppFixture.find(panel, JTable.class);
        AppFixture.waitUntil("325 handled", () -> list.getModel().getSize() == 1);
        // Choosing the list entry on the event thread builds the table before the row and column
        // counts are read.
        AppFixture.onEdt(() -> list.setSelectedIndex(0));
        assertEquals(4, table.getModel().getRowCount());
        assertEquals(5, table.getModel().getColumnCount());
        assertEquals("Quartz", table.getModel().getColumnName(1));
        // The values column is drawn by the renderer registered for TrackStyle, which is cast to
        // the histogram type so that its data can be checked.
        HistogramRenderer values = (HistogramRenderer) table.getDefaultRenderer(TrackStyle.class);
        assertFalse(values.hasData());

        RunFixture.solve(RunFixture.jobRun(job), RunFixture.writeJob(job));
        // The data arrive while the run is being solved, so the test polls until the renderer
        // reports data.
        AppFixture.waitUntil("the tested values", values::hasData);
    }
}
