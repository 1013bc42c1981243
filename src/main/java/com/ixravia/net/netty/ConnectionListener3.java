/*
 * Retries channel 3 after a failed connect attempt: the failure is logged and written to the log
 * file, and BetClient.doConnect3 runs again 5 seconds later on channel 3's event loop group.
 */
package com.ixravia.net.netty;

import com.ixravia.application.BetApplication;
import com.ixravia.utils.fileutils.FileUtils;
import com.ixravia.utils.logutils.LogUtil;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.EventLoopGroup;

import java.util.concurrent.TimeUnit;

/**
 * 通道3重连监听器
 */
public class ConnectionListener3 implements ChannelFutureListener {

	private BetClient client;
	private EventLoopGroup eventLoopPort3;

	public ConnectionListener3(BetClient client,EventLoopGroup eventLoopPort3) {
		this.client = client;
		this.eventLoopPort3 = eventLoopPort3;
	}

	@Override
	public void operationComplete(ChannelFuture channelFuture) throws Exception {
		if (!channelFuture.isSuccess()) {
			String info ="服务器连接过程中,重新连接...端口3";
			LogUtil.e(info);
			FileUtils fu = BetApplication.getFileUtils();
			fu.writeLogFile(info);
			// Each retry attaches a new listener, so failures keep rescheduling every 5 s until a
			// connect succeeds or isAllRunning turns false.
			eventLoopPort3.schedule(new Runnable() {
	    	@Override
				public void run() {
	    		client.doConnect3();
				}
			}, 5, TimeUnit.SECONDS);
		}
	}
}
