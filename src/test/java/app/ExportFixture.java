package app;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import app.cache.loader.LasCache;
import app.curve.MergedWell;
import app.curve.Project;
import app.curve.WellCurve;

/** Test support for the g6 Export jobs. */
public final class ExportFixture
{
    private ExportFixture()
    {
    }

    /** loadWells, then the wells' curve data read in as a tab that displays them reads them (LasCache.displayCurves). */
    public static Project loadWellData() throws IOException
    {
        Project project = AppFixture.loadWells();
        List versions = new ArrayList();
        for (MergedWell mw : (List<MergedWell>) project.getMergedWells())
            for (WellCurve wc : (List<WellCurve>) mw.getCurves())
                versions.addAll(wc.getCurves());
        LasCache.displayCurves(versions, false, null);
        return project;
    }

    /** The first table in the container's tree whose model is of the type, or null. */
    public static JTable table(Container root, Class<?> modelType)
    {
        for (Component c : root.getComponents())
        {
            if (c instanceof JTable && modelType.isInstance(((JTable) c).getModel()))
                return (JTable) c;
            JTable found = c instanceof Container ? table((Container) c, modelType) : null;
            if (found != null)
                return found;
        }
        return null;
    }
}
