package org.seltetec.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that decodes bytes from a character source in data blocks. Subclasses read a
 * block between startDataBlock() and finishDataBlock(); isInDataBlock() tells whether one is open.
 */
public abstract class ReaderInputStream extends InputStream {
	private boolean inDataBlock = false;

	public ReaderInputStream() {
	}

	public void startDataBlock() throws IOException {
		inDataBlock = true;
	}

	public void finishDataBlock() throws IOException {
		inDataBlock = false;
	}

	public boolean isInDataBlock() {
		return inDataBlock;
	}
}
