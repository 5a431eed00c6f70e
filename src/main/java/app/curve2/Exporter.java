/*
 * Prepares a solver run from a RunResults job. collectFiles gathers the input curve versions the
 * optimizations need. buildJob writes each optimization's sample file and fills its ScanSettings,
 * annotate records constraint headers and inequalities, and export creates result curve versions
 * in the wells that received samples. writeOptimization writes the settings block from those
 * ScanSettings. The counters and matrix that buildJob and sampleWell fill feed writeOptimization,
 * which returns false while si.matrix is still null. export only reaches wells that buildJob
 * registered through job.addCell. Non-finite values go out as NULL_VALUE.
 */
package app.curve2;

import app.cache.loader.LasCache;
import app.coordinator.ModulusKeys;
import app.curve.CoefficientModel;
import app.curve.CommonCurve;
import app.curve.ComponentTable;
import app.curve.CurveData;
import app.curve.CurveVersion;
import app.curve.FaciesRule;
import app.curve.M3Optimization;
import app.curve.M3ResultCurveVersion;
import app.curve.MergedWell;
import app.curve.Project;
import app.curve.RunResults;
import app.curve.Well;
import app.curve.WellCurve;
import app.model.CurveHeader;
import app.model.InequalityConstraint;
import app.model.LayoutCell;
import app.model.MarkerInterval;
import app.model.Penalty;
import app.model.PenaltyConfig;
import app.model.RunFiles;
import app.model.ScanSettings;
import app.model.SolverSettings;
import app.model.StatusMessage;
import app.model.WellCurveRef;

import java.awt.Color;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import javax.swing.JComponent;

/**
 * Writes what the solver reads for a run: per optimization its data block (one line per sample:
 * well number, interval number, depth and the values of the model's included rows) and its settings
 * block, and prepares the run's notes, constraint headers and result curves.
 */
public final class Exporter implements ModulusKeys {

    /**
     * Written in place of any value that fails isFiniteValue, both in the sample lines and in the
     * bound and initial rows of the settings block.
     */
    private static final double NULL_VALUE = -999.25;
    /**
     * Version name used to read input curves from the wells; export also uses it instead of the
     * run name for result names ending in _ROCK_IM.
     */
    private static final String INPUT = "{Input}";
    /**
     * Display symbols picked by i in lowerLabel, upperLabel and solidsLabel: 0 M, 1 mu, 2 K.
     */
    private static final String[] MODULI = { "M", "&mu;", "K" };

    private Exporter() {
    }

    /**
     * The input logs that the run reads: each optimization's model rows and facies curves in the given wells
     * (null: the run's).
     */
    public static List collectFiles(RunResults job, List wells) {
        // Keeps the order of first appearance and drops duplicates through contains, so a curve
        // version shared by several optimizations or cells is listed once.
        List result = new ArrayList();
        // A null wells argument falls back to every well of the job.
        for (Object w : wells == null ? job.getWells() : wells) {
            for (M3Optimization opt : (List<M3Optimization>) job.getOptimizations()) {
                // An optimization whose filters reject the well adds nothing for that well.
                if (!opt.matchesFilters((MergedWell) w)) {
                    continue;
                }
                // inputsOf returns an array whose Arrays.asList view has a fixed size, so it is
                // copied into an ArrayList before the facies inputs are appended; the null slots
                // of constant rows, absent curves and cells without facies are filtered out below.
                List found = new ArrayList(Arrays.asList(inputsOf(opt.getCoefficientModel(), (Well) w)));
                for (LayoutCell cell : (List<LayoutCell>) opt.getLayoutCells())
                    found.add(faciesInput(cell, (Well) w));
                for (Object v : found)
                    if (v != null && !result.contains(v)) result.add(v);
            }
        }
        return result;
    }

