-- Stand-in for the DB2 database "baseball" (season statistics of players and teams) that
-- StratifiedSamplingEvaluation reads through the JCC driver and that can't be had here. The
-- stand-in driver runs this script into a new H2 file. Tables and columns are those the
-- evaluation's dataset list names (BATTING, MASTER.WEIGHT, TEAMS.AB), plus the keys; the rows are
-- generated (small, skewed like season statistics, NULL where early seasons kept no record).
-- INTEGER columns, because ResultSetIterator reads other numeric types as strings. MASTER and
-- BATTING are about as large as the real tables (18,000 players, 90,000 seasons), because test 3
-- allocates a sample of 10,000: its Neyman allocation and optimal stratifier fail unless the
-- population is several times larger.

CALL RAND(1947);

CREATE TABLE MASTER(
	PLAYERID VARCHAR(10) PRIMARY KEY,
	BIRTHYEAR INTEGER,
	WEIGHT INTEGER,
	HEIGHT INTEGER
);

INSERT INTO MASTER
SELECT 'p' || LPAD(CAST(X AS VARCHAR), 5, '0'),
	1925 + CAST(RAND() * 60 AS INTEGER),
	CASE WHEN RAND() < 0.05 THEN NULL
		ELSE 145 + CAST((RAND() + RAND() + RAND()) * 30 AS INTEGER) END,
	66 + CAST((RAND() + RAND()) * 5 AS INTEGER)
FROM SYSTEM_RANGE(1, 18000);

CREATE TABLE TEAMS(
	YEARID INTEGER NOT NULL,
	LGID CHAR(2),
	TEAMID CHAR(3) NOT NULL,
	G INTEGER,
	W INTEGER,
	L INTEGER,
	R INTEGER,
	AB INTEGER,
	H INTEGER,
	PRIMARY KEY (YEARID, TEAMID)
);

-- 24 teams in the seasons 1901 to 2007 (2,568 rows: tests 0 and 3 allocate samples of 1,000)
INSERT INTO TEAMS(YEARID, LGID, TEAMID, G)
SELECT 1901 + Y.X, CASE WHEN T.X <= 12 THEN 'AL' ELSE 'NL' END, 'T' || LPAD(CAST(T.X AS VARCHAR), 2, '0'),
	CASE WHEN Y.X < 60 THEN 154 ELSE 162 END
FROM SYSTEM_RANGE(0, 106) Y, SYSTEM_RANGE(1, 24) T;

UPDATE TEAMS SET W = CAST(G * (0.35 + RAND() * 0.3) AS INTEGER);
UPDATE TEAMS SET L = G - W,
	AB = CAST(G * (32.5 + RAND() * 3) AS INTEGER),
	R = CAST(G * (3.6 + RAND() * 1.6) AS INTEGER);
UPDATE TEAMS SET H = CAST(AB * (0.24 + RAND() * 0.04) AS INTEGER);

CREATE TABLE BATTING(
	PLAYERID VARCHAR(10) NOT NULL,
	YEARID INTEGER NOT NULL,
	STINT INTEGER NOT NULL,
	TEAMID CHAR(3),
	LGID CHAR(2),
	G INTEGER,
	AB INTEGER,
	R INTEGER,
	H INTEGER,
	B2 INTEGER,
	B3 INTEGER,
	HR INTEGER,
	RBI INTEGER,
	SB INTEGER,
	CS INTEGER,
	BB INTEGER,
	SO INTEGER,
	IBB INTEGER,
	HBP INTEGER,
	SH INTEGER,
	SF INTEGER,
	GIDP INTEGER,
	PRIMARY KEY (PLAYERID, YEARID, STINT)
);

-- five seasons for each player, from the age of 21 on. Each level of derived tables draws the
-- figures that rest on those of the level below it (H2 draws a derived column once per row).
INSERT INTO BATTING
SELECT PLAYERID, YEARID, 1, TEAMID, CASE WHEN TEAMID <= 'T12' THEN 'AL' ELSE 'NL' END,
	G, AB, R, H,
	CAST(H * RAND() * 0.3 AS INTEGER),
	CAST(H * RAND() * 0.06 AS INTEGER),
	CAST(H * POWER(RAND(), 2) * 0.3 AS INTEGER),
	CAST(H * (0.2 + RAND() * 0.5) AS INTEGER),
	SB,
	CASE WHEN YEARID < 1951 THEN NULL ELSE CAST(SB * 0.5 * RAND() AS INTEGER) END,
	BB, SO,
	CASE WHEN YEARID < 1955 THEN NULL ELSE CAST(BB * 0.15 * RAND() AS INTEGER) END,
	HBP, SH,
	CASE WHEN YEARID < 1954 THEN NULL ELSE CAST(AB * 0.012 * RAND() AS INTEGER) END,
	CASE WHEN YEARID < 1950 THEN NULL ELSE CAST(AB * 0.03 * RAND() AS INTEGER) END
FROM (
	SELECT PLAYERID, YEARID, TEAMID, G, AB, SB,
		CAST(AB * (0.15 + RAND() * 0.18) AS INTEGER) H,
		CAST(AB * (0.05 + RAND() * 0.12) AS INTEGER) R,
		CAST(AB * RAND() * 0.15 AS INTEGER) BB,
		CAST(AB * (0.05 + RAND() * 0.25) AS INTEGER) SO,
		CAST(AB * 0.02 * RAND() AS INTEGER) HBP,
		CAST(AB * 0.03 * RAND() AS INTEGER) SH
	FROM (
		SELECT PLAYERID, YEARID, TEAMID, G,
			CAST(G * 4.2 * RAND() AS INTEGER) AB,
			CAST(G * 0.4 * POWER(RAND(), 3) AS INTEGER) SB
		FROM (
			SELECT M.PLAYERID, M.BIRTHYEAR + 21 + S.X YEARID,
				'T' || LPAD(CAST(1 + CAST(RAND() * 24 AS INTEGER) AS VARCHAR), 2, '0') TEAMID,
				1 + CAST(161 * POWER(RAND(), 1.5) AS INTEGER) G
			FROM MASTER M, SYSTEM_RANGE(0, 4) S
		) L1
	) L2
) L3;
