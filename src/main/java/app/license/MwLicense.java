package app.license;

import app.memory.MathUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;

/**
 * Rudimentary MW M3 license implementation.
 */
public final class MwLicense extends License {
    private final String initData;
    private final String path;
    private final Instant issuedAt, expiresAt;
    private String statusText = null;
    
    /**
     * Constructor.
     * @param type code
     * @param number serial
     * @param data initialization data
     * @param t0 timestamp for start of validity period
     * @param t1 timestamp for end of validity period
     * @throws IllegalArgumentException if null or empty data is provided
     */
    public MwLicense(
        final String type, final String number, final String data,
        final Instant t0, final Instant t1) {
        super(type, number);
        if (MathUtil.isEmpty(data)) {
            throw new IllegalArgumentException(
                "M3License_Mw must have initialization data!");
        }
        issuedAt = t0;
        expiresAt = t1;
        initData = MathUtil.normalize(data);
        if (initData.startsWith("DX:")) {
            path = initData.substring(3);
        }
        else if (initData.startsWith("EV:")) {
            path = initData.substring(3);
        }
        else if (initData.startsWith("MWA:")) {
            path = initData.substring(4);
        }
        else {
            path = initData;
        }
        statusText = localize("t05_Val_StatusUnknown", "(Unknown)");
        if (Files.isRegularFile(Paths.get(path))) {
            statusText = localize("t05_Val_StatusInstalled", "Installed");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getStatus() {
        return statusText;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Instant getExpiry() {
        return expiresAt;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getData() {
        return initData;
    }

    /**
     * Validates this license and updates the status text.
     * @return true if valid
     */
    @Override
    public final boolean validate() {
        boolean result = super.validate();
        statusText = result
            ? localize("t05_Val_StatusValid", "Valid")
            : localize("t05_Val_StatusInvalid", "Invalid");
        return result;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public final boolean isUsable() {
        return true;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean uninstall() {
        Path p = Paths.get(path);
        try {
            Files.deleteIfExists(p);
            statusText = localize("t05_Val_StatusRemoved", "Removed");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return !Files.exists(p);
    }
    
    /**
     * Localizes via reflection.
     * @param key to resolve
     * @param defaultValue default result
     * @return localized text, with default fallback.
     */
    private static String localize(final String key, final String defaultValue) {
        try {
            if (!MathUtil.hasText(key)) return defaultValue;

            Class[] tmpp = new Class[0];
            Object[] tmpv = new Object[0];
            Class appClass = Class.forName("app.coordinator.MainApp");
            Method instanceMethod = appClass.getMethod("getInstance", tmpp);
            Method frameMethod = appClass.getMethod("getMainFrame", tmpp);
            Class frameClass = Class.forName("app.coordinator.MainFrame");
            Method localMethod = frameClass.getMethod("getString", String.class);

            return localMethod.invoke(frameMethod.invoke(instanceMethod.invoke(null, tmpv), tmpv), key)
                .toString();
        }
        catch (Exception e) {
            return defaultValue;
        }
    }
}
