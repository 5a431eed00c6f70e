/*
 * Runs an external executable with a cuda argument and parses its text output line by line through
 * the hooks it overrides from ProcessRun. A count line sets the device count and the device flag,
 * and each device line carrying nine valid integers becomes a ColumnMap added to a lazily created
 * list. When cleanup runs, that list is sent as a message, or null if no device line passed the
 * checks.
 */
package app.cuda;

import app.coordinator.MessageBuilder;
import app.memory.MathUtil;
import app.model.ColumnMap;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * This class runs external native code and sends back the results.
 *
 */
public final class CudaDeviceRunner extends ProcessRun {

    /** Local field for return results */
    private boolean hasDevices = false;

    /**
     * Stays -1 until a count line is parsed, and also sizes the device list.
     */
    private int deviceCount = -1;

    private List devices = null;

    /**
     * Default constructor
     */
    public CudaDeviceRunner() {
        super("M3CudaDevinfoRunner");
    }

    @Override
    protected final boolean prepare() {
        // Only the flag is reset; the count and any collected devices remain from earlier output.
        hasDevices = false;
        return true;
    }

    @Override
    protected final Process launchProcess() {
        try {
            return Runtime.getRuntime().exec("imineralysis3.exe cuda");
        } catch (Exception x) {
            x.printStackTrace();
            return null;
        }
    }

    @Override
    protected final boolean handleLine(String line) {
        // Returns false only for a null or zero-length line; blank, unmatched and failing lines
        // all return true.
        if (line == null || line.length() <= 0)
            return false;
        if (line.trim().length() <= 0)
            return true;
        try {
            final String[] tokens = line.replace(',', ' ').trim().split("\\s+"); // commas count as separators; split
                                                                                 // on runs of whitespace.
            if (tokens == null || tokens.length <= 0)
                return true;
            final String blockName = tokens[0];
            // Example: "***CUDA_Devcount: 2" gives deviceCount 2 and hasDevices true, while a
            // count of 0 leaves hasDevices false.
            if ("***CUDA_Devcount:".equalsIgnoreCase(blockName)) {
                deviceCount = MathUtil.parseInt(tokens[1], -1);
                hasDevices = deviceCount > 0;
                outputValid = true;
            } else if ("***CUDA_Device:".equalsIgnoreCase(blockName)) {
                if (tokens.length >= 10) {
                    final int[] data = new int[9];
                    for (int count = 1; count <= 9; count++) {
                        data[count - 1] = MathUtil.parseInt(tokens[count], -1);
                    }
                    final ColumnMap col = new ColumnMap(data);
                    // First and third must be nonnegative, second at least 3, the other six
                    // positive; a line that fails is dropped without notice.
                    final boolean valid = col.first >= 0 && 3 <= col.second && col.third >= 0 && col.fourth > 0
                            && col.fifth > 0 && col.sixth > 0 && col.seventh > 0 && col.eighth > 0 && col.ninth > 0;
                    if (valid) {
                        if (devices == null) {
                            devices = new ArrayList(Math.max(2, deviceCount));
                        }
                        devices.add(col);
                    }
                }
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
        return true;
    }

    @Override
    protected final boolean checkResult() {
        return true; // just take whatever we get
    }

    @Override
    protected final void cleanup() {
        MessageBuilder.of("009_Cuda_Info", devices).setRetries(-3).send();
    }

    @Override
    protected final String describe() {
        return "";
    }

}
