/*
 * Runs three numbered experiments on min-hash sampling with AkmvSynopsis and prints results to
 * standard output as tab-separated rows, with '#'-prefixed header lines. runTest maps test numbers
 * to methods. test0 builds small integer datasets through generate and, for each hash function
 * family, hands a sample generator to a uniformity test via test0generic. test1 and test2 share
 * the three sets built by test1data (words from a gzip file, seeded random integers, and 0..D-1)
 * and print distinct-value estimates, varying sample size or selectivity. Hash functions are drawn
 * from the unseeded shared random generator, so results differ between runs while the datasets do
 * not.
 */
package sampling.distinct.evaluation;

import data.structures.Operation;
import data.structures.Sequence;
import data.type.IntegerValue;
import data.type.StringValue;
import data.type.Tuple;

import evaluation.generators.IntHashFunctionGenerator;
import evaluation.generators.SampleGenerator;
import evaluation.tui.EvaluationTUI;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import math.MathTools;
import math.UniformityTest;
import math.hash.IntCipherHash;
import math.hash.IntHashFunction;
import math.hash.IntMinWiseHash;
import math.hash.IntModHash;
import math.hash.IntRandomHash;
import math.random.MyRandom;

import sampling.Sample;
import sampling.distinct.AkmvSynopsis;

/**
 * Class for implementing test scenarios for my PhD thesis
 */
public class PhdThesisEvaluation extends EvaluationTUI {

    /**
     * Column separator for result rows; it matches the tab-separated '#' header lines each test
     * prints.
     */
    private static final String DEL = "\t";

    /**
     * Unseeded generator shared by all hash function generators in test0, test1 and test2; the
     * dataset builders use their own seeded generators instead.
     */
    private static final MyRandom random = new MyRandom();

    /**
     * Gzip-compressed text read by test1data; if it is missing or unreadable, test1 and test2 stop
     * with a RuntimeException before any result row is printed.
     */
    private static final String PGWHT04 = "/home/user/projects/testdata/pgwht04/pgwht04.txt.gz";

    public PhdThesisEvaluation() {
        // The 3 passed to the superclass equals the number of test cases runTest handles.
        super(3);
    }

    /**
     * Test numbers other than 0, 1 and 2 match no case and do nothing.
     */
    @Override
    public void runTest(int testNo) {
        switch (testNo) {
            case 0:
                test0();
                break;
            case 1:
                test1();
                break;
            case 2:
                test2();
                break;
        }
    }

