package app.license2;

import java.time.Instant;

/**
 * A permit for a feature at a level, valid from one instant to another.
 */
public class DatePermit implements Permit {
    private final Feature feature;
    private final Level level;
    private final Instant start, end;

    /**
     * Constructor.
     * @param feature licensed
     * @param level level
     * @param start of validity period
     * @param end of validity period
     */
    public DatePermit(
        final Feature feature, final Level level, final Instant start, final Instant end
    ) {
        this.feature = feature;
        this.level = level;
        this.start = start;
        this.end = end;
    }

    /**
     * @return true if now lies within the validity period
     */
    @Override
    public boolean isValid() {
        Instant now = Instant.now();
        return !now.isBefore(start) && !now.isAfter(end);
    }

    public final Feature getFeature() {
        return feature;
    }

    public final Level getLevel() {
        return level;
    }

    public final Instant getEnd() {
        return end;
    }
}
