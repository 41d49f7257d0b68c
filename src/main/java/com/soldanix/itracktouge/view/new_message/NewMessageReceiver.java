/*
 * Gson target for a message reply: a status code, a message list and a new flag. It is
 * Serializable so a parsed reply can be put in a Bundle.
 */
package com.soldanix.itracktouge.view.new_message;

import java.io.Serializable;
import java.util.List;

public class NewMessageReceiver implements Serializable {
    private String code;
    private List<MessageData> info;
    private String newbj;

    public String getStatus() {
        return code;
    }

    /**
     * True only when the "newbj" field is exactly "1"; a null or any other value gives false.
     */
    public boolean isNew() {
        return "1".equals(newbj);
    }

    public List<MessageData> getInfo() {
        return info;
    }

    public class MessageData implements Serializable {
        private String date;
        private String info;
        private String url;

        public String getDate() {
            return date;
        }

        public String getInfo() {
            return info;
        }

        public String getUrl() {
            return url;
        }
    }
}
