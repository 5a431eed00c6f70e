/*
 * Keeps one shared cache that loads LAS well-log files in two stages: parseFile reads the header
 * lines of each "~W" section into a LasFileWell, and readCurveData fills LasCurve points from the
 * "~A" data blocks. load and displayCurves record requests in concurrent maps and sets, wake
 * threads waiting on those objects with notifyAll, and then block on a CountDownLatch per file or
 * curve until releaseLatch counts it down. The constructor starts two tracked workers and hands
 * them this cache, and the package-level static helpers take the cache as an argument. Each
 * request kind has its own RequestState, and its progress report closes after a quiet second.
 */
package app.cache.loader;

import app.coordinator.MainApp;
import app.coordinator.ModulusKeys;
import app.curve.CodeSet;
import app.curve.CurveVersion;
import app.curve.LasCurve;
import app.curve.LasFile;
import app.curve.LasFileWell;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.curve2.TaskRunner;
import app.ini.IniFile;
import app.model.LasLine;
import app.model.LasLineComment;
import app.model.MnemonicLine;
import app.model.SectionLine;
import app.model.TopsLine;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;

import javax.swing.JComponent;

/**
 * Implements ModulusKeys, which is where the unqualified ULP_TOLERANCE used when reading data rows
 * comes from.
 */
public final class LasCache implements ModulusKeys {
    /**
     * Holds the single LasCache, which instance() creates on first use.
     */
    private static AtomicReference instance = new AtomicReference<>();
    /**
     * Counter that each new progress report increments to build a unique id; clear() sets it back
     * to zero.
     */
    private AtomicLong generation = null;
    /**
     * Pending load requests per LasFile, stored as boolean[]{addWells, reset}. Repeated requests
     * are merged with OR, so a flag that any caller asked for stays set.
     */
    Map loadFlags = null;
    /**
     * One CountDownLatch per LasFile; threads in loadFile block on it until it is counted down.
     */
    Map loadLatches = null;
    /**
     * Parsed well list per LasFile, held through a Reference so that loadFile can weaken it after
     * handing it out.
     */
    Map cachedLists = null;
    /**
     * LasCurve objects that displayCurves queued for data loading; displayCurves also notifies
     * threads waiting on this set.
     */
    Set loadedFiles = null;
    /**
     * Component passed with the latest displayCurves request for a curve.
     */
    Map components = null;
    /**
     * One CountDownLatch per LasCurve; displayCurves blocks on these.
     */
    Map curveLatches = null;
    /**
     * Number of file reads in progress. parseFile and readCurveData raise it and lower it again in
     * a finally block.
     */
    AtomicInteger activeReaders = new AtomicInteger(0);
    /**
     * Progress report state. The constructor labels the two reports "Files" and "Logs", and
     * updateProgress puts the label in front of each message.
     */
    final RequestState filesProgress = new RequestState();
    final RequestState logsProgress = new RequestState();

    /**
     * Resets the counter and empties every map and set. Threads already blocked keep the latch
     * object they fetched. A later request finds no latch and creates a fresh one.
     */
    public static void clear() {
        LasCache cache;
        (cache = instance()).generation.set(0L);
        cache.loadFlags.clear();
        cache.loadLatches.clear();
        cache.cachedLists.clear();
        cache.loadedFiles.clear();
        cache.components.clear();
        cache.curveLatches.clear();
    }

    /**
     * Returns the wells parsed for the file, blocking until the load finishes. Returns null for a
     * missing file or when no list is cached.
     */
    public static List load(LasFile file, boolean addWells, boolean reset) {
        return instance().loadFile(file, true, reset);
    }

