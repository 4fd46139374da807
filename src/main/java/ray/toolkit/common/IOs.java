/*
 * File and stream helpers: they write text to a file in overwrite or append mode, create a file
 * and its parent folders on demand, and read a whole stream into a string. append calls
 * ensureExist first so the target exists before writing.
 */
package ray.toolkit.common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IOs {

	/**
	 * Overwrites f with text and does nothing when either argument is null.
	 */
	static public void dumpText(File f,String text) throws IOException {
		if (f!=null&&text!=null) {
			try (BufferedWriter bw = new BufferedWriter(new FileWriter(f))) {
				bw.write(text);
			}
		}
	}
	
	static public void append(File f,String text) throws Exception {
		ensureExist(f);
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(f,true))) {
			bw.write(text);
			bw.flush();
		}
	}
	
	/**
	 * Creates missing parent folders before the file itself, so a path inside new folders can be
	 * written.
	 */
	static public void ensureExist(File f) throws IOException {
		if (f==null)
			return ;
		File parent = f.getParentFile();
		if (parent!=null) {
			if (!parent.exists()||!parent.isDirectory()) {
				parent.mkdirs();
			}
		}
		if (!f.isFile()||!f.exists()) {
			f.createNewFile();
		}
	} 
	
	// Only clamps the range to the file length; the file itself is left unchanged.
	static public synchronized void empty(long start,long end,File f) {
		start = Math.min(start,f.length());
		end = Math.min(end, f.length());
	}
	
	/**
	 * Reads in 1024-char chunks until the end of the stream. Any failure, including an unknown
	 * encoding, returns null.
	 */
	static public String readAsString(InputStream is,String encode) {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is,encode));
			char[] temp = new char[1024];
			StringBuilder sb = new StringBuilder();
			for (int sz=0;(sz=br.read(temp))!=-1;) {
				sb.append(temp, 0, sz);
			}
			br.close();
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
	
	static public String readAsString(InputStream is) {
		return readAsString(is, "utf-8");
	}

}
