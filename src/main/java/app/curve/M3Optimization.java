/*
 * A named configuration holding layout cells, an optional coefficient model, a colour, two
 * static-property flags and an optional well filter list, which it reads from and writes to XML
 * records. Layout cells live in a list created on first add that never holds two equal cells;
 * re-adding an equal cell only copies its include flag. readFrom fills the flags, cells and
 * colour, isValid later resolves the coefficient model reference from sourceRecord, and writeTo
 * emits the same element names back. Ordering compares sorted layout cells before falling back to
 * the inherited name comparison.
 */
package app.curve;

import app.curve2.LasUtils;
import app.ini.IniFile;
import app.model.LayoutCell;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import markup.parse.XmlNode;

public final class M3Optimization extends NamedObject
{
	/**
	 * Assigned directly or resolved in isValid; while null, writeTo emits a reference node only if
	 * LasUtils.toReferenceNode returns one for null.
	 */
	private CoefficientModel	coefficientModel	= null;

	/**
	 * Stays null until the first non-null add; null and empty both report a count of zero.
	 */
	private List				layoutCells			= null;

	private Color				color				= null;
	/**
	 * These defaults match the ones readFrom uses when the flag elements are absent.
	 */
	private boolean				useRhob				= false;
	private boolean				useDt				= true;

	/**
	 * Null or empty means matchesFilters accepts every non-null well.
	 */
	private List				filters				= null;

	public M3Optimization(String name)
	{
		setName(name);
	}

	public final CoefficientModel getCoefficientModel()
	{
		return coefficientModel;
	}

	public final boolean setCoefficientModel(CoefficientModel coefficientModel)
	{
		// Compares by identity, so a distinct but equal model still reports a change.
		boolean retValue = coefficientModel != this.coefficientModel;
		this.coefficientModel = coefficientModel;
		return retValue;
	}

	public final boolean containsLayoutCell(LayoutCell layoutCell)
	{
		if (this.layoutCells == null || layoutCell == null) { return false; }

		return this.layoutCells.contains(layoutCell);
	}

	public final int getLayoutCellCount()
	{
		return this.layoutCells == null ? 0 : this.layoutCells.size();
	}

	public final List getLayoutCells()
	{
		return layoutCells;
	}

	public final boolean addLayoutCell(LayoutCell layoutCell)
	{
		boolean retValue = false;

		if (layoutCell == null) { return retValue; }
		if (this.layoutCells == null)
		{
			this.layoutCells = Collections.synchronizedList(new ArrayList());
		}

		if (!this.layoutCells.contains(layoutCell))
		{
			this.layoutCells.add(layoutCell);
			retValue = true;
		}
		else
		{
			// The contains check guarantees findLayoutCell returns the stored equal element; only
			// its include flag is updated, and the incoming cell's other fields are discarded.
			LayoutCell inMemory = findLayoutCell(layoutCell);
			if (inMemory.include != layoutCell.include)
			{
				inMemory.include = layoutCell.include;
				retValue = true;
			}
		}

		return retValue;
	}

	public final boolean removeLayoutCell(LayoutCell layoutCell)
	{
		boolean retValue = false;

		if (layoutCell == null || this.layoutCells == null || this.layoutCells.isEmpty())
			return retValue;

		if (this.layoutCells.contains(layoutCell))
		{
			this.layoutCells.remove(layoutCell);
			retValue = true;
		}

		return retValue;
	}

	/**
	 * Reorders the list in place using LayoutCell's natural ordering, so compareWith changes the
	 * stored order of both lists it compares.
	 */
	private void sortLayoutCells()
	{
		if (this.layoutCells != null && this.layoutCells.size() > 1)
		{
			Collections.sort(this.layoutCells);
		}
	}

	/**
	 * Appends the shallow and deep markers of each included cell whose interval is included and
	 * complete, skipping markers already present; a null input with no qualifying cell comes back
	 * as null.
	 */
	public final List collectReferencedItems(List list)
	{
		if (this.layoutCells != null && this.layoutCells.size() > 0)
		{
			for (Iterator iter = this.layoutCells.iterator(); iter.hasNext();)
			{
				LayoutCell cell;
				if ((cell = (LayoutCell) iter.next()).include)
				{
					if (cell.interval != null && cell.interval.included
							&& cell.interval.isComplete())
					{
						if (list == null) list = new ArrayList();
						if (!list.contains(cell.interval.shallowMarker))
						{
							list.add(cell.interval.shallowMarker);
						}
						if (!list.contains(cell.interval.deepMarker))
						{
							list.add(cell.interval.deepMarker);
						}
					}
				}
			}
		}

		return list;
	}

