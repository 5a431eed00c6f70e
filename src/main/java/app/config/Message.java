/*
 * Holds one posted message: its level, its text and an epoch-millisecond timestamp. The timestamp
 * is parsed from "timestamp@text" or "text@timestamp", and when neither form parses the message is
 * stamped with the current time. compareTo sorts newest first, then most severe, then by creation
 * order, so two distinct messages never compare equal and a sorted set keeps duplicates.
 */
package app.config;

import java.util.concurrent.atomic.AtomicLong;

final class Message implements Comparable
{
  public final MessageLevel level;
  public final String text;
  public final long timestamp;
  /**
   * Unique creation number taken from the shared static counter; it only breaks ties in compareTo.
   */
  private long sequence;

  // Sequence generator
  private static final AtomicLong sequenceCounter = new AtomicLong (0L);

  // ----------------------------------------------------------------
  // Expecting a single message as either:
  // {timestamp}@{text}
  // or:
  // {text}@{timestamp}
  public Message (MessageLevel level, String s)
  {
    long ts = -1L;
    String text = null;
    int ix = 0;

    // ----------------------------------------------------------------
    if (level == null)
      throw new IllegalArgumentException ("Null messge level not allowed");

    if ((s == null) || (s.trim ().length () <= 0))
      throw new IllegalArgumentException ("Empty message not allowed");

    // ----------------------------------------------------------------
    this.sequence = this.sequenceCounter.incrementAndGet ();

    // ----------------------------------------------------------------
    // {timestamp}@{text}
    ix = -1;
    if (ts < 0L)
    {
      ix = s.indexOf ('@');
      // Needs at least one character before and after the first '@'. "1234@Disk full" gives ts
      // 1234 and text "Disk full"; a non-numeric prefix moves on to the suffix form.
      if ((ix > 0) && (ix < (s.length () - 1)))
      {
        try
        {
          ts = Long.parseLong (s.substring (0, ix));
          if (ts > 0L)
            text = ((s + "    ").substring (ix + 1)).trim ();
        } catch (NumberFormatException nfe)
        {
          ts = -1L;
        } // End try/catch
      } // End if
    } // End if

    // ----------------------------------------------------------------
    if (ts < 0L)
    {
      // {text}@{timestamp}
      ix = s.lastIndexOf ('@');
      if ((ix > 0) && (ix < (s.length () - 1)))
      {
        try
        {
          ts = Long.parseLong (s.substring (ix + 1));
          if (ts > 0L)
            text = s.substring (0, ix).trim ();
        } catch (NumberFormatException nfe)
        {
          ts = -1L;
        } // End try/catch
      } // End if
    } // End if

    // ----------------------------------------------------------------
    if (ts < 0L)
    {
      // No usable timestamp: the whole trimmed string is the text and the arrival time is the
      // timestamp.
      text = s.trim ();
      ts = System.currentTimeMillis ();
    } // End if

    this.level = level;
    this.text = text;
    this.timestamp = ts;

  } // End constructor

  // ----------------------------------------------------------------
  @Override
  public final String toString ()
  {
    // Produces the "timestamp@text" form, which the constructor parses back into the same
    // timestamp and text.
    return this.timestamp + "@" + this.text;
  } // End toString()

  // ----------------------------------------------------------------
  @Override
  public final int compareTo (Object o)
  {
    Message other = (Message) o;
    Message self = this;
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
        // Latest first
        result = (self.timestamp > other.timestamp ? -1 : 1);
      } else
      {
        if (self.level != other.level)
        {
          // Most severe first
          result = -1 * self.level.compareTo (other.level);
        } else
        {
          // Same time and level: the later-created message sorts first, and the result is never 0
          // for distinct objects.
          result = (self.sequence > other.sequence ? -1 : 1);
        } // End if
      } // End if
    } // End if

    return result;
  } // End compareTo()
} // End class
