package com.zenvonor.accpac.sm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.jcip.annotations.ThreadSafe;

/**
 * Fiscal calendar of a database link.
 */
@ThreadSafe
public final class FiscalCalendar
{

	/** Period number */
	private static final int FOR_PERIOD = 0;

	/** Quarter number */
	private static final int FOR_QUARTER = 1;
	
	/** Year */
	private static final int FOR_YEAR = 2;
	
	/** first period/quarter/year */
    private static final int FOR_FIRST = 0;
	
	/** last period/quarter/year */
	private static final int FOR_LAST = 1;

	/** nth period/quarter/year */
	private static final int FOR_SPECIFIED = 2;

	/** Size in bytes of A4W native year */
	private static final int  SIZEOF_YEAR = 4;

	/**
	 * The off set of the year element in the A4W native struct
	 */
	private final static int OFFSETOF_FISCINFO_YEAR = 0;

	/** Size in bytes of the year element in the A4W native struct */
	private final static int SIZEOF_FISCINFO_YEAR = 4;

	/**
	 * The off set of the periods element in the A4W native struct
	 */
	private final static int OFFSETOF_FISCINFO_PERIODS = OFFSETOF_FISCINFO_YEAR + SIZEOF_FISCINFO_YEAR;

	/** Size in bytes of the periods element in the A4W native struct */
	private final static int SIZEOF_FISCINFO_PERIODS = 2;

	/**
	 * The off set of the 4qtr element in the A4W native struct
	 */
	private final static int OFFSETOF_FISCINFO_4QTR = OFFSETOF_FISCINFO_PERIODS + SIZEOF_FISCINFO_PERIODS;

	/** Size in bytes of the 4qtr element in the A4W native struct */
	private final static int SIZEOF_FISCINFO_4QTR = 2;

	/**
	 * The off set of the active element in the A4W native struct
	 */
	private final static int OFFSETOF_FISCINFO_ACTIVE = OFFSETOF_FISCINFO_4QTR + SIZEOF_FISCINFO_4QTR;

	/** Size in bytes of the active element in the A4W native struct */
	private final static int SIZEOF_FISCINFO_ACTIVE = 4;

	/** The total size in bytes of the A4W native struct */
	private final static int OFFSETOF_FISCINFO_END_OF_RECORD = OFFSETOF_FISCINFO_ACTIVE + SIZEOF_FISCINFO_ACTIVE;

	/** Parent */
    private final DBLink parent;
    
    /**
     * Constructor for FiscalCalendar.
     * @param parent
     */
    FiscalCalendar(final DBLink parent)
    {
        super();

        this.parent = parent;
    }

    /**
     * Gets first year known to the database.
     * @return May be null.
     */
    public FiscalYear getFirstYear()
    {
        // The year argument only matters with FOR_SPECIFIED.
        return getAnyYear(FOR_FIRST, 0);
    }

    /**
     * Gets last year known to the database.
     * @return May be null.
     */
    public FiscalYear getLastYear()
    {
        return getAnyYear(FOR_LAST, 0);
    }

    /**
     * Gets containing period.
     * @param date date to place
     * @return containing period
     */
    public FiscalPeriod getPeriod(final Date date)
    {
        // The date is converted to A4W byte form before the native call.
        return fscPeriod(this.getProgram().getPIB(), this.parent.getLinkid(), A4wapi.toA4wDate(date));
    }

    /**
     * Get start and end date of a fiscal Period.
     * 
     * @param Year
     * @param Period
     * @return [ Start..End ]
     */
    public DateRange getPeriodDates(final int Year, final int Period)
    {
        // The which codes 0, 1 and 2 must match the order documented on fscDates.
        return getDates(FOR_PERIOD, Year, Period);
    }

    /**
     * Gets quarter for period
     * @param Year
     * @param Period
     * @return quarter of the given period
     */
    public int getQuarter(final int Year, final int Period)
    {
        return fscQuarter(this.getProgram().getPIB(), this.parent.getLinkid(), Year, Period);
    }

    /**
     * Get start and end date of a fiscal Quarter.
     * 
     * @param Year
     * @param Quarter
     * @return [ Start..End ]
     */
    public DateRange getQuarterDates(final int Year, final int Quarter)
    {
        return getDates(FOR_QUARTER, Year, Quarter);
    }

    /**
     * Gets the specified fiscal year.
     * 
     * @param Year
     * @return Null if the year is not known.
     */
    public FiscalYear getYear(final int Year)
    {
        return getAnyYear(FOR_SPECIFIED, Year);
    }

    /**
     * Get start and end date of a fiscal Year.
     * 
     * @param Year
     * @return [ Start..End ]
     */
    public DateRange getYearDates(final int Year)
    {
        // A year has no sub-unit, so the third argument is 0.
        return getDates(FOR_YEAR, Year, 0);
    }

