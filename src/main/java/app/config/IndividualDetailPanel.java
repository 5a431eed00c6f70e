/*
 * Shows one optimisation individual in two vertical Swing columns, rowDesc and others, which the
 * caller must place itself because the constructor never adds them to this panel. showIndividual
 * takes the individual, the run results, the optimisation, population statistics and the current
 * best. From these it updates the coefficient matrix, the value bar, the metric bars and the
 * labels. A null individual blanks the texts and sets the bars to NaN. colorFor maps each metric
 * onto a palette to pick the bar colours.
 */
package app.config;

import java.awt.Color;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.chart.MatrixPanel;
import app.coordinator.DisplayConstants;
import app.coordinator.ModulusKeys;
import app.curve.CoefficientModel;
import app.curve.CurveData;
import app.curve.M3Optimization;
import app.curve.RunResults;
import app.memory.MathUtil;
import app.model.ParameterBlock;

final class IndividualDetailPanel extends JPanel {

	private final MatrixPanel paramMatrix = new MatrixPanel();
	final JPanel rowDesc = new JPanel();
	final JPanel others = new JPanel();

	private final JLabel resultLabel = new JLabel(" ");
	private final JLabel seedLabel = new JLabel(" ");
	private final JLabel bestLabel = new JLabel("Best");
	/**
	 * Never given text here; showIndividual only shows or hides it together with distanceNote.
	 */
	private final JLabel distanceTitle = new JLabel();
	private final JLabel distanceNote = new JLabel();
	private final ValueBarComponent valuesBar = new ValueBarComponent();
	private final LabeledBarComponent fitnessBar = new LabeledBarComponent();
	private final LabeledBarComponent mseBar = new LabeledBarComponent();
	private final LabeledBarComponent penaltyBar = new LabeledBarComponent();
	private final LabeledBarComponent distanceBar = new LabeledBarComponent();

	IndividualDetailPanel() {
		// labels, mineral bars and coefficient grid of the individual
		rowDesc.setLayout(new BoxLayout(rowDesc, BoxLayout.PAGE_AXIS));
		rowDesc.add(resultLabel);
		rowDesc.add(seedLabel);
		rowDesc.add(bestLabel);
		rowDesc.add(valuesBar);
		rowDesc.add(paramMatrix);

		// fitness, error, penalty and distance bars
		others.setLayout(new BoxLayout(others, BoxLayout.PAGE_AXIS));
		others.add(fitnessBar);
		others.add(mseBar);
		others.add(penaltyBar);
		others.add(distanceTitle);
		others.add(distanceBar);
		others.add(distanceNote);
	}

