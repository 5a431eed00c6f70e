/*
 * Lists the licenses of a LicenseStore as a read-only four-column table of name, validity, status
 * and data. A private list mirrors the store: the constructor fills it, and updateLicenses later
 * brings it back in line, keeping existing rows in place and appending new ones. Each cell reads
 * straight from the License at that row, and the validity column picks its text by license kind.
 */
package app.ui.table;

import app.coordinator.MainApp;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.license.License;
import app.license.LicenseStore;
import app.license.ProductLicense;
import java.text.DateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * TableModel implementation for license table.
 *
 */
public final class LicenseTableModel extends BaseTableModel {

    /**
     * Uses the default date and time style of the default locale, as returned by
     * DateFormat.getInstance.
     */
    private DateFormat dateFormat = null;
    private LicenseStore licenseManager = null;
    private List licenses = null;

    /**
     * Constructor.
     */
    public LicenseTableModel(LicenseStore licenseManager) {
        super();
        // Rejects a null store up front, since the constructor's updateLicenses call and every
        // later refresh iterate it.
        if (licenseManager == null) {
            throw new IllegalArgumentException("License manager is required!");
        }
        dateFormat = DateFormat.getInstance();
        this.licenseManager = licenseManager;
        licenses = new ArrayList();
        columnNames = new String[] {
            LasUtils.translate("t05_TblCol_Num"),
            LasUtils.translate("t05_TblCol_Expire"),
            LasUtils.translate("t05_TblCol_Status"),
            LasUtils.translate("t05_TblCol_Data")
        };
        updateLicenses();
    }

    public final boolean updateLicenses() {
        boolean changed = false;
        // Appends licenses that the store has and the list lacks, matching by equals, so existing
        // rows keep their index.
        for (Iterator iter = licenseManager.iterator(); iter.hasNext(); ) {
            License license = (License) iter.next();
            if (!licenses.contains(license)) {
                licenses.add(license);
                changed = true;
            }
        }
        // retainAll then drops rows no longer in the store, which requires LicenseStore to be a
        // Collection. Returns true if either pass changed the list; no table event is fired here,
        // so listeners hear of the change only if the caller fires one.
        if (licenses.retainAll(licenseManager)) {
            changed = true;
        }
        return changed;
    }

    public final License getLicense(int rowIndex) {
        if (rowIndex >= 0 && rowIndex < getRowCount()) {
            return (License) licenses.get(rowIndex);
        }
        return null;
    }

    @Override
    public final int getColumnCount() {
        return 4;
    }

    @Override
    public final Class getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public final int getRowCount() {
        return licenses == null ? 0 : licenses.size();
    }

    @Override
    public final boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public final Object getValueAt(int rowIndex, int columnIndex) {
        // Failures are logged and the cell shows null.
        try {
            if (licenses != null) {
                if (rowIndex >= 0 && rowIndex < getRowCount()) {
                    if (columnIndex >= 0 && columnIndex < getColumnCount()) {
                        License license = getLicense(rowIndex);
                        if (columnIndex == 0) {
                            return license.getName();
                        } else if (columnIndex == 1) {
                            // translate license into an expiration date
                            if (license == null) {
                                return MainApp.getInstance().getMainFrame().
                                    translate("t05_Val_Valid_NoLicense");
                            } else if (license instanceof ProductLicense) {
                                // For product licenses, the type code selects a translated label,
                                // compared ignoring case; an unrecognised code is shown as is.
                                String type = license.getType();
                                if ("SZA".equalsIgnoreCase(type)) {
                                    return MainApp.getInstance().getMainFrame().
                                    translate("t05_Val_Valid_Annual");
                                } else if ("SZQ".equalsIgnoreCase(type)) {
                                    return MainApp.getInstance().getMainFrame().
                                    translate("t05_Val_Valid_Quarterly");
                                } else if ("DNAE".equalsIgnoreCase(type)) {
                                    return MainApp.getInstance().getMainFrame().
                                    translate("t05_Val_Valid_Evaluation");
                                } else {
                                    return type;
                                }
                            } else {
                                // Other licenses show their expiry formatted with dateFormat, or
                                // translated text when no expiry is set.
                                Instant expiry = license.getExpiry();
                                return (expiry == null) ? MainApp.getInstance().
                                    getMainFrame().translate("t05_Val_Valid_NullExpire") :
                                    dateFormat.format(Date.from(expiry));
                            }
                        } else if (columnIndex == 2) {
                            String status = license.getStatus();
                            return status;
                        } else if (columnIndex == 3) {
                            String data = license.getData();
                            return data;
                        }
                    }
                }
            }
        } catch (Exception exc) {
            AppLog.logException("PJd6D!>D$:n]h)^5>-nWk1A$|u37'H}", exc);
        }
        return null;
    }
}
