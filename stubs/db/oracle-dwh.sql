-- Stand-in for the Oracle database DWH (a retail data warehouse), which can't be had here: the
-- fact table DWH_DATA.FACT_PD_OUT_ITM_293 (one row per period, outlet and item of project 293)
-- with generated rows. Read by sampling.outliers.evaluation.Vldb06Evaluation tests 3 and 7,
-- sampling.reservoir.evaluation.Sigmod06Evaluation test 1 and
-- sampling.stratified.evaluation.StratifiedSamplingEvaluation (PD_PRICE_UNITS_EUR). The stand-in
-- driver (stubs/java/stubs/jdbc/StandInDriver.java) runs this script once, when it creates the
-- H2 file oracle-dwh. Seeded, so every new file gets the same rows.
--
-- 460,000 rows: Vldb06Evaluation draws synopses of 440,448 and 440,581 rows from the rows whose
-- measures are all present, and its outlier index needs that many. 47 monthly periods
-- (PERIOD_ID / 1000000 is YYYYMM, 2003-01 to 2006-11), a price that is log-normal around 12 EUR,
-- unit counts with heavy (Pareto) tails, so that each column has outliers, new stock = old stock
-- + purchases - sales (at least 0), and in about 2 % of the rows one measure is missing.
CALL RAND(20051013);

CREATE SCHEMA DWH_DATA;
CREATE TABLE DWH_DATA.FACT_PD_OUT_ITM_293 (
	PERIOD_ID NUMBER(15) NOT NULL,
	ITEM_ID NUMBER(10) NOT NULL,
	OUTLET_ID NUMBER(10) NOT NULL,
	PROJECT_ID NUMBER(10) NOT NULL,
	PD_PRICE_UNITS_EUR NUMBER(12,2),
	PD_STOCK_OLD_UNITS NUMBER(10),
	PD_PURCHASE_UNITS NUMBER(10),
	PD_SALES_UNITS NUMBER(10),
	PD_STOCK_NEW_UNITS NUMBER(10)
);
-- M picks the missing measure: 0 to 4 for one of the five, else none.
INSERT INTO DWH_DATA.FACT_PD_OUT_ITM_293
	SELECT CAST((2003 + (P - 1) / 12) * 100 + MOD(P - 1, 12) + 1 AS BIGINT) * 1000000, I, O, 293,
		CASE WHEN M = 0 THEN NULL ELSE PRICE END,
		CASE WHEN M = 1 THEN NULL ELSE SO END,
		CASE WHEN M = 2 THEN NULL ELSE PU END,
		CASE WHEN M = 3 THEN NULL ELSE SA END,
		CASE WHEN M = 4 THEN NULL ELSE GREATEST(0, SO + PU - SA) END
	FROM (SELECT MOD(X, 47) + 1 P, MOD(X * 7919, 5000) + 1 I, MOD(X * 31, 300) + 1 O,
		CAST(FLOOR(RAND() * 250) AS INT) M,
		ROUND(EXP(2.5 + SQRT(-2 * LN(1 - RAND())) * COS(2 * PI() * RAND())), 2) PRICE,
		CAST(FLOOR(4 / POWER(1 - RAND(), 0.7)) - 4 AS INT) SO,
		CAST(FLOOR(2 / POWER(1 - RAND(), 0.6)) - 2 AS INT) PU,
		CAST(FLOOR(2 / POWER(1 - RAND(), 0.6)) - 2 AS INT) SA
		FROM SYSTEM_RANGE(0, 459999));
