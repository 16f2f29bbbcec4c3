/*
 * Prints tuples as text. Instances write one tuple per line to the wrapped stream. The static
 * printAll writes to standard output: when the iterator has metadata it prints a header of column
 * names, a dashed separator, aligned rows and a tuple count, and otherwise it prints one tuple per
 * line. The collection overloads wrap their tuples in a CollectionIterator first.
 */
package data.writer;

import data.iterator.TupleIterator;
import data.iterator.TupleIteratorMetaData;
import data.iterator.input.CollectionIterator;
import data.type.Tuple;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collection;

public class OutputStreamWriter {
	
	protected PrintStream out;
	
	public OutputStreamWriter(OutputStream out) {
		this.out=new PrintStream(out);
	}

	public void write(Tuple tuple) {
		out.println(tuple);
	}
	
	public void writeAll(TupleIterator tuples) {
		while (tuples.hasNext()) {
			this.write(tuples.next());
		}
	}

	public  void close() {
		out.close();
	}
	
	public static void printAll(TupleIterator tuples) {
		if (tuples.getMetaData()!=null) {
			TupleIteratorMetaData metaData=tuples.getMetaData();
			int columnCount=metaData.getColumnCount();
			int[] columnPrintWidth=new int[columnCount];
			boolean[] columnIsNumeric=new boolean[columnCount];
			for (int column=0; column<columnCount; column++) {
				String columnName=metaData.getColumnName(column);
				int columnDisplaySize=metaData.getColumnMetaData(column).getDisplaySize();
				columnIsNumeric[column]=metaData.getColumnMetaData(column).isNumeric();
				// Width is the larger of display size and name length, e.g. display size 5 and a
				// 7-letter name gives 7.
				columnPrintWidth[column]=Math.max(columnDisplaySize, columnName.length());
				// Header cells are padded to width+1, matching a data cell plus the space printed
				// after it.
				System.out.print(OutputStreamWriter.format(columnName, columnPrintWidth[column]+1, false));
			}
			System.out.println();
			for (int column=0; column<columnCount; column++) {
				for (int i=0; i<columnPrintWidth[column]; i++) {
					System.out.print("-");
				}
				System.out.print(" ");
			}
			System.out.println();
			int numberOfRows=0;
			while (tuples.hasNext()) {
				Tuple tuple=tuples.next();
				numberOfRows++;
				for (int column=0; column<columnCount; column++) {
					Object value=tuple.getValue(column).getObject();
					// Null values print as "-", and numeric columns are right-aligned.
					System.out.print(OutputStreamWriter.format(value==null?"-":value.toString(), columnPrintWidth[column], columnIsNumeric[column]));
					if (column<columnCount) System.out.print(" ");
				}
				System.out.println();
			}
			System.out.println();
			System.out.println(numberOfRows+" tuples.");
		} else {
			while (tuples.hasNext()) {
				System.out.println(tuples.next());
			}
		}
	}

	public static void printAll(Collection<Tuple> tuples) {
		printAll(new CollectionIterator(tuples));
	}
	
	public static void printAll(Collection<Tuple> tuples, TupleIteratorMetaData metadata) {
		printAll(new CollectionIterator(tuples, metadata));
	}
	
	/**
	 * Pads text with spaces on the chosen side up to width. Longer text is cut to width-1
	 * characters followed by "~", e.g. "abcdef" at width 4 becomes "abc~".
	 */
	private static String format(String text, int width, boolean alignRight) {
		String result=new String(text);
		while (result.length()<width) {
			if (alignRight) {
				result=" "+result;
			} else {
				result=result+" ";
			}
		}
		if (result.length()>width) {
			result=result.substring(0, width-1);
			result=result+"~";
		}
		return result;
	}
}
