/*
 * Turns analytics calls into stored events and uploads them in batches. Each public entry builds
 * an Event and routes it through runAddInService or a variant. Before init, the event waits in an
 * in-memory queue; afterwards, runInService adds global parameters, device identifiers and a
 * persistent event_index, then wraps the event in an Intent for ThreadServiceManager.
 * processServiceIntent reads the same extras, stores the event via StorageManager and, once the
 * stored count reaches maxUploadCount, starts an upload on the five-thread pool. init must run
 * once before anything is stored or sent, and it flushes the waiting queues in arrival order.
 */
package com.valderia.core.func.analysis.comman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.ArrayMap;
import android.util.Log;

import com.valderia.core.ModuleAnalysis;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.func.analysis.db.StorageManager;
import com.valderia.core.func.analysis.exception.ApiException;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.device.FingerInfo;
import com.valderia.core.utils.text.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件处理管理类
 */
public class AnalyzeManager {
    /**
     * Intent中存放Event的键
     */
    public static final String KEY_EVENT = "analyze_event";
    /**
     * Intent中存放onCheck标识的键
     */
    public static final String KEY_ONCHECK = "analyze_oncheck";
    /**
     * 重试时间 20s
     */
    public static final long RETRY_TIME = 20 * 1000;

    /**
     * ACTION键值，值为int型
     */
    private static final String KEY_ACTION = "analyze_action";

    /**
     * 添加
     */
    private static final int ACTION_ADD = 0;
    /**
     * 立即发送事件
     */
    private static final int ACTION_SEND_EVENTS = 1;

    /**
     * 默认动作
     */
    private static final int ACTION_DEFAULT = -1;


    /**
     * 初始化前产生的事件队列，初始化后再放入处理
     */
    private final List<Event> eventQueue = Collections.synchronizedList(new ArrayList<Event>());
    /**
     * 详细事件队列
     */
    private final List<Event> detailEventQueue = Collections.synchronizedList(new ArrayList<Event>());
    /**
     * sdk是否初始化完成标识
     */
    private static volatile boolean sdkInitialized = false;

    /**
     * 上传线程池
     */
    private ExecutorService uploadService;

    /**
     * 详细事件日志上报总开关
     */
    private boolean enableDetailEvent;


    /**
     * 当前允许的最大上传数据量
     */
    private volatile int maxUploadCount;

    /**
     * Starts at 1, so until setMaxUploadCount changes it, every stored event triggers an upload of
     * the pending batch.
     */
    private AnalyzeManager() {
        maxUploadCount = 1;
    }

    /**
     * 获取数据管理类对象
     *
     * @return
     */
    public static AnalyzeManager getInstance() {
        // The holder class Instance is initialized on first use, so the JVM's class initialization
        // creates the single instance lazily and exactly once.
        return Instance.instance;
    }

    public static void sdkInitialized(Context context) {
        Instance.instance.init(context);
    }


    /**
     * 初始化数据收集SDK
     */
    private void init(final Context context) {
        // Double-checked locking: the volatile flag gives a cheap fast path, and the second check
        // under the class lock stops two threads from both creating a pool and flushing the
        // queues.
        if (sdkInitialized) {
            return;
        }
        synchronized (AnalyzeManager.class) {
            if (sdkInitialized) {
                return;
            }
            // The pool is created before the flag is set, because sendEventsNowWithNew submits
            // work to it as soon as stored events reach the limit.
            uploadService = Executors.newFixedThreadPool(5);
            initSeverTime(context);
            StorageManager.getInstance().init(context);
            context.getApplicationContext();
            // The flag must be true before the flush below; otherwise runAddInService would put
            // each queued event straight back into eventQueue instead of dispatching it.
            synchronized (eventQueue) {
                synchronized (detailEventQueue) {
                    sdkInitialized = true;
                }
            }
            for (Event event : eventQueue) {
                runAddInService(context, event);
            }
            // Detail events are checked against enableDetailEvent only at this point, so those
            // queued while the switch is off are dropped at flush time.
            for (Event event : detailEventQueue) {
                runAddInServiceForDetail(context, event);
            }
            // Cleared only after both loops finish; events arriving from other threads during the
            // flush are dispatched directly, because the flag is already set.
            eventQueue.clear();
            detailEventQueue.clear();
        }
    }

