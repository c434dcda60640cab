package app.actions;

/**
 * Verdicts: 1 disabled, 2 ready, 3 unavailable, 4 already launched, 5 forbidden.
 */
public final class LaunchDecision {
    public final int verdict;

    public LaunchDecision(int verdict) {
        this.verdict = verdict;
    }
}
