/*
 * Represents one well of a LAS file: it keeps the file's raw record lines and turns them into
 * header values, a depth range, curves and markers, and it saves and restores itself as an XML
 * record. Lines are appended with addLasLine, then reload parses them fully; parseLines fills the
 * inherited well fields, registers a WellCurve with an input LasCurve for each non-depth curve
 * column, and records the depth column and column count that getValidity checks. When built from a
 * record, readFrom restores the numbers and lines and reparses only for location, and isValid then
 * resolves the parent file and merged-well references. Equality and hash depend on the file and
 * the well number.
 */
package app.curve;

import app.curve2.LasUtils;
import app.ini.IniFile;
import app.memory.MathUtil;
import app.model.LasLine;
import app.model.MnemonicLine;
import app.model.TopsLine;
import markup.parse.XmlNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A single well recorded inside a LAS file, together with the well logs (curves)
 * read from that file.
 * <p>
 * Extends {@link Well} so it can participate in the merged-well structure; also
 * holds the raw LAS record lines and column bookkeeping. Compare {@link MergedWell}
 * (combined) and {@link LasLine} (child record data).
 */
public class LasFileWell extends Well {

	/** the file this well came from. */
	private LasFile lasFile;

	/** position of this well within its LAS file. */
	private int wellNumber;

	/** the merged well (if any) this file well is assigned to. */
	private MergedWell mergedIntoWell;

	/** the lines read from the LAS file. */
	private List lasLines;

	/** column number of the depth curve. */
	private int depthColumn;

	/** number of curve columns. */
	private int columnCount;

	/** name of the file, followed by the well's position when the file holds several wells. */
	private String displayName;
	
	/**
	 * Constructor
	 */
	public LasFileWell(LasFile lasFile0, int wellNumber0) {
		super();
		// Fields are first set to their unset values (-1 and null), then the file and number are
		// taken from the arguments; fromRecord passes null and -1 so that readFrom can fill
		// everything later.
		lasFile = null;

		mergedIntoWell = null;
		wellNumber = -1;
		displayName = null;
		lasLines = null;
		depthColumn = -1;
		columnCount = -1;

		lasFile = lasFile0;
		wellNumber = wellNumber0;

		// Here only the first well of a file takes the file's base name as its name; other wells
		// get no name from the constructor.
		if (wellNumber == 1 && lasFile != null) {
			setIdName(lasFile.getBaseName());
		}

		if (lasFile != null) {
			displayName = lasFile.getName();
			// With more than one well the position is appended, so well 2 of a file named a.las
			// shows as "a.las #2"; a single-well file shows just its name.
			if (lasFile.getWellCount() > 1) {
				displayName = displayName + " #" + wellNumber0;
			}
		}
	}

	/**
	 * Method reset
	 */
	public final void reset() {
		// Clears parsed state and the stored lines but keeps the file, well number and merged-well
		// link; displayName is not rebuilt, so getFileDisplayName returns null afterward.
		displayName = null;
		depthColumn = -1;
		columnCount = -1;

		// The same list object is emptied in place, so a list obtained earlier from getLasLines is
		// emptied too.
		if (lasLines != null) {
			lasLines.clear();
		}

		clearDepths();

	}

	/**
	 * Method getLasFile
	 *
	 *
	 * @return LasFile
	 */
	public final LasFile getLasFile() {
		return lasFile;
	}

	/**
	 * Method getWellNumber
	 *
	 *
	 * @return int
	 */
	public final int getWellNumber() {
		return wellNumber;
	}

	/**
	 * Method getMergedIntoWell
	 *
	 *
	 * @return MergedWell
	 */
	public final MergedWell getMergedIntoWell() {
		return mergedIntoWell;
	}

	/**
	 * Method getColumnCount
	 *
	 *
	 * @return int
	 */
	public final int getColumnCount() {
		return columnCount;
	}

