package evaluation;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * Points the stand-in database driver at fresh database files (the setting stubs.db.dir names a
 * new temporary folder) and clears the setting after, as a @Rule for each test or as a @ClassRule
 * for a test class.
 */
public class FreshDatabases extends ExternalResource {

	private final TemporaryFolder folder = new TemporaryFolder();

	@Override
	protected void before() throws Throwable {
		folder.create();
		System.setProperty("stubs.db.dir", folder.getRoot().getPath());
	}

	@Override
	protected void after() {
		System.clearProperty("stubs.db.dir");
		folder.delete();
	}
}
