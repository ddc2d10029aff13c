package com.cynora.core.content.obj;

/*
 * Another User Values that we need to check the following
 * or the follower of.
 * 
 */
public class CompleteUser {
    /**
     * following and follower are boxed and may be null when absent. Unbox only after a check.
     */
    public User user;
    public Boolean following;
    public Boolean follower;
}