	/**
	 * Method getDepthColumn
	 *
	 *
	 * @return int
	 */
	public final int getDepthColumn() {
		return depthColumn;
	}

	/**
	 * Method setMergedIntoWell
	 *
	 *
	 * @param mergedIntoWell0
	 *
	 * @return boolean
	 */
	public final boolean setMergedIntoWell(MergedWell mergedIntoWell0) {
		// changed is true when exactly one of old and new is null, or both are set and not equal;
		// replacing the link with an equal merged well reports false.
		boolean changed = mergedIntoWell0 == null && mergedIntoWell != null || mergedIntoWell0 != null && mergedIntoWell == null || mergedIntoWell0 != null && mergedIntoWell != null && !mergedIntoWell0.equals(mergedIntoWell);

		// The old merged well is told to drop this sample only when it differs from the new one;
		// nothing is added to the new merged well here.
		if (mergedIntoWell != null && !mergedIntoWell.equals(mergedIntoWell0)) {
			mergedIntoWell.removeSample(this);
		}

		mergedIntoWell = mergedIntoWell0;

		return changed;
	}

	/**
	 * Method addLasLine
	 *
	 *
	 * @param lasLine
	 */
	public final void addLasLine(LasLine lasLine) {
		// Null lines are ignored; the synchronized list is created on the first line, so
		// getLasLines returns null until then.
		if (lasLine == null) {
		} else {
			if (lasLines == null) {
				lasLines = Collections.synchronizedList(new ArrayList());
			}

			lasLines.add(lasLine);
		}
	}

	/**
	 * Method getLasLines
	 *
	 *
	 * @return List
	 */
	public final List getLasLines() {
		return lasLines;
	}

	/**
	 * Method reload
	 *
	 */
	public final void reload() {
		// Full parse: header values, depth range, curves and markers.
		parseLines(false);
	}

