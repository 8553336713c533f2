package de.sytato.servlet;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes through only the data fork of a MacBinary stream. It skips the 128-byte header, writes
 * the next dataForkLength bytes and drops the rest.
 */
class MacBinaryDecoderOutputStream extends FilterOutputStream {

    int bytesFiltered;
    int dataForkLength;

    public void write(int b) throws IOException {
        
        // read length of DataFork which is stored
        // in the four bytes starting with offset 83
        // in network byte order
        if (bytesFiltered <= 86 && bytesFiltered >= 83) {
            // Big-endian: offset 83 is shifted by 24 and offset 86 by 0. Bytes 00 00 01 00 give
            // 256.
            dataForkLength |= ((b & 0xFF) << (8 * (86 - bytesFiltered)));
        }

        
        // dataFork begins after the info block (128 byte)
        // dataFork ends with DataForkFilesize
        if (bytesFiltered < (128 + dataForkLength) && bytesFiltered >= 128)
            out.write(b);

        bytesFiltered++;
    }
    
    public void write(byte[] b) throws IOException {
	this.write(b, 0, b.length);
    }
    
    public void write(byte[] b, int off, int len) throws IOException {

        // Fast paths cover buffers lying wholly past the fork or wholly inside it. Anything
        // overlapping the header or the fork end goes byte by byte, so the length bytes are always
        // seen.
        if (bytesFiltered >= (128 + dataForkLength))
            // rest is ignored
            bytesFiltered += len;
        else if (bytesFiltered >= 128 && 
                (bytesFiltered + len) <= (128 + dataForkLength)) {
            // bytes are inside the dataFork and 
            // bufferend doesn't exceed dataForkEnd  
            out.write(b, off, len);
            bytesFiltered += len;
        } else {
            // attention: we may accidentally jump over an end of a part
            for (int i = 0; i < len; i++)
                write(b[off + i]);
        }
    }
    
    private final void init() {
        bytesFiltered = 0;
        dataForkLength = 0;
    }

    public MacBinaryDecoderOutputStream(OutputStream out) {
        super(out);
        init();
    }
}
