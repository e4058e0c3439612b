-- The sample site of the ERP host stand-in (see DESIGN.md): one H2 database seeded at first use.
-- Site tables are in the PUBLIC schema; each organisation's own tables (views, calendar, ...) in
-- the schema named by its ID.

-- Organisations: ORGTYPE 0 system, 1 company; DRIVERID 2 is SQL Server.
CREATE TABLE ORGS(ORGID VARCHAR(6) PRIMARY KEY, NAME VARCHAR(60), ORGTYPE INT, SYSORG VARCHAR(6),
  DRIVERID INT, DBNAME VARCHAR(60), SECLEVEL INT, SIGNONID VARCHAR(8), SIGNONPW VARCHAR(128),
  SECENABLED BOOLEAN, STATUS INT, CHARSET VARCHAR(20));
INSERT INTO ORGS VALUES
  ('SAMLTD', 'Sample Company Limited', 1, 'SAMSYS', 2, 'SAMLTD', 0, 'sa', 'Sam-Pass1', TRUE, 0, 'windows-1252'),
  ('SAMSYS', 'Sample System Database', 0, 'SAMSYS', 2, 'SAMSYS', 0, 'sa', 'Sam-Pass1', TRUE, 0, 'windows-1252');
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

-- Property bags: each property of a user in a company, under its bag's key (application ID and
-- version, object ID, menu ID: the first 13 bytes of a PROPKEY) and its name; values up to 10207 bytes.
CREATE TABLE PROPS(USERID VARCHAR(8), ORGID VARCHAR(6), BAGKEY VARBINARY(13), NAME VARCHAR(20),
  VAL VARBINARY(10207), PRIMARY KEY(USERID, ORGID, BAGKEY, NAME));

-- Applications activated in the company, in the order of their sequence; an application activated
-- more than once has its main selector equal to its ID.
CREATE TABLE SAMLTD.CSAPP(SELECTOR VARCHAR(2), SEQUENCE VARCHAR(2), PGMID VARCHAR(2), PGMVER VARCHAR(3),
  DATALEVEL SMALLINT, PRIMARY KEY(SELECTOR));
INSERT INTO SAMLTD.CSAPP VALUES ('CS', '00', 'CS', '65A', 3), ('GL', '01', 'GL', '65A', 5),
  ('AR', '02', 'AR', '65A', 4), ('A1', '03', 'AR', '65A', 4);

-- == Direct SQL (issue 8) ==

-- == Reports (issue 9) ==

