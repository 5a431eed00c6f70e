package app;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.config.RunInputPanel;
import app.config.SampleSelectPanel;
import app.coordinator.InfoCoordinator;
import app.cuda.JobRun;
import app.curve.M3Optimization;
import app.curve.Project;
import app.curve.RunResults;
import app.curve2.Exporter;
import app.curve2.LasUtils;
import app.model.RunFiles;

/**
 * Test support for the g3 Analyze run: SetupFixture's optimisation run over both test wells and solved by the
 * stand-in stubs/imineralysis3.exe, its results read back by JobRun's own code. The program runs unlicensed, so
 * JobRun.prepare and launchProcess refuse the run; this begins behind their licence checks: it writes the job file as
 * prepare writes it after its check, sets what launchProcess sets, starts the stand-in with launchProcess's command
 * (the stand-in's path for its name) and hands its output to JobRun.handleLine, as ProcessRun.execute does.
 */
public final class RunFixture
{
    /**
     * Resolved once, when the class loads, against the JVM's working directory, so later directory
     * changes do not move it.
     */
    public static final File STUB = new File("stubs/imineralysis3.exe").getAbsoluteFile();
    /**
     * Null until the first setup(), then kept for the rest of the JVM; every later call returns
     * this same optimisation.
     */
    private static M3Optimization optimization = null;

    private RunFixture()
    {
    }

    /** SetupFixture.setup() and t15's "select all samples" (a run samples selected depths only), once per JVM. */
    public static M3Optimization setup() throws IOException
    {
        // Only the first call loads wells, builds the model and selects samples; a second call
        // would otherwise repeat all of it on the shared frame.
        if (optimization == null)
        {
            optimization = SetupFixture.setup();
            SampleSelectPanel samples = AppFixture.find(AppFixture.start().getContentPane(), SampleSelectPanel.class);
            AppFixture.onEdt(() -> samples.actionPerformed(new ActionEvent(samples, ActionEvent.ACTION_PERFORMED, "select_all_samps")));
        }
        return optimization;
    }

    /** setup(), then a run of its optimisation over both wells, prepared by t30a's PrepareRunTask (posts 324, 325),
     *  named and with its result curves made as ModelRun does (Exporter.export). */
    public static RunResults prepare(String resultsName, int generations, int population) throws Exception
    {
        setup();
        Project project = Project.getInstance();
        RunResults job = new RunResults(project.getLayout(), Collections.synchronizedList(new ArrayList(project.getMergedWells())),
            Collections.synchronizedList(new ArrayList(List.of(optimization))), Collections.synchronizedMap(new HashMap()),
            resultsName, generations, population, false, false, false, false, false, false);
        // Reached by name and setAccessible because it is not public; taking index 0 relies on the
        // class declaring a single constructor, since getDeclaredConstructors has no set order.
        Constructor<?> task = Class.forName("app.config.PrepareRunTask").getDeclaredConstructors()[0];
        task.setAccessible(true);
        ((Runnable) task.newInstance(AppFixture.find(AppFixture.start().getContentPane(), RunInputPanel.class), job, null)).run();
        // Set before jobRun, which builds both of its ids from this name.
        job.setName("Run_" + resultsName);
        Exporter.export(job);
        return job;
    }

    /** The worker ModelRun starts for the run's optimisations, with the set of changed curves launchProcess makes. */
    public static JobRun jobRun(RunResults job) throws ReflectiveOperationException
    {
        // For a run named "Run_R1" the ids are "RunProg_Run_R1" and "Run_R1_0"; the optimisation
        // list is a copy.
        JobRun run = new JobRun("RunProg_" + job.getName(), job.getName() + "_0", 0, job, new ArrayList(job.getOptimizations()));
        Field changed = JobRun.class.getDeclaredField("changedResults");
        changed.setAccessible(true);
        // launchProcess sets this field and is skipped here, so it is set to an empty set before
        // any step is called.
        changed.set(run, new HashSet());
        return run;
    }