	/**
	 * Method parseLines
	 *
	 *
	 * @param loadLocationOnly
	 */
	private void parseLines(boolean loadLocationOnly) {
		// Nothing happens when there are no lines. With loadLocationOnly true, only the X and Y
		// mnemonics of the ~W section are applied and the scan stops once getX and getY form a
		// valid location; every other setter and the curve and marker steps are skipped, but the
		// depth-range widening below still runs.
		if (lasLines == null || lasLines.isEmpty()) {
		} else {
			MnemonicLine mnemonicLine;
			TopsLine topsLine;
			LasLine lasLine;
			String s1;
			int curveCount, curveIndex;
			double dblv = Double.NaN;
			// curveCount counts ~C lines that have a mnemonic, so it is the 1-based column number
			// of the current curve.
			for (curveCount = 0, curveIndex = 0; curveIndex < this.lasLines.size(); curveIndex++) {
				lasLine = (LasLine) this.lasLines.get(curveIndex);
				if ((lasLine instanceof MnemonicLine)) {
					mnemonicLine = (MnemonicLine) lasLine;
					if ("~W".equals(mnemonicLine.section) && LasUtils.hasText(mnemonicLine.mnemonic) && LasUtils.hasText(mnemonicLine.value)) {

						s1 = mnemonicLine.value.trim();
						// Only the text after the last slash or backslash is kept, e.g. "10/2.5"
						// becomes "2.5"; with no slash num is -1 and the whole value stays, and a
						// slash at the very end also leaves the value whole.
						int num = Math.max(s1.lastIndexOf("/"), s1.lastIndexOf("\\"));

						if (num < s1.length() - 1) {
							s1 = s1.substring(num + 1).trim();
						}

						// Text that does not parse gives NaN; the same stripped text is used below
						// both as a number and as an identifier string.
						dblv = IniFile.toDouble(s1, Double.NaN);

						// START, STOP and STEP each also set the depth unit from their own line,
						// so the last of them in the file decides the unit.
						if ("START".equalsIgnoreCase(mnemonicLine.mnemonic) || "STRT".equalsIgnoreCase(mnemonicLine.mnemonic)) {
							if (!loadLocationOnly) {
								setStartDepth(dblv);
								setDepthUnit(mnemonicLine.units);
							}
						} else if ("STOP".equalsIgnoreCase(mnemonicLine.mnemonic)) {
							if (!loadLocationOnly) {
								setStopDepth(dblv);
								setDepthUnit(mnemonicLine.units);
							}
						} else if ("STEP".equalsIgnoreCase(mnemonicLine.mnemonic)) {
							if (!loadLocationOnly) {
								setDepthStep(dblv);
								setDepthUnit(mnemonicLine.units);
							}
						} else if ("NULL".equalsIgnoreCase(mnemonicLine.mnemonic)) {
							if (!loadLocationOnly) {
								setNullValue(dblv);
							}
						}

						// A separate chain from the depth one above; its coordinate branches are
						// the only ones applied in location-only mode.
						if ("API".equalsIgnoreCase(mnemonicLine.mnemonic) || "APIN".equalsIgnoreCase(mnemonicLine.mnemonic)) {
							if (!loadLocationOnly) {
								setApiId(s1);
							}
						} else if ("ID".equalsIgnoreCase(mnemonicLine.mnemonic)) {
							if (!loadLocationOnly) {
								setIdRecord(s1);
							}
						} else if ("LABEL".equalsIgnoreCase(mnemonicLine.mnemonic) || "LABL".equalsIgnoreCase(mnemonicLine.mnemonic) || "LAB".equalsIgnoreCase(mnemonicLine.mnemonic) || "LBL".equalsIgnoreCase(mnemonicLine.mnemonic)) {

							if (!loadLocationOnly) {
								setIdLabel(s1);
							}
						} else if ("NAME".equalsIgnoreCase(mnemonicLine.mnemonic) || "NAM".equalsIgnoreCase(mnemonicLine.mnemonic)) {

							if (!loadLocationOnly) {
								setIdName(s1);
							}
						} else if ("NUMBER".equalsIgnoreCase(mnemonicLine.mnemonic) || "NUMB".equalsIgnoreCase(mnemonicLine.mnemonic) || "NUM".equalsIgnoreCase(mnemonicLine.mnemonic)) {

							if (!loadLocationOnly) {
								setIdNumber(s1);
							}
						} else if ("UWI".equalsIgnoreCase(mnemonicLine.mnemonic)) {
							if (!loadLocationOnly) {
								setIdUwi(s1);
							}
						} else if ("WELL".equalsIgnoreCase(mnemonicLine.mnemonic)) {
							if (!loadLocationOnly) {
								setIdWell(s1);
							}
						} else if ("WELLID".equalsIgnoreCase(mnemonicLine.mnemonic) || "WID".equalsIgnoreCase(mnemonicLine.mnemonic)) {
							if (!loadLocationOnly) {
								setIdWid(s1);
							}
						} else if ("X".equalsIgnoreCase(mnemonicLine.mnemonic) || "XCOORD".equalsIgnoreCase(mnemonicLine.mnemonic) || "XLOC".equalsIgnoreCase(mnemonicLine.mnemonic) || "XLOCATION".equalsIgnoreCase(mnemonicLine.mnemonic) || "COORDX".equalsIgnoreCase(mnemonicLine.mnemonic) || "LOCX".equalsIgnoreCase(mnemonicLine.mnemonic) || "LOCATIONX".equalsIgnoreCase(mnemonicLine.mnemonic)) {
							// Coordinates are parsed from the stripped text by MathUtil, and a
							// value MathUtil does not accept is stored as NaN rather than left
							// unchanged.
							dblv = MathUtil.toDouble(MathUtil.parseCoordinate(s1, true, true, null));
							setLocationX(MathUtil.isValidValue(dblv) ? dblv : Double.NaN);
						} else if ("Y".equalsIgnoreCase(mnemonicLine.mnemonic) || "YCOORD".equalsIgnoreCase(mnemonicLine.mnemonic) || "YLOC".equalsIgnoreCase(mnemonicLine.mnemonic) || "YLOCATION".equalsIgnoreCase(mnemonicLine.mnemonic) || "COORDY".equalsIgnoreCase(mnemonicLine.mnemonic) || "LOCY".equalsIgnoreCase(mnemonicLine.mnemonic) || "LOCATIONY".equalsIgnoreCase(mnemonicLine.mnemonic)) {
							dblv = MathUtil.toDouble(MathUtil.parseCoordinate(s1, true, true, null));
							setLocationY(MathUtil.isValidValue(dblv) ? dblv : Double.NaN);
						}
					} else if ("~C".equals(mnemonicLine.section) && LasUtils.hasText(mnemonicLine.mnemonic)) {
						if (!loadLocationOnly) {
							curveCount++;

							if ("DEPTH".equalsIgnoreCase(mnemonicLine.mnemonic) || "DEPT".equalsIgnoreCase(mnemonicLine.mnemonic) || "DEP".equalsIgnoreCase(mnemonicLine.mnemonic) || "MDEPTH".equalsIgnoreCase(mnemonicLine.mnemonic) || "MDEPT".equalsIgnoreCase(mnemonicLine.mnemonic) || "MDEP".equalsIgnoreCase(mnemonicLine.mnemonic) || "MD".equalsIgnoreCase(mnemonicLine.mnemonic)) {
								// Keeps the smallest depth-named column, e.g. DEPT at 1 and MD at
								// 3 leave 1; a value of 0 or less counts as unset. Depth curves
								// get no WellCurve.
								if (depthColumn <= 0 || curveCount < depthColumn) {
									depthColumn = curveCount;
								}
							} else {
								WellCurve wellCurve = new WellCurve(this, mnemonicLine.mnemonic);
								addCurve(wellCurve);

								// Each non-depth curve gets a WellCurve holding an "{Input}"
								// LasCurve bound to its column number, e.g. curves DEPT, GR give
								// GR column 2.
								LasCurve lasCurve = new LasCurve(wellCurve, "{Input}", this, mnemonicLine.mnemonic, curveCount);

								wellCurve.addCurveVersion(lasCurve);
							}

							// columnCount ends as the number of ~C curves, depth curves included.
							columnCount = curveCount;
						}
					}
				}

				// This check runs after every line, including ones that are not mnemonic lines.
				if (loadLocationOnly && MathUtil.isValidLocation(getX(), getY())) {
					break;
				}
			}

			// a depth range that is too short is widened by one step
			if (Double.isFinite(getStartDepth()) && Double.isFinite(getStopDepth()) && Math.abs(getStopDepth() - getStartDepth()) < ULP_TOLERANCE) {
				// Example: start 1000 and stop 1000 with step 0.25 make stop 1000.25; with no
				// finite step 0.5 is added instead.
				dblv = getStartDepth() + (Double.isFinite(getDepthStep()) ? getDepthStep() : 0.5);
				setStopDepth(dblv);
			}

			if (!loadLocationOnly) {
				// Markers come from ~T tops lines in a second pass over the lines, after the
				// header values and curves have been set.
				for (curveIndex = 0; curveIndex < this.lasLines.size(); curveIndex++) {
					lasLine = (LasLine) this.lasLines.get(curveIndex);
					if ((lasLine instanceof TopsLine)) {
						topsLine = (TopsLine) lasLine;
						if ("~T".equals(topsLine.section)) {
							addMarkerAt(topsLine.pickName, topsLine.pickDepth);
						}
					}
				}
			}
		}
	}

