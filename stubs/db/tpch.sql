-- Stand-in for the DB2 database tpch (a TPC-H database and the work tables next to it), which
-- can't be had here: the tables and columns the code reads, with small generated contents.
-- The stand-in driver (stubs/java/stubs/jdbc/StandInDriver.java) runs this script once, when it
-- creates the H2 file tpch. Seeded, so every new file gets the same rows.
CALL RAND(20070905);

-- RG.LINEITEM: read by distributions.histogram.AbstractHistogramImpl (L_EXTENDEDPRICE) and
-- sampling.concise.ConciseSample (L_PARTKEY). 2000 lines of 500 orders; part keys and quantities
-- are skewed (a few parts are ordered often, mostly in small quantities) and the price follows
-- TPC-H's P_RETAILPRICE rule, so values repeat as in the real table.
CREATE SCHEMA RG;
CREATE TABLE RG.LINEITEM (
	L_ORDERKEY INTEGER NOT NULL,
	L_PARTKEY INTEGER NOT NULL,
	L_SUPPKEY INTEGER NOT NULL,
	L_LINENUMBER INTEGER NOT NULL,
	L_QUANTITY DECIMAL(15,2) NOT NULL,
	L_EXTENDEDPRICE DECIMAL(15,2) NOT NULL,
	L_DISCOUNT DECIMAL(15,2) NOT NULL,
	L_TAX DECIMAL(15,2) NOT NULL,
	PRIMARY KEY (L_ORDERKEY, L_LINENUMBER)
);
INSERT INTO RG.LINEITEM (L_ORDERKEY, L_PARTKEY, L_SUPPKEY, L_LINENUMBER, L_QUANTITY,
		L_EXTENDEDPRICE, L_DISCOUNT, L_TAX)
	SELECT (X - 1) / 4 + 1, P, MOD(P * 7, 10) + 1, MOD(X - 1, 4) + 1, Q,
			Q * (90000 + MOD(P / 10, 20001) + 100 * MOD(P, 1000)) / 100,
			FLOOR(RAND() * 11) / 100, FLOOR(RAND() * 9) / 100
	FROM (SELECT X, CAST(FLOOR(POWER(RAND(), 4) * 200) + 1 AS INTEGER) P,
			FLOOR(POWER(RAND(), 2) * 5) * 10 + 10 Q FROM SYSTEM_RANGE(1, 2000));

-- LINEITEM of the local database: read by sampling.weighted.WeightedSample.
CREATE TABLE LINEITEM (
	L_ORDERKEY INTEGER NOT NULL,
	L_LINENUMBER INTEGER NOT NULL,
	L_EXTENDEDPRICE DECIMAL(15,2) NOT NULL,
	PRIMARY KEY (L_ORDERKEY, L_LINENUMBER)
);
INSERT INTO LINEITEM SELECT L_ORDERKEY, L_LINENUMBER, L_EXTENDEDPRICE FROM RG.LINEITEM;

-- TEST6: read by sampling.weighted.Test, which weights each row by its third column and takes
-- the weights' sum as 1 with an expected sample size of 3000; so the weights here sum to 1.
CREATE TABLE TEST6 (
	ID INTEGER NOT NULL PRIMARY KEY,
	VAL INTEGER NOT NULL,
	WEIGHT DOUBLE NOT NULL
);
INSERT INTO TEST6 SELECT X, CAST(FLOOR(RAND() * 1000) AS INTEGER), 0.5 + RAND()
	FROM SYSTEM_RANGE(1, 5000);
UPDATE TEST6 SET WEIGHT = WEIGHT / (SELECT SUM(WEIGHT) FROM TEST6);

-- TEST7: written by sampling.weighted.Test (the sampled TEST6 rows).
CREATE TABLE TEST7 (
	ID INTEGER,
	VAL INTEGER,
	WEIGHT DOUBLE
);

-- TEST2: read by sandbox.CombiTest: the attribute columns, then the number of rows of each
-- combination of attribute values (a GROUP BY ... COUNT(*) result).
CREATE TABLE TEST2 (
	RETURNFLAG CHAR(1) NOT NULL,
	SHIPMODE VARCHAR(10) NOT NULL,
	PRIORITY VARCHAR(15) NOT NULL,
	CNT INTEGER NOT NULL,
	PRIMARY KEY (RETURNFLAG, SHIPMODE, PRIORITY)
);
INSERT INTO TEST2 SELECT RETURNFLAG, SHIPMODE, PRIORITY, COUNT(*)
	FROM (SELECT CASEWHEN(RAND() < 0.5, 'N', CASEWHEN(RAND() < 0.5, 'A', 'R')) RETURNFLAG,
			ARRAY_GET(ARRAY['AIR', 'MAIL', 'RAIL', 'SHIP', 'TRUCK'],
				CAST(FLOOR(RAND() * 5) AS INTEGER) + 1) SHIPMODE,
			ARRAY_GET(ARRAY['1-URGENT', '2-HIGH', '3-MEDIUM', '4-NOT SPECIFIED', '5-LOW'],
				CAST(FLOOR(RAND() * 5) AS INTEGER) + 1) PRIORITY
		FROM SYSTEM_RANGE(1, 1000))
	GROUP BY RETURNFLAG, SHIPMODE, PRIORITY;

-- TEST12: written by sandbox.CombiTest: the chosen TEST2 rows with their LOW and HIGH bounds.
CREATE TABLE TEST12 (
	RETURNFLAG CHAR(1),
	SHIPMODE VARCHAR(10),
	PRIORITY VARCHAR(15),
	CNT INTEGER,
	LOW INTEGER,
	HIGH INTEGER
);