    /** Samples every optimization into its data file and fills its ScanSettings, cells and notes. */
    public static void buildJob(RunResults job, List files, boolean reload, JComponent owner) throws IOException {
        LasCache.displayCurves(files, reload, owner);
        // sampleWell adds the names of absent curves to the pending set, so the set must exist
        // before any well is sampled.
        job.ensurePendingSet();
        List wells = job.getWells();
        for (M3Optimization opt : (List<M3Optimization>) job.getOptimizations()) {
            CoefficientModel model = opt.getCoefficientModel();
            ScanSettings si = job.getOptimizationInfo(opt);
            int[] rows = model.getIncludedRowIndices(), cols = model.getIncludedColumnIndices();
            // One counter per included row, counting samples whose value for that row was replaced
            // by NULL_VALUE.
            si.offsets = new int[rows.length];
            // Reset for each optimization: bufferSize counts written samples, readIndex complete
            // ones, offset those with a missing value, and frameStep wells that wrote at least one
            // sample.
            si.bufferSize = si.readIndex = si.writeIndex = si.offset = si.frameStep = 0;
            // The data file is opened anew for each optimization, so earlier content is replaced;
            // try-with-resources closes it even if sampling throws.
            try (PrintWriter out = new PrintWriter(
                    Files.newBufferedWriter(job.getWellInfo(opt).dataFile.toPath(), StandardCharsets.UTF_8))) {
                // Wells are numbered from 1 in the data lines, by their position in
                // job.getWells().
                for (int w = 0; w < wells.size(); w++) {
                    MergedWell well = (MergedWell) wells.get(w);
                    // The && keeps sampleWell from running for filtered-out wells, and a well gets
                    // a cell and is counted only if it wrote at least one sample.
                    if (opt.matchesFilters(well) && sampleWell(job, opt, well, w + 1, si, out) > 0) {
                        job.addCell(well, opt);
                        si.frameStep++;
                    }
                }
            }
            // The optimization is enabled only when some well wrote a sample.
            si.enabled = si.bufferSize > 0;
            si.minFrame = job.getGenerations();
            si.maxFrame = job.getPopulation();
            // lineCount takes the number of samples with a missing value, not the total.
            si.lineCount = si.offset;
            // The coefficient matrix is rows.length by cols.length: depth and height both hold the
            // row count, width the column count.
            si.depth = si.height = rows.length;
            si.width = cols.length;
            CurveData initial = job.getInitial(opt);
            double[][] min = model.getMinimumValues(), max = model.getMaximumValues();
            // Initial values come from the job's initial CurveData, restricted to the included
            // rows and columns; without it a zero matrix is made and filled with bound midpoints
            // in the loop below.
            si.matrix = initial == null ? new double[rows.length][cols.length] : initial.getValues(rows, cols);
            si.vector = new double[rows.length];
            si.cells = new CommonCurve[rows.length];
            si.channelCount = 0;
            // For each row the vector entry becomes the largest getValueByIndex over its columns,
            // and channelCount counts the positive entries of the whole matrix.
            for (int r = 0; r < rows.length; r++) {
                si.cells[r] = Project.getInstance().getCommonCurve(model.getRowCurveName(rows[r]), false);
                for (int c = 0; c < cols.length; c++) {
                    double range = model.getValueByIndex(r, c);
                    if (range > 0.0) si.channelCount++;
                    si.vector[r] = Math.max(si.vector[r], range);
                    // Midpoint example: a minimum of 0.2 and a maximum of 0.6 give 0.4.
                    if (initial == null) si.matrix[r][c] = 0.5 * (min[r][c] + max[r][c]);
                }
                // The negated test also catches NaN, which Math.max spreads, so a row with no
                // positive entry or a NaN entry gets 1.0.
                if (!(si.vector[r] > 0.0)) si.vector[r] = 1.0;
            }
            // Each part is trimmed, then only spaces and tabs become underscores; run "Test A" and
            // optimization "Opt 1" give "Test_A_Opt_1".
            si.label = (job.getRunName().trim() + "_" + opt.getName().trim()).replace(' ', '_').replace('\t', '_');
            // A description that is already set is kept; only an empty one falls back to the
            // optimization name.
            if (LasUtils.isEmpty(si.description)) si.description = opt.getName();
            String density = Project.getInstance().getSpecialCurves().bulkDensity;
            ComponentTable statics = model.getStaticMatrix(false);
            // With isUseRhob the bulk-density curve is looked up in the static matrix (endMark)
            // and startMark is -1; otherwise it is looked up among the included row names
            // (startMark), and endMark is -1, as it also is when there is no static matrix.
            si.startMark = opt.isUseRhob() ? -1 : LasUtils.indexOfIgnoreCase(model.getIncludedRowNames(), density);
            si.endMark = opt.isUseRhob() && statics != null ? statics.indexOf(density) : -1;
            // The code is 4 when any complete sample was written, else 1. The note reports the
            // wells, samples, complete and incomplete counts.
            job.addStatusMessage(new StatusMessage(si.readIndex > 0 ? 4 : 1, opt,
                    LasUtils.translateFormat("t30a_Note_Samples", opt.getName(), si.frameStep, si.bufferSize,
                            si.readIndex, si.offset)));
        }
    }

