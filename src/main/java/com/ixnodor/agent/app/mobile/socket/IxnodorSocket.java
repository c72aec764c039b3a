/*
 * A Socket subclass that times its connect and close calls with System.nanoTime and writes a
 * status event through DataManager after each one, but only when ConfigModel enables socket
 * collection. The two-argument connect records a create event before connecting and a connect
 * event after it succeeds. A failed connect records a failure event and rethrows. The streams are
 * wrapped in IxnodorInputStream and IxnodorOutputStream, tagged with the socket ID and the
 * addresses held in the shared record. The remaining overrides only delegate to Socket.
 */
package com.ixnodor.agent.app.mobile.socket;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.mobile.bean.MSocketBean;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;
import java.nio.channels.SocketChannel;

/**
 * Records each socket's life as create, connect and close events in an MSocketBean handed to
 * DataManager. Each instance has its own record object and ID.
 */
public class IxnodorSocket extends Socket {
	// No initializers: the Socket constructors that connect call connect, which sets these, before
	// the field initializers would run and reset them.
	private String socketId;// socketID=new GUID
	// One record object serves every event of this socket, so each event is written out at once,
	// before the next event changes it.
	private MSocketBean mse;

	private String className = "";
	private String methodName = "";
	/**
	 * Wall-clock milliseconds from IxnodorTimer, taken when a connect starts. It ends the create
	 * duration and is the start time of the connect event.
	 */
	private long startConnectTime = 0;
	/**
	 * Length of the last successful super.connect, from nanoTime readings; it keeps its old value
	 * when a connect fails.
	 */
	private float mConnectDurationTime = 0;// 连接时间
	/**
	 * Length of the last successful super.close. A failed close leaves it unchanged, so that close
	 * event reports the earlier value, or 0.
	 */
	private float mCloseDurationTime = 0;// 关闭时间

	public IxnodorSocket() {
		super();
	}

	public IxnodorSocket(String dstName, int dstPort) throws IOException {
		super(dstName, dstPort);
	}

	public IxnodorSocket(String dstName, int dstPort, InetAddress localAddress, int localPort)
			throws IOException {
		super(dstName, dstPort, localAddress, localPort);
	}

	@Deprecated
 public IxnodorSocket(String hostName, int port, boolean streaming) throws IOException {
		super(hostName, port, streaming);
	}

	public IxnodorSocket(InetAddress dstAddr, int dstPort) throws IOException {
		super(dstAddr, dstPort);
	}

	public IxnodorSocket(InetAddress dstAddress, int dstPort, InetAddress localAddress,
			int localPort) throws IOException {
		super(dstAddress, dstPort, localAddress, localPort);
	}

	@Deprecated
 public IxnodorSocket(InetAddress addr, int port, boolean streaming) throws IOException {
		super(addr, port, streaming);
	}

	public IxnodorSocket(Proxy proxy) {
		super(proxy);
	}

	protected IxnodorSocket(SocketImpl impl) throws SocketException {
		super(impl);
	}

	@Override
	public void connect(SocketAddress remoteAddr) throws IOException {
		// Set before delegating, so this start time is in place before any event is written.
		startConnectTime = IxnodorTimer.getIxnodorTimeMilli();
		// nanoTime is monotonic, so durations stay correct even if the wall clock changes during
		// the call.
		long start = System.nanoTime();
		try {
			// Socket.connect(SocketAddress) forwards to connect(endpoint, 0), which is overridden
			// below. That override records the create and connect events for this path.
			super.connect(remoteAddr);
		} catch (IOException ex) {
			long end = System.nanoTime();
			float dur = SocketUtil.countDurationNanoToMilli(start, end);
			socketConnectException(remoteAddr, ex, dur);
			throw ex;
		}
	}

