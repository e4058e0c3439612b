package com.zenvonor.accpac.sm;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.zenvonor.accpac.sm.Company.HandleSituation;
import com.zenvonor.accpac.sm.Currency.BlockDateMatch;
import com.zenvonor.accpac.sm.FiscalCalendar.DateRange;
import com.zenvonor.accpac.sm.FiscalCalendar.FiscalPeriod;
import com.zenvonor.accpac.sm.FiscalCalendar.FiscalYear;

/** Company profile, fiscal calendar, currencies, rates and the euro block of the sample company. */
class CompanyTest {

    /**
     * The date is built at local midnight, so it equals a calendar date only when that date
     * carries no time of day.
     */
    private static Date day(String iso) {
        return java.sql.Date.valueOf(iso);
    }

    /**
     * BigDecimal.equals also compares scale, so the expected value is padded to 7 decimals:
     * "0.005" becomes 0.0050000. setScale without a rounding mode throws if the expected value has
     * more than 7 decimals.
     */
    private static void assertDecimal(String expected, BigDecimal actual) {
        assertEquals(new BigDecimal(expected).setScale(7), actual);
    }

    private static DBLink link(Session s) {
        return Site.program(s).openDBLink(DBLink.LinkType.Company, DBLink.LinkFlags.ReadOnly);
    }

    @Test
    void companyProfile() {
        Session s = Site.admin();
        try {
            Company c = Site.program(s).getCompany();
            // An unused address line comes back as an empty string, not null.
            assertEquals(List.of("SAMLTD", "Sample Company Limited", "1200 rue Sainte-Catherine", "Bureau 400", ""),
                    List.of(c.getOrgID(), c.getName(), c.getAddress1(), c.getAddress2(), c.getAddress4()));
            assertEquals(List.of("Montréal", "Québec", "H3B 1K9", "Canada"),
                    List.of(c.getCity(), c.getState(), c.getPostcode(), c.getCountry()));
            // The phone is stored as bare digits, and the mask is a separate value.
            assertEquals(List.of("5145550100", "5145550199", "Hélène Tremblay", "(###) ###-####"),
                    List.of(c.getPhone(), c.getFax(), c.getContact(), c.getPhoneMask()));
            // 13 periods with a four-period quarter 2 gives quarters of 3, 4, 3 and 3 periods.
            assertEquals(List.of(13, 2, 30), List.of(c.getFiscalPeriods(), c.getFourPeriodQuarter(), c.getSessionWarnDays()));
            assertEquals(List.of("CAD", "USD", "SP"), List.of(c.getHomeCurrency(), c.getReportingCurrency(), c.getRateType()));
            assertTrue(c.isMulticurrency());
            assertFalse(c.isEuroCurrency());
            assertEquals(List.of(HandleSituation.Error, HandleSituation.Warning, HandleSituation.Ignore),
                    List.of(c.getHandleLockedFiscalPeriods(), c.getHandleInactiveGLAccounts(), c.getHandleNonexistentGLAccounts()));
        } finally {
            s.dispose();
        }
    }

    @Test
    void fiscalCalendar() {
        Session s = Site.admin();
        try {
            FiscalCalendar f = Site.program(s).getFiscalCalendar();
            assertEquals(List.of(2023, 2024, 2025), f.getYears());
            // The first year, 2023, is inactive, while the last year is active.
            assertFalse(f.getFirstYear().isActive());
            FiscalYear y = f.getLastYear();
            assertEquals(List.of(2025, 13, 2, true), List.of(y.getYear(), y.getPeriodCount(), y.getQtr4Period(), y.isActive()));
            assertEquals(List.of(day("2025-01-01"), day("2025-12-31")), List.of(y.getDates().getStart(), y.getDates().getEnd()));
            FiscalPeriod p = f.getPeriod(day("2025-07-10"));
            assertEquals(List.of(2025, 7, true), List.of(p.getYear(), p.getPeriod(), p.isOpen()));
            assertEquals(day("2025-06-18"), p.getDates().getStart());
            // In 2025, quarter 2 holds periods 4 to 7, so period 7 falls in quarter 2 and period 8
            // in quarter 3. 2024 has no period 13 and so splits 3 per quarter, which puts its
            // period 7 in quarter 3.
            assertEquals(List.of(2, 3, 3), List.of(f.getQuarter(2025, 7), f.getQuarter(2025, 8), f.getQuarter(2024, 7)));
            DateRange q2 = f.getQuarterDates(2025, 2);
            // The quarter runs from the start of period 4 to the end of period 7, and period 7
            // starts on 2025-06-18.
            assertEquals(List.of(day("2025-03-26"), day("2025-07-15")), List.of(q2.getStart(), q2.getEnd()));
            // 2024 is a leap year, so its period 2 ends on February 29.
            assertEquals(day("2024-02-29"), f.getPeriodDates(2024, 2).getEnd());
            assertFalse(f.isPeriodOpen(2024, 6));
            assertTrue(f.getYear(2024).getPeriod(7).isOpen());
            assertEquals(day("2025-12-03"), y.getPeriod(13).getDates().getStart());
        } finally {
            s.dispose();
        }
    }