    /**
     * 上报在线时长
     *
     * @param duration 在线时长
     */
    public void onLineTime(long duration, long lastTimePoint) {

        Context context = GlobalContextHolder.get();
        // Without a global context nothing can be stored, so the measurement is dropped rather
        // than queued.
        if (context == null){
            return;
        }

        Event event = new Event("online_time", context);
        event.add("duration", duration);
        event.add("interval", lastTimePoint);
        runAddInService(context, event);
    }

    /**
     * Gathers the device identifiers and the custom uid into the given map; runInService merges
     * that map into every dispatched event.
     */
    private void appendFingerParams(Context context, Map<String, Object> holder) {
        String imei = FingerInfo.getFinger(context).getImei(context);
        String androidId = FingerInfo.getFinger(context).getAndroid_id(context);
        String mac = FingerInfo.getFinger(context).getMacAddress();
        String idfa = FingerInfo.getFinger(context).getIdfa();
        String uid = ModuleAnalysis.getCustomUid();
        String oaid = FingerInfo.getFinger(context).getOAId();

        holder.put("imei", imei);
        holder.put("android_id", androidId);
        holder.put("mac", mac);
        holder.put("idfa", idfa);
        holder.put("uid", uid);
        holder.put("oaid", oaid);
    }

    /**
     * 自定义json事件
     *
     * @param jsonStr
     */
    public void onCustomJsonObjectEvent(String jsonStr) throws ApiException {

        Context context = GlobalContextHolder.get();
        try {
            JSONObject json = new JSONObject(jsonStr);
            // getString throws JSONException when ev is absent, and a blank value is turned into
            // the same exception, so both cases reach the catch below.
            String eventName = json.getString("ev");
            if (StringUtil.isBlank(eventName)) {
                throw new JSONException("ev must not be empty");
            }
            Event event = new Event(eventName, context);
            // ev is removed first so that it is not copied into the parameters; for example,
            // {"ev":"login","lv":3} gives the event login with lv 3.
            json.remove("ev");
            for (Iterator iterator = json.keys();
                 iterator.hasNext(); ) {
                String key = (String) iterator.next();
                Object value = json.get(key);
                event.add(key, value);
            }
            runAddInService(context, event);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.d(JMData.TAG, "EventFail: " + jsonStr);
            // Only JSONException is converted to ApiException; other runtime exceptions pass
            // through unchanged.
            throw ApiException.getJsonException(e.getMessage(), ApiException.getString(e));
        }
    }

    public void onCustomEvent(String eventName, Map<String, Object> parmas) {
        Context context = GlobalContextHolder.get();
        // A null map is replaced by an empty ArrayMap, so event.add always receives a map.
        Map<String, Object> paramsValue = parmas == null ? new ArrayMap<String, Object>() : parmas;
        Event event = new Event(eventName, context);
        event.add(paramsValue);
        runAddInService(context, event);
    }

    public void enableLogDetailEvent(boolean value) {
        this.enableDetailEvent = value;
    }

    public void onDetailEvent(String eventName, Map<String, Object> parmas) {
        Context context = GlobalContextHolder.get();
        Map<String, Object> paramsValue = parmas == null ? new ArrayMap<String, Object>() : parmas;
        Event event = new Event(eventName, context);
        event.add(paramsValue);
        runAddInServiceForDetail(context, event);
    }

    public void onCustomEventInstantly(String eventName, Map<String, Object> parmas) {
        Context context = GlobalContextHolder.get();
        Map<String, Object> paramsValue = parmas == null ? new ArrayMap<String, Object>() : parmas;
        Event event = new Event(eventName, context);
        event.add(paramsValue);
        // Unlike onCustomEvent, this also requests an immediate send after the add.
        runAddInServiceInstantly(context, event);
    }

    /**
     * 指定的Activity调用onResume时必须调用
     *
     * @param activity
     */
    public void onActivityResume(Activity activity) {
        // Remembered so that the next onActivityPause knows a resume happened and reports a
        // duration.
        this.lastResumeTime = System.currentTimeMillis();

        Event event = new Event("game_start", activity);
        event.add("activity", activity.toString());
        runAddInService(activity, event);
    }

    long lastResumeTime = -1L;

    /**
     * 指定的Activity调用onPause时必须调用
     *
     * @param activity
     */
    public void onActivityPause(Activity activity, long duration) {
        Event event = new Event("game_end", activity);
        event.add("activity", activity.toString());
        if (lastResumeTime > 0) {
            // duration comes from the caller in milliseconds and is reported in whole seconds, so
            // 65400 becomes 65; lastResumeTime itself is not used in the value.
            event.add("duration", duration / 1000L);
            // Reset so that a second pause without a new resume sends game_end without a duration.
            lastResumeTime = -1L;
        }
        runAddInService(activity, event);
    }

