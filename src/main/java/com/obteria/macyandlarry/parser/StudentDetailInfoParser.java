/*
 * Builds a StudentDetailedInfo from a reply with a result flag, an optional error and an rtnArray
 * of entries, collecting each entry's student number and study stage code into two lists. Each
 * call stores a new object in the field and returns it, even when parsing stops on an exception.
 */
package com.obteria.macyandlarry.parser;

import com.obteria.macyandlarry.entity.StudentDetailedInfo;
import com.obteria.macyandlarry.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentDetailInfoParser extends AbstractParser<StudentDetailedInfo> {
	
	private StudentDetailedInfo studentInfo;

	@Override
	public StudentDetailedInfo parse(JSONObject jsonObj) {
		try {
			this.studentInfo = new StudentDetailedInfo();
			int ret = 0;
			if (jsonObj.has("result")) {
				ret = jsonObj.getInt("result");
				this.studentInfo.setResult(ret);
			}
			// An absent result key leaves ret at 0, so that case and an explicit 0 both return
			// early without reading error or rtnArray.
			if (ret == 0) {
				return this.studentInfo;
			}
			
			if (jsonObj.has("error")) {
				this.studentInfo.setError(jsonObj.getString("error"));
			}
			
			if (jsonObj.has("rtnArray")) {
				List<String> studentNumbers = new ArrayList<String>();
				List<String> studyStageCode = new ArrayList<String>();
				JSONArray jsonArray = jsonObj.getJSONArray("rtnArray");
				LogUtil.i("");
				// The two lists fill independently, so an entry lacking one key can make their
				// lengths differ; they are attached only after the whole loop finishes without an
				// exception.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject studentDetailObj = jsonArray.getJSONObject(i);
						if (studentDetailObj.has("student")) {
							JSONObject studentObj = studentDetailObj.getJSONObject("student");
							if (studentObj.has("studentNumber")) {
								studentNumbers.add(studentObj.getString("studentNumber"));
							}
						}
						
						if (studentDetailObj.has("studyStage")) {
							JSONObject studyStageObj = studentDetailObj.getJSONObject("studyStage");
							if (studyStageObj.has("studyStageCode")) {
								studyStageCode.add(studyStageObj.getString("studyStageCode"));
							}
						}
					}
				studentInfo.setStudentNumbers(studentNumbers);
				studentInfo.setStudyStageCode(studyStageCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this.studentInfo;
	}
}
