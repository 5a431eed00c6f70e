package app.layout;

import java.util.Stack;

import app.ini.IniFile;

/**
 * This class quick sorts an array of string lines and returns the sorted array using the {@link #sort()} method.
 */
public final class LineSorter {
  private String[] lines = null;
  private int[] order = null;
  private boolean columnsAligned = false;   // Did we align two-column lines
  private boolean allNumeric = false;       // Could we parse all values as numbers?

  /** Stores the array internally and prepares the sorter for sorting the lines. */
  public LineSorter(String[] lines) {
    this.lines = lines;
    order = new int[this.lines.length];
    for (int i = 0; i < order.length; i++) order[i] = i;
  }

  /** Returns the sorted array of strings based on the array provided in the constructor. */
  public final String[] sort() {
    return sortLines(false);
  }

  /**
   * Returns the sorted array of strings. The method attempts to output value pairs in alphabetical
   * order and tries to reformat the list to align two columns.
   * @param returnIndices unused.
   */
  private String[] sortLines(boolean returnIndices) {
    // Sort this array in the usual (alphabetical) way
    alignNumbers();
    quickSort();
    insertionSort();
    trimLines();
    return lines;
  }
  
  /** Attempts to align and convert values for better sorting. */
  private void alignNumbers() {
    // This routine attempts to find out if the second column holds numbers and, if so, right-aligns
    // them behind the text of the first column.
    columnsAligned = true;
    allNumeric = true;
    String numericField = "                                                                                ";

    if (lines == null) return;
    for (int i = 0; i < lines.length; i++) {
      if (lines[i] == null) continue;
      if (lines[i].length() <= 0) continue;
      String s1 = "";
      int p = lines[i].indexOf('\t');
      if (p > 0 && p < lines[i].length()-1) {
        s1 = lines[i].substring(0, p+1);
        lines[i] = lines[i].substring(p+1);
      } else {
        s1 = lines[i];
        lines[i] = "";
      }
      if (lines[i] == null)continue;
      if (lines[i].length() <= 0) {
        lines[i] = s1 + lines[i];
        continue;
      }

      long longPart = Long.MIN_VALUE;
      if (allNumeric) {
        longPart = IniFile.toLong(lines[i], Long.MIN_VALUE);
        if (longPart == Long.MIN_VALUE) {
          allNumeric = false;
        }
      }
      double dblPart = (longPart == Long.MIN_VALUE) ? IniFile.toDouble(lines[i], Double.NaN) : longPart;
      if (Double.isNaN(dblPart)) {
        // We are unable to align columns at all since this value cannot be
        // clearly identified as a numeric value
        columnsAligned = false;
        allNumeric = false;

        lines[i] = s1 + lines[i];
        for (int j = 0; j < i; j++) lines[j] = trimField(lines[j]);
        return;
      }
      if (allNumeric) {
        lines[i] = numericField + longPart;
      } else {
        lines[i] = numericField + dblPart;
      }
      lines[i] = lines[i].substring(lines[i].length() - numericField.length());
      lines[i] = s1 + lines[i];
    }
  }
  
  /** Removes redundant spaces around lines or values. */
  private void trimLines() {
    if (!columnsAligned) return;
    for (int i = 0; i < lines.length; i++) {
      lines[i] = trimField(lines[i]);
    }
    return;
  }

  /** Remove redundant spaces left and right of the value. */
  private static String trimField(String line) {
    int p;

    // Trim column lines only
    p = line.indexOf('\t');
    if (p > 0 && p < line.length()-1) {
      return line.substring(0, p) + '\t' + line.substring(p+1).trim();
    }

    return line.trim();      
  }

  /**
   * Perform a quick sort on the lines[] array.
   */
  private void quickSort() {
    if (lines == null || lines.length < 15) return;

    // Start with the whole range of lines
    int i;
    Stack stack;
    SortRange range = new SortRange(this, 0, lines.length-1);
    stack = new Stack();
    stack.push(range);

    while (!stack.empty()) {
      range = (SortRange)stack.pop();
      if (range.end - range.start < 15) continue;
      String pivot = choosePivot(range);
      if (pivot == null) continue;

      // Go through the list from left to right and search for the first element not smaller than the pivot
      i = -1;
      for (int j = range.start; j <= range.end; j++) {
        if (pivot.compareToIgnoreCase(lines[j]) <= 0) {
          i = j;
          break;
        }
      }
      if (i == range.end) {
        // We are done with this range - reinsert the "smaller-part" but exclude the pivot element
        stack.push(new SortRange(this, range.start, range.end-1));
        continue;
      } else if (i == range.start) {
        // We are done with this range - reinsert the "greater-part" but exclude the pivot
        stack.push(new SortRange(this, range.start+1, range.end));
        continue;
      }

      // Now do the sorting from the found element i to the right
      for (int k = i+1; k <= range.end; k++) {
        if (pivot.compareToIgnoreCase(lines[k]) > 0) {
          String s1;
          s1 = lines[i]; lines[i] = lines[k]; lines[k] = s1;
          int idx = order[i]; order[i] = order[k]; order[k] = idx;
          i++;
        }
      }

      // Now add the new sorting problems to the stack
      stack.push(new SortRange(this, range.start, i-1));
      stack.push(new SortRange(this, i, range.end));
    }
  }
  
  /** Returns the "central" element of the sorted range. */
  private String choosePivot(SortRange range) {
    // Examine range.start, (range.end + range.start)/2, range.end and pick the "middle one" of the list
    String s1 = lines[range.start];
    String s2 = lines[(range.end + range.start)/2];
    String s3 = lines[range.end];
    if (s1.compareToIgnoreCase(s2) <= 0) {
      if (s2.compareToIgnoreCase(s3) <= 0) {
        range.pivot = s2;
        return s2;
      } else {
        if (s1.compareToIgnoreCase(s3) <= 0) {
          range.pivot = s3;
          return s3;
        } else {
          range.pivot = s1;
          return s1;
        }
      }
    } else {  // lines[range.start] > lines[(range.end + range.start)/2])
      if (s1.compareToIgnoreCase(s3) <= 0) {
        range.pivot = s1;
        return s1;
      } else {
        if (s2.compareToIgnoreCase(s3) <= 0) {
          range.pivot = s3;
          return s3;
        } else {
          range.pivot = s2;
          return s2;
        }
      }
    }
  }
  
  /** Simple insertion sort - used for best speed if lines[] is already ordered. */
  private void insertionSort() {
    for (int i = 1; i < lines.length; i++) {
      // Get the currently checked element
      String temp = lines[i];
      int idx = order[i];
      
      // Go from right to left and compare all entries with the one to the left
      int j;
      for (j = i-1; j >= 0; j--) {
        // Check if this is alphabetically correct
        if (temp.compareToIgnoreCase(lines[j]) >= 0) break;
      }
      
      // Before we start moving elements around, make sure that we need to do so
      if (j < i-1) {
        // We have to start moving elements
        for (int k = i; k > j+1; k--) {
          lines[k] = lines[k-1];
          order[k] = order[k-1];
        }
        lines[j+1] = temp;
        order[j+1] = idx;
      }
    }
  }

}
