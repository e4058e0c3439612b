// Stand-in for the Crystal Reports SDK class ReportClientDocument: a report file opened in the
// report engine, with its tables, parameters and subreports. The stand-in's report file (.rpt)
// is plain text, one entry a line ('#' starts a comment line):
//   title=TEXT                          the report's title
//   param=NAME,string|number[,DEFAULT]  a parameter, its value type and its default value
//   table=NAME                          a database table that the report reads
//   [subreport NAME]                    starts the subreport NAME: the entries that follow
//                                       (title, param, table) are the subreport's
package com.crystaldecisions.sdk.occa.report.application;

import com.crystaldecisions.sdk.occa.report.data.ConnectionInfo;
import com.crystaldecisions.sdk.occa.report.data.FieldValueType;
import com.crystaldecisions.sdk.occa.report.data.IParameterField;
import com.crystaldecisions.sdk.occa.report.data.ITable;
import com.crystaldecisions.sdk.occa.report.data.ParameterField;
import com.crystaldecisions.sdk.occa.report.data.Table;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;
import com.crystaldecisions.sdk.occa.report.reportsource.IReportSource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class ReportClientDocument {

    /** The main report ("") or a subreport: its title, tables and parameters. */
    static final class Part implements ISubreportClientDocument {

        final String name;
        String title;
        private final DatabaseController databaseController = new DatabaseController();
        private final DataDefController dataDefController;

        Part(String name, ParameterFieldController parameterFieldController) {
            this.name = name;
            this.title = name;
            this.dataDefController = new DataDefController(parameterFieldController);
        }

        public DatabaseController getDatabaseController() {
            return databaseController;
        }

        public DataDefController getDataDefController() {
            return dataDefController;
        }
    }

    private String reportAppServer;
    private String reportFile;
    private final ParameterFieldController parameterFieldController = new ParameterFieldController();
    private final Part main = new Part("", parameterFieldController);
    private final SubreportController subreportController = new SubreportController();
    private final PrintOutputController printOutputController = new PrintOutputController(this);
    private final IReportSource reportSource = new IReportSource() { };

    public void setReportAppServer(String reportAppServer) {
        this.reportAppServer = reportAppServer;
    }

    public void open(String reportFile, int options) throws ReportSDKException {
        if (reportFile == null || !Files.isRegularFile(Paths.get(reportFile))) {
            throw new ReportSDKException("cannot open report file " + reportFile);
        }
        Path file = Paths.get(reportFile);
        List<String> lines;
        try {
            lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new ReportSDKException("cannot read report file " + reportFile + ": " + e);
        }
        main.title = file.getFileName().toString();
        Part part = main;
        for (String line : lines) {
            line = line.trim();
            String[] entry = line.split("\\s*=\\s*", 2);
            String key = entry[0], value = entry.length == 2 ? entry[1] : "";
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            } else if (line.startsWith("[subreport ") && line.endsWith("]")) {
                part = new Part(line.substring(11, line.length() - 1).trim(), parameterFieldController);
                subreportController.subreports.put(part.name, part);
            } else if (key.equals("title")) {
                part.title = value;
            } else if (key.equals("table") && !value.isEmpty()) {
                part.getDatabaseController().getDatabase().getTables().add(new Table(value));
            } else if (key.equals("param") && value.matches("\\w+,(string|number)(,.*)?")) {
                String[] p = value.split(",", 3);
                part.getDataDefController().getDataDefinition().getParameterFields().add(new ParameterField(p[0],
                        p[1].equals("number") ? FieldValueType.numberField : FieldValueType.stringField,
                        p.length > 2 ? p[2] : null));
            } else {
                throw new ReportSDKException(reportFile + " is not a report file: " + line);
            }
        }
        this.reportFile = reportFile;
    }

    public void close() throws ReportSDKException {
        reportFile = null;
    }

    public DatabaseController getDatabaseController() {
        return main.getDatabaseController();
    }

    public DataDefController getDataDefController() {
        return main.getDataDefController();
    }

    public SubreportController getSubreportController() {
        return subreportController;
    }

    public PrintOutputController getPrintOutputController() {
        return printOutputController;
    }

    public IReportSource getReportSource() {
        return reportSource;
    }

    /** @return the lines of the rendered report: what the open report was given, part by part. */
    List<String> render() throws ReportSDKException {
        if (reportFile == null) {
            throw new ReportSDKException("no report is open");
        }
        List<String> lines = new ArrayList<>();
        List<Part> parts = new ArrayList<>(subreportController.subreports.values());
        parts.add(0, main);
        for (Part part : parts) {
            lines.add(part == main ? part.title : "");
            if (part != main) {
                lines.add("Subreport " + part.name + ": " + part.title);
            }
            lines.add("Parameters:");
            for (IParameterField f : part.getDataDefController().getDataDefinition().getParameterFields()) {
                Object value = parameterFieldController.getCurrentValue(part.name, f.getName());
                lines.add("  " + f.getName() + " = " + (value == null ? "(no value)" : value));
            }
            lines.add("Tables:");
            for (ITable t : part.getDatabaseController().getDatabase().getTables()) {
                Table table = (Table) t;
                ConnectionInfo c = (ConnectionInfo) table.getConnectionInfo();
                lines.add("  " + table.getQualifiedName());
                lines.add("    " + c.getKind() + " URI: " + c.getAttributes().get("URI"));
                lines.add("    user: " + c.getUserName() + ", password: " + c.getPassword());
            }
        }
        lines.add("");
        lines.add("Report file: " + reportFile);
        return lines;
    }
}
