package com.zenvonor.accpac.sm;

import com.crystaldecisions.sdk.occa.report.application.DataDefController;
import com.crystaldecisions.sdk.occa.report.application.DatabaseController;
import com.crystaldecisions.sdk.occa.report.application.ISubreportClientDocument;
import com.crystaldecisions.sdk.occa.report.application.ParameterFieldController;
import com.crystaldecisions.sdk.occa.report.application.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.application.SubreportController;
import com.crystaldecisions.sdk.occa.report.data.ConnectionInfoKind;
import com.crystaldecisions.sdk.occa.report.data.FieldValueType;
import com.crystaldecisions.sdk.occa.report.data.IConnectionInfo;
import com.crystaldecisions.sdk.occa.report.data.IParameterField;
import com.crystaldecisions.sdk.occa.report.data.ITable;
import com.crystaldecisions.sdk.occa.report.data.IValue;
import com.crystaldecisions.sdk.occa.report.data.Tables;
import com.crystaldecisions.sdk.occa.report.data.Values;
import com.crystaldecisions.sdk.occa.report.lib.IStrings;
import com.crystaldecisions.sdk.occa.report.lib.PropertyBag;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;
import com.crystaldecisions.sdk.occa.report.reportsource.IReportSource;

import java.io.InputStream;
import java.util.Set;

import net.jcip.annotations.NotThreadSafe;

/**
 * Represents a report that belongs to a program. This is basically a wrapper for a Crystal
 * ReportClientDocument object that unpacks the report configuration, the report file and the
 * database connection so that a client application can simply use this class.
 */
@NotThreadSafe
public class Report {
    
    /**
     * Both arguments are required, and the report configuration is loaded here rather than on
     * first use. A report whose name has no configuration entry can never be constructed, but no
     * Crystal document is opened until open() is called.
     */
    public Report(Program parent, String report) {
        if (parent == null || report == null) {
            throw new NullPointerException();
        }
        
        this.program=parent;
        this.name=report;
        // The name crosses into native code as ASCII bytes. A null result means the native lookup
        // found no configuration for that name.
        this.reportConfig = getReportConfig(program.getPIB(), StringEncoder.getASCIIEncoder().toA4wFormat(name));
        if (reportConfig == null) {
            throw new RuntimeException("Cannot load the report configuration for report " + report +
                    ". The report name may not exist in the xxRpt.ini file.");
        }
    }
    
    public String getReportName() {
        return name;
    }
    
    public String getReportFile() {
        return reportConfig.getReportFile();
    }
    
    public Set<ReportParameter> getParameters() {
        return reportConfig.getParameters();
    }

    public Set<String> getParameterNames() {
        return reportConfig.getParameterNames();
    }

    /**
     * Opens the report using the currently configured report file for the current report.
     * {@link #getReportFile()}
     */
    public void open() {
        open(reportConfig.getReportFile());
    }

    /**
     * Opens the report using the file name provided. The database tables of the report and its
     * subreports are pointed to the active company database and the CMPNAME parameter is
     * populated with the current company name. Other parameters can be set later using
     * setParameterValue or setParametersToDefaults.
     */
    public void open(String reportFile) {
        // A blank or whitespace-only name is rejected before the current document is touched, so
        // any report already open stays open.
        if (reportFile == null || reportFile.trim().isEmpty()) {
            throw new RuntimeException("No report file to open");
        }
        
        // Get the report physical file information.
        String reportFilePathName = getReportFilePathName(reportFile);
        OrgRecord org = new OrgRecord(new Organization(program.getSession().getSharedDataSet(), 
                program.getSession().getCompanyID()));
        
        try {
            // Any document from an earlier open() is released first, so open() can be called
            // repeatedly on the same Report.
            close();
            reportClientDoc = new ReportClientDocument();
            reportClientDoc.setReportAppServer("inproc:jrc");
            reportClientDoc.open(reportFilePathName, 
                    524288);
            // redirect the report to the expected data source within the database
            switchTables(reportClientDoc.getDatabaseController(), org);
            // assume that none of the subreports belong to a separate data source
            IStrings subreportNames = reportClientDoc.getSubreportController().getSubreportNames();
            for (int i = 0; i < subreportNames.size(); i++) {
                ISubreportClientDocument subreportClientDoc = reportClientDoc.getSubreportController().getSubreport(subreportNames.getString(i));
                switchTables(subreportClientDoc.getDatabaseController(), org);
            }
            // set the current company name
            setParameterValueIfPresent(CMPNAME, program.getCompany().getName());
        } catch (ReportSDKException ex) {
            // On failure the partly configured document is closed before the error propagates, so
            // the report is not left half redirected.
            close();
            throw new RuntimeException("while pointing the report to the database", ex);
        } catch (RuntimeException ex) {
            close();
            throw ex;
        }
    }

