package app.model;

/**
 * Success/failure result with optional error message.
 */
public final class Outcome
{
    public boolean success = false;
    public String message = null;


    public Outcome(boolean success, String value)
    {
        this.success = success;
        this.message = value;
    }
}
