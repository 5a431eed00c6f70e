/*
 * Tests JobRun in two ways. First, a full run through RunFixture posts the finish messages and
 * leaves coefficients, curves and individuals in RunResults. Then line-level checks feed
 * handleLine with process output and with a result file that is read when the job reports done.
 * RunFixture.prepare sets a job up without running it, so lines can be fed one at a time.
 */
package app.cuda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.RunFixture;
import app.coordinator.InfoCoordinator;
import app.curve.CurveData;
import app.curve.M3Optimization;
import app.curve.MergedWell;
import app.curve.RunResults;
import app.model.RunFiles;
import app.model.ScanSettings;

/** The run behind the licence check: job file, stand-in, JobRun.handleLine, result file, RunResults. */
class JobRunTest
{
    /**
     * Returns the number of points in one version of a named curve, in one of the job's wells
     * picked by index.
     */
    private static int points(RunResults job, int well, String curve, String version)
    {
        return ((MergedWell) job.getWells().get(well)).getCurveByName(curve).getCurve(version).getPointCount();
    }

    @Test
    void runReadsTheStandInsResults() throws Exception
    {
        List<Object> posted = new CopyOnWriteArrayList<>();
        InfoCoordinator.register("505_Update_Optimization_Done", (k, v) -> posted.add(v));
        InfoCoordinator.register("329_Data_Run_Finished", (k, v) -> posted.add(v));
        RunResults job = RunFixture.run("T1");
        M3Optimization opt = job.getOptimizations().get(0);
        AppFixture.waitUntil("505 and 329", () -> posted.size() >= 2);
        // 505 carries the optimisation and arrives before 329, which carries the whole job.
        assertEquals(List.of(opt, job), posted);

        // The result matrix is named by the job tag plus the optimisation name with spaces turned
        // into underscores; "Run 1" would give "T1_Run_1".
        CurveData result = opt.getCoefficientModel().findCoefficientMatrix("T1_" + opt.getName().replace(' ', '_'));
        assertFalse(result.isEnabled());
        ScanSettings si = job.getOptimizationInfo(opt);
        // The two wells' point counts for the T1 curve add up to the scan's bufferSize.
        assertEquals(si.bufferSize, points(job, 0, "Quartz", "T1") + points(job, 1, "Quartz", "T1"));
        assertEquals(si.bufferSize, points(job, 0, "PORO_IM", "T1") + points(job, 1, "PORO_IM", "T1"));
        assertEquals(12, job.getCachedList(opt, false).size());
        RunFiles rf = job.getWellInfo(opt);
        // The job file and result file are gone once the run has finished.
        assertFalse(rf.jobFile.exists() || rf.resultFile.exists());
    }

    @Test
    void outputLineRules() throws Exception
    {
        RunResults job = RunFixture.prepare("L1", 3, 4);
        M3Optimization opt = job.getOptimizations().get(0);
        JobRun run = RunFixture.jobRun(job);
        // A blank line is accepted and changes nothing.
        assertTrue(run.handleLine("   "));
        // The stage goes to 1 after the version line, then to 2 after *JobIniOk.
        assertTrue(run.handleLine("*jobversion 348"));
        assertEquals(1, run.getStage());
        assertTrue(run.handleLine("*JobIniOk"));
        assertEquals(2, run.getStage());
        assertTrue(run.handleLine("*Optimization 0"));
        assertTrue(run.handleLine("*Individual 1,0 2.5 0.1 0 300 32" + " 0.25".repeat(4) + " 1".repeat(16)));
        // Of the two individual lines, only one ends up cached, as the size check shows.
        assertTrue(run.handleLine("*Individual 1 1 2.5 0.1 0 300 32 0.25 0.25 0.25"));
        assertEquals(1, job.getCachedList(opt, false).size());
        assertTrue(run.handleLine("***Solver warning"));
        // An empty line is refused.
        assertFalse(run.handleLine(""));
        // Set to true beforehand so that *JobFailed can be seen clearing it.
        run.outputValid = true;
        assertFalse(run.handleLine("*JobFailed"));
        assertFalse(run.outputValid);
    }

    @Test
    void resultFileRules() throws Exception
    {
        RunResults job = RunFixture.prepare("R1", 3, 4);
        M3Optimization opt = job.getOptimizations().get(0);
        JobRun run = RunFixture.jobRun(job);
        String coeffs = "*ResultCoeff 1 2 3 4";
        String curve = " 1 1 1005 0.7 0.1 0.1 0.1" + " -999.25".repeat(14) + " 0 9 2.5 0.1 66";
        // The file is written before *JobDone, the line that makes the run read it. The first
        // coefficient row holds -999.25, the usual LAS null, which comes back as NaN. The sixth
        // metrics value, 300, becomes weights[5].
        Files.writeString(job.getWellInfo(opt).resultFile.toPath(), String.join("\n", "*ResultCoeffStart",
            "*ResultCoeff 1 -999.25 3 4", coeffs, coeffs, coeffs, "*ResultCoeffFinish", "*ResultMetrics 2.5 0.1 0 0 32 300",
            "*ResultRowErrors 0.1 0.1 0.1 0.1", "*ResultCurveStart 4", "*ResultCurve 0 3" + curve, "*ResultCurve 1 1" + curve,
            "*ResultCurveFinish", ""));
        assertTrue(run.handleLine("*Optimization 0"));
        assertTrue(run.handleLine("*JobDone"));
        assertTrue(run.outputValid);
        double[][] values = opt.getCoefficientModel().getCoefficientValues("R1_" + opt.getName().replace(' ', '_'));
        // Rows and columns map straight across: [0][0] is the first value of the first row, and
        // [3][3] is the last value of the fourth.
        assertEquals(1.0, values[0][0]);
        assertTrue(Double.isNaN(values[0][1]));
        assertEquals(4.0, values[3][3]);
        assertEquals(1, points(job, 0, "Quartz", "R1"));
        assertEquals(0, points(job, 1, "Quartz", "R1"));
        // The point stored at depth 1005 reads back as 0.7.
        assertEquals(0.7, ((MergedWell) job.getWells().get(0)).getCurveByName("Quartz").getCurve("R1").interpolateY(1005.0), 1e-9);
        assertEquals(300.0, job.getOptimizationInfo(opt).weights[5]);
    }
}
