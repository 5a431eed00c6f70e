/*
 * Lists the optimizations of a run and fills six detail cards with representative members of the
 * selected one's cached population. Coordinator messages drive it: run prepared or project ready
 * resets the result set, the selection and the cached stats; run finished fills the list and
 * refreshes; a selection from elsewhere moves the list. updateSelection builds PopulationStats
 * once per optimization, splits the population into fitness tiers, thins near-duplicates and
 * greedily picks members far from those already chosen. It then updates the cards on the event
 * thread.
 */
package app.config;

import com.cynolia.math.MwHistogram;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.DoubleSummaryStatistics;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import app.coordinator.InfoCoordinator;
import app.coordinator.MessageBuilder;
import app.coordinator.PairCallback;
import app.cuda.TaskChain;
import app.curve.M3Optimization;
import app.curve.RunResults;
import app.curve2.AppLog;
import app.model.ParameterBlock;
import app.model.ScanSettings;

public final class IndividualListPanel extends BasePanel implements PairCallback, ListSelectionListener {

	/**
	 * Index 0 is green and index 6 red; colorFor maps its min argument to index 0, so callers
	 * choose which end reads green.
	 */
	static final Color[] GREEN_TO_RED = new Color[] { //
			Color.getHSBColor(0.330f, 0.50f, 0.90f), //
			Color.getHSBColor(0.275f, 0.45f, 0.90f), //
			Color.getHSBColor(0.220f, 0.40f, 0.90f), //
			Color.getHSBColor(0.165f, 0.35f, 0.90f), //
			Color.getHSBColor(0.110f, 0.30f, 0.90f), //
			Color.getHSBColor(0.055f, 0.25f, 0.90f), //
			Color.getHSBColor(0.000f, 0.20f, 0.90f) };
	static final Color[] BLUE_PURPLE = new Color[] { //
			Color.getHSBColor(0.65f, 0.20f, 0.90f), //
			Color.getHSBColor(0.68f, 0.20f, 0.90f), //
			Color.getHSBColor(0.71f, 0.20f, 0.90f), //
			Color.getHSBColor(0.74f, 0.20f, 0.90f), //
			Color.getHSBColor(0.77f, 0.20f, 0.90f), //
			Color.getHSBColor(0.80f, 0.20f, 0.90f), //
			Color.getHSBColor(0.83f, 0.20f, 0.90f) };

	private volatile RunResults resultSet;
	private volatile M3Optimization selected;
	private volatile boolean runFinished;
	/**
	 * Rebuilding is skipped while the cached list is the same object with the same size, so an
	 * in-place edit that keeps the size is not redrawn.
	 */
	private volatile int lastListSize;
	private volatile List lastList;

	/**
	 * Built the first time an optimization is shown and kept until a run-prepared or project-ready
	 * message clears the map.
	 */
	@SuppressWarnings("MapReplaceableByEnumMap")
	private final Map<M3Optimization, PopulationStats> listStats;

