/*
 * Declares its own saveLogToFile, which hides the parent's static one and does nothing.
 */
package com.obteria.macyandlarry.util;

public class WriteLogToFileMF extends WriteLogToFile {

	public synchronized static void saveLogToFile(String logInfo) {
		//do nothing
	}

}
