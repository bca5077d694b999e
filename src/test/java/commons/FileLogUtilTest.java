/*
 * Checks that FileLogUtil.writeDataToSD copies a stream into the named folder under external
 * storage and returns that file, and that a copy broken by a read error returns null and leaves no
 * file.
 */
package commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileLogUtilTest {

	// the copy lands in the folder it names; a copy that fails midway leaves no file behind
	@Test
	public void writesIntoTheGivenFolderAndDropsAFailedCopy() {
		FileLogUtil util = new FileLogUtil();
		File file = util.writeDataToSD("receipts", "a.txt", new ByteArrayInputStream("abc".getBytes()));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "receipts/a.txt"), file);
		assertEquals(3, file.length());

		// Gives ten 'x' bytes and then throws, so the failure comes after part of the data could
		// already have been written.
		InputStream broken = new InputStream() {
			int n;

			public int read() throws IOException {
				if (n++ < 10)
					return 'x';
				throw new IOException("card removed");
			}
		};
		assertNull(util.writeDataToSD("receipts", "b.txt", broken));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "receipts/b.txt").exists());
	}
}
