/*
 * Keeps the one shared, in-memory state of a well-log project: LAS files and their wells, merged
 * wells, well curves, common curves, markers, optimizer and solver settings, a layout,
 * directories, colors and the file paths. Add and remove methods change the synchronized lists
 * through updateMembership or transferItems and set the dirty flag only when a list really
 * changed. The sync methods rebuild derived lists from their sources, wells before curves and
 * curves before common curves and markers. Loading runs fromRecord, which resets and then calls
 * readFrom, followed by isValid, which resolves references, repairs parent links and resyncs.
 * writeTo turns the state back into an XmlNode, and saveChanges writes that XML to the project
 * file.
 */
package app.curve;

import app.chart.ColorCodedSeries;
import app.chart.ThresholdCrossingSeries;
import app.coordinator.DisplayConstants;
import app.coordinator.InfoCoordinator;
import app.coordinator.MainApp;
import app.coordinator.MessageBuilder;
import app.cuda.Probe;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.curve2.TaskRunner;
import app.ini.IniFile;
import app.memory.MathUtil;
import app.model.CboParams;
import app.model.GaParams;
import app.model.PenaltyConfig;
import app.model.SolverSettings;
import app.model.VelocityInputs;
import app.model.WaveletData;
import app.model.WellCurveRef;
import markup.parse.XmlNode;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One instance per process, reached through getInstance; fromRecord reloads data into that same
 * object instead of creating a new one.
 */
public final class Project extends NamedObject {

	/** The singleton instance. */
	private static Project instance = null;

	/**
	 * The sign carries meaning: zero or negative while a record is being read, so that
	 * adjustNextPuid can collect the largest id seen, and positive once loading or reset has
	 * finished.
	 */
	private final AtomicLong nextPuid;

	private File projectFile;	// M3_Project_FilePath
	/**
	 * Either a temporary ".hstmp" file in application directory code 11, when there is no project
	 * path, or a ".history.txt" file next to the project file; it is built lazily by
	 * getHistoryFile.
	 */
	private File historyFile = null;	// Optional including "hstmp" extension
	private File defaultDir = null;
	/**
	 * Volatile because list updates, background tasks and the save path may read or set it from
	 * different threads.
	 */
	private volatile boolean changed = false;

	/**
	 * Stays -1 until a record supplies a version; migrateToCurrentVersion raises any lower value
	 * step by step up to 6.
	 */
	private int version = -1;
	/**
	 * One mapping per line in the form "NAME = alias alias ..."; in the saved record the lines are
	 * joined with ';'.
	 */
	String curveAliasText;
	/**
	 * Index of the well id type used for display names, in the range 0..7, or -1 when no type
	 * gives every well a unique name.
	 */
	private int wellUseNameDex = -1; // M3_Project_WellUseNameDex
	/**
	 * Fifteen slots indexed by directory code; only codes 1, 2, 5, 6 and 8 are ever stored here,
	 * and any other slot can only be filled by readFrom.
	 */
	private File[] defaultDirs = null;
	/**
	 * Six display colors; readFrom copies entries 0-5 into the static chart palettes.
	 */
	private Color[] colors = null;

	private List lasFiles = null;	// M3_Project_List_LasFiles
	private List allLasWells = null; // M3_Project_List_AllLasWells
	/**
	 * Included lists are derived: syncIncludedLasWells and syncIncludedWellCurves rebuild them
	 * from allLasWells and the merged wells.
	 */
	List includedLasWells = null;	// M3_Project_List_IncludedLasWells
	List mergedWells = null; // M3_Project_List_MergedWells
	private List wellCurves = null; // M3_Project_List_AllWellCurves
	List includedWellCurves = null; // M3_Project_List_IncludedWellCurves
	private boolean appliedKeepyCurves = false; // M3_Project_HasAppliedKeepyCurves
	List commonCurves = null; // M3_Project_List_CommonCurves
	List markers = null;	// M3_Project_List_Markers
	FaciesRule sampleFilter = null;	// M3_Samples_Exclude

	private GaParams gaConfig = null;	// M3_GA_Config
	private CboParams g2Config = null;	// M3_G2_Config
	private PenaltyConfig optConfig = null;	// M3_Opt_Config
	private VelocityInputs specialCurves = null; // M3_Special_Curves
	private WaveletData wavelet = null;	// M3_Wavelet
	private SolverSettings solverConfig = null; // M3_Solver_Config
	List coeffModels = null; // M3_Project_List_CoeffModels

	OptimizationLayout layout = null;	// M3Layout
	private boolean lastRunWasForwardModel = false; // M3_Project_LastRunWasForwardModel
	private AbsentCurveValues absentCurveValues = null; // M3AbsentCurveValues

	/**
	 * Creates the instance lazily on the first call; every later call returns that same object.
	 */
	public static Project getInstance() {
		if ( instance == null )
			instance = new Project();
		return instance;
	}

	/**
	 * Builds every list and settings object first, because reset() at the end dereferences each of
	 * them and would fail on a null.
	 */
	private Project() {
		super();
		nextPuid = new AtomicLong( 0 );
		defaultDirs = new File[ 15 ];
		// Entries 3 and 4 share a color; reset and readFrom restore exactly these six defaults.
		colors = new Color[] { Color.red, Color.blue, DisplayConstants.GREEN_DARK, Color.magenta,
							   Color.magenta, DisplayConstants.ORANGE_DARK };

		// Each list is wrapped with Collections.synchronizedList, so single calls are atomic,
		// while loops over a list still need an explicit synchronized block, as the common curve
		// and marker code uses.
		lasFiles = Collections.synchronizedList( new ArrayList() );
		allLasWells = Collections.synchronizedList( new ArrayList() );
		includedLasWells = Collections.synchronizedList( new ArrayList() );
		mergedWells = Collections.synchronizedList( new ArrayList() );
		wellCurves = Collections.synchronizedList( new ArrayList() );
		includedWellCurves = Collections.synchronizedList( new ArrayList() );
		// Default alias table; reset() compares the current text against this same literal and
		// restores it only when the two differ.
		curveAliasText = "AI       = AIMP" + "\n" +
						 "CALI     = CAPD HCAL CALS CAL C1 C13 C2 C24 DIA1 DIA2 CY CALI_DT CALI_DLL CALI_DIL CALI_RES CALI_POR CADF" + "\n" +
                         "CGR      = GCGR HCGR GRKT GRS KTH" + "\n" +
						 "DRHO     = HDRH HDRA ZCOR DCOR" + "\n" +
                         "DT       = DTC1 DTC DTL AC BHC DELT DT4P DTCO DT5 DTP DTLN DTC3 DT_PRED DTC1_PRED DT4P_PRED DTCO_PRED DT5_PRED" + "\n" +
                         "DTS      = DT4S" + "\n" +
						 "GR       = GR_NUC GR_DEN GRPD GR_DT GR_AIT GR_DIL GR_IL GR_DLL GRLL GRSG HSGR HGR EHGR SGR GRD GRI GRL GRR GRNC CGR GAMM ECGR" + "\n" +
						 "ILD      = R+ RT HDRS AHO90 AHT90 AO90 AT90 AF90 IDVR IDER IDPH RILD RIPD LL3 RLL3 LLD HRLD HLLD RD DLL LGRD LG RLG" + "\n" +
						 "ILM      = HMRS IMVR IMER IMPH RILM RIPM AT30 FOC FL LLS HRLS HLLS RS SLL SGRD SG RSG SN RSN" + "\n" +
                         "MNOR     = MNRL" + "\n" +
                         "MSFL     = MLL RXO8 RXOZ RMLL MGRD MG MGL RXO SFL SFLU SFLA RSFL LL8U LL8A LL8 RLL8 LL3 RLL3 DFL RDFL SN FOC RFOC FL SFE" + "\n" +
                         "NPHI     = NPRL CN CNC TNPH SNP PORS HTNP NPOR" + "\n" +
                         "PEF      = PEDF PE F8 PEFZ" + "\n" +
                         "PHIE     = PIGN" + "\n" +
                         "PHIT     = PIGT" + "\n" +
                         "POTA     = GRPO HFK K" + "\n" +
                         "RHOB     = RHO8 RHOZ NRHO ZDEN DEN RHO" + "\n" +
                         "RHOG     = RHOM" + "\n" +
                         "SP       = SPLL SPSB" + "\n" +
                         "SW       = SWT" + "\n" +
                         "SWE      = SUWI" + "\n" +
                         "THOR     = GRTH HTHO TH" + "\n" +
                         "URAN     = GRUR HURA UR" + "\n" +
                         "VPVS     = VP_VS" + "\n";
		commonCurves = Collections.synchronizedList( new ArrayList() );
		sampleFilter = new FaciesRule();
		markers = Collections.synchronizedList( new ArrayList() );
		gaConfig = new GaParams();
		g2Config = new CboParams();
		optConfig = new PenaltyConfig();
		specialCurves = new VelocityInputs();
		wavelet = new WaveletData();
		solverConfig = new SolverSettings();
		coeffModels = Collections.synchronizedList( new ArrayList() );

		layout = new OptimizationLayout();
		absentCurveValues = new AbsentCurveValues();

		// Besides clearing data, this sets version to 6 and leaves nextPuid at 1.
		reset();
	}

	/**
	 * Raises the next id past value while keeping its sign. Example: during loading nextPuid is 0,
	 * so adjustNextPuid(41) stores min(0, -42) = -42; with a positive 10 the same call stores
	 * max(10, 42) = 42. Values of zero or less are ignored.
	 */
	public final void adjustNextPuid( final long value ) {
		if ( value > 0 )
			nextPuid.updateAndGet( v -> {
				if ( v <= 0 )
					return Math.min( v, - (  value + 1 ) );
				else
					return Math.max( v, value + 1 );
			} );
	}

	/**
	 * Setting zero puts the counter back into the negative, loading phase that adjustNextPuid
	 * relies on.
	 */
	private void resetNextPuid() {
		nextPuid.set( 0 );
	}

	private void makeNextPuidPositive() {
		// Ends the loading phase. Example: -42 becomes 42, and 0 becomes 1, so the counter is
		// never below one afterwards.
		nextPuid.updateAndGet( v -> Math.max( 1, Math.abs( v ) ) );
	}

	/**
	 * Starts a tracked task that broadcasts the project data.
	 */
	public final Probe getBroadcastData() {
		// The task is submitted through TaskRunner.executeTracked and returned as a Probe, so the
		// caller can follow it while it runs in the background.
		final ProjectLoadTask task = new ProjectLoadTask( this );
		new StringBuilder( "M3Project.broadcastData" ).append( System.currentTimeMillis() );
		TaskRunner.executeTracked( task );
		return task;
	}

