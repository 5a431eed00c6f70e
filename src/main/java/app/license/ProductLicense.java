package app.license;

import app.coordinator.MainApp;
import app.memory.MathUtil;

import java.math.BigInteger;
import java.time.Instant;

/**
 * Simple PL license class.
 */
public final class ProductLicense extends License {
    private final String code;
    private final String rawData;
    private final Instant issuedAt, expiresAt;
    private char[] password = null;
    private String statusText = null;
    
    /**
     * Type constructor.
     * @param data product license key
     * @return product type
     */
    public static String typeOf(final String data) {
        String result;
        int pos = data.indexOf(':');
        if (pos == 3 || pos == 4) {
            result = data.substring(0, pos);
        }
        else if (data.startsWith("DNAE")) {
            result = "DNAE";
        }
        else {
            result = data.substring(0, 3);
        }
        return result;
    }
    
    /**
     * Derives the license number from a product license key.
     * @param data product license key
     * @return license number
     */
    public static String numberOf(final String data) {
        BigInteger b = BigInteger.valueOf(
            Math.abs(data.substring(data.indexOf(':') + 1).hashCode())
        );
        return MathUtil.pad(MathUtil.toBase(b,
            "123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"), '0', 10, true, false);
    }
    
    /**
     * Constructor.
     * @param data key
     * @param t0 timestamp for start of validity period
     * @param t1 timestamp for end of validity period
     */
    public ProductLicense(
        final String data, final Instant t0, final Instant t1) {
        super(typeOf(data), numberOf(data));
        rawData = MathUtil.normalize(data);
        if (rawData.startsWith("SZA:")) {
            code = rawData.substring(4);
        }
        else if (rawData.startsWith("SZQ:")) {
            code = rawData.substring(4);
        }
        else if (rawData.startsWith("DNAE:")) {
            code = rawData.substring(5);
        }
        else {
            code = rawData;
        }
        issuedAt = t0;
        expiresAt = t1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getStatus() {
        if (MathUtil.hasText(statusText)) {
            return statusText;
        }
        if (null != MainApp.getInstance().getMainFrame()) {
            return MainApp.getInstance().getMainFrame().getString("t05_Val_StatusUnknown");
        } else {
            return "(Unknown)";
        }
    }

    /**
     * Validates this license.
     * @return true if valid
     */
    @Override
    public final boolean validate() {
        boolean result = false;
        
        int status = MainApp.getInstance().getLicenseManager()
            .validateDna(code, false);
        if (status <= 0 && super.validate()) {
            result = true;
        }
        
        return result;
    }
    
    /**
     * {@inheritDoc}.
     */
    @Override
    public final boolean isUsable() {
        return 0 >= MainApp.getInstance().getLicenseManager()
            .validateDna(code, false);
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
        return rawData;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean uninstall() {
        return 0 >= MainApp.getInstance().getLicenseManager()
            .deactivate(code, password);
    }

    /**
     * @return product license code
     */
    public final String getCode() {
        return code;
    }
    
    /**
     * @param pwd set password to activate
     */
    public final void setPassword(final char[] pwd) {
        password = pwd;
    }
    
    /**
     * Sets status text.
     * @param status text
     */
    protected final void setStatusText(String status) {
        statusText = status;
    }
}