	/**
	 * Method getValidity
	 *
	 *
	 * @return int
	 */
	public final int getValidity() {
		// Checks run in a fixed order and the first failure is returned, so a well with one column
		// and no name reports TOO_FEW_COLUMNS.
		if (columnCount < 2) {
			return CodeSet.TOO_FEW_COLUMNS;
		}

		if (depthColumn <= 0) {
			return CodeSet.NO_DEPTH_COLUMN;
		}

		if (LasUtils.isEmpty(getPreferredName())) {
			return CodeSet.NO_NAME;
		}

		if (!LasUtils.isFiniteValue(getStartDepth())) {
			return CodeSet.NO_START_DEPTH;
		}

		if (!LasUtils.isFiniteValue(getStopDepth())) {
			return CodeSet.NO_STOP_DEPTH;
		}

		return CodeSet.VALID;
	}

	/**
	 * Method getFileDisplayName
	 *
	 *
	 * @return String
	 */
	public final String getFileDisplayName() {
		return this.displayName;
	}

	/**
	 * Method hashCode
	 *
	 *
	 * @return int
	 */
	@Override
	public int hashCode() {
		// Sum of the well number and the file's hash, built from the same two fields that equals
		// compares.
		int i = wellNumber;
		i += lasFile == null ? 0 : lasFile.hashCode();
		return i;
	}

