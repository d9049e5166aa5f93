package com.galvivo.plugin;

/** The engine's side of the bridge: answers that come later are handed to it for targetObject. */
public interface ICallEngine {
    void callEngine(String targetObject, String response);
}
