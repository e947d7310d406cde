package com.lorlelin.mokkouyou.android.retranslate.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Helpers that close a stream while ignoring null and swallowing close errors.
 */
public class IOUtils {


	/**
	 * InputStream を close する。
	 *
	 * @param _is チェック対象のストリーム
	 */
	public static void close(InputStream _is) {
		if(_is != null) {
			try {
				_is.close();
			} catch (Exception ev) {
				LogUtil.w("close error", ev);
			}
		}
	}

	/**
	 * Reader を close する。
	 *
	 * @param _reader チェック対象のリーダ
	 */
	public static void close(Reader _reader) {
		if(_reader != null) {
			try {
				_reader.close();
			} catch (Exception ev) {
				LogUtil.w("close error", ev);
			}
		}
	}

	/**
	 * OutputStream を close する。
	 *
	 * @param _os チェック対象のストリーム
	 */
	public static void close(OutputStream _os) {
		if(_os != null) {
			try {
				_os.close();
			} catch (Exception ev) {
				LogUtil.w("close error", ev);
			}
		}
	}

	/**
	 * Writer を close する。
	 *
	 * @param _writer チェック対象のライタ
	 */
	public static void close(Writer _writer) {
		if(_writer != null) {
			try {
				_writer.close();
			} catch (Exception ev) {
				LogUtil.w("close error", ev);
			}
		}
	}


	/**
	 * file を指定した {@link InputStream} からデータを読み取って保存する。
	 *
	 * @param is 読み取り元の {@link InputStream}
	 * @param file 保存先ファイル
	 * @throws IOException ファイル保存時に入出力エラーが発生
	 */
	public static void inputStreamCopy(InputStream is, File file) throws IOException {

		FileOutputStream out = null;
		BufferedInputStream bin = null;
		BufferedOutputStream bout = null;
		try {
			out = new FileOutputStream(file);
			bin = new BufferedInputStream(is);
			bout = new BufferedOutputStream(out);
			byte[] buffer = new byte[1024];
			for (;;) {
				// A return of -1 means end of stream; a zero-byte read just loops again.
				int nRead = bin.read(buffer, 0, 1024);
				if (nRead  == -1)
				{
					break;
				}
				bout.write(buffer, 0, nRead);
			}
			// Flushed here, not only by the quiet close below, so that a failed final write is thrown.
			bout.flush();
		} finally {
			// Closed from the outermost wrapper inward; the caller's stream is closed too, even
			// after an exception.
			IOUtils.close(bout);
			IOUtils.close(bin);
			IOUtils.close(out);
			IOUtils.close(is);
		}
	}


}
