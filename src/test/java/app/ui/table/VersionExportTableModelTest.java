/*
 * Checks that hasDuplicates flags selected versions whose column prefix (column 2) and suffix
 * (column 3) coincide.
 */
package app.ui.table;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.AppFixture;

class VersionExportTableModelTest
{
    /** The t60 export stays off while two selected versions would give their columns the same names. */
    @Test
    void selectedVersionsMustDifferByPrefixOrSuffix()
    {
        AppFixture.start();
        VersionExportTableModel model = new VersionExportTableModel(new ArrayList(), new HashMap());
        model.setVersions(List.of("{Input}", "R1", "R2"));
        model.setValueAt(true, 0, 0);
        assertFalse(model.hasDuplicates());
        model.setValueAt(true, 1, 0);
        // R1 and {Input} both still have default affixes, so their names clash.
        assertTrue(model.hasDuplicates());
        model.setValueAt("r1_", 1, 2);
        assertFalse(model.hasDuplicates());
        model.setValueAt(true, 2, 0);
        // " R1_ " clashes with "r1_", so case and surrounding spaces are ignored.
        model.setValueAt(" R1_ ", 2, 2);
        assertTrue(model.hasDuplicates());
        model.setValueAt("_b", 2, 3);
        assertFalse(model.hasDuplicates());
    }
}
