// Stand-in for the Crystal Reports SDK class DateValue: a date formula value.
package com.crystaldecisions.reports.common.value;

import java.time.LocalDate;

public final class DateValue extends FormulaValue {

    private DateValue(LocalDate date) {
        super(date);
    }

    /** @throws java.time.DateTimeException if the year, month and day make no date */
    public static DateValue fromYMD(int year, int month, int day) {
        return new DateValue(LocalDate.of(year, month, day));
    }

    public FormulaValueType getFormulaValueType() {
        return FormulaValueType.date;
    }
}