	@Override
	public void connect(SocketAddress remoteAddr, int timeout) throws IOException {

		// Must come before socketCreate, which computes the create duration as startConnectTime
		// minus SocketProcessor.startCreateTime.
		startConnectTime = IxnodorTimer.getIxnodorTimeMilli();
		// Runs before connecting, so the create event and its new socketId exist before any
		// connect or stream use.
		socketCreate();
		long start = System.nanoTime();
		try {
			super.connect(remoteAddr, timeout);
			long end = System.nanoTime();
			mConnectDurationTime = SocketUtil.countDurationNanoToMilli(start, end);
			// Called only after super.connect returns, because socketConnect reads the local and
			// remote addresses, which a connected socket has.
			socketConnect();
		} catch (IOException ex) {
			long end = System.nanoTime();
			float dur = SocketUtil.countDurationNanoToMilli(start, end);
			socketConnectException(remoteAddr, ex, dur);
			// The event is written first, and then the same exception reaches the caller, so a
			// connect failure looks as it would without recording.
			throw ex;
		}
	}

	@Override
	public synchronized void close() throws IOException {

		long start = System.nanoTime();
		try {
			// Timing covers only the underlying close; recording happens after it.
			super.close();
			long end = System.nanoTime();
			mCloseDurationTime = SocketUtil.countDurationNanoToMilli(start, end);
			// This passes this socket's record, so the close event keeps the ID and addresses of
			// its create or connect event.
			socketClose(mse, false, null);
		} catch (IOException ex) {
			// The error details are filled from ex. mCloseDurationTime is not updated on this
			// path.
			socketClose(mse, true, ex);
			throw ex;
		}
	}

