package data.type;

import java.util.Arrays;

/**
 * Represents a finite-sized vector of double elements and some minimal number of elementwise algebraic operators.
 * 
 * Note that since this class conceptually represents a vector, some {@link Object} methods have been redefined: toString()
 * returns a formatted version of the vector and equals()/hashCode() are based on the vector elements.
 */
public class Vertex implements Comparable<Vertex>
{
	/**
	 * The length is fixed at construction. Every binary operation needs equal sizes and throws
	 * IllegalArgumentException otherwise.
	 */
	private final double[] p;

	public Vertex(int n)
	{
		p = new double[n];
		for (int i = 0; i < n; ++i)
		{
			p[i] = 0;
		}
	}

	public Vertex(Vertex v)
	{
		// Copies the elements so the new vertex is independent of v.
		p = new double[v.size()];
		for (int i = 0; i < v.size(); ++i)
		{
			p[i] = v.get(i);
		}
	}

	/**
	 * Create a vertex of dim 1.
	 */
	public Vertex(double x1)
	{
		p = new double[1];
		p[0] = x1;
	}

	/**
	 * Creates a new vertex or dimension 2.
	 */
	public Vertex(double x1, double x2)
	{
		p = new double[2];
		p[0] = x1;
		p[1] = x2;
	}

	/**
	 * Creates a new vertex or dimension 3.
	 */
	public Vertex(double x1, double x2, double x3)
	{
		p = new double[3];
		p[0] = x1;
		p[1] = x2;
		p[2] = x3;
	}

	public int size()
	{
		return p.length;
	}

	public double get(int index)
	{
		return p[index];
	}

	public void set(int index, double value)
	{
		p[index] = value;
	}

	/**
	 * Perform element-wise addition of two {@link Vertex} objects.
	 */
	public Vertex add(Vertex v)
	{
		if (size() != v.size())
		{
			throw new IllegalArgumentException();
		}
		// Arithmetic always returns a new vertex and leaves both operands unchanged.
		Vertex y = new Vertex(size());
		for (int i = 0; i < size(); ++i)
			y.set(i, p[i] + v.get(i));

		return y;
	}

	/**
	 * Perform element-wise subtraction of two vertices.
	 */
	public Vertex sub(Vertex v)
	{
		if (size() != v.size())
		{
			throw new IllegalArgumentException();
		}

		Vertex y = new Vertex(size());
		for (int i = 0; i < size(); ++i)
			y.set(i, p[i] - v.get(i));

		return y;
	}

	/**
	 * Multiply a vertex by a scalar.
	 */
	public Vertex mult(double gamma)
	{
		Vertex y = new Vertex(size());
		for (int i = 0; i < size(); ++i)
			y.set(i, p[i] * gamma);

		return y;
	}

	/**
	 * Divide a vertex by a scalar.
	 */
	public Vertex div(double gamma)
	{
		// Only an exact zero is rejected; a tiny divisor still divides and can overflow elements
		// to infinity.
		if (gamma == 0.0)
		{
			throw new IllegalArgumentException();
		}
		Vertex y = new Vertex(size());
		for (int i = 0; i < size(); ++i)
			y.set(i, p[i] / (gamma));

		return y;
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(p);
	}

	/**
	 * Two vertices are considered equal if their vector elements are equal.
	 */
	@Override
	public boolean equals(Object o)
	{
		if ((p != null) && (o instanceof Vertex))
		{
			// Arrays.equals compares doubles as Double.equals does, so NaN equals NaN but 0.0 and
			// -0.0 differ, matching Arrays.hashCode.
			return Arrays.equals(p, ((Vertex) o).p);
		}
		return false;
	}

	@Override
	public int compareTo(Vertex o)
	{
		int result;
		// A shorter vertex sorts first whatever its elements. At equal length the first differing
		// element decides, e.g. (1,5) before (2,0).
		result = p.length - o.p.length;
		if (result == 0)
		{
			for (int i = 0; i < p.length; ++i)
			{
				if (p[i] != o.p[i])
				{
					result = Double.compare(p[i], o.p[i]);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Returns true only if all elements of the current vertex are smaller than
	 * the corresponding elements of the target vertex.
	 * 
	 * @param v the target vertex
	 */
	public boolean isStrictlySmaller(Vertex v)
	{
		if (size() != v.size())
		{
			throw new IllegalArgumentException();
		}

		for (int i = 0; i < size(); i++)
			if (p[i] >= v.get(i))
				return false;

		return true;
	}

	/**
	 * Compares this vertex to another vertex and returns the number of vector elements that are smaller in this vector
	 * than in the other vector.
	 * 
	 * @param v the target vertex
	 * @return the number of vector elements that are smaller in this vector than in the other vector.
	 */
	public int countSmaller(Vertex v)
	{
		if (size() != v.size())
		{
			throw new IllegalArgumentException();
		}

		int result = 0;

		for (int i = 0; i < size(); i++)
			if (p[i] < v.get(i))
				result++;

		return result;
	}

	/**
	 * Returns true only if all elements of the current vertex are larger or
	 * equal to the corresponding elements of the target vertex.
	 * 
	 * @param v the target vertex
	 */
	public boolean isLargerOrEqual(Vertex v)
	{
		if (size() != v.size())
		{
			throw new IllegalArgumentException();
		}

		for (int i = 0; i < size(); i++)
			if (p[i] < v.get(i))
				return false;

		return true;
	}

	/**
	 * @return true if the current vertex is a k-tuple of zeros.
	 */
	public boolean isZero()
	{
		// A zero-length vertex counts as both zero and unity.
		for (int i = 0; i < size(); i++)
			if (p[i] != 0)
				return false;

		return true;
	}

	/**
	 * @return true if the current vertex is a k-tuple of ones.
	 */
	public boolean isUnity()
	{
		for (int i = 0; i < size(); i++)
			if (p[i] != 1)
				return false;

		return true;
	}

	/**
	 * Creates a new string containing all the dimensions of the vertex, e.g.
	 * (0,1,2)
	 */
	public String toString()
	{
		String result = "(";
		for (int i = 0; i < p.length; i++)
		{
			// Doubles print in decimal form, e.g. (0.0,1.0,2.0). The closing parenthesis follows
			// the last element, or the opening one when there is none.
			result += p[i] + ((i < p.length - 1) ? "," : ")");
		}
		return (p.length == 0) ? result + ")" : result;

	}
}