    /** Writes the job file of the run's optimisations as JobRun.prepare does after its licence check. */
    public static File writeJob(RunResults job) throws IOException
    {
        List<M3Optimization> opts = job.getOptimizations();
        // Every optimisation of the run is written into the first optimisation's job file.
        File file = job.getWellInfo(opts.get(0)).jobFile;
        // Appends to whatever the file already holds and creates it if it is missing.
        try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(file.toPath(), StandardOpenOption.CREATE, StandardOpenOption.APPEND)))
        {
            out.println("== Job Format:           348");
            out.println("Batch_Settings_Begin ");
            out.println("Format               348");
            // 1 when isSkipCheck() is true, else 0.
            out.println("Use_Cuda             " + (job.isSkipCheck() ? 1 : 0));
            out.println("Optimization_Count   " + opts.size());
            out.println("Batch_Settings_End   ");
            for (int i = 0; i < opts.size(); i++)
            {
                M3Optimization opt = opts.get(i);
                RunFiles rf = job.getWellInfo(opt);
                out.println("Optimization_Begin               " + i);
                out.println("Settings_Begin                   ");
                // A false return throws; the writer is still closed, so the file keeps what was
                // written up to here.
                if (!Exporter.writeOptimization(opt, opt.getCoefficientModel(), job.getInitial(opt), rf,
                    job.getOptimizationInfo(opt), job.getPendingSet(), job.getGenerations(), job.getPopulation(), out))
                    throw new IOException("writeOptimization failed for " + opt.getName());
                out.println("Settings_End                     ");
                out.println("Data_Begin                       ");
                // The data file is copied whole and then deleted, so a prepared run can be written
                // only once.
                out.print(Files.readString(rf.dataFile.toPath()));
                LasUtils.deleteFile(rf.dataFile);
                out.println("Data_End                         ");
                out.println("Optimization_End                 " + i);
            }
        }
        return file;
    }

    /** Starts the stand-in on the job file with launchProcess's command and hands each line of its output to
     *  handleLine until one is refused, then checkResult and cleanup, as ProcessRun.execute does; returns whether every
     *  line was taken. */
    public static boolean solve(JobRun run, File jobFile) throws Exception
    {
        Process process = Runtime.getRuntime().exec(STUB.getPath() + " \"" + LasUtils.canonicalPathOf(jobFile) + "\" ");
        boolean ok = true;
        // Only standard output is read, decoded as UTF-8.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)))
        {
            // Stops at end of output or at the first line handleLine refuses; later lines are not
            // read.
            for (String line; ok && (line = in.readLine()) != null;)
                ok = (Boolean) call(run, "handleLine", line);
        }
        // Runs after a refused line too, but not when handleLine throws.
        call(run, "checkResult");
        call(run, "cleanup");
        return ok;
    }

    /** A run (3 generations of 4) prepared and solved by the stand-in, with 329 posted as ModelRun posts it at its end:
     *  the matrix "<resultsName>_<optimisation>" in the model, the "<resultsName>" result curves in both wells, the
     *  metrics (ScanSettings.weights) and the individuals (getCachedList). */
    public static RunResults run(String resultsName) throws Exception
    {
        // 3 generations with a population of 4 keeps the run small.
        RunResults job = prepare(resultsName, 3, 4);
        if (!solve(jobRun(job), writeJob(job)))
            throw new AssertionError("the stand-in's run failed");
        // Posted only after every line was taken; a failed run throws before listeners see it.
        InfoCoordinator.postWithPriority("329_Data_Run_Finished", job, -1, false);
        return job;
    }

    /** Copies the stand-in into the working directory, where RunInputPanel and JobRun.prepare look for it (deleted
     *  when the JVM ends). */
    public static void stubInWorkingDir() throws IOException
    {
        File file = new File("imineralysis3.exe");
        // An existing file is left as it is and is not scheduled for deletion.
        if (!file.exists())
        {
            Files.copy(STUB.toPath(), file.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
            file.deleteOnExit();
        }
    }

    /** Calls one of JobRun's protected steps. */
    public static Object call(JobRun run, String step, Object... args) throws ReflectiveOperationException
    {
        // Matched by name and argument count only, and the first match is invoked, so overloads
        // with the same count cannot be told apart.
        for (Method m : JobRun.class.getDeclaredMethods())
            if (m.getName().equals(step) && m.getParameterCount() == args.length)
            {
                m.setAccessible(true);
                return m.invoke(run, args);
            }
        throw new NoSuchMethodException(step);
    }
}