    public void setMaxUploadCount(int maxCount) {
        this.maxUploadCount = maxCount;
    }

    /**
     * 如果存储条数已经达到maxUploadCount，则立即发送事件
     */
    private void checkStorageSize(final Context context) {
        // Example: with maxUploadCount at 20, the 20th stored event triggers an upload of the
        // pending events; with the default of 1, every stored event does.
        if (StorageManager.getInstance().getEventNumber() >= maxUploadCount) {
            sendEventsNowWithNew(context);
        }
    }

    /**
     * 立即发送所有事件，失败且无事件达到最大重试次数时延迟重试
     *
     * @param context
     */
    private void sendEventsNow(final Context context) {
        // 如果当前线程不是Service工作线程，则交给Service处理
        if (!ThreadServiceManager.onValidateThread()) {
            this.runSendInService(context);
            return;
        }
        final List<Event> events = StorageManager.getInstance().getEvents();
        if (events.size() > 0) {
            UploadManager.getInstance().sendEvent(context, events, new UploadManager.UploadCallback() {
                @Override
                public void onSucceed() {
                    StorageManager.getInstance().delete(events);
                }

                @Override
                public void onFail(Exception ex) {

                    long ct = System.currentTimeMillis();
                    boolean deleted = false;

                    for (Event event : events) {
                        event.increaseTryTime(ct);
                        if (event.touchMaxTryTime()) {
                            StorageManager.getInstance().delete(event);
                            deleted = true;
                        }
                    }

                    if (!deleted) {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                sendEventsNow(context);
                            }
                        }, TimerManager.getGlobalDelayTime());
                    }
                }
            });
        }
    }


    /**
     * 在上传线程池中发送新事件，失败时记为失败事件
     *
     * @param context
     */
    private void sendEventsNowWithNew(final Context context) {
        // 如果当前线程不是Service工作线程，则交给Service处理
        if (!ThreadServiceManager.onValidateThread()) {
            // When onValidateThread reports false, the request is reposted as an
            // ACTION_SEND_EVENTS intent, which processServiceIntent maps back to this method.
            this.runSendInService(context);
            return;
        }

        uploadService.execute(new Runnable() {
            @Override
            public void run() {
                // Read inside the pool task, so the batch reflects what is in storage at upload
                // time rather than at request time.
                final List<Event> events = StorageManager.getInstance().getEventsWithNew();
                if (events.size() > 0) {
                    UploadManager.getInstance().sendEvent(context, events, new UploadManager.UploadCallback() {
                        @Override
                        public void onSucceed() {
                            // Deletes exactly the batch that was sent, so events stored while the
                            // upload ran stay for the next batch.
                            StorageManager.getInstance().delete(events);
                        }

                        @Override
                        public void onFail(Exception ex) {
                            LogUtil.e( "upload event failed:" + ex);
                            // On failure the batch is not deleted; it is handed to
                            // StorageManager's failed-event handling.
                            StorageManager.getInstance().addFailedEvents(events);
                        }
                    });
                }
            }
        });
    }


    public void initSeverTime(Context context) {
        UploadManager.getInstance().initServerTime(context);
    }

    private void runAddInService(Context context, Event event) {
        if (!sdkInitialized) {
            synchronized (eventQueue) {
                if (!sdkInitialized) {
                    // Before init the event is only queued; global parameters, device identifiers and
                    // event_index are added later, when init flushes it.
                    eventQueue.add(event);
                    return;
                }
            }
        }
        this.runInService(context, ACTION_ADD, event);
    }

    private void runAddInServiceForDetail(Context context, Event event) {
        if (!sdkInitialized) {
            synchronized (detailEventQueue) {
                if (!sdkInitialized) {
                    detailEventQueue.add(event);
                    return;
                }
            }
        }
        // After init, detail events are silently dropped while the switch is off.
        if (!enableDetailEvent)
            return;

        this.runInService(context, ACTION_ADD, event);
    }


    private void runAddInServiceInstantly(Context context, Event event) {
        if (!sdkInitialized) {
            synchronized (eventQueue) {
                if (!sdkInitialized) {
                    // Before init, an instant event is queued like a normal one, and init's flush sends no
                    // immediate request for it.
                    eventQueue.add(event);
                    return;
                }
            }
        }
        this.runInService(context, ACTION_ADD, event);
        // Issued after the add, so the new event is handed on for storage before the send is
        // requested.
        this.runSendInService(context);
    }

    private void runSendInService(Context context) {
        this.runInService(context, ACTION_SEND_EVENTS, null);
    }

    private void runInService(Context context, int action, Event event) {
        try {
            // A null context drops the event or send request with only a debug log.
            if (context == null) {
                LogUtil.d(JMData.TAG, "runInService context null");
                return;
            }
            Intent intent = new Intent();
            if (event != null) {
                Map<String, Object> fingerHolder = new ArrayMap<String, Object>();
                appendFingerParams(context, fingerHolder);
                // Global parameters are added before the device identifiers, both at dispatch
                // time, so values registered after an event was queued still reach it.
                EventInjectManager.addGlobalParams(event);
                event.add(fingerHolder);
                intent.putExtra(KEY_EVENT, event);
                // The onCheck flag is carried as a separate extra, written only when true, and
                // processServiceIntent sets it back on the event.
                if (event.isOnCheck()) {
                    intent.putExtra(KEY_ONCHECK, event.isOnCheck());
                }

            }

            intent.putExtra(KEY_ACTION, action);

            // An index is assigned on every dispatch that carries an event; send requests pass a
            // null event, which checkEventIndex ignores.
            checkEventIndex(context,event);

            ThreadServiceManager.getInstance().processAnalyzeIntent(intent, context);
        }catch (Exception e){
            // Any exception aborts this dispatch and is only logged, so callers never see failures
            // from identifier lookup or the service.
            Log.e("djtest", "runInServiceException");
        }
    }

    /**
     * 在放入数据库队列前加上增加本地自增index
     */
    public synchronized void checkEventIndex(Context context,Event event) {
        // Synchronized so that the read and the increment of the stored counter pair up per event;
        // an event that already has event_index keeps it. Example: if the store holds 41, the
        // event gets 41 and the store becomes 42. If the read fails, the event gets -1, and the
        // counter is still advanced if possible.
        if (event != null && event.getData().opt("event_index") == null) {
            int index = getEventIndex(context);
            event.add("event_index", index);
            increaseIndex(context);
        }
    }

    /**
     * 获取本地索引数值
     *
     * @return 当前值 -1表示未获取到
     */
    public int getEventIndex(Context context) {

        if (context == null)
            return -1;

        try {
            SharedPreferences sp = context.getSharedPreferences("PREF_EVENT", Context.MODE_PRIVATE);
            return sp.getInt("KEY_EVENT_INDEX", 0);
        } catch (Exception e) {
            LogUtil.e(JMData.TAG, "getEventIndex error:" + e);
        }

        return -1;
    }

    /**
     * 本地自增索引 SP缓存，达到Integer.MAX_VALUE后归零
     */
    public void increaseIndex(final Context context) {

        try {
            SharedPreferences sp = context.getSharedPreferences("PREF_EVENT", Context.MODE_PRIVATE);
            int index = sp.getInt("KEY_EVENT_INDEX", 0);
            // Wraps from Integer.MAX_VALUE to 0 instead of overflowing to a negative number.
            if (index != Integer.MAX_VALUE) {
                ++index;
            } else {
                index = 0;
            }
            // apply writes to disk asynchronously, but the in-memory SharedPreferences value is
            // updated at once, so the next getEventIndex already sees it.
            sp.edit().putInt("KEY_EVENT_INDEX", index).apply();
        } catch (Exception e) {
            LogUtil.e(JMData.TAG, "");
        }

    }

    public void processServiceIntent(Intent intent, Context context) {


        // Unknown or missing actions fall to ACTION_DEFAULT, which matches no case, so the intent
        // is ignored.
        int action = intent.getIntExtra(KEY_ACTION, ACTION_DEFAULT);
        switch (action) {
            case ACTION_ADD:
                Event e = intent.getParcelableExtra(KEY_EVENT);
                if (e != null) {
                    if (intent.getBooleanExtra(KEY_ONCHECK, false)) {
                        e.setOnCheck(true);
                    }
                }
                StorageManager.getInstance().add(e);
                // Each add may trigger an upload once the stored count reaches maxUploadCount.
                checkStorageSize(context);
                break;
            case ACTION_SEND_EVENTS:
                sendEventsNowWithNew(context);
                break;
        }
    }


    static class Instance {
        static AnalyzeManager instance = new AnalyzeManager();
    }
}
