/*
 * An unchanging bundle of the texts, icon key and popup flag that ErrorPanel.buildPopup computes
 * for one refresh. timestamp is the newest message's time. compareTo sorts newest first and breaks
 * ties by creation order.
 */
package app.config;

import java.util.concurrent.atomic.AtomicLong;

final class PopupSnapshot implements Comparable
{
  final String iconText;
  final String headerText;
  final String detailText;
  final String summaryText;
  final String bodyText;
  final boolean showPopup;
  final long timestamp;
  private final long sequence; // For tie-break on timestamp

  // Sequence generator
  private static final AtomicLong sequenceCounter = new AtomicLong (0L);

  // ----------------------------------------------------------------
  PopupSnapshot (String iconText, String headerText, String detailText, String summaryText,
                 String bodyText, boolean showPopup, long timestamp)
  {
    this.iconText = iconText;
    this.headerText = headerText;
    this.detailText = detailText;
    this.summaryText = summaryText;
    this.bodyText = bodyText;
    this.showPopup = showPopup;
    this.timestamp = timestamp;
    // Numbers come from a static counter shared by all snapshots, so each one is distinct and
    // increases with creation.
    this.sequence = sequenceCounter.incrementAndGet ();
  } // End constructor

  // ----------------------------------------------------------------
  @Override
  public final int compareTo (Object o)
  {
    PopupSnapshot other = (PopupSnapshot) o;
    PopupSnapshot self = this;
    int result;

    if (other == null)
    {
      result = -1;
    } else if (other == self)
    {
      result = 0;
    } else
    {
      if (self.timestamp != other.timestamp)
      {
        result = (self.timestamp > other.timestamp ? -1 : 1);
      } else
      {
        // Equal timestamps: the later-created snapshot sorts first, so distinct snapshots never
        // compare equal.
        result = (self.sequence > other.sequence ? -1 : 1);
      } // End if
    } // End if

    return result;
  } // End compareTo()
} // End PopupSnapshot