    @Test
    void aCalendarOfOneYearListsItOnce() {
        // This session opens company SAMTST, whose calendar holds a single year. That year must
        // appear once, not as both first and last year.
        Session s = new Session(new ProgramSet(), new SharedDataSet(), "ADMIN", "ADMIN", "SAMTST", new Date());
        try {
            assertEquals(List.of(2026), Site.program(s).getFiscalCalendar().getYears());
        } finally {
            s.dispose();
        }
    }

    @Test
    void yearOutsideTheCalendarIsNullAndPeriod13NeedsA13PeriodYear() {
        Session s = Site.admin();
        try {
            FiscalCalendar f = Site.program(s).getFiscalCalendar();
            // A year outside the calendar gives null, but a period number past the year's count
            // throws.
            assertNull(f.getYear(2022));
            assertThrows(IllegalArgumentException.class, () -> f.getYear(2024).getPeriod(13));
        } finally {
            s.dispose();
        }
    }

    @Test
    void currencyFormat() {
        Session s = Site.admin();
        try {
            Currency eur = link(s).getCurrency("EUR");
            assertEquals(List.of("EUR", "Euro", "€", 2), List.of(eur.getCode(), eur.getDescription(), eur.getSymbol(), eur.getDecimals()));
            assertEquals(List.of('.', ','), List.of(eur.getThousandSeparator(), eur.getDecimalSeparator()));
            assertEquals(Currency.SymbolDisplay.AfterWithSpace, eur.getSymbolDisplay());
            assertEquals(Currency.NegativeDisplay.TrailingMinus, eur.getNegativeDisplay());
        } finally {
            s.dispose();
        }
    }

    @Test
    void unknownCurrencyAndASystemCompanyProfileAreRefused() {
        Session s = Site.admin();
        try {
            Program p = Site.program(s);
            DBLink link = p.openDBLink(DBLink.LinkType.System, DBLink.LinkFlags.ReadOnly);
            assertEquals(Ecodes.NOT_FOUND, assertThrows(DBLinkException.class, () -> link.getCurrency("XYZ")).getReason());
            assertEquals("Currency XYZ is not defined", p.getErrors().get(0).getMessage());
            // A Company can only be built from a company link, because a system link has no
            // profile.
            assertEquals(Ecodes.NOT_FOUND, assertThrows(DBLinkException.class, () -> new Company(link)).getReason());
            assertEquals("No company profile in SAMSYS", p.getErrors().get(0).getMessage());
        } finally {
            s.dispose();
        }
    }

