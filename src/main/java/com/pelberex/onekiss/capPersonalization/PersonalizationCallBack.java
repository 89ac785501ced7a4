package com.pelberex.onekiss.capPersonalization;

/**
 * Receives progress updates and the final result of a personalization run.
 */
public interface PersonalizationCallBack {
    // each callback will notify the total progress value.
    void onProgressing(int bytesCompletedTotal);

    void result(String operateCode,String msg);

    /**
     * Called when progress ends; the flag reports whether the money write finished.
     */
    void progressFinished(boolean hasWriteFinishedMoney);
}
