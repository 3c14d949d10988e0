package com.selrilin.sdk.manager;

import java.util.HashMap;

/**
 * Result of the acknowledged-message query; Error carries a code and a type.
 */
public interface HistoryMessageManager$AckMessageCallback {
   public abstract void Success(HashMap<String, Long> messages);
   
   public abstract void Error(int errorCode, int errorType);
}
