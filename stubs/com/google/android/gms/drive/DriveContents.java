// Stand-in for Google Play services' DriveContents: the bytes of a file, read when it was opened,
// or those written for a new file. See README.md.
package com.google.android.gms.drive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class DriveContents {

	private final byte[] data;
	private final ByteArrayOutputStream written = new ByteArrayOutputStream();

	DriveContents(byte[] data) {
		this.data = data;
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(data);
	}

	public OutputStream getOutputStream() {
		return written;
	}

	byte[] getWrittenBytes() {
		return written.toByteArray();
	}
}
