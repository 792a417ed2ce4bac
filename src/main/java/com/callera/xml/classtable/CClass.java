/*
 * Holds one class record as strings, copied by GetData.getListClassData from the ClassID and
 * ClassName elements.
 */
package com.callera.xml.classtable;

/** 分类 */
public class CClass {
	private String classID;
	private String className;

	public String getClassID() {
		return classID;
	}

	public void setClassID(String classID) {
		this.classID = classID;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
}