    /**
     * Covers 3 (N, M) pairs × 3 datasets × 4 hash families = 36 configurations. Each prints one
     * row holding noTests results, with -1 for a run that threw.
     */
    public void test0() {
        String[] datasets = { "SEQUENCE", "RANDOM", "REAL" };
        String[] names = { "RANDOM", "PAIRWISE", "MINWISE", "AES" };
        // Indexed in parallel with names and gens. MINWISE is capped at the same 4096 passed to
        // IntMinWiseHash in gens[2]. The cap bounds RANDOM values and is the modulus for REAL;
        // SEQUENCE ignores it.
        Integer[] maxValues = { Integer.MAX_VALUE, Integer.MAX_VALUE, 4096, Integer.MAX_VALUE };
        // generate is called once per sample, so every sample in a uniformity test uses a freshly
        // drawn hash function.
        IntHashFunctionGenerator[] gens = {
                new IntHashFunctionGenerator() {
                    @Override
                    public IntHashFunction generate() {
                        return new IntRandomHash(random);
                    }
                },
                new IntHashFunctionGenerator() {
                    @Override
                    public IntHashFunction generate() {
                        // Integer.MAX_VALUE (2^31 - 1, a prime) fills both leading arguments, and
                        // the two trailing ones are drawn with random.nextInt(p).
                        int p = Integer.MAX_VALUE;
                        return new IntModHash(p, p, random.nextInt(p), random.nextInt(p));
                    }
                },
                new IntHashFunctionGenerator() {
                    @Override
                    public IntHashFunction generate() {
                        return new IntMinWiseHash(4096, random);
                    }
                },
                new IntHashFunctionGenerator() {
                    @Override
                    public IntHashFunction generate() {
                        return new IntCipherHash(random);
                    }
                }
        };
        // Paired by index with Ns: (N=1000, M=1), (100, 2), (25, 5). test0generic runs 5 ×
        // binomial(N, M) repetitions, giving 5000, 24750 and 265650 for these pairs.
        Integer[] Ms = {   1,  2,  5 };
        Integer[] Ns = { 1000, 100, 25 };
        int noTests = 3; // number of tests conducted for each configuration

        System.out.println("# -- sampling.distinct.evaluation.PhdThesisEvaluation.test0()");
        System.out.println("# Uniformity test for min-hash sampling with different hash functions");
        System.out.println("#");
        System.out.println("# DATASETS      = " + arrayToString(datasets));
        System.out.println("# ALGORITHMS    = " + arrayToString(names));
        System.out.println("# MAX_VALUES    = " + arrayToString(maxValues));
        System.out.println("# M             = " + arrayToString(Ms));
        System.out.println("# N             = " + arrayToString(Ns));
        System.out.println("# NOTESTS       = " + noTests);
        System.out.println("#");
        System.out.println("# DATA\tALG\tN\tM\tP1\tP2\tP3");

        // Reused for every configuration; each slot is overwritten in the loop below before it is
        // printed.
        double[] result = new double[noTests];
        for (int k=0; k<Ms.length; k++) {
            int M = Ms[k];
            int N = Ns[k];
            for (int d=0; d<datasets.length; d++) {
                for (int i=0; i<names.length; i++) {

                    // Seed N + M (e.g. 1001 for N=1000, M=1) fixes the RANDOM dataset per
                    // configuration. The one sequence serves all noTests runs, so only the hash
                    // functions differ between runs.
                    Sequence seq = generate(datasets[d], N, maxValues[i], N + M);

                    for (int j=0; j<noTests; j++) {
                        try {
                            // A -1 in the output marks either an exception caught here or an
                            // AssertionError caught inside test0generic.
                            result[j] = test0generic(seq, M, gens[i]);
                        } catch (Exception e) {
                            result[j] = -1;
                            System.out.println("FAIL: " + e.getMessage());
                        }
                    }
                    System.out.print(datasets[d] + DEL + names[i] + DEL + N + DEL + M + DEL);
                    for (int j=0; j<noTests; j++) {
                        System.out.print(result[j] + DEL);
                    }
                    System.out.println();
                }
            }
        }
    }

