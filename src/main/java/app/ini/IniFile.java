/*
 * Keeps string settings in sections and reads and writes them as a UTF-8 INI file; the constructor
 * picks the first writable standard location, stores the resolved path and loads it. Sections live
 * in a table of tables, and section names and keys are lower-cased on every read and write, so
 * lookups ignore case. Values change only in memory until save() rewrites the whole file in sorted
 * order. Static helpers are also kept here: a chain of same* checks that decides whether two LAS
 * documents match, and digest and number-base conversions. The rest cover Swing cursors and
 * frames, parsing and padding, XML escaping, rectangle-to-rectangle transforms and a hardware
 * identifier.
 */
package app.ini;

import app.layout.LineSorter;
import app.layout.ValueStore;
import app.curve.Well;
import app.curve.WellCurve;
import app.curve.LasCurve;
import app.curve.LasFile;
import app.curve.LasFileWell;
import app.curve.OptimizationLayout;
import app.model.WellCurveRef;
import app.model.MarkerInterval;
import app.model.LasLine;
import app.curve2.LasUtils;
import app.memory.MathUtil;
import app.cache.loader.LasCache;
import markup.parse.XmlNode;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JComponent;
import javax.swing.JRootPane;

/**
 * Implements ValueStore with per-instance state (path, the existed flag and the section tables),
 * while most members are static helpers that use none of it.
 */
public class IniFile implements ValueStore {
	//------------------------------------------------------------------------------

	public static void removeDuplicates(List                         LASes) {
		if (LASes == null || LASes.isEmpty())
			return;

		try       {
			// Walks from the end, so remove(i) never shifts an entry that has not been visited
			// yet.
			for (int i = LASes.size() - 1; i >= 0; i--) {
				LasFile                  orig;

				// Null entries are dropped outright and are not compared.
				if ((orig = ((LasFile       ) LASes.get(i))) == null) {
					LASes.remove(i);
					continue;
				}

				//Load a fresh copy of the same file and compare it
				LasFile                  copy;
				// Reads a new LasFile for the same file through the cache, so the list entry can
				// be compared against what is on disk now.
				LasCache.load(
					copy = new LasFile    (orig.getFile()), true, true);

				if (orig == copy)
					LASes.remove(i); //Ok. Duplicate removed

				else if (sameDocument(orig, copy)) {
					// The document matches its disk copy, so its snapshot is refreshed before the
					// entry leaves the list.
					orig.refreshSnapshot();
					LASes.remove(i); //Ok. Duplicate removed
				}
			}
		} catch (Exception e ) {
			// Any failure ends the whole scan; entries already handled stay removed and the rest
			// stay in the list.
			e.printStackTrace();
		}
	}

	/**
	 * Two documents match when their header lines have the same keys, they have the same number of
	 * wells, and each well of F2 pairs through isSameWell with a well of F1 that passes sameNode.
	 * A null F1, or the same object twice, counts as a match. A failure is printed and the value
	 * of sameObject at that point is returned.
	 */
	private static boolean  sameDocument(LasFile             F1, LasFile             F2) {
		if (F1 == null || F1 == F2)
			return true;

		boolean                sameObject = true;

		try         {
			OOK:    {
				if ( ! sameKeys(F1.getLines(), F2.getLines()))
					{sameObject = false; break OOK;}

				List           L1;
				List           L2;
				int            L1Length;

				// Well counts are compared first; a null list counts as zero wells.
				if ((L1Length = ((L1 = F1.getWells()) == null ? 0 : L1.size())) != ((L2 = F2.getWells()) == null ? 0 : L2.size()))
					 {sameObject = false; break OOK;}

				else if (L1Length > 0 && L1 != null && L2 != null) {

					Collection     L;
					L = L1;

					int            idType;

					// Takes the first non-negative id type from F1's wells, or -1 when there is
					// none.
					idType = ( L1 == null || L.isEmpty()) ? -1 : (int) L.stream().mapToInt(
					                                                  x -> ((LasFileWell) x).getIdType()

					                                                 ).filter(
					                                                  A -> (A      >= 0  )
					                                                 ).findFirst(
					                                              ).orElse(-1);
					// Writes that id type into every well of both documents so isSameWell matches
					// both sides the same way; this changes the wells themselves, not only this
					// comparison.
					Stream.concat(
							L1.stream(),
							L2.stream()
					 ).forEach (
							w
						-> ((LasFileWell) w).setIdType(idType));


					// Holds the F1 wells not yet matched. Equal counts are not enough: with F1 {A,
					// B} and F2 {A, A}, both F2 wells match A, B is left over, and the result is
					// false.
					Set<LasFileWell> L1left = new HashSet<>(L1);
					
					for (LasFileWell E2 : (List<LasFileWell>) L2) {
						LasFileWell E1   = (LasFileWell)
						    L1.stream(
						     ).filter(
						      X -> E2.   isSameWell((LasFileWell) X)
						     ).findFirst(
						     ).orElse(null);
						if (E1 == null)
							{sameObject = false; break OOK;}

						L1left.remove (E1);

						if ( ! sameNode(E1, E2))
							{sameObject = false; break OOK;}
					}
					if (L1left.isEmpty())
						break OOK;

					sameObject = false; break OOK;
				}
			}
		} catch (Exception e  ) {
			e.printStackTrace();
		}
		return sameObject;
	}

	/**
	 * Compares header lines as sets of upper-cased "section~text" keys, so order, duplicates and
	 * case are ignored. For example, ("Well", "strt") and ("WELL", "STRT") both give "WELL~STRT".
	 * Two empty or null collections match; one empty and one not never do.
	 */
	private static boolean  sameKeys(Collection A, Collection B) {
		if (( A == null || A.isEmpty()) && ( B == null || B.isEmpty()))
			return true;

		if ((A == null || A.isEmpty()) ||
		    (B == null || B.isEmpty()))
			return false;

		boolean                sameObject = true;

		Set            k1;
		Set            k2;
		// Initial capacity of 4n/3 lets n keys fit under HashSet's default 0.75 load factor
		// without a rehash.
		k1 = new HashSet( 4 * A.size() / 3);
		k2 = new HashSet( 4 * B.size() / 3);

		//Build the section~text keys
		A.stream().forEach(a -> k1.add((((LasLine) a).section + "~" + ((LasLine) a).text).toUpperCase()));
		B.stream().forEach(b -> k2.add((((LasLine) b).section + "~" + ((LasLine) b).text).toUpperCase()));

		OOK:    {
			// The sets are equal only when each contains the other; the second test runs only when
			// the first passes.
			if ( ! k1.containsAll(k2))
				{sameObject = false; break OOK;}
			if (   k2.containsAll(k1))
				break OOK;

			sameObject = false; break OOK;
		}
		return sameObject;
	}

