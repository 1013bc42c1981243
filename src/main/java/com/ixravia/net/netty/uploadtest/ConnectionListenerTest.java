/*
 * Retries a failed BetClientTest connection attempt by scheduling doConnect1 three seconds later
 * on the group it was given. Since each doConnect1 attaches a new listener, failed attempts keep
 * retrying until one succeeds.
 */
package com.ixravia.net.netty.uploadtest;

import com.ixravia.utils.logutils.LogUtil;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.EventLoopGroup;

import java.util.concurrent.TimeUnit;

/*
 * Connector连接监听器
 *
 */
public class ConnectionListenerTest implements ChannelFutureListener {
 
	private BetClientTest client;
	private EventLoopGroup eventLoopPort1;

	public ConnectionListenerTest(BetClientTest client, EventLoopGroup eventLoopPort1) {
		this.client = client;
		this.eventLoopPort1 = eventLoopPort1;
	}
 
	@Override
	public void operationComplete(ChannelFuture channelFuture) throws Exception {
	    // A successful connect needs nothing here, because the handler's channelActive reports it.
	    if (!channelFuture.isSuccess()) {
		 // 如果连接失败,3秒后试图重新连接
	       eventLoopPort1.schedule(new Runnable() {
	           @Override
	           public void run() {
	        	   LogUtil.e("服务器连接过程中,重新连接...端口1");
	        	 
	                 client.doConnect1(); 
	                }
	            }, 3L, TimeUnit.SECONDS);
	    }
	}
}
