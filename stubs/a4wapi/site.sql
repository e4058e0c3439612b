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
  ('SAMSYS', 'Sample System Database', 0, 'SAMSYS', 2, 'SAMSRV.SAMDSN.SAMSYS', 0, 'sa', '12553A6C6436324766', TRUE, 0, 'windows-1252'),
  ('SAMTST', 'Sample Test Company', 1, 'SAMSYS', 2, 'SAMSRV.SAMDSN.SAMTST', 0, 'sa', '12553A6C6436324766', TRUE, 0, 'windows-1252');
CREATE SCHEMA SAMLTD;
CREATE SCHEMA SAMSYS;
CREATE SCHEMA SAMTST;

-- Users; ADMIN has every right, CLERK only those listed.
CREATE TABLE USERS(USERID VARCHAR(8) PRIMARY KEY, PASSWORD VARCHAR(64), NAME VARCHAR(60));
INSERT INTO USERS VALUES ('ADMIN', 'ADMIN', 'Administrator'), ('CLERK', 'CLERK1', 'Receivables Clerk');

-- Rights: a user may use a resource (security resource or program object ID) of an organisation;
-- '*' stands for every resource.
CREATE TABLE RIGHTS(USERID VARCHAR(8), ORGID VARCHAR(6), RESOURCE VARCHAR(10));
INSERT INTO RIGHTS VALUES ('ADMIN', 'SAMLTD', '*'), ('ADMIN', 'SAMSYS', '*'), ('ADMIN', 'SAMTST', '*'),
  ('CLERK', 'SAMLTD', 'ARINQUIRY'), ('CLERK', 'SAMLTD', 'AR1300'), ('CLERK', 'SAMLTD', 'AR0024');

-- Resource strings of the programs.
CREATE TABLE RSCTEXT(PGMID VARCHAR(2), STRID INT, TEXT VARCHAR(250), PRIMARY KEY(PGMID, STRID));
INSERT INTO RSCTEXT VALUES ('CS', 20007, '(###) ###-####'), ('CS', 20008, 'Fiscal Calendar'),
  ('AR', 1300, 'Customers');

-- == Views: catalogue and sample views ==

-- The view catalogue (PUBLIC): each view's table, found in the schema of the organisation that the
-- view is opened in; its fields by index (TYPE 1 char, 2 byte, 3 date, 4 time, 5 real, 6 decimal,
-- 7 int, 8 long, 9 bool; ATTRIBUTES 2 enabled, 4 editable, 16 calculated, 128 required; MASK a
-- presentation mask); presentation lists; keys with their fields (key 0 is the primary key); the
-- views each view is composed with; PROTOCOL a sum of View.Protocol values. Columns of a view's
-- table are named as its fields.
CREATE TABLE VIEWS(VIEWID VARCHAR(6) PRIMARY KEY, DESCRIPTION VARCHAR(60), TABLENAME VARCHAR(8),
  TEMPLATEDATE DATE, TEMPLATEVERSION VARCHAR(3), PROTOCOL INT);
CREATE TABLE VIEWFIELDS(VIEWID VARCHAR(6), FIELDINDEX INT, FIELDID INT, NAME VARCHAR(12), TYPE INT,
  SIZE INT, DECIMALS INT, DESCRIPTION VARCHAR(60), ATTRIBUTES INT, MASK VARCHAR(60),
  PRIMARY KEY(VIEWID, FIELDINDEX));
CREATE TABLE VIEWLISTS(VIEWID VARCHAR(6), FIELDID INT, SEQ INT, VAL VARCHAR(10), TEXT VARCHAR(60),
  PRIMARY KEY(VIEWID, FIELDID, SEQ));
CREATE TABLE VIEWKEYS(VIEWID VARCHAR(6), KEYID INT, NAME VARCHAR(60), ISUNIQUE BOOLEAN,
  PRIMARY KEY(VIEWID, KEYID));