    /**
     * Queues the curves that still have no points for loading and waits until they are filled.
     */
    public static void displayCurves(List curves, boolean reload, JComponent component) {
        LasCache cache = instance();
        if (curves != null && !curves.isEmpty()) {
            try {
                List pending = null;
                boolean notify = false;
                synchronized (curves) {
                    try {
                        // Walks the list backward and rechecks the index on each step, so a list
                        // that shrinks without taking this lock yields null instead of an
                        // exception. If the list still changes, the catch below ends the scan
                        // quietly.
                        for (int index = curves.size() - 1; index >= 0; index--) {
                            CurveVersion version = null;
                            if (index < curves.size()) {
                                version = (CurveVersion) curves.get(index);
                            }
                            if (version instanceof LasCurve && version.getPointCount() <= 0) {
                                LasCurve curve = (LasCurve) version;
                                if (curve.hasExistingFile()) {
                                    // A new latch is made only when none exists or the old one is
                                    // already released. Only then is the curve emptied and queued,
                                    // so a curve already in flight is not queued twice.
                                    if (acquireLatch(curve, cache.curveLatches, version.getPointCount() <= 0)) {
                                        curve.clear();
                                        cache.loadedFiles.add(curve);
                                        if (component != null) {
                                            cache.components.put(curve, component);
                                        } else {
                                            cache.components.remove(curve);
                                        }
                                        notify = true;
                                    } else if (component != cache.components.get(curve)) {
                                        cache.components.remove(curve);
                                    }
                                }
                                // Every empty curve is waited on, even one without a file. No
                                // latch is made for those here, so awaitLatch returns at once
                                // unless a latch already exists.
                                if (pending == null) {
                                    pending = new ArrayList<>();
                                }
                                pending.add(curve);
                            }
                            // An interrupt stops the scan; curves queued up to that point stay
                            // queued.
                            if (Thread.currentThread().isInterrupted()) {
                                break;
                            }
                        }
                    } catch (ConcurrentModificationException | IndexOutOfBoundsException ignored) {
                    }
                }
                // Wakes threads in waitWhileEmpty that wait on the queued set.
                if (notify) {
                    notifyWaiters(cache.loadedFiles);
                }
                // Blocks until the latch of each pending curve is counted down, or stops early on
                // an interrupt.
                cache.awaitLatches(pending, cache.curveLatches);
            } catch (Exception e) {
                AppLog.logException("OIcf@}iUD$XNZ(n'+M<,wcR2]1h!7)9m\\SGZ`|", e);
            }
        }
    }

    /**
     * If two threads race here, compareAndSet keeps only the first cache stored, and every caller
     * returns the stored one.
     */
    private static LasCache instance() {
        if (instance.get() == null) {
            LasCache cache = new LasCache();
            instance.compareAndSet(null, cache);
        }
        return (LasCache) instance.get();
    }

    /**
     * Concurrent maps let request threads reach them at the same time. The two workers get this
     * cache before the constructor returns.
     */
    private LasCache() {
        this.filesProgress.ID = "Files";
        this.logsProgress.ID = "Logs";
        this.generation = new AtomicLong(0L);
        this.loadFlags = new ConcurrentHashMap<>();
        this.loadLatches = new ConcurrentHashMap<>();
        this.cachedLists = new ConcurrentHashMap<>();
        this.loadedFiles = ConcurrentHashMap.newKeySet();
        this.components = new ConcurrentHashMap<>();
        this.curveLatches = new ConcurrentHashMap<>();
        TaskRunner.executeTracked(new SoftCacheWorker(this));
        TaskRunner.executeTracked(new RequestWorker(this));
    }

    /**
     * Returns the cached well list of the file after the load has finished. Returns null when the
     * file is missing, the thread was interrupted, or no list was stored.
     */
    private List loadFile(LasFile file, boolean addWells, boolean reset) {
        if (file != null && file.exists()) {
            // Locking the file makes checking the latch and recording the flags one step for
            // threads that ask for the same file.
            synchronized (file) {
                // With reset, a released latch is replaced, so a finished file loads again.
                // Without reset, an existing latch means the file is already loaded or loading,
                // and nothing is queued.
                if (acquireLatch(file, this.loadLatches, reset)) {
                    // Example: a pending {false, true} merged with a request for {true, false}
                    // gives {true, true}.
                    this.loadFlags.compute(file, (BiFunction<LasFile, boolean[], boolean[]>) (key, flags) -> {
                        boolean[] result = flags;
                        if (flags != null && flags.length >= 2) {
                            flags[0] |= addWells;
                            flags[1] |= reset;
                        } else {
                            result = new boolean[]{addWells, reset};
                        }
                        return result;
                    });
                    // Wakes a waitWhileEmpty caller that is blocked on this map.
                    notifyWaiters(this.loadFlags);
                }
            }
            // The wait happens outside the file lock, so other requests for the same file can
            // still queue while this one blocks.
            awaitLatch(file, this.loadLatches);
            List wells = null;
            Reference reference;
            // After an interrupt the wait may have ended before the load finished, so the map is
            // not read.
            if (!Thread.currentThread().isInterrupted() && (reference = (Reference) this.cachedLists.get(file)) != null) {
                wells = (List) reference.get();
                // once handed out, the cached list is only kept weakly
                this.cachedLists.compute(file, (BiFunction<LasFile, Reference, Reference>) (key, current) -> {
                    Reference result = current;
                    if (current != null) {
                        // A reference that is already cleared removes the map entry, so later
                        // calls return null until the file is parsed again.
                        if (current.get() == null) {
                            result = null;
                        } else if (!(current instanceof WeakReference)) {
                            result = new WeakReference<>(current.get());
                        }
                    }
                    return result;
                });
            }
            return wells;
        }
        return null;
    }