	/**
	 * Returns this so several wells can be chained; null and duplicate wells are ignored.
	 */
	public final M3Optimization addFilter(MergedWell mergedWell)
	{
		if (mergedWell != null)
		{
			if (this.filters == null) this.filters = new ArrayList();
			if (!this.filters.contains(mergedWell))
			{
				this.filters.add(mergedWell);
			}
		}
		
		return this;
	}

	/**
	 * With filters holding wells A and B, well C fails, while with no filters C passes; a null
	 * well always fails.
	 */
	public final boolean matchesFilters(MergedWell mergedWell)
	{
		boolean retValue = false;

		if (mergedWell == null) return retValue;

		if (this.filters == null || this.filters.isEmpty())
		{
			retValue = true;
		}
		else
		{
			retValue = this.filters.contains(mergedWell);
		}

		return retValue;
	}

	private LayoutCell findLayoutCell(LayoutCell layoutCell)
	{
		if (layoutCell == null || this.layoutCells == null) return null;
		LayoutCell inMemory = null;

		// indexOf uses equals, so this yields the first stored element equal to the argument.
		int idx = this.layoutCells.indexOf(layoutCell);
		if (idx >= 0 && idx < this.layoutCells.size())
		{
			inMemory = (LayoutCell) this.layoutCells.get(idx);
		}

		return inMemory;
	}

	public final Color getColor()
	{
		return this.color;
	}

	/**
	 * A null colour leaves the current one unchanged and returns false; otherwise returns true
	 * only when the new colour differs by equals.
	 */
	public final boolean setColor(Color color)
	{
		boolean retValue = false;

		if (color != null)
		{
			retValue = !color.equals(this.color);
			this.color = color;
		}

		return retValue;
	}

	public final boolean isUseRhob()
	{
		return this.useRhob;
	}

	public final boolean isUseDt()
	{
		return this.useDt;
	}

	public final void setUseRhob(boolean useRhob)
	{
		this.useRhob = useRhob;
	}

	public final void setUseDt(boolean useDt)
	{
		this.useDt = useDt;
	}

	public final String toString()
	{
		return getName();
	}

	/**
	 * A null argument sorts after this. Between two optimizations, one with cells sorts before one
	 * without; otherwise cells are compared pairwise after sorting, up to the shorter count. For
	 * example, cells [a, b] against [a, b, c] tie, because the extra cell is not counted, and the
	 * name comparison then decides.
	 */
	public final int compareWith(NamedObject namedObject)
	{
		if (namedObject == null) { return -1; }
		if (this == namedObject) { return 0; }
		int cmp = 0;
		if (namedObject instanceof M3Optimization)
		{
			M3Optimization anotherOptimization = (M3Optimization) namedObject;
			if (getLayoutCellCount() > 0 || anotherOptimization.getLayoutCellCount() > 0)
			{
				boolean thisEmpty = getLayoutCellCount() == 0;
				boolean hisEmpty = anotherOptimization.getLayoutCellCount() == 0;
				if (thisEmpty)
				{
					cmp = 1;
				}
				else if (hisEmpty)
				{
					cmp = -1;
				}
				else
				{
					sortLayoutCells();
					anotherOptimization.sortLayoutCells();
					int minLength = Math.min(getLayoutCellCount(),
							anotherOptimization.getLayoutCellCount());
					for (int i = 0; i < minLength && cmp == 0; i++)
					{
						LayoutCell lc1 = (LayoutCell) this.layoutCells.get(i);
						LayoutCell lc2 = (LayoutCell) anotherOptimization.layoutCells.get(i);
						if (lc1 == null)
						{
							// A null cell in this list sorts after a non-null one and ties with
							// another null.
							cmp = lc2 == null ? 0 : 1;
						}
						else
						{
							cmp = lc1.compareWith(lc2);
						}
					}
				}
			}
		}

		if (cmp == 0)
		{
			cmp = super.compareWith(namedObject);
		}

		return cmp;
	}

	public final String getTypeName()
	{
		return "M3Optimization";
	}

	public static String typeName()
	{
		return "M3Optimization";
	}

