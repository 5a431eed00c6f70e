/*
 * Static helpers for text, numbers, parsing and big integers. Most of them only forward to another
 * method here or to LasUtils and IniFile. The logic written in this class lives in normalize,
 * sortKey, pad, tintColor, niceStep, parseDoubles and reduce. Both sortKey and parseDoubles start
 * from normalize, so changing normalize changes their results as well.
 */
package app.memory;

import app.curve2.LasUtils;
import app.ini.IniFile;

import java.awt.Color;
import java.math.BigInteger;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MathUtil
{
  /**
   * Without UNICODE_CHARACTER_CLASS, \d matches only the ASCII digits 0 to 9.
   */
  private static final Pattern DIGITS = Pattern.compile("\\d+");

  private MathUtil()
  {
  }

  // ---- strings

  public static boolean isEmpty(String s)
  {
    return LasUtils.isEmpty(s);
  }

  public static boolean isBlank(String s)
  {
    // Uses the same check as isEmpty.
    return LasUtils.isEmpty(s);
  }

  public static boolean hasText(String s)
  {
    return LasUtils.hasText(s);
  }

  public static boolean isNotEmpty(String s)
  {
    return LasUtils.hasText(s);
  }

  public static boolean isNonEmpty(String s)
  {
    return LasUtils.hasText(s);
  }

  public static boolean isNonBlank(String s)
  {
    return LasUtils.hasText(s);
  }

  public static boolean isValidName(String s)
  {
    return LasUtils.hasText(s);
  }

  public static String nullToEmpty(String s)
  {
    return IniFile.nullToEmpty(s);
  }

  public static String safeTrim(String s)
  {
    return IniFile.trimOrDefault(s, "");
  }

  public static String trimToEmpty(String s)
  {
    return IniFile.trimOrDefault(s, "");
  }

  public static String trimmed(String s)
  {
    return IniFile.trimOrDefault(s, "");
  }

  public static String collapseSpaces(String s)
  {
    // Unlike normalize, line breaks also become a single space, and leading or trailing white
    // space is shrunk to one space but not removed.
    return nullToEmpty(s).replaceAll("\\s+", " ");
  }

  /** Trimmed, runs of white space within a line made one space, line breaks kept (lines trimmed), never null. */
  public static String normalize(String s)
  {
    // For example, "  a   b \n  c " becomes " a b \n c " after the first replace, " a b\nc " after
    // the second, and "a b\nc" after the trim.
    return nullToEmpty(s).replaceAll("[^\\S\\r\\n]+", " ").replaceAll(" ?([\\r\\n]+) ?", "$1").trim();
  }

  public static String normalizeKey(String s)
  {
    return normalize(s);
  }

  public static boolean equalNullSafe(String a, String b)
  {
    return Objects.equals(a, b);
  }

  /** Key for natural order: case-folded, with every run of digits zero-padded so numbers sort by value. */
  public static String sortKey(String s)
  {
    // For example, "file 7" and "File 12" become "FILE " followed by 19 zeros and 7, and "FILE "
    // followed by 18 zeros and 12, so 7 sorts before 12.
    Matcher m = DIGITS.matcher(normalize(s).toUpperCase());
    StringBuffer sb = new StringBuffer();
    while (m.find())
    {
      // The lookahead keeps the last character, so "000" becomes "0" rather than an empty run.
      String run = m.group().replaceFirst("^0+(?=.)", "");
      // A run longer than 20 digits gets no padding. The replacement holds only digits, so it
      // needs no escaping of $ or \.
      m.appendReplacement(sb, "0".repeat(Math.max(0, 20 - run.length())) + run);
    }
    m.appendTail(sb);
    return sb.toString();
  }

  public static String naturalSortKey(String s)
  {
    return sortKey(s);
  }

  public static String toSortKey(String s)
  {
    return sortKey(s);
  }

  public static boolean isNumeric(String s)
  {
    // Null and empty text return false before parsing. Java syntax also accepts "NaN", "Infinity"
    // and exponents such as "1e3".
    if (!hasText(s))
    {
      return false;
    }
    try
    {
      Double.parseDouble(s.trim());
      return true;
    }
    catch (NumberFormatException e)
    {
      return false;
    }
  }

  public static String pad(String s, char c, int length, boolean left, boolean truncate)
  {
    String t = truncate ? IniFile.truncate(s, length) : nullToEmpty(s);
    String fill = String.valueOf(c).repeat(Math.max(0, length - t.length()));
    // For example, pad("7", '0', 3, true, false) gives "007". Text already at or past the length
    // gets no fill.
    return left ? fill + t : t + fill;
  }

  /** The log codes are kept as they are written (AppLog logs codes as they are). */
  public static String decode(String s)
  {
    return s;
  }

  public static String literal(String s)
  {
    return decode(s);
  }

  public static String lookup(String s)
  {
    return decode(s);
  }

  public static String lookupText(String s)
  {
    return decode(s);
  }

  public static String formatNumber(double d)
  {
    return LasUtils.formatNumber(d);
  }

  public static String toHex(Color c)
  {
    // Masking drops the alpha byte, and the result is always six lower-case digits, so Color(255,
    // 0, 16) gives "ff0010".
    return String.format("%06x", c.getRGB() & 0xFFFFFF);
  }

  public static String colorToHex(Color c)
  {
    return toHex(c);
  }

  public static Color tintColor(Color c)
  {
    // Each channel moves halfway to white: (0, 128, 255) becomes (127, 191, 255). The result is
    // opaque whatever the input's alpha.
    return new Color((c.getRed() + 255) / 2, (c.getGreen() + 255) / 2, (c.getBlue() + 255) / 2);
  }

  // ---- numbers

  public static boolean isFiniteValue(double d)
  {
    return LasUtils.isFiniteValue(d);
  }

  public static boolean isFinite(double d)
  {
    return LasUtils.isFiniteValue(d);
  }

  public static boolean isFiniteNumber(double d)
  {
    return LasUtils.isFiniteValue(d);
  }

  public static boolean isValid(double d)
  {
    return LasUtils.isFiniteValue(d);
  }

  public static boolean isValidNumber(double d)
  {
    return LasUtils.isFiniteValue(d);
  }

  public static boolean isValidValue(double d)
  {
    return LasUtils.isFiniteValue(d);
  }

  public static boolean isSet(double d)
  {
    return LasUtils.isFiniteValue(d);
  }

  public static boolean areValid(double a, double b)
  {
    return isFinite(a) && isFinite(b);
  }

  public static boolean bothSet(double a, double b)
  {
    return areValid(a, b);
  }

  public static boolean isValidLocation(double x, double y)
  {
    return areValid(x, y);
  }

  public static boolean isValidRange(double a, double b)
  {
    // Also requires distinct ends, so the span is never zero.
    return areValid(a, b) && a != b;
  }

  public static boolean allFinite(double... values)
  {
    return LasUtils.allFinite(values);
  }

  public static boolean isValid(double[] values)
  {
    // Needs at least one value, where isValidArray needs two.
    return values != null && values.length > 0 && LasUtils.allFinite(values);
  }

  /** Non-null, at least two values (a range), all finite. */
  public static boolean isValidArray(double[] values)
  {
    return values != null && values.length > 1 && LasUtils.allFinite(values);
  }

  public static boolean isFiniteArray(double[] values)
  {
    return isValidArray(values);
  }

  public static boolean isValidRange(double[] values)
  {
    return isValidArray(values);
  }

  public static boolean nearlyEquals(double a, double b, double tolerance)
  {
    // The bound is inclusive, and a NaN on either side gives false.
    return Math.abs(a - b) <= tolerance;
  }

  public static boolean doublesEqualWithinUlp(double a, double b, double tolerance)
  {
    return nearlyEquals(a, b, tolerance);
  }

  public static boolean doublesDiffer(double a, double b)
  {
    return LasUtils.doublesDiffer(a, b);
  }

  public static long round(double d)
  {
    // Halves round toward positive infinity: 2.5 gives 3, -2.5 gives -2, and NaN gives 0.
    return Math.round(d);
  }

  public static double mean(double[] values)
  {
    return LasUtils.meanOf(values);
  }

  public static double meanOf(double[] values)
  {
    return LasUtils.meanOf(values);
  }

  /** A tick spacing of 1, 2 or 5 times a power of ten that cuts the range into 4 to 10 parts. */
  public static double niceStep(double range)
  {
    // For a range of 37, log10 is about 1.57 and the step is 10. The parts come to 3.7, so the
    // step is halved to 5, giving about 7.4 parts. A range of 12 gives parts of 1.2 and a step of
    // 2.
    double step = Math.pow(10.0, Math.floor(Math.log10(range)));
    double parts = range / step;
    // A zero range ends with a step of 0 (the parts are NaN, so neither test holds), and a
    // negative range gives NaN.
    return parts < 2.0 ? step / 5.0 : parts < 5.0 ? step / 2.0 : step;
  }

  public static double tickStep(double range)
  {
    return niceStep(range);
  }

  // ---- parsing

  public static int parseInt(String s)
  {
    // Throws NumberFormatException on bad text and NullPointerException on null.
    return Integer.parseInt(s.trim());
  }

  public static int parseInt(String s, int dflt)
  {
    return IniFile.toInt(s, dflt);
  }

  public static int parseIntOrDefault(String s, int dflt)
  {
    return IniFile.toInt(s, dflt);
  }

  /** The number in s (with the format, or Java's syntax when it is null), or null when s holds none; the flags are not used. */
  public static Number parseNumber(String s, boolean shrinkToFit, boolean unbounded, NumberFormat format)
  {
    if (!hasText(s))
    {
      return null;
    }
    try
    {
      // NumberFormat.parse reads as much as it can from the start, so "12abc" yields 12. Only text
      // with no leading number fails.
      return format != null ? format.parse(s.trim()) : Double.valueOf(s.trim());
    }
    catch (ParseException | NumberFormatException e)
    {
      return null;
    }
  }

  public static Number parseCoordinate(String s, boolean shrinkToFit, boolean unbounded, NumberFormat format)
  {
    return parseNumber(s, shrinkToFit, unbounded, format);
  }

  public static double asDouble(Number n)
  {
    return IniFile.toDouble(n, Double.NaN);
  }

  public static double toDouble(Number n)
  {
    return IniFile.toDouble(n, Double.NaN);
  }

  /** The values in text, separated by white space or ';'; the flags are not used. */
  public static double[] parseDoubles(String text, boolean shrinkToFit, boolean unbounded, NumberFormat format)
    throws ParseException
  {
    String[] parts = normalize(text).split("[\\s;]+");
    // Splitting an empty string gives one empty part, so blank or null text yields an empty array.
    if (parts.length == 1 && parts[0].isEmpty())
    {
      return new double[0];
    }
    double[] values = new double[parts.length];
    for (int i = 0; i < parts.length; i++)
    {
      // Without a format, a bad part throws NumberFormatException rather than ParseException. For
      // example, "1.5; 2\n3" gives {1.5, 2, 3}.
      values[i] = format != null ? format.parse(parts[i]).doubleValue() : Double.parseDouble(parts[i]);
    }
    return values;
  }

  public static double[] parseValues(String text, boolean shrinkToFit, boolean unbounded, NumberFormat format)
    throws ParseException
  {
    return parseDoubles(text, shrinkToFit, unbounded, format);
  }

  // ---- big integers (hardware id, licence number)

  public static BigInteger bytesToBigInteger(byte[] bytes)
  {
    // Signum 1 reads the bytes as an unsigned big-endian magnitude, so {0xFF} gives 255, and an
    // empty array gives zero.
    return new BigInteger(1, bytes);
  }

  public static BigInteger digestToBigInteger(String text, String algorithm)
  {
    return IniFile.toBigInteger(text, algorithm);
  }

  public static String encodeBase(BigInteger value, String digits)
  {
    return IniFile.toBaseString(value, digits);
  }

  public static String toBase(BigInteger value, String digits)
  {
    return IniFile.toBaseString(value, digits);
  }

  public static BigInteger decodeBase(String s, String digits)
  {
    return IniFile.fromBaseString(s, digits);
  }

  /** Folds the value to 128 bits by xor-ing its 128-bit blocks. */
  public static BigInteger reduce(BigInteger value)
  {
    BigInteger mask = BigInteger.ONE.shiftLeft(128).subtract(BigInteger.ONE);
    BigInteger result = BigInteger.ZERO;
    // The sign is dropped, and zero skips the loop and returns zero. For 2^128 + 5 the blocks are
    // 5 and 1, so the result is 4.
    for (BigInteger v = value.abs(); v.signum() > 0; v = v.shiftRight(128))
    {
      result = result.xor(v.and(mask));
    }
    return result;
  }
}