	/**
	 * Completely resets the project, reverting back to default data values.
	 */
	public final boolean reset() {
		// The counter goes to zero here and is made positive again at the end, so a reset project
		// starts numbering at 1.
		resetNextPuid();
		projectFile = null;
		historyFile = null;
		try {
			// A failure to close the temporary pod file is ignored, so that the rest of the reset
			// still runs.
			CurveVersion.closeTempPodFile();
		} catch ( IOException e ) {
		}
		// Only the slots are emptied; the array keeps its fifteen entries, which getDefaultDir and
		// setDefaultDir index by code.
		for ( int i = 0; i < defaultDirs.length; i++ )
			defaultDirs[ i ] = null;
		colors[ 0 ] = Color.red;
		colors[ 1 ] = Color.blue;
		colors[ 2 ] = DisplayConstants.GREEN_DARK;
		colors[ 3 ] = Color.magenta;
		colors[ 4 ] = Color.magenta;
		colors[ 5 ] = DisplayConstants.ORANGE_DARK;
		version = 6;	// a new project stands where migrateToCurrentVersion() leaves an opened one
		wellUseNameDex = -1;
		appliedKeepyCurves = false;
		lastRunWasForwardModel = false;

		// Collects whether the project held anything before the reset. The non-short-circuit |
		// makes every clear step run even after one has already reported true.
		boolean previousExistence = false;
		previousExistence = previousExistence | clearList( includedLasWells );
		previousExistence = previousExistence | clearList( allLasWells );
		previousExistence = previousExistence | clearList( lasFiles );
		previousExistence = previousExistence | clearList( mergedWells );
		previousExistence = previousExistence | clearList( wellCurves );
		previousExistence = previousExistence | clearList( includedWellCurves );
		// Alias text counts as prior data only when it differs from the default, so a project that
		// was merely reset again reports nothing.
		if ( !( "AI       = AIMP" + "\n" +
							 "CALI     = CAPD HCAL CALS CAL C1 C13 C2 C24 DIA1 DIA2 CY CALI_DT CALI_DLL CALI_DIL CALI_RES CALI_POR CADF" + "\n" +
                             "CGR      = GCGR HCGR GRKT GRS KTH" + "\n" +
							 "DRHO     = HDRH HDRA ZCOR DCOR" + "\n" +
                             "DT       = DTC1 DTC DTL AC BHC DELT DT4P DTCO DT5 DTP DTLN DTC3 DT_PRED DTC1_PRED DT4P_PRED DTCO_PRED DT5_PRED" + "\n" +
                             "DTS      = DT4S" + "\n" +
							 "GR       = GR_NUC GR_DEN GRPD GR_DT GR_AIT GR_DIL GR_IL GR_DLL GRLL GRSG HSGR HGR EHGR SGR GRD GRI GRL GRR GRNC CGR GAMM ECGR" + "\n" +
							 "ILD      = R+ RT HDRS AHO90 AHT90 AO90 AT90 AF90 IDVR IDER IDPH RILD RIPD LL3 RLL3 LLD HRLD HLLD RD DLL LGRD LG RLG" + "\n" +
							 "ILM      = HMRS IMVR IMER IMPH RILM RIPM AT30 FOC FL LLS HRLS HLLS RS SLL SGRD SG RSG SN RSN" + "\n" +
                             "MNOR     = MNRL" + "\n" +
                             "MSFL     = MLL RXO8 RXOZ RMLL MGRD MG MGL RXO SFL SFLU SFLA RSFL LL8U LL8A LL8 RLL8 LL3 RLL3 DFL RDFL SN FOC RFOC FL SFE" + "\n" +
                             "NPHI     = NPRL CN CNC TNPH SNP PORS HTNP NPOR" + "\n" +
                             "PEF      = PEDF PE F8 PEFZ" + "\n" +
                             "PHIE     = PIGN" + "\n" +
                             "PHIT     = PIGT" + "\n" +
                             "POTA     = GRPO HFK K" + "\n" +
                             "RHOB     = RHO8 RHOZ NRHO ZDEN DEN RHO" + "\n" +
                             "RHOG     = RHOM" + "\n" +
                             "SP       = SPLL SPSB" + "\n" +
                             "SW       = SWT" + "\n" +
                             "SWE      = SUWI" + "\n" +
                             "THOR     = GRTH HTHO TH" + "\n" +
                             "URAN     = GRUR HURA UR" + "\n" +
                             "VPVS     = VP_VS" + "\n" ).equals( curveAliasText ) ) {
			curveAliasText = "AI       = AIMP" + "\n" +
							 "CALI     = CAPD HCAL CALS CAL C1 C13 C2 C24 DIA1 DIA2 CY CALI_DT CALI_DLL CALI_DIL CALI_RES CALI_POR CADF" + "\n" +
                             "CGR      = GCGR HCGR GRKT GRS KTH" + "\n" +
							 "DRHO     = HDRH HDRA ZCOR DCOR" + "\n" +
                             "DT       = DTC1 DTC DTL AC BHC DELT DT4P DTCO DT5 DTP DTLN DTC3 DT_PRED DTC1_PRED DT4P_PRED DTCO_PRED DT5_PRED" + "\n" +
                             "DTS      = DT4S" + "\n" +
							 "GR       = GR_NUC GR_DEN GRPD GR_DT GR_AIT GR_DIL GR_IL GR_DLL GRLL GRSG HSGR HGR EHGR SGR GRD GRI GRL GRR GRNC CGR GAMM ECGR" + "\n" +
							 "ILD      = R+ RT HDRS AHO90 AHT90 AO90 AT90 AF90 IDVR IDER IDPH RILD RIPD LL3 RLL3 LLD HRLD HLLD RD DLL LGRD LG RLG" + "\n" +
							 "ILM      = HMRS IMVR IMER IMPH RILM RIPM AT30 FOC FL LLS HRLS HLLS RS SLL SGRD SG RSG SN RSN" + "\n" +
                             "MNOR     = MNRL" + "\n" +
                             "MSFL     = MLL RXO8 RXOZ RMLL MGRD MG MGL RXO SFL SFLU SFLA RSFL LL8U LL8A LL8 RLL8 LL3 RLL3 DFL RDFL SN FOC RFOC FL SFE" + "\n" +
                             "NPHI     = NPRL CN CNC TNPH SNP PORS HTNP NPOR" + "\n" +
                             "PEF      = PEDF PE F8 PEFZ" + "\n" +
                             "PHIE     = PIGN" + "\n" +
                             "PHIT     = PIGT" + "\n" +
                             "POTA     = GRPO HFK K" + "\n" +
                             "RHOB     = RHO8 RHOZ NRHO ZDEN DEN RHO" + "\n" +
                             "RHOG     = RHOM" + "\n" +
                             "SP       = SPLL SPSB" + "\n" +
                             "SW       = SWT" + "\n" +
                             "SWE      = SUWI" + "\n" +
                             "THOR     = GRTH HTHO TH" + "\n" +
                             "URAN     = GRUR HURA UR" + "\n" +
                             "VPVS     = VP_VS" + "\n";
			previousExistence = true;
		}
		previousExistence = previousExistence | clearList( commonCurves );
		previousExistence = previousExistence | sampleFilter.reset();
		previousExistence = previousExistence | clearList( markers );
		previousExistence = previousExistence | gaConfig.resetDefaults();
		previousExistence = previousExistence | g2Config.resetDefaults();
		// Clearing the penalty settings does not add to the result, so a project whose only data
		// is penalty settings still makes reset return false.
		optConfig.clear();
		// Emptiness is checked before the fields are nulled below; otherwise this could never
		// report prior special curves.
		previousExistence = previousExistence | !specialCurves.isEmpty();
		specialCurves.sonic = null;
		specialCurves.bulkDensity = null;
		specialCurves.pressureWaveVelocity = null;
		specialCurves.shearWaveVelocity = null;
		specialCurves.averageVelocity = null;
		specialCurves.seismicAmplitude = null;
		specialCurves.seismicTime = null;
		specialCurves.shearSonic = null;
		specialCurves.bulkDensityUseStatic = false;
		specialCurves.sonicUseStatic = false;
		specialCurves.pressureWaveVelocityUseStatic = false;
		specialCurves.shearSonicUseStatic = false;
		specialCurves.shearWaveVelocityUseStatic = false;
		previousExistence = previousExistence | wavelet.reset();
		previousExistence = previousExistence | solverConfig.resetDefaults();
		previousExistence = previousExistence | clearList( coeffModels );
		previousExistence = previousExistence | layout.clear();
		previousExistence = previousExistence | absentCurveValues.clear();
		// A freshly reset project starts clean, so it is not offered for saving until something
		// changes.
		changed = false;
		// Ends the reset with the counter at 1, outside the loading phase.
		makeNextPuidPositive();
		System.gc();
		return previousExistence;
	}

	/**
	 * @return true if all project data lists are empty
	 */
	public final boolean isEmpty() {
		// Checks only the lists and settings objects; the file paths, colors, alias text and
		// penalty settings do not count toward emptiness.
		return includedLasWells.isEmpty() && allLasWells.isEmpty() && lasFiles.isEmpty() && mergedWells.isEmpty() &&
				wellCurves.isEmpty() && includedWellCurves.isEmpty() && commonCurves.isEmpty() && sampleFilter.isEmpty() &&
				markers.isEmpty() && gaConfig.isEmpty() && g2Config.isEmpty() && specialCurves.isEmpty() &&
				wavelet.isEmpty() && solverConfig.isEmpty() && coeffModels.isEmpty() && layout.isEmpty() &&
				absentCurveValues.isEmpty();
	}

	@SuppressWarnings( "unchecked" )
	private static boolean clearList( List list ) {
		if ( list != null && !list.isEmpty() ) {
			list.clear();
			return true;
		}
		return false;
	}

	/**
	 * Migrates a legacy project to the most recent version.
	 */
	public final void migrateToCurrentVersion() {
		// The steps run in order and each one fires only while version is below its target. A
		// project read without a version (-1) passes through every step; one at version 4 runs
		// only the steps for 5 and 6.
		final int startVersion = version;

		// A missing version also restores every settings object to its defaults before the
		// numbered steps run.
		if ( version < 0 ) {
			gaConfig.resetDefaults();
			g2Config.resetDefaults();
			optConfig.clear();
			wavelet.reset();
			solverConfig.resetDefaults();
			optConfig.solidsViolation.use = false;
			optConfig.reussMViolation.use = false;
			optConfig.voigtMViolation.use = false;
			optConfig.reussMuViolation.use = false;
			optConfig.voigtMuViolation.use = false;
			optConfig.reussKViolation.use = false;
			optConfig.voigtKViolation.use = false;
			optConfig.hashinShtrikmanMuLower.use = false;
			optConfig.hashinShtrikmanMuUpper.use = false;
			optConfig.hashinShtrikmanKLower.use = false;
			optConfig.hashinShtrikmanKUpper.use = false;
			optConfig.seismicCorrViolation.use = false;
			optConfig.severeSeismicCorrViolation.use = false;
			version = 0;
		}
		// Sets the two model inequality thresholds to 10.0 and 90.0 for version 0 projects and for
		// those without a version.
		if ( version <= 0 ) {
			optConfig.modelInequalityViolation.threshold = 10.0;
			optConfig.severeModelInequalityViolation.threshold = 90.0;
			version = 1;
		}
		if ( version < 2 ) {
			optConfig.solidsViolation.use = false;
			optConfig.reussMViolation.use = false;
			optConfig.voigtMViolation.use = false;
			optConfig.reussMuViolation.use = false;
			optConfig.voigtMuViolation.use = false;
			optConfig.reussKViolation.use = false;
			optConfig.voigtKViolation.use = false;
			optConfig.hashinShtrikmanMuLower.use = false;
			optConfig.hashinShtrikmanMuUpper.use = false;
			optConfig.hashinShtrikmanKLower.use = false;
			optConfig.hashinShtrikmanKUpper.use = false;
			optConfig.seismicCorrViolation.use = false;
			optConfig.severeSeismicCorrViolation.use = false;
			version = 2;
		}
		if ( version < 3 ) {
			optConfig.solidsViolation.use = false;
			optConfig.reussMViolation.use = false;
			optConfig.voigtMViolation.use = false;
			optConfig.reussMuViolation.use = false;
			optConfig.voigtMuViolation.use = false;
			optConfig.reussKViolation.use = false;
			optConfig.voigtKViolation.use = false;
			optConfig.hashinShtrikmanMuLower.use = false;
			optConfig.hashinShtrikmanMuUpper.use = false;
			optConfig.hashinShtrikmanKLower.use = false;
			optConfig.hashinShtrikmanKUpper.use = false;
			optConfig.seismicCorrViolation.use = false;
			optConfig.severeSeismicCorrViolation.use = false;
			version = 3;
		}
		// Turns all three flags on when any one of them is off. Together with the earlier steps, a
		// version 2 project ends here with exactly solids, Reuss M and Voigt M enabled.
		if ( version < 4 ) {
			if ( !optConfig.solidsViolation.use || !optConfig.reussMViolation.use ||
					!optConfig.voigtMViolation.use ) {
				optConfig.solidsViolation.use = true;
				optConfig.reussMViolation.use = true;
				optConfig.voigtMViolation.use = true;
			}
			version = 4;
		}
		// Clears both rock physics switches and all penalty flags, drops four special curve names
		// and resets the GA, G2 and solver settings to defaults.
		if ( version < 5 ) {
			optConfig.enforceRockPhysics = false;
			optConfig.advancedRockPhysics = false;
			optConfig.solidsViolation.use = false;
			optConfig.reussMViolation.use = false;
			optConfig.voigtMViolation.use = false;
			optConfig.reussMuViolation.use = false;
			optConfig.voigtMuViolation.use = false;
			optConfig.reussKViolation.use = false;
			optConfig.voigtKViolation.use = false;
			optConfig.hashinShtrikmanMuLower.use = false;
			optConfig.hashinShtrikmanMuUpper.use = false;
			optConfig.hashinShtrikmanKLower.use = false;
			optConfig.hashinShtrikmanKUpper.use = false;
			optConfig.seismicCorrViolation.use = false;
			optConfig.severeSeismicCorrViolation.use = false;
			specialCurves.sonic = null;
			specialCurves.bulkDensity = null;
			specialCurves.pressureWaveVelocity = null;
			specialCurves.shearWaveVelocity = null;
			gaConfig.resetDefaults();
			g2Config.resetDefaults();
			solverConfig.resetDefaults();
			version = 5;
		}
		// Unlike the version 4 step, this one fires only when all three flags are off. Trace for a
		// version 2 file: step 3 clears them, step 4 sets them, step 5 clears them, and this step
		// sets them again, ending at version 6 with the three flags on.
		if ( version < 6 ) {
			if ( !optConfig.solidsViolation.use && !optConfig.reussMViolation.use &&
					!optConfig.voigtMViolation.use ) {
				optConfig.solidsViolation.use = true;
				optConfig.reussMViolation.use = true;
				optConfig.voigtMViolation.use = true;
			}
			version = 6;
		}
		// A migrated project is marked dirty so that the upgraded settings are saved back; a
		// project already at 6 stays clean.
		if ( version != startVersion ) {
			new StringBuilder( "V" ).append( version );
			changed = true;
		}
	}

