/*
 * Picks what happens to a new bean, based on free internal storage and free memory.
 */
package com.ixnodor.agent.app.data;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.util.DeviceUtil;

public class SendPolicyUtil {

	// 发送策略: 1 缓存, 2 直接发送, 3 数据丢失
	public static int getSendPolicyType() {

		try {

			// Storage of 5 MiB or more with memory of 1 MiB or more gives 1, cache. Low storage
			// with enough memory gives 2, direct send. Memory under 1 MiB gives 3, drop, whatever
			// the storage, and an exception also gives 3.
			int policyType = -1;
			long oslen = DeviceUtil.getAvailableInternalMemorySize();
			long memlen = DeviceUtil.getAvailableMemSize();
			if (oslen >= 5242880L) {
				if (memlen >= 1048576L) {
					CLog.i("Data is collected successfully.");
					policyType = 1;
				} else {
					CLog.w("There is not enough available memory.");
					policyType = 3;

				}
			} else {
				if (memlen >= 1048576L) {
					CLog.w("There is not enough available internal storage.");
					CLog.i("Send data immediately.");
					policyType = 2;
				} else {
					CLog.w("There is not enough available memory and not enough available storage.");
					policyType = 3;
				}
			}

			return policyType;
		} catch (Exception ex) {
			CLog.e("SendPolicyUtil getSendPolicyType Exception : ", ex);
		}
		return 3;

	}
}
