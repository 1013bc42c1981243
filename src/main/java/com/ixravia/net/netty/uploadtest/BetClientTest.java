/*
 * Builds and drives a Netty TCP client for one host and port, called channel 1. run starts a
 * thread that calls connectPort1, which configures the bootstrap and pipeline once and stores the
 * bootstrap and event loop group in fields. doConnect1, doClean1 and disconnect1 all read those
 * fields, so they only work after connectPort1 has run. Reconnects come from the handler and from
 * ConnectionListenerTest calling doConnect1 again, and each one reuses the same bootstrap.
 */
package com.ixravia.net.netty.uploadtest;

import android.content.Context;

import com.ixravia.utils.logutils.LogUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.bytes.ByteArrayDecoder;
import io.netty.handler.codec.bytes.ByteArrayEncoder;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.concurrent.TimeUnit;

/**
 * 
 * 连接类
 * 
 *
 */
public class BetClientTest {
	private int port1;
	private String host;
	private Bootstrap bootstrap1;
	private Thread conn1thread;
	private EventLoopGroup eventLoopPort1;
	private ChannelFuture cf1;
	public Context context;

	public BetClientTest(Context context, String host, int port1) {
		this.context = context;
		this.host = host;
		this.port1 = port1;
	}

	public void run() {
		// connect() does not block, so this thread ends soon after the first attempt is issued.
		conn1thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 创建bootstrap对象,配置相关参数
				connectPort1(new Bootstrap(), new NioEventLoopGroup());
			}
		});
		conn1thread.start();
	}

	public void connectPort1(final Bootstrap bootstrap, EventLoopGroup eventLoop) {
		this.bootstrap1 = bootstrap;
		this.eventLoopPort1 = eventLoop;
		// 创建通道处理器
		final BetChannelWriteHandlerTest writeHandler = new BetChannelWriteHandlerTest(context, this);
		// 设置bootstrap参数
		bootstrap.group(eventLoop);
		bootstrap.channel(NioSocketChannel.class);
		bootstrap.option(ChannelOption.TCP_NODELAY, true);// 设置Nagle算法,true关闭,false打开
		bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
		// An attempt that has not connected within 5000 ms fails, and the listener retries 3 s
		// later, so a host that never answers is tried about every 8 s.
		bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000);
		// The one handler instance is added to the pipeline of every new channel, which is why
		// that handler is marked Sharable.
		bootstrap.handler(new ChannelInitializer<SocketChannel>() {
			@Override
			protected void initChannel(SocketChannel sc) throws Exception {
				sc.pipeline().addLast(new IdleStateHandler(0, 0, 0, TimeUnit.SECONDS));// 空闲检测,参数为0时不触发
				sc.pipeline().addLast(new ByteArrayDecoder()); // 字节数组解码
				sc.pipeline().addLast(new ByteArrayEncoder()); // 字节数组编码
				sc.pipeline().addLast(writeHandler); // 连接状态回调及断线重连
			}
		});
		bootstrap.remoteAddress(host, port1);

		// 获得连接
		doConnect1();

	}

	/**
	 * 连接等方法
	 */
	public void doConnect1() {
		// 清理占用资源
		doClean1();
		LogUtil.e("通道1准备创建连接");
		// Each attempt gets its own listener; on failure it schedules the next doConnect1, and on
		// success it does nothing more.
		cf1 = bootstrap1.connect();
		cf1.addListener(new ConnectionListenerTest(this, eventLoopPort1));
	}

	// 清理占用资源
	public void doClean1() {
		// Only a completed, successful connection is disconnected; pending or failed futures are
		// left as they are.
		if (cf1 != null && cf1.isSuccess()) {
			cf1.channel().disconnect();
			cf1.channel().closeFuture();
		}
		System.gc();
	}

	// 断开连接
	public void disconnect1() {
		// 清理占用资源
		doClean1();
		// If run was never called, or this method is called a second time, eventLoopPort1 or
		// conn1thread is null and this throws.
		eventLoopPort1.shutdownGracefully();
		eventLoopPort1 = null;
		conn1thread.interrupt();
		conn1thread = null;
		LogUtil.e("通道1结束连接");
	}

}
