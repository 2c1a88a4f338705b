/*
 * Pairs a feature name with its GroupSetting; settings stays null when not supplied.
 */
package com.ixdevo.mydocpro.models;

/**
 * A feature switched on for a group. settings has the group settings' shape, casenotes included.
 */
public class GroupFeature {
    private String name;
    private GroupSetting settings;

    public String getName() {
        return name;
    }

    public GroupSetting getSettings() {
        return settings;
    }
}