	/**
	 * Runs the well checks in a fixed order (header keys, geometry, id attributes, curve names,
	 * curve columns, markers) and stops at the first that fails. A null or identical pair counts
	 * as a match.
	 */
	private static boolean  sameNode(LasFileWell          E1, LasFileWell           E2) {
		if (E1 == null || E2 == null || E1 == E2)
			return true;

		boolean                sameObject = true;

		try         {
			OOK:    {
				if ( ! sameKeys(E1.getLasLines(), E2.getLasLines()))
					{sameObject = false; break OOK;}

				if ( ! sameGeometry(E1, E2))
					{sameObject = false; break OOK;}

				if ( ! sameAttributes(E1, E2))
					{sameObject = false; break OOK;}

				if ( ! sameNames(E1, E2))
					{sameObject = false; break OOK;}

				if ( ! sameProperties(E1, E2))
					{sameObject = false; break OOK;}

				if ( ! sameValues(E1, E2))
					{sameObject = false; break OOK;}
			}
		} catch (Exception e  ) {
			e.printStackTrace();
		}
		return sameObject;
	}

	/**
	 * Integer properties must match exactly; start, stop, step and null value may differ by up to
	 * 1e-7; the depth unit is compared trimmed and without regard to case.
	 */
	private static boolean  sameGeometry(LasFileWell      E1, LasFileWell           E2) {
		if (E1 == null || E2 == null || E1 == E2)
			return true;

		boolean                sameObject = true;

		try         {
			OOK:    {
				if (E1.getWellNumber() != E2.getWellNumber())
					{sameObject = false; break OOK;}

				if (E1.getColumnCount() != E2.getColumnCount())
					{sameObject = false; break OOK;}

				if (E1.getDepthColumn() != E2.getDepthColumn())
					{sameObject = false; break OOK;}

				if (! MathUtil.nearlyEquals(E1.getStartDepth(), E2.getStartDepth(), 0.0000001d))
					{sameObject = false; break OOK;}

				if (! MathUtil.nearlyEquals(E1.getStopDepth (), E2.getStopDepth (), 0.0000001d))
					{sameObject = false; break OOK;}

				if (! MathUtil.nearlyEquals(E1.getDepthStep (), E2.getDepthStep (), 0.0000001d))
					{sameObject = false; break OOK;}

				if (! MathUtil.nearlyEquals(E1.getNullValue (), E2.getNullValue (), 0.0000001d))
					{sameObject = false; break OOK;}

				if (! MathUtil.safeTrim(E1.getDepthUnit()).equalsIgnoreCase(
				      MathUtil.safeTrim(E2.getDepthUnit())))
					{sameObject = false; break OOK;}
			}
		} catch (Exception e  ) {
			e.printStackTrace();
		}
		return sameObject;
	}

	private static boolean  sameAttributes(LasFileWell    E1, LasFileWell           E2) {
		if (E1 == null || E2 == null || E1 == E2)
			return true;

		boolean                sameObject = true;

		try         {
			Well s2;
			Well s1;
			// Both wells are read through the Well type, so each LasFileWell passed here must also
			// be a Well.
			s2 = ((Well            ) E2);
			s1 = ((Well            ) E1);

			if (s2 == null)
				return false;

			// Eight id fields are each compared trimmed and without regard to case, and any single
			// difference makes the wells differ.
			if (! MathUtil.safeTrim(s1.getApiId     ()).equalsIgnoreCase(
			      MathUtil.safeTrim(s2.getApiId     ())) ||
			    ! MathUtil.safeTrim(s1.getIdRecord  ()).equalsIgnoreCase(
			      MathUtil.safeTrim(s2.getIdRecord  ())) ||
			    ! MathUtil.safeTrim(s1.getIdLabel   ()).equalsIgnoreCase(
			      MathUtil.safeTrim(s2.getIdLabel   ())) ||
			    ! MathUtil.safeTrim(s1.getIdName    ()).equalsIgnoreCase(
			      MathUtil.safeTrim(s2.getIdName    ())) ||
			    ! MathUtil.safeTrim(s1.getIdNumber  ()).equalsIgnoreCase(
			      MathUtil.safeTrim(s2.getIdNumber  ())) ||
			    ! MathUtil.safeTrim(s1.getIdUwi     ()).equalsIgnoreCase(
			      MathUtil.safeTrim(s2.getIdUwi     ())) ||
			    ! MathUtil.safeTrim(s1.getIdWell    ()).equalsIgnoreCase(
			      MathUtil.safeTrim(s2.getIdWell    ())) ||
			    ! MathUtil.safeTrim(s1.getIdWid     ()).equalsIgnoreCase(
			      MathUtil.safeTrim(s2.getIdWid     ())))
				return false;
		} catch (Exception e  ) {
			e.printStackTrace();
		}
		return sameObject;
	}

	/**
	 * Wells match here when they have the same number of curves and the same set of trimmed,
	 * upper-cased curve names. Two wells with no curves match.
	 */
	private static boolean  sameNames(LasFileWell         E1, LasFileWell           E2) {
		if (E1 == null || E2 == null || E1 == E2)
			return true;

		boolean                sameObject = true;

		try         {
			OOK:    {
				List           L1;
				List           L2;
				int            L1Length;

				if ((L1Length = ((L1 = E1.getCurves()) == null ? 0 : L1.size())) != ((L2 = E2.getCurves()) == null ? 0 : L2.size())) {
					sameObject = false;
					break OOK;
				}
				if (L1Length <= 0)
					break OOK;

				Collector       collector;
				collector = Collectors.toSet();


				Set            s1;
				Set            s2;

				s1 = (  Set     ) L1.stream(
				    ).map(a -> ((WellCurve) a).getName().trim().toUpperCase()
				     ).collect(collector);
				s2 = (  Set     ) L2.stream(
				    ).map(h -> ((WellCurve) h).getName().trim().toUpperCase()
				     ).collect(collector);

				// The inner block exits with sameObject still true only when each name set
				// contains the other.
				OOK2: {
					if (! s1.containsAll(s2)) {
						sameObject = false;
						break OOK;
					}
					if (    s2.containsAll(s1))
						break OOK2;

					sameObject = false;
					break OOK;
				}
			}
		} catch (Exception e  ) {
			e.printStackTrace();
		}
		return sameObject;
	}