    /**
     * Closes the Crystal report.
     */
    public void close() {
        // Calling close() with nothing open does nothing. The field is cleared only after Crystal
        // closes the document successfully.
        try {
            if (reportClientDoc != null) {
                reportClientDoc.close();
                reportClientDoc = null;
            }
        } catch (ReportSDKException ex) {
            throw new RuntimeException("while closing the report", ex);
        }
    }
    
    /**
     * Checks if a client application is authorized for a given report.
     * @return false if the report name starts with X, true otherwise.
     */
    public static boolean isAuthorizedForReport(Program program, String report) {
        // Only the first character decides, and the check is case-sensitive: "XRPT" is refused and
        // "xrpt" is allowed. A null report name throws NullPointerException.
        return !report.startsWith("X");
    }

    /**
     * Exports the open report to the requested format.
     */
    public InputStream export(ReportExportFormat format) {
        try {
            // Requires an open report. Before open() or after close(), reportClientDoc is null.
            return reportClientDoc.getPrintOutputController().export(format.asCrystal());
        } catch (ReportSDKException ex) {
            throw new RuntimeException("while exporting the report", ex);
        }
    }
    
    /**
     * Given an open report, print to a target specified by type as interpreted by the renderer
     * (e.g. a file, printer or preview). NOTE: this method prints immediately; use it only if you
     * know what you are doing.
     * @return true if success
     */
    @Deprecated
    public boolean print(String printType, String printFolder) {
        // The print type is encoded as ASCII, and the folder with the default encoder.
        return printReport(program.getPIB(), StringEncoder.getASCIIEncoder().toA4wFormat(printType), 
                                             StringEncoder.getDefaultEncoder().toA4wFormat(printFolder));
    }

    /**
     * @return the report source of the open report, which can be used to preview the report.
     */
    public IReportSource getPreviewToken() {
        // Requires an open report, as with export().
        return reportClientDoc.getReportSource();
    }
    
    /**
     * Converts the encrypted Crystal database password to its open text equivalent.
     */
    static native String decryptPassword(byte[] encryptedOpText);

    /**
     * Sets the requested parameter to the given value in the main report and in all the
     * subreports that include it in their definition. If a parameter is not present in the
     * main report or any of its subreports, it is simply ignored. Private parameters such as
     * CMPNAME are never set by this method.
     * @param name Crystal report parameter name.
     * @param value value of the parameter.
     */
    public void setParameterValue(String name, String value) {
        // The private-name check ignores case, so "cmpname" is skipped as well.
        if (!isPrivateParameterName(name)) {
            setParameterValueIfPresent(name, value);
        }
    }

    /** 
     * Sets the value of a given report parameter through the native print engine. The name is
     * encoded as ASCII and the value using the program's encoder.
     * @param name Crystal report parameter name.
     * @param value value of the parameter.
     */
    @Deprecated
    public void setParam(String name, String value) {
        // This goes through the native print engine for the program's PIB, not through the
        // ReportClientDocument opened by open(). The value uses the program encoder rather than
        // ASCII.
        setReportParamValue(program.getPIB(), 
                            StringEncoder.getASCIIEncoder().toA4wFormat(name),
                            program.getEncoder().toA4wFormat(value));
    }
    
