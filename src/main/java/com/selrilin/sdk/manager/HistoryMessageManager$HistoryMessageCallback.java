package com.selrilin.sdk.manager;

import com.selrilin.sdk.entity.CMMessage;

import java.util.List;

/**
 * Error(3000, -1) is raised locally when the requested count is not positive.
 */
public interface HistoryMessageManager$HistoryMessageCallback {
   public abstract void Success(List<CMMessage> messages);
   
   public abstract void RequestedAll();
   
   public abstract void Error(int errorCode, int errorType);
}