	@Override
	public InetAddress getInetAddress() {

		return super.getInetAddress();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {

		// Client and server address and port come from this socket's record, as last filled by a
		// connect or connect-failure event; with no event recorded yet they are empty.
		if (mse == null) {
			mse = new MSocketBean();
		}
		// socketId stays null unless a create event was recorded, for example when collection is
		// off. The address fields are empty until a connect or failure event fills them.
		return new IxnodorOutputStream(super.getOutputStream(), socketId, mse.getClientIP(),
				mse.getServerIP(), mse.getServerPort());
	}

	@Override
	public InputStream getInputStream() throws IOException {

		// Same source as the output stream: this socket's record's ID, address and port.
		if (mse == null) {
			mse = new MSocketBean();
		}
		return new IxnodorInputStream(super.getInputStream(), socketId, mse.getClientIP(),
				mse.getServerIP(), mse.getServerPort());
	}

	@Override
	public boolean getKeepAlive() throws SocketException {

		return super.getKeepAlive();
	}

	@Override
	public InetAddress getLocalAddress() {
		return super.getLocalAddress();
	}

	@Override
	public int getLocalPort() {
		return super.getLocalPort();
	}

	@Override
	public int getPort() {
		return super.getPort();
	}

	@Override
	public int getSoLinger() throws SocketException {
		return super.getSoLinger();
	}

	@Override
	public synchronized int getReceiveBufferSize() throws SocketException {
		return super.getReceiveBufferSize();
	}

	@Override
	public synchronized int getSendBufferSize() throws SocketException {
		return super.getSendBufferSize();
	}

	@Override
	public synchronized int getSoTimeout() throws SocketException {
		return super.getSoTimeout();
	}

	@Override
	public boolean getTcpNoDelay() throws SocketException {
		return super.getTcpNoDelay();
	}

	@Override
	public void setKeepAlive(boolean keepAlive) throws SocketException {
		super.setKeepAlive(keepAlive);
	}

	@Override
	public synchronized void setSendBufferSize(int size) throws SocketException {
		super.setSendBufferSize(size);
	}

	@Override
	public synchronized void setReceiveBufferSize(int size) throws SocketException {
		super.setReceiveBufferSize(size);
	}

	@Override
	public void setSoLinger(boolean on, int timeout) throws SocketException {
		super.setSoLinger(on, timeout);
	}

	@Override
	public synchronized void setSoTimeout(int timeout) throws SocketException {
		super.setSoTimeout(timeout);
	}

	@Override
	public void setTcpNoDelay(boolean on) throws SocketException {
		super.setTcpNoDelay(on);
	}

	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	public void shutdownInput() throws IOException {
		super.shutdownInput();
	}

	@Override
	public void shutdownOutput() throws IOException {
		super.shutdownOutput();
	}

	@Override
	public SocketAddress getLocalSocketAddress() {
		return super.getLocalSocketAddress();
	}

	@Override
	public SocketAddress getRemoteSocketAddress() {
		return super.getRemoteSocketAddress();
	}

	@Override
	public boolean isBound() {
		return super.isBound();
	}

	@Override
	public boolean isConnected() {
		return super.isConnected();
	}

	@Override
	public boolean isClosed() {
		return super.isClosed();
	}

	@Override
	public void bind(SocketAddress localAddr) throws IOException {
		super.bind(localAddr);
	}

	@Override
	public boolean isInputShutdown() {
		return super.isInputShutdown();
	}

	@Override
	public boolean isOutputShutdown() {
		return super.isOutputShutdown();
	}

	@Override
	public void setReuseAddress(boolean reuse) throws SocketException {
		super.setReuseAddress(reuse);
	}

	@Override
	public boolean getReuseAddress() throws SocketException {
		return super.getReuseAddress();
	}

	@Override
	public void setOOBInline(boolean oobinline) throws SocketException {
		super.setOOBInline(oobinline);
	}

	@Override
	public boolean getOOBInline() throws SocketException {
		return super.getOOBInline();
	}

	@Override
	public void setTrafficClass(int value) throws SocketException {
		super.setTrafficClass(value);
	}

	@Override
	public int getTrafficClass() throws SocketException {
		return super.getTrafficClass();
	}

	@Override
	public void sendUrgentData(int value) throws IOException {
		super.sendUrgentData(value);
	}

	@Override
	public SocketChannel getChannel() {

		return super.getChannel();
	}

	@Override
	public void setPerformancePreferences(int connectionTime, int latency, int bandwidth) {
		super.setPerformancePreferences(connectionTime, latency, bandwidth);
	}

	/*
	 * 1.Socket Create是期待连接的一个过程，并没有连接
	 * 2.Socket Connect是实际连接建立完成
	 * 3.Socket Close是客户端主动关闭套接字
	 */
	// Socket期待连接(套接字状态变迁-socketCreate)
	public void socketCreate() {

		try {
			// When socket collection is off, nothing is recorded and socketId is not assigned.
			if (ConfigModel.getInstance().isCollect(CollectionType.SOCKET_TYPE)) {
				if (mse == null) {
					mse = new MSocketBean();
				}
				// Each create event makes a new ID and stores it in this socket's socketId. Later
				// connect and close events and the streams reuse this ID.
				socketId = StringUtil.getUniqueID();// socketID=new GUID
				mse.setSockID(socketId);
				mse.setClassName("");
				mse.setMethodName("");
				// Status "0" marks the create event; connect and failure events use "1", and close
				// uses "4".
				mse.setSocketStatus("0");
				mse.setStartCreateTimeMilli(SocketProcessor.startCreateTime);
				// Example: if SocketProcessor.startCreateTime is 1,200 and startConnectTime is
				// 1,500, the create duration recorded is 300 ms.
				mse.setCreateDurationTimeMilli(startConnectTime
						- SocketProcessor.startCreateTime);
				mse.setErrorCode(0);
				mse.setExceptionInfo("");
				// The record is written at once, because the same bean is changed by the next
				// event.
				DataManager.insertToSqlite(mse);
			}
		} catch (Exception ex) {
			// Any failure while recording is only printed, so recording never changes the outcome
			// of the socket call.
			ex.printStackTrace();
		}
	}

	// Socket实际连接(套接字状态变迁-socketConnect)
	public void socketConnect() {
		// Passes the fields filled in by the two-argument connect, so call it only after a
		// successful connect there.
		socketConnect(className, methodName, startConnectTime, mConnectDurationTime);
	}

	public void socketConnect(String classname, String methodname, long startConnectTime,
			float connectDurationTime) {

		try {
			if (ConfigModel.getInstance().isCollect(CollectionType.SOCKET_TYPE)) {
				if (mse == null) {
					mse = new MSocketBean();
				}
				mse.setSockID(socketId);
				mse.setClassName("");
				mse.setMethodName("");
				// getLocalAddress and getInetAddress give the endpoints of the connected socket.
				// Together with the ports they stay in the bean for the close event and for
				// streams opened later.
				mse.setClientIP(getLocalAddress().getHostAddress());
				mse.setClientPort(getLocalPort());
				mse.setServerIP(getInetAddress().getHostAddress());
				mse.setServerPort(getPort());
				mse.setStartConnectTimeMilli(startConnectTime);
				mse.setSocketStatus("1");
				// The DNS time is the duration that SocketUtil.getDuration returns for the key
				// SocketProcessor builds from the remote address.
				mse.setmDNSTimeMilli(SocketUtil.getDuration(SocketProcessor
						.getKey(getInetAddress())));
				mse.setmConnectDurationTimeMilli(connectDurationTime);
				// The error fields are reset because the bean may still hold values from an
				// earlier failure event.
				mse.setErrorCode(0);
				mse.setExceptionInfo("");
				DataManager.insertToSqlite(mse);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Socket关闭(套接字状态变迁-socketClose)
	public void socketClose(MSocketBean mse, boolean isError, Exception ex) {

		try {
			if (ConfigModel.getInstance().isCollect(CollectionType.SOCKET_TYPE)) {
				if (mse == null) {
					mse = new MSocketBean();
				}
				mse.setSocketStatus("4");
				// The end time is wall-clock milliseconds read after the close has finished or
				// failed.
				mse.setEndConnectTimeMilli(IxnodorTimer.getIxnodorTimeMilli());
				mse.setEndConnectDurationTimeMilli(mCloseDurationTime);
				// The error fields are cleared first so that a successful close does not carry an
				// error from an earlier event. socketErrorEnum then fills them only on failure.
				mse.setErrorCode(0);
				mse.setExceptionInfo("");
				if (isError) {
					SocketUtil.socketErrorEnum(mse, ex);
				}
				DataManager.insertToSqlite(mse);
			}
		} catch (Exception ex1) {
			ex1.printStackTrace();
		}
	}

	// Socket连接异常
	public void socketConnectException(SocketAddress addr, Exception ex, float dur) {

		try {
			if (ConfigModel.getInstance().isCollect(CollectionType.SOCKET_TYPE)) {
				if (mse == null) {
					mse = new MSocketBean();
				}
				// A failed connect gets its own new ID and does not change the socketId used by
				// the streams.
				mse.setSockID(StringUtil.getUniqueID());// socketID=new GUID
				mse.setClassName("");
				mse.setMethodName("");
				// No local endpoint exists after a failed connect, so the client address and port
				// are cleared. Old values would otherwise be passed on to the streams.
				mse.setClientIP("");
				mse.setClientPort(0);
				// Assumes an InetSocketAddress; any other type throws inside the try and only a
				// stack trace is printed, with no record written. An unresolved host is recorded
				// by its name.
				InetAddress serverAddress = ((InetSocketAddress) addr).getAddress();
				mse.setServerIP(serverAddress == null ? ((InetSocketAddress) addr).getHostString() : serverAddress.getHostAddress());
				mse.setServerPort(((InetSocketAddress) addr).getPort());
				// This is the time of the failure, read after the attempt ended, not the
				// startConnectTime field.
				mse.setStartConnectTimeMilli(IxnodorTimer.getIxnodorTimeMilli());
				// Status "1" is the same as for a successful connect; only the error fields set by
				// socketErrorEnum mark the failure.
				mse.setSocketStatus("1");
				// No DNS time is looked up for a failed connect, so it is recorded as 0.
				mse.setmDNSTimeMilli(0);
				mse.setmConnectDurationTimeMilli(dur);
				mse.setErrorCode(0);
				mse.setExceptionInfo("");
				// This runs after the reset on the lines above, so the recorded error code and
				// text come only from this exception.
				SocketUtil.socketErrorEnum(mse, ex);
				DataManager.insertToSqlite(mse);
			}
		} catch (Exception ex1) {
			ex1.printStackTrace();
		}

	}

}
