package app.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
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

class AliasPanelTest
{
    private static void command(AliasPanel panel, String command)
    {
        AppFixture.onEdt(() -> panel.actionPerformed(new ActionEvent(panel, 0, command)));
    }

    @Test
    void applySaveAndLoadAliases() throws Exception
    {
        Project project = AppFixture.loadWells();
        List<Object> posted = new ArrayList<>();
        InfoCoordinator.register("304_Data_Common_Curves", (key, value) -> posted.add(value));
        AliasPanel panel = AppFixture.find(AppFixture.start().getContentPane(), AliasPanel.class);
        JTextArea editor = AppFixture.find(panel, JTextArea.class);

        AppFixture.onEdt(() -> editor.setText("GAMMA = GR\nDENS = RHOB\n"));
        posted.clear();
        command(panel, "apply");
        AppFixture.waitUntil("304 posted", () -> !posted.isEmpty());
        CommonCurve gamma = project.getCommonCurve("GAMMA", false);
        assertTrue(gamma.getChildren().contains(project.getCommonCurve("GR", false)));
        assertTrue(project.getCurveAliasText().contains("DENS"));

        File file = new File(Files.createTempDirectory("m3alias").toFile(), "mine.ima");
        AppFixture.chooserFiles = new File[] { file };
        command(panel, "file_saveas");
        String saved = Files.readString(file.toPath());
        assertTrue(saved.contains("GAMMA") && saved.contains("RHOB"), saved);
        command(panel, "standard_aliases");
        assertTrue(editor.getText().contains("RHO8"));
        command(panel, "file_load");
        assertEquals(saved, editor.getText());
    }
}