	/**
	 * Sets the project directory from a file or a directory; null if it does not exist.
	 */
	public final void setDefaultDir( File file ) {
		// A missing file clears the directory, an existing plain file yields its parent folder,
		// and an existing directory is used as is.
		if ( file == null || !file.exists() )
			defaultDir = null;
		else
			defaultDir = !file.isFile() ? file : file.getParentFile();
	}

	/**
	 * Returns true when a path was added, removed or replaced; setting the same path again, or
	 * null when there is already none, returns false.
	 */
	public final boolean setProjectFile( File value ) {
		final boolean wasChanged = projectFile == null && value != null ||
								   projectFile != null && !projectFile.equals( value );
		final boolean removedPath = projectFile != null && value == null;
		final boolean addedPath = projectFile == null && value != null;
		final boolean replacedPath = projectFile != null && value != null && !projectFile.equals( value );
		// Assigned before the history handling, because createHistoryFile builds the new history
		// path from this field.
		projectFile = value;
		if ( wasChanged && historyFile != null ) {
			// History is carried over only when the current history file exists and is not empty;
			// otherwise the old reference is kept as is.
			if ( historyFile.isFile() && historyFile.length() > 0 ) {
				// With the project path removed, the history reference is dropped and
				// getHistoryFile will later create a temporary one.
				if ( removedPath ) {
					historyFile = null;
				} else if ( addedPath ) {
					// Move the history next to the new project file
					final File newHistoryFile = createHistoryFile();
					// renameTo is tried first; only when it fails does Files.move, which replaces
					// an existing file, run. A failed move is ignored, and the field still points
					// to the new path.
					if ( newHistoryFile != null && !newHistoryFile.equals( historyFile ) && !historyFile.renameTo( newHistoryFile ) ) {
						try {
							Files.move( historyFile.toPath(), newHistoryFile.toPath(),
									StandardCopyOption.REPLACE_EXISTING );
						} catch ( final IOException ignore ) {
						}
					}
					historyFile = newHistoryFile;
				} else if ( replacedPath ) {
					// Copy the history next to the new project file
					final File newHistoryFile = createHistoryFile();
					// For a replaced path the history is copied, not moved, so the file for the
					// previous project keeps its own history.
					if ( newHistoryFile != null && !newHistoryFile.equals( historyFile ) ) {
						try {
							Files.copy( historyFile.toPath(), newHistoryFile.toPath(),
									StandardCopyOption.REPLACE_EXISTING );
						} catch ( final IOException ignore ) {
						}
					}
					historyFile = newHistoryFile;
				}
			}
		}
		return wasChanged;
	}

	/**
	 * Returns null only when the temporary file cannot be created; a project path always yields a
	 * File, whether or not that file exists.
	 */
	private File createHistoryFile() {
		String path = projectFile == null ? null : LasUtils.canonicalPathOf( projectFile );
		if ( LasUtils.isEmpty( path ) ) {
			final File tempDir = MainApp.getInstance().getDirectory( 11 );
			try {
				return File.createTempFile( "im3_", ".hstmp", tempDir );
			} catch ( final IOException e ) {
				return null;
			}
		}
		// The extension is replaced only when the last dot comes after the last path separator.
		// Example: "/p/a.m3" gives "/p/a.history.txt", but "/p/v1.0/proj" gives
		// "/p/v1.0/proj.history.txt".
		final int dot = path.lastIndexOf( "." );
		String historyFilePath;
		if ( dot < 0 || dot < path.lastIndexOf( "\\" ) || dot < path.lastIndexOf( "/" ) )
			historyFilePath = path + ".history.txt";
		else
			historyFilePath = path.substring( 0, dot ) + ".history.txt";
		return new File( historyFilePath );
	}

	public final void setCurveAliasText( final String value ) {
		// Marks the project dirty only when the previous text had content, so filling in an
		// initially blank text does not count as a user change.
		if ( !Objects.equals( curveAliasText, value ) ) {
			final boolean notBlank = MathUtil.hasText( curveAliasText );
			curveAliasText = value;
			if ( notBlank )
				changed = true;
		}
	}

	public final void setLastRunWasForwardModel( final boolean value ) {
		lastRunWasForwardModel = value;
	}

	public final File getDefaultDir() {
		return defaultDir;
	}

	public final File getProjectFile() {
		return projectFile;
	}

	public final File getHistoryFile() {
		// Created on first use; it can stay null when no project path is set and the temporary
		// file cannot be made.
		if ( historyFile == null )
			historyFile = createHistoryFile();
		return historyFile;
	}

	@Override
	public final String getName() {
		// Without a project file the name is the translated text for the "mP_Prog_NoProjectFile"
		// key.
		if ( projectFile != null )
			return projectFile.getName();
		return LasUtils.translate( "mP_Prog_NoProjectFile" );
	}

	public final FaciesRule getSampleFilter() {
		return sampleFilter;
	}

	public final String getCurveAliasText() {
		return curveAliasText;
	}

	public final OptimizationLayout getLayout() {
		return layout;
	}

	public final boolean isLastRunWasForwardModel() {
		return lastRunWasForwardModel;
	}

	public final AbsentCurveValues getAbsentCurveValues() {
		return absentCurveValues;
	}

	/**
	 * Returns the live array, so changes made by a caller show up here directly.
	 */
	public final Color[] getColors() {
		return colors;
	}

	/**
	 * @return the project's own directory for the code, otherwise the application's directory
	 */
	public final File getDefaultDir( final int code ) {
		// Falls back to the application's directory when the code is out of range, the slot is
		// empty or the stored path is no longer a directory.
		if ( code < 0 || code >= defaultDirs.length ||
				defaultDirs[ code ] == null || !defaultDirs[ code ].isDirectory() )
			return MainApp.getInstance().getDirectory( code );
		// Only codes 1, 2, 5, 6 and 8 are served from the project; any other code goes to the
		// application even when a slot for it was filled by readFrom.
		switch ( code ) {
		case 1:
		case 6:
		case 5:
		case 2:
		case 8:
			return defaultDirs[ code ];
		default:
			return MainApp.getInstance().getDirectory( code );
		}
	}

	/**
	 * Stores the directory in the application and, for project specific codes, in this project.
	 */
	public final void setDefaultDir( final int code, final File aDir ) {
		// The application always receives the directory, including null; the project keeps it only
		// when it is an existing directory and the code is project-specific.
		MainApp.getInstance().setDirectory( code, aDir );
		if ( aDir == null || !aDir.isDirectory() )
			return;
		switch ( code ) {
		case 1:
		case 6:
		case 5:
		case 2:
		case 8:
			defaultDirs[ code ] = aDir;
			break;
		}
	}

	public final boolean hasChanged() {
		return changed;
	}

	public final void markChanged() {
		changed = true;
	}

	public final void clearChanged() {
		changed = false;
	}

	/** Writes the changed project to its file, when it has one; the changes then count as saved. */
	public final void saveChanges() {
		// Nothing is written when there is no project file or nothing has changed.
		if ( projectFile == null || !changed )
			return;
		try {
			Files.writeString( projectFile.toPath(), toRecord().toXmlString() );
			// Cleared only after the write succeeds; on an IOException the failure is logged and
			// the project stays dirty.
			changed = false;
		} catch ( final IOException e ) {
			AppLog.logException( "Project.saveChanges " + projectFile, e );
		}
	}

	/**
	 * Read-only view, so callers must go through addLasFile and the sync methods, which keep the
	 * dirty flag right.
	 */
	public final List getLasFiles() {
		return Collections.unmodifiableList( lasFiles );
	}

	/**
	 * Unlike most getters this returns the live synchronized list, and changes made through it do
	 * not set the dirty flag.
	 */
	public final List getAllLasWells() {
		return allLasWells;
	}

	public final List getIncludedLasWells() {
		return Collections.unmodifiableList( includedLasWells );
	}

	public final List getMergedWells() {
		return Collections.unmodifiableList( mergedWells );
	}

	public final List getWellCurves() {
		return Collections.unmodifiableList( wellCurves );
	}

	public final List getIncludedWellCurves() {
		return Collections.unmodifiableList( includedWellCurves );
	}

	public final List getCommonCurves() {
		return Collections.unmodifiableList( commonCurves );
	}

	public final List getMarkers() {
		return markers;
	}

	public final List getCoeffModels() {
		return coeffModels;
	}

	/**
	 * The boolean from updateMembership decides both the return value and whether the project is
	 * marked dirty.
	 */
	public final boolean addLasFile( final LasFile lasFile ) {
		final boolean added = updateMembership( lasFile, lasFiles, true );
		if ( added )
			changed = true;
		return added;
	}

	public final boolean addAllLasWells( final List list ) {
		final boolean added = transferItems( list, allLasWells, true );
		if ( added )
			changed = true;
		return added;
	}

	/**
	 * Removes {@link LasFileWell}s of allLasWells whose {@link LasFile} is missing or not in lasFiles,
	 * then adds the wells of all lasFiles.
	 */
	public final boolean syncLasWells() {
		// The local flag shadows the field; the field is updated through this.changed at the end.
		boolean changed = false;
		// Walks backwards so removing by index does not skip the next well.
		for ( int i = allLasWells.size() - 1; i >= 0; i-- ) {
			final LasFileWell well = (LasFileWell) allLasWells.get( i );
			// A well whose LAS file is gone is first excluded and then dropped, so
			// syncIncludedLasWells will not take it up again.
			if ( well.getLasFile() == null || !lasFiles.contains( well.getLasFile() ) ) {
				well.setInclude( false );
				changed = changed | updateMembership( well, allLasWells, false );
			}
		}
		// Then every LAS file's wells are transferred into allLasWells.
		for ( int i = 0; i < lasFiles.size(); i++ )
			changed = changed | transferItems( ( (LasFile) lasFiles.get( i ) ).getWells(), allLasWells, true );
		if ( changed )
			this.changed = true;
		return changed;
	}

