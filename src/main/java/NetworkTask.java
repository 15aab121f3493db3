/*
 * Runs one HTTP request at a time on a background thread and keeps its outcome in static fields.
 * start encodes the text, stores the URL and body, marks the task busy and launches a worker. The
 * worker's run calls httpRequest, which fills response and returns the final status. Callers poll
 * getStatus and then read the reply through splitByDelimiter. Because url, requestBody, response
 * and status are static, a second start overwrites the first task's shared state; crc32 is a
 * separate table-driven checksum of a string.
 */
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
	/**
	 * Volatile because the worker thread writes it while the caller's thread polls it.
	 */
	private static volatile int status;

	private static final int[] crcTable = new int[256];

	static {
		int crc;
		int polynomial = -306674912;
		// Entry i is the register after shifting byte i through eight low-bit-first steps, XORing
		// in polynomial whenever the bit shifted out is 1.
		for (int i = 0; i <= 255; i++) {
			crc = i;
			for (int k = 8; k > 0; k--) {
				if ((crc & 1) == 1) {
					crc = (crc >>> 1) ^ polynomial;
				} else {
					crc = (crc >>> 1);
				}
			}
			crcTable[i] = crc;
		}
	}

	public static String[] splitByDelimiter(String delimiter) {
		// Returns null when no reply is stored or it is empty; otherwise the result always has at
		// least one element.
		if (response == null || response.length == 0) {
			return (null);
		}
		String reply = "";
		try {
			reply = new String(response, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		int i = 0;
		int startIndex = 0;
		Vector parts = new Vector();
		// Example: a reply of "a|b|" split on "|" gives "a", "b" and a trailing "", since adjacent
		// or trailing delimiters produce empty tokens.
		for (i = reply.indexOf(delimiter, startIndex); i != -1; i = reply.indexOf(delimiter, startIndex)) {
			parts.addElement(reply.substring(startIndex, i));
			startIndex = i + delimiter.length();
		}
		parts.addElement(reply.substring(startIndex, reply.length()));
		String[] tokens = new String[parts.size()];
		parts.copyInto(tokens);
		return (tokens);
	}

	public final int getStatus() {
		// The timeout is detected only here, on polling; the worker keeps running, and its later
		// result still overwrites status.
		if (status == STATUS_BUSY && startTime >= 0 && System.currentTimeMillis() - startTime > 15000) {
			status = STATUS_TIMEOUT;
		}

		return (status);
	}

	public final void start(String url, int unusedMode, String text) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		byte[] blob = null;

		try {
			// writeUTF emits a 2-byte length, then the modified UTF-8 bytes; null text or text
			// encoding to over 65535 bytes throws and ends as STATUS_INTERNAL_ERROR.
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
		// For "abc" the blob is 5 bytes, so the body is the 3 text bytes; empty text yields a
		// zero-length, non-null body.
		int bodyLength = blob.length - 2;

		mode = MODE_GET;

		NetworkTask.url = url;

		// blob is always set once the try succeeds, so requestBody is non-null here and the worker
		// takes the POST branch of httpRequest.
		if (blob != null) {
			requestBody = new byte[bodyLength];
			System.arraycopy(blob, offset, requestBody, 0, bodyLength);
		} else {
			requestBody = null;
		}

		worker = new Thread(this);
		// Status and start time are set before the thread starts, so a poll right after start sees
		// a busy task rather than the previous result.
		status = STATUS_BUSY;
		startTime = System.currentTimeMillis();
		worker.start();
	}

	private static int httpRequest(byte[] body, String url) {
		int result = STATUS_UNAVAILABLE;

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

			int responseCode = conn.getResponseCode();
			// Any non-200 code stores a readable message in response and reports
			// STATUS_UNAVAILABLE.
			if (responseCode != 200) {
				response = ("Srv says: " + responseCode + " " + conn.getResponseMessage()).getBytes();
				conn.close();
				return (result);
			}
			in = conn.openInputStream();

			int nextByte;
			int length = (int) conn.getLength();

			if (length > 0) {
				response = new byte[length];
			}

			int received = 0;

			// Reads byte by byte up to the announced length; a stream that ends early leaves
			// received below length, so the request is not counted as OK.
			while (received < length && (nextByte = in.read()) != -1) {
				response[received++] = (byte) nextByte;
			}

			// no announced length (chunked): read to the end of the stream
			if (length < 0) {
				ByteArrayOutputStream rest = new ByteArrayOutputStream();
				while ((nextByte = in.read()) != -1) {
					rest.write(nextByte);
				}
				response = rest.toByteArray();
				length = received = response.length;
			}

			// the whole announced body was received
			if (length > 0 && received == length) {
				result = NetworkTask.STATUS_OK;
			}

		} catch (IOException ioex) {
			// Error text goes into response, so splitByDelimiter can still hand it to the caller.
			response = ("IOE." + ioex.getMessage()).getBytes();
			result = NetworkTask.STATUS_UNAVAILABLE;
		} catch (Exception ex) {
			response = ("E." + ex.getMessage()).getBytes();
			result = NetworkTask.STATUS_UNAVAILABLE;
		}

		// Closing errors are swallowed, including when the stream or connection was never opened.
		try {
			in.close();
		} catch (Exception ex) {
		}
		try {
			conn.close();
		} catch (Exception ex) {
		}

		return (result);
	}

	public static final int crc32(String data) {
		return (crc32OfUtf(data, 0xffffffff));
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

		// Skips the 2-byte length prefix and starts the register at all ones.
		return (crc32Update(blob, 2, blob.length - 2, 0xffffffff));
	}

	private static int crc32Update(byte[] buf, int offset, int size, int crc) {
		while (size-- > 0) {
			// Masking with 0xff undoes the byte's sign extension, keeping the index in 0..255.
			int index = (crc ^ buf[offset++]) & 0xff;
			crc = (crc >>> 8) ^ crcTable[index];
		}
		return (crc);
	}

	public final void run() {
		// Runs on the worker thread; its result replaces status, ending the busy state.
		if (mode == MODE_GET) {
			status = httpRequest(requestBody, url);
		} 
	}
}
