/*
 * Feeds CudaDeviceRunner device-query output twice: once from the program at RunFixture.STUB
 * started with the cuda argument, and once as typed lines. After each cleanup it checks the
 * 009_Cuda_Info message and the t30a Use CUDA box that follows it. A second test runs the runner
 * inside a ProcessRun whose process has already exited, and shows its output is still read to the
 * end.
 */
package app.cuda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.RunFixture;
import app.config.RunInputPanel;
import app.coordinator.InfoCoordinator;

/** `imineralysis3.exe cuda` read by CudaDeviceRunner; its 009 message enables the t30a CUDA box or not. */
class CudaDeviceRunnerTest
{
    @Test
    void devicesReachThePrepareTab() throws Exception
    {
        RunInputPanel panel = AppFixture.find(AppFixture.start().getContentPane(), RunInputPanel.class);
        AbstractButton cuda = AppFixture.button(panel, "Use CUDA");
        List<Object> info = new CopyOnWriteArrayList<>();
        // A null payload is stored as "none" so it can still be counted and compared in the list.
        InfoCoordinator.register("009_Cuda_Info", (k, v) -> info.add(v == null ? "none" : v));

        CudaDeviceRunner none = new CudaDeviceRunner();
        Process process = Runtime.getRuntime().exec(RunFixture.STUB.getPath() + " cuda");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)))
        {
            // Every line of the program's output must be accepted.
            for (String line; (line = in.readLine()) != null;)
                assertTrue(none.handleLine(line));
        }
        assertTrue(none.outputValid);
        none.cleanup();
        // Each runner's cleanup leads to one 009 message. This first one has no payload, and the
        // box stays off.
        AppFixture.waitUntil("009 of no device", () -> info.size() == 1);
        assertEquals("none", info.get(0));
        assertFalse(AppFixture.onEdt(cuda::isEnabled));

        CudaDeviceRunner one = new CudaDeviceRunner();
        // Two devices are announced, each followed by a line of comma-separated fields.
        assertTrue(one.handleLine("***CUDA_Devcount: 2"));
        assertTrue(one.handleLine("***CUDA_Device: 0,7,0,80,1024,65536,48,32,1"));
        assertTrue(one.handleLine("***CUDA_Device: 1,2,0,80,1024,65536,48,32,1"));
        // An empty line is refused.
        assertFalse(one.handleLine(""));
        one.cleanup();
        AppFixture.waitUntil("009 of one device", () -> info.size() == 2);
        // Of the two device lines, the 009 list holds one entry, which is enough to enable the
        // box.
        assertEquals(1, ((List) info.get(1)).size());
        AppFixture.waitUntil("the CUDA box enabled", () -> AppFixture.onEdt(cuda::isEnabled));
    }

    /** `imineralysis3.exe cuda` ends before ProcessRun looks at it: its lines are still read and the run succeeds. */
    @Test
    void quickProcessIsRead()
    {
        CudaDeviceRunner cuda = new CudaDeviceRunner();
        ProcessRun quick = new ProcessRun("quick", false) {
            protected boolean prepare() { return cuda.prepare(); }
            protected Process launchProcess() {
                // onExit().join() blocks until the process has ended, so ProcessRun only gets a
                // finished process. Any failure returns null instead.
                try { return Runtime.getRuntime().exec(RunFixture.STUB.getPath() + " cuda").onExit().join(); }
                catch (Exception x) { return null; }
            }
            protected boolean handleLine(String line) {
                boolean ok = cuda.handleLine(line);
                // Copied across because the run's own outputValid is a separate field from the
                // runner's.
                outputValid = cuda.outputValid;
                return ok;
            }
            protected boolean checkResult() { return cuda.checkResult(); }
            protected void cleanup() { }
            protected String describe() { return cuda.describe(); }
        };
        quick.run();
        assertTrue(cuda.outputValid && quick.isSucceeded(), "the ended process read, the run succeeded");
    }
}
