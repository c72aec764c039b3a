/*
 * Fills in the server IP of an HttpTransaction by walking, through reflection, the internal
 * objects of whichever HTTP client carried the request. checkServerIP picks a route from the
 * runtime class of the request object. Each route follows a chain of fields and methods down to an
 * InetSocketAddress, which getServerIP reads, or, on one OkHttp path, down to a Socket. Method and
 * Field lookups go through the two static maps, which every route shares. A failure at any step is
 * logged and leaves the IP unset, so the caller never sees an exception.
 */
package com.ixnodor.agent.app.mobile.http;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.HttpTransaction;
import com.ixnodor.agent.app.util.ReflectUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpIPUtil {
    /**
     * Cache maps handed to ReflectUtil on every method lookup; the same map serves all client
     * classes and all routes below.
     */
    private static Map<String, Method> methodMap = new HashMap<>();
    private static Map<String, Field> fieldMap = new HashMap<>();
    /**
     * Entry point: resolves the IP at most once per transaction and swallows both Exception and
     * Error so that a failed lookup cannot disturb the request being observed.
     */
    public static void checkServerIP(Object obj, HttpTransaction httpTransaction) {
        try {
            // A blank IP such as "  " trims to "" and counts as missing, so resolution goes ahead;
            // a null transaction also returns here because there would be nowhere to store the
            // result.
            if(httpTransaction == null || (httpTransaction.getIp() != null && !httpTransaction.getIp().trim().equals(""))){
                CLog.i("HttpUtil checkServerIP ip has exist.");
                return;
            }
            CLog.i("obj class = [%s]",obj.getClass().getName());
            // Matches class names as strings, so the OkHttp classes are not needed at compile
            // time; only these exact names match, and any other call class falls through every
            // branch and resolves nothing.
            if(obj.getClass().getName().equals("okhttp3.RealCall") || obj.getClass().getName().equals("okhttp3.Call")){
                checkOkhttp3ServerIP(obj,httpTransaction);
            }else if(obj instanceof HttpsURLConnection){
                checkHttpsConnServerIP(obj,httpTransaction);
            }else if(obj instanceof HttpURLConnection){
                checkHttpConnServerIP(obj,httpTransaction);
            }else if(obj.getClass().getName().equals("com.squareup.okhttp.Call")){
                checkOkhttp2ServerIP(obj,httpTransaction);
            }
        } catch (Exception e) {
            CLog.e("HttpUtil checkServerIP Exception = ", e);
        }catch (Error error){
            CLog.e("HttpUtil checkServerIP Error = ", error);
        }
    }
    /**
     * OkHttp path: first gets the allocation object from the call, then its connection, then a
     * route whose socketAddress gives the IP. At each of the first two steps it tries a
     * no-argument method first and falls back to a field of the stated name.
     */
    private static void checkOkhttp3ServerIP(Object call, HttpTransaction httpTransaction) {
        try {
            CLog.i("Okhttp3Processor checkServerIP Call = [%s]", call.getClass().getName());
            Object streamAllocation = null;
            Method streamAllocationMethod = ReflectUtil.getMethodFromCache(methodMap,call.getClass(),"streamAllocation");
            // No streamAllocation method on this call class, so the object is read from the field
            // named "transmitter" instead.
            if(streamAllocationMethod == null){
                Field field = ReflectUtil.getFieldFromCache(fieldMap,call.getClass(),"transmitter");
                streamAllocation = ReflectUtil.getField(call,field);
            }else{
               streamAllocation = ReflectUtil.invokeMethod(call,streamAllocationMethod,null);
            }
            if(streamAllocation != null) {
                Object connection = null;
                Method connectionMethod = ReflectUtil.getMethodFromCache(methodMap,streamAllocation.getClass(),"connection");
                // The same method-then-field fallback as above, applied to "connection" on the
                // allocation object.
                if(connectionMethod == null){
                    Field connectionField = ReflectUtil.getFieldFromCache(fieldMap,streamAllocation.getClass(),"connection");
                    connection = ReflectUtil.getField(streamAllocation,connectionField);
                }else{
                    connection = ReflectUtil.invokeMethod(streamAllocation,connectionMethod,null);
                }
                // With no connection bound yet, the route is taken from the allocation object
                // itself; otherwise it comes from the connection, so both states can yield an IP.
                if(connection == null){
                    Method routeMethod = ReflectUtil.getMethodFromCache(methodMap,streamAllocation.getClass(),"route");
                    Object route = ReflectUtil.invokeMethod(streamAllocation,routeMethod,null);
                    if(route != null){
                        Method methodSocketAddress = ReflectUtil.getMethodFromCache(methodMap,route.getClass(),"socketAddress");
                        Object inetSocketAddress = ReflectUtil.invokeMethod(route,methodSocketAddress,null);
                        getServerIP(inetSocketAddress,httpTransaction);
                    }
                }else{
                    CLog.i("Okhttp3Processor checkServerIP RealConnection = [%s]", connection.toString());
                    Method routeMethod = ReflectUtil.getMethodFromCache(methodMap,connection.getClass(),"route");
                    Object route = ReflectUtil.invokeMethod(connection,routeMethod,null);
                    if(route != null){
                        Method methodSocketAddress = ReflectUtil.getMethodFromCache(methodMap,route.getClass(),"socketAddress");
                        Object inetSocketAddress = ReflectUtil.invokeMethod(route,methodSocketAddress,null);
                        getServerIP(inetSocketAddress,httpTransaction);
                    }
                }
            }
        } catch (Exception e) {
            CLog.e("Okhttp3Processor checkServerIP Exception = ", e);
        }
    }
    /**
     * Older OkHttp path: call → engine field → transport field, then it branches on the
     * transport's class. The HTTP branch reaches the IP through a route's socket address, while
     * the framed branch reads it from the socket's remote address.
     */
    private static void checkOkhttp2ServerIP(Object call, HttpTransaction httpTransaction) {
        try {
            CLog.i("Okhttp2Processor checkServerIP Call = [%s]",call.getClass().getName());
            Field engineField = ReflectUtil.getFieldFromCache(fieldMap,call.getClass(),"engine");
            Object engine = ReflectUtil.getField(call,engineField);
            if(engine != null) {
                CLog.i("Okhttp2Processor checkServerIP engine = [%s]",engine.getClass().getName());
                Field transportField = ReflectUtil.getFieldFromCache(fieldMap,engine.getClass(),"transport");
                Object transport = ReflectUtil.getField(engine,transportField);
                if(transport != null) {
                    CLog.i("Okhttp2Processor checkServerIP transport = [%s]",transport.toString());
                    // Uses substring tests on the simple class name, so any name containing
                    // "HttpTransport" takes this branch. A transport whose name contains neither
                    // string is ignored without a log line.
                    if(transport.getClass().getSimpleName().contains("HttpTransport")){
                        Field httpConnectionField = ReflectUtil.getFieldFromCache(fieldMap,transport.getClass(),"httpConnection");
                        Object httpConnection = ReflectUtil.getField(transport,httpConnectionField);
                        if(httpConnection != null) {
                            CLog.i("Okhttp2Processor checkServerIP httpConnection = [%s]",httpConnection.toString());
                            Field connectionField = ReflectUtil.getFieldFromCache(fieldMap,httpConnection.getClass(),"connection");
                            Object connectionObj = ReflectUtil.getField(httpConnection,connectionField);
                            if(connectionObj != null) {
                                CLog.i("Okhttp2Processor checkServerIP connectionObj = [%s]",connectionObj.toString());
                                Method getRouteMethod = ReflectUtil.getMethodFromCache(methodMap,connectionObj.getClass(),"getRoute");
                                Object route = ReflectUtil.invokeMethod(connectionObj,getRouteMethod,null);
                                if(route != null){
                                    Method methodSocketAddress = ReflectUtil.getMethodFromCache(methodMap,route.getClass(),"getSocketAddress");
                                    Object inetSocketAddress = ReflectUtil.invokeMethod(route,methodSocketAddress,null);
                                    getServerIP(inetSocketAddress,httpTransaction);
                                }
                            }else{
                                CLog.i("Okhttp2Processor checkServerIP connectionObj is null.");
                            }
                        }else{
                            CLog.i("Okhttp2Processor checkServerIP httpConnection is null.");
                        }
                    }else if(transport.getClass().getSimpleName().contains("FramedTransport")){
                        Field framedConnectionField = ReflectUtil.getFieldFromCache(fieldMap,transport.getClass(),"framedConnection");
                        Object framedConnection = ReflectUtil.getField(transport,framedConnectionField);
                        if(framedConnection != null) {
                            Field socketField = ReflectUtil.getFieldFromCache(fieldMap,framedConnection.getClass(),"socket");
                            Object socketObj = ReflectUtil.getField(framedConnection,socketField);
                            if(socketObj != null) {
                                CLog.i("Okhttp2Processor checkServerIP socket = [%s]",socketObj.toString());
                                // The framed branch has no route object, so the peer address is
                                // read straight from the socket.
                                if(socketObj instanceof Socket) {
                                    Socket socket = (Socket)socketObj;
                                    // An unconnected socket returns null here; the resulting
                                    // NullPointerException is caught below and the IP stays unset.
                                    String ip = socket.getInetAddress().getHostAddress();
                                    CLog.i("HttpUtil getServerIP ip = [%s]",ip);
                                    httpTransaction.setIp(ip);
                                }
                            }else{
                                CLog.i("Okhttp2Processor checkServerIP framedSocketObj is null.");
                            }
                        }else{
                            CLog.i("Okhttp2Processor checkServerIP framedConnObj is null.");
                        }
                    }
                }else{
                    CLog.i("Okhttp2Processor checkServerIP transport is null.");
                }
            }
        } catch (Exception e) {
            CLog.e("Okhttp2Processor checkServerIP Exception = ", e);
        }
    }
    /**
     * HttpURLConnection path: reads the connection's "httpEngine" field and asks the engine for
     * its route. If the engine has no route yet, it falls back to the route of the engine's
     * current connection. Both paths end in getSocketAddress.
     */
    private static void checkHttpConnServerIP(Object conn , HttpTransaction httpTransaction) {
        try {
            CLog.i("URLConnectionProcessor checkServerIP conn = [%s]", conn.getClass().getName());
            Field httpEngineField = ReflectUtil.getFieldFromCache(fieldMap,conn.getClass(),"httpEngine");
            Object httpEngine = ReflectUtil.getField(conn,httpEngineField);
            if(httpEngine != null) {
                CLog.i("URLConnectionProcessor checkServerIP HttpEngine = [%s]", httpEngine.toString());
                Method routeMethod = ReflectUtil.getMethodFromCache(methodMap,httpEngine.getClass(),"getRoute");
                Object route = ReflectUtil.invokeMethod(httpEngine,routeMethod,null);
                CLog.i("URLConnectionProcessor checkServerIP route = [%s]", route);
                // The route is null until the engine has picked one, which is why the connection
                // fallback exists.
                if (route != null) {
                    Method methodSocketAddress = ReflectUtil.getMethodFromCache(methodMap,route.getClass(),"getSocketAddress");
                    Object inetSocketAddress = ReflectUtil.invokeMethod(route,methodSocketAddress,null);
                    getServerIP(inetSocketAddress,httpTransaction);
                } else {
                    Method connMethod = ReflectUtil.getMethodFromCache(methodMap,httpEngine.getClass(),"getConnection");
                    Object connection = ReflectUtil.invokeMethod(httpEngine,connMethod,null);
                    CLog.i("URLConnectionProcessor checkServerIP connection = [%s]", connection);
                    if(connection != null) {
                        Method routMethod = ReflectUtil.getMethodFromCache(methodMap,connection.getClass(),"getRoute");
                        Object routObj = ReflectUtil.invokeMethod(connection,routMethod,null);
                        CLog.i("URLConnectionProcessor checkServerIP connection route = [%s]", routObj);
                        if(routObj != null){
                            Method methodSocketAddress = ReflectUtil.getMethodFromCache(methodMap,routObj.getClass(),"getSocketAddress");
                            Object inetSocketAddress = ReflectUtil.invokeMethod(routObj,methodSocketAddress,null);
                            getServerIP(inetSocketAddress, httpTransaction);
                        }
                    }
                }
            }
        } catch (Exception e) {
            CLog.e("URLConnectionProcessor checkServerIP Exception = ", e);
        }
    }
    /**
     * The HTTPS connection is unwrapped through its "delegate" field, and that inner object is
     * then resolved with the plain HttpURLConnection path.
     */
    private static void checkHttpsConnServerIP(Object conn , HttpTransaction httpTransaction) {
        try {
            CLog.i("URLConnectionProcessor checkHttpsConnServerHttpsIP conn = [%s]", conn.getClass().getName());
            Field delegateField = ReflectUtil.getFieldFromCache(fieldMap,conn.getClass(),"delegate");
            Object delegateObj = ReflectUtil.getField(conn,delegateField);
            if(delegateObj != null) {
                checkHttpConnServerIP(delegateObj,httpTransaction);
            }
        } catch (Exception e) {
            CLog.e("URLConnectionProcessor checkServerHttpsIP Exception = ", e);
        }
    }
    /**
     * Writes the resolved host address into the transaction. Any object that is not an
     * InetSocketAddress, null included, is ignored.
     */
    private static void getServerIP(Object obj,HttpTransaction httpTransaction) {
        try {
            if (obj instanceof InetSocketAddress) {
                InetSocketAddress addr = (InetSocketAddress) obj;
                // For an unresolved address getAddress returns null; the exception is caught and
                // no IP is set.
                String ip = addr.getAddress().getHostAddress();
                CLog.i("HttpUtil getServerIP ip = [%s]",ip);
                httpTransaction.setIp(ip);
            }
        } catch (Exception e) {
            CLog.e("HttpUtil getServerIP Exception = ", e);
        }
    }
}
