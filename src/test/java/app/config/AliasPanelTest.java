/*
 * Exercises the alias panel against the loaded wells. Text typed into the panel's editor is
 * applied with the "apply" button. The result is seen in the project's common-curve tree and in a
 * listener on 304_Data_Common_Curves. The text is then simplified, saved through the fixture's
 * chooser, replaced by the standard aliases and loaded back from the file. A second test checks
 * that MathUtil.normalize trims each entry but keeps the line breaks between entries.
 */
package app.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.coordinator.InfoCoordinator;
import app.curve.CommonCurve;
import app.curve.Project;
import app.memory.MathUtil;

class AliasPanelTest
{
    /**
     * Clicks on the EDT the button whose action command is given, so its listeners run on the
     * Swing thread as a user's click would.
     */
    private static void press(AliasPanel panel, String command)
    {
        AppFixture.onEdt(() -> AppFixture.button(panel, command).doClick());
    }

    @Test
    void applySaveAndLoadAliases() throws Exception
    {
        Project project = AppFixture.loadWells();
        List<Object> posted = new ArrayList<>();
        InfoCoordinator.register("304_Data_Common_Curves", (key, value) -> posted.add(value));
        AliasPanel panel = AppFixture.find(AppFixture.start().getContentPane(), AliasPanel.class);
        JTextArea editor = AppFixture.find(panel, JTextArea.class);

        AppFixture.onEdt(() -> editor.setText("GAMMA = GR\nDENS = RHOZ RHOB\n"));
        // Clearing right before apply drops any earlier post, so the wait below can only end on
        // the post this apply causes.
        posted.clear();
        press(panel, "apply");
        AppFixture.waitUntil("304 posted", () -> !posted.isEmpty());
        CommonCurve gamma = project.getCommonCurve("GAMMA", false);
        assertTrue(gamma.getChildren().contains(project.getCommonCurve("GR", false)));
        assertTrue(project.getCurveAliasText().contains("DENS"));
        // deleting a line longer than the text left behind marks the panel unapplied, as typing does
        AppFixture.waitUntil("applied", panel::isApplied);
        AppFixture.onEdt(() -> editor.replaceRange("", editor.getText().indexOf("DENS"), editor.getText().length()));
        AppFixture.waitUntil("unapplied after the deletion", () -> !panel.isApplied());
        AppFixture.onEdt(() -> editor.setText("GAMMA = GR\nDENS = RHOZ RHOB\n"));
        press(panel, "apply");
        // Simplify keeps one line a curve, and the aliases that a well has (no well has RHOZ)
        press(panel, "simplify_aliases");
        assertEquals("DENS = RHOB\nGAMMA = GR\n", editor.getText());

        // chooserFiles answers both the save and, later, the load dialog with this one file.
        File file = new File(Files.createTempDirectory("m3alias").toFile(), "mine.ima");
        AppFixture.chooserFiles = new File[] { file };
        press(panel, "file_saveas");
        String saved = Files.readString(file.toPath());
        assertTrue(saved.contains("GAMMA") && saved.contains("RHOB"), saved);
        // Replacing the text first proves that load reads the file instead of leaving the saved
        // text in the editor.
        press(panel, "standard_aliases");
        assertTrue(editor.getText().contains("RHO8"));
        press(panel, "file_load");
        assertEquals(saved, editor.getText());
    }

    @Test
    void normalizeKeepsLineBreaks()
    {
        // Runs of spaces and tabs shrink to one space, each line is trimmed, and the trailing
        // newline is dropped.
        assertEquals("RHOB = RHOZ\nNPHI = TNPH", MathUtil.normalize(" RHOB \t=  RHOZ \n  NPHI = TNPH \n"));
    }
}