    /**
     * Sets all parameters in the report and its subreports to its default values, if any.
     */
    public void setParametersToDefaults() {
        // Requires an open report. Subreport parameters are addressed by subreport name through
        // the main report's parameter controller, and "" stands for the main report.
        try {
            // Get the report parameters.
            DataDefController main_datadef_controller = reportClientDoc.getDataDefController();
            ParameterFieldController parameter_field_controller = main_datadef_controller.getParameterFieldController();
            SubreportController subreport_controller = reportClientDoc.getSubreportController();
            IStrings subreport_names = subreport_controller.getSubreportNames();
            // main report
            setParametersToDefaults("", main_datadef_controller, parameter_field_controller);
            // subreports
            for (int i = 0; i < subreport_names.size(); i++) {
                String subreport_name = subreport_names.getString(i);
                DataDefController subreport_datadef_controller = subreport_controller.getSubreport(subreport_name).getDataDefController();
                setParametersToDefaults(subreport_name, subreport_datadef_controller, parameter_field_controller);
            }
        } catch (ReportSDKException ex) {
            throw new RuntimeException("while setting parameters to default values", ex);
        }
    }
    
    private static boolean isPrivateParameterName(String name) {
        return name.equalsIgnoreCase(CMPNAME);
    }
    
    /**
     * For each non-private parameter, the first stored default value is used if there is one.
     * Otherwise number fields get 0 and every other type gets an empty string.
     */
    private void setParametersToDefaults(String subreport_name, 
            DataDefController data_def_controller,
            ParameterFieldController parameter_field_controller) 
                throws ReportSDKException 
    {
        for (IParameterField f : data_def_controller.getDataDefinition().getParameterFields()) {
            String name = f.getName();
            if (!isPrivateParameterName(name)) {
                // get its default value
                Values values = f.getValues();
                if (values != null) {
                    // Only the first default is applied. Any further defaults in the list are
                    // ignored.
                    IValue value = values.getValue(0);
                    if (value != null) {
                        parameter_field_controller.setCurrentValue(subreport_name, name, value);
                        // Skips the type-based fallback below once a stored default has been
                        // applied.
                        continue;
                    }
                }
                // set the default based on the field type.
                FieldValueType fieldValueType = f.getType();
                if (fieldValueType == FieldValueType.numberField) {
                    // The fallback is an Integer for number fields and a String for all others.
                    parameter_field_controller.setCurrentValue(subreport_name, name, Integer.valueOf(0));
                } else {
                    parameter_field_controller.setCurrentValue(subreport_name, name, "");
                }
            }
        }
    }
    
    /**
     * Returns true if the main report or at least one subreport declares the parameter, matched
     * case-insensitively. The value is always passed as a String, whatever the parameter's type.
     */
    private boolean setParameterValueIfPresent(String name, String value) {
        boolean any = false;
        try {
            // Get the report parameters.
            DataDefController main_datadef_controller = reportClientDoc.getDataDefController();
            ParameterFieldController parameter_field_controller = main_datadef_controller.getParameterFieldController();
            SubreportController subreport_controller = reportClientDoc.getSubreportController();
            IStrings subreport_names = subreport_controller.getSubreportNames();
            // main report
            if (includesParameter(main_datadef_controller, name)) {
                parameter_field_controller.setCurrentValue("", name, value);
                any = true;
            }
            // subreports
            for (int i = 0; i < subreport_names.size(); i++) {
                String subreport_name = subreport_names.getString(i);
                DataDefController subreport_datadef_controller = subreport_controller.getSubreport(subreport_name).getDataDefController();
                if (includesParameter(subreport_datadef_controller, name)) {
                    parameter_field_controller.setCurrentValue(subreport_name, name, value);
                    any = true;
                }
            }
            return any;
        } catch (ReportSDKException ex) {
            // The message carries the value, so it holds whatever the caller passed, including the
            // company name.
            throw new RuntimeException("while setting parameter " + name + " to " + value, ex);
        }
    }
    
