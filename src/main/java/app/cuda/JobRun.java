/*
 * Runs one external optimization job from start to finish. First it writes a single batch file
 * that describes every optimization in the job, then it launches the external solver executable on
 * that file. While the solver runs, each output line is parsed to track its stage, its progress
 * and the intermediate individuals it reports. Afterwards each optimization's result file is read
 * back into coefficient matrices and well curves. The lists optimizations, jobFiles and results
 * are parallel: they are built together in the constructor and shared by index. The *Optimization
 * output line sets currentIndex, which later *Individual and *JobDone lines depend on.
 * processResults builds a ParamSet that is threaded through parseResultLine, parseCoefficient,
 * startCurve and parseCurve. Every History-file append locks the interned "History" literal.
 */
package app.cuda;

import app.coordinator.InfoCoordinator;
import app.coordinator.MainApp;
import app.coordinator.MessageBuilder;
import app.coordinator.PairCallback;
import app.curve.ComponentTable;
import app.curve.CoefficientModel;
import app.curve.CurveData;
import app.curve.CurveVersion;
import app.curve.M3Optimization;
import app.curve.MergedWell;
import app.curve.Project;
import app.curve.RunResults;
import app.curve.WellCurve;
import app.ini.IniFile;
import app.memory.MathUtil;
import app.model.ParameterBlock;
import app.model.RunFiles;
import app.model.ScanSettings;
import app.model.StatusMessage;
import app.curve2.AppLog;
import app.curve2.Exporter;
import app.curve2.LasUtils;
import com.cynolia.data.LockedList;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * Runs an optimization job process
 */
public final
class JobRun extends ProcessRun implements PairCallback {
    // Internal:
    private volatile int                    stage;          // Current phase index
    /**
     * Stays -1 until the first *Optimization line resets it to 0. Progress ticks are then the
     * difference between each higher *SamplePct value and this field.
     */
    private          int                    percent;        // Current completion percentage
    private          String                 jobName;        // Name of the job
    private          int                    jobId;          // Number of the job
    private          RunResults             settings;       // Current batch-run settings
    private          File                   dataFile;       // Run data file
    private          File                   reportFile;     // Run report file
    /**
     * Holds M3Optimization elements. Position i in this list, in jobFiles and in results all
     * describe the same optimization, so the three lists must keep the same length and order.
     */
    private          List                   optimizations;  // Run optimizations
    private          List                   jobFiles;       // Optimization run files
    private          List                   results;        // Run results
    /**
     * Set from the index on each *Optimization output line. It stays -1 until the solver announces
     * an optimization.
     */
    private          int                    currentIndex;   // Current optimization index
    /**
     * Created fresh in launchProcess. parseCurve adds every CurveVersion it opens for writing, and
     * checkResult passes the whole set to settings.applyChanged.
     */
    private          Set                    changedResults; // Results changed during run
    /**
     * Starts at -1, so the first *Individual line is published at once: the current time minus -1
     * is well over 250 ms.
     */
    private          long                   lastUpdateTime; // Time of last individual publication
    /**
     * Batch of ParameterBlocks not yet posted. It is set to null after each post and recreated on
     * demand with capacity 600, so later individuals never go into a list that was already handed
     * out.
     */
    private          Collection             pendingIndividuals; // Individuals to publish
    /**
     * Cached list of the active optimization. When it is a LockedList it is held under a read
     * lock, which is released at the next *Optimization line or in cleanup.
     */
    private          List                   dataStore;      // Individual record accumulator

    /**
     * Creates a new job
     */
    public JobRun(
            String name, String job, int id, RunResults rp, List opt) {
        // Every field gets a sentinel value before the argument is validated.
        super(name, false);
        stage = -1;
        percent = -1;
        jobName = null;
        jobId = -1;
        settings = null;
        dataFile = null;
        reportFile = null;
        optimizations = null;
        jobFiles = null;
        results = null;
        currentIndex = -1;
        changedResults = null;
        lastUpdateTime = -1L;
        pendingIndividuals = null;
        dataStore = null;
        // A null or empty list is rejected before anything else, because the batch file is taken
        // from the first entry's run files.
        if (opt == null || opt.isEmpty()) {
            throw new IllegalArgumentException(
                    "No optimizations for job " + id + " " + job);
        }
        jobName = job;
        jobId = id;
        settings = rp;
        optimizations = opt;
        jobFiles = new ArrayList<>(optimizations.size());
        results = new ArrayList<>(optimizations.size());
        // forEachOrdered keeps jobFiles and results aligned index for index with optimizations.
        // Each element is cast to M3Optimization.
        optimizations.stream().forEachOrdered(
                (opti) -> {
                    jobFiles.add(settings.getWellInfo((M3Optimization)opti));
                    results.add(settings.getOptimizationInfo(
                            (M3Optimization)opti));
                });
        // The whole job shares one batch file, which is the jobFile of the first optimization.
        // prepare writes every optimization into this file.
        dataFile = ((RunFiles)jobFiles.get(0)).jobFile;
        // Registers for the cancellation tag so that accept can stop the running process.
        InfoCoordinator.register("328_Data_Run_Cancelled", this);
        percent = -1;
        // First progress tick. Each phase that follows adds more ticks through logStep.
        logStep(1);
        return;
    }

