/*
 * Android bound Service that owns at most one BetClient: connect() builds and starts it only when
 * none exists, and disConnect() closes all three channels and drops it so a later connect() can
 * start afresh.
 */
package com.ixravia.net.netty;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ixravia.utils.logutils.LogUtil;

public class NettyService extends Service {

	/*SERVICE管理的NETTY服务对象*/
	private BetClient betclient;	

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.e("onBind()");
		return new NettyBinder();
	}
	/*此内部类是用于与其他组件通信*/
	public class NettyBinder extends Binder{	
		public NettyService getService(){
			return NettyService.this;
		}
	}
	/*此方法对外提供启动连接方法，如果betclient已经创建将不调用*/
	public void connect(Context ctx,String host,int tcp_port1,int tcp_port2){
		if(betclient==null){
			// Channel 3 uses the port one below the second, e.g. ports 7001 and 7002 give channel
			// 3 port 7001.
			betclient = new BetClient(ctx,host,tcp_port1,tcp_port2,tcp_port2-1);
			betclient.run();
		}
	}	
	public void disConnect(){
		if(betclient!=null){
			betclient.disconnect1();
			betclient.disconnect2();
			betclient.disconnect3();
			betclient = null;
		}
	}

	
}