	/**
	 * Acts only when the selected optimization has settings and a non-empty cached list that
	 * differs from the last one drawn. It picks up to six members and hands them to the cards.
	 */
	private void updateSelection() {

		try {
			if (selected != null) {

				ScanSettings scanSettings = (resultSet == null ? null : resultSet.getOptimizationInfo(selected));
				List<ParameterBlock> selectedList = (resultSet == null ? null : resultSet.getCachedList(selected, false));

				if (scanSettings != null && selectedList != null && !selectedList.isEmpty()) {

					if (selectedList != lastList || selectedList.size() != lastListSize) {

						// best stays null when the scan vector is null or empty, which leads to an
						// empty card list.
						PopulationStats stats = listStats.computeIfAbsent(selected, (s) -> buildStats(selectedList, scanSettings.vector));

						List<ParameterBlock> listToUse;
						if (stats != null && stats.best != null && selectedList != null && !selectedList.isEmpty()) {

							List<ParameterBlock> filtered = new ArrayList<>();

							List<ParameterBlock> thirdArr, fourthArr, fifthArr, sixthArr;
							MwHistogram hist = new MwHistogram(1000).expand(2.0, 3.0);
							selectedList.stream().mapToDouble((p) -> {
								return p.scalars[0];
							}).forEach(hist);

							double P5 = hist.getPercentile(5.0);
							double maxFitness = hist.getMaximum();
							double deltaThreshold = 0.011;
							// Floor of the third tier is the lower of 0.011 below the best fitness
							// and the 5th percentile: best 5.20 and P5 5.15 give min(5.189, 5.15)
							// = 5.15.
							double minList = Math.min(maxFitness - deltaThreshold, P5);

							thirdArr = selectedList.stream().filter((q) -> q.scalars[0] >= minList).collect(Collectors.toList());
							// Above 500 members the list is sorted fittest first. Each member in
							// turn drops every later member within 0.01 of it in both parameter
							// and mineral distance, so the fitter of two near-duplicates stays.
							// Passes stop once 500 or fewer remain.
							if (thirdArr.size() > 500) {

								Collections.sort(thirdArr, Comparator.comparingDouble((ParameterBlock q) -> q.scalars[0]).reversed());
								Collection<ParameterBlock> arrToDelete = null;
								for (int a = 0; a < thirdArr.size() - 1 && 500 < thirdArr.size(); a++) {

									ParameterBlock ma = thirdArr.get(a);

									if (arrToDelete != null) {
										arrToDelete.clear();
									}

									for (int b = a + 1; b < thirdArr.size(); b++) {
										ParameterBlock mb = thirdArr.get(b);
										double ma_mb_params = distance(ma, mb, 1, stats);
										double ma_mb_outputs = distance(ma, mb, 2, stats);
										if (ma_mb_params <= 0.01 && ma_mb_outputs <= 0.01) {
											if (arrToDelete == null) {
												arrToDelete = new HashSet<>();
											}
											arrToDelete.add(mb);
										}
									}

									if (arrToDelete != null && !arrToDelete.isEmpty()) {
										thirdArr.removeAll(arrToDelete);
									}
								}
							}

							double minThreshold2 = Math.min(maxFitness - 0.010 - 0.001, hist.getPercentile(P5));
							fourthArr = thirdArr.stream().filter((q) -> q.scalars[0] >= minThreshold2).collect(Collectors.toList());

							// The fifth tier keeps members within 0.010 of the best fitness, and
							// the sixth keeps those within 0.005.
							double minThreshold2_5 = maxFitness - 0.010;
							fifthArr = fourthArr.stream().filter((q) -> q.scalars[0] >= minThreshold2_5).collect(Collectors.toList());

							double minThreshold3 = maxFitness - 0.005;
							sixthArr = fifthArr.stream().filter((q) -> q.scalars[0] >= minThreshold3).collect(Collectors.toList());
							ParameterBlock maxBlock = sixthArr.stream() //
									.max(Comparator.comparingDouble((q) -> q.scalars[0])) //
									.orElse(null);

							// After these removals the tiers are disjoint: sixth within 0.005,
							// fifth between 0.005 and 0.010, fourth the rest. maxBlock leaves
							// sixthArr last, so the earlier removeAll calls also take it out of
							// fifthArr and fourthArr; removing it first would leave it there as a
							// candidate.
							if (sixthArr != null && !sixthArr.isEmpty()) {
								if (fifthArr != null) {
									fifthArr.removeAll(sixthArr);
								}
								if (fourthArr != null) {
									fourthArr.removeAll(sixthArr);
								}
								sixthArr.remove(maxBlock);
							}
							if (fifthArr != null && !fifthArr.isEmpty() && fourthArr != null) {
								fourthArr.removeAll(fifthArr);
							}

							filtered.add(maxBlock);

							// Tiers are tried from the tightest band outward. Each comparator
							// scores a candidate by its smallest distance to the picked set,
							// recomputed on every call, so the maximum is the candidate farthest
							// from all picks. The measures are parameter, relative mineral and
							// then absolute mineral distance.
							List<List<ParameterBlock>> l = Arrays.asList(sixthArr, fifthArr, fourthArr);
							List<Comparator<ParameterBlock>> cmp = Arrays.asList( //
									Comparator.<ParameterBlock> comparingDouble((p) -> minDistanceToSet(p, filtered, 1, stats)), // 0.5
									Comparator.<ParameterBlock> comparingDouble((p) -> minDistanceToSet(p, filtered, 3, stats)), // 0.01
									Comparator.<ParameterBlock> comparingDouble((p) -> minDistanceToSet(p, filtered, 2, stats)) // 20.0
							);

							// Four rounds, each visiting all three tiers; rounds 0 and 1 use
							// comparators 0 and 1, and rounds 2 and 3 add comparator 2. baseScale
							// = 2.5 × 0.4^4 = 0.064, so cmp_scale is {7.8125, 0.15625, 312.5}.
							final int verticalIter = 4;
							final int l_iterations[] = { verticalIter - 2, verticalIter - 2, verticalIter - 2, verticalIter - 2 };
							final int cmp_iterations[] = { verticalIter - 3, verticalIter - 3, verticalIter - 2, verticalIter - 2 };
							final double distanceScale = 0.4;
							final double baseScale = 2.5 * Math.pow(distanceScale, verticalIter);
							final double cmp_scale[] = { 0.500 / baseScale, 0.010 / baseScale, 20.0 / baseScale };

							// currentScale runs 1.0, 0.4, 0.16, 0.064 over the rounds, so the
							// parameter threshold falls from 7.8125 to 0.5. The last round uses
							// 0.5, 0.01 and 20.0, as noted beside the comparators.
							double currentScale = 2.5;
							for (int a = 0; a < verticalIter && filtered.size() < displays.length; a++) {

								currentScale *= distanceScale;

								for (int l_idx = 0; l_idx <= l_iterations[a] && filtered.size() < displays.length; l_idx++) {

									List<ParameterBlock> currentList = l.get(l_idx);
									if (currentList != null && !currentList.isEmpty()) {

										for (int cmp_idx = 0; cmp_idx <= cmp_iterations[a] && filtered.size() < displays.length; cmp_idx++) {

											Comparator<ParameterBlock> currentComparator = cmp.get(cmp_idx);
											double currentThreshold = currentScale * cmp_scale[cmp_idx];
											// Maps the slot to its distance index (0→1, 1→3, 2→2),
											// so the threshold uses the measure the candidate was
											// ranked by.
											int comparatorIndex = (cmp_idx == 0 ? 1 : (cmp_idx == 1 ? 3 : 2));

											ParameterBlock nm = currentList.stream().max(currentComparator).orElse(null);
											// Picked members stay in their tier lists and can come
											// back as the maximum; contains skips them.
											if (nm != null && !filtered.contains(nm)) {

												double distanceToBest = minDistanceToSet(nm, filtered, comparatorIndex, stats);
												double distanceFitness = minDistanceToSet(nm, filtered, 1, stats);

												// A candidate too close in this round can still be
												// accepted in a later round with a smaller
												// threshold.
												if (distanceToBest > currentThreshold) {
													filtered.add(nm);
												}
											}
										}
									}
								}
							}

							listToUse = filtered;
						} else {
							listToUse = Collections.emptyList();
						}

						if (listToUse.size() > 1) {
							Collections.sort(listToUse, Comparator.comparingDouble((ParameterBlock p) -> p.scalars[0]).reversed());
						}

						// The shown member farthest from the best sets the distance bars' full
						// length, so its bar fills the card.
						double maxDistanceToBest = 0.0;
						for (ParameterBlock p : listToUse) {
							maxDistanceToBest = Math.max(maxDistanceToBest, distance(p, stats.best, 1, stats));
						}
						final double finalMaxDistanceToBest = maxDistanceToBest;

						// Card changes run on the event thread. Cards past the end of listToUse
						// get a null member and go blank.
						SwingUtilities.invokeLater(() -> {

							for (int a = 0; a < displays.length; a++) {
								if (a < listToUse.size()) {
									displays[a].showIndividual(listToUse.get(a), resultSet, selected, stats, stats.best, finalMaxDistanceToBest);
								} else {
									displays[a].showIndividual(null, null, null, stats, stats.best, finalMaxDistanceToBest);
								}
								displays[a].revalidate();
							}

							revalidate();
						});

						// Set after the update is posted. If a ConcurrentModificationException
						// interrupts earlier, these stay unchanged and the next call retries.
						lastList = selectedList;
						lastListSize = lastList.size();
					}
				}
			}
		} catch (ConcurrentModificationException err) {
			err.printStackTrace();
		}
	}

