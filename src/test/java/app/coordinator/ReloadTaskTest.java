/*
 * Round-trip tests for project files, driven through the main window's Open project and Save
 * project tool buttons. AppFixture answers file choosers through chooserFiles and confirm prompts
 * through answer. The tests follow progress through InfoCoordinator messages and poll with
 * waitUntil, because opening and saving finish on other threads. The first test edits curve format
 * and run settings, saves, reopens and compares the result. The second moves a LAS file away and
 * relinks it in the dialog shown while the project opens.
 */
package app.coordinator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.ArrayList;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import app.AppFixture;
import app.config.ConfigurePanel;
import app.config.CurveTolerancesPanel;
import app.config.LasRelinkPanel;
import app.config.LasWellSelectPanel;
import app.curve.CommonCurve;
import app.curve.LasFile;
import app.curve.MergedWell;
import app.curve.NamedObject;
import app.curve.Project;
import app.model.ButtonItem;
import app.model.GaParams;
import app.ui.table.CurveFormatTable;

class ReloadTaskTest
{
    /** Merged wells with their curves, and the markers, by name. */
    private static String content(Project project)
    {
        // Wells are joined by ";" and markers by ",", with " / " between the two parts. The string
        // is compared whole, so the order of wells and markers also has to survive the round trip.
        return project.getMergedWells().stream().map(w -> ((MergedWell) w).getDisplayName() + ((MergedWell) w).getCurves())
                .collect(Collectors.joining(";")) + " / " + project.getMarkers().stream()
                .map(m -> ((NamedObject) m).getName()).collect(Collectors.joining(","));
    }

    /** Opens the project file through the Open project tool button; returns the 999_Project_Ready messages seen. */
    private static List<Object> open(File file)
    {
        List<Object> ready = Collections.synchronizedList(new ArrayList<>());
        // Registered before the click, so no 999_Project_Ready message sent while opening is
        // missed.
        InfoCoordinator.register("999_Project_Ready", (k, v) -> ready.add(k));
        MainFrame frame = AppFixture.start();
        // The next file chooser the button opens is answered with this file.
        AppFixture.chooserFiles = new File[] { file };
        AppFixture.onEdt(() -> AppFixture.button(frame.getContentPane(), frame.getString("m0_Tool_OpenProject")).doClick());
        return ready;
    }

    /** Presses the Save project tool button, which asks for the file (answered with this one). */
    private static void save(File file)
    {
        MainFrame frame = AppFixture.start();
        AppFixture.chooserFiles = new File[] { file };
        AppFixture.onEdt(() -> AppFixture.button(frame.getContentPane(), frame.getString("m0_Tool_SaveProject")).doClick());
    }

    /** True once the project file is written whole (to its closing tag). */
    private static boolean written(File file)
    {
        try
        {
            // A file still being written lacks the closing tag and reads false, and a read failure
            // also gives false. Either way waitUntil keeps polling.
            return Files.readString(file.toPath()).trim().endsWith("</M3Project>");
        }
        catch (IOException ex)
        {
            return false;
        }
    }