    /**
     * Gets list of fiscal years known to the database by year.
     * @return List is in ascending order; if first and last year are null, the
     *         returned list is non-null, empty.
     * @throws RuntimeException when only one of first and last year is null or
     *             when first year later than last year.
     */
    public List<Integer> getYears()
    {
        // Each of these is a separate native call; either may return null.
        final FiscalYear first = this.getFirstYear(); // May be null.

        final FiscalYear last = this.getLastYear(); // May be null.

        final ArrayList<Integer> result = new ArrayList<Integer>();

        if ((first != null) && (last != null))
        {
            int Year = first.getYear();

            final int end = last.getYear();

            // Example: first 2019, last 2023 gives 2019, then those of 2020..2022 that getYear()
            // finds, then 2023. Unknown years in between are skipped, and each one costs a native
            // call.
            if (Year <= end)
            {
                result.add(Year);

                // The pre-increment skips the first year, which is already added, and the loop
                // stops before the last year, which is added below.
                while (++Year < end)
                {
                    if (this.getYear(Year) != null)
                    {
                        result.add(Year);
                    }
                }

                // When first and last are the same year, e.g. 2021, the loop does nothing and this
                // test stops 2021 being added twice, giving [2021].
                if (end != first.getYear())
                {
                    result.add(end);
                }

            }
            else
            {
                throw new RuntimeException("Fiscal calendar has a last year earlier than the first year");
            }
        }
        else if ((first != null) || (last != null))
        {
            // Exactly one of first and last is null.
            throw new RuntimeException("Fiscal calendar has first or last year but not both");
        }
        return result;
    }

    /**
     * Checks whether a period is open.
     * 
     * @param Year
     * @param Period
     * @return whether the period is open
     */
    public boolean isPeriodOpen(final int Year, final int Period)
    {
        return fscPeriodOpen(this.getProgram().getPIB(), this.parent.getLinkid(), Year, Period);
    }

    /**
     * Getter for property
     * @return Program of the parent.
     */
    Program getProgram()
    {
        return this.parent.getParent();
    }

    /**
     * First, last or specified year.
     * @param hpib
     * @param linkid
     * @param LoS 0 for first year, 1 for last year, 2 for user-specified year
     * @param yr As specified.
     * @return Year data in the above struct or null.
     */
    private native byte[] fscAnyYear(int hpib, int linkid, int LoS, int yr);

    /**
     * Dates of period, quarter or year.
     * @param which 0 for period, 1 for quarter, 2 for year
     * @param hpib
     * @param linkid
     * @param Year
     * @param yqp Depends on which.
     */
    private native DateRange fscDates(int which, int hpib, int linkid, int Year, int yqp);

    /**
     * Period containing specified date.
     */
    private native FiscalPeriod fscPeriod(int hpib, int linkid, byte[] date);

    private native boolean fscPeriodOpen(int hpib, int linkid, int Year, int yearPeriod);

    private native int fscQuarter(int hpib, int linkid, int Year, int yearPeriod);

    /**
     * This is the downcall defined for getYear(), getFirstYear() or getLastYear().
     * 
     * @param LoS Maps to getFirstYear(), getLastYear() and getYear(), respectively.
     * @param Year
     */
    private FiscalYear getAnyYear(final int LoS, final int Year)
    {
        // A null buffer from native code means the year is unknown and results in null.
        return packageFiscInfo(fscAnyYear(this.getProgram().getPIB(), this.parent.getLinkid(), LoS, Year));
    }

    private DateRange getDates(final int which, final int Year, final int yqp)
    {
        return fscDates(which, this.getProgram().getPIB(), this.parent.getLinkid(), Year, yqp);
    }

    /**
     * Packages value from downcall to fscAnyYear().
     * @param buffer
     * @return null when specified year wasn't found.
     */
    private FiscalYear packageFiscInfo(final byte[] buffer)
    {
        FiscalYear result = null;

        if (buffer != null)
        {
            // The record is 12 bytes: year 0..3, periods 4..5, quarter-4 period 6..7, active flag
            // 8..11. This is checked only when assertions are enabled.
            assert buffer.length == OFFSETOF_FISCINFO_END_OF_RECORD;

            // The year is stored as 4 ASCII characters and parsed, so non-digit content throws
            // NumberFormatException.
            result = new FiscalYear(Integer.parseInt(StringDecoder.getASCIIDecoder().fromA4wFormat(buffer, OFFSETOF_FISCINFO_YEAR, SIZEOF_FISCINFO_YEAR)),
                    A4wapi.fromA4wWORD(buffer, OFFSETOF_FISCINFO_PERIODS), A4wapi.fromA4wWORD(buffer, OFFSETOF_FISCINFO_4QTR), A4wapi.fromA4wBOOLEAN(buffer,
                    OFFSETOF_FISCINFO_ACTIVE));
        }
        return result;
    }

