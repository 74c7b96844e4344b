/*
 * Progress of a resumable package download: the result code, views added and removed around the
 * progress bar, the current and maximum progress, and the progress bar's style.
 */
package com.valderia.announcement.download;

public interface ResumeCallback {
    void onResult(int code);

    void addView(String info);

    void onProcess(int currentProcess, int maxProcess);

    void removeView();

    void setProgressStyle(int style);
}
