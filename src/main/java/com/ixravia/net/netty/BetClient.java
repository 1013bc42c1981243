/*
 * Keeps three Netty TCP connections to one host on three ports, each with its own bootstrap, event
 * loop group, connect future and starter thread. run() starts one thread per channel; connectPortN
 * configures that channel's bootstrap and pipeline, and doConnectN opens the connection and
 * attaches ConnectionListenerN, which calls doConnectN again after a failed attempt. Each connect
 * attempt first checks the context's isAllRunning flag, so clearing that flag ends the retry loop.
 * disconnectN tears a channel down and needs connectPortN to have run first.
 */
package com.ixravia.net.netty;

import android.content.Context;

import com.ixravia.activity.BaseNetActivity;
import com.ixravia.utils.logutils.LogUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.bytes.ByteArrayDecoder;
import io.netty.handler.codec.bytes.ByteArrayEncoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.timeout.IdleStateHandler;

import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

public class BetClient {
	/**
	 * Must be a BaseNetActivity, because every doConnect method casts it to read isAllRunning; it
	 * is also passed to each channel's handler.
	 */
	public Context context;
	private String host;
	private int port1;
	private int port2;
	private int port3;
	
	private Bootstrap bootstrap1;
	private Bootstrap bootstrap2;
	private Bootstrap bootstrap3;
	private EventLoopGroup eventLoopPort1;
	private EventLoopGroup eventLoopPort2;
	private EventLoopGroup eventLoopPort3;
	/**
	 * Futures of the latest connect attempt per channel; doCleanN reads them to close a channel
	 * left open by an earlier successful attempt.
	 */
	private ChannelFuture cf1;
	private ChannelFuture cf2;
	private ChannelFuture cf3;
	private Thread conn1thread;
	private Thread conn2thread;
	private Thread conn3thread;
	
	public BetClient(Context ctx,String host,int port1,int port2,int port3) {
		this.context   = ctx;
		this.host  = host;
		this.port1 = port1;
		this.port2 = port2;
		this.port3 = port3;
	}
	
