/*
 * Builds the top-level upload payload: a basic_infos object describing the app and device,
 * followed by one array per collection type holding record strings that are already serialized.
 * addList routes each record string to its list by type name; crash records may be rewritten, and
 * they also set the app version that is reported. toString writes basic_infos through
 * buildMobileElement and then appends each list as an array. The device snapshot from BaseBean is
 * taken in the constructor and spliced into basic_infos. The timestamp, log mark and property name
 * hooks return 0 or an empty string, and correctTime does nothing.
 */
package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.constant.CollectionType;
import com.ixnodor.agent.app.util.CWUtil;
import com.ixnodor.agent.app.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MBasicBean extends BaseBean {


    /**
     * Default value for sdk_v; setSdk_v can replace it on an individual bean.
     */
    public static final String SDK_VER = "2.5.1";
    //由设备开发者提供的唯一标识信息
    private String uid;
    private String sdk_v = SDK_VER;
    //App的key
    private String app_key;
    //appName
    private String packageName;
    //操作系统名称
    private String os = "Android";
    //os enum
    private int os_enum = 2;
    //手机os version ，如Android 5.1 ,在放在這裏
    private String device_version;
    //手机名字
    private String device_name;
    //如同git branch
    private String branch;

    private int root;
    private String dev_val = "";

    private int orientation;
    private int device_type;
    private String cpu_model;
    //新增cpu架构信息
    private String cpu_arch = "";
    //应用版本名
    private String version;
    //版本分发标示
    private boolean is_tracking = false;
    //狀態
    private int is_new;
    //手机分辨率
    private String resolution;
    /**
     * String fields left null, such as this one, uid or operator, still serialize as "" through
     * the null branch of parseToString.
     */
    private String channel;
    private long current_time;
    private String operator;
    /**
     * Written last in basic_infos, with no trailing comma.
     */
    private long account_id;

    private String mac_addr = "";
    private String vip_id = "";
    //////////////////////////////////////////
    ///////以下不会写入basic_infos中，而是转化为具体的内容
    //////////////////////////////////////////

    //私有集合 , 移动统计
    private List<String> sessions = new ArrayList<String>();
    /**
     * Each list holds record strings that are already JSON object text, and toString writes them
     * bare inside arrays. Because the lists start empty and are never replaced, every array key is
     * always present, written as [] when nothing was added.
     */
    private List<String> requests = new ArrayList<String>();
    private List<String> viewController = new ArrayList<String>();
    /**
     * Receives crash records from addList; it is emitted under the crash_infos key.
     */
    private List<String> thread_breakdowns = new ArrayList<String>();
    //这里为了封装好数据，再加上一个 startups
    private List<String> startups = new ArrayList<String>();
    private List<String> events = new ArrayList<String>();
    private List<String> interaction = new ArrayList<String>();
    private List<String> fragment = new ArrayList<String>();
    private List<String> socket = new ArrayList<String>();
    private List<String> anr = new ArrayList<String>();

    //WebView
    private List<String> webview_resource = new ArrayList<String>();
    private List<String> webview_ajax = new ArrayList<String>();


    public MBasicBean() {
        // Takes the device snapshot at construction, so basic_infos reports the state from when
        // this bean was created.
        this.initBasicIndicators();
    }

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getDevice_type() {
        return device_type;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    public int getRoot() {
        return root;
    }

    public void setRoot(int root) {
        this.root = root;
    }

    public String getCpu_model() {
        return cpu_model;
    }

    public void setCpu_model(String cpu_model) {
        this.cpu_model = cpu_model;
    }

    public String getCpu_arch() {
        return cpu_arch;
    }

    public void setCpu_arch(String cpu_arch) {
        this.cpu_arch = cpu_arch;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public int getOs_enum() {
        return os_enum;
    }

    public void setOs_enum(int os_enum) {
        this.os_enum = os_enum;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDevice_version() {
        return device_version;
    }

    public void setDevice_version(String device_version) {
        this.device_version = device_version;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSdk_v() {
        return sdk_v;
    }

    public void setSdk_v(String sdk_v) {
        this.sdk_v = sdk_v;
    }

    public boolean isIs_tracking() {
        return is_tracking;
    }

    public void setIs_tracking(boolean is_tracking) {
        this.is_tracking = is_tracking;
    }

    public String getOperator() {
        return this.operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public long getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(long current_time) {
        this.current_time = current_time;
    }

    public long getAccount_id() {
        return account_id;
    }

    public void setAccount_id(long account_id) {
        this.account_id = account_id;
    }

    @Override
    public String getAccess() {
        return access;
    }

    @Override
    public void setAccess(String access) {
        this.access = access;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDev_val() {
        return dev_val;
    }

    public void setDev_val(String dev_val) {
        this.dev_val = dev_val;
    }

    public String getMac_addr() {
        return this.mac_addr;
    }

    public void setMac_addr(String mac_addr) {
        this.mac_addr = mac_addr;
    }

    public String getVip_id() {
        return vip_id;
    }

    public void setVip_id(String vip_id) {
        this.vip_id = vip_id;
    }

    @Override
    public long getEffectiveTime() {
        // This bean has no timestamp of its own.
        return 0;
    }

    @Override
    public String getLogMark() {
        return "";
    }

    @Override
    public int getCollectType() {
        return CollectionType.BASE_TYPE;
    }

    @Override
    public String getBeanProName() {
        return "";
    }

    /**
     * Does nothing; records added through addList are already strings, and their times are not
     * shifted here.
     */
    @Override
    public void correctTime(boolean isCorrectTime, long timeOffSet) {
    }

    /**
     * 根据不同类型的收集，将返回的String放置在对应的集合
     */
    public void addList(MBasicBean list, String type, String resultS) {

        // Acts on the list parameter rather than on this object, so a caller can route into any
        // MBasicBean. Matching is exact and case-sensitive, an unknown type is dropped without
        // notice, and a null type throws NullPointerException.
        if (type.equals("request_infos")) {
            list.requests.add(resultS);
        } else if (type.equals("session_infos")) {
            list.sessions.add(resultS);
        } else if (type.equals("crash_infos")) {
            // 此处需要对crash 信息进行特定处理
            //需要将Basic信息内的version进行重置为Crash私有的附加信息，crash_app_version
            try {
                // Crash records are parsed so that their crash_app_version replaces the version of
                // the whole payload. For example, a record carrying 3.1 makes basic_infos report
                // 3.1 even while the app runs 3.2. Without that key, the current app version from
                // DeviceUtil is used. With several crash records, the last one added sets the
                // version.
                JSONObject object = new JSONObject(resultS);
                //先把当前的ver取出来然后重新设定一遍
                list.version = object.optString("crash_app_version", DeviceUtil.getAppVersion());
                // A non-null result replaces the record, and null keeps the original text.
                String newData = CWUtil.getResetCrash(object);

                if (newData != null) {
                    //如果不为null，根据情况取即可
                    list.thread_breakdowns.add(newData);
                } else {
                    list.thread_breakdowns.add(resultS);//否则就是原内容
                }
            } catch (Exception e) {
                // If parsing fails, the raw string is kept and version is left as it was. If a
                // failure happens after version was set, the new version stays.
                list.thread_breakdowns.add(resultS);//否则就是原内容
            }

        } else if (type.equals("view_infos")) {
            list.viewController.add(resultS);
        } else if (type.equals("nest_fragment_tracking")) {
            list.fragment.add(resultS);
        } else if (type.equals("startup_infos")) {
            list.startups.add(resultS);
        } else if (type.equals("event_infos")) {
            list.events.add(resultS);
        } else if (type.equals("interactive_infos")) {
            list.interaction.add(resultS);
        } else if (type.equals("socket_infos")) {
            list.socket.add(resultS);
        } else if (type.equals("anr_infos")) {
            list.anr.add(resultS);
        } else if (type.equals("webview_infos")) {
            list.webview_resource.add(resultS);
        } else if (type.equals("ajax_infos")) {
            list.webview_ajax.add(resultS);
        }
    }

    /**
     * 一开始调用的toString方法，返回整体的
     */
    public String toString() {
        // basic_infos comes first with no comma, and each following array is prefixed with its own
        // comma. Arrays can therefore be added or reordered without leaving a dangling comma. With
        // a single session record, the output reads
        // {"basic_infos":{...},"startup_infos":[],"session_infos":[{...}],...}.
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("\"basic_infos\":" + buildMobileElement());
        builder.append(this.parseToStringStartMark("startup_infos", startups));
        builder.append(this.parseToStringStartMark("session_infos", sessions));
        builder.append(this.parseToStringStartMark("event_infos", events));
        builder.append(this.parseToStringStartMark("request_infos", requests));
        builder.append(this.parseToStringStartMark("view_infos", viewController));
        // Crash records are kept in thread_breakdowns but are emitted under the crash_infos key.
        builder.append(this.parseToStringStartMark("crash_infos", thread_breakdowns));
        builder.append(this.parseToStringStartMark("interactive_infos", interaction));
        builder.append(this.parseToStringStartMark("socket_infos", socket));
        builder.append(this.parseToStringStartMark("anr_infos", anr));
        builder.append(this.parseToStringStartMark("webview_infos", webview_resource));
        builder.append(this.parseToStringStartMark("ajax_infos", webview_ajax));
        builder.append(this.parseToStringStartMark("nest_fragment_tracking", fragment));

        builder.append("}");
        return builder.toString();
    }

    /**
     * Every field except account_id ends with a comma, so a new field must go before account_id or
     * be given the comma-adding form.
     */
    private String buildMobileElement() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append(this.parseToStringAndMark("app_key", app_key));//app key
        builder.append(this.parseToStringAndMark("uid", uid));//由uid 负责处理
        // The snapshot, including access, goes after uid; it adds nothing if initBasicIndicators
        // was never called.
        builder.append(this.addBasicIndicators());
        builder.append(this.parseToStringAndMark("root", root));//root
        builder.append(this.parseToStringAndMark("dev_val", dev_val));
        builder.append(this.parseToStringAndMark("orientation", orientation));
        builder.append(this.parseToStringAndMark("device_type", device_type));//手机型号信息
        builder.append(this.parseToStringAndMark("cpu_model", cpu_model));//cpu版本信息
        builder.append(this.parseToStringAndMark("cpu_arch", cpu_arch));//cpu架构
        builder.append(this.parseToStringAndMark("os", os));//手机操作系统名称
        builder.append(this.parseToStringAndMark("branch", branch));//如同git branch
        builder.append(this.parseToStringAndMark("device_name", device_name));//设备名称
        builder.append(this.parseToStringAndMark("device_version", device_version));//手机操作系统版本
        // addList may have replaced this value with the crash_app_version of a crash record.
        builder.append(this.parseToStringAndMark("version", version));//应用版本
        builder.append(this.parseToStringAndMark("package_name", packageName));//package_name , app 的名字
        builder.append(this.parseToStringAndMark("sdk_v", sdk_v));//sdk版本号
        builder.append(this.parseToStringAndMark("operator", operator));
        builder.append(this.parseToStringAndMark("resolution", resolution));//分辨率
        // Booleans and ints are written unquoted, for example "is_tracking":false.
        builder.append(this.parseToStringAndMark("is_tracking", is_tracking));//版本分发标示
        builder.append(this.parseToStringAndMark("channel", channel));//渠道
        builder.append(this.parseToStringAndMark("is_new", is_new));//狀態
        builder.append(this.parseToStringAndMark("os_enum", os_enum));//操作系统枚举
        builder.append(this.parseToStringAndMark("current_time", current_time));//当前时间戳
        builder.append(this.parseToStringAndMark("vip_id", vip_id));//VIP ID
        builder.append(this.parseToString("account_id", account_id));//账户id
        builder.append("}");
        return builder.toString();
    }

}