CREATE TABLE VIEWKEYFIELDS(VIEWID VARCHAR(6), KEYID INT, SEQ INT, FIELDID INT,
  PRIMARY KEY(VIEWID, KEYID, SEQ));
CREATE TABLE VIEWCOMPS(VIEWID VARCHAR(6), SEQ INT, COMPID VARCHAR(6), PRIMARY KEY(VIEWID, SEQ));

-- AR0024 Customers: a flat view; key 0 the customer number, key 1 the group code (not unique).
INSERT INTO VIEWS VALUES ('AR0024', 'Customers', 'ARCUS', DATE '2019-03-15', '65A', 0);
INSERT INTO VIEWFIELDS VALUES
  ('AR0024', 0, 1, 'IDCUST', 1, 12, 0, 'Customer Number', 134, NULL),
  ('AR0024', 1, 2, 'NAMECUST', 1, 60, 0, 'Customer Name', 6, NULL),
  ('AR0024', 2, 3, 'IDGRP', 1, 6, 0, 'Group Code', 6, NULL),
  ('AR0024', 3, 4, 'SWACTV', 7, 2, 0, 'Status', 6, NULL),
  ('AR0024', 4, 5, 'DATESTART', 3, 5, 0, 'Start Date', 6, NULL),
  ('AR0024', 5, 6, 'TIMECALL', 4, 5, 0, 'Time to Call', 6, NULL),
  ('AR0024', 6, 7, 'AMTCRLIMT', 6, 10, 3, 'Credit Limit', 6, NULL),
  ('AR0024', 7, 8, 'CNTOPENINV', 8, 4, 0, 'Number of Open Documents', 18, NULL),
  ('AR0024', 8, 9, 'PCTDISC', 5, 8, 0, 'Discount Percentage', 6, NULL),
  ('AR0024', 9, 10, 'SWHOLD', 9, 2, 0, 'Account on Hold', 6, NULL),
  ('AR0024', 10, 20, 'TEXTPHON1', 1, 30, 0, 'Telephone', 6, '(###) ###-####');
INSERT INTO VIEWLISTS VALUES ('AR0024', 4, 1, '0', 'Inactive'), ('AR0024', 4, 2, '1', 'Active');
INSERT INTO VIEWKEYS VALUES ('AR0024', 0, 'Customer Number', TRUE), ('AR0024', 1, 'Group Code', FALSE);
INSERT INTO VIEWKEYFIELDS VALUES ('AR0024', 0, 1, 1), ('AR0024', 1, 1, 3);
CREATE TABLE SAMLTD.ARCUS(IDCUST VARCHAR(12) PRIMARY KEY, NAMECUST VARCHAR(60), IDGRP VARCHAR(6),
  SWACTV SMALLINT, DATESTART DATE, TIMECALL TIME(2), AMTCRLIMT DECIMAL(19, 3), CNTOPENINV INT,
  PCTDISC DOUBLE, SWHOLD SMALLINT, TEXTPHON1 VARCHAR(30));
INSERT INTO SAMLTD.ARCUS VALUES
  ('1100', 'Bargain Mart - San Diego', 'RTL', 1, DATE '2019-04-01', TIME '09:30:00', 25000, 3, 2.5, 0, '6195550147'),
  ('1105', 'Bargain Mart - Seattle', 'RTL', 1, DATE '2020-06-15', TIME '14:00:00', 15000, 1, 2.5, 0, '2065550112'),
  ('1200', 'Mr. Ronald Black', 'WHL', 0, DATE '2018-11-20', NULL, 5000.5, 0, 0, 1, '4155550190'),
  ('1210', 'Cantrell Industries', 'WHL', 1, DATE '2021-02-01', TIME '16:45:30.25', 40000, 7, 1.25, 0, ''),
  ('1300', 'Ace Hardware Outlet', 'RTL', 1, NULL, NULL, 0, 0, 0, 0, '3125550175'),
  ('1400', 'Jones Export Ltd.', 'INT', 1, DATE '2022-09-30', TIME '08:15:00', 60000, 2, 0, 0, '');

