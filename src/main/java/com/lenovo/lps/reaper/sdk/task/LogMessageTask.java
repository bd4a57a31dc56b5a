package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.message.MsgManager;

/**
 * Adds a message to the message manager and then requests the messages.
 */
public final class LogMessageTask implements Runnable {

    private String messageHead;
    
    private String messageBody;
    
    private ConfigManager localConfig;

    @Override
    public final void run() {
            
        MsgManager.getInstance().addMessage(messageHead, messageBody);
        MsgManager.getInstance().requestMessages(localConfig);
    }

    /**
     * set a part of message.
     * 
     * @param re the part of messsage to set.
     */
    public final void setMessageHead(String re) {
        this.messageHead = re;
    }

    /**
     * set a part of message.
     * 
     * @param re the part of messsage to set.
     */
    public final void setMessageBody(String re) {
        this.messageBody = re;
    }

    /**
     * set local config.
     * 
     * @param config the config.
     */
    public final void setLocalConfig(ConfigManager config) {
        this.localConfig = config;
    }

}
