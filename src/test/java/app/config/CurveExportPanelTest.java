/*
 * Exports both merged wells to LAS files and reads them back. A 303 message fills the well, curve
 * and version tables. The output directory comes from the chooser and is also stored as the
 * project's default directory 8. All rows are included and tops are ticked before Export. Each
 * written file is loaded with LasCache, and its three tops and four curves are compared with the
 * project's {Input} series.
 */
package app.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.cache.loader.LasCache;
import app.curve.CurveVersion;
import app.curve.LasFile;
import app.curve.LasFileWell;
import app.curve.MergedWell;
import app.curve.Project;
import app.curve.WellCurve;
import app.curve2.LasUtils;
import app.ui.table.CurveExportTableModel;
import app.ui.table.VersionExportTableModel;
import app.ui.table.WellExportTableModel;

class CurveExportPanelTest
{
    @Test
    void exportedLasFilesReadBackWithTheSameValuesAndTops() throws Exception
    {
        Project project = AppFixture.loadWellData();
        CurveExportPanel panel = AppFixture.onEdt(() -> AppFixture.find(AppFixture.start().getContentPane(), CurveExportPanel.class));
        TableModel wells = AppFixture.table(panel, WellExportTableModel.class).getModel();
        TableModel curves = AppFixture.table(panel, CurveExportTableModel.class).getModel();
        TableModel versions = AppFixture.table(panel, VersionExportTableModel.class).getModel();
        // t12's Apply (303) reloads the tables, which list the curves that have data
        panel.accept("303_Data_Included_Curves", null);
        // The expected counts are two wells, four curves with data and one version.
        AppFixture.waitUntil("the export tables", () -> wells.getRowCount() == 2 && curves.getRowCount() == 4 && versions.getRowCount() == 1);

        File dir = Files.createTempDirectory("m3export").toFile();
        AppFixture.chooserFiles = new File[] { dir };
        AppFixture.onEdt(() -> panel.actionPerformed(new ActionEvent(panel, 0, "choose_output_dir")));
        // The field shows the canonical path, and the stored default directory must resolve to the
        // same file.
        assertEquals(LasUtils.canonicalPathOf(dir), panel.outputDirField.getText());
        assertEquals(dir.getCanonicalFile(), project.getDefaultDir(8).getCanonicalFile());

        AppFixture.onEdt(() -> {
            AppFixture.table(panel, WellExportTableModel.class).selectAll();
            // Wells are included by selecting all rows and sending include_wells, while curves and
            // versions are ticked directly in column 0 of their models.
            panel.actionPerformed(new ActionEvent(panel, 0, "include_wells"));
            for (TableModel model : List.of(curves, versions))
                for (int row = 0; row < model.getRowCount(); row++)
                    model.setValueAt(Boolean.TRUE, row, 0);
            panel.topsCheck.setSelected(true);
        });
        AppFixture.waitUntil("the export button", () -> panel.exportButton.isEnabled());
        AppFixture.onEdt(() -> panel.exportButton.doClick());
        // Two files in the directory are not enough on their own; exportRunner must also be
        // cleared, so the export has finished before the files are read.
        AppFixture.waitUntil("two LAS files", () -> dir.list().length == 2 && panel.exportRunner == null);

        for (MergedWell mw : (List<MergedWell>) project.getMergedWells())
        {
            // wellFileNames maps each merged well to the name of the file written for it, and only
            // the first well read from that file is checked.
            LasFileWell well = (LasFileWell) LasCache.load(new LasFile(new File(dir, (String) panel.wellFileNames.get(mw))), false, false).get(0);
            for (String[] top : new String[][] { { "TOP_A", "1002" }, { "TOP_B", "1010" }, { "TOP_C", "1018" } })
                assertEquals(Double.parseDouble(top[1]), well.getMarker(top[0]).start, top[0]);
            List<CurveVersion> read = new ArrayList<>();
            for (WellCurve wc : (List<WellCurve>) well.getCurves())
                read.addAll(wc.getCurves());
            assertEquals(4, read.size());
            LasCache.displayCurves(read, false, null);
            for (CurveVersion back : read)
            {
                String name = back.getWellCurve().getName();
                // The reference is the project's common curve of the same name, taken for this
                // merged well under the "{Input}" version.
                CurveVersion source = project.getCommonCurve(name, false).getSeries(mw, "{Input}");
                // Steps of 0.5 are exact in binary, so the loop visits 41 depths from 1000 to 1020
                // inclusive.
                for (double depth = 1000; depth <= 1020; depth += 0.5)
                    assertEquals(source.interpolateY(depth), back.interpolateY(depth), 1e-4, name + " at " + depth);
            }
        }
    }
}
