package app.cuda;

/**
 * Tally of the workers of a run: how many there were, and how many were skipped, succeeded, failed or did not finish.
 */
final class ButtonEnablement {

    int total      = 0;
    int skipped    = 0;
    int succeeded  = 0;
    int failed     = 0;
    int unfinished = 0;

    ButtonEnablement ( byte start ) {
        this.total = this.skipped = this.succeeded = this.failed = this.unfinished = start;
    }
}