	/**
	 * For each curve name shared by both wells, checks that the resolved LasCurve uses the same
	 * data column on both sides. Curves are keyed by trimmed, upper-cased name.
	 */
	private static boolean  sameProperties(LasFileWell    E1, LasFileWell           E2) {
		if (E1 == null || E2 == null || E1 == E2)
			return true;

		boolean                sameObject = true;

		try         {
			OOK:    {
				List           L1;
				List           L2;
				int            L1Length;

				if ((L1Length = ((L1 = E1.getCurves()) == null ? 0 : L1.size())) != ((L2 = E2.getCurves()) == null ? 0 : L2.size())) {
					sameObject = false;
					break OOK;
				}
				if (L1Length <= 0)
					break OOK;

				Collector       collector;
				// toMap throws on a duplicate key, so two curves whose names differ only in case
				// or outer spaces go to the catch below, which makes the result false.
				collector = Collectors.toMap(wk -> ((WellCurve) wk).getName().trim().toUpperCase(),
				    wk -> wk);
				Map          ht1;
				Map          ht2;

				ht1 = (  Map    ) L1.stream(
				    ).collect(collector);
				ht2 = (  Map    ) L2.stream(
				    ).collect(collector);

				//------------------------

				if ( ! ht1.keySet().equals(ht2.keySet()))
					{sameObject = false; break OOK;} //diff curves

				for (Object it1: ht1.keySet()) {
					WellCurve  ew1;
					WellCurve  ew2;
					LasCurve   c1;
					LasCurve   c2;

					ew1 = (WellCurve  ) ht1.get(it1);
					ew2 = (WellCurve  ) ht2.get(it1);

					// findCurve resolves the LasCurve for the name within its own well; the column
					// numbers are then compared.
					c1 = ew1.findCurve(E1, ((String          ) it1));
					c2 = ew2.findCurve(E2, ((String          ) it1));

					if (c1.getDataColumn() != c2.getDataColumn())
						{sameObject = false; break OOK;} //diff column usage
				}
			}
		} catch (Exception e  ) {
			e.printStackTrace();
			sameObject = false;
		}
		return sameObject;
	}

	/**
	 * Compares markers one way only. E2 may have fewer markers than E1 but not more, and each E2
	 * marker name must exist in E1 with a start depth within 1e-4. For example, E1 {TOP 100.0,
	 * BASE 200.0} and E2 {TOP 100.00005} match, but E2 {TOP 100.001} does not.
	 */
	private static boolean  sameValues(LasFileWell        E1, LasFileWell           E2) {
		if (E1 == null || E2 == null || E1 == E2)
			return true;

		boolean                sameObject = true;

		try         {
			OOK:    {
				List           L1;
				List           L2;
				int            L1Length;
				int            L2Length;

				// E2 markers are counted first; when E2 has none, any E1 marker list matches.
				if ((L2Length = ((L2 = E2.getMarkers()) == null ? 0 : L2.size())) > (L1Length = ((L1 = E1.getMarkers()) == null ? 0 : L1.size()))) {
					sameObject = false;
					break OOK;
				}
				if (L2Length <= 0)
					break OOK;

				Collector       collector;
				collector = Collectors.toMap(wk -> ((WellCurveRef) wk).name.trim().toUpperCase(),
				    wk -> wk);
				Map          ht1;
				Map          ht2;

				ht1 = (  Map    ) L1.stream(
				    ).collect(collector);
				ht2 = (  Map    ) L2.stream(
				    ).collect(collector);

				//------------------------

				if ( ! ht1.keySet().containsAll(ht2.keySet()))
					{sameObject = false; break OOK;} //diff markers

				for (Object it1: ht2.keySet()) {
					WellCurveRef ew1;
					WellCurveRef ew2;
					
					ew1 = (WellCurveRef ) ht1.get(it1);
					ew2 = (WellCurveRef ) ht2.get(it1);

					if (Math.abs(ew1.start - ew2.start) > 0.0001)
						{sameObject = false; break OOK;} //diff top depth
				}
			}
		} catch (Exception e  ) {
			e.printStackTrace();
		}
		return sameObject;
	}

	//------------------------------------------------------------------------------

