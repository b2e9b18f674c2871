/*
 * File and string helpers: write or append text to a path while creating parent folders, read a
 * file back as one string, check existence, take a regex group, and parse an int with a fallback.
 * Every file method catches its own exceptions and prints or drops them instead of throwing.
 */
package com.obteria.macyandlarry.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WriteTextFile {

	public static void main(String[] args) {
		for (long i = 0; i < 1000000000; i++) {
			new WriteTextFile().WriteTextInfo("c:\\password.txt", String.valueOf(i));
			System.out.println("is create:" + i);
		}
	}

    public static String getMatchedString(String src, String pstr)
    {
        // Returns capture group 1 of the first match, or "" when nothing matches; e.g. src "id=7;"
        // with pattern id=(\d+) gives "7". A pattern without a group fails at group(1).
        Pattern pattern = Pattern.compile(pstr);
        Matcher m = pattern.matcher(src);
        String result = "";
        List<String> test = new ArrayList<String>();
        if(m.find())
        {
            result = m.group(1);
        }
        return result;
    }
	
	public static int parseInt(String numstr, int defNum)
    {
    	int rt = 0;
        try
        {
            // Surrounding whitespace is trimmed, so " 42 " gives 42, while null, "4x" or an
            // out-of-range value gives defNum.
            rt = Integer.parseInt(numstr.trim());
        }
        catch (NumberFormatException nfe)
        {
        	rt = defNum;
        }
        catch (NullPointerException npe)
        {
        	rt = defNum;
        }
        catch (Exception e)
        {
        	rt = defNum;
        }
        return rt;
    }

    public void ClearTextInfo(String filepath, String text){	
		try {
			FileWriter fw = null;
			// Opens without append, so the file's old content is replaced by text.
			fw = new FileWriter(filepath);
		    fw.write(text, 0, text.length());  
		    fw.flush();
		    fw.close();  
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public boolean FileExists(String filepath)
	{
		boolean reb = false;
		try {			
			File file = new File(filepath);
			reb = file.exists();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return reb;
	}
	public String readFileText(String fileName){     
        String reStr = "";
        BufferedReader br = null;
        try {     
             br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));     
             String data = null;
     
             while ((data = br.readLine()) != null)  {
            	 // Lines are joined with no separator, and any failure returns the text gathered
            	 // so far.
            	 reStr += data;
             }

             if (br != null){   
           		br.close();
           		br = null;
           	 }
        } catch (Exception e) {
        	
        } 
           
        return reStr;     
	 }

	
 public void WriteTextInfo(String filePath, String text) {	
		try {
			
			// The parent folder comes from the last slash, else the last backslash; a path with
			// neither makes substring throw, which the catch absorbs, so nothing is written.
			int endpos = filePath.lastIndexOf("/");
			if(endpos < 0){
				endpos = filePath.lastIndexOf("\\");
			}
			File filedir = new File(filePath.substring(0, endpos));
			if(!filedir.exists()){
				filedir.mkdirs();
			}

			File file = new File(filePath);
			if (file.exists()) {
				FileWriter fw = new FileWriter(filePath, true);
			    fw.write(text, 0, text.length());  
			    fw.flush();
			    fw.close();  
			} else {
				FileWriter fw = new FileWriter(filePath, false);
			    fw.write(text, 0, text.length());  
			    fw.flush();
			    fw.close();  
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
 	
 	public void WritePrintInfo(String filePath, String text) {	
		PrintWriter pw = null;
		try {
			File filedir = new File(filePath.substring(0, filePath.lastIndexOf("/")));
			if(!filedir.exists()){
				filedir.mkdirs();
			}

			// Opens in append mode, and println adds a line separator; the folder is cut at the
			// last forward slash only.
			pw = new PrintWriter(new FileOutputStream(filePath , true));  
        	pw.println(text);  
        	pw.flush();
        	if(pw != null){
        		pw.close();  
        		pw = null;
        	}
 
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {  
				if(pw != null){
	        		pw.close();  
	        	}
	            } catch (Exception e) {  
	                e.printStackTrace();  
	            } 
		}

	}

}