-- AR0001 A/R Options: one record, read by Program.paramGet.
INSERT INTO VIEWS VALUES ('AR0001', 'A/R Options', 'AROPT', DATE '2019-03-15', '65A', 0);
INSERT INTO VIEWFIELDS VALUES
  ('AR0001', 0, 1, 'OPTKEY', 1, 2, 0, 'Options Key', 2, NULL),
  ('AR0001', 1, 2, 'TEXTCONTAC', 1, 60, 0, 'Contact Name', 6, NULL),
  ('AR0001', 2, 3, 'SWCHKLIMIT', 9, 2, 0, 'Check Credit Limits', 6, NULL),
  ('AR0001', 3, 4, 'CNTAGEDAYS', 7, 2, 0, 'First Aging Period', 6, NULL),
  ('AR0001', 4, 5, 'AMTMINCHG', 6, 10, 3, 'Minimum Finance Charge', 6, NULL),
  ('AR0001', 5, 6, 'DATELSTAGE', 3, 5, 0, 'Last Aging Date', 6, NULL),
  ('AR0001', 6, 7, 'CNTNEXTINV', 8, 4, 0, 'Next Invoice Number', 6, NULL);
INSERT INTO VIEWKEYS VALUES ('AR0001', 0, 'Options Key', TRUE);
INSERT INTO VIEWKEYFIELDS VALUES ('AR0001', 0, 1, 1);
CREATE TABLE SAMLTD.AROPT(OPTKEY VARCHAR(2) PRIMARY KEY, TEXTCONTAC VARCHAR(60), SWCHKLIMIT SMALLINT,
  CNTAGEDAYS SMALLINT, AMTMINCHG DECIMAL(19, 3), DATELSTAGE DATE, CNTNEXTINV INT);
INSERT INTO SAMLTD.AROPT VALUES ('01', 'Jane Clarke', 1, 30, 2.5, DATE '2024-03-31', 1042);

-- AS0001 Users: a system view (Program opens it on the system link).
INSERT INTO VIEWS VALUES ('AS0001', 'Users', 'ASUSERS', DATE '2019-03-15', '65A', 0);
INSERT INTO VIEWFIELDS VALUES ('AS0001', 0, 1, 'USERID', 1, 8, 0, 'User ID', 134, NULL),
  ('AS0001', 1, 2, 'USERNAME', 1, 60, 0, 'User Name', 6, NULL);
INSERT INTO VIEWKEYS VALUES ('AS0001', 0, 'User ID', TRUE);
INSERT INTO VIEWKEYFIELDS VALUES ('AS0001', 0, 1, 1);
CREATE TABLE SAMSYS.ASUSERS(USERID VARCHAR(8) PRIMARY KEY, USERNAME VARCHAR(60));
INSERT INTO SAMSYS.ASUSERS VALUES ('ADMIN', 'Administrator'), ('CLERK', 'Receivables Clerk');

-- OE0520 Orders and OE0500 Order Lines: a header/detail pair (PROTOCOL 32 header, 48 detail), each
-- composed with the other; a line's key starts with its order's key. Orders post: an order posted
-- gets the total of its lines. Lines are revisioned (+ 256 ordered revisions): their changes wait
-- in a revision until it is posted or cancelled.
INSERT INTO VIEWS VALUES ('OE0520', 'Orders', 'OEORDH', DATE '2021-05-10', '65A', 32),
  ('OE0500', 'Order Lines', 'OEORDD', DATE '2021-05-10', '65A', 304);
