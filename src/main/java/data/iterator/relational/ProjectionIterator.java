/*
 * Projects each tuple of a wrapped iterator onto a chosen list of column positions, building a new
 * tuple with those values in the listed order. Positions are given directly or looked up by name
 * in the input's metadata, which must then exist. getMetaData applies the same positions to the
 * column metadata, so the columns and their descriptions stay aligned.
 */
package data.iterator.relational;

import data.iterator.ColumnMetaData;
import data.iterator.EncapsulatedIterator;
import data.iterator.TupleIterator;
import data.iterator.TupleIteratorMetaData;
import data.type.GenericTuple;
import data.type.Tuple;

import java.util.List;
import java.util.Vector;

public class ProjectionIterator extends EncapsulatedIterator {
  /**
   * Positions into each input tuple; their order sets the output order, and a repeated position
   * copies that value again.
   */
  private int[] columnIndexes;

  public ProjectionIterator(TupleIterator inputIterator, int[] columnIndexes) {
    iterator = inputIterator;
    this.columnIndexes = columnIndexes;
  }

  public ProjectionIterator(TupleIterator inputIterator, String[] columnNames) {
    TupleIteratorMetaData metaData = inputIterator.getMetaData();
    if (metaData == null) {
      throw new IllegalArgumentException(
          "No metadata associated with input iterator");
    }
    columnIndexes = new int[columnNames.length];
    int i=0;
    for (String columnName : columnNames) {
      // A negative index from the lookup marks an unknown name and stops construction.
      columnIndexes[i] = metaData.getColumnIndex(columnName);
      if (columnIndexes[i] < 0)
        throw new IllegalArgumentException(
            "Illegal column name: '" + columnName + "'");
      i++;
    }
    iterator = inputIterator;
  }

  @Override
  public Tuple next() {
    // End-of-input behaviour comes from the wrapped iterator, since no check is made here.
    Tuple oldTuple = iterator.next();
    
    Tuple newTuple = new GenericTuple(columnIndexes.length);
    // Example: indexes {2,0} turn the tuple (a,b,c) into (c,a).
    for(int index : columnIndexes) {
       newTuple.addValue(oldTuple.getValue(index));
    }
    return newTuple;
  }

  @Override
  public TupleIteratorMetaData getMetaData() {
    TupleIteratorMetaData oldMetaData = iterator.getMetaData();
    // Without input metadata, the projection has none either.
    if (oldMetaData == null) {
      return null;
    } else {   
      List<ColumnMetaData> newColumnMetaData = new Vector<ColumnMetaData>( columnIndexes.length);
       for (int index : columnIndexes) {
         newColumnMetaData.add(oldMetaData.getColumnMetaData().get(
             index));
       }
      TupleIteratorMetaData newMetaData = new TupleIteratorMetaData(newColumnMetaData);
       return newMetaData;
    }
  }
}
