/*
 * Holds one table's sampling state and runs its pass. initialize gathers, into references, the key
 * probabilities that referencing tables have already computed. compute streams the table's key
 * columns and lets the subclass's process decide per tuple whether to sample it, keep it in
 * refTable or drop it. The returned probability is recorded under each outgoing foreign key in
 * newReferences for referenced tables to read. A table must therefore be processed after every
 * table that references it.
 */
package sampling.schema;

import data.iterator.TupleIterator;
import data.iterator.TupleIteratorMetaData;
import data.iterator.input.CollectionIterator;
import data.iterator.input.SQLIterator;
import data.type.Tuple;

import evaluation.Timer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.log4j.Logger;

import relational.schema.ForeignKey;
import relational.schema.SchemaGraph;
import relational.schema.SchemaGraphData;
import relational.schema.SchemaGraphNode;

/**
 * Basic sampling on foreign keys.
 */
public abstract class ReferenceSamplingData implements SchemaGraphData {

    private static Logger logger = Logger.getLogger(ReferenceSamplingData.class);

    // restricts the select statement to the key columns
    private static boolean ONLY_KEYS = true;

	protected SchemaGraph schemaGraph;
	protected SchemaGraphNode node;
	protected double samplingFraction;
	/**
	 * Number of tuples seen by the last compute; it stays -1 until then, so the size estimates
	 * only hold after a pass.
	 */
	protected int tableSize;
	
	/**
	 * Mapping from the primary key to a probability that indicates 
	 * if a tuple with this primary key has already been sampled
	 * from within all tables that reference the current table.
	 * Represents components of the key.
	 */
	protected KeyMap references;

	/**
	 * Mapping from the primary key to a probability that indicates 
	 * if a tuple with this primary key has already been sampled.
	 * Represents new foreign keys.
	 */
	protected Map<ForeignKey, KeyMap> newReferences;
	
	protected List<Tuple> sample;
	protected List<Tuple> refTable;
	
	protected Random random;
	protected boolean dirty;
	
	/**
	 * A static switch shared by all instances; once enableCaching is called, a table's first pass
	 * keeps its tuples in memory for later passes.
	 */
	protected static boolean useCaching = false;
	protected TupleIterator cachedDataIt = null;
	
	public ReferenceSamplingData(SchemaGraphNode node, Random random, double samplingFraction) {
		this.schemaGraph = node.getSchemaGraph();
		this.node = node;
		// Registering here makes this object the node's data, which is how the other tables reach
		// it.
		this.node.setData(this);
		this.samplingFraction = samplingFraction;
		this.tableSize = -1;
		this.sample = new ArrayList<Tuple>();
		this.refTable = new ArrayList<Tuple>();
		this.references = null;
		this.newReferences = null;
		this.random = random;
		this.dirty = true;
	}
	
	
	
	public void setSamplingFraction(double samplingFraction) {
		// Changing the fraction invalidates this table and everything downstream, since their
		// reference probabilities were built from it.
		if (this.samplingFraction != samplingFraction) {
			makeDirty();
			this.samplingFraction = samplingFraction;
		}
	}
	
	public double getSamplingFraction() {
		return samplingFraction;
	}
	
	
	public List<Tuple> getSample() {
		return Collections.unmodifiableList(sample);
	}
	
	public List<Tuple> getRefTable() {
		return Collections.unmodifiableList(refTable);
	}
	
	public KeyMap getReferences() {
		return references;
	}
	
	public KeyMap getReferenceMap(ForeignKey foreignKey) {
		// Null until initialize has run, and null again after clear.
		return newReferences.get(foreignKey);
	}
	
	
	/**
	 * Run sampling
	 * @param con
	 * @throws SQLException
	 */
	public void run(Connection con, boolean dryRun) throws SQLException {
		// Clearing first drops the previous pass's tuples and maps; initialize then rebuilds
		// references before compute reads them.
		clear();
		Timer t = new Timer();
		t.start();
        initialize(con);
		compute(con, dryRun);
		t.stop();
	}
	
    protected abstract KeyDescriptor process(Tuple t, TupleIteratorMetaData metaData);
    public abstract double expectedSize(double samplingFraction);

	
	
