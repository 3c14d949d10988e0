/*
 * Keeps a stack of open activities in a lazily created singleton so callers can finish activities
 * back to a chosen one. add must run before goTo or remove, because the stack is created only in
 * add. goTo finishes activities from the top until it finds one whose class exactly equals the
 * target, or until the stack is empty.
 */
package com.cmcc.jx.ict.contact;

import android.app.Activity;

import java.util.Stack;

public class ContactManager {
    private static ContactManager instance;
    private static Stack<Activity> activities;

    public static ContactManager getInstance() {
        if (instance == null) {
            instance = new ContactManager();
        }
        return instance;
    }

    public void add(Activity ac) {
        if (activities == null) {
            activities = new Stack<Activity>();
        }
        activities.add(ac);
    }

    public void goTo(Class<?> cl) {
        while (!activities.isEmpty()) {
            if (!activities.lastElement().getClass().equals(cl)) {
                remove(activities.lastElement());
            } else {
                break;
            }
        }
    }

    public void remove(Activity ac) {
        if (ac != null) {
            ac.finish();
            activities.remove(ac);
        }
    }
}
