/*
 * Wraps a socket InputStream and measures array reads. Each read returns the wrapped stream's
 * result unchanged. The byte count, the elapsed nanoTime in milliseconds and the running totals go
 * through the shared MSocketBean to SQLite when socket collection is enabled. The running totals
 * grow even when collection is off. A failed read is recorded with its error and its IOException
 * is rethrown. Single-byte read() and close() pass straight through without recording.
 */
package com.ixnodor.agent.app.mobile.socket;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.MSocketBean;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.IOException;
import java.io.InputStream;

public class IxnodorInputStream extends InputStream {
    public InputStream is;
    /**
     * Sum of bytes returned by successful array reads: reads of 100 and 50 bytes leave 150.
     */
    private long receDataTotalNum = 0;
    /**
     * Sum of read durations in milliseconds, with failed reads included.
     */
    private float receDataTotalTime = 0;
    public String socketid = "";
    private String cIp = "";
    private String sIp = "";
    private int sPort = 0;
    // One record object serves every read or write of this stream, so each one is written out
    // at once, before the next changes it.
    private MSocketBean mse;

    public IxnodorInputStream(InputStream is, String socketid, String cip, String sip, int sport) {
        this.is = is;
        this.socketid = socketid;
        this.cIp = cip;
        this.sIp = sip;
        this.sPort = sport;
        mse =  new MSocketBean();
        mse.setSockID(socketid);
        mse.setClientIP(cIp);
        mse.setServerIP(sIp);
        mse.setServerPort(sPort);
    }


    @Override
    public int read() throws IOException {
        return is.read();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        // Two clocks are used: IxnodorTimer gives the recorded start time, and nanoTime gives the
        // duration.
        long startTime = IxnodorTimer.getIxnodorTimeMilli();
        long start = System.nanoTime();
        try{
            int count = is.read(buffer);
            // Null or empty buffers, and end of stream (-1), are not recorded.
            if (buffer == null || buffer.length <= 0 || count <= 0) {
                return count;
            }
            CLog.i("Socket Read Data Count : " + count + "B");

            long end = System.nanoTime();
            receDataTotalNum += count;
            float dura = SocketUtil.countDurationNanoToMilli(start, end);
            receDataTotalTime += dura;
            receData(startTime, count, dura, receDataTotalNum, receDataTotalTime);
            return count;
        }catch (IOException ex){
            // A failed read adds its time but records 0 bytes for the call and leaves the byte
            // total unchanged. An empty or null buffer is rethrown with no record.
            if (buffer != null && buffer.length > 0) {
                long end = System.nanoTime();
                float dura = SocketUtil.countDurationNanoToMilli(start, end);
                receDataTotalTime += dura;
                receException(ex, startTime, 0, receDataTotalNum, dura, receDataTotalTime);
            }
            throw ex;
        }
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        long startTime = IxnodorTimer.getIxnodorTimeMilli();
        long start = System.nanoTime();
        try{
            int count = is.read(buffer, byteOffset, byteCount);
            // End of stream (-1) and zero-byte reads return without updating totals or recording.
            if (count <= 0){
                return count;
            }
            CLog.i("Socket Read Data Count : " + count + "B");
            long end = System.nanoTime();
            receDataTotalNum += count;
            float dura = SocketUtil.countDurationNanoToMilli(start, end);
            receDataTotalTime += dura;
            receData(startTime, count, dura, receDataTotalNum, receDataTotalTime);
            return count;
        }catch (IOException ex){
            long end = System.nanoTime();
            float dura = SocketUtil.countDurationNanoToMilli(start, end);
            receDataTotalTime += dura;
            // This path reports the requested byteCount as the call's count, whereas read(byte[])
            // reports 0.
            receException(ex, startTime, byteCount, receDataTotalNum, dura, receDataTotalTime);
            throw ex;
        }
    }

    @Override
    public void close() throws IOException {
        is.close();
    }

    /*Socket 接收数据.*/
    public void receData(long start, long count, float duration, long totalNum, float totalDuration){
        // Status "3" is used for receive records here, while IxnodorOutputStream uses "2". The
        // error code and info are reset because the shared bean may still hold an earlier failure.
        if(ConfigModel.getInstance().isCollect(CollectionType.SOCKET_TYPE)){
            mse.setRecDataNum(count);
            mse.setRecDataTimeMilli(duration);
            mse.setRecDataTotalNum(totalNum);
            mse.setRecDataTotalTimeMilli(totalDuration);
            mse.setRecStartTimeMilli(start);
            mse.setSocketStatus("3");
            mse.setErrorCode(0);
            mse.setExceptionInfo("");
            DataManager.insertToSqlite(mse);
        }
    }

    /**
     * Fills the same fields as receData, but takes the error fields from
     * SocketUtil.socketErrorEnum applied to ex instead of resetting them.
     */
    public void receException(Exception ex,long start,long count,long totalNum,float dura,float totalDura){
        if(ConfigModel.getInstance().isCollect(CollectionType.SOCKET_TYPE)){
            mse.setRecDataNum(count);
            mse.setRecDataTimeMilli(dura);
            mse.setRecDataTotalNum(totalNum);
            mse.setRecDataTotalTimeMilli(totalDura);
            mse.setRecStartTimeMilli(start);
            mse.setSocketStatus("3");
            SocketUtil.socketErrorEnum(mse,ex);
            DataManager.insertToSqlite(mse);
        }
    }
}
