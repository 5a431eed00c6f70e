/*
 * Tests CurveSelectPanel on the two loaded wells. It drops the first curve of the selected well,
 * then checks that Apply posts 303 and that the project counts the remaining curves. Ticking a
 * curve and sending display_curves must load that curve and show it in the CurveGraphView.
 */
package app.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.coordinator.InfoCoordinator;
import app.curve.CurveVersion;
import app.curve.MergedWell;
import app.curve.Project;
import app.ui.table.WellCurvesTableModel;

class CurveSelectPanelTest
{
    @Test
    void dropApplyAndPreviewCurves() throws Exception
    {
        Project project = AppFixture.loadWells();
        List<Object> posted = new ArrayList<>();
        // The listener keeps every value posted under 303.
        InfoCoordinator.register("303_Data_Included_Curves", (key, value) -> posted.add(value));
        CurveSelectPanel panel = AppFixture.find(AppFixture.start().getContentPane(), CurveSelectPanel.class);
        JComboBox<?> wells = AppFixture.find(panel, JComboBox.class);
        JTable table = AppFixture.find(panel, JTable.class);
        AppFixture.waitUntil("the merged wells in the combo", () -> wells.getItemCount() == 2 && table.getRowCount() == 4);
        MergedWell well = (MergedWell) wells.getSelectedItem();
        assertEquals("GR", table.getValueAt(0, 1));

        AppFixture.onEdt(() -> table.setRowSelectionInterval(0, 0));
        AppFixture.onEdt(() -> panel.actionPerformed(new ActionEvent(panel, 0, "drop_selected")));
        // Dropping row 0 leaves the well with three of its four curves.
        assertEquals(3, well.getCurves().size());
        // Old posts are cleared so that only Apply's post satisfies the wait.
        posted.clear();
        AppFixture.onEdt(() -> panel.actionPerformed(new ActionEvent(panel, 0, "apply_curves")));
        AppFixture.waitUntil("303 posted", () -> !posted.isEmpty());
        // Seven included curves means the three left in this well plus the four of the other well.
        assertEquals(7, project.getIncludedWellCurves().size());

        // Column 2 ticks a curve for preview; getSelectedCurves then returns it first.
        AppFixture.onEdt(() -> table.setValueAt(Boolean.TRUE, 1, 2));
        AppFixture.onEdt(() -> panel.actionPerformed(new ActionEvent(panel, 0, "display_curves")));
        CurveVersion shown = (CurveVersion) ((WellCurvesTableModel) table.getModel()).getSelectedCurves().get(0);
        CurveGraphView view = AppFixture.find(panel, CurveGraphView.class);
        // The wait covers both loading the curve's data and adding it to the view's series.
        AppFixture.waitUntil("the previewed curve", () -> shown.hasData() && view.getSeries().contains(shown));
        assertEquals(41, shown.getPointCount());
    }
}