    /**
     * Date span of fiscal year, quarter or year period.
     */
	public static final class DateRange
    {

        /** Dates */
        private final Date start, end;

        /**
         * Getter for property
         * @return End date.
         */
        public final Date getEnd()
        {
            // Returns a copy because Date is mutable; callers cannot change the range.
            return (Date) this.end.clone();
        }

        /**
         * Getter for property.
         * @return Start date.
         */
        public final Date getStart()
        {
            // Copy for the same reason as getEnd().
            return (Date) this.start.clone();
        }

        /**
         * Constructor for DateRange.
         * @param buffer from native code; start date at 0, end date at 5.
         */
        private DateRange(final byte[] buffer)
        {
            super();

            // Instances are returned by native fscDates. The buffer holds two A4W dates back to
            // back, with the end date starting at A4wapi.SIZEOF_DATE.
            assert buffer.length == 2 * A4wapi.SIZEOF_DATE;

            this.start = A4wapi.fromA4wDate(buffer, 0);
            this.end = A4wapi.fromA4wDate(buffer, A4wapi.SIZEOF_DATE);
        }

    }

    /**
     * Period of a fiscal year.
     */    
    public final class FiscalPeriod
    {

        /** year */
        private final int     year;
        
        /** period */
        private final int      yearPeriod;
        
        /** if open */
        private final boolean  open;

        /**
         * Gets dates of this period
         * @return Start and end of this period.
         */
        public DateRange getDates()
        {
            // Not stored; each call goes back to native code through the enclosing calendar.
            return getPeriodDates(this.year, this.yearPeriod);
        }

        /**
         * Getter for property.
         * @return Period.
         */
        public int getPeriod()
        {
            return this.yearPeriod;
        }

        /**
         * Getter for property
         * @return Year.
         */
        public int getYear()
        {
            return this.year;
        }

        /**
         * Getter for property.
         * @return flag saying whether period is open.
         */
        public boolean isOpen()
        {
            // A snapshot taken when the period was created; it is not refreshed if the period is
            // later opened or closed.
            return this.open;
        }

        /**
         * Constructor for FiscalPeriod.
         * @param year
         * @param yearPeriod
         * @param open flag saying whether period is open
         */
        private FiscalPeriod(final int year, final int yearPeriod, final boolean open)
        {
            super();

            this.year = year;
            this.yearPeriod = yearPeriod;
            this.open = open;
        }

    }

    /**
     * Gives information about a particular year in the fiscal calendar.
     */
    public final class FiscalYear
    {

        /** year */
        private final int     year;
        
        /** period count */
        private final int     periods;
        
        /** Period at quarter 4. */
        private final int     qtr4Period;
        
        /** Active year */
        private final boolean active;

        /**
         * Getter for property
         * @return Dates.
         */
        public DateRange getDates()
        {
            // Asks native code on every call.
            return getYearDates(this.year);
        }

        /**
         * Getter for property
         * @return flag saying whether the year is active.
         */
        public boolean isActive()
        {
            return this.active;
        }

        /**
         * Getter for property
         * @return Period count.
         */
        public int getPeriodCount()
        {
            return this.periods;
        }

        /**
         * Getter for property.
         * @return Qtr4 period.
         */
        public int getQtr4Period()
        {
            return this.qtr4Period;
        }

        /**
         * Gets period of a fiscal year.
         * @param Period 1...15; 13 only when the year has 13 periods
         * @return Period of the year.
         * @throws IllegalArgumentException period out of range
         */
        public FiscalPeriod getPeriod(final int Period)
        {
            // Accepts 1..15 except 13, which needs a 13-period year. Example: with 12 periods, 13
            // is rejected but 14 and 15 pass. The open flag is fetched from native code here.
            if ((Period >= 1) && (Period <= 15) && ((Period != 13) || (this.periods == 13)))
            {
                return new FiscalPeriod(this.year, Period, isPeriodOpen(this.year, Period));
            }
            else
            {
                // No message is given; the caller sees only the exception type.
                throw new IllegalArgumentException();
            }

        }

        /**
         * Getter for property
         * @return Year.
         */
        public int getYear()
        {
            return this.year;
        }

        private FiscalYear(final int year, final int periods, final int qtr4Period, final boolean active)
        {
            super();

            this.year = year;
            this.periods = periods;
            this.qtr4Period = qtr4Period;
            this.active = active;
        }

    }

}
