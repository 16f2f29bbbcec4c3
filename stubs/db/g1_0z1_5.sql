-- Stand-in for the DB2 database G1_0Z1_5 (TPC-H at scale 1 with Zipf skew 1.5), which can't be
-- had here: the table DEMO.LINEITEM with generated rows, of which
-- sampling.reservoir.evaluation.Sigmod06Evaluation test 0 reads L_EXTENDEDPRICE. The stand-in
-- driver (stubs/java/stubs/jdbc/StandInDriver.java) runs this script once, when it creates the H2
-- file g1_0z1_5. Seeded, so every new file gets the same rows.
--
-- 20,000 lines (test 0 draws samples of up to 9,000 rows) of 5,000 orders. The part key follows
-- a continuous Zipf law of skew 1.5 over 20,000 parts, k = floor((1 + u ((m + 1)^e - 1))^(1/e))
-- with e = 1 - 1.5, and the price is quantity (1 to 50) times TPC-H's P_RETAILPRICE of the part,
-- so a few prices repeat often.
CALL RAND(20060627);

CREATE SCHEMA DEMO;
CREATE TABLE DEMO.LINEITEM (
	L_ORDERKEY INTEGER NOT NULL,
	L_LINENUMBER INTEGER NOT NULL,
	L_PARTKEY INTEGER NOT NULL,
	L_QUANTITY DECIMAL(15,2) NOT NULL,
	L_EXTENDEDPRICE DECIMAL(15,2) NOT NULL,
	PRIMARY KEY (L_ORDERKEY, L_LINENUMBER)
);
INSERT INTO DEMO.LINEITEM
	SELECT X / 4 + 1, MOD(X, 4) + 1, P, Q, Q * (90000 + MOD(P / 10, 20001) + 100 * MOD(P, 1000)) / 100
	FROM (SELECT X, CAST(FLOOR(POWER(1 + RAND() * (POWER(20001, -0.5) - 1), -2)) AS INTEGER) P,
			FLOOR(RAND() * 50) + 1 Q
		FROM SYSTEM_RANGE(0, 19999));
