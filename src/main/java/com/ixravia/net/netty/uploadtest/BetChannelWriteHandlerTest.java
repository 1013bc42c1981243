/*
 * Reports connection events of channel 1 to the SettingActivity given at construction and keeps
 * the link up. When the channel goes inactive, a reconnect through BetClientTest.doConnect1 is
 * scheduled one second later on the channel's own event loop. This happens both when the remote
 * end closes and after the close done in exceptionCaught. An all-idle event schedules doClean1
 * instead, and its disconnect leads back into that same reconnect path.
 */
package com.ixravia.net.netty.uploadtest;

import android.content.Context;

import com.ixravia.activity.SettingActivity;
import com.ixravia.utils.logutils.LogUtil;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleStateEvent;

import java.util.concurrent.TimeUnit;

/**
 * 
 * 类<code>BetChannelWriteHandlerTest</code>处理通道1的连接状态回调及断线重连
 * 
 *
 */
@ChannelHandler.Sharable
public class BetChannelWriteHandlerTest extends SimpleChannelInboundHandler<byte[]> {

	private BetClientTest betClient;
	private SettingActivity context;

	/**
	 * The context must be a SettingActivity, because any other Context makes the cast below throw.
	 */
	public BetChannelWriteHandlerTest(Context context,BetClientTest betClient) {
		this.betClient = betClient;
		this.context = (SettingActivity)context;
	}

	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {

		context.onActive1(ctx);

	}

	/**
	 * Decoded byte arrays end here and are not used or passed on.
	 */
	@Override
	protected void channelRead0(ChannelHandlerContext ctx, byte[] msg)
			throws Exception {
	}

	@Override
	public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
		ctx.flush();
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
			throws Exception {
		// Closing the channel makes Netty fire channelInactive, which schedules the reconnect, so
		// an exception leads to a new attempt about one second later.
		ctx.close();
		context.onChannelException1(ctx, cause);
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {

		// The activity is told before the retry is queued, and the retry itself runs one second
		// later on the same event loop.
		context.onchannelInactive1(ctx);
		// 如果已经断线了,尝试重连
		// 1秒后再进行一次重连请求
		final EventLoopGroup eventLoop = ctx.channel().eventLoop();
		eventLoop.schedule(new Runnable() {
			@Override
			public void run() {
				LogUtil.e("通道1连接断开");
				// 重连
				betClient.doConnect1();
			}
		}, 1L, TimeUnit.SECONDS);
		super.channelInactive(ctx);
	}

	/**
	 * <pre>
	 * IdleState的几种状态:
	 * READER_IDLE(读空闲):一定时间内没有读取到数据
	 * WRITER_IDLE(写空闲):一定时间内没有数据被发送
	 * ALL_IDLE(读写空闲):一定时间内既没有读取也没有发送数据
	 * </pre>
	 */
	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt)
			throws Exception {

		super.userEventTriggered(ctx, evt);

		if (evt instanceof IdleStateEvent) {
			IdleStateEvent e = (IdleStateEvent) evt;
			switch (e.state()) {
			case READER_IDLE:
				LogUtil.e("READER_IDLE");
				break;
			case WRITER_IDLE:
				LogUtil.e("WRITER_IDLE");
				break;
			case ALL_IDLE:
				// doClean1 only disconnects; the reconnect then comes from the channelInactive
				// that the disconnect triggers.
				final EventLoopGroup eventLoop1 = ctx.channel().eventLoop();
				eventLoop1.schedule(new Runnable() {
					@Override
					public void run() {
						LogUtil.e("通道1 --> 30秒无收发数据!触发重连!");
						betClient.doClean1();
					}
				}, 1L, TimeUnit.SECONDS);
				break;
			default:
				break;
			}
		}
	}

}
