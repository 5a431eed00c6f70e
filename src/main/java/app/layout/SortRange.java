package app.layout;

/** Used internally to help bookkeeping for the two sorting methods in the main class. */
final class SortRange {
  private LineSorter owner = null;   // Owning sorter
  public int start = -1;
  public int end = -1;
  public String pivot = null;        // Will be set by a call to choosePivot()
  
  /** Creates the range from s to e for the given sorter. */
  public SortRange(LineSorter sorter, int s, int e) {
    this.owner = sorter;
    start = s;
    end = e;
  }
  
  /** For debugging, only. */
  @Override
  public final String toString() { return "[" + start + "," + pivot + "," + end + "]"; }
}