	/**
	 * Removes {@link LasFileWell}s of includedLasWells that are not included, no longer in allLasWells or whose
	 * lasFile is missing from disk, then adds the included wells of allLasWells.
	 */
	public final boolean syncIncludedLasWells() {
		boolean changed = false;
		for ( int i = includedLasWells.size() - 1; i >= 0; i-- ) {
			final LasFileWell well = (LasFileWell) includedLasWells.get( i );
			// A well leaves the included list when it is no longer flagged, no longer in
			// allLasWells, or its LAS file is null or missing on disk; it is also unflagged, so
			// the loop below does not add it back.
			if ( !well.isInclude() || !allLasWells.contains( well ) ||
					well.getLasFile() == null || !well.getLasFile().exists() ) {
				well.setInclude( false );
				changed = changed | updateMembership( well, includedLasWells, false );
			}
		}
		// Every flagged well of allLasWells is then added, which keeps the included list a subset
		// of allLasWells.
		for ( int i = 0; i < allLasWells.size(); i++ ) {
			final LasFileWell well = (LasFileWell) allLasWells.get( i );
			if ( well.isInclude() )
				changed = changed | updateMembership( well, includedLasWells, true );
		}
		if ( changed )
			this.changed = true;
		return changed;
	}

	/**
	 * @param nameBaseOrUwi
	 * @return the merged well matching the id or name, or null if none matches or nameBaseOrUwi is empty
	 */
	public final MergedWell findMergedWell( final String nameBaseOrUwi ) {
		MergedWell mergedWell = null;
		// The first pass compares the text case-insensitively with the numeric id, preferred name
		// and base id; only when that finds nothing does the second pass try hasAnyIdentifier. A
		// direct match therefore wins even when an earlier merged well matches through other
		// identifiers.
		if ( !LasUtils.isEmpty( nameBaseOrUwi ) && mergedWells != null && !mergedWells.isEmpty() ) {
			for ( final MergedWell mw : (List<MergedWell>) mergedWells )
				if ( nameBaseOrUwi.equalsIgnoreCase( mw.getNumericId() ) || nameBaseOrUwi.equalsIgnoreCase( mw.getPreferredName() ) ||
						nameBaseOrUwi.equalsIgnoreCase( mw.getBaseId() ) ) {
					mergedWell = mw;
					break;
				}

			if ( mergedWell == null )
				for ( final MergedWell mw : (List<MergedWell>) mergedWells )
					if ( mw.hasAnyIdentifier( new String[] { nameBaseOrUwi } ) ) {
						mergedWell = mw;
						break;
					}
		}
		return mergedWell;
	}

	public final boolean addMergedWell( final MergedWell mergedWell ) {
		final boolean added = updateMembership( mergedWell, mergedWells, true );
		if ( added )
			changed = true;
		return added;
	}

	public final boolean removeMergedWell( final MergedWell mergedWell ) {
		final boolean removed = updateMembership( mergedWell, mergedWells, false );
		if ( removed )
			changed = true;
		return removed;
	}

	/**
	 * Merges each LAS well that is not merged yet into the merged well with its id, or into a new merged well.
	 */
	public final boolean mergeLasWells( final List lasWells ) {
		// Walks over a copy, because addMergedWell and addSample can change lists that the
		// caller's list may share.
		boolean merged = false;
		if ( lasWells != null )
			for ( final LasFileWell well : new ArrayList<LasFileWell>( lasWells ) ) {
				// Null wells and wells already merged are skipped, so a repeated call merges
				// nothing twice.
				if ( well == null || well.getMergedIntoWell() != null )
					continue;
				// A well joins the merged well found by its primary id; when none is found, a new
				// merged well is built from it and registered.
				final MergedWell target = findMergedWell( well.getPrimaryId() );
				if ( target != null ) {
					merged |= target.addSample( well );
					target.updateWellStats();
				} else {
					final MergedWell created = new MergedWell( well );
					created.updateHeaderFields();
					created.updateWellStats();
					merged |= addMergedWell( created );
				}
			}
		return merged;
	}

	/**
	 * Re-reads the project from its file record, then restores the links between its objects.
	 */
	public static boolean reload( final XmlNode record ) {
		// isValid must follow fromRecord, because it resolves the included lists and parent links
		// that need every object to be loaded first.
		fromRecord( record );
		return getInstance().isValid();
	}

	/**
	 * Hands the project's own directories to the application.
	 */
	public final void addDirectories() {
		// Only slots that still point to existing directories are passed on, under the same codes.
		for ( int i = 0; i < defaultDirs.length; i++ )
			if ( defaultDirs[ i ] != null && defaultDirs[ i ].isDirectory() )
				MainApp.getInstance().setDirectory( i, defaultDirs[ i ] );
	}

	/** Re-syncs the well, curve and marker lists, as after loading a project. */
	public final boolean refreshWells() {
		// The non-short-circuit | runs every step. The order matters: the curve syncs check
		// membership in the well lists, so the wells are synced first.
		return syncLasWells() | syncIncludedLasWells() | syncWellCurves() | syncIncludedWellCurves() | syncMarkers()
				| updateWellUseNameDex();
	}

	/** After LAS files were parsed again: the well lists and the merged wells' curves, headers and depths. */
	public final boolean rebuildWells() {
		// Wells are synced before the loop so that each merged well re-syncs and prunes its curves
		// against the current well lists.
		boolean changed = syncLasWells() | syncIncludedLasWells();
		// Loops over a copy because the calls on each merged well may change mergedWells.
		for ( final MergedWell well : new ArrayList<MergedWell>( mergedWells ) ) {
			changed |= well.syncCurves() | well.pruneCurves( false );
			well.updateHeaderFields();
			well.updateWellStats();
		}
		return changed | updateWellUseNameDex();
	}

	/** The curve lists and the common curves. */
	public final boolean rebuildCurves() {
		// cleanCommonCurves(true) also removes common curves that end up with no curves.
		return syncWellCurves() | syncIncludedWellCurves() | cleanCommonCurves( true );
	}

	/** The markers (tops) of the wells. */
	public final boolean rebuildTracks() {
		// Curves are refreshed before syncMarkers rebuilds the markers from each merged well.
		for ( final MergedWell well : new ArrayList<MergedWell>( mergedWells ) )
			well.refreshCurves();
		return syncMarkers();
	}

	/** The merged wells' locations and selected depth ranges. */
	public final void rebuildStatistics() {
		for ( final MergedWell well : new ArrayList<MergedWell>( mergedWells ) ) {
			well.recomputeAverages();
			well.collectLists();
		}
	}

	/** Drops the drawn paths of all curves. */
	public final void rebuildViews() {
		for ( final WellCurve curve : new ArrayList<WellCurve>( wellCurves ) )
			curve.refresh();
	}

	/** Shows the common curves again. */
	public final void rebuildOverlays() {
		// Only posts the "500_Display_Common_Curves" event; whatever listens for it does the
		// redraw.
		InfoCoordinator.post( "500_Display_Common_Curves", Boolean.TRUE );
	}

	/**
	 * Removes null and empty merged wells, then sorts the rest using the specified comparator.
	 * 
	 * @param comparator the comparator that will be used to sort mergedWells
	 */
	public final void sortMergedWells( final Comparator comparator ) {
		// Does nothing for fewer than two wells or a null comparator, so with a single well an
		// empty or null entry stays in the list.
		if ( mergedWells != null && mergedWells.size() > 1 && comparator != null ) {
			// Null and empty wells are removed first, which keeps the comparator away from null
			// entries.
			for ( int i = mergedWells.size() - 1; i >= 0; i-- )
				if ( mergedWells.get( i ) == null || ( (MergedWell) mergedWells.get( i ) ).isEmpty() )
					mergedWells.remove( i );
			Collections.sort( mergedWells, comparator );
		}
	}

	public final boolean addWellCurve( final WellCurve wellCurve ) {
		final boolean added = updateMembership( wellCurve, wellCurves, true );
		if ( added )
			changed = true;
		return added;
	}

	public final boolean removeWellCurve( final WellCurve wellCurve ) {
		final boolean removed = updateMembership( wellCurve, wellCurves, false );
		if ( removed )
			changed = true;
		return removed;
	}

	/**
	 * Works in three phases: dropping stale curves, adding the curves of each LAS well, and adding
	 * any curves of merged wells that are still missing.
	 */
	public final boolean syncWellCurves() {
		boolean changed = false;
		if ( !wellCurves.isEmpty() )
			for ( int i = wellCurves.size() - 1; i >= 0; i-- ) {
				final WellCurve curve = (WellCurve) wellCurves.get( i );
				// A curve is stale when it has no parent, its parent no longer holds it, or its
				// parent well is no longer in allLasWells or mergedWells.
				if ( curve.getParent() == null ||
						!curve.getParent().hasCurve( curve ) ||
						curve.getParent() instanceof LasFileWell &&
						!allLasWells.contains( (LasFileWell) curve.getParent() ) ||
						curve.getParent() instanceof MergedWell &&
						!mergedWells.contains( (MergedWell) curve.getParent() ) ) {
					wellCurves.remove( i );
					changed = true;
				}
			}
		if ( !allLasWells.isEmpty() )
			for ( int i = 0; i < allLasWells.size(); i++ )
				changed = changed | transferItems( ( (LasFileWell) allLasWells.get( i ) ).getCurves(), wellCurves, true );
		// The union of the current curves and every merged well's curves is built; when any merged
		// curve is missing, the list is refilled from the union, so its order then follows the
		// HashSet.
		if ( !mergedWells.isEmpty() ) {
			final Set allWellCurves = new HashSet( wellCurves );
			final Set allIncludedCurves = new HashSet( wellCurves );
			for ( final MergedWell mergedWell : (List<MergedWell>) mergedWells ) {
				MergedWell item;
				if ( ( item = mergedWell ) != null )
					if ( item.getCurves() != null ) {
						allIncludedCurves.addAll( item.getCurves() );
					}
			}
			if ( !allWellCurves.containsAll( allIncludedCurves ) ) {
				changed = true;
				wellCurves.clear();
				wellCurves.addAll( allIncludedCurves );
			}
		}
		if ( changed )
			this.changed = true;
		return changed;
	}

	public final boolean isAppliedKeepyCurves() {
		return appliedKeepyCurves;
	}

	public final void markAppliedKeepyCurves() {
		appliedKeepyCurves = true;
	}

	public final boolean removeIncludedWellCurve( final WellCurve wellCurve ) {
		final boolean removed = updateMembership( wellCurve, includedWellCurves, false );
		if ( removed )
			changed = true;
		return removed;
	}

	/**
	 * Removes included {@link WellCurve}s that are no longer held by their parent and
	 * appends the curves of all {@link MergedWell}s.
	 */
	public final boolean syncIncludedWellCurves() {
		// Removes included curves whose parent is gone or no longer holds them, then transfers
		// every merged well's curves into the list.
		boolean changed = false;
		if ( !includedWellCurves.isEmpty() )
			for ( int i = includedWellCurves.size() - 1; i >= 0; i-- ) {
				final WellCurve curve = (WellCurve) includedWellCurves.get( i );
				if ( curve.getParent() == null || !curve.getParent().hasCurve( curve ) ) {
					includedWellCurves.remove( i );
					changed = true;
				}
			}
		if ( !mergedWells.isEmpty() )
			for ( int i = 0; i < mergedWells.size(); i++ ) {
				final MergedWell mergedWell = (MergedWell) mergedWells.get( i );
				changed = changed | transferItems( mergedWell.getCurves(), includedWellCurves, true );
			}
		if ( changed )
			this.changed = true;
		return changed;
	}

