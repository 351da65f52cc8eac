/*
 * A callback that gets each unzipped entry's name and full contents from FileUtils.unzip.
 */
package pk.jalretia.util;

import java.io.IOException;

public interface EntryConsumer {
	void onEntry(String fileName, byte[] fileBytes) throws IOException;
}
