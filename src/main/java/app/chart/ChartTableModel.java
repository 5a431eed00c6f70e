/*
 * Wraps a table model for a curve panel; onHidden calls stopEditingSafely.
 */
package app.chart;

import app.icon.DeferredEditTable;

import javax.swing.table.TableModel;

final class ChartTableModel extends 
	DeferredEditTable
{

	private SingleCurvePanel owner = null;

	public ChartTableModel(SingleCurvePanel owner , TableModel model)
	{
		super(model);
		this.owner = owner;
	}

	@Override
	public final void onHidden() { this.stopEditingSafely(); } 

}