    /**
     * Sets the tables from this report to point to the active database in the active server.
     */
    private void switchTables(DatabaseController databaseController, OrgRecord org) 
            throws ReportSDKException 
    {      
            // Every table is rebound to the company database from org, with the same JDBC URI and
            // credentials for all tables.
            Tables tables = databaseController.getDatabase().getTables();
            for (int i=0; i<tables.size(); i++) {
                ITable table = tables.getTable(i);
                // The qualified name is reduced to the bare table name, so no owner or database
                // prefix saved in the report survives. The table is then resolved in whatever
                // database the new connection points to.
                table.setQualifiedName(table.getName());
                IConnectionInfo connectionInfo = table.getConnectionInfo();
                // A fresh property bag replaces the table's saved connection attributes rather
                // than amending them.
                PropertyBag propertyBag= new PropertyBag();
                propertyBag.put("Trusted_Connection", "b(false)");          
                propertyBag.put("Use JDBC", "b(true)");
                propertyBag.put("Database DLL", "crdb_jdbc.dll");
                propertyBag.put("URI", org.getURI());
                connectionInfo.setAttributes(propertyBag);
                connectionInfo.setUserName(org.username);
                connectionInfo.setPassword(org.password);
                connectionInfo.setKind(ConnectionInfoKind.SQL);
                table.setConnectionInfo(connectionInfo);
                databaseController.setTableLocation(table, tables.getTable(i));
            }
    }
    
    
    /**
     * The match ignores case and only looks at the given report's own definition, not its
     * subreports.
     */
    private static boolean includesParameter(DataDefController controller, String name)
            throws ReportSDKException 
    {
            for (IParameterField f : controller.getDataDefinition().getParameterFields()) {
                if (f.getName().equalsIgnoreCase(name)) {
                    return true;
                }
            }
        return false;
    }
    
    /**
     * Resolves the report file of the xxRPT record to a file path name.
     * @param reportFile the file path of the report. Currently it can be:
     *                      * a file name, which gets resolved in the report folders
     *                      * a file path name, in this case no resolving is needed
     *                      * a link of the form ReportName[file], where ReportName is the name
     *                        of this report, which gets resolved as if the contents were file
     * @return the file path name of the report
     */
    private String getReportFilePathName(String reportFile) {
        // Starts empty so that every input not accepted below ends in the "Invalid report file"
        // exception.
        String filePathName = "";
        if (reportFile != null && !reportFile.isEmpty()) {
            int indexOpenBracket = reportFile.indexOf('[');
            int indexCloseBracket = reportFile.indexOf(']');
            
            // If no brackets, reportFile is either a file name or path name. Either way, pass it
            // along as such.
            if (indexOpenBracket == -1 && indexCloseBracket == -1) {
                filePathName = reportFile;
            } else {
                // Is it a link for this report?
                if (indexOpenBracket != -1 && indexCloseBracket != -1
                        && indexOpenBracket < indexCloseBracket
                        && indexCloseBracket == reportFile.length() - 1
                        && this.name.equalsIgnoreCase(reportFile.substring(0, indexOpenBracket)))
                {
                    filePathName = reportFile.substring(indexOpenBracket + 1, indexCloseBracket);
                    if (filePathName.indexOf('[') != -1 || filePathName.indexOf(']') != -1) {
                        filePathName = "";  // nested brackets are not accepted
                    }
                }
            }
        }
        
        // Not a valid file name or link
        if (filePathName.isEmpty()) {
            throw new RuntimeException("Invalid report file: " + reportFile);
        }
        // A result containing ':', '\' or '/' is treated as a path and used unchanged, e.g.
        // "C:\r\a.rpt". A bare name such as "a.rpt" is searched in the report folders by the
        // native code.
        if (filePathName.indexOf(':') != -1 || filePathName.indexOf('\\') != -1 ||
                filePathName.indexOf('/') != -1)
        {
            return filePathName;
        }

        // Try to find the file in one of the report folders
        filePathName = findCrystalFile(program.getPIB(),
                     StringEncoder.getASCIIEncoder().toA4wFormat(name),
                     StringEncoder.getDefaultEncoder().toA4wFormat(filePathName));
        return filePathName;
    }

