package math.optimization.monotonic;

import data.type.Vertex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import math.Constants;
import math.functions.Function;
import math.functions.MonadicFunction;
import math.rootfinders.Brent;
import math.rootfinders.MonadicFunctionRootFinder;

import org.apache.log4j.Logger;

/**
 * Polyblock Algorithm for the Optimization of Monotone Increasing Functions.
 */
public class PolyBlockOptimizer {
	/**
	 * Chooses the comparator of polyBlock, whose first() becomes the next vertex z.
	 */
	public enum SelectionMethod {LARGEST_F, LARGEST_G, LARGEST_F_BY_G};
	
	// logging
	private static Logger logger = Logger.getLogger(PolyBlockOptimizer.class);

	// fields for find optimum
	private final Function f;
	private final Function g;
	private final Function gLower;
	private final Function gUpper;
	private final Vertex initialValue;
	private final double epsilon;
	private final double delta;
	private final int maxIter;
	private final int maxIterRF;
	private SortedSet<PolyBlockEntry> polyBlock;
	private PolyBlockEntry bestSolution;
	/**
	 * z is the vertex taken from polyBlock in step 3. x is its image on g = 1, or z itself when z
	 * is feasible.
	 */
	private PolyBlockEntry z;
	private PolyBlockEntry x;
	private final SelectionMethod selectionMethod;

	/**
	 * Construct an instance of the monotone optimization solver.
	 * 
	 * @param f the objective function that is to be maximized
	 * @param g the increasing function that is used in the constraint
	 * @param gLower a lower bounding function for g
	 * @param gUpper an upper bounding function for g
	 * @param initialValue starting value for initial polyblock
	 * @param epsilon termination is done once minimum box is threshold away from optimal value
	 * @param maxIter the maximum of iterations allowed
	 * @param delta tolerance used when intersecting the ray from the origin with g
	 * @param maxIterRF maximum of iterations allowed for root finding
	 * @param selectionMethod the order in which polyblock vertices are picked
	 */
	public PolyBlockOptimizer(Function f, Function g, Function gLower, Function gUpper, Vertex initialValue, double epsilon, int maxIter, double delta, int maxIterRF, SelectionMethod selectionMethod) {
		this.f = f;
		this.g = g;
		this.gLower = gLower;
		this.gUpper = gUpper;
		this.initialValue = initialValue;
		this.epsilon = epsilon;
		this.maxIter = maxIter;
		this.delta = delta;
		this.maxIterRF = maxIterRF;
		this.selectionMethod = selectionMethod;
	}
	
	public PolyBlockOptimizer(Function f, Function g, Function gLower, Function gUpper, Vertex initialValue, double epsilon, int maxIter, double delta, int maxIterRF) {
		this(f, g, gLower, gUpper, initialValue, epsilon, maxIter, delta, maxIterRF, SelectionMethod.LARGEST_F);
	}
	
	public PolyBlockOptimizer(Function f, Function g, Vertex initialValue, double epsilon, int maxIter, double delta, int maxIterRF) {
		// Without bounding functions, cut searches the whole ray parameter range [0,1].
		this(f, g, null, null, initialValue, epsilon, maxIter, delta, maxIterRF);
	}
	
	public PolyBlockOptimizer(Function f, Function g, Function gLower, Function gUpper, Vertex initialValue, double epsilon, double delta) {
		this(f, g, gLower, gUpper, initialValue, epsilon, Integer.MAX_VALUE, delta, Integer.MAX_VALUE);
	}
	
	public PolyBlockOptimizer(Function f, Function g, Vertex initialValue, double epsilon, double delta) {
		this(f, g, null, null, initialValue, epsilon, Integer.MAX_VALUE, delta, Integer.MAX_VALUE);
	}
	
	public PolyBlockOptimizer(Function f, Function g, Vertex initialValue) {
		// epsilon and delta both default to the square root of Constants.MACHEPS.
		this(f, g, initialValue, Math.sqrt(Constants.MACHEPS), Math.sqrt(Constants.MACHEPS));
	}

