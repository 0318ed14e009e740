package com.bytedance.tea.crash;

public final class ProcessInfo {

    private final String name;

    public ProcessInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
