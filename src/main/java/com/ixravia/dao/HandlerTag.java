package com.ixravia.dao;

/**
 * Message `what` codes dispatched by value. Each must stay unique, or two messages become
 * indistinguishable to a Handler.
 */
public interface HandlerTag {
	
	/**
	 * 1000 to 1050 are assigned consecutively, with no gaps.
	 */
	final static int MSG_BLUETOOTH_SUCCEES = 1000; //蓝牙连接成功
	final static int MSG_RECONNECT_BT = 1001; //重连蓝牙
	final static int MSG_BLUETOOTH_IO = 1002; //蓝牙读写
	final static int MSG_WRONG = 1003; //程序异常
	final static int MSG_NET = 1004; //网络连接
	final static int MSG_ERROR = 1005; //报错
	final static int MSG_HINT = 1006; //提示
	final static int MSG_IS_CONNECTING = 1007; //网络是否处于连接中
	final static int MSG_NET_STATUS = 1008; //网络状态
	final static int MSG_NET_STATUS_OK = 1009; //网络状态 OK
	final static int MSG_NET_STATUS_WRONG = 1010; //网络状态 WRONG
	final static int MSG_BLUETOOTH_TO_NET = 1011; //蓝牙 TO 网络
	final static int MSG_CONNENT_PORT1 = 1012; //连接PORT1
	final static int MSG_CONNENT_PORT2 = 1013; //连接PORT2
	final static int MSG_SLEEP_WAKE = 1014; //睡眠唤醒
	final static int MSG_RECONNECT_NET = 1015; //网络重连
	final static int MSG_BOX_ACTION = 1016; //box 动作
	final static int MSG_TIME = 1017; //计算时间
	final static int MSG_NO_BOXID = 1018; //没有BOXID
	final static int MSG_SPEAK_RULE = 1019; //说明游戏规则
	final static int MSG_SLEEP_MODE = 1020; //进入休眠模式
	final static int MSG_SPEAK = 1021; //说话
	final static int MSG_NET_BLOCK = 1022; //网络堵塞
	final static int MSG_READ_M1 = 1023; //M1读卡
	/**
	 * SLEEP_OVER (1024) and CAN_SLEEP (1025) are separate codes. Their handlers must not be
	 * merged.
	 */
	final static int MSG_SLEEP_OVER = 1024;// 睡眠连接结束
	final static int MSG_CAN_SLEEP = 1025; //可以睡眠 START_SLEEP 
	final static int MSG_REPORT_NULL = 1026; //没有报告
	final static int MSG_REPORT_4 = 1027; //报告四
	final static int MSG_REPORT_3 = 1028; //报告三
	final static int MSG_REPORT_2 = 1029; //报告二 
	final static int MSG_REPORT_1 = 1030; //报告唤醒，弹报告一
	final static int MSG_WAKE_UP = 1031; //唤醒
	final static int MSG_QUERY_RECORD = 1032; //查询记录
	final static int MSG_ANALYSIS_CHECK = 1033;
	final static int MSG_EXPERT_APPLY = 1034;
	final static int MSG_GET_REPORT = 1035;// 获取报告
	final static int MSG_CONNECT_BT = 1036; //连接蓝牙
	final static int BALL_AND_VOLUME = 1037; //球和声音
	final static int MUSIC_START = 1038; //音乐开始
	final static int MUSIC_STOP = 1039; //音乐结束
	final static int MSG_BLUETOOTH_FOUND = 1040; //寻找BOX
	final static int MSG_BLUETOOTH_CONNECTING = 1041; //连接BOX
	final static int MSG_BLUETOOTH_RECONNING = 1042; //重新连接
	final static int START_TIME = 1043; //系统开始计时
	final static int STOP_TIME = 1044; //系统停止计时
	final static int MSG_BLUETOOTH_FAIL = 1045; //连接失败
	final static int MSG_NET_STATUS_CONNED = 1046; //已经连接上
	final static int SCREEN_LIGHT = 1047; //屏幕闪烁
	final static int WEBSERVICE_CALLBACK = 1048; //Webservice 返回
	final static int MSG_SUCCEES = 1049; //执行成功
	final static int MSG_FAIL = 1050; //执行失败
	/**
	 * Codes jump from 1050 to 1059, so 1051 to 1058 are unassigned in this interface.
	 */
	final static int MSG_UPDATA_WAVE = 1059; //更新波形
	final static int MSG_TRANSMIT_DATA = 1060; //X、Y数据传输
}