    /** Writes the samples of one well for one optimization; returns their count. */
    private static int sampleWell(RunResults job, M3Optimization opt, MergedWell well, int number, ScanSettings si,
                                  PrintWriter out) {
        CoefficientModel model = opt.getCoefficientModel();
        int[] rows = model.getIncludedRowIndices();
        // inputs is aligned with rows: inputs[r] belongs to the r-th included row.
        CurveVersion[] inputs = inputsOf(model, well);
        for (int r = 0; r < rows.length; r++) {
            // A non-constant row without an input curve in this well goes into the pending set and
            // gets a code 2 note. Its samples are still written, with NULL_VALUE in that column.
            if (inputs[r] == null && !model.isRowConstant(rows[r])) {
                String name = model.getRowCurveName(rows[r]);
                job.getPendingSet().add(name);
                job.addStatusMessage(new StatusMessage(2, opt,
                        LasUtils.translateFormat("t30a_Note_AbsentCurve", name, well.getDisplayName())));
            }
        }
        int count = 0;
        // A step that is zero, negative or NaN makes every interval below fail the check and get a
        // note instead of samples.
        double step = well.getDepthStep();
        List cells = opt.getLayoutCells();
        for (int k = 0; k < cells.size(); k++) {
            LayoutCell cell = (LayoutCell) cells.get(k);
            MarkerInterval iv = cell.interval;
            // Skipped cells still advance k, so the interval number written is always the cell's
            // 1-based position in the full list.
            if (!cell.include || iv == null) {
                continue;
            }
            WellCurveRef top = iv.shallowMarker == null ? null : well.getMarker(iv.shallowMarker.getName());
            WellCurveRef base = iv.deepMarker == null ? null : well.getMarker(iv.deepMarker.getName());
            // Both markers must exist in this well and the shallow one must start strictly before
            // the deep one; otherwise the interval gets a code 3 note and is skipped.
            if (top == null || base == null || !(top.start < base.start) || !(step > 0.0)) {
                job.addStatusMessage(new StatusMessage(3, opt,
                        LasUtils.translateFormat("t30a_Note_NoInterval", iv.name, well.getDisplayName())));
                continue;
            }
            CurveVersion facies = faciesInput(cell, well);
            // Depth is recomputed as top + i*step rather than summed, so rounding does not build
            // up, and the millionth-of-a-step margin keeps the base out; top 1000, base 1001, step
            // 0.5 sample 1000 and 1000.5 only.
            for (int i = 0; top.start + i * step < base.start - 1.0e-6 * step; i++) {
                double depth = top.start + i * step;
                // Depths outside the well's selection or rejected by the cell's facies rule
                // produce no line.
                if (!well.isDepthSelected(depth) || !inFacies(cell.facies, facies, depth)) {
                    continue;
                }
                // Line layout: well number, 1-based cell number, depth, then one value per
                // included row.
                StringBuilder line = new StringBuilder().append(number).append(' ').append(k + 1).append(' ')
                        .append(depth);
                int missing = 0;
                for (int r = 0; r < rows.length; r++) {
                    // A constant row writes its row's lowerBound; an absent input gives NaN, which
                    // the next test turns into NULL_VALUE.
                    double v = model.isRowConstant(rows[r]) ? model.getRow(rows[r]).lowerBound
                            : inputs[r] == null ? Double.NaN : inputs[r].interpolateY(depth);
                    if (!LasUtils.isFiniteValue(v)) {
                        v = NULL_VALUE;
                        missing++;
                        si.offsets[r]++;
                    }
                    line.append(' ').append(v);
                }
                out.println(line);
                count++;
                si.bufferSize++;
                // A sample counts as complete only when no row was replaced, so readIndex plus
                // offset always equals bufferSize.
                if (missing == 0) {
                    si.readIndex++;
                } else {
                    si.offset++;
                }
            }
        }
        // The count covers this well only, while the ScanSettings counters add up over all wells
        // of the optimization.
        return count;
    }