	public PolyBlockEntry optimize() {
		// initialize algorithm
		this.init();
		// cut returns null when the root on the initial ray lies outside [0,1], and then no
		// iteration runs.
		if (this.bestSolution == null)
			return null;
		
		// perform steps until stopping criterion is met
		for (int i = 0; i < maxIter; i++) {
			// Display number of iterations
			logger.info("Iteration " + (i + 1));
			
			// step 1: drop entries that cannot improve the best solution
			this.step1();

			// step 2: stop if the polyblock is empty
			if (this.step2())
				break;
			
			// step 3: project the selected vertex onto the feasible set
			if (this.step3())
				break;
					
			// step 4: replace the selected vertex by new vertices
			this.step4();
			
			// Display best solution found so far
			logger.info("Best solution: " + this.bestSolution);
		}
		
		// return best solution
		return this.bestSolution;
	}

	private void init() {
		// create initial entry
		final PolyBlockEntry initialEntry = new PolyBlockEntry(this.initialValue, this.f, this.g);
		
		// create polyBlock sorted so that first() returns the preferred entry
		switch (this.selectionMethod) {
			case LARGEST_F: 
				this.polyBlock = new TreeSet<PolyBlockEntry>(PolyBlockEntry.byFComparatorDecreasing());
				break;
			case LARGEST_G:
				this.polyBlock = new TreeSet<PolyBlockEntry>(PolyBlockEntry.byGComparatorDecreasing());
				break;
			case LARGEST_F_BY_G:
				this.polyBlock = new TreeSet<PolyBlockEntry>(PolyBlockEntry.byFGComparatorDecreasing());
				break;
			default:
				throw new IllegalStateException("Unknown method for selection");
		}
		
		// add initial value to initial polyBlock
		this.polyBlock.add(initialEntry);
		
		// compute initial best solution
		this.bestSolution = this.cut(initialEntry);
	}
		
	private void step1() {
		// find entries from polyBlock that do not satisfy "higher than bestSolution + epsilon" and remove them
		final Iterator<PolyBlockEntry> it = this.polyBlock.iterator();
		while (it.hasNext()) {
			final PolyBlockEntry entry = it.next();
			// Since f is increasing, no point below such a vertex beats the incumbent by more than
			// epsilon. Entries that tie with the incumbent are removed too.
			if (entry.getF() <= this.bestSolution.getF() + this.epsilon) {
				logger.debug("[Step 1] Removing entry: " + entry);
				// Removal goes through the iterator to avoid ConcurrentModificationException.
				it.remove();
			}
		}
			
		logger.trace("[Step 1] " + this.polyBlock.size() + " polyblocks remaining.");
	}
	
	private boolean step2() {
		// stop if there are no boxes that need be tested.
		if (this.polyBlock.size() == 0) 
			return true;
		
		return false;
	}
	
	private boolean step3() {
		// pick vertex
		this.z = this.polyBlock.first();
		
		// project z onto the frontier of the feasible set if it is not yet feasible
		logger.debug("[Step 3] z = " + z);
		// g <= 1 counts as feasible.
		if (this.z.getG() > 1.) {
			this.x = this.cut(this.z);
			logger.debug("[Step 3] x = " + x);
		} else {
			// if z is feasible it is the solution
			this.x = this.z;
			logger.debug("[Step 3] x = " + x);
		}

		// Do nothing -> stopping criterion is reached  
		if (this.x.equals(this.z)) {
			return true;
		}
		
		// update incumbent solution
		if (this.x.getF() > this.bestSolution.getF()) {
			this.bestSolution = this.x;
		}
		
		return false;
	}
	
	private void step4() {
		logger.debug("[Step 4] Removing z = " + this.z);
		this.polyBlock.remove(this.z);
		
		// Keyed by coordinate so that pruning can drop the child for a given index.
		final Map<Integer, PolyBlockEntry> newEntries = new HashMap<Integer, PolyBlockEntry>();
		// create n new vertices and put them to a map of new entries
		for (int i = 0; i < this.x.getVertex().size(); i++) {
			// z's vertex is reused for every i, so set on v must leave it unchanged.
			final Vertex v = new Vertex(this.z.getVertex());
			v.set(i, this.x.getVertex().get(i));
			final PolyBlockEntry entry = new PolyBlockEntry(v, this.f, this.g);
			
			// add new entry to map
			logger.debug("[Step 4] Adding entry: " + entry);
			newEntries.put(i, entry);
		}
		
		// find all entries that are larger or equal to x and smaller than z in exactly one component
		for (PolyBlockEntry e : this.polyBlock) {
			// For each such entry e, at most one child is dropped. It is the child for the first
			// coordinate where e is below z, provided that child is still present.
			if (e.getVertex().isLargerOrEqual(this.x.getVertex())
			 && e.getVertex().countSmaller(this.z.getVertex()) == 1) {
				for (int i = 0; i < this.x.getVertex().size(); i++) {
					// prune the new entry for the component in which e is smaller than z
					if (e.getVertex().get(i) < this.z.getVertex().get(i) && newEntries.containsKey(i)) {
						logger.debug("[Step 4] Pruning entry: " + newEntries.get(i));
						newEntries.remove(i);
						break;
					}
				}
			}
		}

		// add all new entries that are not pruned
		this.polyBlock.addAll(newEntries.values());
	}
	
