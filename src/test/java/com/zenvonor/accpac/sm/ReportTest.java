package com.zenvonor.accpac.sm;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zenvonor.accpac.sm.ReportParameter.ReportParamType;

/** Reports: configuration, opening, parameters, export and the deprecated print engine. */
class ReportTest {

    /**
     * This is the connection text the report prints for each of its tables, including the "!"
     * separators.
     */
    private static final String COMPANY_DB = "SQL URI: !com.microsoft.sqlserver.jdbc.SQLServerDriver!"
            + "jdbc:sqlserver://localhost:1433!DatabaseName=SAMLTD";

    private static String rtf(Report r) throws IOException {
        try (InputStream in = r.export(ReportExportFormat.RTF)) {
            // The export is decoded as US-ASCII, so only ASCII text can be searched for.
            return new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        }
    }

    private static String pdfText(byte[] pdf) throws IOException {
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            return new PDFTextStripper().getText(doc);
        }
    }

    private static int count(String text, String part) {
        // The limit -1 keeps trailing empty strings, so a match at the end still counts: splitting
        // "a,b," on "," gives 3 pieces, so the count is 2. Pattern.quote makes "\\par" and
        // brackets literal.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    void configurationNamesFileAndUserParameters() {
        Session s = Site.admin();
        try {
            Program p = Site.program(s);
            // A report name maps to NAME.rpt, and its parameters come from the report
            // configuration.
            Report r = new Report(p, "ARCUSTLS");
            assertEquals("ARCUSTLS", r.getReportName());
            assertEquals("ARCUSTLS.rpt", r.getReportFile());
            assertEquals(Set.of("FROMCUST", "TOCUST", "SWACTV", "SORTBY"), r.getParameterNames());
            ReportParameter status = r.getParameters().stream().filter(x -> x.getName().equals("SWACTV")).findAny().get();
            assertEquals(ReportParamType.LIST, status.getType());
            assertEquals("Customers", status.getDescription());
            ReportParamPresentItem inactive = status.getPresentItems()[1];
            assertEquals("0 Inactive", inactive.getValue() + " " + inactive.getDescription());
            // An unknown name throws when the Report is constructed.
            assertEquals("Cannot load the report configuration for report ARNOSUCH. The report name may not exist in the xxRpt.ini file.",
                    assertThrows(RuntimeException.class, () -> new Report(p, "ARNOSUCH")).getMessage());
        } finally {
            s.dispose();
        }
    }

    @Test
    void openPointsEveryTableAtTheCompanyDatabase() throws IOException {
        Session s = Site.admin();
        try {
            Program p = Site.program(s);
            Report r = new Report(p, "ARCUSTLS");
            r.open();
            String doc = rtf(r);
            assertEquals(3, count(doc, COMPANY_DB)); // ARCUS, ARGRO and the subreport's ARCSP
            // Credentials are applied to the same three tables as the connection.
            assertEquals(3, count(doc, "user: sa, password: Sam-Pass1"));
            // CMPNAME is filled in from the company profile.
            assertTrue(doc.contains("CMPNAME = " + p.getCompany().getName()));
            r.close();
            // open takes either "NAME[FILE]" or a path to a report file.
            r.open("ARCUSTLS[ARCUSTLS.rpt]");
            assertTrue(rtf(r).contains("Customer List"));
            r.open(new File(System.getProperty("a4wapi.programDir"), "GL65A/ENG/GLTRIAL.rpt").getPath());
            assertTrue(rtf(r).contains("Trial Balance"));
            r.close();
            // The forms refused here are a file that is not the named report's, nested brackets,
            // and a missing closing bracket.
            for (String link : List.of("GLTRIAL[GLTRIAL.rpt]", "ARCUSTLS[A[B].rpt]", "ARCUSTLS[ARCUSTLS.rpt"))
                assertEquals("Invalid report file: " + link, assertThrows(RuntimeException.class, () -> r.open(link)).getMessage());
        } finally {
            s.dispose();
        }
    }

    @Test
    void parametersAreSetWhereTheReportHasThemOrToDefaults() throws IOException {
        Session s = Site.admin();
        try {
            Report r = new Report(Site.program(s), "ARCUSTLS");
            r.open();
            r.setParameterValue("FROMCUST", "1200");
            r.setParameterValue("SWACTV", "0");
            // CMPNAME is not a user parameter, so this value is ignored. Matching of "sortby"
            // ignores case.
            r.setParameterValue("CMPNAME", "Other Company");
            r.setParameterValue("sortby", "1");
            String doc = rtf(r);
            assertTrue(doc.contains("SORTBY = 1"));
            assertEquals(2, count(doc, "FROMCUST = 1200")); // the report and its subreport
            // SWACTV is set only in the main report.
            assertEquals(1, count(doc, "SWACTV = 0"));
            assertFalse(doc.contains("Other Company"));
            r.setParametersToDefaults();
            doc = rtf(r);
            // By default TOCUST is 12 Z's and FROMCUST is empty, so "\\par" follows directly.
            assertEquals(2, count(doc, "TOCUST = ZZZZZZZZZZZZ"));
            assertEquals(2, count(doc, "FROMCUST = \\par"));
            assertTrue(doc.contains("SWACTV = 1") && doc.contains("SORTBY = 0"));
            r.close();
        } finally {
            s.dispose();
        }
    }

    @Test
    void exportRendersWhatTheReportWasGiven() throws IOException {
        Session s = Site.admin();
        try {
            Report r = new Report(Site.program(s), "ARCUSTLS");
            r.open();
            r.setParameterValue("FROMCUST", "1200");
            String pdf;
            try (InputStream in = r.export(ReportExportFormat.PDF)) {
                pdf = pdfText(in.readAllBytes());
            }
            for (String part : List.of("Customer List", "Subreport ShipTo: Ship-To Locations", "FROMCUST = 1200", "ARCSP",
                    COMPANY_DB, "password: Sam-Pass1"))
                assertTrue(pdf.contains(part), part);
            String rtf = rtf(r);
            assertTrue(rtf.startsWith("{\\rtf1") && rtf.contains("FROMCUST = 1200\\par"));
            // A preview token is available once the report has been exported.
            assertNotNull(r.getPreviewToken());
            r.close();
        } finally {
            s.dispose();
        }
    }

    @Test
    @SuppressWarnings("deprecation")
    void printEngineWritesTheReportToTheFolder(@TempDir File folder) throws IOException {
        // The deprecated engine is used here under a clerk, whose rights are checked per report
        // name.
        Session s = Site.signOn("CLERK", "CLERK1");
        try {
            Program p = Site.program(s);
            assertTrue(Report.isAuthorizedForReport(p, "ARCUSTLS"));
            assertFalse(Report.isAuthorizedForReport(p, "XARCUSTLS"));
            Report r = new Report(p, "ARCUSTLS");
            r.setParam("FROMCUST", "1200");
            // Printing to "FILE" writes NAME.pdf into the folder.
            assertTrue(r.print("FILE", folder.getPath()));
            String text = pdfText(Files.readAllBytes(new File(folder, "ARCUSTLS.pdf").toPath()));
            assertEquals(2, count(text, "FROMCUST = 1200"));
            assertTrue(text.contains("CMPNAME = Sample Company Limited"));
            assertEquals(List.of(3, 3), List.of(count(text, COMPANY_DB), count(text, "user: sa, password: Sam-Pass1")));
            // The "PRINTER" target returns false and logs the error on the program.
            assertFalse(r.print("PRINTER", folder.getPath()));
            assertEquals("Cannot print ARCUSTLS to PRINTER in " + folder, p.getErrors().get(0).getMessage());
        } finally {
            s.dispose();
        }
    }
}