	/**
	 * One pass finds the best member, the fitness range, the largest mineral and parameter lengths
	 * and a fitness histogram. From these come the 10th-percentile threshold, the mean mineral
	 * values, the block layout and the per-parameter scales that distance uses. A null or empty
	 * list or vector yields an empty PopulationStats.
	 */
	private static PopulationStats buildStats(List<ParameterBlock> paramList, double[] valueArray) {

		PopulationStats stats = new PopulationStats();

		if (paramList != null && !paramList.isEmpty() && valueArray != null && valueArray.length > 0) {

			try {
				// The list is read-locked for the scan and unlocked in finally; an
				// UncheckedIOException from either call is ignored.
				if (paramList instanceof com.cynolia.data.LockedList) {
					try {
						((com.cynolia.data.LockedList) paramList).lockRead();
					} catch (UncheckedIOException err) {

					}
				}

				MwHistogram hist = new MwHistogram(1000).expand(2.0, 3.0);
				int maxMineralValues = 0;
				int maxParameters = 0;
				for (ParameterBlock p : paramList) {

					if (stats.best == null || stats.best.scalars[0] < p.scalars[0]) {
						stats.best = p;
					}

					stats.minFitness = Math.min(stats.minFitness, p.scalars[0]);
					stats.maxFitness = Math.max(stats.maxFitness, p.scalars[0]);

					maxMineralValues = Math.max(maxMineralValues, p.minerals.length);
					maxParameters = Math.max(maxParameters, p.parameters.length);

					hist.accept(p.scalars[0]);
				}

				stats.threshold = hist.getPercentile(10.0);

				stats.valuesPerBlock = maxMineralValues;
				// There is one block of valuesPerBlock parameters per vector entry: 12 parameters,
				// 4 minerals and a vector of length 5 give blockCount min(5, 3) = 3 and
				// totalDimensions 12.
				stats.blockCount = Math.min(valueArray.length, maxParameters / maxMineralValues);
				stats.totalDimensions = stats.blockCount * stats.valuesPerBlock;

				stats.meanValues = new double[maxMineralValues];
				double sum = 0.0;
				for (int a = 0; a < stats.meanValues.length; a++) {
					stats.meanValues[a] = 0.0;
				}
				for (ParameterBlock p : paramList) {
					if (p.scalars[0] >= stats.threshold) {
						sum += 1.0;
						for (int a = 0; a < stats.meanValues.length; a++) {
							stats.meanValues[a] += p.minerals[a];
						}
					}
				}
				// sum counts members, so below 0.90 none reached the threshold and the means fall
				// back to the whole population.
				if (sum < 0.90) {
					for (ParameterBlock p : paramList) {
						sum += 1.0;
						for (int a = 0; a < stats.meanValues.length; a++) {
							stats.meanValues[a] += p.minerals[a];
						}
					}
				}
				for (int a = 0; a < stats.meanValues.length; a++) {
					stats.meanValues[a] /= Math.max(1.0, sum);
				}

				stats.tiledMeans = new double[maxParameters];
				for (int a = 0; a < stats.tiledMeans.length; a++) {
					// Repeats the means across the parameters: with 4 minerals, parameter 6 takes
					// meanValues[2].
					int b = a % maxMineralValues;
					stats.tiledMeans[a] = stats.meanValues[b];
				}

				stats.inverseScales = new double[maxParameters];
				for (int a = 0; a < stats.inverseScales.length; a++) {
					// alpha is the block: parameter 6 with 4 minerals is in block 1 and is scaled
					// by 1/valueArray[1]. A scale under 1e-8 or a block past the vector gives 0,
					// which drops that parameter from distance index 1.
					int alpha = a / maxMineralValues;
					if (alpha >= valueArray.length || valueArray[alpha] < 0.00000001) {
						stats.inverseScales[a] = 0.0;
					} else {
						stats.inverseScales[a] = 1.0 / valueArray[alpha];
					}
				}

			} finally {
				if (paramList instanceof com.cynolia.data.LockedList) {
					try {
						((com.cynolia.data.LockedList) paramList).unlockRead();
					} catch (UncheckedIOException err) {

					}
				}
			}
		}

		return stats;
	}

