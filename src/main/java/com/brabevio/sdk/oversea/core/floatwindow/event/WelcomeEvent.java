package com.brabevio.sdk.oversea.core.floatwindow.event;

/**
 * The user's new name after a profile update.
 */
public class WelcomeEvent {
    private String name;

    public WelcomeEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