    /**
     * Gets the ReportConfig for the report with the given report name.
     *
     * @param pib PIB instance.
     * @param rptNameBuf name of the report.
     */
	private synchronized native static ReportConfig getReportConfig(int pib, byte[] rptNameBuf);

    /**
     * Attempts to find the full path name for the report file in one of the report folders.
     */
	private static native String findCrystalFile(int pib, byte[] rptNameBuf, byte[] rptFileBuf);
    
    /**
     * Sets a report parameter value in the native print engine.
     */
    private static native boolean setReportParamValue(int pib, byte[] param, byte[] value);
    
    /**
     * Prints the currently open report to a given printer type (e.g. file, printer, preview).
     */
    private static native boolean printReport(int pib, byte[] printType, byte[] printFolder);
    
    /**
     * Attempts to find the network address for a given database source name and its native
     * type. Returns null when not found.
     */
    private static native String findNetworkAddress(byte[] databaseName, int dbType);
   
    // utilities

    private static final class OrgRecord {
        private Organization.DatabaseType type;
        private String name;
        private String address;
        private String username;
        private String password;

        private static final int INDEX_SERVER=0; // contains the server name
        private static final int INDEX_DSN=1; 
        private static final int INDEX_SCHEMA=2; // contains the database name
        
        /**
         * Only Pervasive and SQLServer organizations are accepted. The password is decrypted
         * natively at construction and kept in this record.
         */
        private OrgRecord(Organization organization) {
            this.type = organization.getDatabaseType();
            this.username = organization.getUserName();
            this.password = decryptPassword(organization.getPassword());
            
            String dsn;
            // The spec is parsed before the type check, so a malformed spec fails here even for
            // unsupported database types.
            String databaseInfo[]=unPackDatabaseSpec(organization.getDatabase(), type, organization.getID());
            dsn = databaseInfo[INDEX_DSN];
            this.name = databaseInfo[INDEX_SCHEMA];

            if (type == Organization.DatabaseType.Pervasive) {
                assert(!dsn.isEmpty());
                this.address = findNetworkAddress(StringEncoder.getASCIIEncoder().toA4wFormat(dsn), type.getNativeOfEnum());
                // For Pervasive, a DSN with no known network address falls back to localhost.
                if (address == null) {
                    this.address="localhost";
                }
                // A port suffix is added only when the address does not already carry one after a
                // ':'.
                if (!address.contains(":")) {
                    address = address + getPortNumber(type);
                }
            } else if (type == Organization.DatabaseType.SQLServer) {
                assert(!dsn.isEmpty());
                this.address = findNetworkAddress(StringEncoder.getASCIIEncoder().toA4wFormat(dsn), type.getNativeOfEnum());
                if (address == null) {
                    // For SQL Server, a DSN with no known network address is used as the address
                    // itself.
                    this.address = dsn;
                }
                else {
                    String serverName;
                    String port="";
                    // The split is at the last ':' and the port keeps its colon. For example,
                    // "(local):1433" becomes "localhost:1433", and "(LOCAL)" matches as well.
                    int index=address.lastIndexOf(':');
                    
                    if (index != -1) {
                        serverName=address.substring(0, index);
                        port=address.substring(index, address.length());
                    } else {
                        serverName = address;
                    }

                    if (ASCIIComparer.equalsIgnoreCase(serverName, "(local)")) {
                        address="localhost" + port;
                    }
                }
                // An address holding a port (':') or an instance ('\') gets no suffix.
                if (!address.contains(":") && !address.contains("\\")) {
                    address = address + getPortNumber(type);
                }
            } else {
                throw new RuntimeException("Reporting is NOT supported on " + type.toString() + " databases");
            }
        }
        
        private String getURI() {
            String result;
            if (type == Organization.DatabaseType.Pervasive) {
                result = "!com.pervasive.jdbc.v2.Driver!jdbc:pervasive://" + address + "/" + name;
            } else if (type == Organization.DatabaseType.SQLServer) {
                result = "!com.microsoft.sqlserver.jdbc.SQLServerDriver!jdbc:sqlserver://" + address + "!DatabaseName=" + name;
            } else {
                result = null;
            }
            return result;
        }
        
