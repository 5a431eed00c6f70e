/*
 * Unit checks on the coefficient model and layout types. SetupFixture builds a model from the
 * loaded wells, and the test checks its bounds and what makes it solvable. It also checks that
 * moving rows and columns carries bounds and a matrix version along. The layout part covers unique
 * names, removal, link repair, comparing cells and the facies rule's value ranges.
 */
package app.curve;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.SetupFixture;
import app.model.LayoutCell;
import app.model.MarkerInterval;

class CoefficientModelTest
{
    /** Fitting from the lithology table, and what makes a model solvable: two included valid rows and columns with ranges. */
    @Test
    void fitAndValidForSolve() throws Exception
    {
        AppFixture.loadWells();
        CoefficientModel model = SetupFixture.buildModel("M", SetupFixture.CURVES, SetupFixture.MINERALS);
        assertTrue(model.isValidForSolve());
        assertEquals(2.62, model.getMinimum(1, 0), 1e-9);
        assertEquals(2.68, model.getMaximum(1, 0), 1e-9);
        // A mineral the model does not know gives NaN.
        assertTrue(Double.isNaN(model.computeFitValue("Unobtainium", "RHOB", Double.NaN, Double.NaN)));
        // One row is too few, and XYZ is not a curve of the wells, so both models fail.
        assertFalse(SetupFixture.buildModel("One", new String[] { "GR" }, SetupFixture.MINERALS).isValidForSolve());
        assertFalse(SetupFixture.buildModel("NoCurve", new String[] { "GR", "XYZ" }, SetupFixture.MINERALS).isValidForSolve());
        // A NaN value in one included row is enough to make the model unsolvable.
        model.getRow(1).value = Double.NaN;
        assertFalse(model.isValidForSolve());
    }

    /** Moving a column or a row carries its ranges along, also over more than one place. */
    @Test
    void movesKeepRangesWithTheirMineralAndCurve() throws Exception
    {
        AppFixture.loadWells();
        CoefficientModel model = SetupFixture.buildModel("M", SetupFixture.CURVES, SetupFixture.MINERALS);
        double water = model.getMaximum(1, 3), calcite = model.getMaximum(1, 1), gr = model.getMaximum(0, 2);
        CurveData version = model.addCoefficientMatrix("V0");
        version.setAuxValues(new double[] { 0, 1, 2, 3 });
        version.setValues(new double[] { 10, 11, 12, 13 });
        // moveColumn(3, 0) turns columns [c0, c1, c2, Water] into [Water, c0, c1, c2], so the
        // value read at column 1 is now at column 2.
        assertTrue(model.moveColumn(3, 0));
        assertEquals("Water", model.getColumnSubstance(0));
        assertEquals(water, model.getMaximum(1, 0));
        assertEquals(calcite, model.getMaximum(1, 2));
        // moveRow(0, 3) sends GR to the last row; its value read at (0, 2) is now at (3, 3),
        // shifted first by the column move.
        assertTrue(model.moveRow(0, 3));
        assertEquals("GR", model.getRowCurveName(3));
        assertEquals(gr, model.getMaximum(3, 3));
        // a version's average fractions and row values move with their mineral and curve
        assertArrayEquals(new double[] { 3, 0, 1, 2 }, version.getAuxValues());
        assertArrayEquals(new double[] { 11, 12, 13, 10 }, version.getValues());
        // A move onto its own place returns false.
        assertFalse(model.moveColumn(2, 2));
    }

    /** Layout rules: unique names, removal of lists of intervals/optimisations, links repaired; facies value ranges. */
    @Test
    void layoutAndFaciesRules()
    {
        OptimizationLayout layout = new OptimizationLayout();
        FaciesRule all = new FaciesRule();
        all.setMatchesAll(true);
        MarkerInterval ab = new MarkerInterval("ab", new Marker("A"), new Marker("B"));
        MarkerInterval bc = new MarkerInterval("bc", new Marker("B"), new Marker("C"));
        layout.addFacies(all);
        layout.addInterval(ab);
        layout.addInterval(bc);
        M3Optimization run = new M3Optimization("Run_5"), other = new M3Optimization("Other");
        run.addLayoutCell(new LayoutCell(ab, all, true));
        other.addLayoutCell(new LayoutCell(bc, all, true));
        layout.addOptimization(run);
        layout.addOptimization(other);
        // A trailing number is raised (Run_5 to Run_6); a name without one gets _1 appended.
        assertEquals("Run_6", layout.uniqueName("Run_5"));
        assertEquals("Other_1", layout.uniqueName("Other"));
        FaciesRule anotherAll = new FaciesRule();
        anotherAll.setMatchesAll(true);
        // A separate all-matching rule still finds Other, so rules are compared by content.
        assertSame(other, layout.compareWith(new LayoutCell(bc, anotherAll, true)));
        assertTrue(layout.removeIntervals(List.of(bc)));
        // Removing bc leaves Other's cell without its interval; repairing the links drops Other.
        assertTrue(layout.repairLinks());
        assertNull(layout.findOptimizationByName("Other"));
        assertTrue(layout.removeOptimizations(List.of(run)));
        assertEquals(0, layout.getOptimizationCount());

        FaciesRule gr = new FaciesRule();
        // "[0 50) 75" is the half-open range from 0 to 50 plus the single value 75.
        gr.setRanges("[0 50) 75");
        assertTrue(gr.containsValue(0) && gr.containsValue(75) && !gr.containsValue(50) && !gr.containsValue(60));
        assertFalse(gr.equals(all));
    }
}
