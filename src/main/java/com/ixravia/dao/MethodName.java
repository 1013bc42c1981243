/*
 * WebService parameter names: the generic pStr key and three keys used when requesting brain
 * reports.
 */
package com.ixravia.dao;

/**
 * WebService 方法常量类
 */
public interface  MethodName { 
	
	// Webservice 参数
	public final static String pStr = "pStr"; 
	
	// 获取报告所用的参数名
	final static String GetBrainReport_BG = "GetBrainReport_BG";
	final static String GetBrainReport_Phone_N = "GetBrainReport_Phone_N";
	final static String GetBrainReport_Date = "GetBrainReport_Date";

}