	public final CommonCurve getCommonCurve( final String name, final boolean permitCreate ) {
		// The name is trimmed and upper-cased, so a newly created common curve always has an
		// upper-case name; matching is case-insensitive anyway.
		String nameUpper = IniFile.trimOrDefault( name, "" ).toUpperCase();
		CommonCurve common = null;
		synchronized ( commonCurves ) {
			// Searches from the end, so with duplicate names the last entry is returned.
			for ( int i = commonCurves.size() - 1; i >= 0; i-- )
				if ( nameUpper.equalsIgnoreCase( ( common = (CommonCurve) commonCurves.get( i ) ).getName() ) ) {
					break;
				} else
					common = null;
			// Returns null when nothing matches and creation is not permitted. The nested lock is
			// on the same monitor and re-enters without blocking.
			if ( common == null && permitCreate ) {
				common = new CommonCurve( nameUpper );
				synchronized ( commonCurves ) {
					commonCurves.add( common );
					changed = true;
				}
			}
			return common;
		}
	}

	public final boolean cleanCommonCurves( boolean deleteEmpty ) {
		boolean changed = false;

		// Each common curve first drops its invalid curves, under the list's lock.
		synchronized ( commonCurves ) {
			for ( int i = commonCurves.size() - 1; i >= 0; i-- )
				changed = changed | ( (CommonCurve) commonCurves.get( i ) ).removeInvalidCurves();
		}

		// Let every included well curve resolve its common curve again.
		synchronized ( includedWellCurves ) {
			// Each included well curve then looks up its common curve again, with true passed to
			// resolveCommonCurve.
			for ( int i = 0; i < includedWellCurves.size(); i++ )
				( (WellCurve) includedWellCurves.get( i ) ).resolveCommonCurve( true );
		}

		// Only with deleteEmpty are empty common curves removed and their empty children pruned;
		// isValid and writeTo pass false, so loading and saving keep empty entries.
		if ( deleteEmpty ) {
			synchronized ( commonCurves ) {
				for ( int i = commonCurves.size() - 1; i >= 0; i-- )
					if ( ( (CommonCurve) commonCurves.get( i ) ).isEmpty() ) {
						commonCurves.remove( i );
						changed = true;
					}
			}

			synchronized ( commonCurves ) {
				for ( int i = commonCurves.size() - 1; i >= 0; i-- )
					( (CommonCurve) commonCurves.get( i ) ).removeEmptyChildren();
			}
		}

		synchronized ( commonCurves ) {
			// Sorting runs on every call, but a new order alone does not count as a change.
			Collections.sort( commonCurves );
		}
		if ( changed )
			this.changed = true;
		return changed;
	}

	public final Marker findMarker( final String name, final boolean permitCreate ) {
		// Trimmed only, not upper-cased, so a new marker keeps the case it was given; matching is
		// case-insensitive.
		final String nameUpper = IniFile.trimOrDefault( name, "" );
		Marker marker = null;
		synchronized ( markers ) {
			// Searches from the start, so with duplicate names the first entry is returned.
			for ( int i = 0; i < markers.size(); i++ )
				if ( nameUpper.equalsIgnoreCase( ( marker = (Marker) markers.get( i ) ).getName() ) ) {
					break;
				} else
					marker = null;
			if ( marker == null && permitCreate ) {
				marker = new Marker( nameUpper );
				markers.add( marker );
				changed = true;
			}
			return marker;
		}
	}

	/**
	 * Adds the marker references of all merged wells to their markers, creating missing markers,
	 * and removes empty markers.
	 */
	public final boolean syncMarkers() {
		// For each marker reference of each merged well, the marker with that name is found or
		// created and the reference is added to it.
		boolean changed = false;
		if ( !( mergedWells == null || mergedWells.isEmpty() ) )
			for ( int i = 0; i < mergedWells.size(); i++ ) {
				final MergedWell mergedWell = (MergedWell) mergedWells.get( i );
				final List markerRefs;
				if ( ( markerRefs = mergedWell.getMarkers() ) != null )
					if ( !markerRefs.isEmpty() )
						for ( int j = 0; j < markerRefs.size(); j++ ) {
							final WellCurveRef markerRef = (WellCurveRef) markerRefs.get( j );
							Marker select;
							// The lookup without creation runs first so that a marker newly
							// created here counts as a change.
							if ( ( select = findMarker( markerRef.name, false ) ) == null ) {
								select = findMarker( markerRef.name, true );
								changed = true;
							}
							changed = changed | select.addSample( markerRef );
						}
			}

		// Markers left without references are then removed.
		synchronized ( markers ) {
			for ( int i = markers.size() - 1; i >= 0; i-- )
				if ( ( (Marker) markers.get( i ) ).isEmpty() ) {
					markers.remove( i );
					changed = true;
				}
		}

		// Sorting happens only when something changed, so an unchanged marker list keeps its
		// order.
		if ( changed ) {
			Collections.sort( markers );
			this.changed = true;
		}
		return changed;
	}

	public final void sortMarkers() {
		Collections.sort( markers );
	}

	public final GaParams getGaConfig() {
		return gaConfig;
	}

	public final CboParams getG2Config() {
		return g2Config;
	}

	public final PenaltyConfig getOptConfig() {
		return optConfig;
	}

	public final VelocityInputs getSpecialCurves() {
		return specialCurves;
	}

	public final WaveletData getWavelet() {
		return wavelet;
	}

	public final SolverSettings getSolverConfig() {
		return solverConfig;
	}

	public final boolean addCoeffModel( final CoefficientModel model ) {
		final boolean added = updateMembership( model, coeffModels, true );
		if ( added )
			changed = true;
		return added;
	}

	public final boolean removeCoeffModels( final List selected ) {
		// Removes the selected models in one call; the project is marked dirty only when at least
		// one was in the list.
		final boolean removed = transferItems( selected, coeffModels, false );
		if ( removed )
			changed = true;
		return removed;
	}

	/**
	 * Removes the well from allLasWells and its {@link LasFile} from lasFiles when no other well uses it.
	 */
	private boolean removeItem( final LasFileWell well ) {
		// Unflags the well first, so its included status cannot bring it back during later syncs.
		if ( well == null )
			return false;
		well.setInclude( false );
		final LasFile lasFile = well.getLasFile();
		final boolean removed = updateMembership( well, allLasWells, false );
		if ( removed ) {
			boolean unused = false;
			// The LAS file is unused only when it is still in lasFiles and no remaining well
			// points to it. Example: for a file with wells A and B, removing A keeps the file, and
			// removing B afterwards drops it.
			if ( lasFile != null && lasFiles.contains( lasFile ) ) {
				unused = true;
				for ( final Iterator itr = allLasWells.iterator(); itr.hasNext(); ) {
					final LasFileWell other = (LasFileWell) itr.next();
					if ( other != null && lasFile.equals( other.getLasFile() ) ) {
						unused = false;
						break;
					}
				}
			}
			// Set once the well is removed, even when its LAS file stays.
			changed = true;
			if ( unused && updateMembership( lasFile, lasFiles, false ) )
				changed = true;
		}
		return removed;
	}

	/**
	 * Removes the given LAS wells together with their markers and curves from the project
	 * and from the merged wells they belong to.
	 * 
	 * @param selectedWells the list of wells to be removed
	 * @return true if anything was removed
	 */
	public final boolean removeLasWells( final List selectedWells ) {
		// Null or empty input returns false at once without touching any list.
		if ( selectedWells == null || selectedWells.isEmpty() )
			return false;
		boolean merged = false;
		for ( final LasFileWell w : (List<LasFileWell>) selectedWells ) {
			// The merged well, curves and markers are captured before removal, because reset() at
			// the end of the loop clears the well.
			final MergedWell mergedWell = w.getMergedIntoWell();
			final List wellCurves = w.getCurves();
			final List wellMarkers = w.getMarkers();
			merged |= removeItem( w );

			if ( wellMarkers != null && !wellMarkers.isEmpty() ) {
				// Make a backup to avoid concurrent modification errors.
				final List copyOfList = new ArrayList( wellMarkers );
				Iterator itr;
				for ( itr = copyOfList.iterator(); itr.hasNext(); ) {
					final WellCurveRef markerRef = (WellCurveRef) itr.next();
					// Each reference is removed from its marker, from the merged well and from
					// this well.
					if ( markerRef != null && markerRef.type != null )
						merged |= markerRef.type.removeSample( markerRef );
					if ( mergedWell != null )
						merged |= mergedWell.removeMarker( markerRef );
					merged |= w.removeMarker( markerRef );
				}
			}
			
			if ( wellCurves != null && !wellCurves.isEmpty() ) {
				final List copyOfList = new ArrayList( wellCurves );
				Iterator itr;
				for ( itr = copyOfList.iterator(); itr.hasNext(); ) {
					final WellCurve wellCurve = (WellCurve) itr.next();
					// findMatchingCurve gives the merged copy of the curve; the LAS curve version
					// found for this well is removed from that copy before the copy's curves are
					// cleared.
					final WellCurve copyCurve = wellCurve.findMatchingCurve();
					if ( copyCurve != null ) {
						LasCurve matchingLasCurve = wellCurve.findCurve( w, wellCurve.getName() );
						matchingLasCurve = copyCurve.findCurve( w, wellCurve.getName() );
						if ( matchingLasCurve != null )
							merged |= copyCurve.removeCurveVersion( matchingLasCurve );
						merged |= copyCurve.clearCurves();
					}
					merged |= wellCurve.clearCurves();
					// Both the curve and its copy are detached from the merged well before the
					// curve leaves this well and its common curve.
					if ( mergedWell != null ) {
						merged |= mergedWell.removeCurve( wellCurve );
						merged |= mergedWell.removeCurve( copyCurve );
					}
					merged |= w.removeCurve( wellCurve );
					final CommonCurve common = wellCurve.resolveCommonCurve( false );
					if ( common != null )
						merged |= common.removeCurve( wellCurve );
				}
				// The copied curve list is removed from the project's lists; this.wellCurves is
				// needed because a local variable hides the field.
				merged |= transferItems( copyOfList, includedWellCurves, false );
				merged |= transferItems( copyOfList, this.wellCurves, false );
			}

			// The merged well loses this sample and re-syncs its curves; it leaves mergedWells
			// once it holds nothing, but is still refreshed afterwards.
			if ( mergedWell != null ) {
				merged |= mergedWell.removeSample( w );
				merged |= mergedWell.syncCurves();
				merged |= mergedWell.pruneCurves( false );
				if ( mergedWell.isEmpty() )
					merged |= removeMergedWell( mergedWell );
				mergedWell.refreshCurves();
				mergedWell.updateWellStats();
				mergedWell.updateHeaderFields();
			}
			w.setInclude( false );
			w.reset();
		}
		// A full resync runs only when something was removed, in the same order as refreshWells,
		// with empty common curves deleted.
		if ( merged ) {
			syncLasWells();
			syncIncludedLasWells();
			syncWellCurves();
			syncIncludedWellCurves();
			cleanCommonCurves( true );
			syncMarkers();
			changed = true;
		}

		return merged;
	}