    @Test
    void ratesInForceOnTheDateCompositeFloatingAndTheirTable() {
        Session s = Site.admin();
        try {
            DBLink link = link(s);
            // There is no rate on 2024-01-20, so the table's Earlier match takes the nearest
            // earlier date, 2024-01-02.
            CurrencyRate r = link.getCurrencyRate("CAD", "SP", "USD", day("2024-01-20"));
            assertEquals(List.of("CAD", "SP", "USD", day("2024-01-02")),
                    List.of(r.getHomeCurrency(), r.getRateType(), r.getSourceCurrency(), r.getRateDate()));
            assertDecimal("1.3316", r.getRate());
            assertDecimal("0.005", r.getSpread());
            assertEquals(Currency.DateMatch.Earlier, r.getDateMatch());
            assertEquals(CurrencyRate.Operator.Multiplication, r.getRateOperator());
            // With USD as home currency the match goes forward to 2024-01-15, and the rate divides
            // instead of multiplying.
            r = link.getCurrencyRate("USD", "SP", "CAD", day("2024-01-10"));
            assertEquals(List.of(day("2024-01-15"), Currency.DateMatch.Later, CurrencyRate.Operator.Division),
                    List.of(r.getRateDate(), r.getDateMatch(), r.getRateOperator()));
            assertDecimal("1.342", link.getCurrencyRate("CAD", "AV", "USD", day("2024-01-31")).getRate());
            // The AV table has a rate for 2024-01-31 but none its match rule reaches from 01-30.
            // Such a lookup throws; it does not return null.
            assertThrows(DBLinkException.class, () -> link.getCurrencyRate("CAD", "AV", "USD", day("2024-01-30")));
            // The floating rate adds the spread to the rate: 1.3316 + 0.005 = 1.3366.
            assertDecimal("1.3366", link.getCurrencyRateFloating("CAD", "SP", "USD", day("2024-01-20")).getRate());
            r = link.getCurrencyRateComposite("DEM", "SP", "FRF", day("2024-01-20"));
            // A composite rate between two block members is dated 1999-01-01, like DEM's euro rate
            // below, and is kept to 7 decimals.
            assertDecimal("0.2981644", r.getRate());
            assertEquals(day("1999-01-01"), r.getRateDate());
            CurrencyTable t = link.getCurrencyTable("CAD", "SP");
            assertEquals(List.of("CAD", "SP", "Spot rates", "Banque du Canada, taux de clôture"),
                    List.of(t.getCurrencyCode(), t.getRateType(), t.getDescription(), t.getSourceOfRates()));
            assertEquals(Currency.DateMatch.Earlier, t.getDateMatch());
            assertEquals(CurrencyRate.Operator.Multiplication, t.getRateOperator());
        } finally {
            s.dispose();
        }
    }

    @Test
    void euroBlock() {
        Session s = Site.admin();
        try {
            DBLink link = link(s);
            Currency eur = link.getCurrency("EUR"), dem = link.getCurrency("DEM");
            Date d = day("2000-06-30");
            // On this date EUR is the block master, and DEM is a member that combines with FRF but
            // not with GRD.
            assertTrue(eur.isBlockMaster(d, BlockDateMatch.OnOrBefore));
            assertFalse(dem.isBlockMaster(d, BlockDateMatch.OnOrBefore));
            assertTrue(dem.isBlockCombinationWith("FRF", d, BlockDateMatch.OnOrBefore));
            assertFalse(dem.isBlockCombinationWith("GRD", d, BlockDateMatch.OnOrBefore));
            // The block rate takes EUR as home and DEM as source and divides, so 1.95583 DEM makes
            // 1 EUR.
            CurrencyRate r = dem.getBlockRate(d, BlockDateMatch.OnOrBefore);
            assertEquals(List.of("EUR", "DEM", day("1999-01-01"), CurrencyRate.Operator.Division),
                    List.of(r.getHomeCurrency(), r.getSourceCurrency(), r.getRateDate(), r.getRateOperator()));
            assertDecimal("1.95583", r.getRate());
        } finally {
            s.dispose();
        }
    }

    @Test
    void blockCallsOutsideABlock() {
        Session s = Site.admin();
        try {
            DBLink link = link(s);
            Currency dem = link.getCurrency("DEM");
            Date d = day("2000-06-30");
            // A code with a non-ASCII character or with four characters gives false instead of
            // throwing.
            assertFalse(dem.isBlockCombinationWith("€UR", d, BlockDateMatch.OnOrBefore));
            assertFalse(dem.isBlockCombinationWith("EURO", d, BlockDateMatch.OnOrBefore));
            // An Exact match on 2000-06-30 misses the 1999-01-01 rate and gives null. A currency
            // outside any block also gives null.
            assertNull(dem.getBlockRate(d, BlockDateMatch.Exact));
            assertNull(link.getCurrency("USD").getBlockRate(d, BlockDateMatch.OnOrBefore));
        } finally {
            s.dispose();
        }
    }
}
