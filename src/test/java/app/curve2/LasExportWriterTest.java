/*
 * Tests LAS export for WELL-B: a well information section is written first, then the curve
 * information and data blocks for DT and a doubled, renamed GR. The checks read the trimmed output
 * lines against fixed positions counted from the curve block header.
 */
package app.curve2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.curve.CommonCurve;
import app.curve.MergedWell;
import app.curve.Project;

class LasExportWriterTest
{
    @Test
    void writesHeaderSectionsDepthColumnNamedCurvesAndNulls() throws Exception
    {
        Project project = AppFixture.loadWellData();
        MergedWell wellB = ((List<MergedWell>) project.getMergedWells()).stream().filter(w -> "WELL-B".equals(w.getIdWell())).findAny().get();
        CommonCurve gr = project.getCommonCurve("GR", false), dt = project.getCommonCurve("DT", false);
        StringWriter text = new StringWriter();
        PrintWriter out = new PrintWriter(text);
        LasUtils.writeLasSection(out, LasUtils.buildLasLines(wellB, null, false, false), "~W");
        // GR is listed twice and exported as GAMMA; the version's prefix and suffix wrap every column name
        LasUtils.writeLasData(out, wellB, List.of(gr, dt, gr), List.of("{Input}"), Map.of(gr, "GAMMA"), Map.of("{Input}", new String[] { "P_", "_S" }));
        out.flush();
        List<String> lines = text.toString().lines().map(String::trim).toList();

        assertEquals("~Well Information Block", lines.get(0));
        // The null marker is taken from the NULL line's second token, so later data rows are
        // compared with what the header declared.
        String nullValue = lines.stream().filter(l -> l.startsWith("NULL.")).findAny().get().split("\\s+")[1];
        assertEquals("-999.25", nullValue);
        assertTrue(lines.contains("STRT.M       1000        :"), lines.toString());
        int c = lines.indexOf("~Curve Information Block");
        assertTrue(lines.get(c + 3).startsWith("DEPTH.M "), lines.get(c + 3));
        // The repeated GR yields only one GAMMA column, and DT's line comes before it.
        assertTrue(lines.get(c + 4).startsWith("P_DT_S.US/F ") && lines.get(c + 5).startsWith("P_GAMMA_S.GAPI "), lines.toString());
        // The ~A line comes after three header lines plus the DEPTH, DT and GAMMA lines.
        int a = c + 6;
        assertEquals(List.of("~A", "DEPTH", "P_DT_S", "P_GAMMA_S"), List.of(lines.get(a).split("\\s+")));
        // There are 41 data rows below the ~A line.
        assertEquals(41, lines.size() - a - 1);
        // The eighth data row, with a 0.5 step from 1000 (1000 + 7 × 0.5), is depth 1003.5; GR has
        // no value there, so it prints the null marker.
        assertEquals(List.of("1003.5", "65.712", nullValue), List.of(lines.get(a + 8).split("\\s+")));
    }
}