	/**
	 * Method equals
	 *
	 *
	 * @param obj
	 *
	 * @return boolean
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj instanceof LasFileWell) {
			LasFileWell lasFileWell;

			lasFileWell = (LasFileWell) obj;
			// Wells numbered 0 or less are equal only to the same instance; otherwise number and
			// file must both match.
			if (wellNumber > 0 && wellNumber == lasFileWell.wellNumber && Objects.equals(lasFile, lasFileWell.lasFile)) {
				return true;
			}

			return false;
		}
		return false;
	}

	/**
	 * Method getTypeName
	 *
	 *
	 * @return String
	 */
	@Override
	public final String getTypeName() {
		// Same text as getTypeKey, which isValid passes when resolving references.
		return "M3LasFileWell";
	}

	/**
	 * Method getTypeKey
	 *
	 *
	 * @return String
	 */
	public static String getTypeKey() {
		return "M3LasFileWell";
	}

	/**
	 * Method fromRecord
	 *
	 *
	 * @param xNode
	 *
	 * @return NamedObject
	 */
	public static NamedObject fromRecord(XmlNode xNode) {
		// Starts with no file and number -1; readFrom fills the fields, and isValid later resolves
		// the file reference.
		NamedObject namedObject = new LasFileWell(null, -1);
		namedObject.readFrom(xNode);
		return namedObject;
	}

	/**
	 * Method readFrom
	 *
	 *
	 * @param xNode
	 *
	 * @see app.curve.NamedObject#readFrom(XmlNode)
	 *
	 */
	@Override
	protected final void readFrom(XmlNode xNode) {
		super.readFrom(xNode);

		// Missing or unreadable values fall back to well 1, depth column 1 and zero columns.
		wellNumber = IniFile.toInt(LasUtils.childString(xNode, "M3_LasFileWell_WellNumber"), 1);

		depthColumn = IniFile.toInt(LasUtils.childString(xNode, "M3_LasFileWell_DepthColumn"), 1);

		columnCount = IniFile.toInt(LasUtils.childString(xNode, "M3_LasFileWell_ColumnCount"), 0);

		// The display name is taken from the record as saved, not rebuilt, since no file is known
		// yet at this point.
		displayName = LasUtils.childString(xNode, "M3_LasFileWell_FilePositionString");

		XmlNode xNode1;
		List xNodeList;
		int i;

		xNode1 = xNode.getChildNamed("M3_LasFileWell_List_LasLines");
		if (xNode1 == null) {
		} else if (((xNodeList = xNode1.getChildren()) != null) && !xNodeList.isEmpty()) {
			// each child of the list node is one LAS line.
			for (i = 0; i < xNodeList.size(); i++) {
				// Lines are rebuilt by LasUtils.parseLasLine; any that come back null are dropped
				// by addLasLine.
				addLasLine(LasUtils.parseLasLine((XmlNode) xNodeList.get(i)));
			}
		}

		// Reparses when the stored location is not valid or either coordinate child is missing;
		// this pass sets no depth values, ids or curves.
		if (!MathUtil.isValidLocation(getX(), getY()) || (xNode.getChildNamed("M3_Well_Location_X") == null) || (xNode.getChildNamed("M3_Well_Location_Y") == null)) {
			// parse LAS lines, but are used for location ONLY.
			parseLines(true);
		}
	}

