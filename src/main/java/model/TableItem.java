/*
 * Reads a table's minimum chips and entry fee once from a JSON object, and optLong gives 0 for a
 * missing or non-numeric key. The point value is not read from JSON and stays 0 until
 * setPointValue is called.
 */
package model;

import org.json.JSONObject;

/**
 * One table of the "data" array in assets/tutorial.json.
 */
public class TableItem {
    private final long minChips;
    private final long entryFee;
    private long pointValue;

    public TableItem(JSONObject json) {
        minChips = json.optLong("minchips");
        entryFee = json.optLong("entryfee");
    }

    public long getMinChips() {
        return minChips;
    }

    public long getEntryFee() {
        return entryFee;
    }

    public long getPointValue() {
        return pointValue;
    }

    public void setPointValue(long pointValue) {
        this.pointValue = pointValue;
    }
}
