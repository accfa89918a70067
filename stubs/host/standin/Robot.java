/*
 * Stand-in for the robot, a device that can't be had here: listens on loopback at the port that the
 * app names (8800), with a device id and the login admin with an empty password. To a Wi-Fi setting
 * for its own id and login it prints the new Wi-Fi name and password and answers 256; any other
 * request gets a failure code.
 */
package standin;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class Robot implements Closeable {

	public static final int PORT = 8800;
	private static final String USER = "admin";
	private static final String PASSWORD = "";
	private static final int DONE = 256;
	private static final int REFUSED = -1;

	private final int deviceId;
	private final ServerSocket server = new ServerSocket();
	private volatile String wifiName;
	private volatile String wifiPassword;

	public Robot(int deviceId) throws IOException {
		this.deviceId = deviceId;
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
		Thread thread = new Thread(this::serve, "robot " + deviceId);
		thread.setDaemon(true);
		thread.start();
	}

	public String wifiName() {
		return wifiName;
	}

	public String wifiPassword() {
		return wifiPassword;
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				int id = in.readInt();
				String user = in.readUTF();
				String password = in.readUTF();
				in.readInt(); // the mode
				String name = in.readUTF();
				String newPassword = in.readUTF();
				int answer = REFUSED;
				if (id == deviceId && USER.equals(user) && PASSWORD.equals(password)) {
					wifiName = name;
					wifiPassword = newPassword;
					System.out.println("robot " + deviceId + ": Wi-Fi name " + name + ", password " + newPassword);
					answer = DONE;
				}
				new DataOutputStream(socket.getOutputStream()).writeInt(answer);
			} catch (IOException e) {
				// closed, or a request cut short: nothing to answer
			}
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
