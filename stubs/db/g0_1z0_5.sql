-- Stand-in for the DB2 database g0_1z0_5 (TPC-H at scale 0.1, foreign keys of Zipf skew 0.5),
-- which can't be had here: the tables are made by g0_1z.sql.
SET @Z = 0.5;
RUNSCRIPT FROM 'classpath:/db/g0_1z.sql';
