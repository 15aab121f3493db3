import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class NetworkTask implements Runnable {
	private long startTime = -1;
	private static Thread worker = null;
	private static String url;
	private static byte[] requestBody = null;
	private static byte[] response = null;
	private static final int MODE_GET = 1;
	private static int mode;
	public static final int STATUS_OK = 2;
	public static final int STATUS_BUSY = 3;
	public static final int STATUS_TIMEOUT = 4;
	public static final int STATUS_UNAVAILABLE = 6;
	public static final int STATUS_INTERNAL_ERROR = 7;
	private static volatile int status;

	private static final int[] crcTable = new int[256];

	static {
		int crc;
		int polynomial = -306674912;
		for (int n = 0; n <= 255; n++) {
			crc = n;
			for (int k = 8; k > 0; k--) {
				if ((crc & 1) == 1) {
					crc = (crc >>> 1) ^ polynomial;
				} else {
					crc = (crc >>> 1);
				}
			}
			crcTable[n] = crc;
		}
	}

	public static String[] splitByDelimiter(String delimiter) {
		if (response == null || response.length == 0) {
			return (null);
		}
		String s = "";
		try {
			s = new String(response, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		String sep = delimiter;
		int i = 0;
		int startIndex = 0;
		Vector parts = new Vector();
		for (i = s.indexOf(sep, startIndex); i != -1; i = s.indexOf(sep, startIndex)) {
			parts.addElement(s.substring(startIndex, i));
			startIndex = i + sep.length();
		}
		parts.addElement(s.substring(startIndex, s.length()));
		String[] tokens = new String[parts.size()];
		parts.copyInto(tokens);
		return (tokens);
	}

	public final int getStatus() {
		if (status == STATUS_BUSY && startTime >= 0 && System.currentTimeMillis() - startTime > 15000) {
			status = STATUS_TIMEOUT;
		}

		return (status);
	}

	public final void start(String url, int unused_crc, String text) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		byte[] blob = null;

		try {
			dos.writeUTF(text);
			dos.close();
			blob = bos.toByteArray();
			bos.close();
		} catch (Exception ex) {
			status = STATUS_INTERNAL_ERROR;
			return;
		}

		// skip the 2-byte length prefix written by writeUTF
		int offset = 2;
		int dataLength = blob.length - 2;

		mode = MODE_GET;

		String addr = url;
		byte[] buf = blob;
		int off = offset;
		int len = dataLength;

		NetworkTask.url = addr;

		if (buf != null) {
			requestBody = new byte[len];
			System.arraycopy(buf, off, requestBody, 0, len);
		} else {
			requestBody = null;
		}

		worker = new Thread(this);
		status = STATUS_BUSY;
		startTime = System.currentTimeMillis();
		worker.start();
	}

	private static int httpRequest(byte[] body, String url) {
		int res = STATUS_UNAVAILABLE;

		HttpConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			if (body != null) {
				// POST
				conn = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);

				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setRequestProperty("Content-Length", "" + ((body != null) ? body.length : 0));
				conn.setRequestProperty("Connection", "close");
				if (body != null) {
					out = conn.openOutputStream();
					out.write(body);
					out.close();
				}
			} else {
				// GET
				conn = (HttpConnection) Connector.open(url, Connector.READ, true);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Accept", "application/octet-stream");
				conn.setRequestProperty("Connection", "close");
			}

			int respCode = conn.getResponseCode();
			if (respCode != 200) {
				response = ("Srv says: " + respCode + " " + conn.getResponseMessage()).getBytes();
				conn.close();
				return (res);
			}
			in = conn.openInputStream();

			int b;
			int len = (int) conn.getLength();

			if (len > 0) {
				response = new byte[len];
			}

			int count = 0;

			while (count < len && (b = in.read()) != -1) {
				response[count++] = (byte) b;
			}

			// no announced length (chunked): read to the end of the stream
			if (len < 0) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				while ((b = in.read()) != -1) {
					bytes.write(b);
				}
				response = bytes.toByteArray();
				len = count = response.length;
			}

			// the whole announced body was received
			if (len > 0 && count == len) {
				res = NetworkTask.STATUS_OK;
			}

		} catch (IOException ioex) {
			response = ("IOE." + ioex.getMessage()).getBytes();
			res = NetworkTask.STATUS_UNAVAILABLE;
		} catch (Exception ex) {
			response = ("E." + ex.getMessage()).getBytes();
			res = NetworkTask.STATUS_UNAVAILABLE;
		}

		try {
			in.close();
		} catch (Exception ex) {
		}
		try {
			conn.close();
		} catch (Exception ex) {
		}

		return (res);
	}

	public static final int crc32(String ln) {
		return (crc32OfUtf(ln, 0xffffffff));
	}

	// CRC-32 of the modified UTF-8 bytes, without the length prefix
	private static int crc32OfUtf(String text, int crc) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try {
			dos.writeUTF(text);
		} catch (IOException ioe) {
		}

		byte[] blob = bos.toByteArray();
		if (blob == null) {
			blob = new byte[0];
		}

		int offset = 2;
		int len = blob.length - 2;

		return (crc32Update(blob, offset, len, 0xffffffff));
	}

	private static int crc32Update(byte[] buf, int offset, int size, int crc) {
		int n = size;
		int off = offset;
		while (n-- > 0) {
			int c = (crc ^ buf[off++]) & 0xff;
			crc = (crc >>> 8) ^ crcTable[c];
		}
		return (crc);
	}

	public final void run() {
		if (mode == MODE_GET) {
			status = httpRequest(requestBody, url);
		} 
	}
}
