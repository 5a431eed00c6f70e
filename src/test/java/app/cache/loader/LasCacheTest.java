package app.cache.loader;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.curve.LasCurve;
import app.curve.LasFile;
import app.curve.LasFileWell;
import app.curve.WellCurve;

class LasCacheTest
{
    /** rules.las: a wrapped well with its own and the standard null value, a well without depth column, a well without name. */
    @Test
    void readsWrappedRowsAndNullsAndRefusesIncompleteWells() throws Exception
    {
        AppFixture.start();
        LasFile file = new LasFile(AppFixture.copyResource("las/rules.las"));
        List<?> wells = LasCache.load(file, true, true);
        // Of the three wells in the file only the wrapped one is kept; the well without a depth
        // column and the well without a name are refused.
        assertEquals(1, wells.size());
        LasFileWell well = (LasFileWell) wells.get(0);
        assertEquals("WRAPPED", well.getPreferredName());
        assertEquals(List.of(well), file.getWells());
        // Start 2000, stop 2001 and step 0.5 give three depths: 2000, 2000.5 and 2001.
        assertArrayEquals(new double[] { 2000.0, 2001.0, 0.5 },
                new double[] { well.getStartDepth(), well.getStopDepth(), well.getDepthStep() });

        List<LasCurve> curves = new ArrayList<>();
        for (Object c : well.getCurves())
            curves.add((LasCurve) ((WellCurve) c).getCurves().get(0));
        LasCache.displayCurves(curves, false, null);
        assertEquals(List.of("GR", "RHOB"), curves.stream().map(LasCurve::getCurveName).toList());
        // Three points, matching (2001 - 2000) / 0.5 + 1.
        assertEquals(3, curves.get(0).getPointCount());
        assertArrayEquals(new double[] { 10.0, 12.0 }, curves.get(0).getYRange());
        assertArrayEquals(new double[] { 2.40, 2.45 }, curves.get(1).getYRange());
    }

    /** A LAS file whose tops section has a top with a name but no depth is read: its well is kept. */
    @Test
    void keepsWellWithTopWithoutDepth() throws Exception
    {
        AppFixture.start();
        File las = AppFixture.copyResource("las/well_a.las");
        // Drops TOP_C's depth and keeps its name.
        Files.writeString(las.toPath(), Files.readString(las.toPath()).replace("TOP_C 1018.0", "TOP_C"));
        assertEquals(1, LasCache.load(new LasFile(las), true, true).size());
    }
}