    /** The {Input} version of each included row's curve in the well; null for constant rows and absent curves. */
    private static CurveVersion[] inputsOf(CoefficientModel model, Well well) {
        int[] rows = model.getIncludedRowIndices();
        CurveVersion[] result = new CurveVersion[rows.length];
        for (int r = 0; r < rows.length; r++) {
            // Constant rows are not looked up, so their slot stays null even when a curve of that
            // name exists.
            CommonCurve curve = model.isRowConstant(rows[r]) ? null
                    : Project.getInstance().getCommonCurve(model.getRowCurveName(rows[r]), false);
            // A row whose common curve is missing from the project gets null; otherwise the well's
            // {Input} series is stored as getSeries returns it.
            result[r] = curve == null ? null : curve.getSeries(well, INPUT);
        }
        return result;
    }

    /**
     * Null when the cell has no facies rule or the rule has no curve; otherwise that curve's
     * {Input} series in the well.
     */
    private static CurveVersion faciesInput(LayoutCell cell, Well well) {
        return cell.facies == null || cell.facies.getCurve() == null ? null
                : cell.facies.getCurve().getSeries(well, INPUT);
    }

    private static boolean inFacies(FaciesRule rule, CurveVersion curve, double depth) {
        // A missing rule, a match-all rule or a rule without a curve admits every depth.
        if (rule == null || rule.getMatchesAll() || rule.getCurve() == null) return true;
        // A depth passes when the facies value's membership equals isInclude: an include rule
        // keeps matching values, an exclude rule keeps the rest. Without a facies series in the
        // well every depth is rejected.
        return curve != null && rule.containsValue(curve.interpolateY(depth)) == rule.isInclude();
    }