	/**
	 * Intersects the ray from the origin to a given vertex p and the boundary of the feasible set.
	 * 
	 * @param p vertex from which function cuts a ray to the origin
	 * @return new vertex that is the intersection of the ray and g(x) = 1, or null if it lies outside [0,1]
	 */
	private PolyBlockEntry cut(final PolyBlockEntry p) {
		// get epsilon intersection of ray with g from below
		MonadicFunctionRootFinder rootFinder = new Brent();
		double min = 0.;
		// gUpper lies above g, so along the ray it reaches 1 no later than g. Its root minus
		// delta, clamped at 0, is a lower end for the search.
		if (gUpper != null) {
			MonadicFunction rootFunction = new MonadicFunction() {
				@Override
				public double f(double x) {
					// p scaled by t in [0,1] walks the ray from the origin to p.
					return gUpper.f(p.getVertex().mult(x)) - 1.;
				}
			};
			min = rootFinder.findRoot(0., 1., this.delta, this.maxIterRF, rootFunction);
			min = Math.max(min - delta, 0.);
		}
		logger.trace("Lower bound is: " + min);
	
		// get epsilon intersection of ray with g from above
		double max = 1.;
		// gLower lies below g, so it reaches 1 no earlier than g. Its root plus delta, clamped at
		// 1, caps the search.
		if (gLower != null) {
			MonadicFunction rootFunction = new MonadicFunction() {
				@Override
				public double f(double x) {
					return gLower.f(p.getVertex().mult(x)) - 1.;
				}
			};
			max = rootFinder.findRoot(0., 1., delta, maxIterRF, rootFunction);
			max = Math.min(max + delta, 1.);
		}
		logger.trace("Upper bound is: " + max);
		
		// get intersection of ray with g
		MonadicFunction rootFunction = new MonadicFunction() {
			@Override
			public double f(double x) {
				return g.f(p.getVertex().mult(x)) - 1.;
			}
		};
		final double x = rootFinder.findRoot(min, max, delta, maxIterRF, rootFunction);
		
		// return null if x not in [0,1]^n
		logger.trace("Exact solution is: " + x);
		// A root outside [0,1] would leave the segment from the origin to p.
		if (x < 0. || x > 1.)
			return null;
			
		// return new entry
		return new PolyBlockEntry(p.getVertex().mult(x), f, g);
	}
	
	/**
	 * Only for testing purpose: runs the optimizer on a small example.
	 * 
	 * @param args not used
	 */
	final public static void main(String[] args) {
		// Objective function f
		final Function f = new Function() {
			@Override
			public double f(Vertex x) {
				double result = 1.;
				for (int i = 0; i < x.size(); i++) {
					result = result * x.get(i);
				}
				return result;
			}
		};
		// Function must be monotone increasing g
		final Function g = new Function() {
			@Override
			public double f(Vertex x) {
				double result = 0.;
				// Set sizes
				final int sizes[] = {6000003, 1500000, 150000, 800000, 200000, 10000};
				for (int i = 0; i < x.size(); i++) {
					// At (1,...,1) g is 8660003/43300, about 200.00007. The initial vertex is
					// therefore infeasible, and the first cut scales it by about 0.005.
					result += sizes[i] * x.get(i) / 43300.;
				}
				return result;
			}
		};

		// create starting point
		final Vertex initialValue = new Vertex(6);
		for (int i = 0; i < initialValue.size(); i++) {
			initialValue.set(i, 1.);
		}
		
		// No bounding functions; epsilon 1e-12, at most 5000 iterations, root tolerance 1e-3, and
		// unbounded root-finder iterations.
		final PolyBlockOptimizer optimizer = new PolyBlockOptimizer(f, g, null, null, initialValue, 1E-12, 5000, 1e-3, Integer.MAX_VALUE);
		final PolyBlockEntry solution = optimizer.optimize();
		System.out.println("# Solution is: " + solution);
	}
}
