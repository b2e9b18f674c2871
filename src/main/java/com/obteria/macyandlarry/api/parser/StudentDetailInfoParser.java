/*
 * Parses a student detail response into a StudentInfo, reading details only when the result code
 * is non-zero. Student numbers and study stage codes are gathered from the rtnArray entries into
 * two lists. Any exception is printed and rethrown as DataParseError.
 */
package com.obteria.macyandlarry.api.parser;

import com.obteria.macyandlarry.entity.StudentInfo;
import com.obteria.macyandlarry.util.LogUtil;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentDetailInfoParser implements Parser<StudentInfo> {

	@Override
	public StudentInfo parse(String str) throws DataParseError {
		try{
			JSONObject json = new JSONObject(str);
			StudentInfo student = new StudentInfo();
			// A missing result counts as 0, which returns a StudentInfo with no other fields set.
			int result = 0;
			if(json.has("result")){
				result = json.getInt("result");
				student.setResult(result);
			}
			if(result !=0){
				if(json.has("error")){
					student.setError(json.getString("error"));
				}
				if (json.has("rtnArray")){
					List<String> studentNumbers = new ArrayList<String>();
					List<String> studyStageCodes = new ArrayList<String>();
					JSONArray arry = json.getJSONArray("rtnArray");
					LogUtil.i("");
					for (int i = 0; i < arry.length(); i++) {
						JSONObject itemJson = arry.getJSONObject(i);
						if (itemJson.has("student")){
							JSONObject classesObject = itemJson.getJSONObject("student");
							if (classesObject.has("studentNumber")){
								// The two lists are filled independently, so entries that lack one
								// key leave them unequal in length and not aligned by index.
								studentNumbers.add(classesObject.getString("studentNumber"));
							}
							// Each student entry overwrites gradeCode, so the last one wins;
							// optString gives an empty string when the key is absent.
							student.gradeCode = classesObject.optString("gradeCode");
						}
						if (itemJson.has("studyStage")){
							JSONObject classesObject = itemJson.getJSONObject("studyStage");
							if (classesObject.has("studyStageCode")){
								studyStageCodes.add(classesObject.getString("studyStageCode"));
							}
						}
					}
					student.setStudentNumbers(studentNumbers);
					student.setStudyStageCode(studyStageCodes);
				}
				// optString yields empty strings for an absent cardType or patCard.
				student.cardType = json.optString("cardType");
				student.patCard = json.optString("patCard");
			}
			return student;
		}catch(Exception e){
			e.printStackTrace();
			throw new DataParseError(e);
		}
	}

}
