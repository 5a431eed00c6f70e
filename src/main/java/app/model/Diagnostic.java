/*
 * Builds a text report for an error. Each report draws a sequential id from a shared counter and
 * records its creation time. It gathers the trimmed non-empty data items, captures the throwable
 * and its direct cause with their stack traces, and asks the shared ContextKeeper for context
 * messages posted just before it. The constructor does all the capturing, so the report reflects
 * the state at creation. toString only formats the stored strings, in this order: the title, data,
 * application version from MainApp, context, then Throw and Cause sections.
 */
package app.model;

import app.coordinator.MainApp;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Detailed diagnostic report combining title, data, throwable, and context.
 * The context holds recent entries recorded before the report was created.
 */
public final class Diagnostic
{
    /**
     * The counter is shared by all reports; getAndIncrement gives each new report a distinct id
     * starting at 0.
     */
    static AtomicLong nextId = new AtomicLong();
    /**
     * Created once with the class, and its constructor registers with InfoCoordinator, so context
     * is collected from class load onward.
     */
    private static ContextKeeper context = new ContextKeeper();

    private long id;
    private long startNanos;
    private String title = null;
    private String data = null;
    private String contextText = null;
    private String throwable = null;
    private String throwableTrace = null;
    private String cause = null;
    private String causeTrace = null;


    public Diagnostic(String title, Throwable throwable, Object... data)
    {
        this.id = nextId.getAndIncrement();
        this.startNanos = System.nanoTime();
        this.title = title;

        if (data != null && data.length > 0)
        {
            // The builder stays null until the first non-empty item, so the Data header appears
            // only when something follows it. For example, data ("", null, " x ") yields
            // "Data:\r\nx".
            StringBuilder diagright = null;

            for (Object item : data)
            {
                if (item != null)
                {
                    String itemStr = item.toString();
                    itemStr = ((itemStr == null) ? "" : itemStr.trim());

                    if (itemStr.length() > 0)
                    {
                        if (diagright == null)
                        {
                            diagright = (new StringBuilder("Data:\r\n"));
                        }

                        diagright.append(itemStr).append("\r\n");
                    }
                }
            }

            if (diagright != null)
            {
                this.data = diagright.toString().trim();
            }
        }

        if (throwable != null)
        {
            // An exception during capture is swallowed. Fields set before it keep their values,
            // and the rest stay null, which toString then leaves out.
            try
            {
                this.throwable = throwable.toString();

                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                throwable.printStackTrace(pw);
                pw.flush();
                pw.close();
                this.throwableTrace = sw.toString();

                // Skips the cause when it is the throwable itself, by reference or by equals. Only
                // the first cause level gets its own section; deeper causes appear only inside the
                // printed traces.
                if (throwable != throwable.getCause() && !throwable.equals(throwable.getCause()))
                {
                    throwable = throwable.getCause();

                    if (throwable != null)
                    {
                        this.cause = throwable.toString();

                        sw = new StringWriter();
                        pw = new PrintWriter(sw);
                        throwable.printStackTrace(pw);
                        pw.flush();
                        pw.close();
                        this.causeTrace = sw.toString();
                    }
                }

            }
            catch (Exception e) {}
        }

        // Passes this report's id and start time, so the context covers entries with id at least
        // id-1 that were recorded before this moment.
        this.contextText = context.buildContext(id, this.startNanos);
    }

    @Override
    public final String toString()
    {
        StringBuilder sb = (new StringBuilder(256));

        sb.append("================ Diagnostic ").append(this.id).append("\r\n").append(this.title).append("\r\n");

        if (this.data != null && this.data.length() > 0)
        {
            sb.append(this.data).append("\r\n");
        }

        sb.append("Version: ").append(MainApp.getVersion());

        if (this.contextText != null && this.contextText.length() > 0)
        {
            sb.append("\r\n").append(this.contextText);
        }

        this.appendSection("Throw", this.throwable, this.throwableTrace, sb);
        this.appendSection("Cause", this.cause, this.causeTrace, sb);

        return (sb.toString());
    }

    private void appendSection(String title, String content, String trace, StringBuilder sb)
    {
        // A section with no content is left out entirely, and a trace is shown only inside its
        // section.
        if (content != null && content.length() > 0)
        {
            sb.append("\r\n").append(title).append(" ---->\r\n").append(content);

            if (trace != null && trace.length() > 0)
            {
                sb.append("\r\n").append(trace);
            }

            sb.append("\r\n<---- ").append(title);
        }
    }
}
