// Stand-in for the Crystal Reports SDK class PrintOutputController: renders an open report as a
// plain document of what it was given (see ReportClientDocument.render): a PDF (through Apache
// PDFBox) or RTF text.
package com.crystaldecisions.sdk.occa.report.application;

import com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

public class PrintOutputController {

    private final ReportClientDocument document;

    PrintOutputController(ReportClientDocument document) {
        this.document = document;
    }

    public InputStream export(ReportExportFormat format) throws ReportSDKException {
        List<String> lines = document.render();
        if (format.value() == ReportExportFormat.RTF) {
            StringBuilder rtf = new StringBuilder("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Helvetica;}}\\f0\\fs20\n");
            for (String line : lines) {
                for (char c : line.toCharArray()) {
                    rtf.append(c == '\\' || c == '{' || c == '}' ? "\\" + c : c < 128 ? String.valueOf(c) : "\\u" + (short) c + "?");
                }
                rtf.append("\\par\n");
            }
            return new ByteArrayInputStream(rtf.append("}\n").toString().getBytes(StandardCharsets.US_ASCII));
        } else if (format.value() == ReportExportFormat.PDF) {
            try (PDDocument pdf = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
                for (int first = 0; first < lines.size(); first += 60) {
                    PDPage page = new PDPage(PDRectangle.LETTER);
                    pdf.addPage(page);
                    try (PDPageContentStream text = new PDPageContentStream(pdf, page)) {
                        text.beginText();
                        text.setFont(font, 9);
                        text.setLeading(12);
                        text.newLineAtOffset(40, 750);
                        for (String line : lines.subList(first, Math.min(first + 60, lines.size()))) {
                            text.showText(line.replaceAll("[^\\x20-\\x7E\\xA0-\\xFF]", "?"));
                            text.newLine();
                        }
                        text.endText();
                    }
                }
                pdf.save(out);
                return new ByteArrayInputStream(out.toByteArray());
            } catch (IOException e) {
                throw new ReportSDKException("cannot render the report as PDF: " + e);
            }
        }
        throw new ReportSDKException("this stand-in does not export to format " + format.value());
    }
}
