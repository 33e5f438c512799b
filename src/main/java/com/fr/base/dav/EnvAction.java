package com.fr.base.dav;

/**
 * em. allow Env action, for example reading a resouce from Env.
 */
public interface EnvAction {

}
