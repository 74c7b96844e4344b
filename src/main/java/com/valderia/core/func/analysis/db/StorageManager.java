/*
 * Keeps the queue of analytics events in an in-memory list that is mirrored to EventDAO storage,
 * behind one lazily created instance. init must run first, because it creates the DAO and loads
 * every stored event into the list. The synchronized methods then add, delete and select events
 * for sending. The list is updated even when the DAO call throws, so memory and storage can
 * differ, and getEventsWithNew and addFailedEvents touch only the list.
 */
package com.valderia.core.func.analysis.db;

import android.content.Context;

import com.valderia.core.func.analysis.JMData;
import com.valderia.core.func.analysis.comman.Event;
import com.valderia.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class StorageManager {

    public static StorageManager getInstance() {
        return Instance.instance;
    }

    private List<Event> mEvents;
    public static final int LIMIT_NUMBER = 20; // 默认一次取事件的最大个数

    private EventDAO Dao;

    public void init(Context context) {
        Dao = new EventDAO(context);
        mEvents = Dao.getAllEvent();
        LogUtil.d(JMData.TAG, "All Event：" + mEvents.size() + ":");
        for (Event event : mEvents) {
            LogUtil.d(JMData.TAG, "times:" + event.getTryTimes() + " content:" + event.getData().toString());
        }
    }

    public synchronized int getEventNumber() {
        return mEvents.size();
    }

    /**
     * DAO failures are only logged: the event still enters the list, and success only feeds the
     * log line.
     */
    public synchronized void add(Event e) {
        boolean success = false;
        if (Dao != null) {
            try {
                success = Dao.add(e);
            } catch (Exception ex) {
                LogUtil.e(JMData.TAG, "add event error:" + ex);
            }
        }
        mEvents.add(e);
        LogUtil.d(JMData.TAG, "add event success:" + success + "---event size:" + mEvents.size());
    }

    public synchronized void add(List<Event> events) {
        boolean success = false;
        if (Dao != null) {
            try {
                success = Dao.add(events);
            } catch (Exception ex) {
                LogUtil.e(JMData.TAG, "add events error:" + ex);
            }
        }
        mEvents.addAll(events);
        LogUtil.d(JMData.TAG, "add events success:" + success + "---event size:" + mEvents.size());
    }

    public synchronized void delete(Event e) {
        boolean success = false;
        if (Dao != null) {
            try {
                success = Dao.delete(e);
            } catch (Exception ex) {
                LogUtil.e(JMData.TAG, "delete event error:" + ex);
            }
        }
        // Removes only the first element equal to e, as List.remove does.
        mEvents.remove(e);
        LogUtil.d(JMData.TAG, "delete event success:" + success + "---event size:" + mEvents.size());
    }

    public synchronized void delete(List<Event> events) {
        boolean success = false;
        if (Dao != null) {
            try {
                success = Dao.delete(events);
            } catch (Exception ex) {
                LogUtil.e(JMData.TAG, "delete events error:" + ex);
            }
        }
        mEvents.removeAll(events);
        LogUtil.d(JMData.TAG, "delete some events success:" + success + "---event size:" + mEvents.size());
    }

    /**
     * Picks due events in list order without removing them; an event is due when lastTryTime +
     * outTimeMs is earlier than now. For example, lastTryTime 1000, outTimeMs 20000 and now 25000
     * give 21000 < 25000, so the event is returned. Null entries are skipped.
     */
    public synchronized List<Event> getEvents(int limit, long outTimeMs) {
        List<Event> all = new ArrayList<>();
        long curMs = System.currentTimeMillis();
        long out = 0;
        int size = mEvents.size();
        for (int cur = 0; cur < size && all.size() < limit; cur++) {
            if (mEvents.get(cur) == null) {
                continue;
            }
            out = mEvents.get(cur).getLastTryTime() + outTimeMs;
            if (out < curMs) {
                all.add(mEvents.get(cur));
            }
        }
        return all;
    }

    public synchronized List<Event> getEvents() {
        // The default selection uses LIMIT_NUMBER and a 20 second wait since the last try.
        return getEvents(LIMIT_NUMBER, 20 * 1000);
    }

    /**
     * Drains the list: the caller receives every queued event and the list is emptied, while the
     * stored rows stay untouched.
     */
    public synchronized List<Event> getEventsWithNew() {// 取内存中所有未发送事件
        List<Event> all = new ArrayList<>();
        if (mEvents != null && mEvents.size() > 0) {
            all.addAll(mEvents);
            mEvents.clear();
        }
        return all;
    }

    public synchronized void addFailedEvents(List<Event> orgEventList) {// 将发送失败的事件添加到内存中
        if (mEvents != null) {
            mEvents.addAll(orgEventList);
        }
    }

    /**
     * The holder class creates the instance the first time getInstance reaches it.
     */
    static class Instance {
        static StorageManager instance = new StorageManager();
    }
}