    /**
     * Prepares the job file for execution
     */
    @Override
    protected final
    boolean prepare() {
        // A single timestamp is shared, so every optimization's ScanSettings gets the same
        // startTime.
        long t = System.currentTimeMillis();
        results.forEach((Consumer<ScanSettings>) info -> info.startTime = t);
        // The executable is looked up relative to the working directory. If it is missing or not
        // executable, prepare returns false before writing any History entry or batch content.
        if (!Files.isExecutable(Paths.get("imineralysis3.exe"))) {
            return false;
        }
        // Reset so that a failure recorded before the solver announces an optimization prints
        // "(null)" as the interval in logFailure.
        currentIndex = -1;
        // Without a valid license, only the no-license note is written to History and nothing else
        // happens.
        if (!MainApp.getInstance().hasValidLicense()) {
            logNoLicense();
            return false;
        }
        // Started to history
        JobRun self = this;
        // A null History file means all History writing is skipped without any message.
        File f = Project.getInstance().getHistoryFile();
        if (f != null) {
            // A string literal is interned, so every block in this class that synchronizes on
            // "History" takes the same lock and appends one whole block at a time.
            synchronized ("History") {
                // APPEND together with CREATE makes the file on first use and never truncates it.
                try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(
                        f.toPath(), Charset.forName("UTF-8"),
                        StandardOpenOption.APPEND, StandardOpenOption.CREATE,
                        StandardOpenOption.WRITE))) {
                    out.println(
                            "#-----------------------------------------------"
                                + "------------");
                    out.println("#---- Job " + self.jobId + " " + self.jobName);
                    out.println(" ");
                    out.println(self.optimizations.size()
                        + " Optimizations:");
                    self.optimizations.forEach(
                        (Consumer<M3Optimization>) opt -> {
                            out.println("    " + opt.getName());
                        });
                    out.println(" ");
                    out.flush();
                } catch (IOException x) {
                    // A History write error is only printed. It does not change the outcome of
                    // prepare.
                    x.printStackTrace();
                }
            }
        }
        // Next step.
        logStep(1);
        // Generate the batch file header
        boolean success = true;
        // The batch file is opened with CREATE and APPEND, so the header is added after whatever
        // the file already holds.
        try (PrintWriter writer = new PrintWriter(
                Files.newBufferedWriter(dataFile.toPath(),
                                        StandardOpenOption.CREATE,
                                        StandardOpenOption.WRITE,
                                        StandardOpenOption.APPEND))) {
            // The keywords and values here are written verbatim in the header layout the solver
            // reads, with each value padded to a fixed column.
            writer.println("== Job Format:           348");
            writer.println("Batch_Settings_Begin ");
            writer.println("Format               348");
            // Writes 1 when settings.isSkipCheck() is true and 0 otherwise.
            writer.println("Use_Cuda             "
                + (settings.isSkipCheck() ? 1 : 0));
            // This count matches the number of Optimization_Begin blocks only if the loop below
            // completes. On any failure the loop stops early and success is false.
            writer.println("Optimization_Count   " + optimizations.size());
            writer.println("Batch_Settings_End   ");
            writer.flush();
        } catch (IOException e) {
            // The exception is logged under an opaque key string together with the describe text.
            AppLog.logException(
                    "^X<%=F^H43m2RS8lb\\K&qN>tLgDfg,",
                    e, describe());
            success = false;
        }
        // Next step.
        logStep(1);
        // Add information about each requested optimization
        for (int i = 0; success && i < optimizations.size(); i++) {
            // The loop condition tests success, so the first failing optimization stops generation
            // of all later blocks.
            M3Optimization opti = (M3Optimization)optimizations.get(i);
            RunFiles rf = (RunFiles)jobFiles.get(i);
            ScanSettings si = (ScanSettings)results.get(i);
            // The pending set, generation count and population come from the shared run settings,
            // so they are the same for every optimization in the job.
            Set pending = settings.getPendingSet();
            int  iterations = settings.getGenerations();
            int  samplesPerIteration = settings.getPopulation();
            // Add text header properties to the batch file
            try (PrintWriter writer = new PrintWriter(
                    Files.newBufferedWriter(dataFile.toPath(),
                                            StandardOpenOption.WRITE,
                                            StandardOpenOption.APPEND))) {
                // Each optimization block has this order: Optimization_Begin i, Settings_Begin,
                // the exporter's settings, Settings_End, Data_Begin, the raw data bytes, Data_End,
                // and Optimization_End i.
                writer.println("Optimization_Begin               " + i);
                writer.println("Settings_Begin                   ");
                // The exporter's boolean result becomes success. When it is false, Settings_End
                // and Data_Begin are not written and the remaining steps for this block are
                // skipped.
                if ((success = (Exporter.writeOptimization(
                           opti, opti.getCoefficientModel(),
                           settings.getInitial(opti), rf, si, pending,
                           iterations, samplesPerIteration, writer)))) {
                    writer.println("Settings_End                     ");
                    writer.println("Data_Begin                       ");
                    writer.flush();
                }
            } catch (IOException x) {
                success = false;
            }
            // Add optimization-specific data records
            if (success) {
                // The file is reopened in append mode for each segment and each writer is closed
                // before the next opens, so text and binary segments land in the file in order.
                try (BufferedOutputStream writer =
                        new BufferedOutputStream(Files.newOutputStream(
                            dataFile.toPath(), StandardOpenOption.WRITE,
                            StandardOpenOption.APPEND))) {
                    // Copies every byte of this optimization's own data file into the batch file.
                    Files.copy(rf.dataFile.toPath(), writer);
                    writer.flush();
                } catch (IOException x) {
                    success = false;
                }
            }
            // The per-optimization data file is deleted whether or not the copy succeeded.
            LasUtils.deleteFile(rf.dataFile);
            // Mark end of optimization in text header
            if (success) {
                // Written only when the settings and data segments both succeeded.
                try (PrintWriter writer = new PrintWriter(
                        Files.newBufferedWriter(dataFile.toPath(),
                                                StandardOpenOption.WRITE,
                                                StandardOpenOption.APPEND))) {
                    writer.println("Data_End                         ");
                    writer.println("Optimization_End                 " + i);
                    writer.flush();
                } catch (IOException x) {
                    success = false;
                }
            }
            // Error trap!
            if (success) {
                // Record the run to the History file
                logIntervalHeader(opti);
                // History gets the interval header and then the settings, and only for
                // optimizations whose block was fully written.
                writeSettingsToHistory(opti);
            }
            // Next step.
            logStep(1);
        }
        // Error trap!
        if (!success) {
            // The error message carries describe(), which lists the job and all of its
            // optimizations.
            AppLog.sendError("Job generation failed!\n" + describe());
            // Write the failure to the History file
            self = this;
            // The failure note goes to History under the same lock as the other History entries.
            f = Project.getInstance().getHistoryFile();
            if (f != null) {
                synchronized ("History") {
                    try (PrintWriter out = new PrintWriter(
                            Files.newBufferedWriter(f.toPath(),
                            Charset.forName("UTF-8"), StandardOpenOption.APPEND,
                            StandardOpenOption.CREATE,
                            StandardOpenOption.WRITE))) {
                        out.println("# Optimization Generation Failed:");
                        out.println(self.describe());
                        out.println(" ");
                        out.flush();
                    } catch (IOException x) {
                        x.printStackTrace();
                    }
                }
            }
        }
        // Next step.
        logStep(1);
        // Ready to run
        return success;
    }

    /**
     * Launches the job process
     */
    @Override
    protected final
    Process launchProcess() {
        // Every exit path, including the license failure and exceptions, adds one progress tick in
        // the finally block.
        try {
            // Check for proper validation
            if (!MainApp.getInstance().hasValidLicense()) {
                // The license is checked again here. A failed check returns null and no process is
                // started.
                logNoLicense();
                return null;
            }
            // Start new process.
            changedResults = new HashSet<>();
            // Passes the canonical path of the batch file in quotes, so the solver gets an
            // absolute location that does not depend on its own working directory.
            String cmd = "imineralysis3.exe \"" +
                         LasUtils.canonicalPathOf(dataFile) + "\" ";
            // stage goes from -1 (not launched) to 0 just before the process starts. Solver status
            // lines then raise it as far as 7.
            stage = 0;
            Process result = Runtime.getRuntime().exec(cmd);
            // Every optimization is registered with the same Process object in the run settings.
            optimizations.stream().forEach(
                (optimization) -> {
                    settings.addProcess((M3Optimization)optimization, result);
                });
            return result;
        } catch (Exception x) {
            // Any exception, including a failure of exec, is logged and turns into a null process.
            AppLog.logException("^X<%=F^H43m2RS8lb\\K&qN>tLgDfg,",
                                x, describe());
            return null;
        } finally {
            // Next step.
            logStep(1);
        }
    }

    /**
     * Processes program output
     * 
     * @param s
     *   Program output line; NULL or empty returns false, all-whitespace is ignored
     * 
     * @return
     *   False to trigger failure handling
     */
    @Override
    protected final
    boolean handleLine(String s) {
        // Trap null, empty, or all-whitespace lines
        if (s == null || s.length() <= 0) {
            // Null or empty input returns false, which the contract above treats as a failure.
            return false;
        } else if (s.trim().length() <= 0) {
            // A line made only of whitespace is accepted and ignored.
            return true;
        }
        // Parse the string
        boolean echo = false;
        boolean raiseError = false;
        // Commas are turned into spaces before splitting on whitespace, so "*SamplePct,42" and
        // "*SamplePct 42" both give the tokens ["*SamplePct", "42"].
        try {
            // Trap unparseable lines
            String[] split = s.replace(',', ' ').trim().split("\\s+");
            if (split == null || split.length <= 0) {
                return true;
            }
            // Parse status and commands
            String key = split[0];
            // Only the first token selects the action, and keys are compared without regard to
            // case.
            if ("*Optimization".equalsIgnoreCase(key)) {
                // New optimization starting
                currentIndex = IniFile.toInt(split[1], -1);
                // percent restarts at 0, so the next *SamplePct values count progress for this
                // optimization from zero.
                percent = 0;
                // The previous optimization's list is unlocked before a new one is taken, so this
                // job holds at most one read lock at a time.
                if (dataStore instanceof LockedList) {
                    try {
                        ((LockedList<ParameterBlock>)dataStore).unlockRead();
                    } catch (RuntimeException x) {
                        x.printStackTrace();
                    }
                    // Set to null even when unlockRead threw, so the old list is never unlocked a
                    // second time.
                    dataStore = null;
                }
                // An out-of-range or unparseable index leaves dataStore null. Later individuals
                // are then still published but not stored.
                if (currentIndex >= 0 && currentIndex < optimizations.size()) {
                    M3Optimization opt = (M3Optimization)optimizations.get(
                            currentIndex);
                    dataStore = settings.getCachedList(opt, true);
                    // The read lock is taken only when the cached list is a LockedList. A failure
                    // to lock is printed and the list is still used.
                    if (dataStore instanceof LockedList) {
                        try {
                            ((LockedList<ParameterBlock>)dataStore)
                                .lockRead();
                        } catch (RuntimeException x) {
                            x.printStackTrace();
                        }
                    }
                    // Notifies listeners with the optimization object, at the same priority used
                    // for the individual updates below.
                    InfoCoordinator.postWithPriority(
                        "501_Update_Optimization_Start", opt,
                        -3, false);
                }
                // Add tick for started Optimization
                logStep(1);
            } else if ("*ExeVersion".equalsIgnoreCase(key)) {
                // The status keys only ever raise stage through Math.max, so an earlier key that
                // arrives late cannot move it back. For example, *PrepOk after *AnalyzeOk leaves
                // stage at 6.
                stage = Math.max(1, stage);
            } else if ("*JobVersion".equalsIgnoreCase(key)) {
                stage = Math.max(1, stage);
            } else if ("*JobIniOk".equalsIgnoreCase(key)) {
                stage = Math.max(2, stage);
            } else if ("*AllocSampsOk".equalsIgnoreCase(key)) {
                stage = Math.max(3, stage);
            } else if ("*SampDataOk".equalsIgnoreCase(key)) {
                stage = Math.max(4, stage);
            } else if ("*PrepOk".equalsIgnoreCase(key)) {
                stage = Math.max(5, stage);
            } else if ("*AnalyzeOk".equalsIgnoreCase(key)) {
                stage = Math.max(6, stage);
            } else if ("*FinishOk".equalsIgnoreCase(key)) {
                stage = Math.max(7, stage);
            } else if ("*JobDone".equalsIgnoreCase(key)) {
                // Marks the output valid and processes the result file of the optimization last
                // announced by *Optimization.
                outputValid = true;
                processResults(currentIndex);
                // In lenient mode the remaining progress is filled in: at percent 70 this adds 30
                // ticks and sets 100. At -1, meaning no optimization has started, nothing is
                // added.
                if (settings.isLenient()) {
                    if (percent >= 0 && percent < 100) {
                        logStep(100 - percent);
                        percent = 100;
                    }
                }
            } else if ("*JobFailed".equalsIgnoreCase(key)) {
                // A failed job marks the output invalid, fills in progress the same way, and
                // returns false to trigger failure handling.
                outputValid = false;
                if (settings.isLenient()) {
                    if (percent >= 0 && percent < 100) {
                        logStep(100 - percent);
                        percent = 100;
                    }
                }
                return false;
            } else if ("*Print".equalsIgnoreCase(key)) {
                // Print a message
                System.out.println(s);
            } else if ("*SamplePct".equalsIgnoreCase(key)) {
                // Progress report
                int progress;
                // Only a higher percentage adds ticks. From 20, a report of 35 adds 15 ticks and
                // stores 35. An equal, lower or unparseable (-1) report is ignored.
                if ((progress = IniFile.toInt(split[1], -1)) > percent) {
                    logStep(progress - percent);
                    percent = progress;
                }
            } else if ("*Individual".equalsIgnoreCase(key)) {
                // Intermediate result
                int generationIndex = MathUtil.parseInt(split[1]);
                // mineralCount is the width of the current optimization's ScanSettings, and
                // modelCount starts as depth times width.
                int sampleIndex     = MathUtil.parseInt(split[2]);
                int mineralCount    = ((ScanSettings)results.
                                       get(currentIndex)).width;
                int steps           = split.length;
                int modelCount      = (((ScanSettings)results.
                                        get(currentIndex)).depth
                                       * mineralCount);
                // Token layout: key, generation, sample, five scalars at positions 3 to 7,
                // mineralCount minerals from position 8, then parameters. With width 4 and depth
                // 3, modelCount is 12; a line of 18 tokens leaves 18 − 12 = 6 parameters, so
                // modelCount becomes 6. Shorter lines are dropped but still ticked.
                if (steps >= mineralCount + 8) {
                    modelCount = Math.min(modelCount,
                                          steps - (mineralCount + 8));
                    ParameterBlock data = new ParameterBlock(
                            ((ScanSettings)results.get(currentIndex)).mode,
                            generationIndex, sampleIndex,
                            5, mineralCount,
                            modelCount);
                    for (int i = 0; i < 5; i++) {
                        // Scalars are read from tokens 3 to 7. Minerals and parameters follow
                        // directly after them in the same token order.
                        data.scalars[i] = MathUtil.asDouble(MathUtil
                            .parseNumber(split[i + 3], true, true, null));
                    }
                    for (int i = 0; i < mineralCount; i++) {
                        data.minerals[i] = MathUtil.asDouble(MathUtil
                            .parseNumber(split[i + 8], true, true, null));
                    }
                    for (int i = 0; i < modelCount; i++) {
                        data.parameters[i] = MathUtil.asDouble(MathUtil
                            .parseNumber(split[i + 8 + mineralCount],
                                true, true, null));
                    }
                    // The block is kept in the optimization's cached list when one is held, and is
                    // also queued for publication.
                    if (dataStore != null) {
                        dataStore.add(data);
                    }
                    if (pendingIndividuals == null) {
                        pendingIndividuals = new ArrayList<>(600);
                    }
                    pendingIndividuals.add(data);
                    long t;
                    // Individuals are posted at most once per 250 ms. Those arriving in between
                    // wait in pendingIndividuals until the next post or until checkResult runs.
                    if ((t = System.currentTimeMillis()) - lastUpdateTime > 250L) {
                        lastUpdateTime  = t;
                        InfoCoordinator.postWithPriority(
                            "504_Update_Optimization_Individual",
                            pendingIndividuals,
                            -3, false);
                        pendingIndividuals = null;
                    }
                }
                // Adds one tick per *Individual line, whether it was parsed or dropped.
                logStep(1);
            } else if ("*Converged".equalsIgnoreCase(key)) {
                // Ignore
            } else {
                // Unknown output is echoed
                echo = true;
                // Unknown keys are echoed to the console, and keys starting with "***" are also
                // reported as errors. Neither case fails the run.
                if (key != null && key.startsWith("***")) {
                    raiseError = true;
                }
            }
            if (echo) {
                // Echo the line to the console
                System.out.println(s);
            }
            if (raiseError) {
                // Register as error
                AppLog.sendError(s);
            }
        } catch (Exception x) {
            // A parse error, such as a missing token or a bad index, is printed and logged, and
            // the line still counts as handled because the method returns true.
            x.printStackTrace();
            AppLog.logException("~x\\E]f~hTS.RrsX-#S0g#_\"#Iz!eL",
                                x, describe());
        }
        return true;
    }

    /**
     * Checks and processes the job results
     * 
     * @return
     *   False to trigger failure handling
     */
    @Override
    protected final
    boolean checkResult() {
        // Publishes individuals that arrived within 250 ms of the last post and so were never
        // sent.
        if (pendingIndividuals != null && !pendingIndividuals.isEmpty()) {
            InfoCoordinator.postWithPriority(
                "504_Update_Optimization_Individual", pendingIndividuals,
                -3, false);
            pendingIndividuals = null;
        }
        // Apply changed results
        if (changedResults != null && !changedResults.isEmpty()) {
            // changedResults is non-null only after launchProcess has run. It holds every curve
            // version parseCurve wrote to.
            settings.applyChanged(changedResults);
        }
        logStep(1);
        // Always returns true here. Result-file problems are reported inside processResults
        // instead.
        return true;
    }

    /**
     * Cleans up supporting files after job results are processed
     */
    @Override
    protected final
    void cleanup() {
        // Drops the inherited process reference before the files are removed.
        process = null;
        // Deletes all four files of every optimization. The first entry's jobFile is the batch
        // file, so the batch file is deleted here too.
        jobFiles.forEach(
                (Consumer<RunFiles>) (e) -> {
                    LasUtils.deleteFile(e.jobFile);
                    LasUtils.deleteFile(e.dataFile);
                    LasUtils.deleteFile(e.progFile);
                    LasUtils.deleteFile(e.resultFile);
                });
        // Releases the read lock still held for the last optimization the solver announced.
        if (dataStore instanceof LockedList) {
            try {
                ((LockedList<ParameterBlock>)dataStore).unlockRead();
            } catch (RuntimeException x) {
                x.printStackTrace();
            }
            dataStore = null;
        }
        logStep(1);
    }

    /**
     * Gets a descriptive string
     * 
     * @return
     *   Descriptive text
     */
    @Override
    protected final
    String describe() {
        // The header holds the job name and number plus the application version and ID. One
        // description per optimization is appended when any exist.
        String result = "========\nM3OR " + jobName + " #" + jobId
                      + "\nVersion " + MainApp.getVersion()
                      + " " + MainApp.getID() + "\n";
        if (settings == null) {
            result += "(null run)";
        } else if (optimizations == null || optimizations.isEmpty()) {
            result += "(no optimizations in job)";
        } else {
            StringBuilder sb = new StringBuilder();
            optimizations.stream().forEach(
                (o) -> {
                    sb.append(settings.describeOptimization(
                            (M3Optimization)o));
                });
            return result + sb.toString();
        }
        return result;
    }

    /**
     * Records a missing license to the History file
     */
    private static void logNoLicense() {
        // Static because it needs only the project's History file, not the job state.
        File f = Project.getInstance().getHistoryFile();
        if (f != null) {
            synchronized ("History") {
                try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(
                        f.toPath(), Charset.forName("UTF-8"),
                        StandardOpenOption.APPEND,
                        StandardOpenOption.CREATE,
                        StandardOpenOption.WRITE))) {
                    out.println("# No License Available");
                    out.println(" ");
                    out.flush();
                } catch (IOException x) {
                    x.printStackTrace();
                }
            }
        }
    }

    /**
     * Records the interval statement  to the History file
     */
    private
    void logIntervalHeader(M3Optimization opti) {
        // Write to the History file
        File f = Project.getInstance().getHistoryFile();
        // Writes the interval header, the results label and any pre-run diagnostics for this
        // optimization.
        if (f != null) {
            synchronized ("History") {
                try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(
                        f.toPath(), Charset.forName("UTF-8"),
                        StandardOpenOption.APPEND,
                        StandardOpenOption.CREATE,
                        StandardOpenOption.WRITE))) {
                    out.println(
                            "#-----------------------------------------------"
                                + "------------");
                    out.println("#---- Interval " + opti.getName());
                    out.println(" ");
                    ScanSettings si = settings.getOptimizationInfo(opti);
                    // Uses the label of the optimization's ScanSettings, which parseResultLine
                    // later replaces with the coefficient-matrix key.
                    String resultsName = (si == null ? "(null)" : si.label);
                    out.println("# Results Name:      " + resultsName);
                    // Record pre-run diagnostics for this optimization
                    List zones = settings.getZones(opti);
                    // Zones are cast to StatusMessage. A null or empty list writes no diagnostics
                    // heading.
                    if (zones != null && !zones.isEmpty()) {
                        out.println("# Pre-Run Diagnostics: ");
                        for (StatusMessage z : (List<StatusMessage>)zones) {
                            // The severity name plus ":" is padded and cut to 17 characters so the
                            // message text lines up. For example "Warning:" gets nine trailing
                            // spaces. Any name longer than 16 characters loses its end.
                            String level = StatusMessage.severityName(z.severity)
                                         + ":                 ";
                            level = level.substring(0, 17);
                            out.println("    " + level + z.text);
                        }
                    }
                    // Flush stream
                    out.flush();
                } catch (IOException x) {
                    x.printStackTrace();
                }
            }
        }
    }

    /**
     * Records the settings  to the History file
     */
    private
    void writeSettingsToHistory(M3Optimization opti) {
        // Record M3 solver settings for this optimization
        File f = Project.getInstance().getHistoryFile();
        // Writes the limits matrix name, the initial-values name, the sample counts and the full
        // settings block to History.
        if (f != null) {
            synchronized ("History") {
                try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(
                        f.toPath(), Charset.forName("UTF-8"),
                        StandardOpenOption.APPEND,
                        StandardOpenOption.CREATE,
                        StandardOpenOption.WRITE))) {
                    out.println("# Limits Matrix:     "
                                 + opti.getCoefficientModel().getName());
                    // Shown when the optimization has no initial-values matrix.
                    String cName = "(Midpoints)";
                    if (settings.getInitial(opti) != null) {
                        cName = settings.getInitial(opti).getName();
                    }
                    out.println("# Initial Values:    " + cName);
                    ScanSettings s = settings.getOptimizationInfo(opti);
                    // These lines are skipped when there is no ScanSettings for the optimization.
                    if (s != null) {
                        out.println("# Wells:             " + s.frameStep);
                        out.println("# Samples: ");
                        out.println("#   Total:           " + s.bufferSize);
                        out.println("#   Metric:          " + s.readIndex);
                        out.println("#   Filled:          " + s.writeIndex);
                        out.println("#   Incomplete:      " + s.offset);
                    }
                    out.println("# Settings:");
                    // Uses the same exporter call that produced the batch block, so History shows
                    // the settings exactly as the solver received them. Its boolean result is not
                    // checked here.
                    Exporter.writeOptimization(
                        opti, opti.getCoefficientModel(),
                        settings.getInitial(opti), settings.
                                getWellInfo(opti),
                        settings.getOptimizationInfo(opti),
                        settings.getPendingSet(), settings.getGenerations(),
                        settings.getPopulation(), out);
                    out.println(" ");
                    out.flush();
                } catch (IOException x) {
                    x.printStackTrace();
                }
            }
        }
    }

    /**
     * Records the completion status of the last interval to the History file
     */
    protected final
    void logFailure() {
        // Finished to History
        File f;
        // Writes only when the run did not succeed and a History file exists.
        if (!isSucceeded() && (f = Project.getInstance().getHistoryFile()) != null) {
            synchronized ("History") {
                try (PrintWriter out = new PrintWriter(
                        Files.newBufferedWriter(f.toPath(),
                                Charset.forName("UTF-8"),
                                StandardOpenOption.APPEND,
                                StandardOpenOption.CREATE,
                                StandardOpenOption.WRITE))) {
                    // Names the optimization at currentIndex, or "(null)" when no valid index was
                    // announced.
                    M3Optimization opti = ((currentIndex >= 0
                                            && currentIndex < optimizations.
                                                    size())
                                           ? (M3Optimization)optimizations.
                                                   get(currentIndex)
                                           : null);
                    out.println(
                            "#-----------------------------------------------"
                                + "------------");
                    out.println("#---- Interval "
                                 + (opti == null ? "(null)" : opti.getName()));
                    out.println(" ");
                    // An inactive run is recorded as cancelled and an active one as failed.
                    if (!isActive()) {
                        out.println("# Execution Cancelled");
                    } else
                    {
                        out.println("# Execution Failed");
                    }
                    out.println(" ");
                    out.flush();
                } catch (IOException x) {
                    x.printStackTrace();
                }
            }
        }
    }

    /**
     * Records run status to the History file
     */
    protected final
    void logSuccess() {
        // Finished to History
        File f;
        // Writes only when the run succeeded and a History file exists.
        if (isSucceeded() && (f = Project.getInstance().getHistoryFile()) != null) {
            synchronized ("History") {
                try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(
                        f.toPath(), Charset.forName("UTF-8"),
                        StandardOpenOption.APPEND, StandardOpenOption.CREATE,
                        StandardOpenOption.WRITE))) {
                    out.println(
                            "#-----------------------------------------------"
                                + "------------");
                    out.println("#---- Job " + jobId + " " + jobName);
                    out.println(" ");
                    // Reports the count of all optimizations in the job, not a per-optimization
                    // status.
                    out.println(optimizations.size() + " Optimizations: Success");
                    out.println(" ");
                    out.flush();
                } catch (IOException x) {
                    x.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns -1 before launch, 0 once launched, and up to 7 as status keys arrive. The field is
     * volatile, so other threads see the latest value.
     */
    public final
    int getStage() {
        return stage;
    }

    /**
     * Records the initial and final values of an interval to the History file
     */
    private
    void logIntervalResults(M3Optimization opti) {
        // Needs a non-null optimization that has a coefficient model, and a History file.
        CoefficientModel model;
        File f;
        if ((model = (opti == null ? null : opti.getCoefficientModel())) != null
              && (f = Project.getInstance().getHistoryFile()) != null) {
            synchronized ("History") {
                try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(
                        f.toPath(), Charset.forName("UTF-8"),
                        StandardOpenOption.APPEND, StandardOpenOption.CREATE,
                        StandardOpenOption.WRITE))) {
                    ScanSettings si = settings.getOptimizationInfo(opti);
                    String resultsName = (si == null ? "(null)" : si.label);
                    // The initial matrix comes from ScanSettings. The final values are read from
                    // the model under the results label set when the result file was parsed.
                    double[][] initial = si.matrix;
                    double[][] values = model.getCoefficientValues(resultsName);
                    // Both matrices are printed with the dimensions of the final matrix, rows by
                    // the length of its first row. A 3×4 final matrix prints the initial matrix as
                    // 3×4 as well.
                    int rows = (values == null ? 0 : values.length);
                    int cols = (rows <= 0 ? 0 : values[0].length);
                    out.println(
                            "#-----------------------------------------------"
                                + "------------");
                    out.println("#---- Interval "
                                 + (opti == null ? "(null)" : opti.getName()));
                    out.println(" ");
                    out.println("# Results Name: " + resultsName);
                    if (initial != null) {
                        Exporter.writeMatrix("Initial Values", initial,
                                             rows, cols, out);
                    }
                    if (values != null) {
                        Exporter.writeMatrix("Final Values", values,
                                             rows, cols, out);
                    }
                    out.println(" ");
                    out.flush();
                } catch (IOException x) {
                    x.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the result file of one optimization. It links the optimization, its run files and its
     * ScanSettings in a ParamSet, streams every line through parseResultLine, applies the row
     * errors, deletes the file, stamps endTime, closes the curve writers and writes History. It
     * returns true only when the file was read.
     */
    private
    boolean processResults(int index) {
        boolean result = false;
        M3Optimization optimization = null;
        try {
            // An index outside the list skips all processing, but the finally block still adds its
            // tick.
            if (index >= 0 && optimizations.size() > index) {
                optimization = (M3Optimization)optimizations.get(index);
                RunFiles rf = (RunFiles)jobFiles.get(index);
                ScanSettings si = (ScanSettings)results.get(index);
                if (optimization != null && rf != null && si != null) {
                    ParamSet info = new ParamSet();
                    info.frameSource = optimization;
                    info.sessionState = rf;
                    info.progressSink = si;
                    // A missing or empty result file takes the error branch below instead.
                    if (LasUtils.isNonEmptyFile(info.sessionState.resultFile)) {
                        // Read lines into model
                        Stream stream = Files.lines(
                                info.sessionState.resultFile.toPath());
                        // Lines are handled in file order, because each *Result…Start line sets up
                        // state that the lines after it use. Each line's return value is ignored,
                        // so a bad line does not stop reading.
                        stream.forEachOrdered(
                            (Consumer<String>) s -> {
                                parseResultLine(s, info);
                            });
                        // Closes the file stream once every line has been handled.
                        stream.close();
                        // Apply row errors to the coefficient matrix
                        CurveData layer = info.pageCache
                                                    .findCoefficientMatrix(
                                                            info.cacheKey);
                        // The row errors from *ResultRowErrors go to the matrix found under the
                        // key chosen at *ResultCoeffStart.
                        if (layer != null) {
                            layer.setValuesByIndex(info.progressSink.bias);
                        }
                        // The result file is deleted only after it has been read in full.
                        LasUtils.deleteFile(info.sessionState.resultFile);
                        // Set timestamp of results
                        info.progressSink.endTime = System.currentTimeMillis();
                        // Clear the Set and flush buffers
                        if (info.selected != null && !info.selected.isEmpty()) {
                            // Curve versions still open for writing, those of the last well, get
                            // endWrite and one tick each. Errors from endWrite are ignored.
                            info.selected.stream().forEach(
                                (CurveVersion version) -> {
                                    try {
                                        version.endWrite();
                                    } catch (RuntimeException x) {
                                        // Ignore
                                    }
                                    logStep(1);
                                });
                            info.selected.clear();
                        }
                        // History gets the initial and final matrices before this method reports
                        // success.
                        logIntervalResults(optimization);
                        result = true;
                    } else {
                        // A missing result file is reported as an error and the method returns
                        // false. The done message is still sent.
                        AppLog.sendError("No results produced for "
                                + optimization.getName()
                                + " in " + info.sessionState.resultFile);
                    }
                }
            }
        } catch (Exception x) {
            x.printStackTrace();
        } finally {
            // The done message goes out whenever the optimization was resolved, even after an
            // exception. It carries this job as its body and is sent with zero retries.
            if (optimization != null) {
                MessageBuilder.of("505_Update_Optimization_Done", optimization)
                     .setBody(this)
                     .setRetries(0)
                     .send();
            }
            logStep(1);
        }
        return result;
    }

    private
    boolean parseResultLine(String s, ParamSet info) {
        // Returns true for handled or ignored lines. It returns false for null or empty input,
        // "***" error lines and exceptions.
        boolean result = false;
        // Trap null, empty, or all-whitespace lines
        if (s == null || s.length() <= 0 || info == null) {
            return false;
        } else if (s.trim().length() <= 0) {
            return true;
        }
        // Parse the string
        try {
            // Trap unparseable lines
            String[] split = s.replace(',', ' ').trim().split("\\s+");
            if (split == null || split.length <= 0) {
                return true;
            }
            // Parse status and commands
            String key = split[0];
            if ("*ResultCoeffStart".equalsIgnoreCase(key)) {
                // Set up coefficient matrix
                info.pageCache = (info.frameSource == null ? null :
                                  info.frameSource.getCoefficientModel());
                // In lenient mode no new matrix is created. The key is the label of the
                // optimization's initial matrix, or "{Midpoints}" when there is none.
                if (settings.isLenient()) {
                    CurveData layer = settings.getInitialFor(info.frameSource);
                    info.cacheKey = ((layer == null)
                                      ? "{Midpoints}"
                                      : layer.getLabel());
                } else {
                    // Otherwise the key is the run name, then "_", then the optimization name,
                    // with spaces and tabs turned into underscores. Run "Run A" with optimization
                    // "Zone 1" gives "Run_A_Zone_1".
                    info.cacheKey = settings.getRunName();
                    info.cacheKey = info.cacheKey.trim() + "_"
                                  + info.frameSource.getName().trim();
                    info.cacheKey = info.cacheKey.
                            replace(' ', '_').replace('\t', '_');
                    CurveData layer = info.pageCache
                                          .addCoefficientMatrix(
                                                  info.cacheKey);
                    // The new matrix starts disabled. *ResultCurveFinish stores its statistics
                    // only into a matrix that is not enabled.
                    layer.setEnabled(false);
                    layer.setXTitle(settings.getRunName());
                    layer.setYTitle(info.progressSink.description);
                    // Fills the new matrix's rows from this optimization's cells in the run
                    // settings.
                    layer.loadRows(settings.getCells(info.frameSource));
                }
                // Recording the key as the label lets logIntervalResults and later lookups find
                // this matrix.
                info.progressSink.label = info.cacheKey;
                // The included row and column indices map the solver's row and column positions to
                // matrix positions for parseCoefficient.
                info.dimensions = info.pageCache.getIncludedRowIndices();
                info.offsets = info.pageCache.getIncludedColumnIndices();
                // Set to -1 so that the first *ResultCoeff line fills included row 0.
                info.rowIndex = -1;
                result = true;
            } else if ("*ResultCoeffFinish".equalsIgnoreCase(key)) {
                // End of coefficients
                result = true;
            } else if ("*ResultCoeff".equalsIgnoreCase(key)) {
                // Coefficient values for one row
                parseCoefficient(split, info);
                result = true;
            } else if ("*ResultCurveStart".equalsIgnoreCase(key)) {
                // Start curves progress
                startCurve(split, info);
                result = true;
            } else if ("*ResultCurveFinish".equalsIgnoreCase(key)) {
                // Store statistics to the coefficient matrix
                CurveData layer;
                // Statistics are stored only when histograms exist and the matrix is found but not
                // enabled.
                if (info.kernel != null && info.kernel.length > 0
                      && (layer = info.pageCache.findCoefficientMatrix(
                              info.cacheKey)) != null
                      && !layer.isEnabled()) {
                    // Normalize histogram and set to layer
                    double[] normalized = new double[info.kernel.length];
                    // For each fitted property, normalized collects the bin counts and sums
                    // collects the bin value sums. Values 0.2 and 0.4 give count 2 and sum 0.6, so
                    // the stored mean is 0.3.
                    double[] sums = new double[info.kernel.length];
                    for (int i = 0; i < sums.length; i++) {
                        sums[i] = 0.0;
                        normalized[i] = 0.0;
                        for (int j = 0; j < info.kernel[i].length; j++) {
                            sums[i] += info.kernel[i][j][1];
                            normalized[i] += info.kernel[i][j][0];
                        }
                        // A count of at least one turns the sum into a mean. A property with no
                        // samples keeps 0.
                        if (normalized[i] > 0.9) {
                            sums[i] /= normalized[i];
                        }
                    }
                    layer.setAuxValues(sums);
                    // Each average is stored only when it has at least one sample. The sum mean
                    // goes to the minimum, the ratio mean to the maximum and the weighted-average
                    // mean to the step size.
                    if (info.countMain > 0.5) {
                        layer.setMinValue(info.sumMain / info.countMain);
                    }
                    if (info.countRatio > 0.5) {
                        layer.setMaxValue(info.sumRatio / info.countRatio);
                    }
                    if (info.countResidual > 0.5) {
                        layer.setStepSize(info.sumResidual / info.countResidual);
                    }
                }
                result = true;
            } else if ("*ResultCurve".equalsIgnoreCase(key)) {
                // Curve values for one depth of a single well
                parseCurve(split, info);
                result = true;
            } else if ("*ResultMetrics".equalsIgnoreCase(key)) {
                // Result metrics
                if (split.length > 1) {
                    // The array is reallocated only when it is too short. Slots beyond the values
                    // given become NaN, so an existing length of 5 with three values gives [v1,
                    // v2, v3, NaN, NaN].
                    if (info.progressSink.weights == null
                          || info.progressSink.weights.length
                            < split.length - 1) {
                        info.progressSink.weights = new double[split.length - 1];
                    }
                    for (int i = 0; i < info.progressSink.weights.length; i++) {
                        if (i < split.length - 1) {
                            info.progressSink.weights[i] = MathUtil.
                                asDouble(MathUtil.parseNumber(split[i + 1],
                                    true, true, null));
                        } else {
                            info.progressSink.weights[i] = Double.NaN;
                        }
                    }
                }
                result = true;
            } else if ("*ResultRowErrors".equalsIgnoreCase(key)) {
                // Fit residual by row
                if (split.length > 1) {
                    // Same rule as for the metrics. processResults later writes these row errors
                    // into the coefficient matrix.
                    if (info.progressSink.bias == null
                          || info.progressSink.bias.length < split.length - 1) {
                        info.progressSink.bias = new double[split.length - 1];
                    }
                    for (int i = 0; i < info.progressSink.bias.length; i++) {
                        if (i < split.length - 1) {
                            info.progressSink.bias[i] = MathUtil.
                                asDouble(MathUtil.parseNumber(split[i + 1],
                                    true, true, null));
                        } else {
                            info.progressSink.bias[i] = Double.NaN;
                        }
                    }
                }
                result = true;
            } else if (key != null && key.startsWith("***")) {
                // Error output
                AppLog.sendError(s);
                // Error lines are logged and return false.
                result = false;
            } else {
                // Ignore all other strings
                result = true;
            }
        } catch (Exception x) {
            // An exception marks only this line as failed. processResults goes on with the next
            // line.
            x.printStackTrace();
            AppLog.logException("~x\\E]f~hTS.RrsX-#S0g#_\"#Iz!eL",
                                x, describe());
            result = false;
        }
        return result;
    }

    private
    void parseCoefficient(String[] split, ParamSet info) {
        // Skipped in lenient mode, where *ResultCoeffStart created no new matrix to fill.
        if (!settings.isLenient()) {
            // Needs the key plus at least one token per included column.
            if (split != null && split.length > info.offsets.length) {
                // −999.25 is the customary LAS null value. parseValue turns values within
                // ULP_TOLERANCE of it into NaN.
                info.threshold = -999.25;
                // Each line fills the next included row. Lines beyond the number of included rows
                // are ignored.
                int row = info.rowIndex + 1;
                if (row < info.dimensions.length) {
                    for (int col = 0; col < info.offsets.length; col++) {
                        // Token col + 1 goes to matrix cell (dimensions[row], offsets[col]).
                        double value = parseValue(split[col + 1],
                                                  info.threshold);
                        info.pageCache.setCoefficientValue(
                            info.cacheKey, info.dimensions[row],
                            info.offsets[col], value);
                    }
                    info.rowIndex = row;
                }
            }
        }
    }

    /**
     * Prepares the ParamSet for the *ResultCurve lines: it sets the layer names, lookup arrays,
     * histograms, running statistics and the bounds row used for the weighted average.
     */
    private
    void startCurve(String[] split, ParamSet info) {
        // Get coefficient matrix
        info.pageCache = (info.frameSource == null ? null
                          : info.frameSource.getCoefficientModel());
        info.dimensions = info.pageCache.getIncludedRowIndices();
        info.offsets = info.pageCache.getIncludedColumnIndices();
        // Set basic info on weights array
        info.colIndex = IniFile.toInt(split[1], 0);
        // levelIndex and tileIndex hold the numbers of included rows and columns. colIndex comes
        // from the first value on the start line, defaulting to 0.
        info.levelIndex = info.dimensions.length;
        info.tileIndex = info.offsets.length;
        // With 4 included columns and colIndex 3, this gives 21 + 4 + 6 = 31 value slots.
        info.weights = new double[21 + info.tileIndex + 2 * info.colIndex];
        info.threshold = -999.25;
        // One histogram of 100 bins per included column. Each bin holds count, sum and sum of
        // squares.
        info.kernel = new double[info.tileIndex][100][3];
        // Caches
        info.wells = settings.getWells();
        // Set to -1 so that the first curve line always counts as a new well and opens its layers.
        info.tileSize = -1;
        info.renderer = null;
        // In parseCurve, pathPrefix and outputPath name the input and output layers. title names
        // the main input layer, subtitle the sum, footer the ratio and header the weighted
        // average.
        info.pathPrefix = "INTVL";
        info.outputPath = "COMPLETE";
        info.title = "VIOL";
        info.subtitle = "PORO_IM";
        info.footer = "SW_IM";
        info.header = "GRDEN_IM";
        info.tags = MODULUS_KEYS;
        info.labels = info.pageCache.collectCurveNames(true, false,
                                                               false, null);
        info.names = info.pageCache.getIncludedColumnNames();
        info.dirtyFlags = info.pageCache.getIncludedNonSolidFlags();
        info.enabledFlags = info.pageCache.getIncludedWaterFlags();
        info.caption = settings.getRunName();
        // Curve cache
        info.inputLayer = null;
        // The cached layers and arrays are sized for the curve names, tags and labels found above.
        info.outputLayer = null;
        info.hiddenLayers = new CurveVersion[info.names.length];
        info.outputLayers = new CurveVersion[info.tags.length];
        info.inputLayers = new CurveVersion[info.labels.length];
        info.topLayer = null;
        info.bottomLayer = null;
        info.leftLayer = null;
        info.rightLayer = null;
        info.selected = new HashSet<>();
        // Histograms and residual calculations
        info.sumMain = 0.0;
        // Running sums and counts that feed the averages stored at *ResultCurveFinish.
        info.countMain = 0.0;
        info.sumRatio = 0.0;
        info.countRatio = 0.0;
        info.sumResidual = 0.0;
        info.countResidual = 0.0;
        info.bounds = null;
        // If startMark is set, the bounds are that row of the computed coefficient values, or of
        // ScanSettings.matrix when none are found.
        if (info.progressSink.startMark >= 0) {
            // Use a row of the coefficient values
            double[][] matrix = info.pageCache
                .getCoefficientValues(info.cacheKey);
            if (matrix == null) {
                matrix = info.progressSink.matrix;
            }
            info.bounds = matrix[info.progressSink.startMark];
        } else if (info.progressSink.endMark >= 0) {
            // Use a row of the static matrix
            ComponentTable static2D = info.pageCache.getStaticMatrix(false);
            // Otherwise, if endMark is set, the bounds are that row of the static matrix at the
            // included columns. If neither mark is set, bounds stays null and parseCurve writes no
            // weighted average.
            if (static2D != null) {
                int[] indices = info.pageCache.getIncludedColumnIndices();
                info.bounds = new double[indices.length];
                for (int i = 0; i < indices.length; i++) {
                    info.bounds[i] = static2D
                        .getValue(info.progressSink.endMark, indices[i]);
                }
            }
        }
        // Tags in this set are written to the "{Input}" table, not to the run-name table.
        info.comment = "{Input}";
        info.visible = new HashSet<>();
        Collections.addAll(
                info.visible, (new String[] {
                    "M_ROCK_IM",
                    "K_ROCK_IM",
                    "MU_ROCK_IM"
                }));
    }

    private
    void parseCurve(String[] split, ParamSet info) {
        // Parse curve values
        for (int i = 1; i < split.length; i++) {
            // Token i goes to weights[i − 1], and tokens matching the null value become NaN.
            info.weights[i - 1] = parseValue(split[i], info.threshold);
        }
        // weights[1] is a one-based well number, and weights[4] is the x coordinate of every point
        // written. Fitted values start at 5, then derived ones, one main input, then the label
        // inputs. With 3 names, 2 tags and 4 labels these are 5–7, 8–9, 10 and 11–14.
        int index = (int)Math.round(info.weights[1]) - 1;
        int ts    = (int)Math.round(info.weights[2]);
        int dep   = (int)Math.round(info.weights[3]);
        double pr = info.weights[4];
        // tileSize holds the index of the current well. When a new index appears, the previous
        // well's writers are closed and this well's layers are looked up once.
        if (index != info.tileSize) {
            // Clear cached layers of previous well 
            if (!info.selected.isEmpty()) {
                // Each closed version adds one tick, matching the tick added when findResult
                // opened it.
                info.selected.stream().forEach(
                    (CurveVersion version) -> {
                        try {
                            version.endWrite();
                        } catch (RuntimeException x) {
                            // Ignore
                        }
                        logStep(1);
                        });
                info.selected.clear();
            }
            // Reset cached layers for use on new well
            info.renderer = (MergedWell)info.wells.get(index);
            // The well is taken from settings.getWells() at the zero-based index and cast to
            // MergedWell.
            info.inputLayer = null;
            info.outputLayer = null;
            info.topLayer = null;
            info.bottomLayer = null;
            info.leftLayer = null;
            // Reset arrays:
            clearArray(info.hiddenLayers);  // Layers per fitted property
            // Clearing the arrays keeps a layer the new well lacks from receiving values meant for
            // the previous well.
            clearArray(info.outputLayers);  // Layers per output property
            clearArray(info.inputLayers);   // Layers per input property
            // Get core input and output layers
            info.inputLayer = findResult(info.renderer, info.pathPrefix,
                                                info.caption, info.selected);
            // Every layer lookup adds its version to selected, which opens it for writing once per
            // well.
            info.outputLayer = findResult(info.renderer, info.outputPath,
                                                 info.caption, info.selected);
            // Get layers per fitted property
            for (int i = 0; i < info.names.length; i++) {
                // Fitted-property layers use the run-name table. In the next loop, tags listed in
                // visible use the comment table instead.
                info.hiddenLayers[i] = findResult(info.renderer, info.names[i],
                                                         info.caption, info.selected);
            }
            // Get layers per output property
            for (int i = 0; i < info.tags.length; i++) {
                // Choose the table name
                String user =
                    (info.visible.contains(info.tags[i]) ? info.comment
                                                               : info.caption);
                // Get attached layer
                info.outputLayers[i] = findResult(info.renderer, info.tags[i],
                                                         user, info.selected);
            }
            // Get layers per input property
            info.topLayer = findResult(info.renderer, info.title,
                                              info.caption, info.selected);
            // Each label's input layer is looked up in the run-name table.
            for (int i = 0; i < info.labels.length; i++) {
                info.inputLayers[i] = findResult(info.renderer, info.labels[i],
                                                         info.caption, info.selected);
            }
            info.bottomLayer = findResult(info.renderer, info.subtitle,
                                                 info.caption, info.selected);
            info.leftLayer   = findResult(info.renderer, info.footer,
                                                 info.caption, info.selected);
            info.rightLayer  = findResult(info.renderer, info.header,
                                                 info.caption, info.selected);
            // Every version opened for this well is recorded so that checkResult can apply the
            // changes.
            changedResults.addAll(info.selected);
            info.tileSize = index;
        }
        // For every well, write attributes
        setValue(info.inputLayer, pr, ts);
        // The input layer receives weights[2], the output layer weights[3] and every layer the x
        // from weights[4]. A null layer is skipped by setValue.
        setValue(info.outputLayer, pr, dep);
        // Write value per fitted curve
        for (int i = 0; i < info.hiddenLayers.length; i++) {
            // Each fitted value is written, and finite ones also go into the histogram.
            setValue(info.hiddenLayers[i], pr, info.weights[i + 5]);
            // Add to statistical record for histogram
            if (LasUtils.isFiniteValue(info.weights[i + 5])) {
                // The value is clamped to [0, 1] and binned at floor(v × 100), capped at 99. So
                // 0.237 falls in bin 23 and 1.0 in bin 99.
                double v = Math.min(Math.max(0.0, info.weights[i + 5]), 1.0);
                int index2 = Math.max(0, (int)Math.
                                floor(v * info.kernel[0].length));
                index2 = Math.min(index2, info.kernel[0].length - 1);
                info.kernel[i][index2][0] += 1.0;
                info.kernel[i][index2][1] += v;
                info.kernel[i][index2][2] += v * v;
            }
        }
        // Write value per derived curve
        for (int i = 0; i < info.outputLayers.length; i++) {
            // Derived values follow directly after the fitted ones.
            setValue(info.outputLayers[i], pr,
                     info.weights[i + 5 + info.hiddenLayers.length]);
        }
        // Write value per main input curve
        setValue(info.topLayer, pr,
                        info.weights[5 + info.hiddenLayers.length
                                       + info.outputLayers.length]);
        // Write value per soft input curve
        for (int i = 0; i < info.inputLayers.length; i++) {
            // Label inputs follow the single main input value.
            setValue(info.inputLayers[i], pr, info.weights[5 + info.hiddenLayers.length
                                                         + info.outputLayers.length
                                                         + 1 + i]);
        }
        // Write the sum over flagged curves and the ratio within it
        int count = 0;
        // Sums the fitted values of curves with dirtyFlags set, and within those the values also
        // marked in enabledFlags.
        double sum = 0.0;
        double good = 0.0;
        // Values 0.1 and 0.2 flagged, with 0.1 also enabled, give sum 0.3 and ratio 0.333.
        for (int i = 0; i < info.names.length; i++) {
            double value = info.weights[i + 5];
            if (info.dirtyFlags[i]) {
                // Non-solid curve -- include in sum
                count++;
                sum += value;
                // Water curve -- include in ratio
                if (info.enabledFlags[i]) {
                    good += value;
                }
            }
        }
        if (count > 0) {
            // The ratio is NaN when the sum is below ULP_TOLERANCE, and then it is not counted in
            // the statistics.
            good = (sum < ULP_TOLERANCE) ? Double.NaN : good / sum;
            setValue(info.bottomLayer, pr, sum);
            setValue(info.leftLayer, pr, good);
            // Increment statistics
            if (MathUtil.isFinite(sum)) {
                // Only finite values feed the running averages.
                info.sumMain += sum;
                info.countMain += 1.0;
            }
            if (MathUtil.isFinite(good)) {
                info.sumRatio += good;
                info.countRatio += 1.0;
            }
        }
        // Write weighted average per well
        if (info.rightLayer != null && info.bounds != null) {
            // Weighted average of the bounds over unflagged curves, weighted by their fitted
            // values. Bounds 2.0 and 4.0 with values 0.25 and 0.75 give (0.5 + 3.0) / 1.0 = 3.5.
            int bg = 0;
            double bs = 0.0;
            double sumWeight = 0.0;
            for (int i = 0; i < info.names.length; i++) {
                double value = info.weights[i + 5];
                if (!info.dirtyFlags[i]) {
                    // Solid curve -- include in weighted average
                    bg++;
                    bs += info.bounds[i] * value;
                    sumWeight += value;
                }
            }
            // Skipped when there are no unflagged curves or the total weight is at most 1e-6.
            if (bg > 0 && sumWeight > 1.0e-06) {
                double scaledError = bs / sumWeight;
                setValue(info.rightLayer, pr, scaledError);
                // Increment statistics
                info.sumResidual += scaledError;
                info.countResidual += 1.0;
            }
        }
    }

    /**
     * Returns the version of the named curve in the given table, or null when the well, a name,
     * the curve or the table is missing.
     */
    private
    CurveVersion findResult(
            MergedWell well, String curveName, String tableName,
            Set selected) {
        CurveVersion result = null;
        if (well != null && LasUtils.hasText(curveName)
              && LasUtils.hasText(tableName)) {
            // Find the curve by name
            WellCurve curve = well.getCurveByName(curveName);
            if (curve != null) {
                // The curve is resolved first, and only then is the table looked up.
                curve.resolveCommonCurve(true);
                // Get the table and add to set
                if ((result = curve.getCurve(tableName)) != null) {
                    // A version is opened for writing and ticked only the first time it enters the
                    // set. It is added even if beginWrite throws.
                    if (selected != null && !selected.contains(result)) {
                        try {
                            result.beginWrite();
                            logStep(1);
                        } catch (RuntimeException x) {
                            // Ignore
                        }
                        selected.add(result);
                    }
                }
            }
        }
        return result;
    }

    private static
    void setValue(CurveVersion curve, double dp, double value) {
        // Appends the point (dp, value). A null curve is skipped.
        if (curve != null) {
            try {
                curve.addPoint(new double[] { dp, value });
            } catch (IllegalStateException x) {
                // An IllegalStateException is suppressed when doublesDiffer reports dp and value
                // as equal. Otherwise it is rethrown to the caller.
                if (MathUtil.doublesDiffer(dp, value)) {
                    throw x;
                }
            }
        }
    }

    /**
     * Parses a double-precision value from string
     * 
     * @param s
     *   String to parse
     * @param n
     *   Value to reject
     * @return
     *   Parsed value
     */
    private static
    double parseValue(String s, double n) {
        // Unparseable text yields NaN. A finite value within ULP_TOLERANCE of a finite reject
        // value also becomes NaN, so "-999.25" with n = −999.25 gives NaN. A NaN reject value
        // turns nothing into NaN.
        double result = IniFile.toDouble(s, Double.NaN);
        if (LasUtils.isFiniteValue(result) && LasUtils.isFiniteValue(n)
              && Math.abs(result - n) <= ULP_TOLERANCE) {
            result = Double.NaN;
        }
        return result;
    }

    private static
    void clearArray(Object[] array) {
        // Sets every element to null and keeps the array length, so the array can be reused for
        // the next well.
        if (array != null && array.length > 0) {
            for (int i = 0; i < array.length; i++) {
                array[i] = null;
            }
        }
    }

    /**
     * Handles coordinator events
     */
    @Override
    public final
    void accept(Object tag, Object content) {
        try {
            // Only the cancellation tag has any effect. Any exception from stop is logged and not
            // rethrown.
            if ("328_Data_Run_Cancelled".equals(tag)) {
                stop(10L);
            }
        } catch (Exception x) {
            AppLog.logException("wqU>V_waML'KklQ&{x_`+jpvDk]{{NkE", x);
        }
    }

}
