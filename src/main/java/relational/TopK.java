/*
 * Keeps only the k highest-ranking tuples under a comparator, held in a heap of capacity k whose
 * element at index 0 is treated as the lowest one kept. Each add either fills the heap, replaces
 * that element with a higher-ranking tuple, or rejects the tuple. Reads go through getTopK, which
 * returns a sorted copy.
 */
package relational;

import data.structures.HeapAscending;
import data.type.Tuple;
import data.type.TupleComparator;
import data.type.TupleFactory;

import evaluation.Timer;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import math.random.MyRandom;

public class TopK extends AbstractList<Tuple> {
    private HeapAscending<Tuple> tuples;
    private Comparator<Tuple> c;
    private int k;
    
    public TopK(int k, Comparator<Tuple> c) {
        tuples = new HeapAscending<Tuple>(c, k);
        this.k = k;
        this.c = c;
    }
    
    public boolean add(Tuple t) {
        if (tuples.size() < k) {
            tuples.add(t);
            return true;
        } else if (c.compare(tuples.get(0), t) < 0) { 
            tuples.replaceTop(t);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if at least one tuple was kept, even if a later tuple from the same collection
     * evicted it again.
     */
    public boolean addAll(Collection<? extends Tuple> col) {
        boolean result = false;
        for (Tuple t : col) {
            if (add(t)) {
                result = true;
            }
        }
        return result;
    }

    public Iterator<Tuple> iterator() {
        return getTopK().iterator();
    }
    
    /**
     * Copies the heap before sorting so its internal order stays untouched. The negated comparator
     * puts the highest-ranking tuple first.
     */
    public List<Tuple> getTopK() {
        List<Tuple> result = new ArrayList<Tuple>(tuples);
        Collections.sort(result, new Comparator<Tuple>() {        
            public int compare(Tuple o1, Tuple o2) {
                return -c.compare(o1, o2);
            }
        });        
        return result;
    }

    public int size() {
        return tuples.size();
    }

    /**
     * Index access is unsupported; read through iterator or getTopK instead.
     */
    public Tuple get(int index) {
        throw new UnsupportedOperationException();
    }

    public static void main(String[] args) {
        List<Integer> l = new ArrayList<Integer>(1);
        l.add(0);
        TopK test = new TopK(10000, new TupleComparator(l));
        Timer timer = new Timer();
        MyRandom rg = new MyRandom();
        timer.start();
        // Times 10,000,001 adds of random single-value tuples into a top-10000 list.
        for (int i = 0; i <= 10000000; i++) {
            test.add(TupleFactory.getFixedSchemaTuple(rg.nextInt(100000)));
        }
        timer.stop();
        System.out.println(timer);
    }
}
