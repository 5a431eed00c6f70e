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

    public double threshold = -999.25;

    public int rowIndex = -1;

    public int colIndex = -1;

    public int levelIndex = -1;

    public int tileIndex = -1;

    public double[] weights = null;

    public List items = null;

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

    public Set selected = null;

    public double[] bounds = null;

    public String comment = null;

    public Set visible = null;

    public double[][][] kernel = null;

    double alpha = 0.0;

    double beta = 0.0;

    double gamma = 0.0;

    double delta = 0.0;

    double epsilon = 0.0;

    double zeta = 0.0;

    /**
     * Private constructor - prevents construction from outside the class.
     */
    private ParamSet() {
    }
}
