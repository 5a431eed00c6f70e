/*
 * Starts the main window and walks every row of TABS through showTab. For each row it checks that
 * the frame reports that group and tab as selected, and that the tab's content is of the listed
 * class and on screen. The walk also leaves each group with a last shown tab. The closing checks
 * of showGroup and showGroupOrTab depend on that.
 */
package app.coordinator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.config.*;
import app.icon.NavigationPane;

class MainFrameStartTest
{
    /**
     * Each row holds a group key, a tab key and the class the tab's content must be. Rows are kept
     * together per group, so the last row of a group is the tab that group remembers after the
     * loop. There are six distinct group keys, matching the count checked below.
     */
    private static final Object[][] TABS = {
        {"g0_Grp_System", "t00_Tab_Unapplied", DeltaPanel.class}, {"g0_Grp_System", "t01_Tab_Errors", ErrorPanel.class},
        {"g0_Grp_System", "t02_Tab_About", AboutPanel.class}, {"g0_Grp_System", "t03_Tab_Help", HelpPanel.class},
        {"g0_Grp_System", "t04_Tab_Settings", SettingsPanel.class}, {"g0_Grp_System", "t05_Tab_Licenses", JScrollPane.class},
        {"g1_Grp_InputData", "t10_Tab_SelectLASWells", LasWellSelectPanel.class},
        {"g1_Grp_InputData", "t12_Tab_SelectCurves", CurveSelectPanel.class},
        {"g1_Grp_InputData", "t14_Tab_CommonCurveNames", AliasPanel.class},
        {"g1_Grp_InputData", "t15_Tab_SelectSamples", SampleSelectPanel.class},
        {"g2_Grp_SetupAnalysis", "t20_Tab_CoefficientModels", CoefficientFullEditPanel.class},
        {"g2_Grp_SetupAnalysis", "t21_Tab_OverrideCurveTolerances", CurveTolerancesPanel.class},
        {"g2_Grp_SetupAnalysis", "t22_Tab_Layout", LayoutEditPanel.class},
        {"g2_Grp_SetupAnalysis", "t222_Tab_Intervals", IntervalEditPanel.class},
        {"g2_Grp_SetupAnalysis", "t231_Tab_Options", RockPhysicsPanel.class},
        {"g2_Grp_SetupAnalysis", "t232_Tab_Configure", ConfigurePanel.class},
        {"g3_Grp_Analyze", "t30a_Tab_PrepareAnalysis", RunInputPanel.class},
        {"g3_Grp_Analyze", "t30b_Tab_StartAnalysis", RunStartPanel.class},
        {"g3_Grp_Analyze", "t32_Tab_QualityMetrics", QualityMetricsPanel.class},
        {"g3_Grp_Analyze", "t33_Tab_TestedValues", TestedValuesPanel.class},
        {"g5_Grp_Results", "t51_Tab_Curves", CurveComparePanel.class}, {"g5_Grp_Results", "t53_Tab_Coefficients", FinalCoeffsPanel.class},
        {"g5_Grp_Results", "t54_Tab_AnalysisNotes", OptimNotesPanel.class}, {"g5_Grp_Results", "t55_Tab_Uniqueness", UniquenessTab.class},
        {"g5_Grp_Results", "t56_Tab_ValueFitness", FitnessTab.class}, {"g5_Grp_Results", "t57_Tab_Individuals", IndividualListPanel.class},
        {"g6_Grp_Export", "t60_Tab_Curves", CurveExportPanel.class}, {"g6_Grp_Export", "t61_Tab_Coeffs", CoeffExportPanel.class}};

    @Test
    void startOpensTheWindowWithEveryGroupAndTab()
    {
        MainFrame frame = AppFixture.start();
        assertEquals("iMineralysis 3.6.0.9", frame.getTitle());
        assertTrue(frame.isShowing());
        NavigationPane nav = AppFixture.find(frame.getContentPane(), NavigationPane.class);
        assertEquals(6, nav.getGroupCount());
        for (Object[] tab : TABS)
        {
            String group = (String)tab[0], name = (String)tab[1];
            // Switched on the event thread, as Swing requires. The asserts right after assume the
            // switch has already happened.
            AppFixture.onEdt(() -> frame.showTab(group, name));
            assertEquals(group, frame.selectedGroupName());
            assertEquals(name, frame.selectedTabName());
            JComponent panel = nav.getItemContent(group, name);
            // isShowing is true only once the panel is in a visible hierarchy, so this also proves
            // the switch made it visible. The tab name serves as the failure message.
            assertTrue(((Class<?>)tab[2]).isInstance(panel) && panel.isShowing(), name);
        }
        // a group opens on the tab last shown in it, or on its first tab
        AppFixture.onEdt(() -> frame.showGroup("g0_Grp_System"));
        assertEquals("t05_Tab_Licenses", frame.selectedTabName());
        // A null tab name falls back to the group's remembered tab: t15_Tab_SelectSamples, the
        // last of the four g1 rows.
        AppFixture.onEdt(() -> frame.showGroupOrTab("g1_Grp_InputData", null));
        assertEquals("t15_Tab_SelectSamples", frame.selectedTabName());
        // A named tab wins over the remembered one; t232_Tab_Configure was the last g2 tab
        // visited.
        AppFixture.onEdt(() -> frame.showGroupOrTab("g2_Grp_SetupAnalysis", "t22_Tab_Layout"));
        assertEquals("t22_Tab_Layout", frame.selectedTabName());
    }
}