    /** Records the constraints that each optimization runs under, for the run's summary and its inequalities (t51). */
    public static void annotate(RunResults job) {
        // The headers come from project-wide solver and penalty settings, so every optimization
        // gets the same set, plus inequalities from its own row relations.
        PenaltyConfig penalties = Project.getInstance().getOptConfig();
        SolverSettings solver = Project.getInstance().getSolverConfig();
        for (M3Optimization opt : (List<M3Optimization>) job.getOptimizations()) {
            if (solver.unityEnsure) {
                // Header ids are 1 to 3 for the unity, lower and upper fraction bounds; an
                // upperTolValue of 0.02 gives "f &le; 1 + 0.02".
                job.addCurveHeader(opt, header(1, "&Sigma; f", "=", "1 &plusmn; " + solver.unityTolValue));
            }
            if (solver.lowerEnsure) {
                job.addCurveHeader(opt, header(2, "f", "&ge;", "-" + solver.lowerTolValue));
            }
            if (solver.upperEnsure) {
                job.addCurveHeader(opt, header(3, "f", "&le;", "1 + " + solver.upperTolValue));
            }
            if (penalties.enforceRockPhysics) {
                if (penalties.reussMViolation.use) job.addCurveHeader(opt, lowerLabel(0));
                if (penalties.voigtMViolation.use) job.addCurveHeader(opt, upperLabel(0));
                if (penalties.reussMuViolation.use) job.addCurveHeader(opt, lowerLabel(1));
                if (penalties.voigtMuViolation.use) job.addCurveHeader(opt, upperLabel(1));
                if (penalties.reussKViolation.use) job.addCurveHeader(opt, lowerLabel(2));
                if (penalties.voigtKViolation.use) job.addCurveHeader(opt, upperLabel(2));
                if (penalties.solidsViolation.use) job.addCurveHeader(opt, solidsLabel(0));
                // A bound whose penalty is absent or unused gives null. addInequality keeps the
                // triple only when isComplete holds and it is not already present, so repeating
                // these for every optimization adds each at most once.
                addInequality(job, bound(penalties.reussMViolation, "M_REUSS_MIN"), "M_ROCK_IM",
                        bound(penalties.voigtMViolation, "M_VOIGT_MAX"));
                addInequality(job, bound(penalties.reussMuViolation, "MU_REUSS_MIN"), "MU_ROCK_IM",
                        bound(penalties.voigtMuViolation, "MU_VOIGT_MAX"));
                addInequality(job, bound(penalties.reussKViolation, "K_REUSS_MIN"), "K_ROCK_IM",
                        bound(penalties.voigtKViolation, "K_VOIGT_MAX"));
                addInequality(job, bound(penalties.hashinShtrikmanMuLower, "MU_HS_MIN"), "MU_ROCK_IM",
                        bound(penalties.hashinShtrikmanMuUpper, "MU_HS_MAX"));
                addInequality(job, bound(penalties.hashinShtrikmanKLower, "K_HS_MIN"), "K_ROCK_IM",
                        bound(penalties.hashinShtrikmanKUpper, "K_HS_MAX"));
                addInequality(job, null, "M_ROCK_IM", bound(penalties.solidsViolation, "M_SOLID"));
            }
            // a row with a relation (the row editor's <= and >=): its result curve bounded by its input curve
            CoefficientModel model = opt.getCoefficientModel();
            // A null model gives no row inequalities.
            int[] rows = model == null ? null : model.getIncludedRowIndices();
            for (int r = 0; rows != null && r < rows.length; r++) {
                int relation = model.getRowRelation(rows[r]);
                String name = model.isRowConstant(rows[r]) ? null : model.getRowCurveName(rows[r]);
                // relation > 0 puts the row's own name as the lower bound and < 0 as the upper, so
                // relation 1 on row RHOB gives RHOB <= RHOB with no upper bound; a constant row
                // passes only nulls.
                addInequality(job, relation > 0 ? name : null, name, relation < 0 ? name : null);
            }
        }
    }

    private static String bound(Penalty penalty, String name) {
        // The name only for a penalty that exists and is in use, else null.
        return penalty != null && penalty.use ? name : null;
    }

    /** Adds lower <= middle <= upper (null: no such bound) to the run's inequalities, once. */
    private static void addInequality(RunResults job, String lower, String middle, String upper) {
        InequalityConstraint inequality = new InequalityConstraint();
        inequality.lowerName = lower;
        inequality.middleName = middle;
        inequality.upperName = upper;
        // Deduplication rests on InequalityConstraint's equality, as used by contains.
        if (inequality.isComplete() && !job.getInequalities().contains(inequality)) {
            job.getInequalities().add(inequality);
        }
    }

    /** The pre-run notes of one optimization, or of the whole run (general ones first) when it is null. */
    public static List buildNotes(RunResults job, M3Optimization opt) {
        List result = new ArrayList();
        // With opt null the general zones from getZones(null) come first, then each
        // optimization's; a null list is skipped.
        if (opt == null && job.getZones(null) != null) result.addAll(job.getZones(null));
        for (M3Optimization o : opt != null ? List.of(opt) : (List<M3Optimization>) job.getOptimizations())
            if (job.getZones(o) != null) result.addAll(job.getZones(o));
        return result;
    }