	public void initialize(Connection con) throws SQLException {
		this.newReferences = new HashMap<ForeignKey, KeyMap>();
        for (ForeignKey foreignKey : node.getForeignKeys()) {
            newReferences.put(foreignKey, new KeyMap());
        }
        
		
	    Set<ForeignKey> foreignKeys = schemaGraph.getForeignKeys(node.getTableName());

		// No table references this one, so an empty map makes every lookup miss and process sees
		// p=0.
		if (foreignKeys.size() == 0) {
            this.references = new KeyMap();
			return;
		}
		else if (foreignKeys.size() == 1) {
		    ForeignKey foreignKey = foreignKeys.iterator().next();
			SchemaGraphNode referringNode = schemaGraph.getNode(foreignKey.getParentTableName());
			ReferenceSamplingData referringData = (ReferenceSamplingData)referringNode.getData();
	        // The referring table's map is shared, not copied, so that table must already have
	        // been computed.
	        this.references = referringData.getReferenceMap(foreignKey);
			return;
		}
		
		Map<Set<String>, List<ForeignKey>> predecessorMap = new HashMap<Set<String>, List<ForeignKey>>();
		for (ForeignKey foreignKey : foreignKeys) {
			String tableName = foreignKey.getParentTableName();
			// Foreign keys whose referring tables share an ancestor, or are the same table, land
			// in one group; keys from tables with no common predecessor form separate groups.
			Set<String> predecessorNames = schemaGraph.getAllPredecessors(tableName);
			predecessorNames.add(tableName);
			
			boolean foundOne = false;
			for (Map.Entry<Set<String>, List<ForeignKey>> entry : predecessorMap.entrySet()) {
				Set<String> commonPredecessors = entry.getKey();
				List<ForeignKey> commonKeys = entry.getValue();
				for (String pname : commonPredecessors)
					if (predecessorNames.contains(pname)) {
						foundOne = true;
						break;
					}
				if (foundOne) {
					commonPredecessors.addAll(predecessorNames);
					commonKeys.add(foreignKey);
					break;
				}
			}
			if (!foundOne) {
				Set<String> commonPredecessors = new HashSet<String>();
				commonPredecessors.addAll(predecessorNames);
				List<ForeignKey> commonKeys = new ArrayList<ForeignKey>(1);
				commonKeys.add(foreignKey);
				predecessorMap.put(commonPredecessors, commonKeys);
			}
		}
		List<KeyMap> keyMaps = new ArrayList<KeyMap>(predecessorMap.size());
		for (Map.Entry<Set<String>, List<ForeignKey>> entry : predecessorMap.entrySet()) {
			List<ForeignKey> commonKeys = entry.getValue();
			if (commonKeys.size() == 1) {
				ForeignKey fk = commonKeys.iterator().next();
				SchemaGraphNode parentNode = schemaGraph.getNode(fk.getParentTableName());
				ReferenceSamplingData data = (ReferenceSamplingData)parentNode.getData();
				keyMaps.add(data.getReferenceMap(fk));
			}
			else {
				// Only single-key groups can be combined, because merge treats its sources as
				// independent.
				throw new IllegalStateException("dependent references are not supported");
			}
		}
		// A fresh map keeps the merged probabilities out of the referring tables' own maps.
		this.references = new KeyMap();
		for (KeyMap keyMap : keyMaps) {
			references.merge(keyMap);
		}
		
	}
	
