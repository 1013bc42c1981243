/*
 * Keeps a log file and a box data file in the app's internal files directory. createDataFile and
 * createLogFile only choose the file, and writes made before them are dropped without error. Every
 * write opens the file in append mode and closes it again. The data file's name is also saved in
 * Hawk, so readDataFile can find that file later, even on another instance, and send its whole
 * contents through a Netty channel.
 */
package com.ixravia.utils.fileutils;

import com.ixravia.application.BetApplication;
import com.ixravia.dao.Common;
import com.ixravia.utils.logutils.LogUtil;
import com.orhanobut.hawk.Hawk;

import io.netty.channel.ChannelHandlerContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志文件与盒子数据文件, 存放在应用自己的文件目录下
 */
public class FileUtils {

	/**
	 * Both stay null until their create method runs; each write method checks for that first.
	 */
	private File dataFile;
	private File logFile;

	private File dir() {
		return BetApplication.getAppContext().getFilesDir();
	}

	/**
	 * 盒子数据文件, 文件名记在 DATA_FILE_NAME 中, 供设置页上传本地数据
	 */
	public void createDataFile(String name) {
		dataFile = new File(dir(), name);
		Hawk.put(Common.DATA_FILE_NAME, name);
	}

	public void createLogFile(String name) {
		logFile = new File(dir(), name);
	}

	// 写入一行带时间的日志
	public synchronized void writeLogFile(String info) {
		if (logFile == null) {
			return;
		}
		// Each line is the local time, two spaces, the text and a newline.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
		append(logFile, (time + "  " + info + "\n").getBytes());
	}

	// 追加盒子原始数据
	public synchronized void writeDataFile(byte[] data) {
		if (dataFile != null) {
			append(dataFile, data);
		}
	}

	// 读取本地盒子数据并从通道发送
	public void readDataFile(ChannelHandlerContext ctx) {
		// Uses the name saved in Hawk rather than dataFile, so it also works on an instance that
		// never called createDataFile.
		String name = Hawk.get(Common.DATA_FILE_NAME);
		File file = name == null ? null : new File(dir(), name);
		if (file == null || !file.exists()) {
			LogUtil.e("没有本地数据文件");
			return;
		}
		try {
			// The whole file goes into one array and is handed to writeAndFlush in one piece; a
			// read error is only logged and nothing is sent.
			byte[] data = Files.readAllBytes(file.toPath());
			LogUtil.e("上传本地数据:" + data.length + "字节");
			ctx.writeAndFlush(data);
		} catch (IOException e) {
			LogUtil.e("读取本地数据失败:" + e.getMessage());
		}
	}

	private void append(File file, byte[] bytes) {
		// true opens the file for append, so each call adds to its end; try-with-resources closes
		// the stream even when write throws.
		try (FileOutputStream out = new FileOutputStream(file, true)) {
			out.write(bytes);
		} catch (IOException e) {
			LogUtil.e("写文件失败:" + e.getMessage());
		}
	}
}
