package com.zenvonor.accpac.sm;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

import com.zenvonor.accpac.sm.DBLink.LinkFlags;
import com.zenvonor.accpac.sm.DBLink.LinkType;

/** Direct SQL queries and table metadata on the customer view's table (ARCUS). */
class DirectQueryTest {

    /**
     * Job lets the lambdas throw checked SQL exceptions.
     */
    private interface Job {
        void run(DBLink link) throws Exception;
    }

    /**
     * Each job gets a read-only company link, and the session is disposed even when the job fails.
     */
    private static void onCompany(Job job) throws Exception {
        Session s = Site.admin();
        try {
            job.run(Site.program(s).openDBLink(LinkType.Company, LinkFlags.ReadOnly));
        } finally {
            s.dispose();
        }
    }

    @Test
    void queryRowsTypedValuesAndMetadata() throws Exception {
        onCompany(link -> {
            // Rows come back in descending IDCUST order: 1300, then the Seattle customer, then
            // 1100.
            ResultSet rs = link.getDirectQuery("SELECT IDCUST, NAMECUST, DATESTART, AMTCRLIMT, CNTOPENINV, PCTDISC, SWACTV"
                    + " FROM ARCUS WHERE IDGRP = 'RTL' ORDER BY IDCUST DESC");
            ResultSetMetaData md = rs.getMetaData();
            assertEquals(7, md.getColumnCount());
            assertEquals("NAMECUST", md.getColumnName(2));
            assertEquals(Types.CHAR, md.getColumnType(1));
            assertEquals(Types.DATE, md.getColumnType(3));
            assertEquals(Types.DECIMAL, md.getColumnType(4));
            // AMTCRLIMT has scale 3, so getBigDecimal returns 15000.000, and a value with another
            // scale would not be equal.
            assertEquals(19, md.getPrecision(4));
            assertEquals(3, md.getScale(4));
            assertEquals(Types.INTEGER, md.getColumnType(5));
            assertEquals(Types.DOUBLE, md.getColumnType(6));
            assertEquals(Types.SMALLINT, md.getColumnType(7));

            assertTrue(rs.next());
            assertEquals("1300", rs.getString(1));
            // A null date is read as null, and wasNull reports only on the last get.
            assertNull(rs.getDate("DATESTART"));
            assertTrue(rs.wasNull());
            assertTrue(rs.next());
            // Column labels are matched without regard to case.
            assertEquals("Bargain Mart - Seattle", rs.getString("namecust"));
            assertEquals(java.sql.Date.valueOf("2020-06-15"), rs.getDate(3));
            assertFalse(rs.wasNull());
            assertEquals(new BigDecimal("15000.000"), rs.getBigDecimal("AMTCRLIMT"));
            assertEquals(1, rs.getInt(5));
            assertEquals(2.5, rs.getDouble(6));
            assertEquals(1, rs.getShort(7));
            assertTrue(rs.next());
            assertEquals("1100", rs.getString(1));
            assertFalse(rs.next());
            // An unknown label throws SQLException, and so does next after close.
            assertThrows(SQLException.class, () -> rs.findColumn("NOSUCH"));
            rs.close();
            assertTrue(rs.isClosed());
            assertThrows(SQLException.class, rs::next);
        });
    }

    @Test
    void accentedTextInTheSessionCharacterSetAndTimesToTheHundredth() throws Exception {
        onCompany(link -> {
            // The accented literal has to pass through the session character set to find the row.
            // Times keep hundredths, shown here as .250.
            ResultSet rs = link.getDirectQuery("SELECT CONTACT, TIMECALL FROM CSCOM, ARCUS WHERE CITY = 'Montréal' AND IDCUST = '1210'");
            assertTrue(rs.next());
            assertEquals("Hélène Tremblay", rs.getString(1));
            assertEquals("16:45:30.250", new SimpleDateFormat("HH:mm:ss.SSS").format(rs.getTime(2)));
        });
    }

    @Test
    void aBadQueryIsRefusedWithAnSQLExceptionCause() throws Exception {
        onCompany(link -> {
            for (String sql : new String[] { "SELEC IDCUST FROM ARCUS", "SELECT * FROM NOSUCH" }) {
                // Both a syntax error and an unknown table arrive as a RuntimeException that wraps
                // the SQLException.
                RuntimeException e = assertThrows(RuntimeException.class, () -> link.getDirectQuery(sql));
                assertInstanceOf(SQLException.class, e.getCause());
            }
        });
    }

    @Test
    void tableMetaDataInFieldOrder() throws Exception {
        onCompany(link -> {
            DBTableMetaData md = link.getTableMetaData("ARCUS");
            // Column indexes start at 1 and follow the table's field order.
            assertEquals(11, md.getColumnCount());
            assertEquals("IDCUST", md.getColumnName(1));
            assertEquals("TEXTPHON1", md.getColumnName(11));
            assertEquals("ARCUS", md.getTableName(1));
            assertEquals(Types.CHAR, md.getColumnType(2));
            assertEquals(3, md.getA4WColumnType(5));
            assertEquals(12, md.getFieldLength(1));
            assertEquals(5, md.getFieldLength(5));
            // A name that is too long, non-ASCII or unknown throws in every case.
            for (String bad : new String[] { "ARCUSTOMER", "ARCÜS", "NOSUCH" })
                assertThrows(RuntimeException.class, () -> link.getTableMetaData(bad));
        });
    }
}
