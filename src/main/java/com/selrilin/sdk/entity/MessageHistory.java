/*
 * Immutable parameters for one history query, fixed in the constructor and read through getters.
 */
package com.selrilin.sdk.entity;

/**
 * 历史消息查询条件：对方用户名（或群 id）、条数、guid 范围（0 表示不限）、是否倒序、是否包含起始条。
 */
public class MessageHistory {

    private final String targetUserName;

    private final int count;

    /**
     * Both guids are stored as given; nothing here checks that begin is below end or that count is
     * positive.
     */
    private final long beginGuid;

    private final long endGuid;

    private final boolean inverse;

    private final boolean include;

    public MessageHistory(String targetUserName, int count, long beginGuid, long endGuid, boolean inverse,
                          boolean include) {
        this.targetUserName = targetUserName;
        this.count = count;
        this.beginGuid = beginGuid;
        this.endGuid = endGuid;
        this.inverse = inverse;
        this.include = include;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public int getCount() {
        return count;
    }

    public long getBeginGuid() {
        return beginGuid;
    }

    public long getEndGuid() {
        return endGuid;
    }

    public boolean isInverse() {
        return inverse;
    }

    public boolean isInclude() {
        return include;
    }
}
