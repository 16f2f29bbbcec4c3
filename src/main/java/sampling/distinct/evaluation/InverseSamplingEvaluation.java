package sampling.distinct.evaluation;

public class InverseSamplingEvaluation {

	public static final void main(String args[]) {
		final int N = 5;                       // The number of items
		// About 0.8165, so the level step log(1 / r) is about 0.2027.
		final double r = Math.sqrt(2.0 / 3.0); // The inverse sampling rate
		final int prime = 8191;                // Prime number used by hash
		
		final int counts[] = new int[N + 1];   // The Final Counts
		
		// h(j) = [a(j + 1) + b] mod p
		for (int a = 0; a < prime; a++) {
			for (int b = 0; b < prime; b++) {
				// The hash values
				final int hashs[] = new int[N];
				for (int j = 0; j < N; j++) {
					hashs[j] = (a * (j + 1) + b) % prime;
				}
				
				// Determine the levels of the form:
				//    a. ceil(log(prime         / (h(i) + 1)) / log(1 / r))    r < 1
				//    b. h(i)                                                  r = 1
				final int levelHashs[] = new int[N];
				int maxLevel = 0;
				for (int i = 0; i < N; i++) {
					// This branch is taken only if r is set to exactly 1.
					if (r == 1) {
						levelHashs[i] = hashs[i];
					} else {
						// A hash of 0 gives ceil(9.011 / 0.2027) = 45, and a hash of 8190 gives 0.
						// Smaller hashes get higher levels.
						levelHashs[i] = (int)Math.ceil(Math.log(prime / (double)(hashs[i] + 1))
						                  / Math.log(1 / r));
					}
					maxLevel = Math.max(maxLevel, levelHashs[i]);
				}
				
				// Find the first level that has only one item
				int sample = -1;
				// Unlike a top-level tie, this fails only when no level holds exactly one item.
				for (int level = maxLevel; level >= 0; level--) {
					int count = 0;
					int cand = -1;
					for (int n = 0; n < N; n++) {
						if (levelHashs[n] == level) {
							count++;
							cand = n;
						}
					}
					
					if (count == 1) {
						sample = cand;
						break;
					}
				}
				
				// Record results
				if (sample >= 0) {
					counts[sample + 1]++;
				} else {
					counts[0]++;
				}
			}
		}
		
		// Print the results
		System.out.println("FAILURES: " + counts[0]);
		for (int n = 0; n < N; n++) {
			System.out.println("  Item " + (n + 1) + ": " + counts[n + 1]);
		}
	}

}
