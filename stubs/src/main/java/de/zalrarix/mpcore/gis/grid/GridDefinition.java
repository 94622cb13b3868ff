// Stand-in for the mpcore library: an interval with minor and major grid steps.
package de.zalrarix.mpcore.gis.grid;

import java.util.Objects;

public class GridDefinition {

    private final double intervalStart;
    private final double intervalEnd;
    private final double minorIntervalDelta;
    private final double majorIntervalDelta;

    public GridDefinition(final double intervalStart, final double intervalEnd, final double minorIntervalDelta,
                          final double majorIntervalDelta) {
        this.intervalStart = intervalStart;
        this.intervalEnd = intervalEnd;
        this.minorIntervalDelta = minorIntervalDelta;
        this.majorIntervalDelta = majorIntervalDelta;
    }

    public double getIntervalStart() {
        return intervalStart;
    }

    public double getIntervalEnd() {
        return intervalEnd;
    }

    public double getMinorIntervalDelta() {
        return minorIntervalDelta;
    }

    public double getMajorIntervalDelta() {
        return majorIntervalDelta;
    }

    @Override
    public int hashCode() {
        return Objects.hash(intervalStart, intervalEnd, minorIntervalDelta, majorIntervalDelta);
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof GridDefinition)) {
            return false;
        }
        final GridDefinition other = (GridDefinition) obj;
        return intervalStart == other.intervalStart && intervalEnd == other.intervalEnd
            && minorIntervalDelta == other.minorIntervalDelta && majorIntervalDelta == other.majorIntervalDelta;
    }

    @Override
    public String toString() {
        return "GridDefinition [" + intervalStart + ".." + intervalEnd + ", minor=" + minorIntervalDelta + ", major="
            + majorIntervalDelta + "]";
    }

}