    /**
     * Makes, in each well of each optimization, the result curve versions that the solver's results are read into;
     * a mineral's common curve without a colour gets its column's.
     */
    public static void export(RunResults job) {
        // The run name is the version of every result curve except those ending in _ROCK_IM, which
        // use {Input}.
        String run = job.getRunName();
        for (M3Optimization opt : (List<M3Optimization>) job.getOptimizations()) {
            CoefficientModel model = opt.getCoefficientModel();
            // Fixed result names first, then the included mineral columns, the model's curve names
            // and the modulus keys; names without text are skipped below.
            List<String> names = new ArrayList<>(
                    Arrays.asList("INTVL", "COMPLETE", "VIOL", "PORO_IM", "SW_IM", "GRDEN_IM"));
            List<String> minerals = Arrays.asList(model.getIncludedColumnNames());
            Color[] colors = model.getIncludedColors();
            names.addAll(minerals);
            names.addAll(Arrays.asList(model.collectCurveNames(true, false, false, null)));
            names.addAll(Arrays.asList(MODULUS_KEYS));
            List cells = job.getCells(opt);
            // Only wells that buildJob registered with addCell get curves; an optimization without
            // cells does nothing.
            for (Object well : cells == null ? List.of() : cells) {
                for (String name : names) {
                    if (!LasUtils.hasText(name)) {
                        continue;
                    }
                    String version = name.endsWith("_ROCK_IM") ? INPUT : run;
                    WellCurve curve = ((MergedWell) well).getCurveByName(name);
                    // A missing well curve is created and added to the well before its version is
                    // looked up.
                    if (curve == null) ((MergedWell) well).addCurve(curve = new WellCurve((MergedWell) well, name));
                    CurveVersion old = curve.getCurve(version);
                    // A missing version gets a new M3ResultCurveVersion and an existing one of
                    // that type is cleared; a version of any other type is left as it is.
                    if (old == null) {
                        curve.addCurveVersion(new M3ResultCurveVersion(curve, version));
                    } else if (old instanceof M3ResultCurveVersion) {
                        old.clear();
                    }
                    // Only names that are mineral columns get a colour, picked from
                    // getIncludedColors at the same position as the name.
                    int column = minerals.indexOf(name);
                    CommonCurve common = column < 0 ? null : curve.resolveCommonCurve(true);
                    // An existing colour is never overwritten.
                    if (common != null && common.getColor() == null) {
                        common.setColor(colors[column]);
                    }
                }
            }
        }
    }

    /** The settings block of one optimization: one "Key values" line each. */
    public static boolean writeOptimization(M3Optimization opt, CoefficientModel model, CurveData initial, RunFiles rf,
                                            ScanSettings si, Set pending, int gens, int pop, PrintWriter out) {
        int[] rows = model == null ? null : model.getIncludedRowIndices();
        int[] cols = model == null ? null : model.getIncludedColumnIndices();
        // Returns false without writing anything when the model, its indices, the run files, the
        // scan settings or their matrix is missing.
        if (rows == null || cols == null || rf == null || si == null || si.matrix == null) {
            return false;
        }
        SolverSettings solver = Project.getInstance().getSolverConfig();
        String[] rowNames = model.getIncludedRowNames(), labels = model.collectCurveNames(true, false, false, null);
        double[] tolerances = new double[rows.length];
        boolean[] absent = new boolean[rows.length];
        for (int r = 0; r < rows.length; r++) {
            tolerances[r] = model.getRowTolerance(rows[r]);
            // A row is flagged absent when its name is in pending, the set sampleWell fills with
            // missing curves.
            absent[r] = pending != null && pending.contains(rowNames[r]);
        }
        // Keys are padded to a fixed width; word() turns inner whitespace into "_" so every value
        // stays one token.
        out.println("Name                 " + word(opt.getName()));
        out.println("Result_File          " + LasUtils.canonicalPathOf(rf.resultFile));
        out.println("Progress_File        " + LasUtils.canonicalPathOf(rf.progFile));
        out.println("Diag_File            " + LasUtils.canonicalPathOf(rf.diagFile));
        out.println("Generations          " + gens);
        out.println("Population           " + pop);
        // {Midpoints} when there is no initial CurveData, matching the midpoint matrix buildJob
        // builds in that case.
        out.println("Initial_Values       " + (initial == null ? "{Midpoints}" : word(initial.getLabel())));
        out.println("Random_Seed          " + Project.getInstance().getGaConfig().randomSeed);
        out.println("Wells                " + si.frameStep);
        out.println("Samples              " + si.bufferSize);
        // -1.0 marks the unity constraint as off.
        out.println("Unity_Tolerance      " + (solver.unityEnsure ? solver.unityTolValue : -1.0));
        // words() writes the count first, as in "Columns 2 Quartz Calcite"; the flag lists are 0/1
        // values without a count.
        out.println("Columns              " + words(model.getIncludedColumnNames()));
        out.println("NonSolid_Flags       " + flags(model.getIncludedNonSolidFlags()));
        out.println("Water_Flags          " + flags(model.getIncludedWaterFlags()));
        out.println("Rows                 " + words(rowNames));
        out.println("Row_Tolerances       " + values(tolerances));
        out.println("Absent_Rows          " + flags(absent));
        out.println("Result_Curves        " + words(labels));
        double[][] min = model.getMinimumValues(), max = model.getMaximumValues();
        // One line per included row, numbered from 0; values() writes non-finite bounds as
        // NULL_VALUE.
        for (int r = 0; r < rows.length; r++) out.println("Min_Row " + r + " " + values(min[r]));
        for (int r = 0; r < rows.length; r++) out.println("Max_Row " + r + " " + values(max[r]));
        for (int r = 0; r < rows.length; r++) out.println("Initial_Row " + r + " " + values(si.matrix[r]));
        // PrintWriter does not throw on write errors, so checkError is what reports them; it also
        // flushes.
        return !out.checkError();
    }

