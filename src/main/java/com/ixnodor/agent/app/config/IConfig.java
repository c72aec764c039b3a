package com.ixnodor.agent.app.config;

/**
 * A source of SDK settings that parses its data into the ConfigModel singleton.
 */
public interface IConfig {
    boolean parse(Object obj);
}
