package evaluation;

import evaluation.io.DummyDiskAccess;
import evaluation.io.RealDisk;
import evaluation.tui.EvaluationTUI;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.junit.Assert;
import org.junit.Test;

/**
 * Runs the demonstration of EvaluationTUI, and the disk accesses that DummyDiskAccess times.
 */
public class EvaluationDemosTest {

	@Test
	public void evaluationTuiMainTakesTheTestFromItsArgumentOrThePrompt() throws Throwable {
		Assert.assertEquals("Running test 1... Done.", MainOutput.of(EvaluationTUI.class, "1").trim());
		InputStream in = System.in;
		System.setIn(new ByteArrayInputStream("0\n".getBytes()));
		try {
			Assert.assertEquals("Which test (0-1)? Running test 0... Done.",
					MainOutput.of(EvaluationTUI.class).trim());
		} finally {
			System.setIn(in);
		}
	}

	@Test
	public void dummyDiskAccessStaysWithinItsFile() throws Exception {
		// The same accesses as its main, on a file of 8 entries of 16 bytes: the sequential ones
		// wrap at the end and the random ones land on entries, so the file keeps its length.
		File file = File.createTempFile("dummydisk", null);
		file.deleteOnExit();
		DummyDiskAccess disk = new DummyDiskAccess(file.getPath(), 8, 16);
		disk.sequentialRead(20);
		disk.sequentialWrite(20);
		for (int i = 0; i < 20; i++) {
			disk.sequentialReadWrite();
			disk.randomReadWrite();
		}
		disk.randomRead(20);
		disk.randomWrite(20);
		disk.sync();
		disk.close();
		Assert.assertEquals(8 * 16, file.length());
		file.delete();
	}

	@Test
	public void realDiskReadsAndWritesARangeOfEntries() throws Exception {
		// 256 entries of 16 bytes; the ranges span more than one block of 64
		File file = File.createTempFile("realdisk", null);
		file.deleteOnExit();
		RealDisk disk = new RealDisk(file.getPath(), 16, 64, 0, 256);
		disk.read(0, 100);
		disk.write(0, 100);
		disk.close();
		Assert.assertEquals(256 * 16, file.length());
		file.delete();
	}
}