	/**
	 * An empty collection gives positive infinity from DoubleSummaryStatistics.
	 */
	private static double minDistanceToSet(final ParameterBlock nextCandidate, final Collection filtered, final int index, final PopulationStats stats) {
		DoubleSummaryStatistics summary = (DoubleSummaryStatistics) filtered.stream().mapToDouble((q) -> distance(nextCandidate, (ParameterBlock) q, index, stats)).summaryStatistics();
		return summary.getMin();
	}

	/**
	 * Returns NaN if either member or stats is null. Index 2 is Euclidean distance over the first
	 * valuesPerBlock mineral values. Index 3 weights each squared difference by 1 + 1/m², where m
	 * is the larger of the two values floored at 0.010: 0.02 against 0.01 adds 0.0001 × 2501 =
	 * 0.2501, so gaps among small values weigh heavily. Any other index is parameter distance over
	 * totalDimensions, with each difference multiplied by its inverse scale and tiled mean.
	 */
	static double distance(final ParameterBlock a, final ParameterBlock b, final int index, final PopulationStats stats) {
		double here = Double.NaN;

		if (a != null && b != null && stats != null) {

			if (index == 2 || index == 3) {
				if (index == 2) {
					double sum = 0.0;
					for (int q = 0; q < stats.valuesPerBlock; q++) {
						double value = Math.abs(a.minerals[q] - b.minerals[q]);
						sum += value * value;
					}
					here = Math.sqrt(sum);
				} else {
					double sum = 0.0;
					for (int q = 0; q < stats.valuesPerBlock; q++) {
						double mean = Math.max(Math.max(a.minerals[q], b.minerals[q]), 0.010);
						double value = Math.abs(a.minerals[q] - b.minerals[q]);
						sum += (value * value) * (1.0 + 1.0 / (mean * mean));
					}
					here = Math.sqrt(sum);
				}

			} else {

				double sum = 0.0d;
				for (int b_idx = 0; b_idx < stats.totalDimensions; b_idx++) {

					double value = Math.abs(a.parameters[b_idx] - b.parameters[b_idx]);

					value *= stats.inverseScales[b_idx];
					value *= stats.tiledMeans[b_idx];

					sum += value * value;
				}

				here = Math.sqrt(sum);
			}
		}

		return here;
	}

