-- Stand-in for the DB2 database outlier, which can't be had here: the tables u, r and b (ID,
-- VALUE) that sampling.outliers.evaluation.Vldb06Evaluation test 0 fills with a million generated
-- values each, and that its tests 2, 4, 5, 6 and Comad06Evaluation test 8 read. The stand-in
-- driver (stubs/java/stubs/jdbc/StandInDriver.java) runs this script once, when it creates the H2
-- file outlier.
--
-- The tables start empty: test 0 makes their contents. They must exist before test 0 runs: it
-- prepares its INSERT before it drops and recreates the table, which DB2's JCC driver allows (it
-- defers the prepare to the first run) and H2 does not (it checks the table when it prepares).
CREATE TABLE U (ID INT NOT NULL PRIMARY KEY, VALUE DOUBLE NOT NULL);
CREATE TABLE R (ID INT NOT NULL PRIMARY KEY, VALUE DOUBLE NOT NULL);
CREATE TABLE B (ID INT NOT NULL PRIMARY KEY, VALUE DOUBLE NOT NULL);
