/*
 * Pairs a request body buffer with a response reader. Callers write through getDos into an
 * in-memory buffer, HttpConn sends the buffered bytes, and createDis later wraps the response
 * stream for reading. finalize closes the streams.
 */
package com.dalrefen;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

public class Content {
    private ByteArrayOutputStream baos;
    private DataOutputStream dos;
    private DataInputStream dis;
    private int contentLen;
    
    public Content() {
        baos = new ByteArrayOutputStream();
        dos = new DataOutputStream(baos);                
    }

    public ByteArrayOutputStream getBaos() {
        return baos;
    }

    /**
     * Null until createDis is called.
     */
    public DataInputStream getDis() {
        return dis;
    }

    public DataOutputStream getDos() {
        return dos;
    }
    
    public void createDis(InputStream is) {
        dis = new DataInputStream(is);
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Gives " ct@" followed by the identity hash in hex, for example " ct@1a2b3c".
        sb.append(" ct@").append(Integer.toHexString(hashCode()));
        return sb.toString();
    }
    
    /**
     * Closes the reader, then the writer, then its buffer, nulling each so a repeated call skips
     * them.
     */
    protected void finalize() throws Throwable {
        if (null != dis) {
            dis.close();
            dis = null;
        }
        if (null != dos) {
            dos.close();
            dos = null;
        }
        if (null != baos) {
            baos.close();
            baos = null;
        }
        super.finalize();
    }

	public int getContentLen() {
		return contentLen;
	}

	public void setContentLen(int contentLen) {
		this.contentLen = contentLen;
	} 
    
    
}
