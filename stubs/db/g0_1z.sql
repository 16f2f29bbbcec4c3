-- Stand-in for the DB2 databases g0_1z0_0, g0_1z0_5, g0_1z1_0 and g0_1z1_5 (TPC-H at scale 0.1
-- with foreign keys of Zipf skew z = 0.0 to 1.5), which can't be had here: the part their
-- scripts share. Each g0_1z<z>.sql sets @Z and runs this; the stand-in driver
-- (stubs/java/stubs/jdbc/StandInDriver.java) runs that script once, when it creates the H2 file.
-- Only the key columns, which is all the schema sampling code reads, and SYSCAT.TABLES with the
-- row counts, as DB2's catalog has them. PART and PARTSUPP have their scale-0.1 sizes because
-- ReferenceSamplingEvaluation tests 4 and 5 resize samples of them to fixed sizes of 10000 to
-- 100000 rows; the other tables are smaller.
-- The foreign keys form no diamond (no table is reached along two paths from one table), as
-- LinkedBernoulli requires: LINEITEM references PARTSUPP (not PART or SUPPLIER as well), and only
-- CUSTOMER references NATION.

-- Row x of n rows referencing m keys gets key index k = floor(F^-1((x - 0.5) / n)) - 1, with F
-- the distribution of density t^-z on [1, m + 1) (a continuous Zipf law: key k about k^-z times
-- as often as key 0); @E = 1 - z, and near 0 for z = 1, where F^-1(u) = (m + 1)^u. The index is
-- then permuted (7919 is a prime dividing no m here) to spread the popular keys over the table.
SET @E = CAST(CASE WHEN @Z = 1 THEN 1E-9 ELSE 1 - @Z END AS DOUBLE);

CREATE TABLE NATION (N_NATIONKEY INTEGER NOT NULL, CONSTRAINT NATION_PK PRIMARY KEY (N_NATIONKEY))
	AS SELECT X FROM SYSTEM_RANGE(0, 24);
CREATE TABLE CUSTOMER (C_CUSTKEY INTEGER NOT NULL, C_NATIONKEY INTEGER NOT NULL,
		CONSTRAINT CUSTOMER_PK PRIMARY KEY (C_CUSTKEY))
	AS SELECT X, MOD((FLOOR(POWER(1 + (X - 0.5) / 1500 * (POWER(26, @E) - 1), 1 / @E)) - 1) * 7919, 25)
	FROM SYSTEM_RANGE(1, 1500);
CREATE TABLE ORDERS (O_ORDERKEY INTEGER NOT NULL, O_CUSTKEY INTEGER NOT NULL,
		CONSTRAINT ORDERS_PK PRIMARY KEY (O_ORDERKEY))
	AS SELECT X, MOD((FLOOR(POWER(1 + (X - 0.5) / 6000 * (POWER(1501, @E) - 1), 1 / @E)) - 1) * 7919, 1500) + 1
	FROM SYSTEM_RANGE(1, 6000);
CREATE TABLE PART (P_PARTKEY INTEGER NOT NULL, CONSTRAINT PART_PK PRIMARY KEY (P_PARTKEY))
	AS SELECT X FROM SYSTEM_RANGE(1, 20000);
CREATE TABLE SUPPLIER (S_SUPPKEY INTEGER NOT NULL, CONSTRAINT SUPPLIER_PK PRIMARY KEY (S_SUPPKEY))
	AS SELECT X FROM SYSTEM_RANGE(1, 1000);
-- Four suppliers a part, by TPC-H's rule; row x is supplier (x - 1) mod 4 of part (x - 1) / 4 + 1.
CREATE TABLE PARTSUPP (PS_PARTKEY INTEGER NOT NULL, PS_SUPPKEY INTEGER NOT NULL,
		CONSTRAINT PARTSUPP_PK PRIMARY KEY (PS_PARTKEY, PS_SUPPKEY))
	AS SELECT P, MOD(P + I * (250 + (P - 1) / 1000), 1000) + 1
	FROM (SELECT (X - 1) / 4 + 1 P, MOD(X - 1, 4) I FROM SYSTEM_RANGE(1, 80000));
-- Lines numbered within their order; the part and supplier of a line are PARTSUPP row R.
CREATE TABLE LINEITEM (L_ORDERKEY INTEGER NOT NULL, L_LINENUMBER INTEGER NOT NULL,
		L_PARTKEY INTEGER NOT NULL, L_SUPPKEY INTEGER NOT NULL,
		CONSTRAINT LINEITEM_PK PRIMARY KEY (L_ORDERKEY, L_LINENUMBER))
	AS SELECT O, ROW_NUMBER() OVER (PARTITION BY O ORDER BY X), R / 4 + 1,
		MOD(R / 4 + 1 + MOD(R, 4) * (250 + R / 4000), 1000) + 1
	FROM (SELECT X,
			MOD((FLOOR(POWER(1 + (X - 0.5) / 24000 * (POWER(6001, @E) - 1), 1 / @E)) - 1) * 7919, 6000) + 1 O,
			MOD((FLOOR(POWER(1 + (X - 0.5) / 24000 * (POWER(80001, @E) - 1), 1 / @E)) - 1) * 7919, 80000) R
		FROM SYSTEM_RANGE(1, 24000));

-- The foreign keys, added after the rows: checking them all at once is faster than row by row.
ALTER TABLE CUSTOMER ADD CONSTRAINT CUSTOMER_NATION FOREIGN KEY (C_NATIONKEY) REFERENCES NATION;
ALTER TABLE ORDERS ADD CONSTRAINT ORDERS_CUSTOMER FOREIGN KEY (O_CUSTKEY) REFERENCES CUSTOMER;
ALTER TABLE PARTSUPP ADD CONSTRAINT PARTSUPP_PART FOREIGN KEY (PS_PARTKEY) REFERENCES PART;
ALTER TABLE PARTSUPP ADD CONSTRAINT PARTSUPP_SUPPLIER FOREIGN KEY (PS_SUPPKEY) REFERENCES SUPPLIER;
ALTER TABLE LINEITEM ADD CONSTRAINT LINEITEM_ORDERS FOREIGN KEY (L_ORDERKEY) REFERENCES ORDERS;
ALTER TABLE LINEITEM ADD CONSTRAINT LINEITEM_PARTSUPP FOREIGN KEY (L_PARTKEY, L_SUPPKEY)
	REFERENCES PARTSUPP;

CREATE SCHEMA SYSCAT;
CREATE TABLE SYSCAT.TABLES (TABNAME VARCHAR(128) NOT NULL, CARD BIGINT NOT NULL);
INSERT INTO SYSCAT.TABLES VALUES ('NATION', (SELECT COUNT(*) FROM NATION)),
	('CUSTOMER', (SELECT COUNT(*) FROM CUSTOMER)), ('ORDERS', (SELECT COUNT(*) FROM ORDERS)),
	('PART', (SELECT COUNT(*) FROM PART)), ('SUPPLIER', (SELECT COUNT(*) FROM SUPPLIER)),
	('PARTSUPP', (SELECT COUNT(*) FROM PARTSUPP)), ('LINEITEM', (SELECT COUNT(*) FROM LINEITEM));