        private static String getPortNumber(Organization.DatabaseType dbType) {
            return "";
        }
        
        /**
         * Extracts the server, data source name and database name from a database string.
         *
         * SQL Server database string has the following format:
         *      servername.instancename.databasename;...        anything after ';' is ignored
         *      e.g. "SERVER.INSTANCE.DATABASE"
         *
         * Pervasive database string has the following format: servername.databasename
         *      e.g. "SERVER.DATABASE"
         * or a path, in which case the organization id is used as the database name.
         *
         * @param databaseSpec database that we want to parse.
         * @param dbType type of database.
         * @param orgId id of the organization.
         *
         * @return a String[] with the server name in the first element, the data source
         *         name in the 2nd element and the database name in the 3rd element.
         */
        private static String[] unPackDatabaseSpec(String databaseSpec,
                Organization.DatabaseType dbType, String orgId)
        {
            int         index;
            String      server;
            String      db_name, dsn;
            String      temp=databaseSpec.trim();     // Just in case.
            
            if (dbType == Organization.DatabaseType.Pervasive) {
                // Any '\' or '/' makes the spec a path. With orgId "123", dsn becomes "123" and
                // the database name "D123". An empty orgId throws StringIndexOutOfBoundsException.
                if (temp.contains("\\") || temp.contains("/")) {
                    server = "";
                    // a database name that starts with a digit gets a leading D
                    dsn = orgId;
                    if (Character.isDigit(dsn.charAt(0))) {
                        db_name = "D" + dsn;
                    } else {
                        db_name = dsn;
                    }
                } else {
                    // The split is at the last dot, so "A.B.C" gives server "A.B" and database
                    // "C". A leading or trailing dot is rejected.
                    index=temp.lastIndexOf('.');
                    if (index <= 0 || index + 1 >= temp.length()) {
                        throw new RuntimeException("Incorrect format for the database");
                    }
                    server=temp.substring(0, index).trim();
                    dsn=temp.substring(index + 1, temp.length()).trim();
                    db_name=dsn;
                }
            } else {    // sqlserver
                // Do we have trailing ';' parts?
                index=temp.indexOf(';');
                
                // Only the text before the first ';' is parsed.
                if (index != -1) {
                    temp=temp.substring(0, index).trim();
                }

                // Locate the last '.'
                index=temp.lastIndexOf('.');
                // For "SRV.INST.DB" the database is "DB" and the remainder "SRV.INST" is split
                // again below.
                if (index <= 0 || index + 1 >= temp.length()) {
                    throw new RuntimeException("Incorrect format for the database");
                }
                db_name=temp.substring(index + 1, temp.length()).trim();  // We have the database name
                temp=temp.substring(0, index).trim();   

                // Locate the 2nd '.'
                index=temp.lastIndexOf('.');
                // A second dot is required, so a remainder without one, as in "SRV.DB", is
                // rejected here.
                if (index == -1 || temp.length() <= 1) {
                    throw new RuntimeException("Incorrect format for the database");
                }               
                dsn=temp.substring(index + 1, temp.length()).trim();
                
                // The return value is based on the following: 
                //  servername.databasename  or 
                //  servername.instancename.databasename
                if (index == 0) {
                    server="";
                } else {
                    server=temp.substring(0, index).trim();
                }
                
                // Does the database string have the instance name?
                if (dsn.isEmpty()) {
                    if(dbType == Organization.DatabaseType.SQLServer) {
                        // sqlserver uses the back slash to separate the server name and the instance name
                        dsn = server.replaceAll("\\\\", "_");
                    }
                    dsn = dsn.concat("32");
                }
            }
            
            String []result=new String[3];
            result[INDEX_SERVER]=server;
            result[INDEX_DSN]=dsn;
            result[INDEX_SCHEMA]=db_name;
            
            return result;
        }        
    }

    private final Program program;
    private final String name;
    private final ReportConfig reportConfig;
    private ReportClientDocument reportClientDoc;
    private final static String CMPNAME="CMPNAME";
}
