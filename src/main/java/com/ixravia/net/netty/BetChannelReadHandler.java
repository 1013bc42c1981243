/*
 * Netty inbound handler for the second connection that reports activation, errors and disconnects
 * to the owning BaseNetActivity. It trims each received message and passes it to onPort2Read. On a
 * disconnect while the activity's isAllRunning flag is set, it flashes the screen and has
 * BetClient reconnect channel 2 after one second. On an all-idle event with Bluetooth connected,
 * it clears channels 1 and 2.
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

/**
 * Sharable lets one instance sit in several pipelines; its fields are set only in the constructor.
 */
@ChannelHandler.Sharable
public class BetChannelReadHandler extends
		SimpleChannelInboundHandler<Object> {

	private BetClient betClient;
	private BaseNetActivity context;
	
	public BetChannelReadHandler(Context context, BetClient betClient) {
		this.betClient = betClient;
		// The context must be a BaseNetActivity, otherwise this cast throws ClassCastException.
		this.context = (BaseNetActivity)context;
	}
    
    @Override  
    public void channelActive(ChannelHandlerContext ctx) throws Exception {  
    	context.setText("通道2连接成功");
    	context.onActive2(ctx);
    }
	
	@Override  
	public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {  
		ctx.flush();  
	}  
	
	@Override  
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		// Closing first makes Netty fire channelInactive, which handles reconnection while the
		// activity is running.
		ctx.close();
		context.onChannelException2(ctx, cause);
	}  
	
	@Override  
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		context.onchannelInactive2(ctx);
		// When the activity is not running, no reconnect is scheduled and the inactive event is
		// not passed on.
		if (context.isAllRunning) {
			//通道二断开，1秒后重连
			context.screenFlashLight(); 
			EventLoopGroup eventLoop = ctx.channel().eventLoop();
			// Scheduling on the channel's event loop runs the retry later on the Netty thread
			// instead of blocking inside this callback.
			eventLoop.schedule(new Runnable() {
				@Override
				public void run() {
					LogUtil.e("通道2连接断开");
					betClient.doConnect2();
				}
			}, 1, TimeUnit.SECONDS);
			super.channelInactive(ctx); 
		}
	}
	
	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt)
			throws Exception {
		// Passing the event on first lets later handlers in the pipeline still see it.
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
				if (BlueToothUtils.IS_BLETHOOTH_CONNECTED
						&& context.isAllRunning) {
					EventLoopGroup eventLoop = ctx.channel().eventLoop();
					eventLoop.schedule(new Runnable() {
						@Override
						public void run() {
							String logInfo = "通道2 --> 30秒无收发数据!触发重连!";
							LogUtil.e(logInfo);
							BetApplication.getFileUtils().writeLogFile(logInfo);
							// Both channel 1 and channel 2 are cleared here, whereas the other
							// channel handlers clear only their own.
							betClient.doClean1();
							betClient.doClean2();
						}
					}, 1, TimeUnit.SECONDS);
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
		
		// The pipeline must decode to String before this handler, because any other message type
		// fails this cast.
		String msgStr = ((String)msg).trim();
		context.onPort2Read(msgStr);
	}

	public interface ActiveCallBack2{
    	void onActive2(ChannelHandlerContext ctx);
    }

}