	/**
	 * Picks the id type index that gives unique names for the most wells and applies it to all wells.
	 * 
	 * @return true if applying a new index changed any well.
	 */
	public final boolean updateWellUseNameDex() {
		// The best index starts at -1 and the best score at 0, so an id type must work for at
		// least one well to be chosen.
		int best = -1;
		int bestScore = 0;
		Set names = new HashSet( ( allLasWells == null ? 8 : allLasWells.size() ) +
															( mergedWells == null ? 8 : mergedWells.size() ) );
		// For each of the eight id types, the score is the number of wells only when every well
		// has a non-blank id of that type that is unique after trimming and upper-casing; a blank
		// or duplicate id makes the score 0. Example: ids "a", "A", "b" give 0, while "W1", "W2",
		// "W3" give 3.
		for ( int dex = 0; dex < 8; dex++ ) {
			int score = 0;
			names.clear();
			if ( allLasWells != null )
				for ( int i = allLasWells.size() - 1; i >= 0; i-- ) {
					// Skips an index that is past the end when the list has shrunk during the
					// loop.
					if ( i >= allLasWells.size() )
						continue;
					final Well well = (Well) allLasWells.get( i );
					final String orig = well.getIdByType( dex );
					final String name = LasUtils.isEmpty( orig ) ? orig : orig.trim().toUpperCase();
					if ( !LasUtils.hasText( name ) || names.contains( name ) ) {
						score = 0;
						break;
					}
					names.add( name );
					score++;
				}
			// The strict comparison keeps the lowest id type among equal scores.
			if ( score > bestScore ) {
				best = dex;
				bestScore = score;
			}
		}
		// Merged wells are tried only when no id type worked for the LAS wells, including when
		// there are no LAS wells.
		if ( best < 0 )
			for ( int dex = 0; dex < 8; dex++ ) {
				int score = 0;
				names.clear();
				if ( mergedWells != null )
					for ( int i = mergedWells.size() - 1; i >= 0; i-- ) {
						if ( i >= mergedWells.size() )
							continue;
						final Well well = (Well) mergedWells.get( i );
						final String orig = well.getIdByType( dex );
						final String name = MathUtil.isEmpty( orig ) ? orig : orig.trim().toUpperCase();
						if ( !LasUtils.hasText( name ) || names.contains( name ) ) {
							score = 0;
							break;
						}
						names.add( name );
						score++;
					}
				if ( score > bestScore ) {
					best = dex;
					bestScore = score;
				}
			}
		// Only a new index is applied; the result says whether any well changed its id type.
		if ( best != wellUseNameDex ) {
			wellUseNameDex = best;
			return applyWellUseNameDex();
		}
		return false;
	}

	private boolean applyWellUseNameDex() {
		boolean update = false;
		if ( allLasWells != null )
			for ( int i = allLasWells.size() - 1; i >= 0; i-- ) {
				if ( i >= allLasWells.size() )
					continue;
				// The OR-assignment makes every well receive the index, even after one has already
				// reported a change.
				update |= ( (Well) allLasWells.get( i ) ).setIdType( wellUseNameDex );
			}
		if ( mergedWells != null )
			for ( int i = mergedWells.size() - 1; i >= 0; i-- ) {
				if ( i >= mergedWells.size() )
					continue;
				update |= ( (Well) mergedWells.get( i ) ).setIdType( wellUseNameDex );
			}
		// Sends the "008_Well_Name_Field" message with the index only when some well actually
		// changed.
		if ( update )
			MessageBuilder.of( "008_Well_Name_Field", String.valueOf( wellUseNameDex ) ).setRetries( -3 ).send();
		return update;
	}

	@Override
	public final String getTypeName() {
		return "M3Project";
	}

	public static String getProjectTypeName2() {
		return "M3Project";
	}

	/**
	 * @return a singleton {@link Project} regardless of the XML data input.
	 */
	public static NamedObject fromRecord( final XmlNode recordEntry ) {
		// Reuses the singleton; reset() leaves the counter at 1, so it is set back to zero to
		// restart the loading phase before readFrom.
		Project project = Project.getInstance();
		project.reset();
		project.resetNextPuid();
		project.readFrom( recordEntry );
		return project;
	}

	@SuppressWarnings( "unchecked" )
	@Override
	protected final void readFrom( final XmlNode recordEntry ) {
		super.readFrom( recordEntry );

		if ( recordEntry.getChildNamed( "M3_Project_NextPUID" ) != null ) {
			// The stored value is taken as absolute and passed minus one, so the counter becomes
			// its negative: a stored 42 becomes -42 and turns into 42 at the end of isValid. A
			// stored value of 1 or less leaves the counter at zero.
			final long nextPuid = Math.abs( Long.valueOf( LasUtils.childString( recordEntry, "M3_Project_NextPUID" ) ).longValue() );
			adjustNextPuid( nextPuid - 1 );
		}

		XmlNode list;

		// A missing path element becomes whatever File the returned text yields; the history
		// reference is cleared so it is derived from the new path.
		projectFile = new File( LasUtils.childString( recordEntry, "M3_Project_FilePath" ) );
		historyFile = null;

		String path;
		// Only paths that name existing directories are taken; other slots keep their current
		// content.
		if ( defaultDirs != null && defaultDirs.length > 0 )
			for ( int i = 0; i < defaultDirs.length; i++ ) {
				if ( LasUtils.hasText( path = LasUtils.childString( recordEntry, "M3_Project_DefaultDir_" + i ) ) ) {
					final File dir = new File( path.trim() );
					if ( dir.isDirectory() )
						defaultDirs[ i ] = dir;
				}
			}
		// Defaults are restored first so that colors missing from the record keep their default
		// value.
		colors[ 0 ] = Color.red;
		colors[ 1 ] = Color.blue;
		colors[ 2 ] = DisplayConstants.GREEN_DARK;
		colors[ 3 ] = Color.magenta;
		colors[ 4 ] = Color.magenta;
		colors[ 5 ] = DisplayConstants.ORANGE_DARK;
		XmlNode colorsList;
		XmlNode colorEntry;
		XmlNode colorNode;
		Color aColor;
		if ( ( colorsList = recordEntry.getChildNamed( "M3_Project_Colors" ) ) != null )
			for ( int i = 0; i < colors.length; i++ ) {
				if ( ( colorEntry = colorsList.getChildNamed( "Color_" + i ) ) != null &&
						( colorNode = colorEntry.getChildNamed( "Color" ) ) != null &&
						( aColor = LasUtils.fromColorNode( colorNode ) ) != null )
					colors[ i ] = aColor;
			}
		// Colors 0-3 go to the ColorCodedSeries palette and colors 2, 4 and 5 to the
		// ThresholdCrossingSeries palette, so the charts use the project's colors.
		ColorCodedSeries.palette[ 0 ] = colors[ 0 ];
		ColorCodedSeries.palette[ 1 ] = colors[ 1 ];
		ColorCodedSeries.palette[ 2 ] = colors[ 2 ];
		ColorCodedSeries.palette[ 3 ] = colors[ 3 ];
		ThresholdCrossingSeries.palette[ 0 ] = colors[ 2 ];
		ThresholdCrossingSeries.palette[ 1 ] = colors[ 4 ];
		ThresholdCrossingSeries.palette[ 2 ] = colors[ 5 ];

		// A missing or unreadable version becomes -1, which makes migrateToCurrentVersion run
		// every step.
		version = MathUtil.parseIntOrDefault( LasUtils.childString( recordEntry, "M3_Project_Version" ), -1 );
		curveAliasText = LasUtils.childString( recordEntry, "M3_Project_CurveAliasText" );
		// Tabs, carriage returns, form feeds, commas and angle brackets become spaces, and ';'
		// becomes a line break, reversing what writeTo does. Example: "GR = GRD;DT = DTC" becomes
		// two lines.
		curveAliasText = IniFile.trimOrDefault( curveAliasText, "" ).replace( '\r', ' ' ).replace( '\t', ' ' ).replace(
				'\f', ' ' ).replace( ',', ' ' ).replace( '<', ' ' ).replace( '>', ' ' ).replace( ';', '\n' );
		// Only a record without the alias element gets the default table; an element that is
		// present but empty stays empty.
		if ( recordEntry.countChildrenNamed( "M3_Project_CurveAliasText" ) <= 0 )
			curveAliasText = "AI       = AIMP" + "\n" +
							 "CALI     = CAPD HCAL CALS CAL C1 C13 C2 C24 DIA1 DIA2 CY CALI_DT CALI_DLL CALI_DIL CALI_RES CALI_POR CADF" + "\n" +
                             "CGR      = GCGR HCGR GRKT GRS KTH" + "\n" +
							 "DRHO     = HDRH HDRA ZCOR DCOR" + "\n" +
                             "DT       = DTC1 DTC DTL AC BHC DELT DT4P DTCO DT5 DTP DTLN DTC3 DT_PRED DTC1_PRED DT4P_PRED DTCO_PRED DT5_PRED" + "\n" +
                             "DTS      = DT4S" + "\n" +
							 "GR       = GR_NUC GR_DEN GRPD GR_DT GR_AIT GR_DIL GR_IL GR_DLL GRLL GRSG HSGR HGR EHGR SGR GRD GRI GRL GRR GRNC CGR GAMM ECGR" + "\n" +
							 "ILD      = R+ RT HDRS AHO90 AHT90 AO90 AT90 AF90 IDVR IDER IDPH RILD RIPD LL3 RLL3 LLD HRLD HLLD RD DLL LGRD LG RLG" + "\n" +
							 "ILM      = HMRS IMVR IMER IMPH RILM RIPM AT30 FOC FL LLS HRLS HLLS RS SLL SGRD SG RSG SN RSN" + "\n" +
                             "MNOR     = MNRL" + "\n" +
                             "MSFL     = MLL RXO8 RXOZ RMLL MGRD MG MGL RXO SFL SFLU SFLA RSFL LL8U LL8A LL8 RLL8 LL3 RLL3 DFL RDFL SN FOC RFOC FL SFE" + "\n" +
                             "NPHI     = NPRL CN CNC TNPH SNP PORS HTNP NPOR" + "\n" +
                             "PEF      = PEDF PE F8 PEFZ" + "\n" +
                             "PHIE     = PIGN" + "\n" +
                             "PHIT     = PIGT" + "\n" +
                             "POTA     = GRPO HFK K" + "\n" +
                             "RHOB     = RHO8 RHOZ NRHO ZDEN DEN RHO" + "\n" +
                             "RHOG     = RHOM" + "\n" +
                             "SP       = SPLL SPSB" + "\n" +
                             "SW       = SWT" + "\n" +
                             "SWE      = SUWI" + "\n" +
                             "THOR     = GRTH HTHO TH" + "\n" +
                             "URAN     = GRUR HURA UR" + "\n" +
                             "VPVS     = VP_VS" + "\n";
		wellUseNameDex = MathUtil.parseIntOrDefault( LasUtils.childString( recordEntry, "M3_Project_WellUseNameDex" ), -1 );

		// Each list is filled from its child element with objects of the given type name and
		// class, markers first and the well and curve lists after them.
		LasUtils.resolveAll( list = recordEntry.getChildNamed( "M3_Project_List_Markers" ), markers, "M3Marker", Marker.class );
		LasUtils.resolveAll( list = recordEntry.getChildNamed( "M3_Project_List_LasFiles" ), lasFiles, "M3LasFile", LasFile.class );
		LasUtils.resolveAll( list = recordEntry.getChildNamed( "M3_Project_List_AllLasWells" ), allLasWells, "M3LasFileWell", LasFileWell.class );
		LasUtils.resolveAll( list = recordEntry.getChildNamed( "M3_Project_List_MergedWells" ), mergedWells, "M3MergedWell", MergedWell.class );
		LasUtils.resolveAll( list = recordEntry.getChildNamed( "M3_Project_List_AllWellCurves" ), wellCurves, "M3WellCurve", WellCurve.class );
		appliedKeepyCurves = IniFile.toBoolean( IniFile.valueOrDefault( recordEntry.getChildNamed( "M3_Project_HasAppliedKeepyCurves" ), "false" ) );
		// IncludedWellCurves are resolved in isValid, after all other children have loaded
		LasUtils.resolveAll( list = recordEntry.getChildNamed( "M3_Project_List_CommonCurves" ), commonCurves, "M3CommonCurve", CommonCurve.class );
		// The settings objects load their own child elements; GA, G2, penalty and solver settings
		// are written by writeTo under these same element names.
		gaConfig.load( recordEntry.getChildNamed( "M3_GA_Config" ) );
		g2Config.load( recordEntry.getChildNamed( "M3_G2_Config" ) );
		optConfig.fromRecord( recordEntry.getChildNamed( "M3_Opt_Config" ) );
		specialCurves.load( recordEntry.getChildNamed( "M3_Special_Curves" ) );
		wavelet.load( recordEntry.getChildNamed( "M3_Wavelet" ) );
		solverConfig.load( recordEntry.getChildNamed( "M3_Solver_Config" ) );

		LasUtils.resolveAll( list = recordEntry.getChildNamed( "M3_Project_List_CoeffModels" ), coeffModels, "Coefficient_Model", CoefficientModel.class );

		layout.readFrom( recordEntry.getChildNamed( "M3Layout" ) );
		lastRunWasForwardModel = IniFile.toBoolean( IniFile.valueOrDefault( recordEntry.getChildNamed(
				"M3_Project_LastRunWasForwardModel" ), "false" ) );
		absentCurveValues.readFrom( recordEntry.getChildNamed( "M3AbsentCurveValues" ) );
		sampleFilter.readFrom( recordEntry.getChildNamed( "M3_Samples_Exclude" ) );
	}