	public void compute(Connection con, boolean dryRun) throws SQLException {
	    TupleIterator dataIt;
        ArrayList<Tuple> data = null;
        // With caching on and a cache present, the in-memory tuples are replayed after reset.
        // Otherwise the table is queried, and when caching is on, each tuple is collected to build
        // the cache.
        if (useCaching & cachedDataIt != null) {
	        dataIt = cachedDataIt;
	        dataIt.reset();
        }
        else {
            dataIt = new SQLIterator(con, getSelectStatement(), true);
            if (useCaching)
                data = new ArrayList<Tuple>(node.getCardinality());
        }
		try {
		TupleIteratorMetaData metaData = dataIt.getMetaData();
		
		this.tableSize = 0;
	    while (dataIt.hasNext()) {
		    Tuple t = dataIt.next();
            if (data != null)
                data.add(t);
			tableSize++;
			
			KeyDescriptor desc = process(t, metaData);
			// In a dry run the tuples are discarded at once, so only the counts and probabilities
			// are produced.
			if (dryRun) {
				sample.clear();
				refTable.clear();
			}
			// Recording the descriptor after process lets every referenced table later learn
			// whether this tuple was stored.
			updateReferences(t, metaData, desc);
	    }
	    if (!dryRun) {
            logger.info("# Sampled " + sample.size() + " of " + tableSize + " tuples.");
            logger.info("# Stored " + refTable.size() + " additonal tuples for references.");
            // Included keys that are not in refTable went into the sample, so this difference
            // counts the reused tuples.
            logger.info("# Reused " + (references.totalIncluded()-refTable.size()) + " tuples.");
	    }
        if (data != null)
            cachedDataIt = new CollectionIterator(data, dataIt.getMetaData());
		// Set only after a full pass; an exception leaves the data dirty.
		dirty = false;
		} finally {
		    // The cached iterator stays open for later passes; every other iterator is closed.
		    if (dataIt != cachedDataIt)
		        dataIt.close();
		}
	}
	
	private String getSelectStatement() {
	    // Reads only the primary-key columns and the columns of outgoing foreign keys. A set holds
	    // them, so a shared column appears once and the order is unspecified: key ID and foreign
	    // key CUST_ID on table T give SELECT ID,CUST_ID FROM T. The loop needs newReferences, so
	    // initialize must run first.
	    if (ONLY_KEYS) {
            Set<String> columnNames = new HashSet<String>();
            columnNames.addAll(node.getPrimaryKey().getColumnNames());
            for (ForeignKey foreignKey : newReferences.keySet()) {
                columnNames.addAll(foreignKey.getParentColumnNames());
            }
            String sql = "SELECT ";
            for (String columnName : columnNames) {
                sql += columnName + ",";
            }
            sql = sql.substring(0, sql.length()-1);
            sql += " FROM " + node.getTableName();
            return sql;
	    }
	    else
	        return "SELECT * FROM " + node.getTableName();
	}
	
	
	private void updateReferences(Tuple t, TupleIteratorMetaData metaData, KeyDescriptor desc) {
        for (Map.Entry<ForeignKey, KeyMap> entry : newReferences.entrySet()) {		
            Tuple fk = entry.getKey().extract(t, metaData);
            KeyMap newReferenceMap = entry.getValue();
            // Several tuples with the same foreign-key value combine into one probability through
            // KeyMap.add.
            newReferenceMap.add(fk, desc.getProbability(), desc.isIncluded());
        }
	}
	
	/**
	 * Marks this table and all its successors for resampling.
	 */
	public void makeDirty() {
	    dirty = true;
		// Successors are marked recursively, and each successor node must already hold
		// ReferenceSamplingData.
		for (String tableName : schemaGraph.getSuccessors(this.node.getTableName())) {
			SchemaGraphNode node = schemaGraph.getNode(tableName);
			ReferenceSamplingData data = (ReferenceSamplingData)node.getData();
			data.makeDirty();
		}
	}
	
	
	public boolean isDirty() {
		return dirty;
	}
	
	public void clear() {
		sample.clear();
		refTable.clear();
		this.references = null;
		this.newReferences = null;
	}
	
	/** 
	 * Hook for materializing sample and referenced tuples; does nothing by default.
	 */
	public void materialize() {
	}
	
	public double expectedSize() {
		return expectedSize(samplingFraction);
	}

	public double expectedSampleSize() {
		return samplingFraction * tableSize;
	}
	
	public double expectedRefTableSize() {
		return expectedSize() - expectedSampleSize();
	}
	
	public double expectedSampleSize(double samplingFraction) {
		return samplingFraction * tableSize;
	}
	
	public double expectedRefTableSize(double samplingFraction) {
		return expectedSize(samplingFraction) - expectedSampleSize(samplingFraction);
	}
	
	public static void enableCaching() {
	    useCaching = true;
	}
	
	public void copyCache(ReferenceSamplingData other) {
	    // Shares the iterator object itself, so both instances replay the same cached tuples.
	    this.cachedDataIt = other.cachedDataIt;
	}
}