INSERT INTO VIEWFIELDS VALUES
  ('OE0520', 0, 1, 'ORDNUMBER', 1, 10, 0, 'Order Number', 134, NULL),
  ('OE0520', 1, 2, 'CUSTOMER', 1, 12, 0, 'Customer Number', 6, NULL),
  ('OE0520', 2, 3, 'ORDTOTAL', 6, 10, 3, 'Order Total', 18, NULL),
  ('OE0520', 3, 4, 'POSTED', 9, 2, 0, 'Posted', 18, NULL),
  ('OE0500', 0, 1, 'ORDNUMBER', 1, 10, 0, 'Order Number', 134, NULL),
  ('OE0500', 1, 2, 'LINENUM', 8, 4, 0, 'Line Number', 134, NULL),
  ('OE0500', 2, 3, 'ITEM', 1, 16, 0, 'Item Number', 6, NULL),
  ('OE0500', 3, 4, 'QTY', 8, 4, 0, 'Quantity', 6, NULL),
  ('OE0500', 4, 5, 'PRICE', 6, 10, 3, 'Unit Price', 6, NULL);
INSERT INTO VIEWKEYS VALUES ('OE0520', 0, 'Order Number', TRUE), ('OE0500', 0, 'Order Line', TRUE);
INSERT INTO VIEWKEYFIELDS VALUES ('OE0520', 0, 1, 1), ('OE0500', 0, 1, 1), ('OE0500', 0, 2, 2);
INSERT INTO VIEWCOMPS VALUES ('OE0520', 1, 'OE0500'), ('OE0500', 1, 'OE0520');
CREATE TABLE SAMLTD.OEORDH(ORDNUMBER VARCHAR(10) PRIMARY KEY, CUSTOMER VARCHAR(12), ORDTOTAL DECIMAL(19, 3),
  POSTED SMALLINT);
INSERT INTO SAMLTD.OEORDH VALUES ('ORD0001', '1100', 0, 0), ('ORD0002', '1210', 0, 0), ('ORD0003', '1400', 0, 0);
CREATE TABLE SAMLTD.OEORDD(ORDNUMBER VARCHAR(10), LINENUM INT, ITEM VARCHAR(16), QTY INT, PRICE DECIMAL(19, 3),
  PRIMARY KEY(ORDNUMBER, LINENUM));
INSERT INTO SAMLTD.OEORDD VALUES ('ORD0001', 1, 'A1-103/0', 2, 10.5), ('ORD0001', 2, 'A1-105/0', 1, 24),
  ('ORD0001', 3, 'A1-310/0', 12, 1.25), ('ORD0002', 1, 'A1-450/0', 5, 99.99), ('ORD0002', 2, 'A1-103/0', 1, 10.5),
  ('ORD0003', 1, 'A1-105/0', 3, 24);

-- AR0030 Credit Limit Update: a process view (no table, an older template without ETags): its
-- process changes the credit limits of the customers from IDCUSTFROM to IDCUSTTO by PCTCHANGE percent.
INSERT INTO VIEWS VALUES ('AR0030', 'Credit Limit Update', NULL, DATE '2012-08-01', '56A', 0);
INSERT INTO VIEWFIELDS VALUES
  ('AR0030', 0, 1, 'IDCUSTFROM', 1, 12, 0, 'From Customer Number', 6, NULL),
  ('AR0030', 1, 2, 'IDCUSTTO', 1, 12, 0, 'To Customer Number', 6, NULL),
  ('AR0030', 2, 3, 'PCTCHANGE', 6, 6, 2, 'Change Percentage', 6, NULL);

-- OE0190 Ship-Via Codes: in the catalogue, its table not created (View.createTables creates it).
INSERT INTO VIEWS VALUES ('OE0190', 'Ship-Via Codes', 'OESHIPV', DATE '2021-05-10', '65A', 0);
INSERT INTO VIEWFIELDS VALUES ('OE0190', 0, 1, 'CODE', 1, 6, 0, 'Ship-Via Code', 134, NULL),
  ('OE0190', 1, 2, 'NAME', 1, 60, 0, 'Name', 6, NULL), ('OE0190', 2, 3, 'MODE', 1, 2, 0, 'Shipping Mode', 6, NULL);
INSERT INTO VIEWLISTS VALUES ('OE0190', 3, 1, 'A', 'Air'), ('OE0190', 3, 2, 'G', 'Ground');
INSERT INTO VIEWKEYS VALUES ('OE0190', 0, 'Ship-Via Code', TRUE);
INSERT INTO VIEWKEYFIELDS VALUES ('OE0190', 0, 1, 1);

