/*
 * Tests ConfigurePanel by reaching its fields by position among the children of the panel's first
 * container. Defaults must refill a field that had been changed beforehand. Typing into a field
 * updates the GA settings straight away, and a crossover button clears uniform crossover and posts
 * 401. Apply must keep only valid values, and setEditable(false) must disable the fields and the
 * Apply button.
 */
package app.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.coordinator.InfoCoordinator;
import app.curve.Project;
import app.model.GaParams;

class ConfigurePanelTest
{
    /** t232: Defaults fills the fields, typed generations and a crossover choice reach the GA settings (401), Apply keeps them; read-only disables. */
    @Test
    void defaultsEditsAndEditableState()
    {
        ConfigurePanel panel = AppFixture.find(AppFixture.start().getContentPane(), ConfigurePanel.class);
        // Fields are found by index, so adding, removing or reordering components in this
        // container breaks the lookups; the assertions tie index 17 to the random seed and index 3
        // to the unity tolerance.
        Component[] cells = ((Container) panel.getComponent(0)).getComponents();
        JTextField generations = (JTextField) cells[13];
        GaParams ga = Project.getInstance().getGaConfig();
        AtomicReference<Object> posted = new AtomicReference<>();
        InfoCoordinator.register("401_Update_Configurations", (k, v) -> posted.set(k));
        // Generations is set to 7 first, so seeing "100" shows that Defaults rewrote the field
        // rather than leaving its old text.
        ga.generations = 7;
        AppFixture.onEdt(() -> AppFixture.button(panel, "cfg_defaults").doClick());
        AppFixture.waitUntil("the default generations shown", () -> "100".equals(generations.getText()));
        AppFixture.onEdt(() -> generations.setText("250"));
        // Typing updates the settings without Apply.
        assertEquals(250, ga.generations);
        AppFixture.onEdt(() -> ((AbstractButton) cells[20]).doClick());
        assertFalse(ga.useUniformCrossover);
        // The change is also announced as 401, which the listener registered above records.
        AppFixture.waitUntil("401", () -> posted.get() != null);
        // Apply, as typing, keeps only a population above 0, a seed other than 0 and a tolerance not emptied
        int seed = ga.randomSeed;
        double tol = Project.getInstance().getSolverConfig().unityTolValue;
        JTextField population = (JTextField) cells[15];
        AppFixture.onEdt(() -> {
            // The population is typed as 30 and then -5; -5 is rejected, so the kept value is 30.
            population.setText("30");
            population.setText("-5");
            ((JTextField) cells[17]).setText("0");
            ((JTextField) cells[3]).setText("");
            AppFixture.button(panel, "cfg_apply").doClick();
        });
        // The posted messages are drained before the settings are read.
        AppFixture.waitUntil("the posted messages", () -> !InfoCoordinator.hasPending());
        assertEquals(30, ga.populationSize);
        assertEquals(seed, ga.randomSeed);
        assertEquals(tol, Project.getInstance().getSolverConfig().unityTolValue);
        panel.setEditable(false);
        // waitUntil allows the disabling to take effect after setEditable returns.
        AppFixture.waitUntil("read-only fields", () -> !generations.isEnabled() && !AppFixture.button(panel, "cfg_apply").isEnabled());
    }
}
