package app;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.UIManager;

import app.cache.loader.LasCache;
import app.coordinator.InfoCoordinator;
import app.coordinator.MainApp;
import app.coordinator.MainFrame;
import app.curve.MergedWell;
import app.curve.Project;
import app.curve.WellCurve;
import app.curve2.WellMerger;
import app.memory.MathUtil;

/**
 * Test support: starts the program behind its start-up checks, at MainApp.initialize(), once per test JVM
 * (surefire forks one JVM per test class), answers its option and file dialogs, and loads the two test LAS wells.
 */
public final class AppFixture
{
    /** The answer given to every JOptionPane dialog that opens; the last message shown is kept. */
    public static volatile int answer = JOptionPane.YES_OPTION;
    public static volatile String lastDialogMessage = null;
    /** The value typed into every input dialog. */
    public static volatile Object input = null;
    /** The colour chosen in every JColorChooser dialog that opens. */
    public static volatile Color color = null;
    /** The files chosen in every JFileChooser dialog that opens (null: the dialog is cancelled). */
    public static volatile File[] chooserFiles = null;
    private static MainFrame frame = null;

    private AppFixture()
    {
    }

    /**
     * synchronized with the null check, so the program starts once per JVM. The listener is
     * installed before initialize, so dialogs opened during start-up are answered too.
     */
    public static synchronized MainFrame start()
    {
        if (frame == null)
        {
            Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
                // The listener runs on the event thread for every window that opens; only dialogs
                // are handled.
                if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof JDialog)
                {
                    JDialog dialog = (JDialog) e.getSource();
                    JOptionPane pane = find(dialog.getContentPane(), JOptionPane.class);
                    JFileChooser chooser = find(dialog.getContentPane(), JFileChooser.class);
                    JColorChooser colors = find(dialog.getContentPane(), JColorChooser.class);
                    if (pane != null)
                    {
                        lastDialogMessage = String.valueOf(pane.getMessage());
                        // The input value is set only for input dialogs.
                        if (pane.getWantsInput())
                            pane.setInputValue(input);
                        // Hiding the dialog ends its modal wait, and the caller then reads the
                        // answer through getValue.
                        pane.setValue(answer);
                        dialog.setVisible(false);
                    }
                    else if (colors != null)
                    {
                        colors.setColor(color);
                        // The OK button is found by the look and feel's own label.
                        button(dialog.getContentPane(), UIManager.getString("ColorChooser.okText")).doClick();
                    }
                    else if (chooser != null && chooserFiles == null)
                        chooser.cancelSelection();
                    else if (chooser != null)
                    {
                        // Both calls are made so that single- and multi-selection choosers each
                        // see the files. An empty array throws here.
                        chooser.setSelectedFile(chooserFiles[0]);
                        chooser.setSelectedFiles(chooserFiles);
                        chooser.approveSelection();
                    }
                }
            }, AWTEvent.WINDOW_EVENT_MASK);
            MainApp.getInstance().initialize();
            frame = MainApp.getInstance().getMainFrame();
        }
        return frame;
    }

    /** The first component of the type in the container's tree, or null. */
    public static <T> T find(Container root, Class<T> type)
    {
        return find(root, type, t -> true);
    }

    /** The first component of the type in the container's tree that passes the test, or null. */
    public static <T> T find(Container root, Class<T> type, Predicate<? super T> which)
    {
        for (Component c : root.getComponents())
        {
            // Depth-first search: a container is tested before its children.
            if (type.isInstance(c) && which.test(type.cast(c)))
                return type.cast(c);
            T t = c instanceof Container ? find((Container) c, type, which) : null;
            if (t != null)
                return t;
        }
        return null;
    }

    /** All components of the type in the container's tree, in order. */
    public static <T> List<T> findAll(Container root, Class<T> type)
    {
        List<T> all = new ArrayList<>();
        for (Component c : root.getComponents())
        {
            if (type.isInstance(c))
                all.add(type.cast(c));
            if (c instanceof Container)
                all.addAll(findAll((Container) c, type));
        }
        return all;
    }

    /** The button in the container's tree with the action command, text or tool tip. */
    public static AbstractButton button(Container root, String name)
    {
        return find(root, AbstractButton.class,
            b -> name.equals(b.getActionCommand()) || name.equals(b.getText()) || name.equals(b.getToolTipText()));
    }

    /** The first table in the container's tree whose model is of the type, or null. */
    public static JTable table(Container root, Class<?> modelType)
    {
        return find(root, JTable.class, t -> modelType.isInstance(t.getModel()));
    }

    public static <T> T onEdt(Callable<T> call)
    {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        try
        {
            // Must be called off the event thread, because invokeAndWait throws when called on it.
            EventQueue.invokeAndWait(() -> {
                try
                {
                    result.set(call.call());
                }
                catch (Exception ex)
                {
                    error.set(ex);
                }
            });
        }
        catch (Exception ex)
        {
            // An interrupt or an error thrown by the call fails the test.
            throw new AssertionError(ex);
        }
        if (error.get() != null)
            throw new AssertionError(error.get());
        return result.get();
    }

    public static void onEdt(Runnable run)
    {
        onEdt(() -> {
            run.run();
            return null;
        });
    }

    /** Waits (at most 20 s) until the condition holds, letting the event thread run in between. */
    public static void waitUntil(String what, BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 20_000L;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            // The empty task lets events already queued run before the condition is checked again.
            onEdt(() -> { });
            try
            {
                Thread.sleep(50L);
            }
            catch (InterruptedException ex)
            {
                fail(ex);
            }
        }
    }

    /** Waits (as waitUntil) until a dialog that passes the test shows, and returns it. */
    public static JDialog waitForDialog(String what, Predicate<JDialog> which)
    {
        AtomicReference<JDialog> dialog = new AtomicReference<>();
        waitUntil(what, () -> {
            // If several dialogs match, the last showing one is kept.
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && which.test((JDialog) w))
                    dialog.set((JDialog) w);
            return dialog.get() != null;
        });
        return dialog.get();
    }

    /** A copy of a test resource in a new temporary folder. */
    public static File copyResource(String path) throws IOException
    {
        File dir = Files.createTempDirectory("m3test").toFile();
        File file = new File(dir, new File(path).getName());
        // A missing resource gives a null stream, and the copy then fails.
        try (InputStream in = AppFixture.class.getResourceAsStream("/" + path))
        {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /**
     * Starts the program, clears the project (as opening a project does) and adds the two test LAS wells, merged and
     * applied as the t10 tab's Add (AddLasFilesTask) and Apply do; returns once the posted messages are handed out.
     */
    public static Project loadWells() throws IOException
    {
        start();
        Project project = Project.getInstance();
        // The cache is cleared along with the project, so curves of an earlier test are not
        // reused.
        LasCache.clear();
        project.reset();
        File[] files = { copyResource("las/well_a.las"), copyResource("las/well_b.las") };
        // The steps follow the t10 tab's Add and then Apply. Sorting by display name keeps the
        // well order fixed.
        WellMerger.addLasFiles(files, true);
        project.syncLasWells();
        WellMerger.refreshData();
        WellMerger.updateMergedWells();
        WellMerger.updateWellsAndMarkers(true, true);
        project.sortMergedWells(Comparator.comparing((MergedWell w) -> MathUtil.sortKey(w.getDisplayName())));
        // Listeners that react to the posted messages have finished before the project is
        // returned.
        waitUntil("the posted messages", () -> !InfoCoordinator.hasPending());
        return project;
    }

    /** loadWells, then the wells' curve data read in as a tab that displays them reads them (LasCache.displayCurves). */
    public static Project loadWellData() throws IOException
    {
        Project project = loadWells();
        List<Object> versions = new ArrayList<>();
        for (Object wc : project.getIncludedWellCurves())
            versions.addAll(((WellCurve) wc).getCurves());
        LasCache.displayCurves(versions, false, null);
        return project;
    }
}
