/*
 * Static helpers for app-private file storage and for unzipping in memory. unzip reads each entry
 * fully with readAll and passes it to an EntryConsumer. Every helper rethrows its failures
 * unchecked through sneakyThrow.
 */
package pk.jalretia.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File utilities.
 */
public class FileUtils {

	public static String getFilesDirPath(Context context) {
		// The trailing slash lets callers append a file name directly.
		return context.getFilesDir().getAbsolutePath() + "/";
	}

	public static void writeFile(Context context, String name, byte[] bytes) {
		try {
			// The old file is deleted first, so the write starts on an empty file.
			context.deleteFile(name);
			OutputStream out = null;
			try {
				out = context.openFileOutput(name, Context.MODE_PRIVATE);
				out.write(bytes, 0, bytes.length);
			} finally {
				try {
					// If opening failed, out is still null; the empty catch absorbs that case as
					// well as close errors.
					out.close();
				} catch (Exception ex) {
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public static void unzip(Context context, byte[] bytes, EntryConsumer consumer) {
		try {
			// If any argument is null, unzip returns silently without calling the consumer.
			if (context != null && bytes != null && consumer != null) {
				ZipInputStream zis = null;
				try {
					zis = new ZipInputStream(new ByteArrayInputStream(bytes));
					ZipEntry zipEntry = null;
					while ((zipEntry = zis.getNextEntry()) != null) {
						String name = zipEntry.getName();
						// ZipInputStream signals end of stream at the end of each entry, so
						// readAll returns just this entry's bytes. The stream stays open, so the
						// loop can go on to the next entry.
						byte[] entryBytes = readAll(zis);
						consumer.onEntry(name, entryBytes);
					}
				} finally {
					try {
						zis.close();
					} catch (Exception ex) {
					}
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Rethrows the error if reading fails. The input stream is left open.
	 */
	public static byte[] readAll(InputStream in) {
		byte [] res = null;
		ByteArrayOutputStream out = null;
		try {
			byte[] buffer = new byte[4096];
			out = new ByteArrayOutputStream();
			int length = 0;
			// Copies in 4096-byte chunks; for example, 10000 bytes arrive as 4096, 4096 and 1808.
			while ((length = in.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, length);
			}
			res = out.toByteArray();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw sneakyThrow(ex);
		} finally {
			try {
				out.close();
			} catch (Exception ex) {
			}
		}
		return res;
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so a checked exception passes through unwrapped; the
		// RuntimeException return type lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
}
