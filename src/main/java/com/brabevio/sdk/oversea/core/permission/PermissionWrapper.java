/*
 * Holds an Android permission name together with the two texts shown for it; all three are set
 * once in the constructor and only read afterwards.
 */
package com.brabevio.sdk.oversea.core.permission;

/**
 * A permission with the description and usage texts shown in PermissionSettingDialog.
 */
public class PermissionWrapper {
    private String permission;
    private String description;
    private String usage;

    public PermissionWrapper(String permission, String description, String usage) {
        this.permission = permission;
        this.description = description;
        this.usage = usage;
    }

    public String getPermission() {
        return permission;
    }

    public String getDescription() {
        return description;
    }

    public String getUsage() {
        return usage;
    }
}
