/*
 * Holds the inputs and the results built up during one optimization run: the layout, wells,
 * optimizations and their initial curve data, plus per-optimization run files, scan settings,
 * merged-well cells, curve headers and status messages. The constructor fills in defaults for the
 * generation count, the population size and the run name. It also seeds one RunFiles and one
 * ScanSettings for each non-null optimization, keyed by the optimization object itself. As the run
 * goes on, callers add cells, headers, messages, keys and processes; the headers feed two HTML
 * summaries, and getCachedList backs per-optimization lists with one shared temporary pod file.
 * clear empties every collection, nulls most references and closes that file.
 */
package app.curve;

import com.cynolia.data.LockedList;
import com.cynolia.data.PodFile;

import app.coordinator.InfoCoordinator;
import app.coordinator.MainApp;
import app.curve2.LasUtils;
import app.memory.MathUtil;
import app.model.CurveHeader;
import app.model.LayoutCell;
import app.model.ParameterBlock;
import app.model.RunFiles;
import app.model.ScanSettings;
import app.model.StatusMessage;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public final class RunResults extends NamedObject {

    // defining object
    private OptimizationLayout run;

    // wells
    private List wells;

    // optimizations
    private List optimizations;

    // curve versions
    private List curveVersions;

    // active
    private String runName;
    /**
     * Always positive once the constructor finishes, because of the fallbacks there; clear sets it
     * to -1.
     */
    private int generations;
    private int population;
    /**
     * The constructor sets all seven to false and ignores its boolean arguments for them; only the
     * setters and clear change them afterwards.
     */
    private boolean flagS, flagT, flagU, flagV, flagW,
            flagX, flagY;
    /**
     * Filled once from the constructor's six booleans and never written again; each isFill
     * accessor reads one fixed index of this array.
     */
    private final boolean[] fills;  // leading, short gaps, long gaps, trailing, unselected, absent
    /**
     * Final and synchronized, and clear never touches it, so it outlives clear; getInequalities
     * hands out this same list, and callers add to it directly.
     */
    private final List inequalities = Collections.synchronizedList(new ArrayList());
    private boolean lenient;

    // well stuff
    private Set wellSet;
    /**
     * Created on first use by addCurveHeader; each value is a plain ArrayList of CurveHeader in
     * the order the headers were added.
     */
    private Map intervalsByOptimization;
    /**
     * Holds the status messages whose origin is null; it is created on first such message, and
     * getZones returns it for a null optimization.
     */
    private List unassignedZones;
    /**
     * Keyed by each message's origin; getZones reads it with an M3Optimization key, so a message
     * is found there only when its origin equals that optimization.
     */
    private Map zonesByWell;

    // pending stuff
    private Set pendingSet;
    /**
     * Holds the one PodFile that getCachedList creates on first need; clear swaps it to null and
     * closes the file.
     */
    private final AtomicReference pendingFile;

    // data sources
    private Map initials;
    /**
     * Seeded in the constructor with one RunFiles per non-null optimization; it stays null when
     * the optimization list passed in was null.
     */
    private Map wellInfos;
    /**
     * Seeded alongside wellInfos with an empty ScanSettings per optimization; hasUsableData,
     * getCachedList and describeOptimization read these settings.
     */
    private Map optimizationInfos;

    // results
    private Map cellsByOptimization;

    // cache
    private Map processes;
    private Map extraInfos;
    /**
     * A concurrent set, so addKeySet can run from several threads without extra locking.
     */
    private Set keySet;
    private boolean flagAa;
    /**
     * Written both by setSkipCheck and by setFlagT, so whichever of the two runs last decides the
     * value.
     */
    private boolean skipCheck;
    private boolean useCache;
    /**
     * Volatile so the double-checked creation in getCachedList publishes the map fully to other
     * threads.
     */
    private volatile Map cachedLists;


    /**
     * constructor
     */
    public RunResults(final OptimizationLayout run, final List wells, final List optimizations,
                      final Map initials, final String name, final int generations, final int population,
                      final boolean s, final boolean t, final boolean u, final boolean v, final boolean w,
                      final boolean x) {

        super();

        // save objects
        this.run = run;
        this.wells = wells;
        this.optimizations = optimizations;
        this.runName = name;
        this.generations = generations;
        this.population = population;
        this.flagS = false;
        this.flagT = false;
        this.flagU = false;
        this.flagV = false;
        this.flagW = false;
        this.flagX = false;
        this.flagY = false;
        this.lenient = false;

        // default
        if (this.generations <= 0)
            this.generations = Project.getInstance().getGaConfig().generations;
        // The second check covers a project config that is itself zero or negative; for example,
        // passing 0 with a configured 0 ends at 100.
        if (this.generations <= 0)
            this.generations = 100;
        if (this.population <= 0)
            this.population = Project.getInstance().getGaConfig().populationSize;
        // Same two-step fallback as generations; passing -1 with a configured 0 ends at 20.
        if (this.population <= 0)
            this.population = 20;
        // A name that LasUtils.isEmpty rejects is replaced by "Results_" plus an ID from MainApp.
        if (LasUtils.isEmpty(this.runName))
            this.runName = "Results_" + MainApp.getID();

        // temp file is created lazily
        this.pendingFile = new AtomicReference();
        // The six constructor booleans land here in order, leading through absent, and not in the
        // flag fields.
        this.fills = new boolean[] { s, t, u, v, w, x };

        // copy references
        this.initials = initials;
        if (this.optimizations != null) {
            // Sized at four thirds of the count so the default 0.75 load factor fits every entry
            // without a rehash; 6 optimizations give a capacity of 8.
            final int size = (4 * this.optimizations.size()) / 3;
            this.wellInfos = Collections.synchronizedMap(new HashMap(size));
            this.optimizationInfos = Collections.synchronizedMap(new HashMap(size));
            this.cellsByOptimization = Collections.synchronizedMap(new HashMap(size));
            this.processes = Collections.synchronizedMap(new HashMap(size));
            this.extraInfos = Collections.synchronizedMap(new HashMap(size));
            // One ID is shared by every RunFiles of this run; each RunFiles also gets its list
            // index, and that index counts skipped nulls too.
            final String unique = MainApp.getID();
            for (int i = 0; i < this.optimizations.size(); i++) {
                final M3Optimization optimization;
                // Null entries get neither RunFiles nor ScanSettings, so later lookups for them
                // return null.
                if ((optimization = (M3Optimization) this.optimizations.get(i)) == null)
                    continue;
                this.wellInfos.put(optimization, new RunFiles(i, unique));
                this.optimizationInfos.put(optimization, new ScanSettings());
            }
        }

        // create lists
        this.keySet = ConcurrentHashMap.newKeySet();
        // Only sized from the well count; nothing in this class fills it.
        this.wellSet = new HashSet(this.wells == null ? 16 : this.wells.size());

    }

    /**
     * clear
     */
    public final void clear() {

        // available
        this.run = null;
        this.runName = null;
        this.generations = -1;
        this.population = -1;
        this.flagS = false;
        this.flagT = false;
        this.flagU = false;
        this.flagV = false;
        this.flagW = false;
        this.flagX = false;
        this.flagY = false;
        this.lenient = false;
        this.flagAa = false;
        this.skipCheck = false;
        this.useCache = false;
        // These are the lists passed in or set by callers, so clearing them empties those callers'
        // lists too before the references are dropped.
        if (this.wells != null) this.wells.clear();
        if (this.optimizations != null) this.optimizations.clear();
        if (this.curveVersions != null) this.curveVersions.clear();

        // caches
        if (this.wellSet != null) this.wellSet.clear();
        if (this.intervalsByOptimization != null)
            this.intervalsByOptimization.clear();
        if (this.unassignedZones != null) this.unassignedZones.clear();
        if (this.zonesByWell != null) this.zonesByWell.clear();
        if (this.pendingSet != null) this.pendingSet.clear();

        // combos
        if (this.initials != null) this.initials.clear();
        if (this.wellInfos != null) this.wellInfos.clear();
        if (this.optimizationInfos != null) this.optimizationInfos.clear();
        if (this.cellsByOptimization != null)
            this.cellsByOptimization.clear();

        // cache
        if (this.processes != null) this.processes.clear();
        if (this.extraInfos != null) this.extraInfos.clear();
        if (this.keySet != null) this.keySet.clear();
        if (this.cachedLists != null) this.cachedLists.clear();

        // nulls
        this.wells = null;
        this.optimizations = null;
        this.curveVersions = null;
        this.wellSet = null;
        this.intervalsByOptimization = null;
        this.unassignedZones = null;
        this.zonesByWell = null;
        this.pendingSet = null;
        this.initials = null;
        this.wellInfos = null;
        this.optimizationInfos = null;
        this.cellsByOptimization = null;
        this.processes = null;
        this.extraInfos = null;
        this.keySet = null;
        this.cachedLists = null;

        // temp files
        final PodFile pending;
        // getAndSet hands the file to exactly one caller, so a repeated clear finds null and does
        // not close it twice; any error from close is ignored.
        if ((pending = (PodFile)
                this.pendingFile.getAndSet(null)) != null) {
            try {
                pending.close();
            } catch (Exception e) {}
        }

    }

    /** set 'S', 'T', 'V' flags */
    public final RunResults setFlagS(final boolean s) {
        this.flagS = s;
        return this;
    }
    public final RunResults setFlagT(final boolean t) {
        // Also writes skipCheck, so a later setSkipCheck changes that value but leaves flagT as it
        // is.
        this.flagT = this.skipCheck = t;  // the CUDA choice: read as isSkipCheck (Use_Cuda, fewer workers)
        return this;
    }
    public final RunResults setFlagV(final boolean v) {
        this.flagV = v;
        return this;
    }

    /**
     * set 'X' flag (always cleared)
     */
    public final RunResults setFlagX(final boolean x) {
        this.flagX = false;
        return this;
    }

    /**
     * lenient
     */
    public final RunResults setLenient(final boolean lenient) {
        this.lenient = lenient;
        return this;
    }

    /**
     * set 'Aa' flag (always cleared)
     */
    public final RunResults setFlagAa(final boolean aa) {
        this.flagAa = false;
        return this;
    }

    /**
     * skip checks
     */
    public final RunResults setSkipCheck(final boolean recheck) {
        this.skipCheck = recheck;
        return this;
    }

    /**
     * use cache
     */
    public final RunResults setUseCache(final boolean useCache) {
        this.useCache = useCache;
        return this;
    }

    /**
     * get optization layout
     */
    public final OptimizationLayout getRun() {
        return this.run;
    }

    /**
     * get wells
     */
    public final List getWells() {
        return this.wells;
    }

    /**
     * get cells for optimization
     */
    public final List getCells(final M3Optimization optimization) {
        // Returns the stored synchronized list itself, or null when addCell has not yet run for
        // this optimization.
        if (this.cellsByOptimization == null || optimization == null)
            return null;
        return (List) this.cellsByOptimization.get(optimization);
    }

    /**
     * get wells as (optional) set
     */
    public final Set getWellSet() {
        return this.wellSet;
    }

    /**
     * count optimizations
     */
    public final int countOptimizations() {
        // Counts null entries as well, since it is the plain list size.
        return (this.optimizations == null ? 0 : this.optimizations.size());
    }

    /**
     * get optimizations
     */
    public final List<M3Optimization> getOptimizations() {
        return this.optimizations;
    }

    /**
     * get initials property
     */
    public final CurveData getInitialFor(final M3Optimization optimization) {
        if (this.initials == null || optimization == null) return null;
        if (!this.initials.containsKey(optimization)) return null;
        return (CurveData) this.initials.get(optimization);
    }

    /**
     * get run name
     */
    public final String getRunName() {
        return this.runName;
    }

    /**
     * get generations
     */
    public final int getGenerations() {
        return this.generations;
    }

    /**
     * get population
     */
    public final int getPopulation() {
        return this.population;
    }

    /** various get flags */
    public final boolean isFlagS() {
        return this.flagS;
    }
    public final boolean isFlagT() {
        return this.flagT;
    }
    public final boolean isFlagU() {
        return this.flagU;
    }
    public final boolean isFlagV() {
        return this.flagV;
    }
    public final boolean isFlagW() {
        return this.flagW;
    }
    public final boolean isFlagX() {
        return this.flagX;
    }
    public final boolean isFlagY() {
        return this.flagY;
    }

    /** fill flags of the null values, as given to the constructor */
    public final boolean isFillLeading() {
        return this.fills[0];
    }
    public final boolean isFillShortGaps() {
        return this.fills[1];
    }
    public final boolean isFillLongGaps() {
        return this.fills[2];
    }
    public final boolean isFillTrailing() {
        return this.fills[3];
    }
    public final boolean isFillUnselected() {
        return this.fills[4];
    }
    public final boolean isFillAbsent() {
        return this.fills[5];
    }
    public final boolean isMatchLoosely() {
        return this.flagY;
    }
    public final boolean isExperimental() {
        return this.flagAa;
    }

    /**
     * lenient
     */
    public final boolean isLenient() {
        return this.lenient;
    }

    /**
     * get Aa flag
     */
    public final boolean isFlagAa() {
        return this.flagAa;
    }

    /**
     * skip checks
     */
    public final boolean isSkipCheck() {
        return this.skipCheck;
    }

    /**
     * add Cell to cells
     */
    public final void addCell(final MergedWell cell, final M3Optimization optimization) {
        // Does nothing after clear, because the cell map is then null.
        if (cell == null || optimization == null ||
                this.cellsByOptimization == null) return;
        final List cells;
        // computeIfAbsent creates a synchronized list on first use; a cell that equals one already
        // in the list is not added again.
        if ((cells = (List)
                this.cellsByOptimization.computeIfAbsent(optimization, key ->
                        Collections.synchronizedList(new ArrayList()))).contains(cell)) return;
        cells.add(cell);
    }

    /**
     * add CurveHeader
     */
    public final void addCurveHeader(final M3Optimization optimization, final CurveHeader header) {
        if (optimization == null || header == null) return;
        // Created lazily, so buildSummaryHtml and buildOptimizationHtml return "" until the first
        // header arrives.
        if (this.intervalsByOptimization == null)
            this.intervalsByOptimization = new ConcurrentHashMap();
        List headers;
        if ((headers = (List)
                this.intervalsByOptimization.get(optimization)) == null)
            this.intervalsByOptimization.put(optimization, headers = new ArrayList());
        // Unlike addCell, duplicates are kept here; in the single-optimization summary they
        // collapse through the HashSet.
        headers.add(header);
    }

    /**
     * build html summary
     */
    public final String buildSummaryHtml() {

        // check
        if (this.optimizations == null || this.optimizations.isEmpty() ||
                this.intervalsByOptimization == null || this.intervalsByOptimization.isEmpty())
            return "";

        // rank flag array
        final boolean[] rankFlags = new boolean[4];

        // to find headers
        final Set allHeaders = new HashSet();
        // Maps each optimization to a private copy of its headers, so the later removeAll does not
        // alter the stored lists.
        final Map headersByOptimization = new HashMap();
        for (final M3Optimization optimization :
                (List<M3Optimization>) this.optimizations) {
            final M3Optimization key;
            if ((key = optimization) == null)
                continue;
            final List headers;
            if ((headers = (List)
                    this.intervalsByOptimization.get(key)) == null || headers.isEmpty())
                continue;
            final List copy = new ArrayList(headers);
            allHeaders.addAll(copy);
            headersByOptimization.put(key, copy);
            // Only ranks 0 to 3 are recorded; appendFootnotes then reads slots 1 to 3 to decide
            // which footnotes to print.
            for (final CurveHeader header : (List<CurveHeader>) copy)
                if (header.rank >= 0 && header.rank < 4)
                    rankFlags[header.rank] = true;
        }
        // Returns "" when every optimization's list was missing or empty, so no bare html shell is
        // produced.
        if (allHeaders.isEmpty()) return "";

        // sort
        final Comparator listSorter = (a, b) -> 10 * (((CurveHeader) a).id - ((CurveHeader) b).id) +
                (((CurveHeader) a).rank - ((CurveHeader) b).rank);

        // html
        final StringBuilder html;
        (html = new StringBuilder()).append("<html><body>\n");

        // loop
        if (headersByOptimization.size() == 1) {
            // With one optimization, all headers go out sorted and without a name heading; the
            // comparator puts id first, and with ranks 0 to 3 the rank term never exceeds 3, so id
            // 3 rank 1 against id 2 rank 3 gives 10 - 2 = 8 and sorts after it.
            final List headers;
            Collections.sort(headers = new ArrayList(allHeaders), listSorter);
            appendHeaderLines(headers, html);
        } else {
            // Starts from every header and keeps, by equals, only the ones present in each
            // optimization's list, leaving the headers shared by all of them.
            final List common = new ArrayList(allHeaders);
            for (final List headers :
                    (Collection<List>) headersByOptimization.values()) {
                if (headers == null) continue;
                common.retainAll(headers);
            }
            // Shared headers are printed once under a localized title, looked up by resource key
            // from the main frame.
            if (!common.isEmpty()) {
                Collections.sort(common, listSorter);
                html.append(MainApp.getInstance().getMainFrame().getString("cnst_Common_Constraints")).append("<br>\n");
                appendHeaderLines(common, html);
            }
            for (final M3Optimization optimization :
                    (List<M3Optimization>) this.optimizations) {
                final M3Optimization name;
                if ((name = optimization) == null) continue;
                final List headers;
                if ((headers = (List)
                        headersByOptimization.get(name)) == null)
                    continue;
                // Removes the shared headers from this optimization's copy so they are not listed
                // a second time; an optimization left with none gets no heading.
                if (!common.isEmpty()) headers.removeAll(common);
                if (headers.isEmpty()) continue;
                Collections.sort(headers, listSorter);
                // Each remaining group is headed by the optimization's name in bold.
                html.append("<b>").append(name.getName()).append(":</b><br>\n");
                appendHeaderLines(headers, html);
            }
        }

        // footnotes
        appendFootnotes(rankFlags, html);

        // done
        html.append("</body></html>");
        // Wrapped in html and body tags, unlike buildOptimizationHtml, which returns a bare
        // fragment.
        return html.toString();
    }

    /**
     * build single optimization html summary
     */
    public final String buildOptimizationHtml(final M3Optimization optimization) {

        // check
        if (this.optimizations == null || this.optimizations.isEmpty() ||
                this.intervalsByOptimization == null || this.intervalsByOptimization.isEmpty() ||
                optimization == null)
            return "";

        // get intervals
        final List intervals;
        // Returns "" for an optimization with no headers, even when other optimizations have some.
        if ((intervals = (List)
                this.intervalsByOptimization.get(optimization)) == null ||
                intervals.isEmpty())
            return "";

        // rank flag array
        final boolean[] rankFlags = new boolean[4];

        // to find headers
        final List optimizationHeaders = new ArrayList(intervals);
        // Sets the same rank flags as the summary, but only from this optimization's headers.
        for (final CurveHeader header :
                (List<CurveHeader>) optimizationHeaders)
            if (header.rank >= 0 && header.rank < 4)
                rankFlags[header.rank] = true;

        // html
        final StringBuilder html = new StringBuilder();

        // sort and append
        Collections.sort(optimizationHeaders, (a, b) ->
                10 * (((CurveHeader) a).id - ((CurveHeader) b).id) +
                        (((CurveHeader) a).rank - ((CurveHeader) b).rank));
        // Sorted in place on a copy, so the stored header order is left as it was added.
        appendHeaderLines(optimizationHeaders, html);

        // footnotes
        appendFootnotes(rankFlags, html);

        // done
        return html.toString();
    }

    /**
     * append header lines
     */
    private void appendHeaderLines(final List headers, final StringBuilder html) {
        if (headers == null || headers.isEmpty()) return;
        for (final CurveHeader header :
                (List<CurveHeader>) headers) {

            // check
            final CurveHeader wrapper;
            // Null headers are skipped; so are those with a null or blank name, below.
            if ((wrapper = header) == null) continue;
            final StringBuilder first;
            if ((first = html) == null) continue;
            if (wrapper.name == null) continue;
            if (wrapper.name.trim().length() <= 0) continue;

            // append
            first.append("&nbsp;&bull;&nbsp;").append(wrapper.name.trim());
            // Only a positive rank gets a superscript that points to its footnote; for example,
            // name " Por " with rank 2 gives "&nbsp;&bull;&nbsp;Por <sup>2</sup><br>\n".
            if (wrapper.rank > 0) first.append(" <sup>").append(wrapper.rank).append("</sup>");
            first.append("<br>\n");
        }
    }

    /**
     * append footnotes
     */
    private static void appendFootnotes(final boolean[] rankFlags, final StringBuilder html) {

        // footnotes
        final boolean a, b, c;
        a = rankFlags[1];
        b = rankFlags[2];
        c = rankFlags[3];
        final boolean unique, gapped;
        // unique is true when ranks 1 and 2 both occur, or when rank 3 is absent.
        unique = (a && b) || (!c);
        // gapped is true when rank 1 or rank 2 is missing.
        gapped = (!a) || (!b);
        // Index 0 is unused; the suffix picks the long or short text for each footnote, with
        // footnotes 1 and 2 following unique and footnote 3 following gapped. Ranks 1 and 3
        // present and 2 absent give unique false and gapped true, so the keys are
        // "cnst_Footnote_1_short" and "cnst_Footnote_3_long".
        final String[] keySuffixes = {"", (unique ? "_long" : "_short"),
                (unique ? "_long" : "_short"), (gapped ? "_long" : "_short")};
        boolean notFirst = false;

        // loop
        for (int i = 1; i < 4; i++) {
            if (!rankFlags[i]) continue;
            final String key;
            final String text;
            // A missing or blank text is skipped and does not count as the first footnote.
            if ((text = MainApp.getInstance().getMainFrame().getString(key = "cnst_Footnote_" + i + keySuffixes[i])) == null)
                continue;
            if (text.trim().length() <= 0) continue;
            // A spacer line goes before the first footnote that is printed, and only before that
            // one.
            if (!notFirst) html.append("&nbsp;<br>");
            notFirst = true;
            html.append("<sup>").append(i).append("</sup>&nbsp;").append(text).append("<br>\n");
        }
    }

    /**
     * add status message
     */
    public final void addStatusMessage(final StatusMessage message) {

        // check if defined completely
        if (!LasUtils.hasText(message.text)) return;

        // unassigned
        if (message.origin == null) {
            // A message with text but no origin is kept apart and returned by getZones(null).
            if (this.unassignedZones == null) this.unassignedZones = new ArrayList();
            this.unassignedZones.add(message);
            return;
        }

        // get list for optimization
        if (this.zonesByWell == null)
            this.zonesByWell = Collections.synchronizedMap(
                    new HashMap(this.optimizations == null ? 20 : 2 * this.optimizations.size()));

        // get
        List zoneList;
        if ((zoneList = (List)
                this.zonesByWell.get(message.origin)) == null) {
            zoneList = new ArrayList();
            this.zonesByWell.put(message.origin, zoneList);
        }

        // add
        zoneList.add(message);
    }

    /**
     * get status messages for optimization
     */
    public final List getZones(final M3Optimization optimization) {
        // A null optimization returns the list of unassigned messages rather than null.
        if (optimization == null) return this.unassignedZones;
        if (this.zonesByWell == null) return null;
        return (List) this.zonesByWell.get(optimization);
    }

    /**
     * ensure pendingSet exists
     */
    public final void ensurePendingSet() {
        // getPendingSet returns null until this has been called.
        if (this.pendingSet == null) this.pendingSet = new HashSet();
    }

    /**
     * get pending well set
     */
    public final Set getPendingSet() {
        return this.pendingSet;
    }

    /**
     * get wellInfos property
     */
    public final RunFiles getWellInfo(final M3Optimization optimization) {
        if (this.wellInfos == null || optimization == null) return null;
        return (RunFiles) this.wellInfos.get(optimization);
    }

    /**
     * get optimizationInfos property
     */
    public final ScanSettings getOptimizationInfo(final M3Optimization optimization) {
        if (this.optimizationInfos == null || optimization == null) return null;
        return (ScanSettings) this.optimizationInfos.get(optimization);
    }

    /**
     * get initial for resource
     */
    public final CurveData getInitial(final M3Optimization optimization) {
        // Gives the same result as getInitialFor, both returning null for an absent key.
        return (optimization == null || this.initials == null || this.initials.isEmpty() ? null :
                (CurveData) this.initials.get(optimization));
    }

    /**
     * get cached list for optimization, ok for secondary threads
     */
    public final List getCachedList(final M3Optimization optimization, final boolean create) {

        // default
        List out = null;

        // optimization
        if (optimization == null || this.optimizations == null ||
                !this.optimizations.contains(optimization))
            return out;

        // check
        if (this.cachedLists == null) {
            // With create false, a missing cache map means no list, and no map is built.
            if (!create) return null;
            // Double-checked under this object's lock, so concurrent first calls build only one
            // map.
            synchronized (this) {
                if (this.cachedLists == null)
                    this.cachedLists = Collections.synchronizedMap(
                            new HashMap(this.optimizations == null ? 20 : 2 * this.optimizations.size()));
            }
        }

        // get current list
        if ((out = (List) this.cachedLists.get(optimization)) == null && create) {
            try {

                // get pending file
                final PodFile pending;
                // Passing null as the update value makes the function keep an existing file or
                // create the first one; the run name is normalized and each tab, form feed, space,
                // backslash, quote, slash, colon, asterisk, question mark, angle bracket and bar
                // becomes an underscore. If normalize returns "A/B 1", the suffix becomes
                // ".run.A_B_1.pods". An IOException is printed and yields null, so no list is
                // made.
                if ((pending = (PodFile) this.pendingFile.accumulateAndGet(null, (a, b) -> {
                    try {

                        // check
                        if (a != null) return a;

                        // create temp and udpate pointer atomically
                        return new PodFile(Files.createTempFile(
                                "m3_", ".run." + MathUtil.normalize(this.runName).replace(
                                        '\t', '_').replace('\f', '_').replace(' ', '_').replace(
                                        '\\', '_').replace('"', '_').replace('\'', '_').replace(
                                        '/', '_').replace(':', '_').replace('*', '_').replace(
                                        '?', '_').replace('<', '_').replace('>', '_').replace('|', '_') + ".pods"));
                    } catch (IOException io) {
                        // The stack trace is printed and null is returned, so the caller gets no
                        // list and a later call tries again.
                        io.printStackTrace();
                    }
                    return null;
                })) != null) {

                    // get scanSettings
                    final ScanSettings settings;
                    // Without settings no list is made, and nothing is cached, so a later call
                    // tries again.
                    if ((settings = this.getOptimizationInfo(optimization)) != null) {

                        // calculate number of values
                        final int numFeatures, len, valueLen, byteLen;
                        // Each record takes 12 bytes plus 8 bytes for each of width + 5 +
                        // width*depth + 4 values; width 3 and depth 4 give 12 + 8*24 = 204 bytes.
                        numFeatures = settings.width;
                        valueLen = settings.width * settings.depth;
                        len = 12 + 8 * (numFeatures + 5 + valueLen + 4);
                        final int count;
                        // The record count is minFrame times maxFrame; 10 and 20 give 200 records
                        // and 40800 bytes taken from the pod file, while a count of zero or less
                        // leaves out null.
                        if ((count = settings.minFrame * settings.maxFrame) > 0)
                            out = new LockedList(pending.allocate((byteLen = len * count)),
                                    ParameterBlock.create(5, numFeatures, valueLen));
                    }
                }
            } catch (RuntimeException io) {
                // Any runtime failure while allocating or wrapping leaves out null, so nothing is
                // cached for this optimization.
                out = null;
            }

            // save
            if (out != null) this.cachedLists.put(optimization, out);
        }

        // done
        return out;
    }

    /**
     * reached hard requirements of data included
     */
    public final boolean hasUsableData() {

        // assume not
        boolean use = false;

        // check objects
        if (this.run != null &&
                this.wells != null && !this.wells.isEmpty() &&
                this.optimizations != null && !this.optimizations.isEmpty()) {

            // surrounding
            for (int i = 0; i < this.optimizations.size(); i++) {

                // get optimization
                final M3Optimization optimization;
                // Settings and run files come from the maps seeded by the constructor, so a null
                // entry in the list yields nulls here.
                final RunFiles runFiles = ((optimization =
                        (M3Optimization) this.optimizations.get(i)) == null ? null :
                        this.getWellInfo(optimization));
                final ScanSettings settings = (optimization == null ? null :
                        this.getOptimizationInfo(optimization));
                // A single optimization that passes every check is enough; readIndex may be zero
                // only in lenient mode, and the loop goes on without changing a true result.
                if (optimization != null && runFiles != null && settings != null &&
                        settings.enabled && settings.minFrame > 0 && settings.maxFrame > 0 &&
                        settings.frameStep > 0 && settings.bufferSize > 0 &&
                        (settings.readIndex > 0 || this.lenient) && settings.depth > 0)
                    use = true;
            }
        }

        // done
        return use;
    }

    /**
     * set curve versions
     */
    public final void setCurveVersions(final List versions) {
        // Stored by reference; clear will empty this list.
        this.curveVersions = versions;
    }

    /**
     * get curve versions
     */
    public final List getCurveVersions() {
        return this.curveVersions;
    }

    /**
     * inequality constraints shown with the results
     */
    public final Collection getInequalities() {
        return this.inequalities;
    }

    /**
     * finish the versions that a run filled and have them drawn again
     */
    public final void applyChanged(final Set changed) {
        // Each changed version has its points sorted and is marked dirty before anything is
        // redrawn.
        for (final CurveVersion version : (Set<CurveVersion>) changed) {
            version.sortPoints();
            version.markDirty();
        }
        // One notification is posted after all versions are updated, not one per version.
        InfoCoordinator.post("500_Display_Common_Curves", Boolean.TRUE);
    }

    /**
     * add keys
     */
    public final void addKeySet(final Set set) {
        // Null or empty sets are ignored; the rest are merged into the concurrent key set.
        if (set != null && !set.isEmpty()) this.keySet.addAll(set);
    }

    /**
     * get key set
     */
    public final Set getKeySet() {
        return this.keySet;
    }

    /**
     * add to processes
     */
    public final void addProcess(final M3Optimization optimization, final Process process) {
        // A null process removes the optimization's entry, and a null optimization is ignored.
        if (optimization != null)
            if (process != null) this.processes.put(optimization, process);
            else this.processes.remove(optimization);
    }

    /**
     * build description
     */
    public final String describeOptimization(final M3Optimization optimization) {

        // null
        if (optimization == null) return "----\n(null optimization)";

        // output
        final StringBuilder output;
        (output = new StringBuilder()).append("----\nOptimization: ").append(optimization.getName()).append("\n");
        // Returns diagnostic text in sections separated by "----": the optimization, its model,
        // its initial data and its cells, then the run counts and its ScanSettings.
        final CoefficientModel model;
        if ((model = optimization.getCoefficientModel()) == null) output.append("(null model)\n");
        else output.append("Model: ").append(optimization.getCoefficientModel().getName()).append(" ").
                append(optimization.getCoefficientModel().countIncludedRows()).append(" x ").
                append(optimization.getCoefficientModel().countIncludedColumns()).append("\n");
        final CurveData initial;
        // When no initial is found, the text shows the size of the initials map, or "null" when
        // the map itself is missing.
        if ((initial = this.initials == null ? null : (CurveData) this.initials.get(optimization)) == null)
            output.append("(null initial in ").append(this.initials == null ? "null" : this.initials.size()).append(")\n");
        else output.append("Initial: ").append(initial.getName()).append("\n");
        final List cells;
        if ((cells = optimization.getLayoutCells()) == null) output.append("(null cells)\n");
        else if (cells.isEmpty()) output.append("(empty cells)\n");
        else {
            output.append("Cells: ").append(cells.size()).append("\n");
            for (int i = 0; i < cells.size(); i++) {
                if (i >= cells.size()) output.append("(cell overflow ").append(i).append(")\n");
                else {
                    final LayoutCell cell;
                    // Each cell prints its shallow and deep marker names, with a placeholder for
                    // whichever is null.
                    if ((cell = (LayoutCell) cells.get(i)).interval == null) output.append("(null interval)\n");
                    else {
                        if (cell.interval.shallowMarker == null) output.append("(null shallow) - ");
                        else output.append(cell.interval.shallowMarker.getName()).append(" - ");
                        if (cell.interval.deepMarker == null) output.append("(null deep)\n");
                        else output.append(cell.interval.deepMarker.getName()).append("\n");
                    }
                }
            }
        }
        // A null list is shown as -1 so it reads differently from an empty one.
        output.append("----\nIn Run: ").append(this.runName).append("\n").
                append("Generations: ").append(this.generations).append(" ").
                append("Population: ").append(this.population).append("\n").
                append("Wells: ").append(this.wells == null ? -1 : this.wells.size()).append("\n").
                append("Optimizations: ").append(this.optimizations == null ? -1 : this.optimizations.size()).append("\n").
                append("Curve Versions: ").append(this.curveVersions == null ? -1 : this.curveVersions.size()).append("\n");

        // info
        final ScanSettings info;
        // The fixed labels pair with ScanSettings fields in order: minFrame and maxFrame after
        // "GA", frameStep after "Wells", depth and height after "Rows Equations", and bufferSize,
        // readIndex, writeIndex and offset after "Samples".
        if ((info = this.optimizationInfos == null ?
                null : (ScanSettings) this.optimizationInfos.get(optimization)) == null)
            output.append("(null info in ").append(this.optimizationInfos == null ? "null" : this.optimizationInfos.size()).append(")\n");
        else output.append("----\nInfo: ").append(info.label).append("\n").
                append("GA ").append(info.minFrame).append(" ").append(info.maxFrame).append("\n").
                append("Unknown coeffs: ").append(info.channelCount).append("\n").
                append("Rock Seismic: ").append(info.locked).append(" false").append("\n").
                append("Wells: ").append(info.frameStep).append("\n").
                append("Model: Rows Equations ").append(info.depth).append(" ").append(info.height).append("\n").
                append("Model: Special ").append(Arrays.toString(info.indexMap)).append("\n").
                append("Extra: Curves ").append(Arrays.toString(info.cells)).append("\n").
                append("Extra: Special ").append(Arrays.toString(info.lookup)).append("\n").
                append("Samples: Total Metric Filled Incomplete ").append(info.bufferSize).append(" ").
                append(info.readIndex).append(" ").append(info.writeIndex).append(" ").append(info.offset).append("\n").
                append("Unfittable: ").append(info.lineCount).append(" ").append(Arrays.toString(info.offsets)).append("\n");

        // done
        return output.toString();
    }

}