	/**
	 * Pass maxDistanceToBest as the largest distance in the population, so that the distance bar
	 * and its colour share one scale.
	 */
	public final void showIndividual(final ParameterBlock param, final RunResults master, final M3Optimization opt, final PopulationStats stats, final ParameterBlock bestIndividual, final double maxDistanceToBest) {

		// Each input except stats may be null, so the matrix is fed nulls instead of failing.
		final double[] parameters = (param == null ? null : param.parameters);
		final CoefficientModel coefficientList = (opt == null ? null : opt.getCoefficientModel());
		final CurveData initialFunction = (master == null ? null : master.getInitialFor(opt));

		paramMatrix.setValues(parameters, 0, coefficientList);
		paramMatrix.setOverlayFunction(initialFunction);
		// The best individual's parameters serve as the matrix thresholds, so each cell can be
		// judged against the best.
		paramMatrix.setThresholds(bestIndividual == null ? null : bestIndividual.parameters);
		paramMatrix.setRowWeights(stats.meanValues);

		if (param != null) {
			// Here min is above max, which reverses the scale: 6.0 gives index 0, 5.5 gives the
			// middle, and 5.0 or below gives the last colour.
			fitnessBar.setBarColor(colorFor(param.scalars[0], 6.0, 5.0, IndividualListPanel.GREEN_TO_RED));
			mseBar.setBarColor(colorFor(param.scalars[1], 2.00, 20.0, IndividualListPanel.GREEN_TO_RED));
			penaltyBar.setBarColor(colorFor(param.scalars[2], 0.000100, 0.1000, IndividualListPanel.GREEN_TO_RED));
		}

		double[] values = null;
		Color[] colors = null;
		// Values and colours are set only as a pair, since the bar needs a colour per value;
		// otherwise both are null.
		if (param != null && coefficientList != null) {
			values = param.minerals;
			colors = coefficientList.getIncludedColors();
		}
		valuesBar.setColors(colors);
		valuesBar.setValues(values);

		if (param != null) {

			resultLabel.setText("Generation: " + param.count);
			seedLabel.setText("Individual: " + param.size);
			fitnessBar.setText("Fitness " + DisplayConstants.FIVE_DECIMAL_FORMAT.format(param.scalars[0]));
			fitnessBar.setValue(param.scalars[0]);
			mseBar.setText("Log Err " + DisplayConstants.FIVE_DECIMAL_FORMAT.format(param.scalars[1]));
			mseBar.setValue(param.scalars[1]);
			// The text shows scalars[2] times scalars[4], while the bar length uses scalars[2]
			// alone.
			penaltyBar.setText("Penalty " + DisplayConstants.FIVE_DECIMAL_FORMAT.format((param.scalars[2] * param.scalars[4])));
			penaltyBar.setValue(param.scalars[2]);

		} else {
			resultLabel.setText(" ");
			seedLabel.setText(" ");
			fitnessBar.setText(" ");
			fitnessBar.setValue(Double.NaN);
			mseBar.setText(" ");
			mseBar.setValue(Double.NaN);
			penaltyBar.setText(" ");
			penaltyBar.setValue(Double.NaN);
		}

		boolean hasDistanceInfo = false;
		boolean isBest = false;
		if (param != null && bestIndividual != null) {

			// The weight argument is fixed at 1, and stats supplies the population data the
			// distance uses.
			double distanceToBest = IndividualListPanel.distance(param, bestIndividual, 1, stats);

			distanceBar.setBarColor(colorFor(distanceToBest, 0.0, maxDistanceToBest, IndividualListPanel.BLUE_PURPLE));
			distanceBar.setText("Dist. From Best " + DisplayConstants.SIX_DECIMAL_EN.format(distanceToBest));
			distanceBar.setRange(0.0, maxDistanceToBest);
			distanceBar.setValue(distanceToBest);

			hasDistanceInfo = true;
			// The best individual itself has distance zero, so it falls under the tolerance and
			// shows the "Best" label.
			isBest = (distanceToBest < ModulusKeys.ULP_TOLERANCE);
		} else {
			distanceBar.setText(" ");
			distanceBar.setValue(Double.NaN);
		}

		bestLabel.setVisible(isBest);
		distanceTitle.setVisible(hasDistanceInfo);
		distanceNote.setVisible(hasDistanceInfo);
	}

	/**
	 * Returns cyan when the palette is null or empty, or when any of the three inputs is not
	 * finite. A one-colour palette always returns that colour.
	 */
	private static Color colorFor(double val, double min, double max, Color[] range) {

		Color color = Color.cyan;
		if (range != null && range.length > 0) {
			if (range.length == 1) {
				color = range[0];
			} else if (MathUtil.allFinite(val, min, max)) {
				// Example: with four colours, min 0 and max 10, a value of 7.5 gives floor(4 ×
				// 0.75) = 3, and 10 gives 4, which is clamped to 3. If min equals max, the NaN or
				// infinite quotient casts to 0 or Integer.MAX_VALUE, and the clamps keep the index
				// in range.
				int idx = (int) Math.floor(range.length * ((val - min) / (max - min)));
				idx = Math.max(0, idx);
				idx = Math.min(idx, range.length - 1);
				color = range[idx];
			}
		}
		return color;
	}
}
