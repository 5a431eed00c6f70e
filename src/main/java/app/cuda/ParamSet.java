/*
 * Bundles optimization inputs, layer references, per-cell indexes, labels, output paths and a
 * kernel into one mutable holder of fields, with no behaviour of its own. Every field starts at
 * null, -1, 0.0 or a fixed threshold, so users must assign what they read. The trailing sums and
 * counts are package-private double fields.
 */
package app.cuda;

import app.curve.CoefficientModel;
import app.curve.CurveVersion;
import app.curve.M3Optimization;
import app.curve.MergedWell;
import app.model.RunFiles;
import app.model.ScanSettings;

import java.util.List;
import java.util.Set;

final class ParamSet {

    public M3Optimization frameSource = null;

    public RunFiles sessionState = null;

    public ScanSettings progressSink = null;

    public CoefficientModel pageCache = null;

    public String cacheKey = null;

    public int[] dimensions = null;

    public int[] offsets = null;

    /**
     * Defaults to -999.25 rather than zero until assigned.
     */
    public double threshold = -999.25;

    /**
     * These four indexes stay -1 until assigned, as does tileSize.
     */
    public int rowIndex = -1;

    public int colIndex = -1;

    public int levelIndex = -1;

    public int tileIndex = -1;

    public double[] weights = null;

    public List wells = null;

    public int tileSize = -1;

    public MergedWell renderer = null;

    public String pathPrefix = null;

    public String outputPath = null;

    public String[] labels = null;

    public String[] names = null;

    public boolean[] dirtyFlags = null;

    public boolean[] enabledFlags = null;

    public String[] tags = null;

    public String title = null;

    public String subtitle = null;

    public String footer = null;

    public String header = null;

    public String caption = null;

    public CurveVersion inputLayer = null;

    public CurveVersion outputLayer = null;

    public CurveVersion[] inputLayers = null;

    public CurveVersion[] hiddenLayers = null;

    public CurveVersion[] outputLayers = null;

    public CurveVersion topLayer = null;

    public CurveVersion bottomLayer = null;

    public CurveVersion leftLayer = null;

    public CurveVersion rightLayer = null;

    /**
     * Unlike visible, this set is typed to CurveVersion elements.
     */
    public Set<CurveVersion> selected = null;

    public double[] bounds = null;

    public String comment = null;

    public Set visible = null;

    public double[][][] kernel = null;

    /**
     * Sums and counts are doubles starting at 0.0 and, lacking public access, can be changed only
     * from app.cuda.
     */
    double sumMain = 0.0;

    double countMain = 0.0;

    double sumRatio = 0.0;

    double countRatio = 0.0;

    double sumResidual = 0.0;

    double countResidual = 0.0;

    /**
     * Package constructor - only the run classes build it.
     */
    ParamSet() {
    }
}
