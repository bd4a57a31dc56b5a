/*
 * Declares the listener a health check reports to: start with maximum progress and action, then
 * progress, score, results, tips, status, item updates, indeterminate progress and finish.
 */
package com.lenovo.safecenter.HealthCheck.engine;

import com.lenovo.safecenter.HealthCheck.model.CheckResult;

public interface HealthCallback {

    void onStarted(int maxProgress, int action);

    void onProgress(int pct);

    void onScoreChanged(int score);

    /**
     * 添加检查结果
     */
    void onResult(CheckResult message);

    void onOperationTip(CheckResult title);

    void onStatusChanged(int status);

    void onItemUpdated(CheckResult title);

    void onIndeterminate();

    void onFinished(int status);

}
