/*
 * Collects messages posted under the "005_Context" key through InfoCoordinator into a thread-safe
 * deque, each wrapped in a ContextEntry, and later renders the recent ones as a text block for a
 * diagnostic. The constructor does the registration, so messages are gathered only once an
 * instance exists. buildContext walks the deque from newest to oldest. It keeps entries that are
 * recent relative to a given id and created before a given start time.
 */
package app.model;

import app.coordinator.InfoCoordinator;
import app.coordinator.PairCallback;
import app.curve2.AppLog;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Keeps context messages posted through the info coordinator
 * for inclusion in diagnostics.
 */
final class ContextKeeper implements PairCallback
{
    private ConcurrentLinkedDeque entries = null;


    public ContextKeeper()
    {
        this.entries = (new ConcurrentLinkedDeque());
        InfoCoordinator.register("005_Context", this);
    }

    public final String buildContext(long id, long startNanos)
    {
        StringBuilder sb = new StringBuilder(256);
        int count = 0;
        Iterator iterator = this.entries.descendingIterator();

        while (iterator.hasNext())
        {
            ContextEntry entry = (ContextEntry) iterator.next();

            // The check keeps entries with id at least id-1 that were created before startNanos.
            // It tests the nanoTime difference against zero rather than comparing the values
            // directly, which stays correct if the counter wraps.
            if (entry != null && entry.id >= id - 1L && (entry.startNanos - startNanos) < 0L)
            {
                if (count == 0)
                {
                    // Because entries are visited newest first and inserted at the front, this
                    // closing marker ends up after every collected line.
                    sb.append("\r\n<---- Context");
                }

                count++;
                // Inserting at the front while walking backwards leaves the lines in oldest-first
                // order.
                sb.insert(0, "\r\n");
                sb.insert(0, entry.text);
            }

            // Stops after 41 matches, or at the first entry whose id falls below id-1.
            if (count > 40 || entry.id < id - 1L)
            {
                break;
            }
        }

        if (count > 0)
        {
            sb.insert(0, "Context ---->\r\n");
        }

        return (sb.toString().trim());
    }

    @Override
    public final void accept(Object key, Object value)
    {
        try
        {
            // Messages under other keys, and null values, are ignored.
            if ("005_Context".equals(key) && value != null)
            {
                this.entries.add(new ContextEntry(value.toString()));
            }
        }
        catch (Exception e)
        {
            AppLog.sendError("Exception in M3DiagInfo.MdiContextKeeper.coordinateInfo: " + e);
        }
    }
}