-- == Company profile, fiscal calendar, currencies ==

-- Company profile: its columns in the order of the record that Company reads. HND* 0 ignore,
-- 1 warning, 2 error; QTR4PERD the quarter with four periods in a 13-period year.
CREATE TABLE SAMLTD.CSCOM(NAME VARCHAR(60), ADDRESS1 VARCHAR(60), ADDRESS2 VARCHAR(60), ADDRESS3 VARCHAR(60),
  ADDRESS4 VARCHAR(60), CITY VARCHAR(30), STATE VARCHAR(30), POSTCODE VARCHAR(20), COUNTRY VARCHAR(30),
  LOCTYPE VARCHAR(6), LOCCODE VARCHAR(30), PHONEFMT BOOLEAN, PHONE VARCHAR(30), FAX VARCHAR(30), CONTACT VARCHAR(60),
  CNTRYCODE VARCHAR(6), BRANCH VARCHAR(6), PERIODS INT, QTR4PERD INT, HOMECUR CHAR(3), MULTICUR BOOLEAN,
  RATETYPE CHAR(2), WARNDAYS INT, EURO BOOLEAN, RPTCUR CHAR(3), HNDLOCKFSC INT, HNDINACTGL INT, HNDNEXTGL INT,
  GAINLOSS INT);
INSERT INTO SAMLTD.CSCOM VALUES ('Sample Company Limited', '1200 rue Sainte-Catherine', 'Bureau 400', '', '',
  'Montréal', 'Québec', 'H3B 1K9', 'Canada', 'HQ', 'MTL', TRUE, '5145550100', '5145550199', 'Hélène Tremblay',
  'CA', 'MTL01', 13, 2, 'CAD', TRUE, 'SP', 30, FALSE, 'USD', 2, 1, 0, 1);

-- Fiscal calendar: years (CSFSC) and their periods (CSFSCP): a closed 12-period year, a 12-period
-- year open from period 7, and a 13-period year of four-week periods.
CREATE TABLE SAMLTD.CSFSC(FSCYEAR CHAR(4) PRIMARY KEY, PERIODS INT, QTR4PERD INT, ACTIVE BOOLEAN);
INSERT INTO SAMLTD.CSFSC VALUES ('2023', 12, 0, FALSE), ('2024', 12, 0, TRUE), ('2025', 13, 2, TRUE);
CREATE TABLE SAMLTD.CSFSCP(FSCYEAR CHAR(4), PERIOD INT, BGNDATE DATE, ENDDATE DATE, OPEN BOOLEAN,
  PRIMARY KEY(FSCYEAR, PERIOD));
INSERT INTO SAMLTD.CSFSCP SELECT '2023', X, DATEADD(MONTH, X - 1, DATE '2023-01-01'),
  DATEADD(DAY, -1, DATEADD(MONTH, X, DATE '2023-01-01')), FALSE FROM SYSTEM_RANGE(1, 12);
INSERT INTO SAMLTD.CSFSCP SELECT '2024', X, DATEADD(MONTH, X - 1, DATE '2024-01-01'),
  DATEADD(DAY, -1, DATEADD(MONTH, X, DATE '2024-01-01')), X > 6 FROM SYSTEM_RANGE(1, 12);
INSERT INTO SAMLTD.CSFSCP SELECT '2025', X, DATEADD(DAY, 28 * (X - 1), DATE '2025-01-01'),
  CASE X WHEN 13 THEN DATE '2025-12-31' ELSE DATEADD(DAY, 28 * X - 1, DATE '2025-01-01') END, TRUE
  FROM SYSTEM_RANGE(1, 13);
-- SAMTST, a company newly set up, has a calendar of one year.
CREATE TABLE SAMTST.CSFSC(FSCYEAR CHAR(4) PRIMARY KEY, PERIODS INT, QTR4PERD INT, ACTIVE BOOLEAN);
INSERT INTO SAMTST.CSFSC VALUES ('2026', 12, 0, TRUE);