    /**
     * Each "~W" section opens a new well numbered from 1. Lines before the first "~W" go to the
     * file itself. Returns only the wells that reached a data block and passed the validity check.
     */
    final List parseFile(LasFile file, boolean addWells, boolean reset) {
        if (file != null && file.getFile() != null && file.exists()) {
            String name = file.getFile().getName();
            List wells = null;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file.getFile()),
                    "UTF-8"))) {
                // The counter is raised only after the file has opened. The finally block lowers
                // it.
                this.activeReaders.incrementAndGet();
                if (reset) {
                    // With reset, the file's snapshot is cleared before lines are added again.
                    // refreshSnapshot runs after all lines are in.
                    file.clearSnapshot();
                }
                LasLine line = readRecord(null, reader);
                int wellIndex = 0;
                LasFileWell well = null;
                // Records for each well whether its "~A" tag was seen. Wells without one are
                // dropped at the end.
                Map reachedData = null;
                // Wells this call added to the file, so that only those are taken off the file
                // again.
                Set added = null;
                while (line != null && !Thread.currentThread().isInterrupted()) {
                    String section = line.section;
                    if (line instanceof SectionLine && "~W".equals(section)) {
                        wellIndex++;
                        well = new LasFileWell(file, wellIndex);
                        if (wells == null) {
                            wells = Collections.synchronizedList(new ArrayList<>());
                        }
                        wells.add(well);
                        if (reachedData == null) {
                            reachedData = new HashMap<>();
                        }
                        reachedData.put(well, Boolean.FALSE);
                        // The result of file.addWell decides whether the well counts as added by
                        // this call.
                        if (addWells && file.addWell(well)) {
                            if (added == null) {
                                added = new HashSet<>();
                            }
                            added.add(well);
                        }
                    }
                    if (well != null) {
                        well.addLasLine(line);
                    } else {
                        file.addLine(line);
                    }
                    if (line instanceof SectionLine && "~A".equals(section)) {
                        // the data block is skipped here, only the next section tag is read
                        line = readTagLine(reader);
                        // Marks the well that owns the data block as complete.
                        if (well != null) {
                            reachedData.put(well, Boolean.TRUE);
                        }
                    } else {
                        // The current section code is passed on, so each record knows which block
                        // it belongs to, such as "~T" for tops.
                        line = readRecord(section, reader);
                    }
                    TaskRunner.yieldRarely();
                }
                if (wells != null && !wells.isEmpty()) {
                    // Runs backward so that removing a well does not shift the wells not yet
                    // checked.
                    for (int index = wells.size() - 1; index >= 0 && !Thread.currentThread().isInterrupted(); index--) {
                        TaskRunner.yieldRarely();
                        LasFileWell candidate = (LasFileWell) wells.get(index);
                        // Every well got an entry when it was created, so this unboxing always
                        // finds a value.
                        boolean complete = (Boolean) reachedData.get(candidate);
                        int validity = 0;
                        if (complete) {
                            candidate.reload();
                            validity = candidate.getValidity();
                        }
                        // A well stays only if it reached its data block and its validity after
                        // reload is 0 or CodeSet.ACCEPTABLE.
                        if (complete && (validity == 0 || validity == CodeSet.ACCEPTABLE)) {
                            wells.size();
                        } else {
                            if (added != null && added.contains(candidate)) {
                                file.removeWell(candidate);
                            }
                            wells.remove(candidate);
                        }
                    }
                }
                file.refreshSnapshot();
            } catch (Exception e) {
                AppLog.logException("<6PS-jVB1pE;k]I8w;yA+[}_`i", e);
            } finally {
                this.activeReaders.decrementAndGet();
            }
            // An empty result also sends the no-wells error, including after a read failure.
            if (wells == null || wells.isEmpty()) {
                AppLog.sendError(getMessage("err_Msg_Las_NoWellsInFile", name));
            }
            return wells;
        }
        return null;
    }

    /**
     * Returns true only when this call put a new latch in place, which tells the caller to queue
     * the work. compute makes the check and the replacement atomic per key. A missing latch is
     * always created; a released one (count 0) is replaced only when renew is set.
     */
    private static boolean acquireLatch(Object key, Map latches, boolean renew) {
        if (key != null && latches != null) {
            boolean[] created = {false};
            latches.compute(key, (BiFunction<Object, CountDownLatch, CountDownLatch>) (current, latch) -> {
                CountDownLatch result = latch;
                if (latch == null || renew && latch.getCount() <= 0L) {
                    result = new CountDownLatch(1);
                    created[0] = true;
                }
                return result;
            });
            return created[0];
        }
        return false;
    }

    /**
     * Blocks until the latch is released. A missing key returns at once. An interrupt sets the
     * thread's flag again so callers can check it.
     */
    private static void awaitLatch(Object key, Map latches) {
        CountDownLatch latch;
        if (key != null && latches != null && (latch = (CountDownLatch) latches.get(key)) != null) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void awaitLatches(List keys, Map latches) {
        if (keys != null && !keys.isEmpty() && latches != null) {
            for (Object key : keys) {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                awaitLatch(key, latches);
            }
        }
    }

    /**
     * Wakes every thread in wait() on this object, such as the loop in waitWhileEmpty.
     */
    private static void notifyWaiters(Object monitor) {
        if (monitor != null) {
            synchronized (monitor) {
                monitor.notifyAll();
            }
        }
    }

    /**
     * Reads one line and parses it under a two-character section code. The section is uppercased,
     * padded and cut: "~Curve" gives "~C", and null gives an empty code. End of input gives null
     * text and so a null line. A read error is logged and also returns null, which ends parsing.
     */
    private static LasLine readRecord(String section, BufferedReader reader) {
        try {
            String text = reader.readLine();
            return parseLine(new StringBuilder().append(IniFile.trimOrDefault(section, "").toUpperCase()).append("   ")
                    .toString().substring(0, 2).trim(), text == null ? null : text.trim());
        } catch (Exception e) {
            AppLog.logException(",&@C|ZF2!`5+[M9(g}i1zS%+oY", e);
            return null;
        }
    }

    /**
     * Returns a comment for blank or "#" lines, a SectionLine for "~" lines, a TopsLine inside
     * "~T", and a MnemonicLine otherwise. Null text or an error gives null.
     */
    private static LasLine parseLine(String section, String text) {
        if (text == null) {
            return null;
        }
        try {
            if (text.length() <= 0 || text.startsWith("#")) {
                return new LasLineComment(section, text);
            }
            if (text.startsWith("~")) {
                return parseTag(text);
            }
            // In a tops block the line is split at the first whitespace into a name and a depth,
            // with NaN passed as the fallback depth.
            if (section.equals("~T")) {
                String[] parts = text.trim().split("\\s+", 2);
                String topName = IniFile.trimOrDefault(parts[0], "");
                double depth = IniFile.toDouble(IniFile.trimOrDefault(parts.length > 1 ? parts[1] : "", ""), Double.NaN);
                return new TopsLine(section, topName, depth, text);
            }
            // MNEM.UNIT  VALUE : DESCRIPTION
            int dot = text.indexOf('.');
            int unitEnd = text.indexOf(' ', dot + 1);
            int tab = text.indexOf('\t', dot + 1);
            int colon = text.indexOf(':', dot + 1);
            // The unit ends at whichever of space or tab comes first. With no space the tab
            // position is used. With neither, unitEnd stays -1 and the unit is empty.
            if (unitEnd > 0 && tab > 0) {
                unitEnd = Math.min(unitEnd, tab);
            } else if (unitEnd < 0) {
                unitEnd = tab;
            }
            // A colon inside the unit or before the value starts is not a separator, so the whole
            // rest of the line becomes the value.
            if (colon <= Math.max(dot + 1, unitEnd + 1)) {
                colon = -1;
            }
            // With no dot the mnemonic is empty, and the rest is split as if the dot sat just
            // before position 0.
            String mnemonic = dot > 0 ? text.substring(0, dot).trim() : "";
            String unit = unitEnd > dot + 1 ? text.substring(dot + 1, unitEnd).trim() : "";
            String value = (colon > 0 ? text.substring(Math.max(dot + 1, unitEnd + 1), colon)
                    : text.substring(Math.max(dot + 1, unitEnd + 1))).trim();
            // Appending a space keeps substring valid when the colon is the last character, giving
            // an empty description.
            String description = colon > 0 ? (text + " ").substring(colon + 1).trim() : "";
            return new MnemonicLine(section, mnemonic, unit, value, description, text);
        } catch (Exception e) {
            AppLog.logException(".(BE~\\H4#b7-]O;*i k3|U'-q[", e);
            return null;
        }
    }

    /**
     * Skips lines until one starts with "~" after trimming, so data rows are passed over. Returns
     * null at end of input, on interrupt or after a read error.
     */
    private static SectionLine readTagLine(BufferedReader reader) {
        try {
            String line;
            while ((line = reader.readLine()) != null && !Thread.currentThread().isInterrupted()) {
                line = line.trim();
                if (line.startsWith("~")) {
                    return parseTag(line);
                }
            }
            return null;
        } catch (Exception e) {
            AppLog.logException("PJdgA~jVE%YOI{A#S-R>G;N}", e);
            return null;
        }
    }

    /**
     * Example: "~Curve Information" gives section "~C" and title "Curve Information".
     */
    private static SectionLine parseTag(String text) {
        String section = new StringBuilder().append(IniFile.trimOrDefault(text, "").toUpperCase()).append("   ")
                .toString().substring(0, 2).trim();
        String title = (text + " ").substring(1).trim();
        return new SectionLine(section, title, text);
    }

    /**
     * Reads one data row, which may be wrapped over several lines; null markers become NaN.
     */
    private static double[] readDataValues(int count, double nullValue, BufferedReader reader, double[] values) {
        // A count under two returns null, which ends the caller's row loop at once.
        if (count < 2) {
            return null;
        }
        try {
            // The caller's array is reused when it is big enough. Every slot is reset to NaN, so
            // columns missing from a short or cut-off row read as NaN.
            if (values == null || values.length < count) {
                values = new double[count];
            }
            for (int index = 0; index < values.length; index++) {
                values[index] = Double.NaN;
            }
            boolean noLine = true;
            int filled = 0;
            while (filled < count && !Thread.currentThread().isInterrupted()) {
                // The mark lets a tag line be pushed back, so readTagLine in the caller still sees
                // the next section. The read-ahead limit allows 64 characters per column.
                reader.mark(count * 64);
                String line;
                // Both breaks return the partly filled row, unless no line was read at all.
                if ((line = reader.readLine()) == null) {
                    break;
                }
                if (line.trim().startsWith("~")) {
                    reader.reset();
                    break;
                }
                String[] tokens;
                if ((tokens = line.trim().split("\\s+", 0)) != null) {
                    for (int index = 0; index < tokens.length; index++) {
                        tokens[index] = tokens[index].trim();
                        // Tokens past the array end are dropped. A row wrapped over several lines
                        // keeps filling from where the last line stopped: with count 3, the lines
                        // "1000 2.5" and "7.1" fill all three slots.
                        if (tokens[index].length() > 0 && filled < values.length) {
                            values[filled] = IniFile.toDouble(tokens[index], Double.NaN);
                            // The well's null value and the fixed markers -999.25 and -999.0 all
                            // become NaN when a value is within ULP_TOLERANCE of them.
                            if (Math.abs(nullValue - values[filled]) <= ULP_TOLERANCE
                                    || Math.abs(-999.25 - values[filled]) <= ULP_TOLERANCE
                                    || Math.abs(-999.0 - values[filled]) <= ULP_TOLERANCE) {
                                values[filled] = Double.NaN;
                            }
                            filled++;
                        }
                    }
                }
                noLine = false;
            }
            // Null here means end of input or a tag straight away, which tells the caller the data
            // block is over.
            if (noLine) {
                return null;
            }
            return values;
        } catch (Exception e) {
            AppLog.logException("D>X[5r^J9xMCseQ@ 9j2lk=C(q", e);
            return null;
        }
    }

    /**
     * Keeps one progress report per RequestState: result holds its id, attempts the total plus
     * one, failures the count done, endTime a call counter and startTime the start of the idle
     * period. Example: a first call with total 5 sets attempts to 1 and then 6. Once the done
     * calls add up to 5, failures is 5 and 6 equals 5 + 1, so the report may close.
     */
    private void updateProgress(RequestState state, int done, int total, String message) {
        String progressId = (String) state.result.get();
        // Nothing to report and no open report, so no state changes.
        if (done <= 0 && total <= 0 && progressId == null) {
            return;
        }
        // Each call takes a number. A later call changes endTime, so an older call that sees a
        // different value does not close the report.
        long call = state.endTime.incrementAndGet();
        boolean mayFinish = false;
        // An idle call without a message may close the report.
        if (done <= 0 && total <= 0) {
            if (LasUtils.isEmpty(message)) {
                mayFinish = true;
            }
        } else {
            // A fresh id is built each time but stored only when no report is open. The stored id
            // is read back either way.
            String newId = new StringBuilder("M3LasParserProgress_").append(this.generation.incrementAndGet()).toString();
            boolean started = state.result.compareAndSet(null, newId);
            progressId = (String) state.result.get();
            if (started) {
                // Opening counts one extra unit in attempts, which the closing check offsets with
                // the + 1.
                AppLog.reportProgress(progressId, state.attempts.incrementAndGet());
                state.startTime.set(0L);
            }
            if (total > 0) {
                state.attempts.addAndGet(total);
            }
            if (done > 0) {
                state.failures.addAndGet(done);
            }
            AppLog.reportMessageRange(progressId, state.ID + ": " + state.failures.get() + " of " + state.attempts.get(),
                    state.failures.get(), state.attempts.get());
            // The call that opened the report never closes it.
            mayFinish = !started;
        }
        // the progress is closed once nothing changed for more than a second
        if (mayFinish && call == state.endTime.get() && state.attempts.get() == state.failures.get() + 1) {
            long now = System.currentTimeMillis();
            // The first idle call only records the time. A later one closes the report once more
            // than 1000 ms have passed, provided no other call came in and this call clears the
            // stored id; it then resets the counters.
            if (!state.startTime.compareAndSet(0L, now)
                    && System.currentTimeMillis() - state.startTime.get() > 1000L && call == state.endTime.get()
                    && state.result.compareAndSet(progressId, null)) {
                AppLog.reportFinished(progressId);
                state.attempts.set(0);
                state.failures.set(0);
                state.startTime.set(0L);
            }
        }
    }

    /**
     * Translates through the main frame and formats when arguments are given. An empty key gives
     * null. Backquotes in the text become line breaks.
     */
    private static String getMessage(String key, Object... args) {
        String message = null;
        if (key.length() > 0) {
            if (args.length <= 0) {
                message = MainApp.getInstance().getMainFrame().translate(key);
            } else {
                message = MainApp.getInstance().getMainFrame().translateFormat(key, args);
            }
        }
        if (message != null) {
            message = message.replace('`', '\n').trim();
        }
        return message;
    }

    /**
     * Blocks while the map or collection is empty, waking at least every 200 ms or when
     * notifyWaiters signals the same object. About once a second it sends an idle update so an
     * open progress report can close. Any other queue type returns at once.
     */
    static void waitWhileEmpty(LasCache cache, Object queue, RequestState state) {
        if (queue instanceof Map || queue instanceof Collection) {
            long lastUpdate = System.currentTimeMillis();
            while ((queue instanceof Map && ((Map) queue).isEmpty()
                    || queue instanceof Collection && ((Collection) queue).isEmpty())
                    && !Thread.currentThread().isInterrupted()) {
                TaskRunner.throttle(1.0, 1.0, 50);
                if (state != null && System.currentTimeMillis() - lastUpdate > 1000L) {
                    lastUpdate = System.currentTimeMillis();
                    cache.updateProgress(state, 0, 0, null);
                }
                synchronized (queue) {
                    try {
                        queue.wait(200L);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
    }

    /**
     * Adds done and total to the state's report, opening a report if none is open.
     */
    static void advanceProgress(LasCache cache, RequestState state, int done, int total, String message) {
        cache.updateProgress(state, done, total, null);
    }

    /**
     * Counts down the key's latch, which wakes every thread in awaitLatch for that key.
     * computeIfPresent leaves the map unchanged when no latch exists.
     */
    static void releaseLatch(LasCache cache, Object key, Map latches) {
        if (key != null && latches != null) {
            latches.computeIfPresent(key, (BiFunction<Object, CountDownLatch, CountDownLatch>) (current, latch) -> {
                latch.countDown();
                return latch;
            });
        }
    }

    /**
     * Reads the data sections of a file into the given curves. Curves that first need their sampling
     * only collect it, and the file is read again for them (at most three passes).
     */
    static void readCurveData(LasCache cache, LasFile file, List curves) {
        if (file != null && file.getFile() != null && curves != null && !curves.isEmpty()) {
            String name = file.getFile().getName();
            try {
                // Raised inside the try, so the finally block below always lowers it.
                cache.activeReaders.incrementAndGet();
                // A copy, so finished curves can be removed without touching the caller's list.
                // Reading stops once the copy is empty.
                List remaining = new ArrayList<>(curves);
                TaskRunner.yieldOccasionally(1.0);
                List wellCurves = null;
                double[] values = null;
                boolean again = true;
                int pass = 0;
                // ++pass < 4 allows passes 1 to 3. Another pass runs only when some curve only
                // collected its sampling.
                while (again && ++pass < 4) {
                    again = false;
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                            new FileInputStream(file.getFile()), StandardCharsets.UTF_8))) {
                        int wellIndex = 0;
                        SectionLine tag;
                        while (!remaining.isEmpty() && (tag = readTagLine(reader)) != null
                                && !Thread.currentThread().isInterrupted()) {
                            TaskRunner.yieldOccasionally(1.0);
                            // Well ordinals count "~W" tags from 1, the same way parseFile numbers
                            // wells, so curves are matched to their well by number.
                            if ("~W".equalsIgnoreCase(tag.section)) {
                                wellIndex++;
                                // Curves of the previous well are dropped, so an "~A" block fills
                                // only curves of the well it follows.
                                if (wellCurves != null && !wellCurves.isEmpty()) {
                                    wellCurves.clear();
                                }
                                for (int index = remaining.size() - 1; index >= 0; index--) {
                                    LasCurve curve;
                                    if ((curve = (LasCurve) remaining.get(index)).getWell2().getWellNumber() == wellIndex) {
                                        if (wellCurves == null) {
                                            wellCurves = new ArrayList<>();
                                        }
                                        wellCurves.add(curve);
                                    }
                                }
                                continue;
                            }
                            // A data block with no matching curves is skipped: the next
                            // readTagLine passes over its rows.
                            if ("~A".equalsIgnoreCase(tag.section) && wellCurves != null && !wellCurves.isEmpty()) {
                                int[] counts = new int[wellCurves.size()];
                                boolean[] sampling = new boolean[wellCurves.size()];
                                double[][] ranges = new double[wellCurves.size()][2];
                                for (int index = 0; index < counts.length; index++) {
                                    counts[index] = 0;
                                    sampling[index] = false;
                                    // Each range starts empty, so the first row sets both ends.
                                    ranges[index][0] = Double.POSITIVE_INFINITY;
                                    ranges[index][1] = Double.NEGATIVE_INFINITY;
                                }
                                try {
                                    // Every curve is opened for writing before any point is added,
                                    // and the finally block below closes each one even on error.
                                    for (LasCurve curve : (List<LasCurve>) wellCurves) {
                                        curve.beginWrite();
                                    }
                                    // All curves here share one well, so its column count, 1-based
                                    // depth column and null value apply to each of them.
                                    LasFileWell well = ((LasCurve) wellCurves.get(0)).getWell2();
                                    int columns = well.getColumnCount();
                                    int indexColumn = well.getDepthColumn();
                                    double nullValue = well.getNullValue();
                                    // The depth column must be a valid 1-based column. Otherwise
                                    // no row is read and an error names both counts.
                                    if (columns >= 2 && indexColumn > 0 && indexColumn <= columns) {
                                        int shortLines = 0;
                                        int dataLines = 0;
                                        while ((values = readDataValues(columns, nullValue, reader, values)) != null
                                                && !Thread.currentThread().isInterrupted()) {
                                            dataLines++;
                                            boolean isShort = false;
                                            if (indexColumn <= values.length) {
                                                for (int index = 0; index < wellCurves.size(); index++) {
                                                    LasCurve curve;
                                                    int column = (curve = (LasCurve) wellCurves.get(index)).getDataColumn();
                                                    // The depth range is tracked for every curve,
                                                    // including those that only collect sampling.
                                                    ranges[index][0] = Math.min(ranges[index][0], values[indexColumn - 1]);
                                                    ranges[index][1] = Math.max(ranges[index][1], values[indexColumn - 1]);
                                                    // A data column past the end of the row counts as a
                                                    // short line instead of being read. Because
                                                    // readDataValues returns at least columns slots,
                                                    // this happens only for a column beyond the well's
                                                    // count.
                                                    if (column <= values.length) {
                                                        counts[index]++;
                                                        // A curve that needs sampling only counts rows in
                                                        // this pass. The other curves get points as (depth,
                                                        // value) pairs.
                                                        if (curve.needsSampling()) {
                                                            sampling[index] = true;
                                                        } else {
                                                            curve.addPoint(new double[]{values[indexColumn - 1],
                                                                    values[column - 1]});
                                                        }
                                                    } else {
                                                        isShort = true;
                                                    }
                                                }
                                            } else {
                                                isShort = true;
                                            }
                                            if (isShort) {
                                                shortLines++;
                                            }
                                        }
                                        if (dataLines <= 0) {
                                            AppLog.sendWarning(getMessage("warn_Msg_Las_NoDataLines", name,
                                                    Integer.valueOf(wellIndex)));
                                        } else if (shortLines > 0) {
                                            AppLog.sendWarning(getMessage("warn_Msg_Las_ShortDataLines", name,
                                                    Integer.valueOf(wellIndex), Integer.valueOf(shortLines),
                                                    Integer.valueOf(dataLines)));
                                        }
                                    } else {
                                        AppLog.sendError(getMessage("err_Msg_Las_BadCurves", name,
                                                Integer.valueOf(wellIndex), Integer.valueOf(columns),
                                                Integer.valueOf(indexColumn)));
                                    }
                                    TaskRunner.yieldOccasionally(1.0);
                                    for (int index = 0; index < wellCurves.size()
                                            && !Thread.currentThread().isInterrupted(); index++) {
                                        TaskRunner.yieldOccasionally(1.0);
                                        LasCurve curve = (LasCurve) wellCurves.get(index);
                                        // Curves that received points are sorted and leave the
                                        // remaining list. Sampling curves stay for another pass.
                                        if (!sampling[index]) {
                                            curve.sortPoints();
                                            if (!curve.hasData()) {
                                                AppLog.sendWarning(getMessage("warn_Msg_Las_NoValidSamples", name,
                                                        Integer.valueOf(wellIndex), curve.getCurveName()));
                                            }
                                            remaining.remove(curve);
                                        }
                                    }
                                } finally {
                                    for (LasCurve curve : (List<LasCurve>) wellCurves) {
                                        curve.endWrite();
                                    }
                                }
                                for (int index = 0; index < wellCurves.size()
                                        && !Thread.currentThread().isInterrupted(); index++) {
                                    TaskRunner.yieldOccasionally(1.0);
                                    LasCurve curve = (LasCurve) wellCurves.get(index);
                                    if (sampling[index]) {
                                        curve.setSampleCount(counts[index]);
                                        // The step spreads the range over the row count: depths
                                        // 1000 to 1010 over 21 rows give 10 / 20 = 0.5. A single
                                        // row gives 0 / 0, which is NaN in double arithmetic.
                                        double step = (ranges[index][1] - ranges[index][0]) / (counts[index] - 1);
                                        curve.getWell2().setDepthStep(step);
                                        curve.getWell2().setStartDepth(ranges[index][0]);
                                        curve.getWell2().setStopDepth(ranges[index][1]);
                                        // Setting again makes the file be read once more for these
                                        // curves after their well's sampling is set.
                                        again = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failure is logged and ends all passes. Curves already finished keep their
                // points.
                AppLog.logException("zt/2kI5!oO$yd]R>*xXMq<\\([3KaSc8'}q%+H", e);
                return;
            } finally {
                cache.activeReaders.decrementAndGet();
            }
        }
    }
}
