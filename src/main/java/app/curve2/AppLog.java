package app.curve2;

import app.coordinator.InfoCoordinator;
import app.coordinator.MainApp;
import app.coordinator.MainFrame;
import app.model.ParamEntry;

/**
 * The program's log and its channel to the user: exceptions go to the
 * standard error stream and to the messages tab ("001_Error_Internal"),
 * errors, warnings and notes to the messages tab ("002" to "004"), and
 * progress to the main window's progress bar ("998_Progress").
 * <P>
 * A progress message is a ParamEntry whose index says what it does: 0 starts
 * a task (maximum = total), 1 updates its text and work done (a negative
 * minimum or a zero maximum leaves them as they are), 2 adds minimum to the
 * work done, 3 finishes it.
 */
public final class AppLog
{
    private AppLog()
    {
    }

    // ------------------------------------------------------------ //
    // ----------------------------------------------- EXCEPTIONS //
    // ------------------------------------------------------------ //

    public static void logException(String code, Throwable e)
    {
        logException(code, e, null);
    }

    public static void logException(String code, Throwable e, Object context)
    {
        StringBuilder text = new StringBuilder(String.valueOf(code));
        if (context != null)
        {
            text.append(" [").append(context).append(']');
        }
        text.append(": ").append(e);
        System.err.println(text);
        if (e != null)
        {
            e.printStackTrace();
        }
        InfoCoordinator.post("001_Error_Internal", text.toString());
    }

    public static void logExceptionWithContext(String code, Throwable e, Object context)
    {
        logException(code, e, context);
    }

    public static void logError(String message, Throwable e)
    {
        logException(message, e, null);
    }

    public static void error(String code, Throwable e)
    {
        logException(code, e, null);
    }

    // ------------------------------------------------------------ //
    // ------------------------------------------------- MESSAGES //
    // ------------------------------------------------------------ //

    public static void sendError(String text)
    {
        InfoCoordinator.post("002_Error", text);
    }

    public static void sendWarning(String text)
    {
        InfoCoordinator.post("003_Warning", text);
    }

    public static void sendNote(String text)
    {
        InfoCoordinator.post("004_Note", text);
    }

    // ------------------------------------------------------------ //
    // ------------------------------------------------- PROGRESS //
    // ------------------------------------------------------------ //

    public static void reportProgress(String id, double total)
    {
        progress(id, null, 0.0, total, 0);
    }

    public static void startProgress(String id, int total)
    {
        reportProgress(id, total);
    }

    public static void reportProgressValue(String id, int done)
    {
        progress(id, null, done, 0.0, 1);
    }

    public static void setProgress(String id, int done)
    {
        reportProgressValue(id, done);
    }

    public static void reportProgressMessage(String id, String keyOrText)
    {
        progress(id, translate(keyOrText), -1.0, 0.0, 1);
    }

    public static void reportMessageProgress(String id, String keyOrText, double done)
    {
        progress(id, translate(keyOrText), done, 0.0, 1);
    }

    public static void reportMessage(String id, String key, String... args)
    {
        progress(id, translate(key, (Object[]) args), -1.0, 0.0, 1);
    }

    public static void progressMessage(String id, String key, Object[] args)
    {
        progress(id, translate(key, args), -1.0, 0.0, 1);
    }

    public static void progressMessageAt(String id, String key, int done)
    {
        reportMessageProgress(id, key, done);
    }

    /** Adds steps to the work done, with a new text when key is not null. */
    public static void reportMessageFormatted(String id, String key, int steps, Object[] args)
    {
        progress(id, key == null ? null : translate(key, args), steps, 0.0, 2);
    }

    public static void reportMessageRange(String id, String text, double done, double total)
    {
        progress(id, text, done, total, 1);
    }

    public static void reportFinished(String id)
    {
        progress(id, null, 0.0, 0.0, 3);
    }

    public static void endProgress(String id)
    {
        reportFinished(id);
    }

    private static void progress(String id, String text, double done, double total, int index)
    {
        InfoCoordinator.post("998_Progress", new ParamEntry(id, text, done, total, index));
    }

    /** The resource text for the key (formatted with args), or the argument itself when it is no key. */
    private static String translate(String key, Object... args)
    {
        MainFrame frame = MainApp.getInstance().getMainFrame();
        return frame == null ? key : args == null || args.length == 0 ? frame.translate(key) : frame.translateFormat(key, args);
    }
}
