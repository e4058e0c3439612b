// Stand-in for the Crystal Reports SDK class TimeValue: a time-of-day formula value.
package com.crystaldecisions.reports.common.value;

import java.time.LocalTime;

public final class TimeValue extends FormulaValue {

    private TimeValue(LocalTime time) {
        super(time);
    }

    /** @throws java.time.DateTimeException if the hour, minute, second and nanosecond make no time */
    public static TimeValue fromHMSN(int hour, int minute, int second, long nanos) {
        return new TimeValue(LocalTime.of(hour, minute, second, Math.toIntExact(nanos)));
    }

    public FormulaValueType getFormulaValueType() {
        return FormulaValueType.time;
    }
}
