/*
 * Holds summary figures for a population: block sizes, fitness range, a threshold, per-dimension
 * arrays and the best parameter block.
 */
package app.config;

import app.model.ParameterBlock;

final class PopulationStats {

	PopulationStats() {

	}

	public int blockCount = -1;
	public int valuesPerBlock = -1;
	public int totalDimensions = -1;
	/**
	 * The infinities let the first real fitness replace both bounds in a min/max comparison.
	 */
	public double minFitness = Double.POSITIVE_INFINITY;
	public double maxFitness = Double.NEGATIVE_INFINITY;
	public double threshold = Double.NaN;
	public double[] meanValues = null;
	public double[] inverseScales = null;
	public double[] tiledMeans = null;
	private double[] spareValues = null;
	private double[] spareWeights = null;
	public ParameterBlock best = null;
}