	private final IndividualDetailPanel[] displays;
	private final JList<M3Optimization> individualList;
	private final JLabel individualListTitle;

	/**
	 * Registration comes last, after every field is assigned, because accept and the tasks it
	 * posts use listStats, individualList and displays.
	 */
	public IndividualListPanel() {
		super();

		displays = new IndividualDetailPanel[6];
		listStats = new HashMap<>();

		for (int a = 0; a < displays.length; a++) {
			displays[a] = new IndividualDetailPanel();
		}

		individualList = new JList<>(new M3Optimization[0]);
		individualList.getSelectionModel().setSelectionInterval(0, 0);
		individualList.addListSelectionListener(this);
		individualList.setPreferredSize(new Dimension(85, 0));

		JScrollPane singleInds = new JScrollPane(individualList);
		singleInds.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.darkGray));

		individualListTitle = new JLabel("Optimizations");
		individualListTitle.setOpaque(true);
		individualListTitle.setBackground(app.coordinator.DisplayConstants.BLUE_TINT);

		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BorderLayout());
		leftPanel.setPreferredSize(new Dimension(97, 0));
		leftPanel.add(individualListTitle, BorderLayout.NORTH);
		leftPanel.add(singleInds, BorderLayout.CENTER);

		setLayout(new BorderLayout());
		add(leftPanel, BorderLayout.WEST);

		JPanel indPanel = new JPanel();
		// BoxLayout for vertical stacking
		indPanel.setLayout(new BoxLayout(indPanel, BoxLayout.PAGE_AXIS));

		for (int a = 0; a < displays.length; a++) {

			JPanel panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));

			panel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.darkGray));

			JComponent mainInfoPanel = displays[a].rowDesc;

			JPanel panel2 = new JPanel();
			panel2.setLayout(new BoxLayout(panel2, BoxLayout.LINE_AXIS));
			panel2.add(mainInfoPanel);
			panel2.add(displays[a].others);

			panel.add(panel2);
			panel.add(Box.createVerticalGlue());

			indPanel.add(panel);
		}

		JScrollPane indScroll = new JScrollPane(indPanel);
		indScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		add(indScroll, BorderLayout.CENTER);

		InfoCoordinator.register("325_Data_Run_Prepared", this);
		InfoCoordinator.register("329_Data_Run_Finished", this);
		InfoCoordinator.register("506_Select_Result_Optimization", this);
		InfoCoordinator.register("999_Project_Ready", this);
	}

	/**
	 * The title is opaque only when the optimization has a color. A new pick is stored, announced
	 * synchronously and drawn. The echo that reaches accept is ignored, because that branch acts
	 * only on an M3Optimization body unequal to selected, and selected is already updated.
	 */
	@Override
	public final void valueChanged(ListSelectionEvent e) {

		try {
			M3Optimization sel = individualList.getSelectedValue();
			int selectedIndex = individualList.getSelectedIndex();

			if (sel != null) {

				individualListTitle.setOpaque(sel.getColor() != null);
				individualListTitle.setBackground(sel.getColor());
				individualListTitle.setText(sel.getName());
				individualListTitle.setHorizontalAlignment(SwingConstants.CENTER);

				if (!sel.equals(selected)) {

					selected = sel;

					MessageBuilder.of("506_Select_Result_Optimization", selected).setBody(this).setRetries(0).setSync(true).send();
					updateSelection();
				}
			}

		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * super.accept runs first for every key. Run prepared or project ready takes a RunResults body
	 * or null as the result set and resets the selection, the finished flag and the stats cache. A
	 * selection from elsewhere is stored and, once the run has finished, mirrored in the list;
	 * until then, the run-finished tasks apply it.
	 */
	@Override
	public final void accept(Object key, Object body) {

		super.accept(key, body);

		try {

			if ("325_Data_Run_Prepared".equals(key) || "999_Project_Ready".equals(key)) {

				if (body == null || body instanceof RunResults) {
					resultSet = (RunResults) body;
				} else {
					resultSet = null;
				}
				runFinished = false;
				selected = null;
				listStats.clear();
			} else if ("506_Select_Result_Optimization".equals(key)) {

				if (body instanceof M3Optimization && !body.equals(selected)) {
					selected = (M3Optimization) body;
					if (runFinished) {
						SwingUtilities.invokeLater(new TaskChain( //
								() -> individualList.setSelectedValue(selected, true), //
								this::updateSelection //
						));
					}
				}
			} else if ("329_Data_Run_Finished".equals(key)) {

				runFinished = true;
				// Fills the list, restores the stored selection and redraws on the event thread; a
				// missing or empty result set leaves the list empty.
				SwingUtilities.invokeLater(new TaskChain( //
						() -> {
							Object vec = (resultSet == null ? Collections.emptyList() : resultSet);
							if (resultSet == null || resultSet.countOptimizations() <= 0) {
								individualList.setListData(new M3Optimization[0]);
							} else {
								individualList.setListData((M3Optimization[]) resultSet.getOptimizations().toArray(new M3Optimization[0]));
							}
						}, //
						() -> individualList.setSelectedValue(selected, true), //
						this::updateSelection //
				));
			}

		} catch (Exception err) {

			AppLog.logException("M3_5_7_PopRepIndivsPanel.coordinateInfo", err, key);
		}
	}
}
