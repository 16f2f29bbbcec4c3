package sampling.distinct.evaluation;

public class DistinctSamplingEvaluation {

	public static final void main(String args[]) {
		// Every (a, b) pair is tried, which is 8191 * 8191 = 67092481 hash functions.
		final int N = 5;                       // The number of items
		final int prime = 8191;                // Prime number used by hash
		
		final int counts[] = new int[N + 1];   // The Final Counts
		
		// h(j) = [a(j + 1) + b] mod p
		for (int a = 0; a < prime; a++) {
			for (int b = 0; b < prime; b++) {
				// The hash values
				final int hashs[] = new int[N];
				for (int j = 0; j < N; j++) {
					// The largest value is 8190 * 5 + 8190 = 49140, so no overflow. Hashes lie in
					// 0..8190.
					hashs[j] = (a * (j + 1) + b) % prime;
				}
				
				// Find the maximum level
				final int levelHashs[] = new int[N];
				int maxLevel = -1;
				for (int i = 0; i < N; i++) {
					// Smaller hashes get more leading zeros, and so a higher level. A hash of 0
					// gives 32.
					levelHashs[i] = Integer.numberOfLeadingZeros(hashs[i]);
					maxLevel = Math.max(maxLevel, levelHashs[i]);
				}
				
				// Determine the sample
				int count = 0;
				int sample = -1;
				for (int i = 0; i < N; i++) {
					if (levelHashs[i] == maxLevel) {
						if (++count == 1) {
							sample = i;
						} else {
							// A tie at the top level counts as a failure.
							sample = -1;
							break;
						}
					}
				}
				
				// Record results
				if (sample >= 0) {
					// Slot 0 holds failures, so item j is stored at j + 1.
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
