package app.coordinator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.ArrayList;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.curve.MergedWell;
import app.curve.NamedObject;
import app.curve.Project;

class ReloadTaskTest
{
    private static AbstractButton button(Container root, String text)
    {
        for (Component c : root.getComponents())
        {
            if (c instanceof AbstractButton && (text.equals(((AbstractButton) c).getText())
                    || text.equals(((AbstractButton) c).getToolTipText())))
                return (AbstractButton) c;
            AbstractButton b = c instanceof Container ? button((Container) c, text) : null;
            if (b != null)
                return b;
        }
        return null;
    }

    /** Merged wells with their curves, and the markers, by name. */
    private static String content(Project project)
    {
        return project.getMergedWells().stream().map(w -> ((MergedWell) w).getDisplayName() + ((MergedWell) w).getCurves())
                .collect(Collectors.joining(";")) + " / " + project.getMarkers().stream()
                .map(m -> ((NamedObject) m).getName()).collect(Collectors.joining(","));
    }

    @Test
    void savedProjectOpensWithTheSameWellsCurvesAndMarkers() throws Exception
    {
        Project project = AppFixture.loadWells();
        String before = content(project);
        File file = new File(Files.createTempDirectory("m3project").toFile(), "two_wells.m3p");
        Files.writeString(file.toPath(), project.toRecord().toXmlString());
        List<Object> keys = Collections.synchronizedList(new ArrayList<>());
        for (String key : new String[] { "101_Loaded_Included_LAS_Wells", "102_Loaded_Merged_Wells",
                "103_Loaded_Included_Curves", "106_Loaded_Markers", "999_Project_Ready" })
            InfoCoordinator.register(key, (k, v) -> keys.add(k));

        MainFrame frame = AppFixture.start();
        AppFixture.chooserFiles = new File[] { file };
        AppFixture.onEdt(() -> button(frame.getContentPane(), frame.getString("m0_Tool_OpenProject")).doClick());
        // the cleared project is broadcast first, then the opened one
        AppFixture.waitUntil("999_Project_Ready twice", () -> Collections.frequency(keys, "999_Project_Ready") == 2);
        assertEquals(10, keys.size(), keys.toString());
        assertEquals(file, project.getProjectFile());
        assertEquals(before, content(project));
        assertEquals(8, project.getIncludedWellCurves().size());
    }
}
