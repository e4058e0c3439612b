-- The sample site of the ERP host stand-in (see DESIGN.md): one H2 database seeded at first use.
-- Site tables are in the PUBLIC schema; each organisation's own tables (views, calendar, ...) in
-- the schema named by its ID.

-- Organisations: ORGTYPE 0 system, 1 company; DRIVERID 2 is SQL Server; DBNAME server.datasource.database;
-- SIGNONPW encrypted (HostReport.decryptPassword: 'Sam-Pass1').
CREATE TABLE ORGS(ORGID VARCHAR(6) PRIMARY KEY, NAME VARCHAR(60), ORGTYPE INT, SYSORG VARCHAR(6),
  DRIVERID INT, DBNAME VARCHAR(60), SECLEVEL INT, SIGNONID VARCHAR(8), SIGNONPW VARCHAR(128),
  SECENABLED BOOLEAN, STATUS INT, CHARSET VARCHAR(20));
INSERT INTO ORGS VALUES
  ('SAMLTD', 'Sample Company Limited', 1, 'SAMSYS', 2, 'SAMSRV.SAMDSN.SAMLTD', 0, 'sa', '12553A6C6436324766', TRUE, 0, 'windows-1252'),
  ('SAMSYS', 'Sample System Database', 0, 'SAMSYS', 2, 'SAMSRV.SAMDSN.SAMSYS', 0, 'sa', '12553A6C6436324766', TRUE, 0, 'windows-1252');
CREATE SCHEMA SAMLTD;
CREATE SCHEMA SAMSYS;

-- Users; ADMIN has every right, CLERK only those listed.
CREATE TABLE USERS(USERID VARCHAR(8) PRIMARY KEY, PASSWORD VARCHAR(64), NAME VARCHAR(60));
INSERT INTO USERS VALUES ('ADMIN', 'ADMIN', 'Administrator'), ('CLERK', 'CLERK1', 'Receivables Clerk');

-- Rights: a user may use a resource (security resource or program object ID) of an organisation;
-- '*' stands for every resource.
CREATE TABLE RIGHTS(USERID VARCHAR(8), ORGID VARCHAR(6), RESOURCE VARCHAR(10));
INSERT INTO RIGHTS VALUES ('ADMIN', 'SAMLTD', '*'), ('ADMIN', 'SAMSYS', '*'),
  ('CLERK', 'SAMLTD', 'ARINQUIRY'), ('CLERK', 'SAMLTD', 'AR1300'), ('CLERK', 'SAMLTD', 'AR0024');

-- Resource strings of the programs.
CREATE TABLE RSCTEXT(PGMID VARCHAR(2), STRID INT, TEXT VARCHAR(250), PRIMARY KEY(PGMID, STRID));
INSERT INTO RSCTEXT VALUES ('CS', 20007, '(###) ###-####'), ('CS', 20008, 'Fiscal Calendar'),
  ('AR', 1300, 'Customers');

-- == Views: catalogue and sample views (issues 4, 5) ==

-- == Company profile, fiscal calendar, currencies (issue 6) ==

-- == Links, security, property bags, active applications (issue 7) ==

-- == Direct SQL (issue 8) ==

-- == Reports (issue 9) ==

-- Network addresses of the database data sources (DSN, driver), found by reports.
CREATE TABLE DATASOURCES(DSN VARCHAR(32), DRIVERID INT, ADDRESS VARCHAR(80), PRIMARY KEY(DSN, DRIVERID));
INSERT INTO DATASOURCES VALUES ('SAMDSN', 2, '(local):1433');