-- Currencies, kept in the system database for its companies. SYMBOLPOS 1 before with space, 2 before,
-- 3 after with space, 4 after; NEGDISP 1 trailing minus, 2 leading minus, 3 brackets. A euro block
-- member has its master, the date it joined and its fixed rate (member units to one master unit).
CREATE TABLE SAMSYS.CSCCD(CURID CHAR(3) PRIMARY KEY, CURNAME VARCHAR(60), SYMBOL VARCHAR(4), DECIMALS INT,
  SYMBOLPOS INT, THOUSSEP CHAR(1), DECSEP CHAR(1), NEGDISP INT, EUROBLOCK CHAR(3), EURODATE DATE,
  EURORATE DECIMAL(15, 7));
INSERT INTO SAMSYS.CSCCD VALUES ('CAD', 'Canadian Dollar', '$', 2, 2, ',', '.', 2, NULL, NULL, NULL),
  ('USD', 'US Dollar', 'US$', 2, 2, ',', '.', 3, NULL, NULL, NULL),
  ('EUR', 'Euro', '€', 2, 3, '.', ',', 1, NULL, NULL, NULL),
  ('DEM', 'Deutsche Mark', 'DM', 2, 3, '.', ',', 1, 'EUR', DATE '1999-01-01', 1.95583),
  ('FRF', 'Franc français', 'F', 2, 3, '.', ',', 1, 'EUR', DATE '1999-01-01', 6.55957),
  ('GRD', 'Greek Drachma', 'Dr', 0, 1, '.', ',', 2, 'EUR', DATE '2001-01-01', 340.75);

-- Rate tables of a home currency and rate type (CSCRH): DATEMATCH 1 exact, 2 nearest later,
-- 3 nearest earlier; RATEOPER 1 multiply, 2 divide. Their dated rates with spread (CSCRD).
CREATE TABLE SAMSYS.CSCRH(HOMECUR CHAR(3), RATETYPE CHAR(2), DESCRIPTN VARCHAR(60), DATEMATCH INT, RATEOPER INT,
  RATESOURCE VARCHAR(60), PRIMARY KEY(HOMECUR, RATETYPE));
INSERT INTO SAMSYS.CSCRH VALUES ('CAD', 'SP', 'Spot rates', 3, 1, 'Banque du Canada, taux de clôture'),
  ('CAD', 'AV', 'Monthly average rates', 1, 1, 'Bank of Canada, monthly averages'),
  ('USD', 'SP', 'Spot rates', 2, 2, 'Federal Reserve H.10');
CREATE TABLE SAMSYS.CSCRD(HOMECUR CHAR(3), RATETYPE CHAR(2), SOURCECUR CHAR(3), RATEDATE DATE, RATE DECIMAL(15, 7),
  SPREAD DECIMAL(15, 7), PRIMARY KEY(HOMECUR, RATETYPE, SOURCECUR, RATEDATE));
INSERT INTO SAMSYS.CSCRD VALUES ('CAD', 'SP', 'USD', DATE '2024-01-02', 1.3316, 0.005),
  ('CAD', 'SP', 'USD', DATE '2024-02-01', 1.345, 0.005), ('CAD', 'SP', 'EUR', DATE '2024-01-02', 1.462, 0.01),
  ('CAD', 'AV', 'USD', DATE '2024-01-31', 1.342, 0), ('USD', 'SP', 'CAD', DATE '2024-01-15', 1.339, 0.004);

-- == Links, security, property bags, active applications ==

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

-- == Direct SQL ==

-- == Reports ==

-- Network addresses of the database data sources (DSN, driver), found by reports.
CREATE TABLE DATASOURCES(DSN VARCHAR(32), DRIVERID INT, ADDRESS VARCHAR(80), PRIMARY KEY(DSN, DRIVERID));
INSERT INTO DATASOURCES VALUES ('SAMDSN', 2, '(local):1433');