    /** A matrix as text for the history file. */
    public static void writeMatrix(String title, double[][] matrix, int rows, int cols, PrintWriter out) {
        out.println("# " + title + ":");
        // Row and column counts are clipped to the matrix's real size, so larger counts print only
        // what exists.
        for (int r = 0; r < rows && r < matrix.length; r++) {
            StringBuilder line = new StringBuilder("   ");
            for (int c = 0; c < cols && c < matrix[r].length; c++) {
                // Six significant digits right-aligned in 12 characters after a space, so 0.5
                // prints as 0.500000 with leading padding.
                line.append(String.format(" %12.6g", matrix[r][c]));
            }
            out.println(line);
        }
    }

    /** Reuss lower bound of modulus i (0 M, 1 mu, 2 K). */
    public static CurveHeader lowerLabel(int i) {
        // Ids 10 to 12; lowerLabel(1) reads "&mu;<sub>rock</sub> &ge; &mu;<sub>Reuss</sub>".
        return header(10 + i, modulus(i, "rock"), "&ge;", modulus(i, "Reuss"));
    }

    /** Voigt upper bound of modulus i. */
    public static CurveHeader upperLabel(int i) {
        // Ids 20 to 22, with the rock modulus bounded above by the Voigt one.
        return header(20 + i, modulus(i, "rock"), "&le;", modulus(i, "Voigt"));
    }

    /** Solids bound of modulus i. */
    public static CurveHeader solidsLabel(int i) {
        // Ids 30 to 32; here the solid modulus stands on the left, bounding the rock modulus from
        // above.
        return header(30 + i, modulus(i, "solid"), "&ge;", modulus(i, "rock"));
    }

    private static String modulus(int i, String which) {
        // i must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
        return MODULI[i] + "<sub>" + which + "</sub>";
    }

    private static CurveHeader header(int id, String left, String relation, String right) {
        // The text joins left, relation and right with single spaces; the last argument is 0 for
        // every header made here.
        return new CurveHeader(id, left + " " + relation + " " + right, left, relation, right, 0);
    }

    private static String word(String s) {
        // Runs of whitespace become one "_", so " Opt  1 " gives "Opt_1"; input that isEmpty
        // accepts gives "_" so the token is never lost.
        return LasUtils.isEmpty(s) ? "_" : s.trim().replaceAll("\\s+", "_");
    }

    private static String words(String[] list) {
        // A null array writes just the count 0.
        StringBuilder b = new StringBuilder().append(list == null ? 0 : list.length);
        for (int i = 0; list != null && i < list.length; i++) b.append(' ').append(word(list[i]));
        return b.toString();
    }

    private static String flags(boolean[] list) {
        StringBuilder b = new StringBuilder();
        // A null array gives an empty string.
        for (int i = 0; list != null && i < list.length; i++) {
            b.append(i > 0 ? " " : "").append(list[i] ? 1 : 0);
        }
        return b.toString();
    }

    private static String values(double[] list) {
        StringBuilder b = new StringBuilder();
        // The array must not be null.
        for (int i = 0; i < list.length; i++) {
            b.append(i > 0 ? " " : "").append(LasUtils.isFiniteValue(list[i]) ? list[i] : NULL_VALUE);
        }
        return b.toString();
    }
}
