package com.obteria.macyandlarry.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SqliteUpdateHelper {

	/**
	 * 生成列的值 ,以类似这样的“,”分割
	 * @param newColums
	 * @return
	 */
	public String buildColums(String[] newColums){
		// Each name is followed by a comma and the final one is cut off, so {"a","b"} gives "a,b";
		// an empty array makes substring(0, -1) throw.
		StringBuffer sbuffer = new StringBuffer();
		for(int i=0;i<newColums.length;i++){
			sbuffer.append(newColums[i]).append(",");
		}
		String columStr = sbuffer.toString();
		return columStr.substring(0, columStr.length()-1);
	}
	
	/**
	 * 获取表的列名
	 * @param db
	 * @param tableName
	 * @return
	 */
	private String getColumnNames(SQLiteDatabase db,String tableName) {
		String returnStr = null;
		Cursor cursor = null;
		try {
			String sql = "PRAGMA table_info(" + tableName + ")";
			cursor = db.rawQuery(sql, null);
			if (null == cursor) {
				return returnStr;
			}
			int nameColumn = cursor.getColumnIndex("name");
			if (-1 == nameColumn) {
				return returnStr;
			}
			StringBuffer nameBuffer = new StringBuffer(cursor.getCount());
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				String name = cursor.getString(nameColumn);
				nameBuffer.append(name).append(",");
			}
			returnStr = nameBuffer.toString();
			// For a table with no columns, such as one that doesn't exist, the buffer is empty,
			// substring throws, and the catch returns the empty string.
			return returnStr.substring(0, returnStr.length() - 1);
		} catch (Exception e) {
			e.printStackTrace();
			return returnStr;
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
	}
}
