package com.lenovo.safecenter.HealthCheck.engine;

import com.lenovo.safecenter.HealthCheck.model.CheckResult;

public interface HealthCallback {

    void onStart();

    void onProgress(int pct);

    void onScoreChanged(int score, int pct);

    /**
     * 添加检查结果
     */
    void onResult(CheckResult message);

    void onOperationTip(CheckResult title);

    void onStatusChanged(int status);

    void onItemUpdated(CheckResult title);

    void onPackageScan(int size);

    void onFinished(int status);

}
