/*
 * Wraps a socket OutputStream and measures writes. Each write is forwarded first. Then its byte
 * count, duration and running totals go through one shared MSocketBean to SQLite with status "2"
 * when socket collection is enabled. Totals are kept whether or not collection is on. A failed
 * write adds its elapsed time but not its bytes, is recorded with its error, and has its
 * IOException rethrown. close() only forwards.
 */
package com.ixnodor.agent.app.mobile.socket;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.MSocketBean;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.IOException;
import java.io.OutputStream;

public class IxnodorOutputStream extends OutputStream {
    public OutputStream os;
    public String socketid = "";
    private String cIp = "";
    private String sIp = "";
    private int sPort = 0;
    /**
     * Counts bytes from completed writes only: write(int) followed by a 10-byte array gives 11.
     */
    private long sendDataTotalNum = 0;
    /**
     * Milliseconds across all writes, with failed ones included.
     */
    private float sendDataTotalTime = 0;
    // One record object serves every read or write of this stream, so each one is written out
    // at once, before the next changes it.
    private MSocketBean mse;

    public IxnodorOutputStream(OutputStream os, String socketid, String cip, String sip, int sport) {
        this.os = os;
        this.socketid = socketid;
        this.cIp = cip;
        this.sIp = sip;
        this.sPort = sport;
        mse = new MSocketBean();
        mse.setSockID(socketid);
        mse.setClientIP(cIp);
        mse.setServerIP(sIp);
        mse.setServerPort(sPort);
    }



    /**
     * The int argument is the byte written, whatever its value, so each call counts one byte.
     */
    @Override
    public void write(int value) throws IOException {
        long startTime = IxnodorTimer.getIxnodorTimeMilli();
        long start = System.nanoTime();
        try {
            os.write(value);
            long end = System.nanoTime();
            // Each successful single-byte write stores its own record when collection is on, so
            // byte-at-a-time output yields one row per byte.
            sendDataTotalNum += 1;
            float dura = SocketUtil.countDurationNanoToMilli(start, end);
            sendDataTotalTime += dura;
            sendData(startTime, 1, dura, sendDataTotalNum, sendDataTotalTime);
        } catch (IOException ex) {
            long end = System.nanoTime();
            float dura = SocketUtil.countDurationNanoToMilli(start, end);
            sendDataTotalTime += dura;
            // The failed byte is reported as the call's count, but the byte total is not raised.
            sendException(ex, startTime, 1, sendDataTotalNum, dura, sendDataTotalTime);
            throw ex;
        }
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        long startTime = IxnodorTimer.getIxnodorTimeMilli();
        long start = System.nanoTime();
        try {
            os.write(buffer);
            // The check comes after forwarding, so an empty array still reaches the wrapped stream
            // and only the recording is skipped.
            if (buffer == null || buffer.length <= 0) {
                return;
            }
            CLog.i("Socket Send Data Count : " + buffer.length + "B");
            long end = System.nanoTime();
            sendDataTotalNum += buffer.length;
            float dura = SocketUtil.countDurationNanoToMilli(start, end);
            sendDataTotalTime += dura;
            sendData(startTime, buffer.length, dura, sendDataTotalNum, sendDataTotalTime);
        } catch (IOException ex) {
            // A null or empty buffer that fails is rethrown without a record.
            if (buffer != null && buffer.length > 0) {
                long end = System.nanoTime();
                float dura = SocketUtil.countDurationNanoToMilli(start, end);
                sendDataTotalTime += dura;
                // On failure, the attempted bytes are not added to the total, as in the input
                // stream.
                sendException(ex, startTime, buffer.length, sendDataTotalNum, dura, sendDataTotalTime);
            }
            throw ex;
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        long startTime = IxnodorTimer.getIxnodorTimeMilli();
        long start = System.nanoTime();
        try {
            os.write(buffer, offset, count);
            // A zero or negative count is still forwarded, and then nothing is recorded.
            if(count <= 0){
                return;
            }
            CLog.i("Socket Send Data Count : " + count + "B");
            long end = System.nanoTime();
            sendDataTotalNum += count;
            float dura = SocketUtil.countDurationNanoToMilli(start, end);
            sendDataTotalTime += dura;
            sendData(startTime, count, dura, sendDataTotalNum, sendDataTotalTime);
        } catch (IOException ex) {
            if (count > 0) {
                long end = System.nanoTime();
                float dura = SocketUtil.countDurationNanoToMilli(start, end);
                sendDataTotalTime += dura;
                // The attempted count is reported but not added to the total, since the write
                // failed.
                sendException(ex, startTime, count, sendDataTotalNum, dura, sendDataTotalTime);
            }
            throw ex;
        }
    }

    @Override
    public void close() throws IOException {
        os.close();
    }

    public void sendData(long start, long count, float dura, long totalNum, float totalDura) {
        // The error code and info are cleared because the bean is shared and may still carry the
        // last failure.
        if (ConfigModel.getInstance().isCollect(CollectionType.SOCKET_TYPE)) {
            mse.setSendDataNum(count);
            mse.setSendDataTimeMilli(dura);
            mse.setSendStartTimeMilli(start);
            mse.setSendDataTotalNum(totalNum);
            mse.setSendDataTotalTimeMilli(totalDura);
            mse.setSocketStatus("2");
            mse.setErrorCode(0);
            mse.setExceptionInfo("");
            DataManager.insertToSqlite(mse);
        }
    }

    /**
     * Reports the same fields as sendData, with the error fields taken from
     * SocketUtil.socketErrorEnum applied to ex.
     */
    public void sendException(Exception ex, long start, long count, long totalNum, float dura, float totalDura) {
        if (ConfigModel.getInstance().isCollect(CollectionType.SOCKET_TYPE)) {
            mse.setSendDataNum(count);
            mse.setSendDataTimeMilli(dura);
            mse.setSendStartTimeMilli(start);
            mse.setSendDataTotalNum(totalNum);
            mse.setSendDataTotalTimeMilli(totalDura);
            mse.setSocketStatus("2");
            SocketUtil.socketErrorEnum(mse,ex);
            DataManager.insertToSqlite(mse);
        }
    }


}
