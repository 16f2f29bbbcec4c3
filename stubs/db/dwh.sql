-- Stand-in for the DB2 database dwh (the COMAD'06 copy of a retail data warehouse), which can't be
-- had here: its fact table fact, in the schema of the user db2inst1, with generated rows. Read by
-- sampling.outliers.evaluation.Comad06Evaluation test 7. The stand-in driver
-- (stubs/java/stubs/jdbc/StandInDriver.java) runs this script once, when it creates the H2 file
-- dwh. Seeded, so every new file gets the same rows.
--
-- 460,000 rows: test 7 draws synopses of 440,581 rows from the rows whose four measures are all
-- present, and its outlier index needs that many. 47 monthly periods (PERIOD_ID / 1000000 is
-- YYYYMM, 2003-01 to 2006-11), a price that is log-normal around 12 EUR, unit counts with heavy
-- (Pareto) tails, so that each column has outliers, and in about 1.6 % of the rows one measure is
-- missing. Made as oracle-dwh.sql makes DWH_DATA.FACT_PD_OUT_ITM_293, with DB2's types.
CALL RAND(20060314);

CREATE SCHEMA DB2INST1;
CREATE TABLE DB2INST1.FACT (
	PERIOD_ID BIGINT NOT NULL,
	ITEM_ID INTEGER NOT NULL,
	OUTLET_ID INTEGER NOT NULL,
	PROJECT_ID INTEGER NOT NULL,
	PD_PRICE_UNITS_EUR DECIMAL(12,2),
	PD_STOCK_OLD_UNITS INTEGER,
	PD_PURCHASE_UNITS INTEGER,
	PD_SALES_UNITS INTEGER,
	PD_STOCK_NEW_UNITS INTEGER
);
-- M picks the missing measure: 0 to 3 for one of the four, else none.
INSERT INTO DB2INST1.FACT
	SELECT CAST((2003 + (P - 1) / 12) * 100 + MOD(P - 1, 12) + 1 AS BIGINT) * 1000000, I, O, 293,
		CASE WHEN M = 0 THEN NULL ELSE PRICE END,
		CASE WHEN M = 1 THEN NULL ELSE SO END,
		CASE WHEN M = 2 THEN NULL ELSE PU END,
		CASE WHEN M = 3 THEN NULL ELSE SA END,
		GREATEST(0, SO + PU - SA)
	FROM (SELECT MOD(X, 47) + 1 P, MOD(X * 7919, 5000) + 1 I, MOD(X * 31, 300) + 1 O,
		CAST(FLOOR(RAND() * 250) AS INT) M,
		ROUND(EXP(2.5 + SQRT(-2 * LN(1 - RAND())) * COS(2 * PI() * RAND())), 2) PRICE,
		CAST(FLOOR(4 / POWER(1 - RAND(), 0.7)) - 4 AS INT) SO,
		CAST(FLOOR(2 / POWER(1 - RAND(), 0.6)) - 2 AS INT) PU,
		CAST(FLOOR(2 / POWER(1 - RAND(), 0.6)) - 2 AS INT) SA
		FROM SYSTEM_RANGE(0, 459999));
