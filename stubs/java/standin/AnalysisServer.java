/*
 * Stand-in for the analysis server the monitoring screen talks to over three TCP channels.
 * Channel 1 takes the box's raw bytes (six data bytes below 0x80, then a marker byte whose low four
 * bits are bit 7 of channels 0 to 3); channel 2 takes "$<rem>|37|", "#<rem>|37$" and "$<rem>|A0|"
 * (each starts counting afresh) and answers gb2312 lines ended by "@"; channel 3 takes the
 * "<boxID>|UID|<uid>@" lines. Every answer is computed from the frames received.
 * Run: java -cp target/classes standin.AnalysisServer [port1 port2 port3]
 *      (7906 7909 7908 by default: boxes 1 to 256)
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnalysisServer {

	static final Charset GB2312 = Charset.forName("gb2312");
	static final Pattern COMMAND = Pattern.compile("[$#](\\d+)\\|(37|A0)[|$]");

	/** every byte received on channel 1 */
	public final ByteArrayOutputStream channel1 = new ByteArrayOutputStream();
	/** connections, commands received on channel 2 and lines received on channel 3, in order */
	public final List<String> received = new CopyOnWriteArrayList<String>();
	private final List<ServerSocket> servers = new ArrayList<ServerSocket>();
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	private final List<OutputStream> listeners = new CopyOnWriteArrayList<OutputStream>();
	private String rem;
	private int count;
	private boolean passed70, passed200;
	private final double[] sum = new double[4], squares = new double[4];
	private final int[] min = new int[4], max = new int[4];

	public static AnalysisServer start(int port1, int port2, int port3) throws IOException {
		AnalysisServer server = new AnalysisServer();
		server.reset();
		int[] ports = { port1, port2, port3 };
		for (int i = 0; i < 3; i++) {
			ServerSocket socket = new ServerSocket();
			socket.setReuseAddress(true);
			socket.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), ports[i]));
			server.servers.add(socket);
			server.accept(socket, i + 1);
		}
		System.out.println("[analysis] listening on 127.0.0.1:" + port1 + "," + port2 + "," + port3);
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 2 ? Integer.parseInt(args[0]) : 7906, args.length > 2 ? Integer.parseInt(args[1]) : 7909,
				args.length > 2 ? Integer.parseInt(args[2]) : 7908);
	}

	public void stop() {
		for (ServerSocket s : servers) {
			close(s);
		}
		for (Socket s : clients) {
			close(s);
		}
	}

	private void accept(final ServerSocket server, final int channel) {
		new Thread("analysis-" + channel) {
			@Override
			public void run() {
				try {
					while (true) {
						final Socket client = server.accept();
						clients.add(client);
						received.add("connected " + channel);
						new Thread("analysis-" + channel + "-client") {
							@Override
							public void run() {
								serve(client, channel);
							}
						}.start();
					}
				} catch (IOException closed) {
				}
			}
		}.start();
	}

	private void serve(Socket client, int channel) {
		int[] frame = new int[7];
		int p = 0;
		StringBuilder text = new StringBuilder();
		try {
			InputStream in = client.getInputStream();
			if (channel == 2) {
				listeners.add(client.getOutputStream());
			}
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				if (channel == 1) {
					List<int[]> batch = new ArrayList<int[]>();
					for (int i = 0; i < n; i++) {
						int b = buf[i] & 0xFF;
						if (b < 0x80) {
							frame[p++] = b;
							if (p > 6) {
								p = 0;
							}
						} else {
							if (p == 6) {
								int[] samples = new int[4];
								for (int c = 0; c < 4; c++) {
									samples[c] = frame[c] + ((b >> c & 1) == 1 ? 0x80 : 0);
								}
								batch.add(samples);
							}
							p = 0;
						}
					}
					synchronized (this) {
						channel1.write(buf, 0, n);
					}
					System.out.println("[analysis] channel 1: " + n + " bytes, " + batch.size() + " frames");
					if (!batch.isEmpty()) {
						analyse(batch);
					}
				} else {
					text.append(new String(buf, 0, n, GB2312));
					if (channel == 2) {
						Matcher m = COMMAND.matcher(text);
						int end = 0;
						while (m.find()) {
							end = m.end();
							received.add(m.group());
							System.out.println("[analysis] channel 2: " + m.group());
							synchronized (this) {
								rem = m.group(1);
								reset();
							}
						}
						text.delete(0, end);
					} else {
						for (int at; (at = text.indexOf("@")) >= 0; text.delete(0, at + 1)) {
							String line = text.substring(0, at).trim();
							received.add(line);
							System.out.println("[analysis] channel 3: " + line);
						}
					}
				}
			}
		} catch (IOException closed) {
		} finally {
			close(client);
		}
	}

	/** Counts a batch of frames and sends what it shows on channel 2. */
	private synchronized void analyse(List<int[]> batch) {
		if (rem == null) {
			return;
		}
		boolean flat = true;
		int first = batch.get(0)[0];
		double sum0 = 0;
		for (int[] samples : batch) {
			for (int c = 0; c < 4; c++) {
				flat &= samples[c] == batch.get(0)[c];
				sum[c] += samples[c];
				squares[c] += samples[c] * samples[c];
				min[c] = Math.min(min[c], samples[c]);
				max[c] = Math.max(max[c], samples[c]);
			}
			sum0 += samples[0];
		}
		count += batch.size();
		send(rem + "|2|" + Math.round(sum0 / batch.size()) + "|" + count);
		if (flat) {
			send(rem + "|3|电极脱落,请检查电极(" + first + ")");
		}
		if (count > 70 && !passed70) {
			passed70 = true;
			send(rem + "|3|0001");
		}
		if (count > 200 && !passed200) {
			passed200 = true;
			send(rem + "|3|0000");
			String[] words = new String[4];
			long[] values = new long[16];
			for (int c = 0; c < 4; c++) {
				double mean = sum[c] / count;
				double sd = Math.sqrt(Math.max(0, squares[c] / count - mean * mean));
				values[c * 4] = Math.round(mean);
				values[c * 4 + 1] = min[c];
				values[c * 4 + 2] = max[c];
				values[c * 4 + 3] = Math.round(sd);
				words[c] = "通道" + (c + 1) + "均值" + values[c * 4] + (sd > 20 ? ",波动较大" : ",波动平稳");
			}
			String list = Arrays.toString(values).replaceAll("[\\[\\] ]", "");
			send(rem + "|1|" + list + "|" + words[0]);
			send(rem + "|11|" + words[1]);
			send(rem + "|12|" + words[2]);
			send(rem + "|13|" + words[3]);
		}
	}

	private void reset() {
		count = 0;
		passed70 = passed200 = false;
		Arrays.fill(sum, 0);
		Arrays.fill(squares, 0);
		Arrays.fill(min, 255);
		Arrays.fill(max, 0);
	}

	private void send(String line) {
		System.out.println("[analysis] send: " + line);
		for (OutputStream out : listeners) {
			try {
				out.write((line + "@").getBytes(GB2312));
				out.flush();
			} catch (IOException gone) {
				listeners.remove(out);
			}
		}
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
		}
	}
}