	/**
	 * Validates all project objects, restores the links between them and resynchronizes the project lists.
	 * 
	 * @return true only when all objects are valid.
	 */
	@Override
	public final boolean isValid() {
		// The & operator is used so that every step below still runs after an earlier failure.
		boolean valid = super.isValid();

		XmlNode record;
		// The included lists are resolved here from the stored references, because they point to
		// objects that are only complete once readFrom has finished.
		if ( ( record = sourceRecord.getChildNamed( "M3_Project_List_IncludedLasWells" ) ) != null ) {
			if ( includedLasWells == null )
				includedLasWells = Collections.synchronizedList( new ArrayList() );
			valid = valid & LasUtils.resolveReferences( record, includedLasWells, true, "M3Project" );
		}
		if ( ( record = sourceRecord.getChildNamed( "M3_Project_List_IncludedWellCurves" ) ) != null ) {
			if ( includedWellCurves == null )
				includedWellCurves = Collections.synchronizedList( new ArrayList() );
			valid = valid & LasUtils.resolveReferences( record, includedWellCurves, true, "M3Project" );
		}

		final List objects = new ArrayList();
		final Set allObjects = new HashSet();
		final Set nonDiscardObjects = new HashSet(); // Valid objects.
		final Set discardObjects = new HashSet(); // Invalid objects.
		objects.addAll( lasFiles );
		objects.addAll( allLasWells );
		objects.addAll( mergedWells );
		objects.addAll( wellCurves );
		objects.addAll( commonCurves );
		objects.addAll( markers );
		if ( wellCurves != null && !wellCurves.isEmpty() )
			for ( int x = 0; x < wellCurves.size(); x++ )
				if ( wellCurves.get( x ) != null && ( (WellCurve) wellCurves.get( x ) ).getCurves() != null )
					objects.addAll( ( (WellCurve) wellCurves.get( x ) ).getCurves() );
		if ( layout != null && layout.getOptimizations() != null )
			objects.addAll( layout.getOptimizations() );

		NamedObject item;
		// Each loaded object is validated and releases its type count; the result is ANDed, so one
		// invalid object makes the whole project invalid.
		while ( !objects.isEmpty() ) {
			item = (NamedObject) objects.remove( 0 );
			final boolean validItem = item.isValid();
			valid = valid & validItem;
			item.releaseTypeCount();
			allObjects.add( item );
			( validItem ? nonDiscardObjects : discardObjects ).add( item );
		}
		releaseTypeCount();

		// Restore the missing parent links of samples, well curves and curve versions of the merged wells.
		final Set connections = new HashSet( allObjects.size() );
		{
			MergedWell merged;
			List samples, curves, versions;
			LasFileWell well;
			WellCurve wellCurve;
			CurveVersion curveVersion;
			LasCurve lasCurve;
			// Parent links are walked from merged well to LAS well sample, well curve and curve
			// version, and a link is set only where it is missing.
			for ( final MergedWell r : (List<MergedWell>) mergedWells ) {
				connections.add( merged = r );
				if ( ( samples = merged.getSamples() ) != null && !samples.isEmpty() ) {
					for ( final LasFileWell s1 : (List<LasFileWell>) samples ) {
						connections.add( well = s1 );
						if ( well.getMergedIntoWell() == null )
							well.setMergedIntoWell( merged );
						if ( ( curves = well.getCurves() ) != null && !curves.isEmpty() )
							for ( final Iterator i2 = curves.iterator(); i2.hasNext(); ) {
								connections.add( wellCurve = (WellCurve) i2.next() );
								if ( wellCurve.getParent() == null )
									wellCurve.attachParent( well );
								if ( ( versions = wellCurve.getCurves() ) != null && !versions.isEmpty() )
									for ( final Iterator i3 = versions.iterator(); i3.hasNext(); ) {
										connections.add( curveVersion = (CurveVersion) i3.next() );
										if ( curveVersion.getWellCurve() == null )
											curveVersion.attachWell( wellCurve );
										// A LAS curve version without a well gets the sample well
										// it was found under.
										if ( curveVersion instanceof LasCurve &&
												( lasCurve = (LasCurve) curveVersion ).getWell2() == null )
											lasCurve.setWell( well );
									}
							}
					}
				}
			}
		}

		// The sync order is the same as in refreshWells; cleanCommonCurves(false) keeps empty
		// common curves.
		syncLasWells();
		syncIncludedLasWells();
		syncWellCurves();
		syncIncludedWellCurves();
		cleanCommonCurves( false );
		syncMarkers();
		updateWellUseNameDex();

		// Merged wells are sorted by display name after the id type update above, which may change
		// those names.
		sortMergedWells( Comparator.comparing( ( MergedWell mw ) -> mw.getDisplayName() ) );
		layout.sortOptimizations();
		// Ends the loading phase that fromRecord started by setting the counter to zero.
		makeNextPuidPositive();
		return valid;
	}