    /**
     * A new project with one curve's colour and log scale set in the format dialog, saved through Save project, then
     * t232 values typed and t10 Apply (which saves again), opens with the same wells, curves, markers, curve format and
     * t232 values; saving over the file asks first.
     */
    @Test
    void savedProjectOpensWithTheSameWellsCurvesMarkersAndSettings() throws Exception
    {
        Project project = AppFixture.loadWells();
        String before = content(project);
        CurveTolerancesPanel t21 = AppFixture.find(AppFixture.start().getContentPane(), CurveTolerancesPanel.class);
        // The format button is used only once it is enabled, after t21 has a curve to format.
        AppFixture.waitUntil("the t21 curve", () -> AppFixture.button(t21, "format_curves").isEnabled());
        // invokeLater queues the click without waiting for it, so the test thread can go on to
        // wait for the format dialog that the click opens.
        EventQueue.invokeLater(() -> AppFixture.button(t21, "format_curves").doClick());
        JTable formats = AppFixture.table(AppFixture.waitForDialog("the format dialog",
                d -> AppFixture.table(d, CurveFormatTable.class) != null), CurveFormatTable.class);
        // This is the name of the curve in the first row, used at the end to look the curve up in
        // the reopened project.
        String name = ((NamedObject) formats.getValueAt(0, 0)).getName();
        AppFixture.onEdt(() -> {
            formats.setValueAt(Color.magenta, 0, 1);
            formats.setValueAt(true, 0, 2);
            SwingUtilities.getWindowAncestor(formats).dispose();
        });
        File file = new File(Files.createTempDirectory("m3project").toFile(), "two_wells.m3p");
        save(file);
        // Saving goes on after the click returns, so the file is polled until it is complete.
        AppFixture.waitUntil("the saved project", () -> written(file));
        // t232's fields are reached by child index. Indices 13, 15 and 17 are the ones checked
        // after reopening as generations, population size and random seed.
        Container t232 = (Container) AppFixture.find(AppFixture.start().getContentPane(), ConfigurePanel.class).getComponent(0);
        AppFixture.onEdt(() -> {
            ((JTextField) t232.getComponent(13)).setText("250");
            ((JTextField) t232.getComponent(15)).setText("80");
            ((JTextField) t232.getComponent(17)).setText("4321");
        });
        LasWellSelectPanel panel = AppFixture.find(AppFixture.start().getContentPane(), LasWellSelectPanel.class);
        List<String> applied = Collections.synchronizedList(new ArrayList<>());
        // Records the key of each selected ButtonItem; Apply on t10 is confirmed once a key
        // containing "t10_" appears.
        InfoCoordinator.register("006_Unapplied_Undisplayed_Change", (k, v) -> {
            if (((ButtonItem) v).selected)
                applied.add(((ButtonItem) v).key);
        });
        AppFixture.onEdt(() -> panel.actionPerformed(new ActionEvent(panel, 0, "apply_wells")));
        AppFixture.waitUntil("Apply", () -> applied.toString().contains("t10_"));
        List<Object> keys = Collections.synchronizedList(new ArrayList<>());
        // Registered only after Apply, so messages from the earlier loading and saving are not
        // counted.
        for (String key : new String[] { "101_Loaded_Included_LAS_Wells", "102_Loaded_Merged_Wells",
                "103_Loaded_Included_Curves", "106_Loaded_Markers", "999_Project_Ready" })
            InfoCoordinator.register(key, (k, v) -> keys.add(k));

        List<Object> ready = open(file);
        // the cleared project is broadcast first, then the opened one
        AppFixture.waitUntil("999_Project_Ready twice", () -> ready.size() == 2);
        // Five keys, each broadcast once for the cleared project and again for the opened one: 5 ×
        // 2 = 10.
        assertEquals(10, keys.size(), keys.toString());
        assertEquals(file, project.getProjectFile());
        assertEquals(before, content(project));
        assertEquals(8, project.getIncludedWellCurves().size());
        GaParams ga = project.getGaConfig();
        // These are the values typed into t232 before Apply, which saved them with the project.
        assertEquals("250/80/4321", ga.generations + "/" + ga.populationSize + "/" + ga.randomSeed);
        CommonCurve curve = project.getCommonCurve(name, false);
        assertEquals(Color.magenta + " true", curve.getColor() + " " + curve.isVisible());

        // Answering NO to the replace prompt leaves the file alone; YES is set back right after
        // for later tests.
        AppFixture.answer = JOptionPane.NO_OPTION;
        save(file);
        AppFixture.answer = JOptionPane.YES_OPTION;
        // The prompt is identified by its text, which carries the file's canonical path.
        assertEquals(AppFixture.start().getFormatted("t14_Msg_ConfirmReplaceFile", file.getCanonicalPath()), AppFixture.lastDialogMessage);
    }

    /** A LAS file moved away is found again when the project opens: through Browse, or by its path typed into the
     *  relink table and Continue pressed while the cell is still edited. */
    @ParameterizedTest
    @ValueSource(booleans = { false, true })
    void aMissingLasFileIsRelinkedWhenTheProjectOpens(boolean typed) throws Exception
    {
        Project project = AppFixture.loadWells();
        File file = new File(Files.createTempDirectory("m3project").toFile(), "moved.m3p");
        // Saved straight through the project rather than the Save button, so no chooser is
        // involved.
        project.setProjectFile(file);
        project.saveChanges();
        File las = ((LasFile) project.getLasFiles().get(0)).getFile();
        // The folder is taken in canonical form, because the final check compares paths as plain
        // strings.
        File moved = new File(Files.createTempDirectory("m3moved").toFile().getCanonicalFile(), las.getName());
        Files.move(las.toPath(), moved.toPath());

        List<Object> ready = open(file);
        LasRelinkPanel panel = AppFixture.find(AppFixture.waitForDialog("the relink dialog",
                d -> AppFixture.find(d, LasRelinkPanel.class) != null), LasRelinkPanel.class);
        JTable table = AppFixture.find(panel, JTable.class);
        // Browse is answered with the folder the LAS file now sits in.
        AppFixture.chooserFiles = new File[] { moved.getParentFile() };
        AppFixture.onEdt(() -> {
            if (typed)
            {
                // The cell is left in edit mode with the new path typed in. Continue is then
                // pressed before the edit is committed, which is the case this variant covers.
                table.editCellAt(0, 2);
                ((JTextField) table.getEditorComponent()).setText(moved.getPath());
            }
            else
                panel.actionPerformed(new ActionEvent(panel, 0, "mrlp_browse"));
        });
        AppFixture.onEdt(() -> AppFixture.button(panel, "mrlp_continue").doClick());
        // As in the first test, two ready messages arrive: one for the cleared project, then one
        // for the opened project.
        AppFixture.waitUntil("999_Project_Ready twice", () -> ready.size() == 2);
        // Both wells come back once the moved LAS file is found.
        assertEquals(2, project.getMergedWells().size());
        assertTrue(project.getLasFiles().stream().anyMatch(f -> ((LasFile) f).getPath().equals(moved.getPath())));
    }
}
