package com.mediatek.magt;

/**
 * Hands report figures to the game's native side through the int array it gave.
 */
public final class MAGTDataExchange {
    public static final MAGTDataExchange exporter = new MAGTDataExchange();

    /**
     * Writes the first count figures of the report (PerfReport.toArray order) into out, from
     * offset on, one every step slots. A null or short out takes what fits.
     */
    public void ExportData(PerfReport report, int count, int[] out, int offset, int step) {
        if (out == null) {
            return;
        }
        int[] figures = report.toArray();
        for (int i = 0, pos = offset; i < count && i < figures.length && pos < out.length; i++, pos += step) {
            out[pos] = figures[i];
        }
    }
}