    /**
     * Returns the value computed by UniformityTest.testUniformityFixedP, printed as one of the P
     * columns, or -1 if that test throws an AssertionError. Other exceptions propagate to test0.
     */
    private double test0generic(Sequence seq, int M, final IntHashFunctionGenerator hgen) {

        // N comes from the sequence itself rather than the size requested from generate.
        int N = seq.computeNetSize();

        // Counts the possible M-element samples of N values. Five repetitions per possible sample
        // give reps, e.g. N=25, M=5 gives 53130 samples and 265650 repetitions.
        int noSamples = MathTools.binomial(N, M).intValue(); // l=m !
        int reps = 5 * noSamples;
        System.out.println("# N=" + N + ", M=" + M + ", " + reps + " repetitions");

        // Each call draws a new hash function, builds a synopsis of size M on it and applies the
        // whole sequence. The returned sample therefore depends only on that hash function.
        SampleGenerator sgen = new SampleGenerator() {
            @Override
            public Sample generate() {
                IntHashFunction h = hgen.generate();
                Sample s = new AkmvSynopsis(M, h);
                s.apply(seq);
                return s;
            }
        };

        try {
            // The test receives the dataset form of seq, the generator, the sample size M and the
            // repetition count.
            return UniformityTest.testUniformityFixedP(seq.computeDataset(), sgen, M, reps);
        } catch (AssertionError e) {
            System.out.println("# FAIL: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Builds a sequence of N distinct integer inserts. SEQUENCE covers 0..N-1, RANDOM draws seeded
     * values below maxValue, and REAL folds the first N QUAKESDATA entries into [0, maxValue).
     * RANDOM and REAL terminate only if N <= maxValue, and REAL also needs N <= QUAKESDATA.length.
     */
    private static Sequence generate(String name, int N, int maxValue, int seed) {
        if ("SEQUENCE".equals(name)) {
            System.out.println("# Generating SEQUENCE dataset: N=" + N);
            return new Sequence(Operation.Type.INSERT, 0, N - 1);
        }
        if ("RANDOM".equals(name)) {
            System.out.println("# Generating RANDOM dataset: N=" + N + ", maxValue=" + maxValue + ", seed=" + seed);
            // A local generator seeded per configuration keeps the dataset independent of the
            // shared one used for hash functions.
            MyRandom localRng = new MyRandom(seed);
            Set<Integer> data = new HashSet<>();
            for (int i = 0; i < N; i++) {
                int value = localRng.nextInt(maxValue);
                // Redraws until the value is new, so exactly N distinct values are collected.
                while (data.contains(value)) {
                    value = localRng.nextInt(maxValue);
                }
                data.add(value);
            }
            Sequence seq = new Sequence();
            // Inserts follow HashSet iteration order, not draw order.
            for (Integer value : data) {
                seq.append(new Operation(Operation.Type.INSERT, new IntegerValue(value)));
            }
            return seq;
        }
        if ("REAL".equals(name)) {
            System.out.println("# Loading REAL dataset: N=" + N + ", maxValue=" + maxValue);
            Set<Integer> data = new HashSet<>();
            for (int i = 0; i < N; i++) {
                // The entries are positive, so the remainder lies in [0, maxValue). With maxValue
                // = Integer.MAX_VALUE each entry is kept as is.
                int value = QUAKESDATA[i] % maxValue;
                while (data.contains(value)) {
                    // Linear probing: a taken value v moves to v+1, wrapping from maxValue-1 to 0.
                    // Entries that collide, whether as duplicates or after the modulus, still
                    // yield N distinct values.
                    value = (value+1) % maxValue;
                }
                data.add(value);
            }
            Sequence seq = new Sequence();
            for (Integer value : data) {
                seq.append(new Operation(Operation.Type.INSERT, new IntegerValue(value)));
            }
            return seq;
        }
        // Reached only for a name other than the three above; test0 passes only those three.
        return null;
    }

    /**
     * A named subclass lets the builders create an array of sets; Java forbids creating an array
     * of the generic type HashSet<Tuple> directly.
     */
    private class TupleSet extends HashSet<Tuple> { }

    /**
     * Returns three sets: words from the file (D distinct), up to D seeded random integers, and
     * exactly 0..D-1. test1 and test2 both rely on this index order, which matches their names
     * arrays.
     */
    private TupleSet[] test1data() {

        TupleSet[] datasets = new TupleSet[3];
        datasets[0] = new TupleSet();
        // Word limit; starting at -1 and only decreasing, it would reach 0 only after about 4.29
        // billion tokens, so reading effectively continues to the end of the file.
        int max = -1;
        int D = -1;
        try {
            @SuppressWarnings("resource")
            Scanner scanner = new Scanner(new GZIPInputStream(
                    new FileInputStream(PGWHT04)));
            // Delimiters are runs of angle-bracketed text within one line, non-word characters or
            // digits. Each token is therefore a run of letters and underscores, and markup,
            // punctuation and numbers never become tokens.
            scanner.useDelimiter("((<.*>)|[\\W\\d])+");
            int n = 0;
            while (scanner.hasNext() && (max != 0)) {
                // n counts every token, while the set keeps one entry per distinct word, so D <=
                // n.
                datasets[0].add(new StringValue(scanner.next()));
                max--; n++;
            }
            // Scanner suppresses read errors, so they are surfaced here through ioException() and
            // wrapped below.
            if (scanner.ioException() != null)
                throw scanner.ioException();
            scanner.close();
            D = datasets[0].size();
            System.out.println("# Read " + n + " words, "+D+" distinct.\n#");
        } catch (IOException e) {
            throw new RuntimeException("Cannot read word data file " + PGWHT04, e);
        }

        // Seed 1 makes the RANDOM set identical across runs. Colliding draws collapse in the set,
        // so its size can fall slightly below D.
        MyRandom localRng = new MyRandom(1);
        datasets[1] = new TupleSet();
        datasets[2] = new TupleSet();
        for (int i = 0; i < D; i++) {
            datasets[1].add(new IntegerValue(localRng.nextInt()));
            datasets[2].add(new IntegerValue(i));
        }

        return datasets;
    }

    /**
     * Runs 100 rounds × 4 sample sizes × 3 datasets = 1200 rows, each with the true set size D and
     * the estimate Dhat.
     */
    public void test1() {
        String[] names = { "PGWHT04",  "RANDOM", "SEQUENCE" };
        Integer[] Ms = { 16, 128, 1024, 8192 };
        int REPS = 100;

        System.out.println("# -- sampling.distinct.evaluation.PhdThesisEvaluation.test1()");
        System.out.println("# Min-hash sampling for different datasets (varying sample size)");
        System.out.println("#");
        System.out.println("# DATASETS      = " + arrayToString(names));
        System.out.println("# M             = " + arrayToString(Ms));
        System.out.println("# REPETITIONS   = " + REPS);
        System.out.println("#");
        System.out.println("# DATASET\tM\tD\tDhat");
        System.out.println("#");

        // Loaded once; the sets are only read, so every repetition sees the same data.
        TupleSet[] datasets = test1data();

        for (int r = 0; r < REPS; r++) {

            for (Integer M : Ms) {

                // A new hash per (round, M) pair, shared by all three datasets, so the datasets
                // are compared under the same function.
                IntHashFunction h = new IntCipherHash(random);
                for (int i = 0; i < names.length; i++) {
                    // D is the real set size, which for RANDOM may be below the word count.
                    int D = datasets[i].size();
                    AkmvSynopsis s = new AkmvSynopsis(M, h);
                    s.addAll(datasets[i]);
                    double Dhat = s.estimateDistinctValues();
                    System.out.println(names[i] + DEL + M + DEL + D + DEL + Dhat);
                }
            }
        }
    }

    /**
     * test2 runs on exactly the data used by test1.
     */
    private TupleSet[] test2data() {
        return test1data();
    }

    /**
     * Measures estimates after deletions. Each synopsis is filled with the whole set, then D - Dp
     * tuples are removed so that Dp remain. For example, with D=10000 and sel=0.01, Dp=100 and
     * 9900 removals precede the estimate.
     */
    public void test2() {
        String[] names = { "PGWHT04", "RANDOM", "SEQUENCE" };
        Integer M = 1024;
        Double SELS[] = { 1.0d, 0.1d, 0.01d, 0.001d };
        int REPS = 100;

        System.out.println("# -- sampling.distinct.evaluation.PhdThesisEvaluation.test2()");
        System.out.println("# Min-hash sampling for different datasets (varying selectivity)");
        System.out.println("#");
        System.out.println("# DATASETS      = " + arrayToString(names));
        System.out.println("# M             = " + M);
        System.out.println("# SELECTIVITIES = " + arrayToString(SELS));
        System.out.println("# REPETITIONS   = " + REPS);
        System.out.println("#");
        System.out.println("# DATASET\tSEL\tM\tD\tDp\tDhat");
        System.out.println("#");

        TupleSet[] datasets = test2data();

        for (int r = 0; r < REPS; r++) {

            for (Double sel : SELS) {

                IntHashFunction h = new IntCipherHash(random);

                for (int i = 0; i < names.length; i++) {
                    int D = datasets[i].size();

                    AkmvSynopsis s = new AkmvSynopsis(M, h);
                    s.addAll(datasets[i]);
                    // The cast truncates: with D=500 and sel=0.001, Dp is 0 and every tuple is
                    // removed.
                    int Dp = (int) (sel * D);
                    int j = D - Dp;

                    // Removes the first D - Dp tuples in set iteration order. For sel=1.0, j
                    // starts at 0 and nothing is removed.
                    for (Tuple t : datasets[i]) {
                        if (j == 0)
                            break;
                        // Only the synopsis changes; the dataset is left intact for later
                        // iterations and is never modified while being iterated.
                        s.remove(t);
                        j--;
                    }

                    double Dhat = s.estimateDistinctValues();
                    System.out.println(names[i] + DEL + sel + DEL + M + DEL + D + DEL + Dp + DEL + Dhat);
                }
            }
        }
    }

    public static void main(String[] args) {
        // Command-line arguments go to the inherited run, which is expected to pick the tests
        // through runTest.
        PhdThesisEvaluation myEval = new PhdThesisEvaluation();
        myEval.run(args);
    }

    /**
     * Source of the REAL dataset in generate, which reads its first N entries.
     */
    private static int[] QUAKESDATA = { 181622042, 181032062, 184102600, 181661797, 181962042, 184311968, 166101170, 181932811, 181742874, 179591747,
            180692144, 167001226, 182111854, 181662100, 169922070, 184951594, 165961364, 181501783, 179782350, 180312263, 181162084, 166321098,
            180162330, 182003020, 180281966, 181491794, 167511472, 180791646, 181472097, 182371984, 179242258, 166741632, 185051555, 180802355,
            186001630, 179332582, 169231873, 181281764, 181401766, 169331882, 176783737, 186101531, 179822497, 186041549, 169411923, 182303010,
            181702640, 166321177, 180082412, 185251897, 182351875, 184421926, 173202275, 180672137, 182162010, 182131985, 181002270, 180602206,
            181351780, 179202420, 181552069, 182402116, 172381382, 166221149, 181412068, 184931710, 181602014, 179622196, 181862042, 187811546,
            185801531, 184351986, 166201155, 179992374, 181231770, 180042354, 184701921, 167061211, 181712181, 181112898, 180213402, 180992384,
            182381957, 183402012, 181701770, 184311966, 170502150, 179962364, 186301543, 186441541, 167531548, 167061336, 182022064, 169711972,
            185261544, 182401973, 181112724, 183411816, 166541366, 179922457, 185611698, 178412620, 180392188, 181603300, 180692133, 183501944,
            180603489, 169492024, 185902255, 177813695, 185231575, 182311685, 182451906, 178302611, 178352620, 178312613, 172231366, 172291347,
            167401460, 169481896, 166971465, 178901990, 180402205, 182431922, 180603124, 167891793, 183841930, 178572653, 181702772, 183511919,
            185431743, 181221705, 168981952, 180302371, 180822130, 168021624, 187321614, 182802395, 182602520, 184161884, 169461266, 181402065,
            167101323, 181432991, 173501431, 184402010, 185171780, 173492127, 180172358, 181501790, 184502334, 167621556, 182562383, 165801180,
            167681554, 181322065, 166071175, 180002481, 169842090, 166241134, 180501798, 179522434, 167161386, 180203556, 179903548, 179433420,
            182122600, 183841989, 180002343, 169421889, 181831782, 180342568, 180902020, 184681520, 182291503, 180203222, 180642264, 185161742,
            181481784, 184241502, 181751804, 183502460, 184301988, 183002030, 181852045, 187091767, 181902230, 181851985, 179882427, 185131585,
            184092002, 169311856, 182001787, 179502408, 179613220, 181192036, 182532385, 182752400, 181742041, 180301772, 182181967, 182201770,
            183591623, 183352672, 169091295, 182322197, 180542196, 181692032, 180623028, 182302020, 180133066, 184101617, 181712825, 185682047,
            180272355, 181582094, 182402667, 181521813, 183832021, 182391831, 185701652, 171652236, 184482243, 182102037, 180162377, 166661365,
            182902155, 185751624, 182532373, 171522234, 180941940, 180812464, 182821600, 185351962, 180132384, 179932354, 182682823, 180632168,
            166531344, 180222496, 182742008, 182842436, 166001470, 183681820, 185511665, 181671811, 181651795, 186901550, 180012336, 169501915,
            166261097, 167241485, 181381780, 170402250, 182102910, 180882032, 184891609, 169331918, 179362381, 179892379, 184231902, 181512090,
            169011906, 181471788, 183051941, 184202617, 167241495, 168801873, 182372021, 180852129, 181411976, 180382209, 179902380, 181992016,
            180382213, 181401744, 180182333, 179222478, 180522200, 182511913, 180103072, 180542232, 177771645, 185001770, 184681795, 179852440,
            180601930, 185322113, 181571807, 182282060, 181491848, 166201334, 181502092, 179692531, 186211524, 185861640, 178402457, 181511794,
            181203064, 169321864, 169281309, 184141968, 185741644, 181382109, 171391499, 179702330, 181361768, 180532200, 181392138, 181503262,
            169581305, 169631293, 181911860, 181412134, 183782148, 181021740, 181031732, 169241877, 179502616, 167101259, 167321482, 183482179,
            182041983, 182312950, 166361249, 182302610, 181202104, 165771078, 185772076, 166241141, 183871910, 180002391, 182602733, 166601225,
            179072349, 182182718, 182102580, 182182719, 182382727, 182182710, 182282722, 181702738, 182502727, 182502754, 182392720, 182472771,
            182402760, 182392738, 185482154, 182432721, 182612896, 166291201, 181321746, 182023017, 182362727, 181321779, 171402219, 182681710,
            182532718, 166471164, 181581798, 185721690, 179602198, 179903214, 169211880, 183612678, 182372043, 183201830, 182511583, 182932344,
            179992373, 184081989, 181091759, 181401977, 184062031, 186751533, 181601820, 186661536, 186421529, 186711536, 167951624, 167141347,
            182822550, 167331432, 182012004, 181662883, 181491782, 180982723, 165991072, 183882700, 186162036, 183682717, 181262094, 181901746,
            181202104, 179602370, 181421772, 188131587, 181301784, 170301345, 182163080, 166141163, 181403040, 178592618, 184501570, 181501795,
            182302051, 167511536, 180232361, 181603320, 186801768, 184562224, 169142007, 180102504, 185202150, 167261428, 167261443, 181703270,
            181803410, 186201970, 180382419, 182772660, 186801704, 179712210, 180903260, 182403300, 181242058, 182602061, 169151947, 180961747,
            183401840, 180262333, 182231855, 178472616, 183202180, 182932763, 169481889, 182302030, 182042056, 185321610, 166371266, 184682105,
            168521797, 182541983, 183812255, 183522228, 185641572, 181592085, 181502111, 180152531, 182502646, 179682409, 167701696, 182802319,
            184702081, 167321503, 181591806, 185601900, 179992353, 180631818, 186801566, 180621800, 180701808, 180861805, 181162990, 181902090,
            167501561, 185431603, 181111768, 180573194, 184361914, 185481800, 185941695, 166061079, 185902083, 181603290, 177473793, 183202909,
            180232356, 185201960, 180682139, 184871485, 183302270, 181213242, 181301790, 183402358, 180503440, 181201761, 181132107, 170621384,
            181633024, 169041849, 180232345, 183541604, 185311714, 172912254, 185301590, 181203004, 180222403, 184461889, 187101651, 186302010,
            183812106, 166871307, 180092346, 182301941, 165981181, 165961176, 165761208, 180022559, 183632654, 184282090, 187001699, 180172346,
            181821781, 187201517, 166021167, 184522075, 186901950, 179792618, 185772066, 182541922, 183332468, 167381543, 181153245, 180842131,
            167181544, 167011326, 183131526, 180803357, 167011577, 166831579, 183202100, 166941628, 184602328, 167251610, 181311770, 166691596,
            167341595, 181591756, 167421590, 166901529, 166851586, 166801620, 166911571, 167541645, 166181154, 181911961, 187151561, 181412116,
            182222065, 168712033, 166621508, 184612328, 184602344, 184422312, 184462365, 183952291, 180472206, 166491356, 181571799, 184472392,
            182103069, 182802192, 180972504, 183911992, 182262775, 181181771, 183841960, 179823468, 167261446, 187551885, 182411702, 186512041,
            182041818, 187801649, 181311774, 181692049, 182641851, 183402728, 167161590, 181332057, 166361125, 181872004, 181252089, 186741662,
            168752009, 179872496, 181422095, 179272331, 181062095, 181902158, 167151362, 166281272, 185002179, 169762048, 166781284, 182931702,
            182392389, 184032307, 181962798, 182252810, 180812124, 180862124, 174461989, 179803282, 185502200, 185622157, 180922450, 180203303,
            182403009, 170992275, 168981799, 181871960, 186261565, 181531778, 184912204, 168692006, 181541807, 165671285, 181303329, 179103463,
            179022418, 180312378, 171502237, 179912397, 181753412, 179862525, 172652287, 182371848, 181022146, 183472856, 183592856, 180922130,
            183222008, 182211882, 183971951, 167391205, 186541740, 180182393, 181092123, 167911623, 183402815, 185012081, 181412072, 184002329,
            176033846, 186731548, 177523703, 181382048, 181881812, 181981817, 166071140, 180122310, 170341428, 171722287, 180981759, 182102760,
            180601794, 180581788, 180803001, 182301919, 180871814, 180112346, 181041844, 180871821, 180981826, 184831585, 180092382, 184281860,
            181321780, 166101078, 181711812, 182621934, 167101534, 182852497, 186081597, 180242347, 179152311, 181662054, 169371892, 184272016,
            180942548, 181741819, 186401535, 169101869, 181241889, 183321761, 181542093, 181501760, 181401796, 182411880, 182442061, 181532074,
            179862523, 179902390, 181581807, 185191543, 167321430, 181571804, 167181390, 177011764, 181511798, 180002500, 184481945, 187481611,
            179982373, 186781774, 183232156, 181722097, 186731545, 167911593, 185862147, 170452144, 180492216, 172761336, 181512122, 182502610,
            185271835, 182901720, 171402242, 181481791, 178302653, 178292650, 168081631, 169711876, 182801710, 182781928, 180002350, 181692126,
            181481797, 181202602, 180803030, 179672489, 167241457, 186871540, 183952206, 178422514, 181402030, 181172528, 181612063, 186831902,
            185302210, 175703859, 183001930, 181593103, 181303051, 183342255, 180642214, 180302560, 181841804, 185772129, 180852108, 169662064,
            180032441, 167031216, 185901710, 185602113, 167431234, 186731643, 184302070, 180922118, 185331778, 183862157, 166751370, 167411227,
            184521910, 184511985, 166551137, 186302070, 185102024, 182731640, 184531960, 180772163, 180502160, 181002177, 183602180, 180902105,
            165801080, 181501790, 171442226, 171462233, 184852404, 186102040, 184621500, 183402787, 166641412, 180272361, 185502156, 181582119,
            181651807, 178432600, 181902021, 182002800, 180702074, 180603180, 169461891, 182102045, 183802290, 181631811, 184702380, 180212342,
            184802320, 169521293, 181062114, 184971913, 181302108, 181752007, 182022090, 179842504, 180892185, 186591934, 167101583, 183002373,
            181721810, 180492212, 185101539, 186521621, 180672175, 180402210, 179542497, 186361936, 179622214, 182442148, 168931854, 182402162,
            166901340, 185301550, 185231567, 183112178, 180903063, 185101570, 184371920, 182441970, 182291940, 185901585, 168631738, 179972433,
            185262089, 169441897, 181621799, 185251580, 182652542, 169902160, 180052606, 181231756, 180262563, 179982546, 180482223, 181392155,
            185931518, 166561379, 167231518, 186721878, 181411790, 185401850, 171171482, 185171565, 181153001, 167241316, 180782103, 180782140,
            181891793, 181702087, 166661201, 169631910, 181372285, 185961708, 174212114, 167021223, 181572091, 167051138, 167011102, 180582209,
            181201780, 182431894, 182201885, 181282191, 179772203, 181631810, 184841840, 181402120, 166201200, 166301170, 182692672, 178982439,
            169501964, 170042135, 184522282, 177103828, 167111257, 180282224, 166531380, 183782107, 181251774, 180152387, 185802129, 180582220,
            185111524, 181271782, 180003214, 185861930, 180943309, 181622018, 181421746, 181331744, 179852471, 170522153, 169531917, 182392805,
            179972339, 171512233, 185981528, 181512027, 165971096, 169752152, 184471957, 183452308, 182802506, 181441785, 167951599, 184412056,
            181611798, 181771840, 182222764, 181022099, 167321486, 182722933, 182542581, 166011410, 185131763, 180212347, 180212392, 185182088,
            184752025, 186161933, 181711814, 183992241, 181162077, 181731795, 181012083, 182102784, 182391994, 183992360, 184132370, 182403039,
            182321898, 182922789, 184902350, 184492373, 181621793, 178523594, 184501868, 179952347, 180062349, 180262385, 183442708, 184952088,
            181202097, 183582171, 184602390, 167441578, 166721257, 184231969, 183952204, 181591799, 180132350, 180742140, 166981586, 184642395,
            182382579, 184502375, 184502410, 169051856, 184682330, 185741703, 183712077, 183502810, 182261883, 170702300, 181672082, 170562295,
            183602822, 183502799, 187151554, 166931237, 171662233, 170302270, 181301786, 184531600, 181422073, 181421545, 183862005, 181371795,
            188101770, 179542593, 167061228, 184202013, 187801740, 170562159 };

}