	/**
	 * Method isValid
	 *
	 *
	 * @return boolean
	 *
	 * @see app.curve.NamedObject#isValid()
	 */
	@Override
	protected final boolean isValid() {
		NamedObject parentLasFile;
		XmlNode xNode;
		boolean good = super.isValid();

		parentLasFile = null;
		// Resolves references held in the source record, so it depends on readFrom having run. A
		// missing or non-LasFile parent makes the well invalid; the merged-well reference is
		// optional.
		xNode = sourceRecord.selectPath("M3_LasFileWell_ParentLasFile/M3_List_Reference");

		parentLasFile = LasUtils.fromReferenceNode(xNode, LasFileWell.getTypeKey());
		if (parentLasFile instanceof LasFile) {
			lasFile = (LasFile) parentLasFile;
		} else {
			good = false;
		}

		xNode = sourceRecord.selectPath("M3_LasFileWell_MergedIntoWell/M3_List_Reference");

		parentLasFile = LasUtils.fromReferenceNode(xNode, LasFileWell.getTypeKey());
		if (parentLasFile instanceof MergedWell) {
			// Goes through setMergedIntoWell, so a different link already set would first have
			// this well removed from its old merged well.
			setMergedIntoWell((MergedWell) parentLasFile);
		}

		return good;
	}

	/**
	 * Method writeTo
	 *
	 *
	 * @param xNode
	 *
	 * @see app.curve.NamedObject#writeTo(XmlNode)
	 *
	 */
	@Override
	protected final void writeTo(XmlNode xNode) {
		XmlNode xNodeListLasLines;
		XmlNode xNodeReference, xNodeWrapper;
		LasLine lasLine;
		int i;

		if (xNode == null) {
		} else {
			super.writeTo(xNode);

			// Tag names must match those read in readFrom and isValid, or saved wells load with
			// default values.
			xNode.addChild(new XmlNode("M3_LasFileWell_WellNumber", wellNumber + ""));
			xNode.addChild(new XmlNode("M3_LasFileWell_DepthColumn", depthColumn + ""));
			xNode.addChild(new XmlNode("M3_LasFileWell_ColumnCount", columnCount + ""));
			xNode.addChild(new XmlNode("M3_LasFileWell_FilePositionString", displayName));

			// The line list is written only when non-empty; readFrom treats a missing list node as
			// no lines.
			if (lasLines != null && !lasLines.isEmpty()) {
				xNodeListLasLines = new XmlNode("M3_LasFileWell_List_LasLines");

				for (i = 0; i < lasLines.size(); i++) {
					lasLine = (LasLine) lasLines.get(i);
					xNodeListLasLines.addChild(lasLine.toNode());
				}

				xNode.addChild(xNodeListLasLines);
			}

			xNodeReference = LasUtils.toReferenceNode(lasFile);
			xNodeWrapper = new XmlNode("M3_LasFileWell_ParentLasFile");
			// The wrapper is added only when a reference node was produced, and isValid marks the
			// well invalid when no parent file reference is found.
			if (xNodeReference != null) {
				xNodeWrapper.addChild(xNodeReference);
				xNode.addChild(xNodeWrapper);
			}

			xNodeReference = LasUtils.toReferenceNode(mergedIntoWell);
			xNodeWrapper = new XmlNode("M3_LasFileWell_MergedIntoWell");
			if (xNodeReference != null) {
				xNodeWrapper.addChild(xNodeReference);
				xNode.addChild(xNodeWrapper);
			}
		}
	}

}