	public static byte[]    digestFile(Path                   path, String             algorithm) {
		try       {
			MessageDigest          digest;
			digest = MessageDigest.getInstance(algorithm);

			DigestInputStream      stream;
			stream = new DigestInputStream(new BufferedInputStream(Files.newInputStream(path, StandardOpenOption.READ)), digest);

			byte[]                 buffer;
			buffer =  new byte     [   16384];

			int                    bytesRead;

			//Read file data and update in message digest
			long           byteCount = 0L;
			// read returns -1 at end of file; the buffer is never empty, so a zero return does not
			// occur.
			while ( (bytesRead = stream.read(buffer)) > 0) {
				byteCount += bytesRead;
			}

			//Close the stream
			stream.close();

			if (byteCount != Files.size(path))
				return null;

			// Get the hash's bytes
			return digest.digest();
		} catch (Exception e  ) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Hashes the UTF-8 bytes of text and folds them, most significant first, into a non-negative
	 * BigInteger, reading each byte as unsigned. For example, bytes {0x01, 0xFF} give 1*256 + 255
	 * = 511. It returns null on failure.
	 */
	public static BigInteger toBigInteger(String             text, String             algorithm) {
		try       {
			MessageDigest          digest;
			digest = MessageDigest.getInstance(algorithm);

			digest.update(text.getBytes("UTF-8"));

			byte[]                 bytes;
			bytes = digest.digest();

			BigInteger             reduced;
			reduced = BigInteger.ZERO;

			BigInteger             shift;
			shift = BigInteger.valueOf(0x100L);
			if ( bytes != null && bytes.length > 0) {
				for (byte a: bytes) {

					reduced = reduced.multiply(shift).add(BigInteger.valueOf(Byte.toUnsignedInt(a)));
				}
			}
			return reduced;
		} catch (Exception e  ) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Encode a big integer as a string whose digits are the code points of
	 * the given digit string (surrogate pairs count as one digit).
	 */
	public static String    toBaseString(BigInteger           reduced, String          digits) {
		// Fewer than two digits cannot form a base, so an empty string is returned.
		if (reduced == null || digits == null || digits.length() < 2)
			return "";

		BigInteger             base;
		// The base is the number of code points in digits, e.g. 16 for the hex digits.
		base = BigInteger.valueOf(Math.min(digits.codePointCount(0, digits.length()), Integer.MAX_VALUE)); // e.g. "0123456789ABCDEF"

		StringBuilder          s;
		s = new StringBuilder();

		BigInteger             value;
		// The sign is dropped, so negative and positive values encode the same way.
		value = reduced.abs();
		// The do-while writes at least one digit, so zero becomes the first digit character. For
		// example, 255 in base 16: 255 % 16 = 15 gives 'f', 15 % 16 = 15 gives 'f', then the
		// quotient is 0; reversed, the result is "ff".
		do {
			int            offset;
			offset = digits.offsetByCodePoints(0, value.divideAndRemainder(base)[1].intValue());
			s.append(Character.toChars(digits.codePointAt(offset)));
		} while ((value = value.divideAndRemainder(base)[0]).compareTo(BigInteger.ZERO) > 0);

		// StringBuilder.reverse keeps surrogate pairs in order, so multi-unit digits survive the
		// reversal.
		return (s.reverse().toString());
	}

	/**
	 * Inverse of toBaseString: it reads the code points of s most significant first and returns
	 * null for an empty input, for fewer than two digits, or for any character not in digits. For
	 * example, "ff" in hex gives 15*16 + 15 = 255.
	 */
	public static BigInteger fromBaseString(String           s, String                digits) {
		if (s == null || s.length() <= 0 || digits == null || digits.length() < 2)
			return null;

		BigInteger             base;
		BigInteger             reduced = BigInteger.ZERO;
		base = BigInteger.valueOf(Math.min(digits.codePointCount(0, digits.length()), Integer.MAX_VALUE)); // e.g. "0123456789ABCDEF"

		for (int i = 0, len = s.codePointCount(0, s.length()); i < len; i++) {
			//Load int value for this digit
			int            codePoint
				= s.codePointAt(s.offsetByCodePoints(0, i));

			// When a character appears more than once in digits, its first occurrence sets its
			// value.
			int            index = digits.indexOf(new String(new int[]{codePoint}, 0, 1));
			if (index < 0)
				return null;

			// Converts the char index into a code point index, so digits built from surrogate
			// pairs get the right value.
			int            value = digits.codePointCount(0, index);

			reduced
				= reduced.multiply(   base              ).add(BigInteger.valueOf(value));
		} //next        i
		return reduced;
	}

	//------------------------------------------------------------------------------

	private boolean        existed = false;
	/**
	 * Holds the canonical path of the backing file once the constructor has resolved it; load and
	 * save use it.
	 */
	private String         path = null;

	/**
	 * Maps lower-cased section name to a Hashtable of lower-cased key to String value; the empty
	 * name is the root section.
	 */
	private Hashtable      sections = null; //of hashtables
	
	//------------------------------------------------------------------------------

	public IniFile(String                            spec) {
		path = spec.trim();

		sections = new Hashtable   ();

		//---------------------------------------------------------------------
		//Use the first standard location where the file exists or can be created

		File                   newFile = null;

		String                 newFilespec = ((String) path);

		File                   passedFile = new File(path);

		String                 passedName = passedFile.getName();

		String                 userHomeDir = System.getProperty("user.home");
		String                 userDir = System.getProperty("user.dir");
		String                 javaDir = System.getProperty("java.io.tmpdir");

		// A candidate counts only when resolveFile returns it as a readable and writable file, so
		// the first such location wins.
		if (newFile == null) newFile = resolveFile(userHomeDir, "AppData\\Local"           , newFilespec);
		if (newFile == null) newFile = resolveFile(userHomeDir, "AppData\\Roaming"         , newFilespec);
		if (newFile == null) newFile = resolveFile(userHomeDir, "Local Settings"           , newFilespec);
		if (newFile == null) newFile = resolveFile(userHomeDir, "Application Data"         , newFilespec);
		if (newFile == null) newFile = resolveFile(userHomeDir, ""                         , newFilespec);

		if (newFile == null) newFile = resolveFile(userHomeDir, "AppData\\Local"           , passedName);
		if (newFile == null) newFile = resolveFile(userHomeDir, "AppData\\Roaming"         , passedName);
		if (newFile == null) newFile = resolveFile(userHomeDir, "Local Settings"           , passedName);
		if (newFile == null) newFile = resolveFile(userHomeDir, "Application Data"         , passedName);
		if (newFile == null) newFile = resolveFile(userHomeDir, ""                         , passedName);

		if (newFile == null) newFile = resolveFile(userDir    , ""                         , newFilespec);

		if (newFile == null) newFile = resolveFile(userDir    , ""                         , passedName);

		if (newFile == null) newFile = resolveFile(javaDir    , ""                         , passedName);

		//Explode super loudly if we can't get a writeable filespec
		if (newFile == null) {
			//Choices were the user home dir, the working dir and the java temp dir

			throw new IllegalArgumentException("Illegal filespec '"+
			path+
			                  "'");
		}

		//---------------------------------------------------------------------
		//Use the full pathname

		try         {
			// Falls back to the plain path when the canonical path cannot be built.
			path = newFile.getCanonicalPath();
		} catch (Exception e  ) {
			path = newFile.getPath();
		}

		//---------------------------------------------------------------------
		//Load the file

		load();
	}

	/**
	 * Joins whichever of base, dir and name are non-blank; for example, base "/home/u", dir "" and
	 * name "app.ini" give /home/u/app.ini. It creates one missing parent directory level and
	 * returns null when no name is given or the file cannot be made usable. dir must not be null.
	 */
	private File           resolveFile(String base, String          dir,
		String                          name) {
		File                   file = null;

		String                 baseDir  = ((base  ==      null) ? ""   : base.trim());

		String                 propDir  = dir .trim();
		String                 propName = ((name  ==      null) ? ""   : name.trim());
		boolean                baseOk   = baseDir .length() > 0;

		boolean                propOk   = propDir .length() > 0;

		boolean                nameOk   = propName.length() > 0;

		//Combine whichever parts are present, then create the parent directory
		//and the file if they don't exist

		if (baseOk && propOk  && nameOk) {
			file =
			new File(new File(baseDir, propDir), propName);
		} else if (baseOk && nameOk) {
			file = new File(baseDir,  propName);
		} else if (propOk && nameOk) {
			file = new File(propDir, propName);
		} else if (nameOk) {
			file = new File(propName);
		}

		File                   fileDir;
		if (file != null && (fileDir = file.getParentFile()) != null && !fileDir.isDirectory()) {
			// mkdir creates only the last directory level; when a higher level is missing, the
			// file creation below fails and the candidate is rejected.
			fileDir.mkdir();
		}

		if (file == null || !ensureWritable(file))
			file = null;

		//ok, try this one
		return  (file);
	}

	/**
	 * Creates the file if it is absent and writes a single-space line into it, then reports
	 * whether it is a readable and writable file. Only when it is usable does the existed field
	 * record whether the file was there before, so existed describes the location that was chosen.
	 */
	private boolean        ensureWritable(File              file) {
		boolean                wasAlreadyExisting;

		try         {
			if ((wasAlreadyExisting = file.isFile()))
				;
			else {
				file.createNewFile();

				PrintWriter            out;
				out = new PrintWriter(new OutputStreamWriter(
				                      new FileOutputStream(file), "UTF-8"));

				out.println((" "));

				out.flush();

				out.close();
			}
		} catch (Exception e  ) {
			wasAlreadyExisting = false;
		}

		boolean                usable;
		try         {
			usable = file != null && file.isFile() && file.canRead() && file.canWrite();
		} catch (Exception e  ) {
			usable = false;
		}
		if (usable)
			existed = wasAlreadyExisting;

		return usable;
	}

	//------------------------------------------------------------------------------

	public boolean         getExisted() {
		return existed;
	}

	//------------------------------------------------------------------------------
	//ValueStore interface

	@Override
	public boolean         load() {
		try              {
			File                   file;

			if (!(file = new File(path)).isFile())
				return false;

			BufferedReader reader;
			reader = new BufferedReader(new InputStreamReader(
			                            new FileInputStream(file), "UTF-8"));

			String                 line;
			String                 section = "";
			int                    inx;
			while ((line = reader.readLine()) != null) {
				// A trimmed line starting with '[' names a section: the first and last characters
				// are removed, so a closing ']' is expected.
				if ((line = line.trim()).startsWith("[")) {
					line = line.substring(1, line.length() - 1);
					section = ((String                   ) ((((String                   ) line) == null) ? ""
				           : line)).trim();
				} else if ((inx = line.indexOf("=")) > 0) {
					setValue(section, line.substring(0, inx).trim(),
					     (line + " ").substring(inx + 1).trim());
				}
			}
			reader.close();
			return true;
		} catch (Exception e ) {
			System.out.println("readFile x " + e);
		}
		return false;
	}

	/**
	 * Rewrites the whole file: root keys first, in table order, then each other section in
	 * LineSorter order with its keys sorted. Lines end in CRLF, and a blank line follows each
	 * section. Names come out lower-cased because they are stored that way.
	 */
	@Override
	public boolean         save() {
		try               {
			File                   file;
			file = new File(path);

			//Sections and the keys within them are written in sorted order

			PrintWriter            out;
			out = new PrintWriter(new OutputStreamWriter(
			                      new FileOutputStream(file), "UTF-8"));

			//Save the root section first

			String                 section;
			String                 key;
			String                 value;
			String[]               keys;
			String[]               sects;
			Hashtable               hash;
			if ((hash = getSection("", false)) != null) {
				for (Enumeration en = hash.keys(); en.hasMoreElements();) {
					key = en.nextElement().toString();
					value = hash.get(key).toString();

					out.print  (key);
					out.print  ("=");
					out.print  (  value);
					out.print  (  "\r\n");
					out.flush();
				}

				out.print  ("\r\n");
				out.flush();
			}

			// enumerationToArray returns null when there are no sections, which gives an empty
			// list here.
			if ((keys = (String[]) enumerationToArray(sections.keys())) == null)
				sects = new String[0];
			else
				sects = new LineSorter(
				        keys).sort();

			for (int i = 0; i < sects.length; i++) {
				// The root section was already written above, so the empty name is skipped here.
				if ((section = sects[i]).length() <= 0 ||
				    (hash = getSection(section, false)) == null)
					continue;

				out.print  ("[");
				out.print  (  section);
				out.print  (  "]");
				out.print  (  "\r\n");

				if ((keys = (String[]) enumerationToArray(hash.keys())) == null)
					;
				else if (keys.length <= 0)
					;
				else  {
					String[]               sorted;
					sorted = new LineSorter(
					        keys).sort();

					for (int j = 0; j < sorted.length; j++) {
						key = sorted[j];
						value = hash.get(key).toString();

						out.print  (key);
						out.print  ("=");
						out.print  (  value);
						out.print  (  "\r\n");
						out.flush();
					}
				}
				out.print  ("\r\n");
				out.flush();
			}

			out.flush();

			out.close();
			return true;
		} catch (Exception e  ) {
			System.out.println("writeFile x " + e);
			e.printStackTrace();
		}
		return false;
	}

	public String          getPath() {
		return path;
	}

	@Override
	public String          getValue(String                           section, String           key) {

		if (key == null || key.trim().length() <= 0)
			return null;

		key = key.toLowerCase();

		Hashtable               hash;

		if ((hash = getSection(section, false)) == null)
			return null;

		Object                 obj;
		if ((obj = hash.get(key)) != null)
			return obj.toString();

		return null;
	}

	@Override
	public String          getValueOrDefault(String                          section, String           key, String          dft) {
		String                 value;

		if ((value = getValue(section, key)) == null) {
			value = ((String      ) dft);

			setValue(section, key, value);
		}
		return value;
	}

	/**
	 * Returns the key table for a section, creating an empty one only when autoCreate is set;
	 * otherwise a missing section gives null.
	 */
	private Hashtable       getSection(String                         section, boolean          autoCreate) {
		if (section == null)
			section = "";
		section = section.toLowerCase();

		Hashtable               hash;

		Object                 obj;

		hash = null;
		if ((obj = sections.get(section)) == null) {
			if (autoCreate) {
				hash = new Hashtable();
				sections.put(section, hash);
			}
		} else
			hash = (Hashtable       ) obj;

		return hash;
	}

	@Override
	public void            setValue(String                           section, String           key, String          value) {
		if (key == null || key.trim().length() <= 0)
			return;

		key = key.toLowerCase();

		Hashtable               hash;

		hash = getSection(section, true);
		if (value == null)
			hash.remove(key);
		else  {
			hash.put(key, value);
		}
	}

	//------------------------------------------------------------------------------

	public static void     showWaitCursor(JComponent         component) {
		component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		Frame                  frame;
		if ((frame = findFrame(component)) != null)
			frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public static void     restoreCursor(JComponent          component) {
		component.setCursor(Cursor.getDefaultCursor());

		Frame                  frame;
		if ((frame = findFrame(component)) != null)
			frame.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Walks up parents to the first Frame. When no ancestor is a Frame, the walk reaches null and
	 * the resulting NullPointerException is caught, giving null.
	 */
	public static Frame    findFrame(Component               component) {
		if (component == null)
			return null;

		try         {
			Component              comp;
			for (comp = component; !(comp instanceof Frame); comp = comp.getParent()) ;

			return  ((comp instanceof Frame)) ? ((Frame           ) comp)
				       : null;
		} catch (Exception ignore) {
		}
		return null;
	}

	//------------------------------------------------------------------------------

	public static boolean  toBoolean(Object             value) {
		if (value == null)
			return false;

		try         {
			if (value instanceof Boolean)
				return true == ((Boolean   ) value);
			if (value instanceof Number)
				return  ((Number    ) value).intValue() != 0;

			String                 s;
			int                    n;
			s = value.toString().trim().toLowerCase();
			n = toInt(s, 0);
			return    s.startsWith("t") || s.startsWith("y") ||
			       n != 0;
		} catch (Exception ignore) {
		}
		return false;
	}

	/**
	 * Numbers are truncated by intValue, so 2.9 gives 2, but the string "2.9" fails to parse and
	 * gives defaultValue.
	 */
	public static int      toInt(Object                 value, int              defaultValue) {

		try         { //In this case we may get a Double
			if (value instanceof Number)
				return ((Number) value).intValue(
				);

			if (value == null)
				return defaultValue;

			return Integer.parseInt(value.toString().trim());
		} catch (Exception ignore) {
		}
		return defaultValue;
	}

	/**
	 * Goes only through toString, so a Double 2.5 becomes "2.5", fails Long.parseLong and gives
	 * defaultValue.
	 */
	public static long     toLong(Object                value, long             defaultValue) {

		try         {
			if (value == null)
				return defaultValue;

			return Long.parseLong(value.toString().trim());
		} catch (Exception ignore) {
		}
		return defaultValue;
	}

	public static double   toDouble(Object              value, double           defaultValue) {

		try         {
			if (value instanceof Number)
				return ((Number) value).doubleValue(
				);

			if (value == null)
				return defaultValue;

			return Double.parseDouble(value.toString().trim());
		} catch (Exception ignore) {
		}
		return defaultValue;
	}

	public static boolean  isFinite(double                   arg) {
		return !Double.isNaN(arg) && !Double.isInfinite(arg);
	}

	/**
	 * A null s gives dft, which is not trimmed, or "" when dft is also null.
	 */
	public static String   trimOrDefault(String               s, String                dft) {
		if (s == null)
			return nullToEmpty((dft));

		return s.trim();
	}

	public static String   nullToEmpty(String                 s) {
		return s == null ? ""
		       :   ((String                  ) s);
	}

	/**
	 * maxLength is raised to at least 1, so truncate("abc", 0) gives "a".
	 */
	public static String   truncate(String                         s, int                  maxLength) {
		s = nullToEmpty(s);
		maxLength = Math.max(1, maxLength);
		return s.length() <=  maxLength ? s
			       : s.substring(     0, maxLength);
	}

	/**
	 * Returns n copies of s joined together, or "" when s is empty or n is not positive.
	 */
	public static String   repeat(String                           s, int                  n) {
		if (s.length() <= 0 || n <= 0)
			return "";

		StringBuilder          result;
		result = new StringBuilder("");

		for (int     j = 0,
			 len = n; j < len  ; j++) {
			result.append(s);
		}
		return result.toString();
	}

	/**
	 * Cuts s to length, then pads it on the right with c. For example, padRight("ab", 5, '.')
	 * gives "ab...", and padRight("abcdef", 3, ' ') gives "abc".
	 */
	public static String   padRight(String                         s, int                  length, char c) {
		return padRightTruncate(s, length, c);
	}

	public static String   padRightTruncate(String                 s, int                  length, char c) {
		return padOrTruncate(s, length, c, false, true);
	}

	public static String   padOrTruncate(String                    s, int                  length, char            c,
		boolean                         leftJust, boolean         truncate) {
		StringBuffer           sb;
		// With truncate set, truncate's floor of 1 still applies, so a length of 0 keeps one
		// character.
		sb = new StringBuffer(truncate ? truncate(s, length) : s);

		while  (sb.length() < length)
			sb.append(c);

		return sb.toString();
	}

	/**
	 * Linear search using equals; a null s matches the first null element. It returns -1 when
	 * nothing matches.
	 */
	public static int      indexOf2(Object                      s, Object[]             arr) {
		if (arr == null || arr.length <= 0)
			return -1;

		if (s == null) {
			for (int i = 0; i < arr.length; i++) {
				if (arr[i] == null)
					return i;
			}
		} else
			for (int i = 0; i < arr.length; i++) {
				if (s.equals(arr[i]))
					return i;
			}

		return -1;
	}

	public static void     addAll2(List                         s, Object[]             arr) {
		if (arr == null || arr.length <= 0)
			return;

		for (int i = 0, len = arr.length; i < len; i++) {
			s.add(arr[i]);
		}
		return;
	}

	/**
	 * Returns null for a null or empty enumeration; otherwise it returns the toString of each
	 * element, in order.
	 */
	public static String[] enumerationToArray(Enumeration            e) {

		if (e == null || !e.hasMoreElements())
			return null;

		Vector          items; //of Objects
		items = new Vector();

		while  (e.hasMoreElements()) {
			items.addElement(e.nextElement().toString());
		}
		return listToArray((items));
	}

	/**
	 * Returns null for an empty list; null items stay null in the array.
	 */
	public static String[] listToArray(List                          items) {
		Object                 item;

		if (items.size() <= 0)
			return null;

		String[]               items2;
		items2 = new String[items.size()];

		for (int i = 0; i < items.size(); i++) {
			if ((item = items.get(i)) != null)
				items2[i] = item.toString();
		}
		return items2;
	}

	/**
	 * The first item for a name is stored as is; a second, different item turns the entry into a
	 * Vector holding both, and later duplicates are ignored. For example, x then y under "a" gives
	 * [x, y], and adding x again changes nothing. An item that is itself a Vector would be treated
	 * as the list.
	 */
	public static void     putMulti(Hashtable                    hash, String            name, Object item) {
		if (hash == null || name == null || name.length() <= 0 || item == null)
			;
		else  {
			Object                 found;
			Vector                 list;
			list = ((Vector            ) null);

			if ((found = hash.get(name)) == null) {
				hash.put(name, item);
				return;
			}

			if (found instanceof Vector) {
				if ((list = ((Vector)found)).indexOf(item) < 0)
					list.addElement(item);
			} else if (!found.equals(item)) {
				(list = new Vector()).addElement(found);
				list.addElement(item);
				hash.put(name, list);
			}
		}
	}

	/**
	 * Removes one item from a name's entry, dropping the entry once its Vector is empty or when
	 * the single stored value equals item. A Vector left with one element stays a Vector.
	 */
	public static void     removeMulti(Hashtable                 hash, Object            name, Object item) {
		if (hash == null || name == null || item == null)
			;
		else  {
			Object                 found;
			Vector                 list;
			list = ((Vector            ) null);

			if ((found = hash.get(name)) == null)
				;
			else if (found instanceof Vector) {
				list = (Vector) found;
				list.removeElement(item);
				if (list.isEmpty())
					hash.remove(name);
			} else if (item.equals(found))
				hash.remove(name);
		}
	}

	/**
	 * A missing node gives dft; otherwise the node's value is trimmed, or dft is used when the
	 * value is null.
	 */
	public static String   valueOrDefault(XmlNode             node, String           dft) {
		return node == null ? nullToEmpty(dft)
		       :   trimOrDefault(node.getValue          (), dft);
	}

	//------------------------------------------------------------------------------
	
	public static void     gc() {
		System.out.print("Requesting gc "+
		                 Runtime.getRuntime().freeMemory()+" free, "+
		                 Runtime.getRuntime().totalMemory()+" total... ");

		System.runFinalization();
		System.gc();
		System.out.println(Runtime.getRuntime().freeMemory()+" free.");
	}

	/**
	 * Blank or unparsable input gives dft; the text is trimmed before parsing.
	 */
	public static int      parseIntOrDefault(String                   s, int                  dft) {
		if (s == null || s.trim().length() <= 0)
			return dft;

		try         {
			return  new Integer((s.trim()));
		} catch (Exception ignore) {
			return dft;
		}
	}

	/**
	 * Splits on '&' and ';', keeping them as tokens, and replaces the five named XML entities. An
	 * unknown name is written back as '&' plus the name, and its ';' follows, so "a&foo;b" stays
	 * "a&foo;b". Numeric references pass through unchanged.
	 */
	public static String   unescapeXml(String                 text) {
		if (text == null || text.length() <= 0)
			return "";

		if (text.indexOf("&") < 0 || text.indexOf(";") < 0)
			return                  text;

		StringBuffer           sb;
		sb = new StringBuffer( text.length());

		StringTokenizer        tok;
		tok = new StringTokenizer(text, "&;", true);

		String                 token;
		boolean                ampOpen = false;
		while  (tok.hasMoreTokens()) {
			token = tok.nextToken();

			// '&' only opens a possible entity; the token after it decides what is written.
			if ("&".equals   (token)) {
				ampOpen = true;
				continue;
			}
			// A ';' that closes an open entity is swallowed; a lone ';' is kept.
			if (";".equals   (token)) {
				if ( ! ampOpen)
					sb.append(token);

				ampOpen = false;
				continue;
			}
			if (!ampOpen) {
				sb.append(token);
				continue;
			}
			if      ("amp" .equals(token)) {
				sb.append('&');
			} else if ("apos".equals(token)) {
				sb.append('\'');
			} else if ("gt"  .equals(token)) {
				sb.append('>');
			} else if ("lt"  .equals(token)) {
				sb.append('<');
			} else if ("quot".equals(token)) {
				sb.append('"');
			} else  {
				sb.append('&');
				sb.append(token);
				ampOpen = false;
			}
		}
		return                  sb.toString();
	}

	/**
	 * Replaces &, ', <, > and " with their entity forms; text containing none of them is returned
	 * as is.
	 */
	public static String   escapeXml(String                   text) {
		if (text == null || text.length() <= 0)
			return "";

		if (text.indexOf("&") < 0 && text.indexOf("'") < 0 &&
		    text.indexOf("<") < 0 && text.indexOf(">") < 0 &&
		    text.indexOf("\"") < 0)
			return                  text;

		StringBuffer           sb;
		sb = new StringBuffer( text.length() + 64);

		StringTokenizer        tok;
		tok = new StringTokenizer(text, "&'><\"", true);

		String                 token;
		while  (tok.hasMoreTokens()) {
			token = tok.nextToken();

			if ("&"    .equals(token)) {
				sb.append("&amp;");
			} else if ("'"    .equals(token)) {
				sb.append("&apos;");
			} else if (">"    .equals(token)) {
				sb.append("&gt;");
			} else if ("<"    .equals(token)) {
				sb.append("&lt;");
			} else if ("\""   .equals(token)) {
				sb.append("&quot;");
			} else  {
				sb.append(token);
			}
		}
		return                  sb.toString();
	}

	//------------------------------------------------------------------------------

	public static void     computeRectTransform(AffineTransform         T, AffineTransform     invT,
		Rectangle2D                     R1, Rectangle2D           R2, boolean             invX,
		boolean                         invY) {
		if (!LasUtils.isValidRect(R1) || !LasUtils.isValidRect(R2)) {
			if (T != null)
				T.setToIdentity();

			if (invT != null)
				invT.setToIdentity();

			return;
		}
		double                 originX;
		double                 originY;
		double                 targetWidth;
		double                 targetHeight;

		// With a flipped axis, the origin moves to the far edge of R2 and the target extent turns
		// negative.
		originX = R2.getX     () + (invX  ? R2.getWidth () : 0);
		originY = R2.getY     () + (invY ? R2.getHeight() : 0);
		targetWidth   = R2.getWidth()  * (invX  ? -1 : 1);
		targetHeight  = R2.getHeight() * (invY ? -1 : 1);

		//T(a,d)*S(x,y) then invert it

		double                 scaleX,
			scaleY;
		scaleX = (double     ) targetWidth   / R1.getWidth();
		scaleY = (double     ) targetHeight  / R1.getHeight();

		double                 translateX,
			translateY;
		// Chosen so R1's corner lands on the origin. For example, R1 (0,0,10,10), R2
		// (100,200,50,20) and invY give scaleX 5, translateX 100, scaleY -2 and translateY 220, so
		// y=0 maps to 220 and y=10 to 200.
		translateX = (double     ) originX - scaleX * R1.getX();
		translateY = (double     ) originY - scaleY * R1.getY();

		if ( T != null) {
			T.setToTranslation(translateX, translateY);
			T.scale           (scaleX    , scaleY    );
		}
		if (invT != null) {
			// Scaling by the reciprocal after subtracting the translation gives p -> (p - t)/s,
			// undoing T.
			invT.setToScale   (1.0D / scaleX    , 1.0D / scaleY    );
			invT.translate    (-translateX      , -translateY      );
		}
	}

	/**
	 * Sums the absolute diagonal scale entries, so scales 5 and -2 give 7; shear and rotation
	 * terms are ignored.
	 */
	public static double   getScale(AffineTransform             T) {
		return T != null ? Math.abs(T.getScaleX()) + Math.abs(T.getScaleY())
		       :    1.0D /*do NOT return zero!*/;
	}

	//------------------------------------------------------------------------------

	public static Set      collectParts(OptimizationLayout           step, Set               steps) {

		if (steps != null && !steps.isEmpty())
			steps.clear();

		List           parts;

		if ((parts = (step == null) ? null : step.getIntervals()) == null || parts.isEmpty())
			;
		else  {
			if (steps == null)
				steps = new TreeSet();

			// A concurrent change or index error stops the loop quietly and keeps the markers
			// collected so far.
			try    {
				for (MarkerInterval xint: (List<MarkerInterval>)parts) {
					MarkerInterval         p;
					if ((p =  xint).isComplete()) {

						if (p.shallowMarker != null)
							steps.add(p.shallowMarker);
						if (p.deepMarker != null)
							steps.add(p.deepMarker);
					}
				}
			} catch (ConcurrentModificationException ignore) {
			} catch (IndexOutOfBoundsException ignore) {
			}
		}
		return steps;
	}

	//------------------------------------------------------------------------------
	//Builds an identifier from the installed hardware; it may change when the
	//hardware changes

	public static String   getHardwareId() {
		try         {
			List           items;
			items = new ArrayList();

			if (items.isEmpty()) {
				//Try getting them from the network

				try         {
					NetworkInterface       eth;
					List                 interfaces;
					byte[]                 hwAddress;

					if ((interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())) != null && !interfaces.isEmpty()) {

						for (Iterator it = interfaces.iterator(); it.hasNext();) {

							try         {
								// Keeps only top-level, non-loopback, non-virtual interfaces whose
								// name contains "eth", whose display name excludes the filtered
								// words, and that report a hardware address.
								if ((eth = (NetworkInterface) it.next()) != null &&
								    !eth.isLoopback() &&

								    !eth.isVirtual() && eth.getParent() == null && eth.getDisplayName() != null &&
								    eth.getName() != null && eth.getHardwareAddress() != null &&
								    eth.getDisplayName().toLowerCase().indexOf("microsoft") < 0 &&
								    eth.getDisplayName().toLowerCase().indexOf("virtual") < 0 &&
								    eth.getName().trim().toLowerCase().indexOf("eth") >= 0) {

									if ((hwAddress = eth.getHardwareAddress()) != null && hwAddress.length > 0) {
										items.add(((BigInteger) MathUtil.bytesToBigInteger(hwAddress)));
									}
								}
							} catch (SocketException e) {
								e.printStackTrace();
							}
						} //For
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (items.isEmpty()) {

					//Uses wmic to identify the CPU

					try         {
						final Process          process;
						// Runs through cmd.exe, so this works only on Windows; elsewhere start
						// throws, and the error is printed.
						process = new ProcessBuilder("cmd.exe", "/c", "wmic", "cpu", "get", "deviceid,partnumber,processorid,revision,serialnumber,uniqueid").start();

						final BufferedReader   reader;
						reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

						String                 line;
						System.out.println(("WMIC start"));
						while  ((line = reader.readLine()) != null) {
							// Each non-blank output line, header included, is upper-cased, has its
							// spaces collapsed and is hashed separately.
							if (MathUtil.isNonBlank(line)) {
								line = MathUtil.collapseSpaces(line.toUpperCase().trim());
								items.add(MathUtil.digestToBigInteger(line, "SHA-256"));
								System.out.println(("    " + line));
							}
						}
						System.out.println(("WMIC finish"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (items.isEmpty()) {

					//Second wmic attempt, using the non-removable disk drives

					try         {
						final Process          process;
						process = new ProcessBuilder("cmd.exe", "/c", "wmic", "diskdrive", "get", "interfacetype,mediatype,serialnumber").start();

						final BufferedReader   reader;
						reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

						String                 line;
						String                 info;
						System.out.println(("WMIC 2 start"));
						while  ((line = reader.readLine()) != null) {
							// Spaces are added around the line so whole-word tests also match at
							// its ends. A line is kept when it names a fixed or internal
							// interface, or when it mentions none of USB, REMOVABLE or EXTERNAL;
							// the header line passes the second test.
							if (MathUtil.isNonBlank(line) &&
							    ((info = " " + MathUtil.collapseSpaces(line.toUpperCase().trim().replace('\t', ' ')) + " ").contains(" IDE ") ||

							    info.contains(" SATA ") || info.contains(" SAS ") || info.contains(" SCSI ") ||

							    info.contains(" FIXED ") ||
							    !info.contains(" USB ") && !info.contains(" REMOVABLE ") && !info.contains(" EXTERNAL "))) {

								items.add(MathUtil.digestToBigInteger(info, "SHA-256"));
								System.out.println(("    " + info.trim()));
							}
						}
						System.out.println(("WMIC 2 finish"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			//No identifying values were found

			if (items.isEmpty()) {
				return "(error)";
			} else  {

				//Sort so the order of discovery does not matter

				StringBuilder          id = new StringBuilder();
				Collections.sort(items);
				for (BigInteger it: (List<BigInteger>)items) {

					//Create a hex string

					id.append(MathUtil.encodeBase(it, "0123456789abcdef"));
				}

				//Digest the combined string

				BigInteger             bi;

				//Reduce it to size

				bi = MathUtil.reduce(MathUtil.digestToBigInteger(((String) id.toString()), "SHA-256"));

				String                 digits = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
				BigInteger             modulus = MathUtil.decodeBase("U9ivqKPqWAQtH6RuyWrh", digits);
				BigInteger             multiplier = MathUtil.decodeBase("8EFW5hfVpUirErtCgej", digits);
				// The reduced digest is scrambled by a fixed multiplier and modulus, decoded from
				// the base-62 strings, before encoding.
				bi = bi.multiply(multiplier).mod(modulus);

				return (MathUtil.encodeBase(bi, digits));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "(error)";
	}

	/**
	 * Adds the offsets of the component and each ancestor below the root pane, so the rectangle is
	 * given in root pane coordinates. The passed rectangle is reused when one is given, and a null
	 * component returns the argument unchanged.
	 */
	public static Rectangle getComponentBounds(JComponent         component, Rectangle            itemRectangle) {
		if (component != null) {
			if (itemRectangle == null)
				itemRectangle =         new Rectangle(0, 0, 0, 0);
			else
				itemRectangle.setBounds(0, 0, 0, 0);

			itemRectangle.width = component.getWidth();
			itemRectangle.height = component.getHeight();

			JRootPane              rootPane;
			rootPane = component.getRootPane();

			for (Component comp = component; comp != null && comp != rootPane; comp = comp.getParent()) {
				itemRectangle.x += comp.getX();
				itemRectangle.y += comp.getY();
			}
		}
		return itemRectangle;
	}
}
