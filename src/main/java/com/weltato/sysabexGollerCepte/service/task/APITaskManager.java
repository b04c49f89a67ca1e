package com.weltato.sysabexGollerCepte.service.task;

import android.app.Activity;

import com.weltato.sysabexGollerCepte.utils.GeneralLoadingProgress;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts running requests per task id, showing the loading spinner while any request of any task
 * runs. Adding a task id twice needs two removals.
 */
public class APITaskManager {
    private static APITaskManager instance;
    private final Map<String, Integer> tasks = new HashMap<>();

    public static synchronized APITaskManager getInstance() {
        if (instance == null) {
            instance = new APITaskManager();
        }
        return instance;
    }

    public synchronized void addProgress(Activity activity, String taskId) {
        Integer count = tasks.get(taskId);
        tasks.put(taskId, count == null ? 1 : count + 1);
        GeneralLoadingProgress.getInstance().showProgress(activity);
    }

    /**
     * Returns how many requests are left under every task id, so screens that track parallel
     * requests under several ids redraw once the last one ends; the spinner goes then too.
     */
    public synchronized int removeProgress(String taskId) {
        Integer count = tasks.get(taskId);
        int left = count == null ? 0 : Math.max(count - 1, 0);
        if (left == 0) {
            tasks.remove(taskId);
        } else {
            tasks.put(taskId, left);
        }
        if (tasks.isEmpty()) {
            GeneralLoadingProgress.getInstance().dismissProgress();
        }
        return tasks.values().stream().mapToInt(Integer::intValue).sum();
    }

    public synchronized boolean isTasksEmpty(String taskId) {
        return !tasks.containsKey(taskId);
    }
}
