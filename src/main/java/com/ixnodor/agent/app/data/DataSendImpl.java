/*
 * Drains stored events to the data server in batches of up to 20 and sends single beans straight
 * away on a pool thread. process gates each cycle on license expiry and the FreeSend policy.
 * sendData purges old session rows, checks memory and picks how many batches to send from the WiFi
 * policy. continuedOrNotSendData loops over the batches, and handleCrossDaySend builds one
 * same-day batch, deleting its rows once send succeeds. The static index keeps its count between
 * calls to process.
 */
package com.ixnodor.agent.app.data;

import com.ixnodor.agent.app.CWSDK;
import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.db.DBManager;
import com.ixnodor.agent.app.db.MEvent;
import com.ixnodor.agent.app.encryption.AES128Encode;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.MBasicBean;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.DeviceUtil;
import com.ixnodor.agent.app.util.ThreadPoolUtil;
import com.ixnodor.agent.app.util.UploadUtil;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class DataSendImpl {

	// 记录空闲次数
	private static int index = 0;

	public static boolean process() {

		try {

			// With an expired license, deletes every event timestamped before now and returns true
			// without sending.
			if(ConfigModel.getInstance().isSdkExpired()) {
				CLog.w("-------- License已过期，终止数据发送 --------");
				DBManager.deleteEventsByTime(IxnodorTimer.getIxnodorTimeMilli());
				return true;
			}
			
			// 是否支持 FreeSend
			if (ConfigModel.getInstance().isFreeSendPolicy()) {
				CLog.i("Support FreeSend.");
				if (UploadUtil.isFreeTime()) {
					CLog.i("Current is FreeSend.");
					index = 0;
				} else {
					CLog.i("Current is not FreeSend.");

					// Outside free time, two cycles in three are skipped: index goes to 1 and then
					// 2, returning early each time, and on the third call it resets to 0 and falls
					// through to sendData.
					index++;

					if (index < 3) {
						return true;
					} else {
						index = 0;
					}
				}
			} else {
				CLog.i("do not support FreeSend.");
				index = 0;
			}

			sendData();

		} catch (Exception e) {
			CLog.e("Exception = ", e);
		} catch (Error e) {
			CLog.e("Error = ", e);
		}

		return false;
	}

	// 发送数据
	private static void sendData() {
		try {
			// Deletes session_infos rows older than the configured data period before any sending.
			DBManager.deleteEventsByTime(IxnodorTimer.getIxnodorTimeMilli() - ConfigModel.getInstance().getDataPeriod(), "session_infos");

			// 判断内存大小
			if (DeviceUtil.getAvailableMemSize() >= 1048576L) {

				// Sending runs only with at least 1 MiB of free memory. Without the WiFi policy,
				// or on WiFi, iscontinued stays true and batches go out until fewer than 20 rows
				// remain.
				boolean iscontinued = true;
				int num = 1;

				// 是否支持WIFI
				if (ConfigModel.getInstance().isWifiSendPolicy()) {
					CLog.i("Support WIFI.");
					if (UploadUtil.isWifiNet(CWSDK.getAppContext())) {
						CLog.i("WiFi environment, send all data.");
						iscontinued = true;
					} else {
						CLog.i("Non WiFi environment, send some data.");

						int count = DBManager.getEventsCount();
						CLog.i("sqlite total number = [%s]", count);

						// Off WiFi, num caps the batch count at 20 events per batch. 12000 rows
						// give ceil((6000 + 2000) / 20) = 400 batches; 500 rows give 60 percent,
						// 300, so 15 batches. 150 rows give 90, not above 100, so the floor of 5
						// applies, as it does for 100 rows or fewer.
						if (count > 10000) { // 大于10000
							iscontinued = false;
							num = (int) Math.ceil((6000 + count - 10000.0) / 20);

						} else if (count > 100) { // 在 100~10000
							int dcount = (int) Math.ceil(count * 0.6);
							if (dcount > 100) {
								iscontinued = false;
								num = (int) Math.ceil(dcount / 20.0);
							} else {
								iscontinued = false;
								num = 5;
							}
						} else { // 少于100
							iscontinued = false;
							num = 5;
						}
					}
				} else {
					CLog.i("do not support WIFI.");
				}

				continuedOrNotSendData(iscontinued, num);
			} else {
				CLog.w("There is not enough available memory.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	// 是否连续发送数据
	private static void continuedOrNotSendData(boolean isContinued, int num) {
		CLog.i("Continued = [%s], num = [%s]", isContinued, num);

		// Each pass re-reads the row count and sends one batch. The loop stops on an empty table,
		// on a failed batch, or when fewer than 20 rows were counted. When not continued, it also
		// stops after num batches: with num 5, index climbs 0 to 4 and the fifth successful batch
		// ends it.
		int index = 0;
		boolean sendMore = true;

		while (sendMore) {
			int count = DBManager.getEventsCount();
			CLog.i("getEventsCount = [%s]", count);

			if (count > 0 && immediateSendData()) {
				if (count < 20) { //不足20条，直接退出，不再发送
					sendMore = false;
				} else { //连续发送
					if (isContinued) {
						sendMore = true;
					} else {
						if (index + 1 < num) {
							sendMore = true;
							index++;
						} else {
							sendMore = false;
						}
					}
				}
			} else {
				sendMore = false;
			}
		}
	}

	// 一次性发送数据
	private static boolean immediateSendData() {
		// Without an app key nothing is sent; only events older than the data period are purged,
		// and false ends the caller's loop.
		String appkey = ConfigModel.getInstance().getAppKey();
		if (appkey == null || appkey.equals("")) {
			CLog.w("Ixnodor Appkey is null and data is not sent.");

			// 清除过期数据
			long timeFirst = IxnodorTimer.getIxnodorTimeMilli() - ConfigModel.getInstance().getDataPeriod();
			DBManager.deleteEventsByTime(timeFirst);
			return false;
		}

		// Reads at most 20 stored events as one candidate batch.
		return handleCrossDaySend(DBManager.getEvents(20), true);
	}

	// 跨天数据处理
	private static boolean handleCrossDaySend(List<MEvent> events, boolean bl) {

		// An empty read returns false, which stops continuedOrNotSendData.
		if (events.size() <= 0) {
			return false;
		}

		// Every path through this body returns or breaks, so at most one batch is sent per call;
		// events after a day change stay stored for a later call.
		while (events.size() > 0) {

			MBasicBean b = DataUtil.createBasicBean();

			// 清除数据的Id
			List<Long> ids = new ArrayList<Long>();
			// 发送数据的采样时间(取最大时间)
			long newestTime = 0;
			// 待发送数据集合的长度
			int len = 0;
			// 数据过期时间
			long timeFirst = IxnodorTimer.getIxnodorTimeMilli() - ConfigModel.getInstance().getDataPeriod();

			for (int i = 0; i < events.size(); i++) {

				MEvent e = events.get(i);
				// The id is recorded before the expiry check, so expired events are deleted along
				// with the batch, or on their own when nothing is sendable.
				ids.add(Long.valueOf(e.get_id()));

				String type = e.getType();// 事件类型

				if (e.getTimestamp() < timeFirst) {
					events.remove(i);
					i--;
					continue;
				}

				// The first kept event sets newestTime, and later ones must fall on the same UTC
				// day, computed as epoch milliseconds divided by 86400000: 1000 and 86399999 share
				// day 0, while 86400000 is day 1. The first event from another day ends the batch,
				// and its id is taken back out so the row stays stored.
				if (newestTime == 0) {
					newestTime = e.getTimestamp();
				} else {

					// 不跨天
					if (newestTime / (1000 * 60 * 60 * 24) != e.getTimestamp() / (1000 * 60 * 60 * 24)) {

						// 跳出循环
						ids.remove(Long.valueOf(e.get_id()));// 删除
						break;
					}

					newestTime = newestTime < e.getTimestamp() ? e.getTimestamp() : newestTime;
				}

				b.addList(b, type, e.getEvent());
				len++;
				// Removing at i and stepping i back keeps the loop on the element that shifted
				// into slot i.
				events.remove(i);
				i--;
			}

			CLog.i("len = [%s]", len);

			//没有需要发送的数据，直接退出，但是要把无效的数据删除
			if (len <= 0) {
				// Only expired events were read: delete them and stop, which returns true.
				DBManager.deleteEventsByIds(ids);
				break;
			}
			
			if (ids.size() <= 0) {
				return false;
			}
			
			// The batch's current_time becomes its newest event time, replacing the send time set
			// by createBasicBean.
			b.setCurrent_time(newestTime);

			// The license is checked again just before the network call.
			if(ConfigModel.getInstance().isSdkExpired()) {
				CLog.w("-------- License已过期，终止数据发送 --------");
				DBManager.deleteEventsByTime(IxnodorTimer.getIxnodorTimeMilli());
				return false;
			}

			// Rows are deleted only after a successful send; on failure they stay stored and only
			// expired rows are purged.
			if (send(b)) {
				DBManager.deleteEventsByIds(ids);
				DeviceUtil.resetIsNew();
				return true;
			} else {
				CLog.w("Failed to send data.");

				// 清除过期数据
				timeFirst = IxnodorTimer.getIxnodorTimeMilli() - ConfigModel.getInstance().getDataPeriod();
				DBManager.deleteEventsByTime(timeFirst);
				return false;
			}
		}
		return true;
	}

	// 数据发送(重试3次)
	private static boolean send(MBasicBean b) {
		// 发送次数
		int count = 1;
		// 总次数
		int maxCount = 3;

		boolean sent = false;

		// Up to three attempts, stopping at the first success; each resend opens its own
		// connection.
		while (count <= maxCount && !sent) {
			sent = resend(b);
			count++;
		}

		return sent;
	}

	// 重新发送
	private static boolean resend(MBasicBean b) {

		// A null connection, as getConn returns when opening fails, counts as one failed attempt.
		HttpURLConnection conn = DataUtil.getGzipConn(ConfigModel.getInstance().getDataUrl());
		if (conn == null) {
			return false;
		}
		
		try {
			
			String data = b.toString();
			
			// The body is this form-style string, AES-encrypted when the config asks, then
			// gzip-compressed to match the Content-Encoding header set by getGzipConn.
			String ss = "type=android&version=v2&rumData=" + data;
			
			if(ConfigModel.getInstance().isEncrypted()) {
				ss = AES128Encode.getInstance().encrypt(ss.getBytes("UTF8"));
			}
			
			// GZIPOutputStream压缩流
			OutputStream os = conn.getOutputStream();
			// OutputStreamWriter uses the platform default charset here; closing the writer
			// finishes the gzip stream before the response is read.
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(os)));
			bw.write(ss);
			bw.flush();
			bw.close();
			os.close();

			// 获取服务器返回信息
			InputStream is = conn.getInputStream();
			// getInputStream throws on an HTTP error status, so only a readable response counts as
			// success; the body is only logged.
			byte[] by = new byte[128];
			StringBuilder sb = new StringBuilder();
			int c = -1;
			while ((c = is.read(by)) != -1) {
				sb.append(new String(by, 0, c));
			}
			is.close();

			CLog.i("Data is submitted successfully.");
			CLog.i("Data Info : %s", data);
			CLog.i("Data Response : %s", sb.toString());
			return true;

		} catch (Exception e) {
			CLog.e("Exception = ", e);
			return false;
		} catch (Error e) {
			CLog.e("Error = ", e);
			return false;
		} finally {
			// Also on a failed write or read, so no attempt leaves its connection open.
			conn.disconnect();
		}
	}

	// 直接发送数据
	public static void directSend(String type, String value, long time) {
		// Runs on the shared thread pool, so the caller, the queue consumer under policy 2, does
		// not wait on the network.
		DirectThread task = new DirectThread(type, value, time);
		ThreadPoolUtil.addThreadPoolTask(task);
	}

	private static class DirectThread implements Runnable {

		private String type;
		private String value;
		private long time;

		public DirectThread(String type, String value, long time) {
			this.type = type;
			this.value = value;
			this.time = time;
		}

		@Override
		public void run() {
			// Every exception and error from the send is swallowed here, leaving only the log
			// lines.
			try {
				DataSendImpl.directSendData(type, value, time);
			} catch (Exception | Error e) {
			}
		}
	}

	// 直接发送数据
	private static boolean directSendData(String type, String value, long time) {
		
		// Empty content counts as done and nothing is sent.
		if (value == null || value.equals("")) {
			CLog.w("Data content is empty.");
			return true;
		}

		String appkey = ConfigModel.getInstance().getAppKey();
		if (appkey == null || appkey.equals("")) {
			CLog.w("Ixnodor Appkey is null and data is not sent.");

			// 清除过期数据
			long timeFirst = IxnodorTimer.getIxnodorTimeMilli() - ConfigModel.getInstance().getDataPeriod();
			DBManager.deleteEventsByTime(timeFirst);
			return false;
		}

		MBasicBean b = DataUtil.createBasicBean();
		b.addList(b, type, value);

		// Direct data is never stored, so a failure loses it; the purge below only touches older
		// stored events.
		if (send(b)) {
			DeviceUtil.resetIsNew();
			return true;
		} else {
			CLog.w("Failed to send data.");

			// 清除过期数据
			long timeFirst = IxnodorTimer.getIxnodorTimeMilli() - ConfigModel.getInstance().getDataPeriod();
			DBManager.deleteEventsByTime(timeFirst);
			return false;
		}
	}
}