	public static NamedObject fromRecord(XmlNode xmlNode)
	{
		M3Optimization retValue = null;
		String name = null;

		// A record without a non-blank name yields null and is not read further.
		if (LasUtils.hasText(name = LasUtils.childString(xmlNode, 
				"M3_Optimization_Name")))
		{
			retValue = new M3Optimization(name);
			retValue.readFrom(xmlNode);
		}

		return retValue;
	}

	protected final void readFrom(XmlNode xmlNode)
	{
		super.readFrom(xmlNode);

		XmlNode child = null;
		List list = null;

		child = xmlNode.getChildNamed("M3_Optimization_RP_Static_Rhob");
		// A missing flag element falls back to the default string before conversion.
		this.useRhob = IniFile.toBoolean(IniFile.valueOrDefault(child, "false"));
		child = xmlNode.getChildNamed("M3_Optimization_RP_Static_Dt");
		this.useDt = IniFile.toBoolean(IniFile.valueOrDefault(child, "true"));

		if ((child = xmlNode.getChildNamed("M3_Optimization_List_Layout_Cells")) != null)
		{
			if ((list = child.getChildrenNamed("M3_Layout_Cell")) != null && !list.isEmpty())
			{
				for (int i = 0; i < list.size(); i++)
				{
					// A duplicate cell in the record only updates the include flag of the first
					// one; a null result from LayoutCell.fromRecord is ignored by addLayoutCell.
					addLayoutCell(LayoutCell.fromRecord((XmlNode) list.get(i)));
				}
			}
		}

		if ((child = xmlNode.getChildNamed("Color")) != null)
		{
			this.color = LasUtils.fromColorNode(child);
		}
	}

	protected final boolean isValid()
	{
		boolean retValue = super.isValid();
		XmlNode reference = null;

		// Runs only when the reference path exists; if it resolves to nothing or to a
		// non-CoefficientModel, the record is invalid and the model is left unchanged.
		if ((reference = this.sourceRecord.selectPath(
				"M3_Optimization_Coefficient_Model/M3_List_Reference")) != null)
		{
			NamedObject refObject = null;

			if ((refObject = LasUtils.fromReferenceNode(reference, "M3Optimization")) != null
					&& refObject instanceof CoefficientModel)
			{
				this.coefficientModel = (CoefficientModel) refObject;
			}
			else
			{
				retValue = false;
			}
		}

		return retValue;
	}

	protected final void writeTo(XmlNode xmlNode)
	{
		if (xmlNode == null) return;
		super.writeTo(xmlNode);

		XmlNode child = null;
		XmlNode child2 = null;
		XmlNode coeff = null;

		xmlNode.addChild(new XmlNode("M3_Optimization_Name", getName()));
		// Booleans are written as the strings true or false, which readFrom turns back with
		// IniFile.toBoolean.
		xmlNode.addChild(new XmlNode("M3_Optimization_RP_Static_Rhob", this.useRhob + ""));
		xmlNode.addChild(new XmlNode("M3_Optimization_RP_Static_Dt", this.useDt + ""));

		// An empty or null list writes no element, so reading it back leaves layoutCells null.
		if (this.layoutCells != null && !this.layoutCells.isEmpty())
		{
			child = new XmlNode("M3_Optimization_List_Layout_Cells");
			for (int i = 0; i < this.layoutCells.size(); i++)
			{
				LayoutCell cell = (LayoutCell) this.layoutCells.get(i);
				child2 = new XmlNode("M3_Layout_Cell");
				if (cell.interval != null)
				{
					child2.addChild(cell.interval.toNode());
				}

				if (cell.facies != null)
				{
					child2.addChild(cell.facies.toRecord());
				}

				child2.addChild(new XmlNode("Include", cell.include + ""));
				child.addChild(child2);
			}

			xmlNode.addChild(child);
		}

		if (this.color != null)
		{
			xmlNode.addChild(LasUtils.toColorNode(this.color));
		}

		if ((coeff = LasUtils.toReferenceNode(this.coefficientModel)) != null)
		{
			child = new XmlNode("M3_Optimization_Coefficient_Model");
			child.addChild(coeff);
			xmlNode.addChild(child);
		}
	}

	/**
	 * A non-NamedObject argument fails the cast with a ClassCastException.
	 */
	public final int compareTo(Object obj)
	{
		return compareWith((NamedObject) obj);
	}
}
