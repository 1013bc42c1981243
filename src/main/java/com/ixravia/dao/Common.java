/*
 * Shared constants: Hawk storage keys, server addresses, TTS credentials, request and result
 * codes, and language settings. As interface fields they are implicitly public static final, so
 * users read them as compile-time constants.
 */
package com.ixravia.dao;

public interface Common {

	String TTS_ID = "YOUR_TTS_APP_ID";
	String TTS_USER = "10000000000";
	String TTS_PASSWORD = "YOUR_TTS_PASSWORD";
	String CHAIR = "CHAIR";
	String BRAIN = "BRAIN";
	String SLEEP = "SLEEP";
	String SCORES = "SCORES";
	 
	int REQUEST_CODE = 2000;
	int RESULT_CODE_LOGGINOUT  = 2001;	
	String BASE_HOST = "203.0.113.10";
	String UID = "UID";
	String TEL = "TEL";
	String PASSWORD = "PASSWORD";
	
	/**
	 * IP_CUR below selects among these addresses and is set to IP_RELEASE.
	 */
	String IP_RELEASE = "203.0.113.10:8088";//发行
	String IP_TEST = "192.168.2.11:8088";//测试
	String IP_INNER = "203.0.113.20";
	/********调试网络IP用*********/ 
	String IP_CUR = IP_RELEASE;
	boolean ISSTART_FOR_OTHER_APP = false;
	
	
	String CHINESE = "CHINESE";
	String ENGLISH = "ENGLISH";
	/**
	 * The language is recorded both by name here and by numeric code in mb_CurrLanguageString, and
	 * both are set to the Chinese value.
	 */
	String CRUUENT_LANGUAGE = CHINESE;
	int Language_China = 1000;
	int Language_English = 1001;
	int mb_CurrLanguageString = Language_China;
			
	String DATA_FILE_NAME = "DATA_FILE_NAME";
	
	String TEST_IP_ZHANG  ="TEST_IP_ZHANG";

	//Hawk Key
	String ISLOGINED = "ISLOGINED"; //是否保存登陆
	String IS_FIRST_OPPEN = "IS_FIRST_OPPEN"; //是否第一次打开
	String COME_FROM = "COME_FROM"; //HOME页弹出窗口记录从哪里弹出的（或报告或考试）
	String BG1 = "BG1"; //报告1
	String BG2 = "BG2"; //报告2
	String BG3 = "BG3"; //报告3
	String BG4 = "BG4"; //报告4
	
	String REPORT = "REPORT";//存放报告结果
	String BOX_ID = "BOX_ID"; //box id
	String BOX_NAME = "BOX_NAME"; //box name
	String CHAIR_BOX_NAME="CHAIR_BOX_NAME";
	String SLEEP_BOX_NAME="SLEEP_BOX_NAME";
	String BRAIN_BOX_NAME="BRAIN_BOX_NAME";
	String TRUE = "TRUE";
	String FALSE = "FALSE";
	
	String AUTO_EXIT_EXAM = "AUTO_EXIT_EXAM"; //自动退出考试，没动作
	
	/**
	 * Holds the decimal digit characters in order, so a character's index equals its digit value.
	 */
	String DIGISTS = "0123456789";
}
