/*
 * Static helpers for the app's private file storage. They find its directory, replace a file with
 * given bytes, read a stream fully into memory and unpack a zip held in a byte array. unzip()
 * reads each entry with is2bytes(), so each entry's content reaches the listener as one array.
 */
package pk.jalretia.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

	private FileUtils() {

	}
	
	/**
	 * The result always ends with a slash, so a file name can be appended directly.
	 */
	public static String getLocalPath (Context context) {
		return new StringBuilder(
			context.getFilesDir().getAbsolutePath()).append("/").toString();
	}
	
    public static void saveFile(Context context, String fileName, byte[] bytes) 
            throws FileNotFoundException, IOException {
    	// Any existing file of that name is deleted before writing. Write errors propagate, while
    	// errors on close are ignored.
    	context.deleteFile(fileName);
        OutputStream fos = null;
        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);

            fos.write(bytes, 0, bytes.length);

        } finally {
        	if(fos != null){
        		try{fos.close();}catch(Exception e){}
        	}
        }
    }

	/**
	 * （この InputStreamを）すべて読み込む
	 * @return 読み込んだデータ
	 */
	public static byte[] is2bytes(InputStream is) throws IOException {
		// Rethrows the error if reading fails, discarding partial data. The input stream is left
		// open for the caller.
		byte[] bt = null;
		ByteArrayOutputStream outStream = null;
		try {
			byte[] buffer = new byte[4096];
			outStream = new ByteArrayOutputStream();
			int readSize = 0;
			// Reads in 4096-byte chunks until read() returns -1. On a ZipInputStream, that end
			// marks the end of the current entry, not the whole archive.
			while ( (readSize = is.read(buffer, 0, buffer.length)) != -1){
				outStream.write(buffer,0,readSize);
			}
			bt = outStream.toByteArray();
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (Exception e) {
				}
			}
		}
		return bt;
	}

	/**
	 * 取得した byte配列 を解凍する
	 */
	public static void unzip(Context context, byte[] src, 
			ZipListener listener) throws Exception {
		// If any argument is null, the call returns without doing anything.
		if(context != null && src != null && listener != null){
			ZipInputStream zipInputStream = null;
			try {
				zipInputStream = new ZipInputStream(new ByteArrayInputStream(src));
				ZipEntry zipEntry = null;
				while ((zipEntry = zipInputStream.getNextEntry()) != null) {
					// Entries reach the listener in archive order, each with its full contents. An
					// exception from the listener stops unpacking and propagates after the stream
					// is closed.
					listener.onDecode(zipEntry.getName(), is2bytes(zipInputStream));
				}
			} 

			finally {
				if (zipInputStream != null) {
					try {zipInputStream.close();} catch(Exception e) {}
				}
			}
		}
	}
	
	public interface ZipListener{
		public void onDecode(String filename, byte[] bytes) throws Exception;
	}
}
