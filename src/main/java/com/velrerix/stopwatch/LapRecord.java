package com.velrerix.stopwatch;

/**
 * Class that provides methods for storing time data related to the laps for 
 * a given track.
 */
public class LapRecord {

    /**
     * Persisted as a short and a long, in that order, within each session record.
     */
    private short lapNumber;
    private long time;

    public LapRecord(short lapNumber, long time) {
        this.lapNumber = lapNumber;
        this.time = time;
    }

    public short getLapNumber() {
        return lapNumber;
    }

    public long getTime() {
        return time;
    }
}
