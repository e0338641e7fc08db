package nl.beldelix;

public class NStopwatch {
    private final long startTime;

    /**
     * Starts timing on construction.
     */
    public NStopwatch() {
        startTime = System.currentTimeMillis();
    }
}