	@Override
	protected final void writeTo( final XmlNode recordEntry ) {
		// A null record is ignored rather than raising an error.
		if ( recordEntry == null )
			return;
		super.writeTo( recordEntry );

		// The counter is written only when positive, so a project saved while still loading
		// carries no id counter.
		if ( nextPuid.get() > 0 )
			recordEntry.addChild( new XmlNode( "M3_Project_NextPUID", String.valueOf( Math.abs( nextPuid.get() ) ) ) );

		XmlNode list, item, record;
		// Common curves and markers are synced first so that the saved lists are current; empty
		// common curves are kept.
		cleanCommonCurves( false );
		syncMarkers();

		recordEntry.addChild( new XmlNode( "M3_Project_FilePath", LasUtils.canonicalPathOf( projectFile ) ) );
		if ( defaultDirs != null && defaultDirs.length > 0 )
			for ( int i = 0; i < defaultDirs.length; i++ )
				if ( defaultDirs[ i ] != null && defaultDirs[ i ].isDirectory() )
					recordEntry.addChild( new XmlNode( "M3_Project_DefaultDir_" + i, LasUtils.canonicalPathOf(
							defaultDirs[ i ] ) ) );
		list = new XmlNode( "M3_Project_Colors" );
		for ( int i = 0; i < colors.length; i++ ) {
			( item = new XmlNode( "Color_" + i ) ).addChild( LasUtils.toColorNode( colors[ i ] ) );
			list.addChild( item );
		}
		recordEntry.addChild( list );
		recordEntry.addChild( new XmlNode( "M3_Project_Version", String.valueOf( version ) ) );
		// Line breaks are saved as ';' and the other control and separator characters as spaces,
		// which readFrom turns back into lines.
		final String aliasText = IniFile.trimOrDefault( curveAliasText, "" ).replace( '\r', ' ' ).replace( '\t', ' ' ).replace(
				'\f', ' ' ).replace( ',', ' ' ).replace( '<', ' ' ).replace( '>', ' ' ).replace( '\n', ';' );
		recordEntry.addChild( new XmlNode( "M3_Project_CurveAliasText", aliasText ) );
		recordEntry.addChild( new XmlNode( "M3_Project_WellUseNameDex", String.valueOf( wellUseNameDex ) ) );

		recordEntry.addChild( LasUtils.toNodeList( "M3_Project_List_LasFiles", lasFiles ) );
		recordEntry.addChild( LasUtils.toNodeList( "M3_Project_List_AllLasWells", allLasWells ) );
		recordEntry.addChild( LasUtils.toNodeList( "M3_Project_List_MergedWells", mergedWells ) );
		recordEntry.addChild( LasUtils.toNodeList( "M3_Project_List_AllWellCurves", wellCurves ) );
		recordEntry.addChild( LasUtils.toNodeList( "M3_Project_List_CommonCurves", commonCurves ) );
		recordEntry.addChild( LasUtils.toNodeList( "M3_Project_List_Markers", markers ) );
		recordEntry.addChild( LasUtils.toNodeList( "M3_Project_List_CoeffModels", coeffModels ) );

		// Each settings block is written field by field under the child names that the matching
		// load or fromRecord call reads back.
		final GaParams ga = gaConfig;
		( item = new XmlNode( "M3_GA_Config" ) ).addChild( new XmlNode( "GA_Generations", String.valueOf( ga.generations ) ) );
		item.addChild( new XmlNode( "GA_Population_Size", String.valueOf( ga.populationSize ) ) );
		item.addChild( new XmlNode( "GA_Child_Count", String.valueOf( ga.childCount ) ) );
		item.addChild( new XmlNode( "GA_Use_Micro", String.valueOf( ga.useMicro ) ) );
		item.addChild( new XmlNode( "GA_Use_Elitism", String.valueOf( ga.useElitism ) ) );
		item.addChild( new XmlNode( "GA_Use_Niching", String.valueOf( ga.useNiching ) ) );
		item.addChild( new XmlNode( "GA_Use_Uniform_Crossover", String.valueOf( ga.useUniformCrossover ) ) );
		item.addChild( new XmlNode( "GA_Crossover_Probability", String.valueOf( ga.crossoverProbability ) ) );
		item.addChild( new XmlNode( "GA_Use_Creep_Mutations", String.valueOf( ga.useCreepMutations ) ) );
		item.addChild( new XmlNode( "GA_Creep_Probability", String.valueOf( ga.creepProbability ) ) );
		item.addChild( new XmlNode( "GA_Use_Jump_Mutations", String.valueOf( ga.useJumpMutations ) ) );
		item.addChild( new XmlNode( "GA_Jump_Probability", String.valueOf( ga.jumpProbability ) ) );
		item.addChild( new XmlNode( "GA_Reintroduce_Initial", String.valueOf( ga.reintroduceInitial ) ) );
		item.addChild( new XmlNode( "GA_Random_Seed", String.valueOf( ga.randomSeed ) ) );
		recordEntry.addChild( item );
		final CboParams g2 = g2Config;
		( item = new XmlNode( "M3_G2_Config" ) ).addChild( new XmlNode( "G2_Use_Real_Genes", String.valueOf( g2.useRealGenes ) ) );
		item.addChild( new XmlNode( "G2_Avgs_Centrality", String.valueOf( g2.avgCentrality ) ) );
		item.addChild( new XmlNode( "G2_Keep_Min", String.valueOf( g2.keepMin ) ) );
		item.addChild( new XmlNode( "G2_Combine_Min", String.valueOf( g2.combineMin ) ) );
		item.addChild( new XmlNode( "G2_Keep_Avg_Proport", String.valueOf( g2.keepAvgProportion ) ) );
		item.addChild( new XmlNode( "G2_Combine_Avg_Proport", String.valueOf( g2.combineAvgProportion ) ) );
		item.addChild( new XmlNode( "G2_Two_Child_Prob", String.valueOf( g2.twoChildProb ) ) );
		item.addChild( new XmlNode( "G2_Cbo_Single_Weight", String.valueOf( g2.cboSingleWeight ) ) );
		item.addChild( new XmlNode( "G2_Cbo_Single_Avg_First", String.valueOf( g2.cboSingleAvgFirst ) ) );
		item.addChild( new XmlNode( "G2_Cbo_Multi_Weight", String.valueOf( g2.cboMultiWeight ) ) );
		item.addChild( new XmlNode( "G2_Cbo_Multi_Avg_Cross_Pts", String.valueOf( g2.cboMultiAvgCrossPts ) ) );
		item.addChild( new XmlNode( "G2_Cbo_Uniform_Weight", String.valueOf( g2.cboUniformWeight ) ) );
		item.addChild( new XmlNode( "G2_Cbo_Uniform_Avg_First", String.valueOf( g2.cboUniformAvgFirst ) ) );
		item.addChild( new XmlNode( "G2_Cbo_Uniform_Mix_Prob", String.valueOf( g2.cboUniformMixProb ) ) );
		item.addChild( new XmlNode( "G2_Cbo_Mixing_Weight", String.valueOf( g2.cboMixingWeight ) ) );
		item.addChild( new XmlNode( "G2_Cbo_Mixing_Avg_First", String.valueOf( g2.cboMixingAvgFirst ) ) );
		item.addChild( new XmlNode( "G2_Cbo_Average_Weight", String.valueOf( g2.cboAverageWeight ) ) );
		item.addChild( new XmlNode( "G2_Cbo_Average_Avg_First", String.valueOf( g2.cboAverageAvgFirst ) ) );
		item.addChild( new XmlNode( "G2_Cbo_Common_Weight", String.valueOf( g2.cboCommonWeight ) ) );
		item.addChild( new XmlNode( "G2_Cbo_Common_Rel_Diff_Lim", String.valueOf( g2.cboCommonRelDiffLim ) ) );
		item.addChild( new XmlNode( "G2_Cbo_Copy_Weight", String.valueOf( g2.cboCopyWeight ) ) );
		item.addChild( new XmlNode( "G2_Cbo_Randomize_Weight", String.valueOf( g2.cboRandomizeWeight ) ) );
		recordEntry.addChild( item );
		final PenaltyConfig penalties = optConfig;
		( item = new XmlNode( "M3_Opt_Config" ) ).addChild( new XmlNode( "OPT_Enforce_RockPhysics", String.valueOf( penalties.enforceRockPhysics ) ) );
		item.addChild( new XmlNode( "OPT_Advanced_RockPhysics", String.valueOf( penalties.advancedRockPhysics ) ) );
		item.addChild( new XmlNode( "OPT_Use_Close_Bonus", String.valueOf( penalties.useCloseBonus ) ) );
		item.addChild( new XmlNode( "Coeff_Base_Error", String.valueOf( penalties.coeffBaseError ) ) );
		item.addChild( new XmlNode( "Coeff_Base_Times_Penalty", String.valueOf( penalties.coeffBaseTimesPenalty ) ) );
		item.addChild( new XmlNode( "Coeff_Penalty", String.valueOf( penalties.coeffPenalty ) ) );
		item.addChild( new XmlNode( "Coeff_Flag_Penalty", String.valueOf( penalties.coeffFlagPenalty ) ) );
		item.addChild( new XmlNode( "Coeff_Flag_No_Penalty", String.valueOf( penalties.coeffFlagNoPenalty ) ) );
		item.addChild( penalties.fractionViolation.toRecord( "PNLTY_Sample_Fraction_Mild" ) );
		item.addChild( penalties.severeFractionViolation.toRecord( "PNLTY_Sample_Fraction_Severe" ) );
		item.addChild( penalties.liquidViolation.toRecord( "PNLTY_Sample_Liquid_Mild" ) );
		item.addChild( penalties.severeLiquidViolation.toRecord( "PNLTY_Sample_Liquid_Severe" ) );
		item.addChild( penalties.solidsViolation.toRecord( "PNLTY_Sample_Solids" ) );
		item.addChild( penalties.reussMViolation.toRecord( "PNLTY_Sample_Reuss_M" ) );
		item.addChild( penalties.voigtMViolation.toRecord( "PNLTY_Sample_Voigt_M" ) );
		item.addChild( penalties.reussMuViolation.toRecord( "PNLTY_Sample_Reuss_Mu" ) );
		item.addChild( penalties.voigtMuViolation.toRecord( "PNLTY_Sample_Voigt_Mu" ) );
		item.addChild( penalties.reussKViolation.toRecord( "PNLTY_Sample_Reuss_K" ) );
		item.addChild( penalties.voigtKViolation.toRecord( "PNLTY_Sample_Voigt_K" ) );
		item.addChild( penalties.hashinShtrikmanMuLower.toRecord( "PNLTY_Sample_HashinShtrikman_Lower_Mu" ) );
		item.addChild( penalties.hashinShtrikmanMuUpper.toRecord( "PNLTY_Sample_HashinShtrikman_Upper_Mu" ) );
		item.addChild( penalties.hashinShtrikmanKLower.toRecord( "PNLTY_Sample_HashinShtrikman_Lower_K" ) );
		item.addChild( penalties.hashinShtrikmanKUpper.toRecord( "PNLTY_Sample_HashinShtrikman_Upper_K" ) );
		item.addChild( penalties.seismicCorrViolation.toRecord( "PNLTY_Sample_Seismic_Correlation_Mild" ) );
		item.addChild( penalties.severeSeismicCorrViolation.toRecord( "PNLTY_Sample_Seismic_Correlation_Severe" ) );
		item.addChild( penalties.modelInequalityViolation.toRecord( "PNLTY_Sample_Model_Inequality_Mild" ) );
		item.addChild( penalties.severeModelInequalityViolation.toRecord( "PNLTY_Sample_Model_Inequality_Severe" ) );
		item.addChild( penalties.coefficientViolation.toRecord( "PNLTY_Model_Coefficient_Mild" ) );
		item.addChild( penalties.severeCoefficientViolation.toRecord( "PNLTY_Model_Coefficient_Severe" ) );
		item.addChild( penalties.matrixViolation.toRecord( "PNLTY_Model_Matrix_Mild" ) );
		item.addChild( penalties.severeMatrixViolation.toRecord( "PNLTY_Model_Matrix_Severe" ) );
		recordEntry.addChild( item );
		final VelocityInputs velocity = specialCurves;
		( item = new XmlNode( "M3_Special_Curves" ) ).addChild( new XmlNode( "Sonic", IniFile.trimOrDefault( velocity.sonic, "" ) ) );
		item.addChild( new XmlNode( "Bulk_Density", IniFile.trimOrDefault( velocity.bulkDensity, "" ) ) );
		item.addChild( new XmlNode( "Pressure_Wave_Velocity", IniFile.trimOrDefault( velocity.pressureWaveVelocity, "" ) ) );
		item.addChild( new XmlNode( "Shear_Wave_Velocity", IniFile.trimOrDefault( velocity.shearWaveVelocity, "" ) ) );
		item.addChild( new XmlNode( "Average_Velocity", IniFile.trimOrDefault( velocity.averageVelocity, "" ) ) );
		item.addChild( new XmlNode( "Seismic_Amplitude", IniFile.trimOrDefault( velocity.seismicAmplitude, "" ) ) );
		item.addChild( new XmlNode( "Seismic_Time", IniFile.trimOrDefault( velocity.seismicTime, "" ) ) );
		item.addChild( new XmlNode( "Shear_Sonic", IniFile.trimOrDefault( velocity.shearSonic, "" ) ) );
		item.addChild( new XmlNode( "Bulk_Density_UseStatic", String.valueOf( velocity.bulkDensityUseStatic ) ) );
		item.addChild( new XmlNode( "Sonic_UseStatic", String.valueOf( velocity.sonicUseStatic ) ) );
		item.addChild( new XmlNode( "Pressure_Wave_Velocity_UseStatic", String.valueOf( velocity.pressureWaveVelocityUseStatic ) ) );
		item.addChild( new XmlNode( "Shear_Sonic_UseStatic", String.valueOf( velocity.shearSonicUseStatic ) ) );
		item.addChild( new XmlNode( "Shear_Wave_Velocity_UseStatic", String.valueOf( velocity.shearWaveVelocityUseStatic ) ) );
		recordEntry.addChild( item );
		recordEntry.addChild( wavelet.toNode() );
		final SolverSettings solver = solverConfig;
		( item = new XmlNode( "M3_Solver_Config" ) ).addChild( new XmlNode( "SLV_35_Enhanced_Accuracy", String.valueOf( solver.enhancedAccuracy ) ) );
		item.addChild( new XmlNode( "SLV_35_Unity_Ensure", String.valueOf( solver.unityEnsure ) ) );
		item.addChild( new XmlNode( "SLV_35_Unity_Auto_Tol", String.valueOf( solver.unityAutoTol ) ) );
		item.addChild( new XmlNode( "SLV_35_Unity_Tol_Value", String.valueOf( solver.unityTolValue ) ) );
		item.addChild( new XmlNode( "SLV_35_Lower_Ensure", String.valueOf( solver.lowerEnsure ) ) );
		item.addChild( new XmlNode( "SLV_35_Lower_Auto_Tol", String.valueOf( solver.lowerAutoTol ) ) );
		item.addChild( new XmlNode( "SLV_35_Lower_Tol_Value", String.valueOf( solver.lowerTolValue ) ) );
		item.addChild( new XmlNode( "SLV_35_Upper_Ensure", String.valueOf( solver.upperEnsure ) ) );
		item.addChild( new XmlNode( "SLV_35_Upper_Auto_Tol", String.valueOf( solver.upperAutoTol ) ) );
		item.addChild( new XmlNode( "SLV_35_Upper_Tol_Value", String.valueOf( solver.upperTolValue ) ) );
		item.addChild( new XmlNode( "SLV_35_WaterSat_Ensure", String.valueOf( solver.waterSatEnsure ) ) );
		item.addChild( new XmlNode( "SLV_35_WaterSat_Value", String.valueOf( solver.waterSatValue ) ) );
		item.addChild( new XmlNode( "SLV_35_WaterSat_Auto_Tol", String.valueOf( solver.waterSatAutoTol ) ) );
		item.addChild( new XmlNode( "SLV_35_WaterSat_Tol_Value", String.valueOf( solver.waterSatTolValue ) ) );
		recordEntry.addChild( item );
		recordEntry.addChild( layout.toRecord() );
		recordEntry.addChild( new XmlNode( "M3_Project_LastRunWasForwardModel", String.valueOf( lastRunWasForwardModel ) ) );
		recordEntry.addChild( absentCurveValues.toRecord() );

		// Both sample elements are written; only the exclude element gets content, from
		// sampleFilter, and readFrom reads only that one.
		recordEntry.addChild( list = new XmlNode( "M3_Samples_Include" ) );
		recordEntry.addChild( record = new XmlNode( "M3_Samples_Exclude" ) );
		sampleFilter.writeTo( record );

		// Included lists are written as references and only when non-empty; isValid skips their
		// resolution when the elements are absent.
		if ( includedLasWells != null && !includedLasWells.isEmpty() )
			recordEntry.addChild( LasUtils.toListNode( includedLasWells, "M3_Project_List_IncludedLasWells" ) );
		if ( includedWellCurves != null && !includedWellCurves.isEmpty() )
			recordEntry.addChild( LasUtils.toListNode( includedWellCurves, "M3_Project_List_IncludedWellCurves" ) );
		recordEntry.addChild( new XmlNode( "M3_Project_HasAppliedKeepyCurves", String.valueOf( appliedKeepyCurves ) ) );
	}
}
