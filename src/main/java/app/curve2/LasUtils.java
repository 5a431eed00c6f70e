/*
 * Static helpers for reading and writing well-log data, plus the UI, formatting, file and XML
 * utilities the rest of the program shares. A comma-separated tops file is read in two stages:
 * loadTops samples it and profiles each column into a CurveSpec, then countMarkers uses the chosen
 * column numbers to attach markers to the project's merged wells. Export runs the other way.
 * buildLasLines gathers the ~V, ~W and ~P header lines, writeLasSection prints one section in
 * aligned columns, writeLasData writes the ~C block (each line built by buildCurveLine) and the ~A
 * rows, and writeTops writes the markers. Project objects are saved to XML either as full records,
 * which resolveNode and resolveAll rebuild, or as list references (list name, index, name, type)
 * into the Project singleton's lists, which fromReferenceNode resolves again.
 */
package app.curve2;

import app.coordinator.DisplayConstants;
import app.coordinator.MainApp;
import app.coordinator.ModulusKeys;
import app.curve.AbsentCurveValues;
import app.curve.CoefficientModel;
import app.curve.CommonCurve;
import app.curve.CurveVersion;
import app.curve.FaciesRule;
import app.curve.LasCurve;
import app.curve.LasFile;
import app.curve.LasFileWell;
import app.curve.M3Optimization;
import app.curve.M3ResultCurveVersion;
import app.curve.Marker;
import app.curve.MergedWell;
import app.curve.NamedObject;
import app.curve.OptimizationLayout;
import app.curve.Project;
import app.curve.ProjectFile;
import app.curve.Well;
import app.curve.WellCurve;
import app.ini.IniFile;
import app.memory.MathUtil;
import app.model.CurveSpec;
import app.model.LasLine;
import app.model.LasLineComment;
import app.model.MnemonicLine;
import app.model.SectionLine;
import app.model.TopsLine;
import app.model.WellCurveRef;
import markup.parse.XmlNode;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.NetworkInterface;
import java.text.NumberFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.MutableComboBoxModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Carries no state; every member is static. ULP_TOLERANCE, the closeness limit used for doubles
 * throughout, is not declared here and is inherited through the ModulusKeys interface.
 */
