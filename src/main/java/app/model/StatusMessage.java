/*
 * Status message with an integer severity, an optional origin and trimmed text, plus a lookup from
 * severity numbers to names.
 */
package app.model;

import app.curve.M3Optimization;
import app.ini.IniFile;

public final class StatusMessage
{
   /**
    * Maps 0 to 5 to the SEVERITY_NAMES entries, 0 the most severe; any other value gives a generic
    * label, e.g. 7 returns "Severity 7" and -1 "Severity -1".
    */
   public static final String severityName(
      int severity
   )
   {
      
      return ( ( severity < 0 || severity >= StatusMessage.SEVERITY_NAMES.length )
            ? "Severity " + severity
            : StatusMessage.SEVERITY_NAMES[
              severity]
         );
      
   }
   

   private static final String[] SEVERITY_NAMES = new String[] { "Internal Error", "Error", "Warning", "Caution", "Note", "Success" } ;
   public int severity = -1   ; // 0 is most severe
   public M3Optimization origin = null ;
   public String text = null  ;
   public StatusMessage(
      int severity, String text
   )
   {
      // The two-argument form leaves origin null.
      this(severity, null, text);
      return;
   }
   public StatusMessage(
      int severity,
      M3Optimization autoSaveInsertValue,
      String text
   )
   {
      
      super();
      this.severity = severity;
      this.origin = autoSaveInsertValue;
      String text2 = text;
      // Text passes through IniFile.trimOrDefault with an empty default.
      this.text = IniFile.trimOrDefault(text2, "");
   }
}
