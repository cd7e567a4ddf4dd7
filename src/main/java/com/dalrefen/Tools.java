/*
 * Helpers that render an exception as text and encode a Customer into the block every request body
 * carries.
 */
package com.dalrefen;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Tools {
	
	//解析异常
	public static String getExceptionMsg(Exception e) {
		StackTraceElement[] stack = e.getStackTrace();
		String msg = "exception:" + e.toString() + "\r\n";
		// Each stack frame goes on its own tab-indented line ending in CRLF.
		for (int i = 0; i < stack.length; i++) {
			msg += "\t\t" + stack[i].toString() + "\r\n";
		}
		return msg;
	}


	public static byte[] getCustomerBytes(Customer cs) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		
		
		// Thirteen fields, each a two-byte length plus modified UTF-8, in the fixed order the
		// server must decode; a null field makes writeUTF throw NullPointerException.
		dos.writeUTF(cs.getImei());
		dos.writeUTF(cs.getImsi());
		
		dos.writeUTF(cs.getDevice_name());
		dos.writeUTF(cs.getDevice_type());
		dos.writeUTF(cs.getOS_version());
		dos.writeUTF(cs.getWidth());
		dos.writeUTF(cs.getHeight());
		dos.writeUTF(cs.getCountry());
		dos.writeUTF(cs.getLanguage());
		dos.writeUTF(cs.getNet());
		dos.writeUTF(cs.getApp_version());
		dos.writeUTF(cs.getAppact());
		dos.writeUTF(cs.getApp_id());
		return baos.toByteArray();

	}
}