public class LasUtils
    implements ModulusKeys
{
  /**
   * Returns "" for a null or empty name and the name unchanged when the project has no common
   * curve by that name; otherwise the curve's decorated name from formatCurveHtml.
   */
  public static String formatCurveName( String name, int align )
  {
    CommonCurve curve;

    if( null == name || name.length() <= 0 )
      return "";

    else if( null == (curve = Project.getInstance().getCommonCurve( name, false )) )
      return name;

    return formatCurveHtml( curve, align );
    }

  public static String formatCurveHtml( CommonCurve curve, int align )
  {
    if( null == curve || null == curve.getName() )
      return "";

    // Only the html/body wrapper depends on align; the bold and underline tags are emitted either
    // way. Example: curve GR with an input series and data in its children, align equal to
    // ScaleType.LOG_SCALE, gives "<html><body><b><u>GR</u></b></body></html>", with tags closed in
    // reverse order.
    boolean html = (align == ScaleType.LOG_SCALE);
    boolean bold = curve.hasInputSeries(); 
    boolean underline = curve.hasDataInChildren();
    String prefix = (html ? "<html><body>" : "" )+ (bold ? "<b>" : "" )+ (underline  ? "<u>" : "");
    String postfix = (underline ? "</u>" : "")+ (bold ? "</b>" : "")+ (html ? "</body></html>" : "");

    return prefix +curve.getName() +postfix;
    }

  /**
   * Fills specs with one CurveSpec per column so the caller can pick the well, depth and value
   * columns before countMarkers runs. Returns false, after posting a localized error, when the
   * file is unusable, has no data lines, averages fewer than 3 columns or varies too much in
   * width.
   */
  public static boolean loadTops( File file, List specs )
  {
    ArrayList objrows, objcols, headers, distinct;
    int header = 0;
    int mincols = -1;
    int maxcols = 0;
    int total = 0;
    int lines = 0;
    int ncols;
    String s;
    BufferedReader br = null;
    
    try {
      if( null == specs || null == file 
        || !file.isFile() || file.length() < 8 || !file.canRead() )
      {
        AppLog.sendError( localize( "err_Msg_Tops_CannotReadFile", file == null ? "(null)" : file.getName() ) );
        return false;
        }

      // specs is an output list and is cleared first, so entries from an earlier call never mix
      // with this file's entries.
      if( !specs.isEmpty() )
        specs.clear();

      br = new BufferedReader( new InputStreamReader( new FileInputStream( file ), "UTF-8" ) );
      boolean isheader = true;

      objrows = new ArrayList();

      // Reads at most 20000 kept rows, and the break below stops after 201 data rows; only this
      // sample is profiled, not the whole file.
      while( objrows.size() < 20000 
        && (s = br.readLine()) != null ) 
      {
        // A leading "#" line is parsed as a header with its "#" removed; once a data row has been
        // seen, "#" lines are skipped as comments.
        if( s.startsWith( "#" ) )
        {
          if( !isheader ) continue;
          s = (s +" ").substring( 1 ).trim();
          }

        if( s.length() > 0 )
        {
          String[] ss = s.split( "," );

          // Rows with fewer than three comma-separated fields are neither kept nor counted.
          if( ss.length < 3 )
            continue;

          objcols = new ArrayList();

          for( int i = 0; i < ss.length; i ++ )
          {
            s = ss[ i ].trim();
            // Each field becomes a Long, a Double or the trimmed String. A field without a dot is
            // tried as a long; one with a dot is tried as a double, and a whole double such as
            // "1200.0" is stored as Long 1200 so it counts the same as "1200" when distinct values
            // are tallied.
            if( s.indexOf( '.' ) < 0 )
            {
              long l = IniFile.toLong( s, Long.MIN_VALUE );
              if( l > Long.MIN_VALUE )
              {
                // Any numeric field ends the header block, and that row counts as data.
                isheader = false;
                objcols.add( l );
                }
              else
                objcols.add( s );
              }
            else
            {
              double d = IniFile.toDouble( s, Double.NaN );
              if( isFiniteValue( d ) )
              {
                isheader = false;
                /* Whole numbers are kept as longs */
                if( Math.abs( d - (double)MathUtil.round( d )) <= ULP_TOLERANCE )
                  objcols.add( Long.valueOf( MathUtil.round( d ) ) );
                else
                  objcols.add( Double.valueOf( d ) );
                }
              else
                objcols.add( s );
              }
            }

          objrows.add( objcols );

          // header counts the kept rows before the first numeric row; the profiling loop treats
          // row indexes below it as header text.
          if( isheader ) header ++;
          else
          {
            if( mincols < 0 ) mincols = objcols.size();
            else mincols = Math.min( mincols, objcols.size() );
            maxcols = Math.max( maxcols, objcols.size() );
            total += objcols.size();
            lines ++;
            }
          if( lines > 200 ) break;
          }
        }

      if( lines <= 0 )
      {
        AppLog.sendError( localize( "err_Msg_Tops_TooFewDataLines", (file == null ? "(null)" : file.getName()), Integer.valueOf( lines ), Integer.valueOf( 1 ) ) );
        return false;
        }

      // ncols is the integer average width of the data rows. Example: widths 4, 4 and 5 give 13 /
      // 3 = 4, and 5 - 4 = 1 passes the spread check; in profiling only rows of exactly 4 fields
      // are used, so the 5-field row is ignored.
      ncols = total / lines;
      if( ncols < 3 )
      {
        AppLog.sendError( localize( "err_Msg_Tops_TooFewDataCols", (file == null ? "(null)" : file.getName()), Integer.valueOf( ncols ), Integer.valueOf( 3 ) ) );
        return false;
        }
      if( maxcols - ncols > 2 )
      {
        AppLog.sendError( localize( "err_Msg_Tops_VaryDataCols",
          file == null ? "(null)" : file.getName(), 
          Integer.valueOf( mincols ), Integer.valueOf( ncols ), Integer.valueOf( maxcols ) ) );
        return false;
        }

      List wells = Project.getInstance().getMergedWells();
      int ndatarows, ntextcols, nwell, nlongs, ndoubles;
      MergedWell wl;
      boolean found;
      Object obj;
      double value;

      headers = new ArrayList();
      distinct = new ArrayList();

      // Profiles one column at a time over every kept row whose width equals ncols.
      for( int iout = 0; iout < ncols; iout ++ )
      {
        ndatarows = 0;
        ntextcols = 0;
        nwell = 0;
        nlongs = 0;
        ndoubles = 0;

        headers.clear();
        distinct.clear();

        for( int irow = 0; irow < objrows.size(); irow ++ )
        {
          objcols = (ArrayList)objrows.get( irow );

          if( objcols.size() != ncols )
            continue;

          obj = objcols.get( iout );

          if( irow < header )
            headers.add( obj.toString() );
          else
          {
            ndatarows ++;

            // A text cell also counts toward nwell when it matches an identifier of any merged
            // well, which marks the column as a likely well-name column.
            if( obj instanceof String )
            {
              ntextcols ++;

              if( !distinct.contains( obj ) )
                distinct.add( obj );

              s = obj.toString();

              for( int i = 0; i < wells.size(); i ++ )
              {
                wl = (MergedWell)wells.get( i );

                if( wl.hasAnyIdentifier( new String[] {s} ) )
                {
                  nwell ++;
                  break;
                  }
                }
              }
            else if( obj instanceof Long )
            {
              nlongs ++;
              if( !distinct.contains( obj ))
                distinct.add( obj );
              }
            else if( obj instanceof Double )
            {
              // Doubles count as already seen when they lie within ULP_TOLERANCE of any Number
              // already in distinct, so tiny formatting differences do not inflate the distinct
              // count.
              ndoubles ++;

              value = (Double)obj;
              found = false;

              for( int i = 0; i < distinct.size(); i ++ )
              {
                Object other = distinct.get( i );

                if( other instanceof Number 
                  && Math.abs( value - ((Number)other).doubleValue() ) <= ULP_TOLERANCE )
                {
                  found = true;
                  break;
                  }
                }

              if( !found )
                distinct.add( obj );
              }
            }
          }

        // The flags use a 95% threshold in integer arithmetic. Example: 200 data rows with 190
        // strings gives 100*190 = 19000 >= 95*200 = 19000, so the column is flagged as text. The
        // last two values are the percentages of distinct values and of well-name matches. The
        // spec's name is the 1-based column number run through the translated format.
        specs.add( new CurveSpec( translateFormat( "t15_Val_LoadTops_ColNum", ""+ (iout +1) ),
          (String[])headers.toArray( new String[0] ),
          100 *ntextcols >= 95 *ndatarows,
          100 *(ndoubles +nlongs) >= 95 *ndatarows,
          (100.0 *distinct.size()) / ndatarows,
          (100.0 *nwell) / ndatarows ) );
        }

      if( specs.size() < 3 )
      {
        AppLog.sendError( localize( "err_Msg_Tops_TooFewDataCols", 
          file == null ? "(null)" : file.getName(),
          Integer.valueOf( specs.size() ),
          Integer.valueOf( 3 ) ) );
        return false;
        }

      return true;
      }
    catch( Exception e ) {
      AppLog.logException( "4.vl[&cO;*i>4~m04D)Is? WtG6<a", e );
      return false;
      }
    finally {
      if( null != br )
        try { br.close(); } catch( Exception ex ) {}
      }
    }

  /**
   * Column numbers are 1-based; at least one of the two well-name columns, the depth column and
   * the value column must be positive. Returns true when at least one marker was added; either way
   * it posts a note or a warning with the line counts.
   */
  public static boolean countMarkers( File file, int col1, int col2, int colDepth, int colValue )
  {
    BufferedReader br = null;
    List wells;
    MergedWell well;
    boolean ok, found;
    String s, wlname1, wlname2;
    int ndatalines, nfoundlines, ntext, nmarkers, nshortlines, 
      nskipped, neither, ndepth, nvalue, nowell;
    double value;

    ok = false;
    nfoundlines = 0;
    nmarkers = 0;
    ndatalines = 0;
    ntext = 0;
    nshortlines = 0;
    nskipped = 0;
    neither = 0;
    ndepth = 0;
    nvalue = 0;
    nowell = 0;

    try {
      if( null != (wells = Project.getInstance().getMergedWells())
        && !wells.isEmpty()
        && file.isFile()
        && file.length() > 24 
        && file.canRead()
        && (col1 > 0 || col2 > 0)
        && colDepth > 0 
        && colValue > 0 )
      {
        br = new BufferedReader( new InputStreamReader( new FileInputStream( file ), "UTF-8" ) );
        boolean isheader = true;
        // A line must reach the highest column used. Example: col1 = 1, col2 = 0, colDepth = 3,
        // colValue = 4 needs 4 fields; "A,B,C,1234.5" gives well name "A", depth text "C" and
        // value 1234.5.
        int ncols = Math.max( Math.max( col1, col2 ), Math.max( colDepth, colValue ) );
        int iwell;
        String[] ss;

        while( null != (s = br.readLine() ) ) 
        {
          ndatalines ++;
          // Only the leading "#" block is header; after the first other line, later "#" lines are
          // parsed like data.
          if( !s.startsWith( "#" ) )
            isheader = false;

          if( !isheader && s.length() > 0 )
          {
            ss = s.split( "," );

            if( ss.length < ncols )
            {
              nshortlines ++;
              continue;
              }

            wlname1 = col1 <= 0 ? null : ss[ col1 -1 ];
            wlname2 = col2 <= 0 ? null : ss[ col2 -1 ];
            s = ss[ colDepth -1 ];
            value = IniFile.toDouble( ss[ colValue -1 ], Double.NaN );

            // A line missing both well names, the depth text or a finite value is skipped once in
            // nskipped, but each reason is tallied separately, so neither + ndepth + nvalue can
            // exceed nskipped.
            if( (isEmpty( wlname1 ) && isEmpty( wlname2 )) 
              || isEmpty( s ) || !isFiniteValue( value ) ) 
            {
              nskipped ++;
              if( isEmpty( wlname1 ) && isEmpty( wlname2 ) )
                neither ++;
              if( isEmpty( s ))
                ndepth ++;
              if( !isFiniteValue( value ) )
                nvalue ++;
              continue;
              }

            found = false;

            // Only the first merged well matching either name receives the marker; a matched line
            // counts as found even when addMarkerAt declines it.
            for( iwell = 0; iwell < wells.size(); iwell ++ )
            {
              well = (MergedWell)wells.get( iwell );

              if( !well.hasAnyIdentifier( new String[] {wlname1, wlname2} ) )
                continue;

              found = true;
              nfoundlines ++;

              if( well.addMarkerAt( s, value ) )
              {
                ok = true;
                nmarkers ++;
                }
              break;
              }

            if( !found )
              nowell ++;
            }
          else
            ntext ++;
          }
        }
      }
    catch( Exception e )
    {
      AppLog.logException( "]W@6%O-xdS3g]6]Gl#_K{> !u+v7Eyh+", e );
      }
    finally {
      if( null != br )
        try { br.close(); } catch( Exception ex ) {}
      }

    if( nfoundlines <= 0 )
    {
      AppLog.sendWarning( localize( "warn_Msg_Tops_NoMarkersFound",
        file.getName(), 
        Integer.valueOf( ndatalines ), Integer.valueOf( ntext ), 
        Integer.valueOf( nshortlines ), Integer.valueOf( nowell ), 
        Integer.valueOf( nskipped ), Integer.valueOf( neither ), 
        Integer.valueOf( ndepth ), Integer.valueOf( nvalue ) ) );
      }
    else
    {
      AppLog.sendNote( localize( "note_Msg_Tops_MarkersFound",
        file.getName(), 
        Integer.valueOf( nmarkers ), Integer.valueOf( nfoundlines ) ) );
      }

    return ok;
    }

  /**
   * Unlike translate and translateFormat, this turns each backtick into a line break and trims the
   * result. An empty key, or a translation that comes back null, yields null.
   */
  private static String localize( String key, Object... vals )
  {
    String res = null;

    if( key.length() > 0 )
    {
      if( vals.length <= 0 )
        res = MainApp.getInstance().getMainFrame().translate( key );
      else
        res = MainApp.getInstance().getMainFrame().translateFormat( key, vals );
      }

    return res == null ? res : res.replace( '`', '\n' ).trim();
    }

  /**
   * True on the first curve and channel pair whose series exists and is either a LasCurve or
   * reports data; a LasCurve counts without its hasData being checked. Blank channel names are
   * skipped, and empty or null lists give false.
   */
  public static boolean hasAnyData( MergedWell wl, List curves, List channels )
  {
    boolean ok = false;
    CommonCurve curve;
    CurveVersion vs;
    String chname;
    int ic, ich;

    if( null != wl 
      && null != curves 
      && !curves.isEmpty() 
      && null != channels 
      && !channels.isEmpty() )
    {
      for( ic = 0; ic < curves.size(); ic ++ )
      {
        if( null != (curve = (CommonCurve)curves.get( ic )) )
        {
          for( ich = 0; ich < channels.size(); ich ++ )
          {
            if( !hasText( chname = (String)channels.get( ich ) )
              || null == (vs = curve.getSeries( wl, chname )) )
              continue;
          
            if( vs instanceof LasCurve
              || vs.hasData() )
            { 
              ok = true;
              break;
              }
            }
          }

        if( ok )
          break;
        }
      }

    return ok;
    }

  /**
   * Builds the header lines of a LAS export for one merged well. The ~C curve block and the ~A
   * data block are not added here, since writeLasData writes them. If las is given it is cleared
   * and refilled, and that same list is returned.
   */
  public static List buildLasLines( 
    MergedWell wl, List las, boolean includeother, boolean includeparams )
  {
    LasFileWell lfw;
    LasLine ln;
    MnemonicLine mnem;
    List clones;
    String unit, value;
    int i, iln;

    if( null == las )
      las = new ArrayList();
    else if( !las.isEmpty() )
      las.clear();

    las.add( new SectionLine( 
      "~V", 
      "Version Information",
      "~Version Information" ) );

    // Each MnemonicLine carries section, mnemonic, unit, value, comment and the full text line;
    // the version block is always LAS 2.0 with no wrapping.
    mnem = new MnemonicLine( 
      "~V",
      "VERS",
      "",
      "2.0",
      "CWLS log ASCII Standard -VERSION 2.0",
      " VERS.     2.0:    CWLS log ASCII Standard -VERSION 2.0" );
    las.add( mnem );
    mnem = new MnemonicLine( "~V",
      "WRAP",
      "",
      "NO",
      "One line per depth step",
      " WRAP.      NO:    One line per depth step" );
    las.add( mnem );

    unit = wl.getDepthUnit();

    las.add( new SectionLine( 
      "~W", 
      "Well Information Block",
      "~Well Information Block" ) );

    // STRT, STOP and STEP carry the well's depth unit and fixed six-decimal English text. Example:
    // unit M and value text v give the text " STRT.M    v: ".
    value = DisplayConstants.SIX_DECIMAL_EN.format( wl.getStartDepth() );
    mnem = new MnemonicLine(
      "~W", "STRT", unit, value, "",
      " STRT." +unit +"    " +value +": " );
    las.add( mnem );

    value = DisplayConstants.SIX_DECIMAL_EN.format( wl.getStopDepth() );
    mnem = new MnemonicLine( 
      "~W", "STOP", unit, value, "",
      " STOP." +unit +"    " +value +": " );
    las.add( mnem );

    value = DisplayConstants.SIX_DECIMAL_EN.format( wl.getDepthStep() );
    mnem = new MnemonicLine(
      "~W", "STEP", unit, value, "",
      " STEP." +unit +"    " +value +": " );
    las.add( mnem );

    value = DisplayConstants.SIX_DECIMAL_EN.format( wl.getNullValue() );
    mnem = new MnemonicLine( 
      "~W", "NULL", "", value, "",
      " NULL.     " +value +": " );
    las.add( mnem );
    // Optional identifiers are written only when they have non-blank text.
    if( hasText( value = wl.getApiId() ) )
    {
      mnem = new MnemonicLine( "~W", "API", "", value, "",
        " API.     " +value +": " );
      las.add( mnem );
      }
    if( hasText( value = wl.getIdRecord() ) )
    {
      mnem = new MnemonicLine( "~W", "ID", "", value, "",
        " ID.     " +value +": " );
      las.add( mnem );
      }
    if( hasText( value = wl.getIdLabel() ) )
    {
      mnem = new MnemonicLine( "~W", "LABEL", "", value, "",
        " LABEL.     " +value +": " );
      las.add( mnem );
      }
    if( hasText( value = wl.getIdName() ) )
    {
      mnem = new MnemonicLine( "~W", "NAME", "", value, "",
        " NAME.     " +value +": " );
      las.add( mnem );
      }
    if( hasText( value = wl.getIdNumber() ) )
    {
      mnem = new MnemonicLine( "~W", "NUMBER", "", value, "",
        " NUMBER.     " +value +": " );
      las.add( mnem );
      }
    if( hasText( value = wl.getIdUwi() ) )
    {
      mnem = new MnemonicLine( "~W", "UWI", "", value, "",
        " UWI.     " +value +": " );
      las.add( mnem );
      }
    if( hasText( value = wl.getIdWell() ) )
    {
      mnem = new MnemonicLine( "~W", "WELL", "", value, "",
      " WELL.     " +value +": " );
      las.add( mnem );
      }
    if( hasText( value = wl.getIdWid() ) )
    {
      mnem = new MnemonicLine( "~W", "WID", "", value, "",
        " WID.     " +value +": " );
      las.add( mnem );
      }

    // Copies the remaining ~W lines of every sample LAS well, adding the line objects returned by
    // getLasLines as they are. The same mnemonic from two samples is added twice; only the names
    // written above and their listed spellings are filtered out.
    if( includeother )
    {
      List wells = wl.getSamples();

      for( i = 0; i < wells.size(); i ++ )
      {
        lfw = (LasFileWell)wells.get( i );
        clones = lfw.getLasLines();

        for( iln = 0; iln < clones.size(); iln ++ )
        {
          if( !((ln = (LasLine)clones.get( iln ) )
            instanceof MnemonicLine)
            || !"~W".equals( ln.section ) )
            continue;

          mnem = (MnemonicLine)ln;

          /* Skip the entries written above */
          if( "START".equalsIgnoreCase( mnem.mnemonic )
            || "STRT".equalsIgnoreCase( mnem.mnemonic )
            || "STOP".equalsIgnoreCase( mnem.mnemonic )
            || "STEP".equalsIgnoreCase( mnem.mnemonic )
            || "NULL".equalsIgnoreCase( mnem.mnemonic )
            || "API".equalsIgnoreCase( mnem.mnemonic )
            || "APIN".equalsIgnoreCase( mnem.mnemonic )
            || "ID".equalsIgnoreCase( mnem.mnemonic )
            || "LABEL".equalsIgnoreCase( mnem.mnemonic )
            || "LABL".equalsIgnoreCase( mnem.mnemonic )
            || "LAB".equalsIgnoreCase( mnem.mnemonic )
            || "LBL".equalsIgnoreCase( mnem.mnemonic )
            || "NAME".equalsIgnoreCase( mnem.mnemonic )
            || "NAM".equalsIgnoreCase( mnem.mnemonic )
            || "NUMBER".equalsIgnoreCase( mnem.mnemonic )
            || "NUMB".equalsIgnoreCase( mnem.mnemonic )
            || "NUM".equalsIgnoreCase( mnem.mnemonic )
            || "UWI".equalsIgnoreCase( mnem.mnemonic )
            || "WELL".equalsIgnoreCase( mnem.mnemonic )
            || "WELLID".equalsIgnoreCase( mnem.mnemonic )
            || "WID".equalsIgnoreCase( mnem.mnemonic ) )
            continue;

          las.add( mnem );
          }
        }
      }

    // The parameter block is added whole: the section line followed by every ~P mnemonic line of
    // every sample, with no filtering or duplicate check.
    if( includeparams )
    {
      las.add( new SectionLine( 
        "~P", 
        "Parameter Information Block",
        "~Parameter Information Block" ) );

      List wells = wl.getSamples();

      for( i = 0; i < wells.size(); i ++ )
      {
        lfw = (LasFileWell)wells.get( i );
        clones = lfw.getLasLines();

        for( iln = 0; iln < clones.size(); iln ++ )
        {
          if( !((ln = (LasLine)clones.get( iln ) )
            instanceof MnemonicLine)
            || !"~P".equals( ln.section ) )
            continue;

          las.add( (MnemonicLine)ln );
          }
        }
      }  

   return las;
    }

  /**
   * Prints one section in three passes over the same list: measure the column widths of that
   * section's mnemonic lines, print its section line with two column-header rows (none for ~V),
   * then print the mnemonic lines. The section match ignores case. With no matching SectionLine
   * the mnemonic lines still print, without headers.
   */
  public static void writeLasSection( PrintWriter pw, List las, String section )
  {
    MnemonicLine mnem;
    String s3;
    // Minimum widths for mnemonic, unit, value and comment; each grows to the longest trimmed text
    // of the section's lines.
    int len1 = 4, len2 = 4, len3 = 8, len4 = 11, iln;
    LasLine ln;

    if( null == las || las.isEmpty()
      || isEmpty( section) )
      return;

    for( iln = 0; iln < las.size(); iln ++ )
    {
      if( !((ln = (LasLine)las.get( iln ) )
        instanceof MnemonicLine)
        || !section.equalsIgnoreCase( ln.section ) )
        continue;

      mnem = (MnemonicLine)ln;
      len1 = Math.max( len1, IniFile.trimOrDefault( mnem.mnemonic, "" ).length() );
      len2 = Math.max( len2, IniFile.trimOrDefault( mnem.units, "" ).length() );
      len3 = Math.max( len3, IniFile.trimOrDefault( mnem.value, "" ).length() );
      len4 = Math.max( len3, IniFile.trimOrDefault( mnem.comment, "" ).length() );
      }

    for( iln = 0; iln < las.size(); iln ++ )
    {
      if( !((ln = (LasLine)las.get( iln ) )
        instanceof SectionLine) 
        || !section.equalsIgnoreCase( ln.section ) ) 
        continue;

      pw.println( ln.text.trim() );

      if( "~V".equalsIgnoreCase( ln.section ) ) 
        continue;
      s3 = "Value";

      // The curve block labels its value column "API CODE" instead of "Value"; at 8 characters it
      // fits the minimum value width.
      if( "~C".equalsIgnoreCase( ln.section ) ) 
        s3 = "API CODE";

      // The header rows start with "#" and the data rows with a space, so both share the same
      // column positions. Example: mnemonics STRT and NUMBER with unit M give len1 = 6 and len2 =
      // 4, so the MNEM.UNIT field is 11 characters wide.
      pw.println( "#"
        +IniFile.padRight( "MNEM.UNIT", 
          len1 +1 +len2, ' ' )
        +"    "
        +IniFile.padRightTruncate( s3, len3, ' ' )          
        +":  Description" );

      pw.println( "#"
        +IniFile.repeat( "-", len1 +1 +len2 )
        +"    "
        +IniFile.repeat( "-", len3 )
        +"   "
        +IniFile.repeat( "-", len4 ) );
      }

    for( iln = 0; iln < las.size(); iln ++ )
    {
      if( !((ln = (LasLine)las.get( iln ) )
        instanceof MnemonicLine)
        || !section.equalsIgnoreCase( ln.section ) )
        continue;

      mnem = (MnemonicLine)ln;

      pw.println( " "
        +IniFile.padRight( mnem.mnemonic +"." +mnem.units, 
          len1 +1 +len2, ' ' )
        +"    "
        +IniFile.padRightTruncate( mnem.value, len3, ' ' )
        +":  "
        +IniFile.trimOrDefault( mnem.comment, "" ) );
      }
    }

  /**
   * Writes the well's markers as a ~Tops block with name and depth columns; nothing is written
   * when the well has no markers.
   */
  public static void writeTops( PrintWriter pw, MergedWell wl )
  {
    List markers;
    WellCurveRef pk;
    String s1;
    int len1 = 8, len2 = 6;

    if( null == pw || null == wl 
      || null == (markers = wl.getMarkers()) 
      || markers.isEmpty() )
      return;

    // Sorts the list returned by getMarkers in place with DepthComparator, so that list keeps the
    // new order after this call.
    if( markers.size() > 1 )
      Collections.sort( markers, new DepthComparator() );

    for( int i = 0; i < markers.size(); i ++ )
    {
      pk = (WellCurveRef)markers.get( i );

      // The "{Top}" and "{Bottom}" entries are skipped both when measuring and when writing.
      if( "{Top}".equalsIgnoreCase( pk.name )
        || "{Bottom}".equalsIgnoreCase( pk.name ) )
        continue;

      s1 = DisplayConstants.WIDE_FORMAT.format( pk.start );
      len1 = Math.max( len1, IniFile.trimOrDefault( pk.name, "" ).length() );
      len2 = Math.max( len1, s1.length() );
      }

    pw.println( "~Tops" );
    pw.println( "# GeoPlus PETRA format" );
    pw.println( "#"
      +IniFile.padRight( "TOP_NAME", len1, ' ' )
      +"    TOP_MD" );
    pw.println( "#"
      +IniFile.repeat( "-", len1 )
      +"    "
      +IniFile.repeat( "-", len2 ) );

    for( int i = 0; i < markers.size(); i ++ )
    {
      pk = (WellCurveRef)markers.get( i );

      if( "{Top}".equalsIgnoreCase( pk.name )
        || "{Bottom}".equalsIgnoreCase( pk.name ) )
        continue;

      s1 = DisplayConstants.WIDE_FORMAT.format( pk.start );

      // The name is padded to len1 + 1 because header rows begin with "#" and then pad to len1, so
      // the data and header columns line up.
      pw.println( IniFile.padRight( pk.name, len1 +1, ' ' )
        +"    "
        +s1 );
      }
    }

  /**
   * Builds the ~C line for one output column. It starts from a blank line named after the column
   * and fills the unit, value and comment from the LAS headers of related curves. Returns a blank
   * line when there is no well data and no version, and null when the name is also blank.
   */
  private static MnemonicLine buildCurveLine( MergedWell wl, CurveVersion vs, String name )
  {
    CommonCurve curve, parent;
    CurveVersion input;
    LasCurve lc;
    MnemonicLine mnem, line;
    WellCurve wc;
    Deque dq;
    Set set;
    List lines;
    String s, fn;

    if( (null != wl && !wl.isEmpty()) || null != vs )
    {
      mnem = new MnemonicLine( 
        "~C", 
        name, "", "", "",
        " " +name +".      :   " );

      wc = null == vs ? null : vs.getWellCurve();
      // The common curve is looked up by the well curve's own name when a version exists,
      // otherwise by the column name.
      fn = null == wc ? name : wc.getName();

      curve = Project.getInstance().getCommonCurve( fn, false );

      /* Search the curve, its alias parents and its children for 
       * LAS header information that fills in any missing blanks */ 
      dq = new ArrayDeque();
      set = new HashSet();

      // The start curve goes in with add and children with addAll at the tail, while alias parents
      // are pushed at the head. Alias parents are therefore searched before children. The set
      // stops cycles, and the search ends as soon as the line is full.
      dq.add( curve ); 

      while( !mnem.isFull() && !dq.isEmpty() )
      {
        if( set.contains( (curve = (CommonCurve)dq.pop() )) )
          continue;

        set.add( curve );
        s = curve.getName();

        if( null != (parent = curve.getAliasParent() ) )
          dq.push( parent );

        if( curve.hasChildren() )
          dq.addAll( curve.getChildren() ); 

        // Only a curve whose "{Input}" series for this well is a LasCurve supplies header data:
        // the ~C lines of its LAS well that match any of its names, the column name or the current
        // curve's name.
        if( (input = curve.getSeries( wl, "{Input}" ))
          instanceof LasCurve
          && null != (lines = (lc = (LasCurve)input).getWell2().getLasLines()) )
        {
          /* Retrieve a LAS curve's header */

          for( LasLine ln : (List<LasLine>)lines )
          {
            if( !(ln instanceof MnemonicLine) )
              continue;

            line = (MnemonicLine)ln;

            if( "~C".equalsIgnoreCase( line.section )
              && ((null != lc.getName() 
                && lc.getName().equalsIgnoreCase( line.mnemonic ))
              || (null != lc.getCurveName()
                && lc.getCurveName().equalsIgnoreCase( line.mnemonic ))
              || (null != lc.getDisplayName2()
                && lc.getDisplayName2().equalsIgnoreCase( line.mnemonic ))
              || fn.equalsIgnoreCase( line.mnemonic )
              || name.equalsIgnoreCase( line.mnemonic )
              || s.equalsIgnoreCase( line.mnemonic ) ) )
            {
              if( mnem.section.equalsIgnoreCase( line.section ) )
              {
                // Fields are filled only while still blank, so the first matching header wins for
                // each of unit, value and comment.
                if( isEmpty( mnem.units ) && hasText( line.units ) )
                  mnem.units = line.units;
                if( isEmpty( mnem.value ) && hasText( line.value ) )
                  mnem.value = line.value;
                if( isEmpty( mnem.comment ) && hasText( line.comment ) )
                  mnem.comment = line.comment;
                }
              mnem.isFull();
              }
            }
          } 

        if( hasText( mnem.comment ) )
        {
          /* Drop any earlier version note from the comment */
          s = " " +mnem.comment +" ";
          int pos;

          if( (pos = s.indexOf( "(iMin results " )) > 0 )
          {
            String s1 = s.substring( 0, pos);
            s = s.substring( pos +12 );
            if( (pos = s.indexOf( ")" )) > 0 )
              s = s.substring( pos +1 );
            s = s1.trim() +" " +s.trim();
            }

          mnem.comment = s.trim(); 
          }

        // The current version's note is appended after the strip above, so repeated passes through
        // the loop leave exactly one note.
        if( null != vs && hasText( vs.getVersionName() ) )
          mnem.comment = IniFile.trimOrDefault( mnem.comment, "" )
            +" (iMin results " +vs.getVersionName().trim() +")";
        }

      mnem.text = mnem.mnemonic +"." +mnem.units +" "
        +mnem.value +": "
        +mnem.comment;

      return mnem;
      }
    else if( hasText( name ) )
    {
      mnem = new MnemonicLine( 
        "~C", 
        name, "", "", "",
        " " +name +".      :   " );
      return mnem;
      }

    return null;
    }

  /**
   * Writes the ~C block and the ~A data block for one well. lascurnames maps a CommonCurve to its
   * output column name, and prefixmap maps a channel name to a two-element prefix and suffix
   * array. Each column is a curve and channel pair whose series has data.
   */
  public static void writeLasData( 
    PrintWriter pw, MergedWell wl, 
    List wellcurves, List channels,
    Map lascurnames, Map prefixmap  )
  {
    List order, lines;
    Map series;
    CurveVersion vs;
    CommonCurve curve;
    String basename, name, chname, nulltext, s;
    String[] affix;
    StringBuffer header, row;
    double start, stop, step, value, y;
    int len1 = 8, nulllen;
    int[] lens;

    order = new ArrayList();
    series = new HashMap();

    for( int ic = 0; ic < wellcurves.size(); ic ++ )
    {
      curve = (CommonCurve)wellcurves.get( ic );
      basename = null == lascurnames ? null : (String)lascurnames.get( curve );

      for( int ich = 0; ich < channels.size(); ich ++ )
      {
        chname = (String)channels.get( ich );

        if( null == (vs = curve.getSeries( wl, chname ))
          || !vs.hasData() )
          continue;

        /* Setup the column's header */

        if( isEmpty( name = IniFile.trimOrDefault( basename, "" ) ) )
          name = IniFile.trimOrDefault( vs.getWellCurve().getName(), "" );

        if( isEmpty( name ) )
          name = IniFile.trimOrDefault( curve.getName(), "" );

        affix = null == prefixmap ? null : (String[])prefixmap.get( chname );

        s = (affix == null ? "" : IniFile.trimOrDefault( affix[ 0 ], "" ))
          +name
          +(affix == null ? "" : IniFile.trimOrDefault( affix[ 1 ], "" ));

        s = s.trim().replace( ' ', '_' );

        /* Test whether we've used this name */

        if( indexOfString( order, s ) < 0 )
        {
          order.add( s );
          series.put( s, vs );
          }
        } 
      }

    // Columns are sorted by plain String order, so uppercase names come before lowercase ones.
    if( order.size() > 1 )
      Collections.sort( order );

    lines = new ArrayList( order.size() +2 );
    lines.add( new SectionLine( "~C", "Curve Information Block", "~Curve Information Block" ) );
    // The DEPTH line comes first and is never sorted among the curve columns.
    lines.add( new MnemonicLine( "~C", "DEPTH", wl.getDepthUnit(), "", "",
      " DEPTH." +wl.getDepthUnit() +"     :   " ) );

    for( int iln = 0; iln < order.size(); iln ++ )
    {
      name = (String)order.get( iln );
      lines.add( buildCurveLine( wl, (CurveVersion)series.get( name ), name ) );
      }

    writeLasSection( pw, lines, "~C" );

    lens = new int[ order.size() ];

    // Each column starts as wide as its name, so the header always fits.
    for( int iln = 0; iln < lens.length; iln ++ )
      lens[ iln ] = ((String)order.get( iln )).length();

    start = wl.getStartDepth();
    stop = wl.getStopDepth();
    step = wl.getDepthStep();
    nulltext = DisplayConstants.WIDE_FORMAT.format( wl.getNullValue() );
    nulllen = nulltext.length();

    /* Size the columns to their widest values */

    for( y = start; y < stop +ULP_TOLERANCE; y += step )
    {
      len1 = Math.max( len1, DisplayConstants.SIX_DECIMAL_EN.format( y ).length() );

      for( int iln = 0; iln < order.size(); iln ++ )
      {
        value = ((CurveVersion)series.get( order.get( iln ) )).interpolateY( y );

        // Non-finite interpolated values are written as the well's null value text, so a column
        // must be at least that wide.
        if( isFiniteValue( value ) )
          lens[ iln ] = Math.max( lens[ iln ], DisplayConstants.WIDE_FORMAT.format( value ).length() );
        else
          lens[ iln ] = Math.max( lens[ iln ], nulllen );
        }
      }

    header = new StringBuffer( "" );
    // "~A DEPTH" is 8 characters, which matches the minimum depth width, so the title never pushes
    // the depth column wider.
    header.append( IniFile.padRight( "~A DEPTH", len1, ' ' ) );

    for( int iln = 0; iln < order.size(); iln ++ )
    {
      header.append( "  " );
      header.append( IniFile.padRight( (String)order.get( iln ), lens[ iln ], ' ' ) );
      }

    pw.println( header.toString() );

    row = new StringBuffer( "" );
    y = start;

    while( y < stop +ULP_TOLERANCE )
    {
      row.delete( 0, row.length() );

      row.append( IniFile.padRight( 
        DisplayConstants.SIX_DECIMAL_EN.format( y ), len1, ' ' ) );

      for( int iln = 0; iln < order.size(); iln ++ )
      {
        value = ((CurveVersion)series.get( order.get( iln ) )).interpolateY( y );

        if( isFiniteValue( value ) )
          s = DisplayConstants.WIDE_FORMAT.format( value );
        else 
          s = nulltext;

        row.append( "  ");
        row.append( IniFile.padRight( s, lens[ iln ], ' ' ) );
        } 

      y += step;
      pw.println( row.toString() );
      }
    }

  /**
   * Makes the combo hold exactly the given items without firing its action listeners, keeping or
   * setting the selection. Items already present stay in place, and new ones are inserted in
   * sorted position when that is cheap.
   */
  public static void updateComboItems( JComboBox cbo, List items, Object select )
  {
    ActionListener[] listeners;
    ArrayList missing;
    Object keep, item;
    boolean ordered;
    int pos;

    try {
      if( null == cbo )
        return;

      if( null == items )
        items = Collections.emptyList();

      if( !(cbo.getModel() instanceof MutableComboBoxModel) )
        return;

      cbo.hidePopup();

      /* Detach the listeners while the items change */

      listeners = cbo.getActionListeners();
      if( null != listeners )
        listeners = Arrays.copyOf( listeners, listeners.length );

      if( null != listeners && listeners.length > 0 )
        for( int i = 0; i < listeners.length; i ++ )
          cbo.removeActionListener( listeners[ i ] );

      // The requested selection wins when it is in the list. Otherwise the current selection is
      // kept; getItemAt returns null for index -1, so no current selection means nothing is kept.
      keep = null != select && items.contains( select ) 
        ? select 
        : cbo.getItemAt( cbo.getSelectedIndex() );
      missing = new ArrayList( items );

      // Walks backwards so that removing an item does not shift the indexes still to be visited;
      // items that stay are dropped from missing.
      for( int i = cbo.getItemCount() -1; i >= 0; i -- )
      {
        item = cbo.getItemAt( i );

        if( !items.contains( item ) )
          cbo.removeItem( item );
        else
          missing.remove( item );
        }

      if( !missing.isEmpty() )
      {
        /* Insert in order unless that gets too costly */

        ordered = cbo.getItemCount() *missing.size() < 10000;

        for( int i = 0; i < missing.size(); i ++ )
        {
          if( null == (item = missing.get( i )) )
            continue;

          if( ordered )
          {
            pos = -1;

            // Finds the last existing item that compares at or below the new one and inserts after
            // it. Example: items A and C with new item B give pos 1, so the result is A, B, C. pos
            // -1 inserts at the front, and pos equal to the count falls through to addItem.
            for( int j = cbo.getItemCount() -1; j >= 0; j -- )
            {
              if( compareValues( cbo.getItemAt( j ), item ) <= 0 )
              {
                pos = j +1;
                break;
                }
              }

            if( pos < cbo.getItemCount() )
            {
              if( pos < 0 )
                cbo.insertItemAt( item, 0 );
              else
                cbo.insertItemAt( item, pos );
              continue;
              }
            }

          cbo.addItem( item );
          }
        }

      // The kept value is reselected only when it is in the new list; otherwise any selection is
      // cleared.
      if( null != keep && items.contains( keep ) )
      {
        if( !keep.equals( cbo.getSelectedItem() ) )
          cbo.setSelectedItem( keep );
        }
      else if( null != cbo.getSelectedItem() )
        cbo.setSelectedItem( null );

      if( null != listeners && listeners.length > 0 )
        for( int i = 0; i < listeners.length; i ++ )
          cbo.addActionListener( listeners[ i ] );
      }
    catch( Exception ex )
    {
      AppLog.logException( "qkBWDQZ%mgGWsTy#WT0P Rocv?", ex );
      }
    }

  /**
   * Orders values for the combo insertion: equal or both null gives 0, then the first value's
   * compareTo, then the negated reverse comparison. A failed comparison or two non-Comparable
   * values give -1, so such an item is placed after the existing item it was compared with.
   */
  private static int compareValues( Object val1, Object val2 )
  {
    if( Objects.equals( val1, val2 ) )
      return 0;

    if( val1 instanceof Comparable )
    {
      try {
        return ((Comparable)val1).compareTo( val2 );
        }
      catch( Exception ex )
      {
        return -1;
        }
      }

    if( val2 instanceof Comparable )
    {
      try {
        return -((Comparable)val2).compareTo( val1 );
        }
      catch( Exception ex )
      {
        return -1;
        }
      }

    return -1;
    }
 
  /**
   * Returns null when nothing is selected or when the selection is not a String, such as an item
   * of another type.
   */
  public static String selectedStringOf( JComboBox cbo )
  {
    String s = null;
    Object obj;

    if( null != cbo 
      && null != (obj = cbo.getSelectedItem())
      && obj instanceof String )
      s = obj.toString();

    return s;
    }

  /**
   * Sets every column's minimum width to max(0, minwidth) and returns true when any column
   * changed. A full doLayout runs only when some column was narrower than the new minimum; any
   * change triggers revalidate and repaint.
   */
  public static boolean fitColumnWidths( JTable table, int minwidth )
  {
    TableColumnModel tm;
    TableColumn tc;
    boolean relayout = false;
    boolean setwidth = false;
    int w;

    try {
      if( null == table )
        return relayout;

      w = Math.max( 0, minwidth );

      tm = table.getColumnModel();
      tm.getColumnCount();

      /* Raise each column's minimum width */

      for( int ic = 0; ic < tm.getColumnCount(); ic ++ )
      {
        if( null == (tc = tm.getColumn( ic ) ) 
           || tc.getMinWidth() == w )
          continue;

        if( tc.getWidth() < w )
          setwidth = true;
        tc.setMinWidth( w );
        relayout = true;
        TaskRunner.yieldOccasionally( 1.0 );
        }

      if( setwidth )
      {
        TaskRunner.throttle( 1.0, 1.0, 25 );
        table.doLayout();
        TaskRunner.throttle( 1.0, 1.0, 25 );
        }

      if( relayout )
      {
        TaskRunner.throttle( 1.0, 1.0, 25 );
        table.revalidate();
        table.repaint();
        TaskRunner.throttle( 1.0, 1.0, 25 );
        }
      }
    catch( Exception e )
    {
      AppLog.logException( "ga8M:GPzc]=MT)w#CnO'Dvek cie}M 1jfd 5", e );
      }

    return relayout;
    }

  /**
   * Plain delegation to the main frame; unlike localize there is no backtick replacement or
   * trimming.
   */
  public static String translate( String key )
  {
    return MainApp.getInstance().getMainFrame().translate( key );
    }

  public static String translateFormat( String key, Object... vals )
  {
    return MainApp.getInstance().getMainFrame().translateFormat( key, vals );
    }

  /**
   * Null equals null or a blank String, and Strings compare trimmed and case-insensitively.
   * Example: null and "  " are equal, and " Abc" and "abc" are equal. A non-String first value
   * uses equals, so Long 5 and "5" differ.
   */
  public static boolean valuesEqual( Object val1, Object val2 )
  {
    if( null == val1 )
    {
      if( null == val2
        || (val2 instanceof String 
          && isEmpty( (String)val2 )) )
        return true;

      return false;
      }
    else if( null == val2 )
    {
      if( null == val1
        || (val1 instanceof String 
          && isEmpty( (String)val1 )) )
        return true;

      return false;
      }
    else if( val1 instanceof String )
    {
      if( val2 instanceof String 
        && ((String)val1).trim().equalsIgnoreCase( ((String)val2).trim() ) )
        return true;

      return false;
      }

    return val1.equals( val2 );
    }

  /**
   * Two non-finite values count as equal, including NaN against Infinity; a finite and a
   * non-finite value never do. Finite values must differ by less than ULP_TOLERANCE.
   */
  public static boolean doublesEqual( double val1, double val2 )
  {
    if( isFiniteValue( val1 ) == isFiniteValue( val2 ) )
    {
      if( isFiniteValue( val1 ) )
      {
        if( Math.abs( val1 -val2 ) < ULP_TOLERANCE )
          return true;
                      
        return false;
        }
        
      return true;
      }

    return false;
    }

  /**
   * True when one value is finite and the other is not, or both are finite and their gap exceeds
   * ULP_TOLERANCE; two non-finite values never differ.
   */
  public static boolean doublesDiffer( double val1, double val2 )
  {
    return !(isFiniteValue( val1 ) == isFiniteValue( val2 ) 
      && (!isFiniteValue( val1 ) 
        || !isFiniteValue( val2 ) 
        || !(Math.abs( val1 -val2 ) > ULP_TOLERANCE ) ));
    }

  /**
   * A null or unusable path gives false instead of throwing.
   */
  public static boolean isExistingFile( String path )
  {
    try {
      return new File( path ).isFile();
      }
    catch( Exception sce ) {}

    return false;
    }

  /**
   * Returns null only for a null file. Otherwise it tries the canonical path, then the absolute
   * path, then getPath, each step only when the previous one failed or gave blank text.
   */
  public static String canonicalPathOf( File file )
  {
    String path;

    if( null == file )
      return null;

    else if( !isEmpty( path = null ) )
      ;
    else try {
      path = file.getCanonicalPath();
      }
    catch( Exception ex ) {}

    if( !isEmpty( path ) )
      ;
    else try {
      path = file.getAbsolutePath();
      }
    catch( Exception ex ) {}

    if( !isEmpty( path ) )
      ;
    else path = file.getPath();

    return path;
    }

  /**
   * Returns a File in MainApp directory slot 11 when shortname has text and that directory exists
   * and is writable, otherwise null. The file itself is not created. The directory is stored back
   * into the same slot.
   */
  public static File tempFileFor( String shortname )
  {
    File file = null, dir;

    try {
      /* Place the file in the application's directory slot 11 
       * when that directory is writable */  

      if( !hasText( shortname )
        || null == (dir = MainApp.getInstance().getDirectory( 11 )) 
        || !dir.isDirectory() 
        || !dir.canWrite() )
        ;
      else {
        file = new File( dir, shortname );
        MainApp.getInstance().setDirectory( 11, dir );
        }
      }
    catch( Exception ex )
    {
      AppLog.logException( "{uLYb-u*O_0\\'Glr3Lp;[I", ex );
      }

    return file;
    }

  /**
   * Appends the extension unless the path already ends with it, ignoring case. Example: "data.txt"
   * with "las" gives "data.txt.las", "data." gives "data.las", and "DATA.LAS" is returned
   * unchanged. A blank or "." extension returns the file as given, and a null file is logged and
   * returned as null.
   */
  public static File withExtension( File file, String ext )
  {
    try {
      String path;

      if( (ext = IniFile.trimOrDefault( ext, "" )).length() <= 0
        || ".".equals( ext ) )
        return file;

      if( !ext.startsWith( "." ) )
        ext = "." +ext;

      if( (path = file.getPath()).toLowerCase().endsWith( ext.toLowerCase() ) )
        return file;

      if( !path.endsWith( "." ) )
        path += ".";

      path = path +ext.substring( 1 );

      return new File( path );
      }
    catch( Exception ex )
    {
      AppLog.logException( "uoFS\\'oZI84I.]Uv`Roul`sC", ex );
      }

    return file;
    }

  /**
   * The result ignores delete()'s own return value: true when the file is null or no longer exists
   * afterwards, false if it still exists or the check throws.
   */
  public static boolean deleteFile( File file )
  {
    try {
      if( null != file && file.exists() )
        file.delete();
      }
    catch( Exception ex )
    {
      AppLog.logException( "~xO\\e0xcR4TdVKo:ZL", ex );
      }

    boolean deleted = false;

    try {
      deleted = null == file || !file.exists();
      }
    catch( Exception ex )
    {
      AppLog.logException( "NH~,5_H3\"c$4&z?i*{", ex );
      }

    return deleted;
    }

  public static boolean isNonEmptyFile( File file )
  {
    boolean ok = false;

    if( null != file )
    {
      try {
        ok = file.isFile()
          && file.length() > 0;
        }
      catch( Exception ex ) {}
      }

    return ok;
    }

  /**
   * Whitespace-only text counts as empty, the same rule hasText negates.
   */
  public static boolean isEmpty( String s )
  {
    return (s == null || s.trim().length() <= 0);
    }

  public static boolean hasText( String s )
  {
    return s != null && s.trim().length() > 0;
    }

  /** True for the name of the version read from the LAS files ("{Input}"), false for a run's results. */
  public static boolean isInputCurveName( String name )
  {
    return null != name && "{Input}".equalsIgnoreCase( name.trim() );
    }

  /**
   * Case-insensitive index of name in options, or -1; null entries never match.
   */
  public static int indexOfIgnoreCase( String[] options, String name )
  {
    if( null != options && options.length > 0
      && null != name )
      for( int i = 0; i < options.length; i ++ )
      {
        if( name.equalsIgnoreCase( options[ i ] ) )
          return i;
        }

    return -1;
    }

  /**
   * Upper-cases the name and turns each listed punctuation character into a space, then trims only
   * the ends. Example: "gr_(corr)" gives "GR  CORR", keeping the inner double space. A null name
   * throws.
   */
  public static String normalizeName( String name )
  {
    return name.toUpperCase()
      .replace( '`', ' ' )
      .replace( '&', ' ' )
      .replace( '[', ' ' )
      .replace( '<', ' ' )
      .replace( '~', ' ' )
      .replace( '*', ' ' 
    ).replace( '{', ' ' )
      .replace( '.', ' ' )
      .replace( '!', ' ' )
      .replace( '(', ' ' )
      .replace( ']', ' ' )
      .replace( '>', ' ' )
      .replace( '@', ' ' 
    ).replace( ')', ' ' )
      .replace( '}', ' ' )
      .replace( '/', ' ' )
      .replace( '#', ' ' )
      .replace( '-', ' ' )
      .replace( '|', ' ' 
    ).replace( '?', ' ' )
      .replace( '$', ' ' )
      .replace( '_', ' ' )
      .replace( ';', ' ' )
      .replace( '\\', ' ' ) 
      .replace( '%', ' ' )
      .replace( '+', ' ' 
    ).replace( ':', ' ' )
      .replace( '\'', ' ' ) 
      .replace( '^', ' ' )
      .replace( '=', ' ' )
      .replace( ',', ' ' )
      .replace( '"', ' ' 
    ).trim();
    }

  public static String formatNumber( double number )
  {
    return formatNumberWith( number, false, false );
    }

  public static String formatNumberShort( double number, boolean shortform )
  {
    return formatNumberWith( number, shortform, false );
    }

  public static String formatNumberFlags( 
    double number, boolean shortform, boolean specials )
  {
    return formatNumberWith( number, shortform, specials );
    }

  /**
   * Each shorter overload fixes the remaining flags to false and delegates here.
   */
  public static String formatNumberWith( 
    double number, boolean shortform, boolean specials )
  {
    return formatNumberFull( number, shortform, specials, false, false );
    }

  /**
   * Picks a NumberFormat by magnitude so that larger values get fewer decimals. scientform selects
   * the *_EN and WIDE variants instead of the default ones. Values below every threshold keep the
   * base LONG or WIDE format.
   */
  public static String formatNumberFull( 
    double number, boolean shortform, boolean specials,
    boolean scientific, boolean scientform )
  { 
    String s = null;
    double a1;
    boolean localized;

    if( isFiniteValue( number ) )
    {
      a1 = Math.abs( number );
      localized = scientform;

      NumberFormat formatter = localized ? DisplayConstants.WIDE_FORMAT : DisplayConstants.LONG_FORMAT;

      // Example for 123.456: shortform chooses one decimal, scientific chooses five decimals, and
      // the default branch chooses two decimals.
      if( shortform )
      {
        if( a1 >= 1000.0 )
          formatter = localized ? DisplayConstants.INTEGER_FORMAT_EN : DisplayConstants.INTEGER_FORMAT;
        else if( a1 >= 100.0 )
          formatter = localized ? DisplayConstants.ONE_DECIMAL_EN : DisplayConstants.ONE_DECIMAL_FORMAT;
        else if( a1 >= 10.0 )
          formatter = localized ? DisplayConstants.TWO_DECIMAL_EN : DisplayConstants.TWO_DECIMAL_FORMAT;
        else if( a1 >= 1.0 )
          formatter = localized ? DisplayConstants.THREE_DECIMAL_EN : DisplayConstants.THREE_DECIMAL_FORMAT;
        else if( a1 >= 0.1 )
          formatter = localized ? DisplayConstants.FOUR_DECIMAL_EN : DisplayConstants.FOUR_DECIMAL_FORMAT;
        else if( a1 >= 0.01 )
          formatter = localized ? DisplayConstants.FIVE_DECIMAL_EN : DisplayConstants.FIVE_DECIMAL_FORMAT;
        }
      else if( scientific )
      {
        /* Sort out which format really applies */ 

        if( a1 >= 10000000.0 )
          formatter = localized ? DisplayConstants.INTEGER_FORMAT_EN : DisplayConstants.INTEGER_FORMAT;
        else if( a1 >= 1000000.0 )
          formatter = localized ? DisplayConstants.ONE_DECIMAL_EN : DisplayConstants.ONE_DECIMAL_FORMAT;
        else if( a1 >= 100000.0 )
          formatter = localized ? DisplayConstants.TWO_DECIMAL_EN : DisplayConstants.TWO_DECIMAL_FORMAT;
        else if( a1 >= 10000.0 )
          formatter = localized ? DisplayConstants.THREE_DECIMAL_EN : DisplayConstants.THREE_DECIMAL_FORMAT;
        else if( a1 >= 1000.0 )
          formatter = localized ? DisplayConstants.FOUR_DECIMAL_EN : DisplayConstants.FOUR_DECIMAL_FORMAT;
        else if( a1 >= 100.0 )
          formatter = localized ? DisplayConstants.FIVE_DECIMAL_EN : DisplayConstants.FIVE_DECIMAL_FORMAT;
        }
      else
      {
        /* Sort out which format really applies */ 

        if( a1 >= 10000 )
          formatter = localized ? DisplayConstants.INTEGER_FORMAT_EN : DisplayConstants.INTEGER_FORMAT;
        else if( a1 >= 1000 )
          formatter = localized ? DisplayConstants.ONE_DECIMAL_EN : DisplayConstants.ONE_DECIMAL_FORMAT;
        else if( a1 >= 100 )
          formatter = localized ? DisplayConstants.TWO_DECIMAL_EN : DisplayConstants.TWO_DECIMAL_FORMAT;
        else if( a1 >= 10 )
          formatter = localized ? DisplayConstants.THREE_DECIMAL_EN : DisplayConstants.THREE_DECIMAL_FORMAT;
        else if( a1 >= 1 )
          formatter = localized ? DisplayConstants.FOUR_DECIMAL_EN : DisplayConstants.FOUR_DECIMAL_FORMAT;
        else if( a1 >= 0.1 )
          formatter = localized ? DisplayConstants.FIVE_DECIMAL_EN : DisplayConstants.FIVE_DECIMAL_FORMAT;
        }

      s = formatter.format( number );
      }
    else if( specials )
    {
      if( Double.isNaN( number ) )
        s = "NaN";
      else if( Double.isInfinite( number ) )
      {
        if( number > 0.0 )
          s = shortform ? "Inf" : "Infty";
        else
          s = shortform ? "-Inf" : "-Infty";
        }
      }
    else 
      s = "";

    return s;
    }

  public static boolean isFiniteValue( double d )
  {
    return !(Double.isNaN( d ) 
      || Double.isInfinite( d ));
    }

  /**
   * A null array gives false and an empty array gives true.
   */
  public static boolean allFinite( double[] numbers )
  {
    if( null != numbers )
    {
      for( int i = 0; i < numbers.length; i ++ )
      {
        if( !isFiniteValue( numbers[ i ] ) )
          return false;
        }

      return true;
      }

    return false;
    }

  /**
   * A null array or any null row gives false; an empty matrix gives true.
   */
  public static boolean allFiniteMatrix( double[][] matrix )
  {
    if( null != matrix )
    {
      for( int i = 0; i < matrix.length; i ++ )
      {
        if( null == matrix[ i ] )
          return false;

        for( int j = 0; j < matrix[ i ].length; j ++ )
        {
          if( !isFiniteValue( matrix[ i ][ j ] ) )
            return false;
          }
        }

      return true;
      }

    return false;
    }

  /**
   * Needs finite coordinates and a strictly positive width and height.
   */
  public static boolean isValidRect( Rectangle2D r )
  {
    if( null == r
      || !isFiniteValue( r.getX() )
      || !isFiniteValue( r.getY() )
      || !isFiniteValue( r.getWidth() )
      || !isFiniteValue( r.getHeight() )
      || r.getWidth() <= 0 
      || r.getHeight() <= 0 )
      return false;

    return true;
    }

  /**
   * Linear interpolation clamped to the segment; any non-finite input gives NaN. Example: x = 5
   * between (0, 10) and (10, 30) gives 10 + 2 * 5 = 20, and the points given in reverse order give
   * the same result after the swap.
   */
  public static double interpolate( 
    double x, double x0, double y0, double x1, double y1 )
  {
    if( !isFiniteValue( x )
      || !isFiniteValue( x0 )
      || !isFiniteValue( y0 )
      || !isFiniteValue( x1 )
      || !isFiniteValue( y1 ) )
      return Double.NaN;

    else if( x0 >= x1 )
    {
      double t = x0;
      x0 = x1;
      x1 = t;
      t = y0;
      y0 = y1;
      y1 = t;
      }

    // When the two x values are closer than ULP_TOLERANCE, the slope is not computed and the mean
    // of y0 and y1 is returned.
    if( x1 -x0 < ULP_TOLERANCE )
      return (y0 +y1) /2.0;
    
    else if( x <= x0 )
      return y0;
    
    else if( x >= x1 )
      return y1;
    
    return y0 +((y1 -y0) /(x1 -x0)) *(x -x0);
    }

  /**
   * Skips non-finite entries and returns NaN when none is finite; minOf below works the same way.
   */
  public static double maxOf( double... numbers )
  {
    double max = Double.NaN, n;

    if( null != numbers && numbers.length > 0 )
      for( double n0 : numbers )
      {
        if( isFiniteValue( n = n0 ) )
        {
          if( isFiniteValue ( max ) )
            max = Math.max( max, n );          
          else
            max = n;
          }
        }

    return max;
    }

  public static double minOf( double... numbers )
  {
    double min = Double.NaN, n;

    if( null != numbers && numbers.length > 0 )
      for( double n0 : numbers )
      {
        if( isFiniteValue( n = n0 ) )
        {
          if( isFiniteValue( min ) )
            min = Math.min( min, n );          
          else
            min = n;
          }
        }

    return min;
    }

  /**
   * Averages only the finite entries, and m > 0.5 means at least one was counted. Example: 1, NaN,
   * 3 gives 2; all NaN gives NaN.
   */
  public static double meanOf( double... numbers )
  {
    double a = 0, m = 0;

    if( null != numbers && numbers.length > 0 )
      for( double n0 : numbers )
      {
        if( isFiniteValue( n0 ) )
        {
          a += n0;
          m ++;
          }
        }

    return m > 0.5 ? (a /m) : Double.NaN;
    }

  /**
   * Adds to source, in place, each extra not already present and returns source; a null source
   * returns extras itself. The copy lets each extra consume one matching occurrence. Example:
   * source [a] with extras [a, a] becomes [a, a].
   */
  public static List mergeLists( List source, List extras )
  {
    if( null == source )
      return extras;
    else if( null != extras && extras.size() > 0 )
    {
      List orig = new ArrayList( source );
      for( int i = 0; i < extras.size(); i ++ )
      {
        if( !orig.remove( extras.get( i ) ) )
          source.add( extras.get( i ) );
        }
      }

    return source;
    }

  /**
   * Case-insensitive index in a list whose elements must be Strings or null; null elements never
   * match.
   */
  public static int indexOfString( List source, String s1 )
  {
    if( null != source && null != s1 )
    {
      for( int i = 0; i < source.size(); i ++ )
      {
        if( s1.equalsIgnoreCase( (String)source.get( i ) ) )
          return i;
        }
      }

    return -1;
    }

  /**
   * True on the first interface that is up and not loopback. A failure on one interface is logged
   * and the next one is tried.
   */
  public static boolean hasNetworkInterface()
  {
    List nets;

    try {
      nets = Collections.list(
        NetworkInterface.getNetworkInterfaces() );

      if( null != nets && !nets.isEmpty() )
      {
        for( NetworkInterface net : (List<NetworkInterface>)nets )
        {
          try {
            if( net != null && !net.isLoopback() && net.isUp() )
              return true;
            }
          catch( Exception excf )
          {
            AppLog.logException( "pjKCMnOrD&>E1eJ,tdo_l2ioTc7abQ>", excf );
            }
          }
        }
      }
    catch( Exception ex )
    {
      AppLog.logException( "GA\"y$E&Iz\\t{g<!bK;F6Ch@F+t", ex );
      }

    return false;
    }
      
  /**
   * Only upward crossings count. Example: old 5 and new 10 pass 7, so true; old 10 and new 3 give
   * false; old 61 and new 70 give false, since every threshold is already below 61.
   */
  public static boolean crossesHorizon( long oldnprax, long nprax )
  {
    /* True when the count passes one of the thresholds 
     * 60, 28, 14, 7, 4, 2, 1 or 0; a negative new count 
     * is taken as 99 */
     
     if( nprax < 0 )
       nprax = 99;
     
     if( (oldnprax <= 60 
       && nprax > 60)
       || (oldnprax <= 28
         && nprax > 28)
       || (oldnprax <= 14
           && nprax > 14)
       || (oldnprax <= 7
           && nprax > 7)
       || (oldnprax <= 4
           && nprax > 4)
       || (oldnprax <= 2
           && nprax > 2)
       || (oldnprax <= 1
           && nprax > 1)
       || (oldnprax <= 0
           && nprax > 0) )
       return true;
     
     return false;
     }
   
  /**
   * A null well or one without curves counts as valid. Otherwise the first curve failing
   * hasCurveInWell gives false, after an optional syncCurves when update is set.
   */
  public static boolean validateWells( MergedWell well, boolean update )
  {
    List curves;
    WellCurve wc;

    if( null != well )
    {
      if( update )
      {
        /* Refresh the well before checking its curves */

        well.syncCurves();
        }

      if( null != (curves = well.getCurves2() ) )
      {
        for( WellCurve wc0 : (List<WellCurve>)curves )
        {
          if( !hasCurveInWell( (wc = wc0), well ) )
            return false;
          }
        }
      }

    return true;
    }

  /**
   * A curve whose parent is not a LasFileWell counts as present. One from a LasFileWell must be
   * found in this merged well by that LAS well and its name. Null arguments give false.
   */
  public static boolean hasCurveInWell( WellCurve wc, MergedWell well )
  {
    boolean found = false;
    Object owell;
    WellCurve wc0;
    
    if( null != wc && null != well )
    {
      if( !((owell = wc.getParent()) 
        instanceof LasFileWell) ) 
        found = true;
      else if( null 
          != (wc0 = well.findCurve( (LasFileWell)owell, wc.getName() )) )
        found = true;
      }
    
    return found;
    }
 
  public static boolean isCurveInAnyWell( WellCurve wc )
  {
    List wells;
          
    if( null != wc 
      && null != (wells = Project.getInstance().getMergedWells())
      && !wells.isEmpty() )
    {
      for( MergedWell wl : (List<MergedWell>)wells )
      {
        if( hasCurveInWell( wc, wl ) ) 
          return true;
        }
      }
          
    return false;
    }

  /**
   * True when any of the common curve's well curves is present in some project merged well.
   */
  public static boolean hasWellMatch( CommonCurve curve )
  {
    List subs;
    WellCurve wc;

    if( null != curve
      && null != (subs = curve.getCurves() )
      && !subs.isEmpty() )
    {
      for( WellCurve wc1 : (List<WellCurve>)subs )
      {
        if( isCurveInAnyWell( (wc = wc1) ) )
          return true;
        }
      }

    return false;
    }

  /**
   * Keeps the top-level curves that match a well themselves or through a direct child; deeper
   * descendants are not checked. found caches hasWellMatch per curve, and the set removes
   * duplicates. The result is sorted, null when nothing matches, and the input itself when it is
   * null or empty.
   */
  public static List filterCurvesWithWells( List coms )
  {
    Set path;
    List sorted;
    Map found;
    CommonCurve curve;
    Boolean hascurve;

    if( null != coms && !coms.isEmpty() )
    {
      found = new HashMap();
      path = new HashSet();

      for( int ic = coms.size() -1; ic >= 0; ic -- )
      {
        if( ic >= coms.size() )
          continue; 

        if( null == (hascurve = (Boolean)found.get( 
            (curve = (CommonCurve)coms.get( ic )) )) )
          found.put( curve, (hascurve = hasWellMatch( curve ) ) ? Boolean.TRUE : Boolean.FALSE );
        if( hascurve.booleanValue() ) 
        {
          path.add( curve );
          continue;
          }

        if( null == (sorted = curve.getChildren()) 
          || sorted.isEmpty() )
          continue;

        for( int id = sorted.size() -1; id >= 0; id -- )
        {
          if( id >= sorted.size() )
            continue; 

          if( null == (hascurve = (Boolean)found.get( 
              (curve = (CommonCurve)sorted.get( id )) )) )
            found.put( curve, (hascurve = hasWellMatch( curve ) ) ? Boolean.TRUE : Boolean.FALSE );

          if( hascurve.booleanValue() )
          {
            // The parent curve at index ic is recorded, not the matching child, because curve has
            // been reassigned to the child by now.
            path.add( (CommonCurve)coms.get( ic ) );
            break;
            }
          } 

        sorted = null;
        }


      if( !path.isEmpty() )
      {
        sorted = new ArrayList( path );
        Collections.sort( sorted );
        }
      else 
        sorted = null;

      return sorted;
      }

    return coms;
    }

  /**
   * Keeps the curves with "{Input}" data in at least one merged well and returns them sorted.
   * Returns null when none qualify, including when the project has no merged wells, and returns
   * the input itself when it is null or empty.
   */
  public static List filterCurvesWithInputs( List coms )
  {
    Set path;
    Map found;
    List sorted, wells;
    CommonCurve curve;

    if( null != coms && !coms.isEmpty() )
    {
      wells = Project.getInstance().getMergedWells();
      found = new HashMap();
      path = new HashSet();

      if( null != wells && !wells.isEmpty() )
      {
        /* Keep the curves with input data in any merged well */

        for( int ic = coms.size() -1; ic >= 0; ic -- )
        {
          if( ic >= coms.size() 
            || null == (curve = (CommonCurve)coms.get( ic ) ) )
            continue;

          for( int iw = wells.size() -1; iw >= 0; iw -- )
          {
            if( curve.hasData( (Well)wells.get( iw ),
              "{Input}" ) )
            {
              path.add( curve );
              break;
              }
            }
          }
        }

      if( !path.isEmpty() )
      {
        sorted = new ArrayList( path );
        Collections.sort( sorted );
        }
      else 
        sorted = null;

      return sorted;
      }

    return coms;
    }

  /**
   * Encodes an object as its position in the project list that holds its type: list name, index,
   * object name and type name. Returns null when the type has no list, the object is not in that
   * list, or a name is blank. The first matching instanceof branch decides the list, so the branch
   * order matters.
   */
  public static XmlNode toReferenceNode( NamedObject nob )
  {
    XmlNode nd = null;
    String tn, nm, index = null;
    int n;
    List owner = null;

    try {
      if( null != nob )
      {
        tn = nob.getTypeName();
        nm = nob.getName();
        owner = null;
        index = null;

        if( nob instanceof LasFile )
        {
          owner = Project.getInstance().getLasFiles();
          index = "LasFiles";
          }
        else if( nob instanceof LasFileWell )
        {
          owner = Project.getInstance().getAllLasWells();
          index = "AllLasWells";
          }
        else if( nob instanceof MergedWell )
        {
          owner = Project.getInstance().getMergedWells();
          index = "MergedWells";
          }
        else if( nob instanceof WellCurve )
        {
          owner = Project.getInstance().getWellCurves();
          index = "AllWellCurves";
          }
        else if( nob instanceof CommonCurve )
        {
          owner = Project.getInstance().getCommonCurves();
          index = "CommonCurves";
          }
        else if( nob instanceof Marker )
        {
          owner = Project.getInstance().getMarkers();
          index = "Markers";
          }
        else if( nob instanceof CoefficientModel )
        {
          owner = Project.getInstance().getCoeffModels();
          index = "CoefficientModels";
          }

        n = null == owner 
          ? -2 
          : owner.indexOf( nob );

        if( hasText( tn ) 
          && hasText( nm ) 
          && hasText( index ) 
          && n >= 0 )
        {
          nd = new XmlNode( "M3_List_Reference" );
          nd.addChild( new XmlNode( "List_Name", index ) );
          nd.addChild( new XmlNode( "List_Index", ""+n ) );
          nd.addChild( new XmlNode( "Object_Name", nm ) );
          nd.addChild( new XmlNode( "Object_Type", tn ) );
          }
        }
      }
    catch( Exception ex )
    {
      AppLog.logException( "c]]`s7DMw`t:Jhk~x@/BvDajG1", ex );
      }

    return nd;
    }

  /**
   * Uses the stored index first and accepts that entry only when its type and name match, ignoring
   * case. Otherwise it scans the list for the first entry with the same type and name. This still
   * finds the object when list order changed after saving, for example when the stored index 3 now
   * holds another object.
   */
  public static NamedObject fromReferenceNode( 
    XmlNode nd, String xpath  )
  {
    NamedObject line = null, candidate = null;
    List owner = null;
    String listname, lname, ltype, otn, onm;
    Object obj;
    int n;
    
    try {
      if( null != nd )
      {
        /* Do we have a suitable reference list? */
        listname = childString( nd, "List_Name" );

        // An unknown or missing list name leaves owner null, and the result is then null.
        if( "LasFiles".equalsIgnoreCase( listname ) )
          owner = Project.getInstance().getLasFiles();
        else if( "AllLasWells".equalsIgnoreCase( listname ) )
          owner = Project.getInstance().getAllLasWells();
        else if( "MergedWells".equalsIgnoreCase( listname ) )
          owner = Project.getInstance().getMergedWells();
        else if( "AllWellCurves".equalsIgnoreCase( listname ) )
          owner = Project.getInstance().getWellCurves();
        else if( "CommonCurves".equalsIgnoreCase( listname ) )
          owner = Project.getInstance().getCommonCurves();
        else if( "Markers".equalsIgnoreCase( listname ) )
          owner = Project.getInstance().getMarkers();
        else if( "CoefficientModels".equalsIgnoreCase( listname ) )
          owner = Project.getInstance().getCoeffModels();

        /* Try the stored index first */
        if( null != owner )
        {
          n = IniFile.toInt( childString( nd, "List_Index" ), -1 );

          if( n >= 0 
            && n < owner.size() 
            && (obj = owner.get( n )) instanceof NamedObject )
            candidate = (NamedObject)obj;
          }

        if( null != candidate )
        {
          /* The type and name ought to match the indexed object */

          ltype = candidate.getTypeName();
          lname = candidate.getName();
          otn = childString( nd, "Object_Type" );
          onm = childString( nd, "Object_Name" );

          // Coefficient models match under any of their four type spellings, so records saved
          // under an older type name still resolve.
          if( otn.equalsIgnoreCase( ltype )
            && onm.equalsIgnoreCase( lname ) )
            line = candidate;
          else if( candidate instanceof CoefficientModel
            && ( "Coefficient_Model".equalsIgnoreCase( ltype )
              || "M3CoeffModel".equalsIgnoreCase( ltype )
              || "Matrix".equalsIgnoreCase( ltype )
              || CoefficientModel.defaultModelType().equalsIgnoreCase( ltype ) )
            && ( "Coefficient_Model".equalsIgnoreCase( otn )
              || "M3CoeffModel".equalsIgnoreCase( otn )
              || "Matrix".equalsIgnoreCase( otn )
              || CoefficientModel.defaultModelType().equalsIgnoreCase( otn ) )
            && onm.equalsIgnoreCase( lname ) )
            line = candidate;
          }

        /* Otherwise search the whole list by type and name */
        if( null == line )
        {
          // Missing children read as "" through childString, so otn and onm are never null here.
          childString( nd, "List_Index" );
          otn = childString( nd, "Object_Type" );
          onm = childString( nd, "Object_Name" );

          if( null != owner )
          {
            for( int m = 0; m < owner.size(); m ++ )
            {
              if( (obj = owner.get( m ) ) instanceof NamedObject )
              {
                candidate = (NamedObject)obj;
                ltype = candidate.getTypeName();
                lname = candidate.getName();

                if( otn.equalsIgnoreCase( ltype ) 
                  && onm.equalsIgnoreCase( lname ) )
                  return candidate;

                if( candidate instanceof CoefficientModel
                  && ( "Coefficient_Model".equalsIgnoreCase( ltype )
                    || "M3CoeffModel".equalsIgnoreCase( ltype )
                    || "Matrix".equalsIgnoreCase( ltype )
                    || CoefficientModel.defaultModelType().equalsIgnoreCase( ltype ) )
                  && ( "Coefficient_Model".equalsIgnoreCase( otn )
                    || "M3CoeffModel".equalsIgnoreCase( otn )
                    || "Matrix".equalsIgnoreCase( otn )
                    || CoefficientModel.defaultModelType().equalsIgnoreCase( otn ) )
                  && onm.equalsIgnoreCase( lname ) )
                  return candidate;
                }
              }
            }
          }
        }
      }
    catch( Exception ex )
    {
      AppLog.logException( "^XX[n2?Hr[g5WAx$:gj}w?.AuC`iF,", ex );
      }
     
    return line;
    }

  /**
   * Wraps the reference node of each NamedObject in source under the given tag; items that cannot
   * be referenced are left out without notice. Null when source is empty or the name is blank.
   */
  public static XmlNode toListNode( List source, String name )
  {
    XmlNode nd, nd0;
    NamedObject line1;

    nd = null;

    if( null != source && !source.isEmpty() && hasText( name ) )
    {
      nd = new XmlNode( name );

      for( int i = 0; i < source.size(); i ++ )
      {
        if( source.get( i ) instanceof NamedObject
          && null != (nd0 = toReferenceNode( (line1 = (NamedObject)source.get( i ) ) )) )
          nd.addChild( nd0 );
        }
      }

    return nd;
    }

  /**
   * Appends the resolved objects to trueobjects in document order and stops at the first failure.
   * Objects added before the failure stay in the list. pretend only controls whether errors are
   * reported. reason is passed through as fromReferenceNode's xpath argument.
   */
  public static boolean resolveReferences( 
    XmlNode source, List trueobjects, boolean pretend, String reason )
  {
    boolean ok;
    List nodes;
    XmlNode nd;
    NamedObject line;

    ok = true;

    if( null == source 
      || source.countChildrenNamed( "M3_List_Reference" ) <= 0
      || null == trueobjects )
    {
      if( pretend )
      {
        AppLog.sendError( "Bad resolution environment "
          +(source != null)
          +"  " +((source == null ? -1 : source.countChildrenNamed( "M3_List_Reference" )) > 0)
          +"  " +(trueobjects != null) );

        if( null != source )
        {
          AppLog.sendError( "In " +source.getName() +": " +source.getValue() );

          if( null != source.getParent() )
            AppLog.sendError( "In " +source.getParent().getName() +": " +source.getParent().getValue() );
          }
        }

      ok = false;
      }
    else
    {
      nodes = source.getChildrenNamed( "M3_List_Reference" );

      for( int i = 0; i < nodes.size(); i ++ )
      {
        if( null == (line = fromReferenceNode( (nd = (XmlNode)nodes.get( i )), reason )) )
        {
          if( pretend )
            AppLog.sendError( "Null resolution for item " +i +" " +nd );

          ok = false;
          }
        else try {
          trueobjects.add( line );
          }
        catch( Exception ex )
        {
          AppLog.logException( "#|| 3Vcl7 ,Y{e=H^9`Ob7d\"+gO!,zP", ex );
          ok = false;
          }

        if( !ok )
          break;
        }
      }

    return ok;
    }

  /**
   * Rebuilds an object from its full record by matching the tag name, ignoring case, against each
   * class's type name; the first match wins. An unknown tag or a failing fromRecord gives null.
   */
  public static NamedObject resolveNode( XmlNode nd ) 
  { 
    NamedObject line = null;
    String otn = "";

    try {
      if( null != nd )
      {
        otn = IniFile.trimOrDefault( nd.getName(), "" );

        if( otn.equalsIgnoreCase( AbsentCurveValues.typeName() ) )
          line = AbsentCurveValues.fromRecord( nd );   

        else if( otn.equalsIgnoreCase( CoefficientModel.defaultModelType() ) 
          || otn.equalsIgnoreCase( "Coefficient_Model" )
          || otn.equalsIgnoreCase( "Matrix" )
          || otn.equalsIgnoreCase( "M3CoeffModel" ) ) 
          line = CoefficientModel.fromRecord( nd );   

        else if( otn.equalsIgnoreCase( CommonCurve.typeName() ) )
          line = CommonCurve.fromRecord( nd );   

        else if( otn.equalsIgnoreCase( CurveVersion.getTypeName2() ) )
          line = CurveVersion.fromRecord( nd );   

        else if( otn.equalsIgnoreCase( FaciesRule.typeName() ) )
          line = FaciesRule.fromRecord( nd );   

        else if( otn.equalsIgnoreCase( ProjectFile.staticTypeName() ) )
          line = ProjectFile.fromRecord( nd );   

        else if( otn.equalsIgnoreCase( LasCurve.getTypeName2() ) )
          line = LasCurve.fromRecord( nd );   

        else if( otn.equalsIgnoreCase( LasFile.staticTypeName() ) )
          line = LasFile.fromRecord( nd );   

        else if( otn.equalsIgnoreCase( LasFileWell.getTypeKey() ) )
          line = LasFileWell.fromRecord( nd );   

        else if( otn.equalsIgnoreCase( OptimizationLayout.getTypeKey() ) )
          line = OptimizationLayout.fromRecord( nd );   

        else if( otn.equalsIgnoreCase( Marker.typeName() ) )
          line = Marker.fromRecord( nd );   

        else if( otn.equalsIgnoreCase( MergedWell.typeName() ) )
          line = MergedWell.fromRecord( nd );   

        else if( otn.equalsIgnoreCase( M3Optimization.typeName() ) )
          line = M3Optimization.fromRecord( nd );   

        else if( otn.equalsIgnoreCase( Project.getProjectTypeName2() ) )
          line = Project.fromRecord( nd );   

        else if( otn.equalsIgnoreCase( M3ResultCurveVersion.getTypeName2() ) )
          line = M3ResultCurveVersion.fromRecord( nd );   

        else if( otn.equalsIgnoreCase( Well.defaultKind() ) )
          line = Well.fromRecord( nd );   

        else if( otn.equalsIgnoreCase( WellCurve.typeName() ) )
          line = WellCurve.fromRecord( nd );   
        }
      }
    catch( Exception ex )
    {
      AppLog.logException( ".((+>anwB+Q8o547J[", ex );
      }

    return line;
    }
  
  /**
   * Picks the LAS line kind from the tag name; an unknown tag gives null.
   */
  public static LasLine parseLasLine( XmlNode nd )
  {
    String tn;
    LasLine ln;

    ln = null;

    if( null != nd )
    {
      tn = nd.getName();

      if( "M3_LAS_Line_Comment".equalsIgnoreCase( tn ) )
        ln = LasLineComment.parseLine( nd );

      else if( "M3_LAS_Line_Mnemonic".equalsIgnoreCase( tn ) )
        ln = MnemonicLine.parseLine( nd );
 
      else if( "M3_LAS_Line_Section".equalsIgnoreCase( tn ) )
        ln = SectionLine.parseLine( nd );
 
      else if( "M3_LAS_Line_Tops".equalsIgnoreCase( tn ) )
        ln = TopsLine.parseLine( nd );

      else if( "M3_LAS_Line".equalsIgnoreCase( tn ) )
        ln = LasLine.parseLine( nd );
      }

    return ln;
    }

  /**
   * Writes the full record of each NamedObject and skips other items; null for a blank list name
   * or an empty list.
   */
  public static XmlNode toNodeList( String listname, List objects )
  {
    XmlNode list;

    if( isEmpty( listname )
      || null == objects || objects.isEmpty() )
      return null;

    list = new XmlNode( listname );

    for( int i = 0; i < objects.size(); i ++ )
    {
      if( objects.get( i ) instanceof NamedObject )
        list.addChild( ((NamedObject)objects.get( i )).toRecord() );
      }

    return list;
    }

  /**
   * Rebuilds every child with the given tag and appends those that are instances of tgclass.
   * Unlike resolveReferences it keeps going after a failure and only reports it through the
   * result. With no matching children it returns true.
   */
  public static boolean resolveAll( 
    XmlNode sourcenode, List targetlist, String tagname, Class tgclass )
  {
    boolean ok;
    List nodes;
    NamedObject rec;

    if( null != sourcenode 
      && null != targetlist 
      && !isEmpty( tagname ) )
    {
      ok = true;
      nodes = sourcenode.getChildrenNamed( tagname );

      /* Coefficient models may be stored under any of four tag names */

      if( CoefficientModel.defaultModelType().equalsIgnoreCase( tagname )
        || "Coefficient_Model".equalsIgnoreCase( tagname )
        || "M3CoeffModel".equalsIgnoreCase( tagname )
        || "Matrix".equalsIgnoreCase( tagname ) )
        nodes = mergeLists( mergeLists( mergeLists( mergeLists( nodes, 
            sourcenode.getChildrenNamed( CoefficientModel.defaultModelType() ) ),
            sourcenode.getChildrenNamed( "Coefficient_Model" ) ),
            sourcenode.getChildrenNamed( "M3CoeffModel" ) ),
            sourcenode.getChildrenNamed( "Matrix" ) );

      if( nodes != null && !nodes.isEmpty() )
      {
        for( int i = 0; i < nodes.size(); i ++ )
        {
          if( null == (rec = resolveNode( (XmlNode)nodes.get( i ) ) )
            || !tgclass.isInstance( rec ) )
            ok = false;
          else
            targetlist.add( tgclass.cast( rec ) );
          }
        }
      }
    else
      ok = false;

    return ok;
    }

  /**
   * A missing node and a missing child both read as "", never null.
   */
  public static String stringValueOf( XmlNode nd )
  {
    if( null == nd )
      return "";

    return IniFile.trimOrDefault( nd.getValue(), "" );
    }

  public static String childString( XmlNode nd, String tag )
  {
    if( null == nd || isEmpty( tag ) )
      return "";

    return stringValueOf( nd.getChildNamed( tag ) );
    }

  /**
   * Stores the length and then one Element per value as Java's default double text.
   */
  public static XmlNode toDoubleArrayNode( double[] array )
  {
    XmlNode nd;

    if( null == array )
      return null;

    nd = new XmlNode( "Double_Array" );
    nd.addChild( new XmlNode( "Length", ""+array.length ) );

    for( int i = 0; i < array.length; i ++ )
      nd.addChild( new XmlNode( "Element", ""+array[ i ] ) );

    return nd;
    }

  /**
   * Length sets the array size and falls back to the Element count when it is missing or negative.
   * If there are fewer Elements than Length, the remaining slots stay 0.0, and unparsable text
   * becomes NaN. Example: Length 3 with Elements "1.5" and "x" gives [1.5, NaN, 0.0].
   */
  public static double[] fromDoubleArrayNode( XmlNode nd )
  {
    List xl;
    double[] d;
    int len;

    if( null == nd ) 
      return null;

    len = IniFile.toInt( childString( nd, "Length" ), -1 );

    if( len < 0 )
      len = nd.countChildrenNamed( "Element" );

    d = new double[ len ];

    if( len > 0
      && null != (xl = nd.getChildrenNamed( "Element" )) )
    {
      len = Math.min( len, xl.size() );
      for( int i = 0; i < len; i ++ )
        d[ i ] = IniFile.toDouble( stringValueOf( (XmlNode)xl.get( i ) ), Double.NaN );
      }

    return d;
    }

  public static XmlNode toStringArrayNode( String[] array )
  {
    XmlNode nd;

    if( null == array )
      return null;

    nd = new XmlNode( "String_Array" );
    nd.addChild( new XmlNode( "Length", ""+array.length ) );

    // A null element is written as the text "null" and is read back as that text, not as null.
    for( int i = 0; i < array.length; i ++ )
      nd.addChild( new XmlNode( "Element", ""+array[ i ] ) );

    return nd;
    }

  /**
   * Element text is trimmed on reading, and slots beyond the stored Elements stay null.
   */
  public static String[] fromStringArrayNode( XmlNode nd )
  {
    List xl;
    String[] s;
    int len;

    if( null == nd ) 
      return null;

    len = IniFile.toInt( childString( nd, "Length" ), -1 );

    if( len < 0 )
      len = nd.countChildrenNamed( "Element" );

    s = new String[ len ];

    if( len > 0
      && null != (xl = nd.getChildrenNamed( "Element" )) )
    {
      len = Math.min( len, xl.size() );
      for( int i = 0; i < len; i ++ )
        s[ i ] = stringValueOf( (XmlNode)xl.get( i ) );
      }

    return s;
    }

  /**
   * Only red, green and blue are stored; alpha is not kept.
   */
  public static XmlNode toColorNode( Color color )
  {
    XmlNode nd;

    if( null == color )
      return null;

    nd = new XmlNode( "Color" );
    nd.addChild( new XmlNode( "Red", ""+color.getRed() ) );
    nd.addChild( new XmlNode( "Green", ""+color.getGreen() ) );
    nd.addChild( new XmlNode( "Blue", ""+color.getBlue() ) );

    return nd;
    }

  /**
   * A null node gives white and a missing component reads as 0; Color's constructor throws for
   * components outside 0..255.
   */
  public static Color fromColorNode( XmlNode nd )
  {
    int r, g, b;

    if( null == nd )
      return Color.white;

    r = IniFile.toInt( IniFile.valueOrDefault( 
      nd.getChildNamed( "Red" ), "" ), 0 );
    g = IniFile.toInt( IniFile.valueOrDefault( 
      nd.getChildNamed( "Green" ), "" ), 0 );
    b = IniFile.toInt( IniFile.valueOrDefault( 
      nd.getChildNamed( "Blue" ), "" ), 0 );

    return new Color( r, g, b );
    }
  }
