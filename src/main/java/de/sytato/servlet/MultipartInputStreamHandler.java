package de.sytato.servlet;

import java.io.IOException;

import javax.servlet.ServletInputStream;

/**
 * Reads lines from the servlet input, never past totalExpected bytes in all.
 */
class MultipartInputStreamHandler 
{
    ServletInputStream in;
    int totalExpected;
    int totalRead;
    byte[] buf;
    String encoding;
    
    /**
     * Joins reads while each one fills buf and does not end in a newline, for lines over 8192
     * bytes. Returns null when nothing was read, and strips the last two characters as CRLF.
     */
    public String readLine() throws IOException
    {
        StringBuffer sbuf = new StringBuffer();
        int result;
        do
        {
            result = this.readLine(buf, 0, buf.length);
            if (result != -1)
                sbuf.append(new String(buf, 0, result, this.encoding));
        }
        while (result == buf.length && buf[result - 1] != '\n');
        
        if (sbuf.length() == 0)
            return null;
        
        // delete last \r\n
        if (sbuf.length() >= 2)
            sbuf.setLength(sbuf.length() - 2);
        
        return sbuf.toString();
    }
    
    public int readLine(byte[] b, int off, int len) throws IOException
    {
        if (totalRead >= totalExpected)
            return -1;
        
        // Caps each read so totalRead never passes totalExpected.
        if (len > (totalExpected - totalRead))
            len = totalExpected - totalRead;
        
        int result = in.readLine(b, off, len);
        // Only positive counts are added, so -1 from the stream leaves totalRead unchanged.
        if (result > 0)
            totalRead += result;
        
        return result;
    }
    
    private final void init() {
        totalRead = 0;
        buf = new byte[8192];
    }
    
    public MultipartInputStreamHandler(ServletInputStream in, 
            int totalExpected, String encoding) {
        init();
        this.in = in;
        this.totalExpected = totalExpected;
        this.encoding = encoding;
    }
}
