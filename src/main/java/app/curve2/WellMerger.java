package app.curve2;

import app.cache.loader.LasCache;
import app.ini.IniFile;
import app.coordinator.InfoCoordinator;
import app.coordinator.MainApp;
import app.coordinator.MainFrame;
import app.coordinator.ModulusKeys;
import app.curve.CommonCurve;
import app.curve.LasFile;
import app.curve.LasFileWell;
import app.curve.MergedWell;
import app.curve.Project;
import app.curve.WellCurve;
import app.memory.MathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Utilities for adding LAS files, reconciling wells and curves, merging
 * wells, and refreshing markers within the project.
 */
public final class WellMerger implements ModulusKeys {

    /**
     * Re-imports LAS files that were already loaded and keeps user-made merge state. Well names,
     * curve names, depth ranges and markers are captured from the current wells, the file is
     * reloaded, and the captured state is applied to reloaded wells whose names match.
     */
    public static void mergeWells(List<LasFile> lasFiles) {
        if (lasFiles == null || lasFiles.isEmpty()) return;

        Project project = Project.getInstance();
        Set<LasFileWell> affectedLasWells = null;
        Map<LasFileWell, List<String>> mergedCurveNames = null;
        for (LasFile lasFile : lasFiles) {
            List<LasFileWell> wells = lasFile.getWells();
            List<MergeCandidate> candidates = null;

            // capture merge metadata from the wells already loaded for this lasFile
            if (wells != null && !wells.isEmpty()) {
                for (LasFileWell well : wells) {
                    MergeCandidate candidate = new MergeCandidate(well);
                    // A candidate is kept only if it has names to match on and carries at least
                    // one of curve names, depth ranges or markers; otherwise there is nothing to
                    // restore.
                    if (candidate.names != null && !candidate.names.isEmpty()
                            && (candidate.curveNames != null && !candidate.curveNames.isEmpty()
                            || candidate.depthRanges != null && !candidate.depthRanges.isEmpty()
                            || candidate.markers != null && !candidate.markers.isEmpty())) {
                        if (candidates == null) candidates = new ArrayList<>();
                        candidates.add(candidate);
                    }
                }
                project.addAllLasWells(wells);
            }
            // The third argument is true here, so the file is reloaded from source even though its
            // wells were already present.
            wells = LasCache.load(lasFile, true, true);
            if (wells == null || wells.isEmpty()) continue;

            if (affectedLasWells == null) {
                affectedLasWells = new HashSet<>();
            }
            affectedLasWells.addAll(wells);

            project.addLasFile(lasFile);
            project.mergeLasWells(lasFile.getWells());
            if (candidates == null || candidates.isEmpty()) continue;

            for (LasFileWell well : wells) {
                for (MergeCandidate candidate : candidates) {
                    if (candidate.matchesName(well)) {
                        candidate.applyTo(well);
                        if (candidate.curveNames != null && !candidate.curveNames.isEmpty()) {
                            if (mergedCurveNames == null) {
                                mergedCurveNames = new HashMap<>();
                            }
                            // When several candidates match one well, the last one's curve names
                            // win, because put replaces the earlier list.
                            mergedCurveNames.put(well, candidate.curveNames);
                        }
                    }
                }
            }
        }
        project.syncLasWells();
        project.syncIncludedLasWells();

        // apply changes
        project.syncWellCurves();
        project.syncIncludedWellCurves();

        project.saveChanges();

        project.syncMarkers();
        project.cleanCommonCurves(false);
        // Rebuilds merged-well membership first, because the refresh below finds each affected
        // merged well through getMergedIntoWell.
        updateMergedWells();
        // Refresh merged wells that received imported LAS data so the new data is reflected
        if (affectedLasWells != null && !affectedLasWells.isEmpty()) {
            Set<MergedWell> modifiedMergedWells = new HashSet<>();
            for (LasFileWell lw : affectedLasWells) {
                if (lw.getMergedIntoWell() != null) modifiedMergedWells.add(lw.getMergedIntoWell());
            }
            if (!modifiedMergedWells.isEmpty()) {
                for (MergedWell mw : modifiedMergedWells) {
                    mw.syncCurves();
                    mw.pruneCurves(false);
                    mw.updateHeaderFields();
                    mw.updateWellStats();
                    mw.refreshCurves();
                    mw.collectLists();
                }
            }
            // Curve copies are added only after the affected merged wells have been resynced and
            // refreshed above.
            if (mergedCurveNames != null) {
                for (LasFileWell lw : affectedLasWells) {
                    if (lw.getMergedIntoWell() != null) {
                        MergedWell mw = lw.getMergedIntoWell();
                        List<String> names = mergedCurveNames.get(lw);
                        if (names != null && !names.isEmpty()) {
                            // add to merged wells each curve in the list of imported curves
                            for (String curveName : names) {
                                // get a reference to the curve in the LAS well
                                WellCurve src = lw.getCurveByName(curveName);
                                if (src != null) {
                                    // add a copy to the merged well
                                    mw.addCurveCopy(src);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Saves a second time so the copied curves and refreshed merged wells are saved too.
        project.saveChanges();

        project.syncMarkers();
        project.cleanCommonCurves(false);
        project.refreshWells();

        // sort the merged wells by a key built from their display names
        project.sortMergedWells(Comparator.comparing((MergedWell w) -> MathUtil.naturalSortKey(w.getDisplayName())));

    }

    // Parse the selected LAS files concurrently and merge their wells into the project
    public static boolean addLasFiles(File[] selectedFiles, boolean overwrite) {
        String taskName = "M3WellDataUtil.addLasFiles@" + System.currentTimeMillis();
        boolean modified = false;
        try {
            if (selectedFiles == null || selectedFiles.length <= 0 ) return modified;
            AppLog.reportProgress(taskName, selectedFiles.length + 1);
            TaskRunner.yieldOccasionally(1.0);

            Project project = Project.getInstance();
            // parse the LAS files concurrently through the keys of a concurrent map
            ConcurrentHashMap<File, Boolean> fileMap = new ConcurrentHashMap<>();
            AtomicBoolean updated = new AtomicBoolean(false);
            AtomicInteger counter = new AtomicInteger(0);

            for (File file : selectedFiles) {
                fileMap.put(file, Boolean.FALSE);
            }
            // The count comes from the map, not the array, so duplicate File entries are parsed
            // once. Three files with one repeated give a latch of 2.
            CountDownLatch latch = new CountDownLatch(fileMap.size());

            // A parallelism threshold of 1 lets forEachKey split the work across the common pool,
            // so the body must touch only thread-safe shared state: the atomics, the latch and
            // project calls.
            fileMap.forEachKey(1, file -> {
                try {
                    int count = counter.incrementAndGet();
                    // The total shown is the array length, so with duplicate files the count may
                    // never reach it.
                    AppLog.reportMessage(taskName, "t10_Prog_ParseLAS_Parsing", "" + count, "" + selectedFiles.length);
                    TaskRunner.yieldOccasionally(1.0);

                    MainApp.getInstance().getMainFrame();
                    MainFrame.probeFile(file);

                    LasFile lasFile = new LasFile(file);
                    // Finding an existing entry depends on LasFile equality between a fresh
                    // instance and the stored one. When it matches, the stored instance is reused
                    // so the project keeps one object per file.
                    int index = project.getLasFiles().indexOf(lasFile);
                    LasFile existing = index >= 0 ? (LasFile) project.getLasFiles().get(index) : null;
                    boolean didUpdate = false;
                    TaskRunner.yieldOccasionally(1.0);

                    // if the LAS file is not known yet (or we need to update)
                    LasFile target = existing == null ? lasFile : existing;
                    boolean overWrite = true || (existing != null && existing.isModified());
                    if (existing == null || overWrite) {
                        // load the LAS data
                        List<LasFileWell> wells = LasCache.load(target, true, overWrite);
                        TaskRunner.yieldOccasionally(1.0);

                        // if the wells were loaded then add to our project list
                        if (wells != null && !wells.isEmpty()) {
                            didUpdate |= project.addLasFile(target);
                            TaskRunner.yieldOccasionally(1.0);
                            // merge into list
                            didUpdate |= project.mergeLasWells(target.getWells());
                        }
                    } else {
                        // merge into list
                        didUpdate |= project.mergeLasWells(existing.getWells());
                    }
                    TaskRunner.yieldOccasionally(1.0);
                    if (didUpdate) {
                        // The flag only ever goes from false to true, so a change in any single
                        // file marks the whole batch as modified.
                        updated.compareAndSet(false, didUpdate);
                    }

                    AppLog.reportProgressValue(taskName, count);
                    TaskRunner.yieldOccasionally(1.0);
                } catch (Exception ex) {
                    // A failure in one file is logged and the remaining files still run.
                    AppLog.logException("*$6X:;sElGboxC,MwxNQ+^#Mm08^{Fy]:@px.W", ex);
                } finally {
                    // always count down so the waiting thread is released
                    latch.countDown();
                }
            }); // end forEachKey
            latch.await();
            modified = updated.get();
            AppLog.reportFinished(taskName);
            TaskRunner.yieldOccasionally(1.0);
        } catch (Exception ex) {
            AppLog.logException("TN`#de>o7q-:CmVwBCx{U)Mw8Z\"", ex);
        } finally {
            AppLog.reportFinished(taskName);
        }
        return modified;
    }

    /**
     * Apply pending project changes and save them.
     *
     * @return {@code true} when the project state changed
     */
    public static boolean refreshData() {
        boolean modified = false;
        try {
            modified = Project.getInstance().refreshWells();
            // Saves even when refreshWells reports no change. An exception from refreshWells skips
            // the save.
            Project.getInstance().saveChanges();
        } catch (Exception ex) {
            AppLog.logException("@:LnPQ*[#]x&/YBcst^3fiCa$efHm", ex);
        }
        return modified;
    }

    /**
     * Synchronize {@link MergedWell} sample lists with the currently
     * included {@link LasFileWell} entries.
     * <p>
     * This method is an orchestration step for merged-well maintenance. For the
     * project's merged wells, it:
     * </p>
     * <ol>
     * <li>Removes merged-well samples that are no longer included or are no
     *     longer present in the project's included LAS wells.</li>
     * <li>Builds index maps for merged wells by well identifier type so
     *     well-identifier matching is fast.</li>
     * <li>Attempts to place each included well into an existing merged well that
     *     shares a compatible identifier.</li>
     * <li>Creates new merged wells when an included well cannot be matched to
     *     existing merged wells.</li>
     * <li>Updates merged-well header fields and removes empty merged wells.</li>
     * </ol>
     *
     * <p>
     * This method reports progress and status updates
     * through {@link AppLog} and uses {@link TaskRunner#yieldOccasionally(double)}
     * to keep long-running work cooperative.
     * </p>
     *
     * @return {@code true} if the project or merged-well structures were
     *         modified, otherwise {@code false}.
     */
    public static boolean updateMergedWells() {
        boolean modified = false;
        String taskName = "M3WellDataUtil.updateMergedWells@" + System.currentTimeMillis();
        try {
            List<LasFileWell> lasWells = Project.getInstance().getIncludedLasWells();
            List<MergedWell> mergedWells = Project.getInstance().getMergedWells();

            // use our list of included well and target lists to merge wells
            int progress = 1 + mergedWells.size() + lasWells.size() + mergedWells.size();
            AppLog.reportProgress(taskName, progress);
            AppLog.reportProgressMessage(taskName, "t10_Prog_MergeWells_Initializing");
            TaskRunner.yieldOccasionally(1.0);

            // Copy the LasFileWell entries that are flagged as included
            List<LasFileWell> includedLasWells = new ArrayList<>();

            for (LasFileWell lasFileWell : lasWells) {
                if (lasFileWell.isInclude()) includedLasWells.add(lasFileWell);
            }
            AppLog.reportProgressValue(taskName, 1);
            TaskRunner.yieldOccasionally(1.0);

            int value = 1;
            AppLog.reportProgressMessage(taskName, "t10_Prog_MergeWells_CleaningLists");
            TaskRunner.yieldOccasionally(1.0);

            // Remove MergedWell samples that are excluded/filtered before testing for overlaps
            for (int i = 0; i < mergedWells.size(); i++) {
                MergedWell mergedWell = mergedWells.get(i);
                List<LasFileWell> mergedLasWells = mergedWell.getSamples();
                // Walks backward so that, if removeSample shrinks this list, the indexes not yet
                // visited still point to the same entries.
                for (int j = mergedLasWells.size() - 1; j >= 0; j--) {
                    LasFileWell well = mergedLasWells.get(j);
                    // A sample is dropped when its include flag is off, or when it is no longer
                    // among the project's included LAS wells.
                    if (!well.isInclude() || !lasWells.contains(well)) {
                        modified |= mergedWell.removeSample(well);
                    }
                }
                value++;
                AppLog.reportProgressValue(taskName, value);
                TaskRunner.yieldOccasionally(1.0);
            }

            // now create and maintain map of API to mergedWell
            int remaining = 4 + includedLasWells.size();
            AppLog.reportProgressMessage(taskName, "t10_Prog_MergeWells_UpdatingLists");
            TaskRunner.yieldOccasionally(1.0);

            Map<String, Collection<MergedWell>> apiWellMap = new HashMap<>();
            Set<MergedWell> unidentifiedMergedWells = new HashSet<>();

            for (MergedWell mergedWell : mergedWells) {
                boolean identified = false;

                // associate merged wells using all API types
                for (int j = 0; j < 8; j++) {
                    // for each API in the well header, associate the merged well
                    String api = mergedWell.getIdByType(j);
                    if (!MathUtil.isEmpty(api)) {
                        identified = true;
                        // Ids are keyed trimmed and upper-cased, so " abc " and "ABC" share one
                        // bucket. Lookups at 369, 437 and 464 must build the key the same way.
                        String key = api.trim().toUpperCase();
                        Collection<MergedWell> apiMergedWells = apiWellMap.computeIfAbsent(key, k -> new HashSet<>());
                        apiMergedWells.add(mergedWell);
                    }
                }
                if (!identified) {
                    unidentifiedMergedWells.add(mergedWell);
                }
            }

            // track which wells we have processed
            Set<MergedWell> wellSets = new HashSet<>();
            
            // Bounds the outer pass count as a guard on termination: each pass that finds the list
            // non-empty removes at least one well, by matching or by starting a new merged well,
            // so the list normally empties first. With 3 included wells, remaining starts at 7 and
            // the post-decrement test allows at most 8 passes.
            while (remaining-- >= 0 && !includedLasWells.isEmpty()) {
                
                boolean keepLooking = true;
                // Rescans the whole work list whenever a sample was added, because adding a sample
                // can give that merged well new ids, and those ids may now match wells that were
                // already skipped in this pass.
                while (keepLooking) {
                    // continue looking for wells that are the same, until there are no more
                    keepLooking = false;
                    
                    // check for remaining wells that can be slotted in the map
                    for (int i = includedLasWells.size()-1; i >= 0; i--) {
                        LasFileWell lasFileWell = includedLasWells.get(i);
                        
                        // if the well is no longer flagged as included, drop from the list
                        if (!lasFileWell.isInclude()) {
                            includedLasWells.remove(i);
                            continue;
                        }

                        boolean noGood = false;
                        MergedWell sameWell = null;
                        // Reset for each LAS well; it stops the same merged well from being tested
                        // twice when several of the well's ids point to it, and when it appears
                        // both in the map and in the unidentified set.
                        wellSets.clear();
                        
                        // check our search map for a reference to this well
                        for (int j = 0; j < 8 && !noGood; j++) {
                            // for each API in the well header, compare to API map
                            String api = lasFileWell.getIdByType(j);
    
                            if (MathUtil.isEmpty(api)) continue;
                            Collection<MergedWell> apiMergedWells = apiWellMap.get(api.trim().toUpperCase());
    
                            // we need to check through the list of wells with the same identifier                    
                            if (apiMergedWells == null || apiMergedWells.isEmpty()) continue;
                            
                            // continue looking through the list of wells looking for a match
                            for (MergedWell apiMergedWell : apiMergedWells) {
                                // make sure we dont check for the same well multiple times
                                if (wellSets.contains(apiMergedWell)) continue;
                                
                                // if the merged well already holds this sample, this well is done
                                if (apiMergedWell.containsSample(lasFileWell)) {
                                    // A well already held as a sample is dropped from the work
                                    // list right here. The break and the !noGood tests that follow
                                    // make sure it is not removed again or added anywhere else.
                                    noGood = true;
                                    // since we can't add this well to the mergedWell we should remove from our search now
                                    includedLasWells.remove(i);
                                    break;
                                }
                                
                                // if no merged well is found yet, check if the two samples are the same well
                                if (sameWell == null && apiMergedWell.isSameWell(lasFileWell)) {
                                    sameWell = apiMergedWell;
                                }
                                // track checked well objects    
                                wellSets.add(apiMergedWell);
                            }
                        }                        
                        // check through the merged wells without any identifier; these are not indexed by id
                        if (!noGood && !unidentifiedMergedWells.isEmpty()) {
                            // check to see if we can associate with the same well without an API or UWI to compare yet
                            for (MergedWell anyMergedWell : unidentifiedMergedWells) {
                                //make sure we haven't already checked this well
                                if (wellSets.contains(anyMergedWell)) continue;
                                
                                // if the merged well already holds this sample, this well is done
                                if (anyMergedWell.containsSample(lasFileWell)) {
                                    noGood = true;
                                    // since we can't add this well to the mergedWell we should remove from our search now
                                    includedLasWells.remove(i);
                                    break;
                                }
                                
                                // if no merged well is found yet, check if the two samples are the same well
                                if (sameWell == null && anyMergedWell.isSameWell(lasFileWell)) {
                                    sameWell = anyMergedWell;
                                }
                                // track checked well objects    
                                wellSets.add(anyMergedWell);
                            }
                        }
                        // if we don't find the well as a sample AND we found a merged well with the same well, go ahead and put the well into the list!
                        if (!noGood && sameWell != null) {
                            boolean added = sameWell.addSample(lasFileWell);
                            modified |= added;
                            keepLooking |= added;
                            // Update our list of included wells; need to remove this artifact and continue to iterate; another well may work too
                            if (added) {
                                // the well needs to be removed since we added it
                                includedLasWells.remove(i);
                                
                                // Update our search map with the new well name information
                                boolean found = false;
                                // Re-indexes the merged well under every id it now carries after
                                // taking the sample, so later wells can match through an id that
                                // only the new sample supplied.
                                for (int j = 0; j < 8; j++) {                        
                                    // for each API in the well header, associate the merged well
                                    String api = sameWell.getIdByType(j);
                                    
                                    if (MathUtil.isEmpty(api)) continue;
                                    // move this merged well collection into the main map since we have a new name
                                    found = true;
                                    apiWellMap.computeIfAbsent(api.trim().toUpperCase(), k -> new HashSet<>()).add(sameWell);
                                } 

                                // if we found a new API id, then remove from unidentified list
                                if (found) unidentifiedMergedWells.remove(sameWell);
                            }                            
                        }
                    }
                }                
                // starting a new MergedWell sample collection in our map
                if (!includedLasWells.isEmpty()) {
                    // pop a LasFileWell off our work list
                    LasFileWell lasFileWell = includedLasWells.remove(0);

                    // no existing merged well matched, so start a new one
                    MergedWell firstWell = new MergedWell(lasFileWell);
                    // add the well to the project object.
                    modified |= Project.getInstance().addMergedWell(firstWell);

                    // add to the search if we have one of the names we look for
                    boolean found = false;
                    for (int j = 0; j < 8; j++) {                        
                        // for each API in the well header, associate the merged well
                        String api = firstWell.getIdByType(j);
                        
                        if (MathUtil.isEmpty(api)) continue;
                        found = true;
                        apiWellMap.computeIfAbsent(api.trim().toUpperCase(), k -> new HashSet<>()).add(firstWell);
                    } 
                    
                    // if we could not find any alternate names, then the new merged well is unidentified
                    if (!found) {
                        unidentifiedMergedWells.add(firstWell);
                    }
                }
                value++;
                AppLog.reportProgressValue(taskName, value);
                TaskRunner.yieldOccasionally(1.0);
            }
            // there should be no more wells that we could possibly add to our collection without creating a new merged well
            
            // Progress value at 1 + MergedWells + LasFileWells
            value = 1 + mergedWells.size() + lasWells.size();
            AppLog.reportProgressValue(taskName, value);
            TaskRunner.yieldOccasionally(1.0);

            // Remove any empty merged wells and update headers for the remaining ones
            AppLog.reportProgressMessage(taskName, "t10_Prog_MergeWells_Pruning");
            TaskRunner.yieldOccasionally(1.0);
            // Walks backward because removeMergedWell may shrink the list being iterated.
            for (int i = mergedWells.size() - 1; i >= 0; i--) {
                MergedWell mergedWell = mergedWells.get(i);
                if (mergedWell.isEmpty()) {
                    // remove from the project object.
                    modified |= Project.getInstance().removeMergedWell(mergedWell);
                } else {
                    // update the header fields of the remaining merged well
                    mergedWell.updateHeaderFields();
                }
                value++;
                AppLog.reportProgressValue(taskName, value);
                TaskRunner.yieldOccasionally(1.0);
            }

            // report the task as finished
            AppLog.reportFinished(taskName);
            TaskRunner.yieldOccasionally(1.0);
        } catch (Exception ex) {
            AppLog.logException(";5GiKL%V}Xs!*T=rn*a)zP|QZ 3`#deGh", ex);
        } finally {
            AppLog.reportFinished(taskName);
        }
        return modified;
    } // end updateMergedWells

    /**
     * Refresh merged well samples, rebuilt curve data, metadata, and dependent
     * views for all merged wells.
     *
     * @param force currently unused
     * @param showWarning currently unused
     *
     * @return {@code true} when merged-well metadata or dependent views
     * changed
     */
    public static boolean updateWellsAndMarkers(boolean force, boolean showWarning) {
        boolean modified = false;
        try {
            // get the merged wells
            List<MergedWell> mergedWells = Project.getInstance().getMergedWells();

            if (mergedWells != null && !mergedWells.isEmpty()) {
                for (int i = 0; i < mergedWells.size(); i++) {
                    MergedWell mergedWell = mergedWells.get(i);
                    // Null entries in the merged-well list are skipped rather than failing the
                    // whole refresh.
                    if (mergedWell == null) continue;

                    // refresh samples, then rebuild curves, header fields and stats
                    modified |= mergedWell.syncCurves();
                    modified |= mergedWell.pruneCurves(true);
                    mergedWell.updateHeaderFields();
                    mergedWell.updateWellStats();
                    
                    // refresh the curves of the merged well
                    mergedWell.refreshCurves();
                }
            }
            // Project-level refresh runs after every merged well is rebuilt, and only then are the
            // merged-well and marker lists posted.
            modified |= Project.getInstance().refreshWells();
            InfoCoordinator.postWithPriority("302_Data_Merged_Wells", Project.getInstance().getMergedWells(), -1, false);
            InfoCoordinator.postWithPriority("306_Data_Markers", Project.getInstance().getMarkers(), -1, false);
        } catch (Exception ex) {
            AppLog.logException("gas6wxQ#J%@MV!i+;<&Z{H|&K^,N01r5", ex);
        }
        return modified;
    }

    /**
     * Apply imported curve-grouping mappings to the project's common curves.
     *
     * @param mappings import mapping text where keys are mnemonic groups and
     * values are member curve names
     * @param clean {@code true} to remove curve associations for any curve
     * not included in the mapping
     *
     * @return {@code true} when the project structure changed, otherwise
     * {@code false}
     */
    public static boolean applyCurveMappings(String mappings, boolean clean) {
        boolean modified = false;
        try {
            List<CommonCurve> cleanCurveList = null;
            // check if the mnemonic is in our mapping file (converted to CommonCurve objects key)
            if (!LasUtils.isEmpty(mappings)) {
                // Splits on runs of vertical whitespace, so blank lines and mixed line endings
                // produce no empty entries.
                String[] mappingList = mappings.trim().split("\\v+");

                // check to update or add curve to mnemonic mapping
                if (mappingList != null && mappingList.length > 0) {
                    for (int i = 0; i < mappingList.length; i++) {
                        String mapping = IniFile.trimOrDefault(mappingList[i], "");

                        // clear out commas to white space
                        mapping = mapping.replace(',', ' ').trim();

                        // expect a mnemonic equal some group of comma or space separated mnemonics
                        int index = mapping.indexOf('=');

                        // if we did not find an '=' then this is not a good mapping
                        if (index <= 0 || mapping.length() - 1 <= index) continue;

                        // we have a left and right side; extract left side key as the common curve id
                        String key = mapping.substring(0, index).trim().toUpperCase();

                        // right side is comma or space separated list of common curve children curves
                        String value = mapping.substring(index + 1).replace('=', ' ').trim().toUpperCase();

                        // if we have no key or value, it means we have a bad line
                        if (key.isEmpty() || value.isEmpty()) continue;
                        String[] valueList = value.split("\\s+");

                        // we need at least 1 value to map
                        if (valueList == null || valueList.length <= 0) continue;

                        // on the left, we have a curve, and on the right we have a list of names that map to the curve.
                        // get a reference to an existing or new commonCurve on the left-side
                        CommonCurve commonCurve = Project.getInstance().getCommonCurve(key, false);
                        if (commonCurve == null) {
                            commonCurve = Project.getInstance().getCommonCurve(key, true);
                            // Creating a missing group curve counts as a change even if no
                            // children change afterwards.
                            modified = true;
                        }
                        if (cleanCurveList == null) {
                            cleanCurveList = new ArrayList<>();
                        }
                        // if we are cleaning the lists in the mnemonics we have found, then build as we go.
                        cleanCurveList.add(commonCurve);

                        // remove child curves not listed in the mapping
                        if (clean) {
                            // remove all children not in our list of aliases            
                            List<CommonCurve> kids = commonCurve.getChildren();
                            if (kids != null) {
                                for (int j = kids.size() - 1; j >= 0; j--) {
                                    CommonCurve child = kids.get(j);

                                    // If the child curve exists in the list of aliases we will keep, otherwise remove the association
                                    if (LasUtils.indexOfIgnoreCase(valueList, child.getName()) < 0) {
                                        modified |= commonCurve.removeChild(child);
                                    }
                                }
                            }
                        }

                        // map the right-side values as children for the commonCurve
                        for (int j = 0; j < valueList.length; j++) {
                            CommonCurve curve = Project.getInstance().getCommonCurve(valueList[j], true);
                            modified |= commonCurve.addChild(curve);
                        }

                        // verify the children are in the listed order; otherwise re-add them in that order
                        boolean sameOrder = true;
                        // Listed children must sit at indexes 0 to n-1 in the listed order; any
                        // difference triggers the re-add below.
                        for (int n = 0; n < valueList.length; n++) {
                            CommonCurve curve = Project.getInstance().getCommonCurve(valueList[n], true);
                            if (n != commonCurve.indexOfChild(curve)) {
                                sameOrder = false;
                                break;
                            }
                        }
                        if (!sameOrder) {
                            // Each listed child is removed and added again, one after another in
                            // listed order, and the mapping counts as changed.
                            for (int n = 0; n < valueList.length; n++) {
                                CommonCurve curve = Project.getInstance().getCommonCurve(valueList[n], true);
                                commonCurve.removeChild(curve);
                                commonCurve.addChild(curve);
                            }
                            modified = true;
                        }
                    }
                }
            }
            // now we have a list of all the lefts sides of our mapping
            // let's remove any kids we find whose list was not referenced
            if (clean) {
                // check the list of mnemonics
                List<CommonCurve> commonCurves = Project.getInstance().getCommonCurves();

                // remove all children from curves left without a mnemonic mapping
                if (commonCurves != null) {
                    // With clean set, every common curve that is not a key in the input loses all
                    // its children. If the input has no valid lines at all, every common curve is
                    // cleared.
                    for (int i = 0; i < commonCurves.size(); i++) {
                        CommonCurve commonCurve = commonCurves.get(i);
                        if (cleanCurveList == null || !cleanCurveList.contains(commonCurve)) {
                            modified |= commonCurve.removeAllChildren();
                        }
                    }
                }
            }
            // update mapping to record if curves found
            modified |= Project.getInstance().cleanCommonCurves(false);
        } catch (Exception ex) {
            AppLog.logException("82DfHI\"SzUp}'Q:*0$uJoLy*j]5gAH1V;Aae", ex);
        }
        return modified;
    }

    /**
     * Normalize curve names in the project's common-curve model to the best
     * matching mnemonic alias.
     *
     * @return {@code true} when the project structure changed, otherwise
     * {@code false}
     */
    public static boolean normalizeCurveNames() {
        boolean modified = false;
        try {
            // check the list of mnemonics
            List<CommonCurve> commonCurves = Project.getInstance().getCommonCurves();
            if (commonCurves != null && !commonCurves.isEmpty()) {
                // update the list of mnemonics and update any aliases imported
                for (int i = 0; i < commonCurves.size(); i++) {
                    CommonCurve commonCurve = commonCurves.get(i);

                    // Attempt to replace curve name with a known mnemonic
                    // if we do not have a known mnemonic then we do not want to alias
                    String name = CurveUtils.findKnownMnemonic(commonCurve.getName());
                    // Curves with no known mnemonic are left as they are.
                    if (LasUtils.isEmpty(name)) continue;

                    // get a common curve object for the known mnemonic
                    CommonCurve newRoot = Project.getInstance().getCommonCurve(name, false);

                    // if it doesn't exist, lets add one to the list of known types
                    if (newRoot == null) {
                        newRoot = Project.getInstance().getCommonCurve(name, true);
                        modified = true;
                    }
                    // add the curve as a child of the known mnemonic
                    modified |= newRoot.addChild(commonCurve);
                }
            }
        } catch (Exception ex) {
            AppLog.logException("?9KmOP)Z\"\\w%.XA,z+|B.G0j?6mY9viAsM-Ol", ex);
        }
        return modified;
    }

}