	/**
	 * The three channels are set up in parallel on new threads, each with a fresh Bootstrap and
	 * NioEventLoopGroup, in no fixed order, so a channel's bootstrap and group fields may still be
	 * null when run() returns.
	 */
	public void run(){
		/*通道1*/		
		conn1thread = new Thread(new Runnable() {
			@Override
			public void run() {
				connectPort1(new Bootstrap(), new NioEventLoopGroup());						
			}
		});
		conn1thread.start();

		/*通道2*/
		conn2thread = new Thread(new Runnable() {
			@Override
			public void run() {
				connectPort2(new Bootstrap(),new NioEventLoopGroup());
			}
		});
		conn2thread.start();

		/*通道3*/		
		conn3thread = new Thread(new Runnable() {
			@Override
			public void run() {
				connectPort3(new Bootstrap(),new NioEventLoopGroup());
			}
		});
		conn3thread.start();
	}
	/**
	 * 连接通道1服务器
	 */
	public void connectPort1(Bootstrap b,EventLoopGroup g){
		this.bootstrap1  = b;
		this.eventLoopPort1 = g;
		// Created once, outside initChannel, so the pipeline of every reconnect built by this
		// bootstrap receives this same handler instance.
		final BetChannelWriteHandler writeHandler = new BetChannelWriteHandler(context,BetClient.this);		
		bootstrap1.group(eventLoopPort1);
		bootstrap1.channel(NioSocketChannel.class);
		bootstrap1.option(ChannelOption.TCP_NODELAY, true);
		bootstrap1.option(ChannelOption.SO_KEEPALIVE, true);
		// A connect that does not finish within 5000 ms fails its future, and ConnectionListener1
		// then schedules another attempt.
		bootstrap1.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000);  
		bootstrap1.handler(new ChannelInitializer<SocketChannel>() {
            protected void initChannel(SocketChannel sc) throws Exception {
            	// Fires an all-idle event after 5 s with neither reads nor writes; the reader and
            	// writer timeouts are off (0).
            	sc.pipeline().addLast(new IdleStateHandler(0, 0, 5,TimeUnit.SECONDS));
            	// Channel 1 has no framing: inbound bytes reach writeHandler as byte arrays in
            	// whatever chunks the socket delivers.
            	sc.pipeline().addLast(new ByteArrayDecoder());
            	sc.pipeline().addLast(new ByteArrayEncoder());
            	sc.pipeline().addLast(writeHandler);
            }  
        });  		
		// 配置服务器的地址
		bootstrap1.remoteAddress(host, port1);
		doConnect1();
	}
	/**
	 * 重连通道1服务器
	 */
	public void doConnect1(){
		// Closes a live channel from a previous successful attempt before a new connect, so a
		// retry does not leave two open connections on this port.
		doClean1();
		// When isAllRunning is false, nothing is connected and no listener is added, which stops
		// the retry chain.
		if(((BaseNetActivity)context).isAllRunning){
			LogUtil.e("通道1准备创建连接");
			// Returns at once; the outcome is reported to ConnectionListener1.
			cf1 = bootstrap1.connect(); 
			cf1.addListener(new ConnectionListener1(BetClient.this,eventLoopPort1));
		}
	}
	/**
	 * 通道1---清理
	 */
	public void doClean1(){
		// Only a succeeded future has a connected channel; a failed or still pending attempt is
		// left alone.
		if(cf1!=null&&cf1.isSuccess()){
			cf1.channel().disconnect();
			cf1.channel().closeFuture();
		}
		System.gc();
	}
	/**
	 * 通道1--关闭
	 */
	public void disconnect1(){
		doClean1();
		// The group field is nulled below, so this method must follow connectPort1 and be called
		// once per setup; a second call reaches the null group.
		eventLoopPort1.shutdownGracefully();
		eventLoopPort1 = null;
		conn1thread.interrupt();
		conn1thread = null;
	}
	/**
	 * 连接通道2服务器
	 */
	public void connectPort2(Bootstrap b,EventLoopGroup g){
		this.bootstrap2  = b;
		this.eventLoopPort2 = g;
		// Shared by every reconnect's pipeline, as with channel 1.
		final BetChannelReadHandler readHandler = new BetChannelReadHandler(context,BetClient.this);		
		bootstrap2.group(eventLoopPort2);
		bootstrap2.channel(NioSocketChannel.class);
		bootstrap2.option(ChannelOption.TCP_NODELAY, true);
		bootstrap2.option(ChannelOption.SO_KEEPALIVE, true);
		bootstrap2.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000);  
		bootstrap2.handler(new ChannelInitializer<SocketChannel>() {
            protected void initChannel(SocketChannel sc) throws Exception {
            	Charset cs = Charset.forName("gb2312");
            	ByteBuf delimiter = Unpooled.copiedBuffer("@".getBytes());//以"@"为结尾分割 
				// Splits inbound bytes at each '@' and passes each frame on without it, e.g.
				// "A@BC@" yields "A" and "BC"; data over 2048 bytes (1024 * 2) with no '@' raises
				// an error instead of being buffered.
				sc.pipeline().addLast(new DelimiterBasedFrameDecoder(1024 * 2, delimiter));
            	sc.pipeline().addLast(new IdleStateHandler(0, 0, 5,TimeUnit.SECONDS));
            	sc.pipeline().addLast(new ByteArrayEncoder());
            	// Decodes each frame as GB2312 text, so readHandler receives Strings, while
            	// outbound byte arrays still go through the encoder above.
            	sc.pipeline().addLast(new StringDecoder(cs));
            	sc.pipeline().addLast(readHandler);
            }  
        });  		
		// 配置服务器的地址
		bootstrap2.remoteAddress(host, port2);
		doConnect2();
	}
	/**
	 * 重连通道2服务器
	 */
	public void doConnect2(){
		doClean2();
		// Same gate as channel 1: a false isAllRunning ends channel 2's retries.
		if(((BaseNetActivity)context).isAllRunning){
			LogUtil.e("通道2准备创建连接");
			cf2 = bootstrap2.connect(); 
			cf2.addListener(new ConnectionListener2(BetClient.this,eventLoopPort2));
		}
	}
	/**
	 * 通道2---清理
	 */
	public void doClean2(){
		// As with channel 1, only a channel from a succeeded attempt is disconnected.
		if(cf2!=null&&cf2.isSuccess()){
			cf2.channel().disconnect();
			cf2.channel().closeFuture();
		}
	}
	/**
	 * 通道2--关闭
	 */
	public void disconnect2(){
		doClean2();
		// Requires connectPort2 to have run; afterwards the group and thread fields are null.
		eventLoopPort2.shutdownGracefully();
		eventLoopPort2 = null;
		conn2thread.interrupt();
		conn2thread = null;
	}
	
	/**
	 * 连接UID通道3服务器
	 */
	public void connectPort3(Bootstrap b,EventLoopGroup g){
		this.bootstrap3  = b;
		this.eventLoopPort3 = g;
		final BetChannelUIDHandler uidHandler = new BetChannelUIDHandler(context,BetClient.this);		
		bootstrap3.group(eventLoopPort3);
		bootstrap3.channel(NioSocketChannel.class);
		bootstrap3.option(ChannelOption.TCP_NODELAY, true);
		bootstrap3.option(ChannelOption.SO_KEEPALIVE, true);
		bootstrap3.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000);  
		bootstrap3.handler(new ChannelInitializer<SocketChannel>() {
            protected void initChannel(SocketChannel sc) throws Exception {
            	Charset cs = Charset.forName("gb2312");
            	ByteBuf delimiter = Unpooled.copiedBuffer("@".getBytes());//以"@"为结尾分割 
				sc.pipeline().addLast(new DelimiterBasedFrameDecoder(1024 * 2, delimiter));
            	// Unlike channels 1 and 2, the all-idle event here fires only after 30 s without
            	// traffic.
            	sc.pipeline().addLast(new IdleStateHandler(0, 0, 30,TimeUnit.SECONDS));
            	sc.pipeline().addLast(new ByteArrayEncoder());
            	sc.pipeline().addLast(new StringDecoder(cs));
            	// Receives '@'-delimited GB2312 strings, framed the same way as channel 2.
            	sc.pipeline().addLast(uidHandler);
            }  
        });  		
		// 配置服务器的地址
		bootstrap3.remoteAddress(host, port3);
		doConnect3();
	}
	/**
	 * 重连UID通道3服务器
	 */
	public void doConnect3(){
		doClean3();
		// A false isAllRunning ends channel 3's retries here.
		if(((BaseNetActivity)context).isAllRunning){
			LogUtil.e("通道3准备创建连接");
			cf3 = bootstrap3.connect(); 
			cf3.addListener(new ConnectionListener3(BetClient.this,eventLoopPort3));
		}
	}
	/**
	 * UID管道---清理
	 */
	public void doClean3(){
		if(cf3!=null&&cf3.isSuccess()){
			cf3.channel().disconnect();
			cf3.channel().closeFuture();
		}
	}
	/**
	 * UID管道--关闭
	 */
	public void disconnect3(){
		doClean3();
		// Requires connectPort3 to have run; afterwards the group and thread fields are null.
		eventLoopPort3.shutdownGracefully();
		eventLoopPort3 = null;
		conn3thread.interrupt();
		conn3thread = null;
	}
	
}
