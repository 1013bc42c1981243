/*
 * Netty inbound handler for the third connection, with the same lifecycle reporting as the other
 * channel handlers. Activation, errors and disconnects go to the owning BaseNetActivity. A
 * disconnect while isAllRunning is set flashes the screen and reconnects channel 3 after one
 * second. Incoming byte arrays are taken and dropped, and an all-idle event with Bluetooth
 * connected clears only channel 3.
 */
package com.ixravia.net.netty;

import android.content.Context;

import com.ixravia.activity.BaseNetActivity;
import com.ixravia.application.BetApplication;
import com.ixravia.utils.bluetoothutils.BlueToothUtils;
import com.ixravia.utils.logutils.LogUtil;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleStateEvent;

import java.util.concurrent.TimeUnit;

@ChannelHandler.Sharable
public class BetChannelUIDHandler extends SimpleChannelInboundHandler<byte[]> {

	private BetClient betClient;
	private BaseNetActivity context;
	
	public BetChannelUIDHandler(Context context, BetClient betClient) {
		this.betClient = betClient;
		// Throws ClassCastException unless the context is a BaseNetActivity.
		this.context = (BaseNetActivity)context;
	}
	
	/**
	 * byte[] messages stop here unprocessed and are not forwarded further down the pipeline.
	 */
	@Override
	protected void channelRead0(ChannelHandlerContext ctx, byte[] data)
			throws Exception {

	}
    
    @Override  
    public void channelActive(ChannelHandlerContext ctx) throws Exception {  
    	context.setText("通道3连接成功");
    	context.onActive3(ctx);
    }
	
	@Override  
	public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {  
		ctx.flush();  
	}  
	
	@Override  
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		// The close fires channelInactive, which schedules a reconnect if the activity is still
		// running.
		ctx.close();
		context.onChannelException3(ctx, cause);
	}  
	
	@Override  
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		context.onchannelInactive3(ctx);
		// Reconnecting and propagating the event happen only while running; otherwise only the
		// activity is notified.
		if (context.isAllRunning) {
			//通道三断开，1秒后重连
			context.screenFlashLight(); 
			EventLoopGroup eventLoop = ctx.channel().eventLoop();
			eventLoop.schedule(new Runnable() {
				@Override
				public void run() {
					LogUtil.e("通道3连接断开");
					betClient.doConnect3();
				}
			}, 1, TimeUnit.SECONDS);
			super.channelInactive(ctx); 
		}
	}
	
	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt)
			throws Exception {
		super.userEventTriggered(ctx, evt);
		
		if (evt instanceof IdleStateEvent ){
			IdleStateEvent e = (IdleStateEvent) evt;
			switch (e.state()) {
			case READER_IDLE:
				LogUtil.e("READER_IDLE");
				break;
			case WRITER_IDLE:
				LogUtil.e("WRITER_IDLE");
				break;
			case ALL_IDLE:
				// Both Bluetooth and the running flag must hold; otherwise the idle event is only
				// passed on.
				if (BlueToothUtils.IS_BLETHOOTH_CONNECTED
						&& context.isAllRunning) {
					EventLoopGroup eventLoop = ctx.channel().eventLoop();
					eventLoop.schedule(new Runnable() {
						@Override
						public void run() {
							String logInfo = "通道3 --> 30秒无收发数据!触发重连!";
							LogUtil.e(logInfo);
							BetApplication.getFileUtils().writeLogFile(logInfo);
							// Only channel 3 is cleared, leaving channels 1 and 2 untouched.
							betClient.doClean3();
						}
					}, 1, TimeUnit.SECONDS);
				}
				break;

			default:
				break;
			}
		}
	}

}
