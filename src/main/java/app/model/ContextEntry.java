package app.model;

/**
 * Single context entry used by the context keeper for diagnostics.
 */
final class ContextEntry
{
    public final long id;
    public final long startNanos;
    public String text = null;


    public ContextEntry(String text)
    {
        this.id = Diagnostic.nextId.get();
        this.startNanos = System.nanoTime();
        this.text = (new StringBuilder()).append(text).toString().trim();
    }
}
